/*
 * Builds random identifier strings: a random UUID's text with its four dashes stripped.
 */
package com.jaltatec.library.utils;

import java.util.UUID;

public class Guid {

	/**
	 * A new random UUID in the compat form: 32 hex digits, no separators.
	 */
	public static String genCompatGuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
