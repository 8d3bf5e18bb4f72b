/*
 * Offers Log-style v, i, d, w and e calls whose bodies are empty, so every call is ignored.
 */
package com.prinero.auvilink.utils;

public class AppLog {

	public static void v(String tag, String message) {
	}

	public static void i(String tag, String message) {
	}
	
	public static void d(String tag, String message) {
	}
	
	public static void w(String tag, String message) {
	}
	
	public static void e(String tag, String message) {
	}

}
