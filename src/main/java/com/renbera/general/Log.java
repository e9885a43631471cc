package com.renbera.general;

/**
 * The app's logging: android.util.Log with a tag taken from a String, a Class (its simple name)
 * or any other object (its class's simple name).
 */
public class Log {

	public static void d(Object tag, String msg) {
		android.util.Log.d(tag(tag), msg);
	}

	public static void i(Object tag, String msg) {
		android.util.Log.i(tag(tag), msg);
	}

	public static void w(Object tag, String msg) {
		android.util.Log.w(tag(tag), msg);
	}

	public static void e(Object tag, String msg) {
		android.util.Log.e(tag(tag), msg);
	}

	public static void e(Object tag, String msg, Throwable tr) {
		android.util.Log.e(tag(tag), msg, tr);
	}

	/**
	 * A String is used as the tag text itself, not as an object whose class name becomes the tag.
	 */
	private static String tag(Object tag) {
		if (tag instanceof String) {
			return (String) tag;
		}
		if (tag instanceof Class) {
			return ((Class<?>) tag).getSimpleName();
		}
		// A null tag is neither a String nor a Class, and it throws NullPointerException here.
		return tag.getClass().getSimpleName();
	}

}
