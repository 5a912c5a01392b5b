/*
 * Blank-string test; trim removes leading and trailing characters up to U+0020, spaces and control
 * characters included.
 */
package com.zalbera.service.utils.string;

/**
 * 字符串工具
 */
public class StringUtil {

	/** null、空串或只有空白时为true */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}
}
