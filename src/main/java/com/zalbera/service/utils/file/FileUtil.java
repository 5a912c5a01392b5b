/*
 * File checks that tolerate null: every method returns false for a null file instead of throwing.
 */
package com.zalbera.service.utils.file;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	public static boolean checkFileExist(File file) {
		return file != null && file.exists();
	}

	public static boolean isFileExist(File file) {
		return checkFileExist(file);
	}

	public static boolean isDir(File file) {
		return file != null && file.isDirectory();
	}

	/** 目录已存在或创建成功时为true */
	public static boolean makeDir(File dir) {
		// mkdirs also creates missing parent directories. If a plain file already sits at the
		// path, the result is false.
		return dir != null && (dir.isDirectory() || dir.mkdirs());
	}

	/** 删除后文件不存在时为true */
	public static boolean deleteFile(File file) {
		return file != null && (!file.exists() || file.delete());
	}
}
