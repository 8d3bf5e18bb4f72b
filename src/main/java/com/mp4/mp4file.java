/*
 * Declares native MP4 writing calls backed by the mp4file library, which loads at class
 * initialization; a load failure is only printed.
 */
package com.mp4;

public class mp4file {
	public static native int mp4init(String path,int videowidth);
	public static native int mp4addVideo(byte[] buf,int len,int sz);
	public static native int MP4Close();
	static {
		try {
			System.loadLibrary("mp4file");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace(System.out);
		}
	}

}
