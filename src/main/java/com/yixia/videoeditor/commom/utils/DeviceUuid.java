/*
 * Resolves one device UUID per process and shares it through a static field. The first constructor
 * call reads it from the device_id preference file, or else derives it from the Android ID, the
 * IMEI or a random value and saves it there. Later instances skip all of this.
 */
package com.yixia.videoeditor.commom.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUuid {

	private static UUID deviceUuid;

	public DeviceUuid(Context context) {
		// Checked again under the class lock so concurrent constructors resolve it once. Any
		// exception inside is swallowed and leaves the field null, so getUuid returns null and the
		// next construction tries again.
		if(deviceUuid==null){
			synchronized (DeviceUuid.class) {
				if(deviceUuid==null){
					try {
						final SharedPreferences prefs = context.getSharedPreferences( "device_id.xml", Context.MODE_PRIVATE );
						final String id = prefs.getString( "device_id", null );
						if (id != null) {
							deviceUuid = UUID.fromString(id);
						} else {
							final String androidId = DeviceUtils.getAndroidId(context);
							try {
								// 该固定的 Android ID 不可用，改用 IMEI 或随机值
								if (!"9774d56d682e549c".equals(androidId)) {
									deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
								} else {
									final String deviceId = DeviceUtils.getIMEI(context);
									deviceUuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId
											.getBytes("utf8")) : UUID.randomUUID();
								}
							} catch (UnsupportedEncodingException e) {
								throw new RuntimeException(e);
							}
							prefs.edit().putString("device_id", deviceUuid.toString()).commit();
						}
					}catch(Exception ex){
					}
				}
			}
		}
	} 

	public UUID getUuid() {
		return deviceUuid;
	}
}
