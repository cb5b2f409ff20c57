/*
 * Holds one shared UTF-8 Charset, so callers avoid repeated lookups by name.
 */
package com.cyvolio.util;

import java.nio.charset.Charset;

public class CharsetTools {
	public static final Charset UTF_8 = Charset.forName("UTF-8");
}
