/*
 * Holds one process-wide enabled flag; while locked is true, setEnabledUnlessLocked leaves it
 * unchanged and isEnabled returns the last accepted value.
 */
package com.yixia.videoeditor.videoplay.utils;

public class VideoFlags {
	
	private static boolean enabled = false;
	private static boolean locked = false;
	
	
	public static void setEnabledUnlessLocked(boolean enabled) {
		if(!locked){
			VideoFlags.enabled = enabled;
		}
		
	}
	
	public static boolean isEnabled(){
		return enabled;
	}

	public static void setLocked(boolean locked) {
		VideoFlags.locked = locked;
	}
	

}
