/*
 * Loads native library te once, ignoring load errors; DecodeResult wraps private native Decode.
 */
package com.yixia.utils;

public class TinyEncode {
	static{
		try{
			System.loadLibrary("te");
		}catch(Error e){}
	}

	public static String DecodeResult(byte[] bytes){
		String ret = "";
		try{
			ret = Decode(bytes);
			// Empty native output falls back to the raw bytes as a platform-charset string.
			if(ret.length() == 0){
				ret = new String(bytes);
			}
		}catch(Throwable e){
			ret = "";
		}
		return ret;
	}

	public native static String Sign(String first, String second, String third, String fourth);
	
	private native static String Decode(byte[] bytes);
}
