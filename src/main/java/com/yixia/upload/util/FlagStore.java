/*
 * Holds one static process-wide flag, false until setEnabled changes it.
 */
package com.yixia.upload.util;

public class FlagStore {

	private static boolean enabled = false;
	
	public static void setEnabled(boolean flag){
		enabled = flag;
	}
	
	public static boolean isEnabled(){
		return enabled;
	}
}
