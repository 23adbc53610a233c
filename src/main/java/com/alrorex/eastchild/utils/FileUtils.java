/*
 * Static helpers over java.io.File. They total a directory's bytes recursively, turn a byte count
 * into B/KB/MB/GB text, empty a directory while keeping it, and read the extension of a file name.
 * A size from getDirSize can be passed straight to formatFileSize for display.
 */
package com.alrorex.eastchild.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * @说明：文件工具（目录大小、大小格式化、清空目录、文件后缀）
 * 
 */
public class FileUtils {

	/**
	 * 目录下所有文件的字节数（递归）；传入文件时返回文件大小，不存在时返回0
	 */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (!dir.isDirectory()) {
			return dir.length();
		}
		long size = 0;
		// listFiles returns null when the directory cannot be read, and the check below then
		// treats it as empty.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					size += getDirSize(file);
				} else {
					size += file.length();
				}
			}
		}
		return size;
	}

	/**
	 * 格式化文件大小，保留两位小数，例如 512 -> "512.00B"，1536 -> "1.50KB"，
	 * 3145728 -> "3.00MB"
	 */
	public static String formatFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("0.00");
		String fileSizeString;
		// Each unit is 1024 times the one before. For example, 300000 falls in the KB branch:
		// 300000 / 1024 = 292.96875, shown as "292.97KB".
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1024 * 1024) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1024 * 1024 * 1024) {
			fileSizeString = df.format((double) fileS / (1024 * 1024)) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / (1024 * 1024 * 1024)) + "GB";
		}
		return fileSizeString;
	}

	/**
	 * 删除目录下的所有文件和子目录，目录本身保留
	 */
	public static void clearFileWithPath(String filePath) {
		if (filePath == null || filePath.length() == 0) {
			return;
		}
		File dir = new File(filePath);
		if (!dir.exists() || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// A subdirectory is emptied first because File.delete removes only empty
				// directories. The line after it then deletes the subdirectory itself.
				clearFileWithPath(file.getAbsolutePath());
			}
			file.delete();
		}
	}

	/**
	 * 文件后缀（不含点），例如 "/a/b.png" -> "png"；没有后缀时返回""
	 */
	public static String getFileFormat(String fileName) {
		if (fileName == null || fileName.length() == 0) {
			return "";
		}
		int point = fileName.lastIndexOf('.');
		int sep = fileName.lastIndexOf('/');
		// The point < sep test rejects a dot inside a folder name: "/a.b/c" gives "", not "b/c".
		if (point < 0 || point < sep) {
			return "";
		}
		return fileName.substring(point + 1);
	}
}
