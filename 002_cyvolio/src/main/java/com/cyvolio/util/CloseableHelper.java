/*
 * Closes a resource, skipping null and ignoring any exception that close throws.
 */
package com.cyvolio.util;

import java.io.Closeable;

public class CloseableHelper {
	public static void closeSilently(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (Exception e) {
			// 关闭失败不影响结果
		}
	}
}
