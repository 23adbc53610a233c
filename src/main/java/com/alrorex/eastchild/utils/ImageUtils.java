package com.alrorex.eastchild.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * @说明：图片工具（缩略图、Uri转文件路径）
 * 
 */
public class ImageUtils {

	/**
	 * 读取图片并缩放到 w x h 以内（保持比例），读取失败返回null
	 */
	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		if (filePath == null || filePath.length() == 0 || w <= 0 || h <= 0) {
			return null;
		}
		// 先只读尺寸
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
		// allocated. An unreadable file leaves them non-positive, which the check below catches.
		BitmapFactory.decodeFile(filePath, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		// 按2的倍数缩小读取，省内存
		int sampleSize = 1;
		// The sample size doubles only while both halved sides stay at least w and h, so the
		// decoded image is never smaller than the target. Example: 4000x3000 into 400x300 passes
		// 2, 4 and 8 (500x375), then fails at 16 (250 < 400), so sampleSize is 8.
		while (opts.outWidth / (sampleSize * 2) >= w
				&& opts.outHeight / (sampleSize * 2) >= h) {
			sampleSize *= 2;
		}
		// A fresh Options object turns inJustDecodeBounds off for the real decode.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		if (bitmap == null) {
			return null;
		}
		// 再按比例缩放到 w x h 以内
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		// Taking the smaller ratio keeps the aspect ratio. Continuing the example, 500x375 scales
		// by 0.8 to 400x300.
		float scale = Math.min((float) w / bw, (float) h / bh);
		int tw = Math.max(1, Math.round(bw * scale));
		int th = Math.max(1, Math.round(bh * scale));
		if (tw == bw && th == bh) {
			return bitmap;
		}
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, tw, th, true);
		// createScaledBitmap can return the same object it was given, and recycling that would
		// free the bitmap being returned.
		if (thumb != bitmap) {
			bitmap.recycle();
		}
		return thumb;
	}

	/**
	 * 非标准Uri（file://）直接取文件路径；其他Uri返回null，由getAbsoluteImagePath去查
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri mUri) {
		if (mUri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(mUri.getScheme())) {
			return mUri.getPath();
		}
		return null;
	}

	/**
	 * 通过MediaStore查询图片的文件路径，查不到返回null
	 */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		if (context == null || uri == null) {
			return null;
		}
		String imagePath = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, proj, null, null, null);
			// moveToFirst is false on an empty result, which leaves imagePath null.
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					imagePath = cursor.getString(index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed in finally, so a query or read that throws still releases it.
			if (cursor != null) {
				cursor.close();
			}
		}
		return imagePath;
	}
}
