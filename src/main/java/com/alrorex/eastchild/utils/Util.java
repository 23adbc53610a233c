/*
 * Static helpers for forms and device state: empty-string tests, mobile-number and password rules,
 * a network check, the app's external cache directory, and Base64 text for an image file. Each of
 * the three password checks rejects one kind of single-class password: all digits, all letters, or
 * all other characters. An empty password passes all three, so emptiness has to be tested
 * separately.
 */
package com.alrorex.eastchild.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * @说明：常用工具方法（字符串判断、手机号/密码校验、网络、缓存目录、图片编码）
 * 
 */
public class Util {

	// 大陆手机号：1开头的11位数字
	private static final Pattern MOBILE_PATTERN = Pattern.compile("^1\\d{10}$");
	// 纯数字
	private static final Pattern ALL_NUM_PATTERN = Pattern.compile("^[0-9]+$");
	// 纯字母
	private static final Pattern ALL_ALPH_PATTERN = Pattern.compile("^[a-zA-Z]+$");
	// 纯符号（既没有字母也没有数字）
	private static final Pattern ALL_SPEC_PATTERN = Pattern.compile("^[^a-zA-Z0-9]+$");

	/**
	 * null或""为空，不做trim，" "不算空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 校验手机号：1开头的11位数字，null返回false
	 */
	public static boolean checkMobileIsAvailable(String mobile) {
		if (isEmpty(mobile)) {
			return false;
		}
		// matches() needs the whole string to fit. "13800138000" passes, but the ten-digit
		// "1380013800" fails, and so does any value with a leading space.
		return MOBILE_PATTERN.matcher(mobile).matches();
	}

	/**
	 * 密码是纯数字时返回false，其他返回true
	 */
	public static boolean checkPasswordNum(String pwd) {
		if (isEmpty(pwd)) {
			// Empty input passes here; a caller has to test for an empty password on its own.
			return true;
		}
		return !ALL_NUM_PATTERN.matcher(pwd).matches();
	}

	/**
	 * 密码是纯字母时返回false，其他返回true
	 */
	public static boolean checkPasswordAlph(String pwd) {
		if (isEmpty(pwd)) {
			return true;
		}
		return !ALL_ALPH_PATTERN.matcher(pwd).matches();
	}

	/**
	 * 密码是纯符号（没有字母和数字）时返回false，其他返回true
	 */
	public static boolean checkPasswordSpec(String pwd) {
		if (isEmpty(pwd)) {
			return true;
		}
		// Any letter or digit breaks this pattern, so "#$%&*!" fails the check while "#a" passes
		// it.
		return !ALL_SPEC_PATTERN.matcher(pwd).matches();
	}

	/**
	 * 判断当前是否有可用网络
	 */
	public static boolean isNetConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * 应用的外部缓存目录，不存在时创建
	 */
	public static File getExternalCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		// mkdirs returns false when the directory already exists. Its result is ignored, so an
		// existing directory is returned as it is.
		dir.mkdirs();
		return dir;
	}

	/**
	 * 把图片文件的内容转成Base64字符串（上传头像用），读文件失败时抛出IOException
	 */
	public static String encodeImageToString(String path) throws IOException {
		if (isEmpty(path)) {
			throw new IOException("image path is empty");
		}
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// The whole file ends up in memory twice: once as bytes, and once as Base64 text about
			// a third larger.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Base64.DEFAULT breaks the output into lines of 76 characters and ends it with a
			// newline.
			return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
		} finally {
			if (in != null) {
				try {
					// A failure to close is swallowed, so it cannot replace the returned result or
					// an earlier read error.
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
