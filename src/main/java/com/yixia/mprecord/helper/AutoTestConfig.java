/*
 * Stores device capability results in the private SharedPreferences file autotest and reads them
 * back for recording settings. runAutoTest first saves whether the native editor reports
 * high-resolution recording. It then scores the device from a black-list type: 0 for type "4", 200
 * otherwise. getForceLevel and isForceMode turn that score into "force" or "none", and
 * getVideoWidth and getVideoHeight choose the capture size from the saved high-resolution flag.
 * One shared instance is built from the first context passed in, and every save uses commit, so it
 * writes synchronously.
 */
package com.yixia.mprecord.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.yixia.videoedit.nativeAPI.YXVideoEditInterface;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.NetworkUtils;

public class AutoTestConfig {

	private static AutoTestConfig instance;

	private Context context;
	private SharedPreferences preferences;
	
	private AutoTestConfig(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("autotest",
				Context.MODE_PRIVATE);
	}

	/**
	 * Later calls ignore their context argument and return the instance bound to the first one.
	 */
	public static AutoTestConfig getInstance(Context context) {
	  if (instance == null) {
      synchronized (AutoTestConfig.class) {
          if (instance == null) {
              instance = new AutoTestConfig(context);
          }
      }
	  }
		return instance;
	}

	/**
	 * A saved score above forceThreshold, or exactly fullScore, selects force mode in
	 * getForceLevel.
	 */
	private final float forceThreshold = 98.0f;
	private final float fullScore = 200f;
	
	public void runAutoTest() {
		saveHighResolutionSupport();
		checkBlackList();
	}

	private void saveHighResolutionSupport(){
	  saveHighSizeSupport(YXVideoEditInterface.getInstance().isSupportHighResolutionRecord());
	}
	/**
	 * 获取黑名单
	 */
	public void checkBlackList() {

		// On API 17 and lower nothing is written, so earlier saved values or the defaults stay in
		// effect.
		if (Build.VERSION.SDK_INT <= 17) {
			return;
		}

		String type;
		// When online, the native editor's answer is kept only if it is "4"; any other answer, and
		// every offline run, falls back to DeviceUtils.
		if (NetworkUtils.isNetworkAvailable(context)) {
			type = YXVideoEditInterface.getInstance().getBlackList();
			if (!"4".equals(type)) {
				type = DeviceUtils.getBlackList();
			}
		} else {
			type = DeviceUtils.getBlackList();
		}

		if("4".equals(type)){
			recordResult(0);
		}else{
			recordResult(fullScore);
		}
	}

	private void recordResult(float score){
		saveSuccessNum(score);
		saveTestResult("");
		saveIsSuccess(true);
	}

	/** 保存测试结果 */
	public void saveTestResult(String resultStr) {
		preferences.edit()
				.putString("test_result", resultStr)
				.commit();
	}

	/** 保存成功的个数 */
	public void saveSuccessNum(float num) {
		preferences.edit().putFloat("success_num", num)
				.commit();
	}

	/** 获取成功的个数 */
	public float getSuccessNum() {
		return preferences.getFloat("success_num", 0);
	}

	/**
	 * 获取强制级别
	 * 
	 * @return "force" ，强制; "none" ，正常
	 */
	public String getForceLevel(boolean isStart) {
		// Example: after checkBlackList saved 200 the result is "force". After it saved 0 the
		// result is "none", as it also is when nothing was ever saved.
		if (!isStart) {
			return "none";
		}
		float successNum = getSuccessNum();
		if(successNum == fullScore){
			return "force";
		}

		if (successNum > forceThreshold) {
			return "force";
		}
		return "none";
	}

	/** 保存是否测试是否成功 */
	public void saveIsSuccess(boolean isSuccess) {
		preferences.edit()
				.putBoolean("is_success", isSuccess)
				.commit();
	}
	
	/** 保存是否支持高分辨率 */
	public void saveHighSizeSupport(boolean isSupport) {
		preferences.edit()
				.putBoolean("is_support_high_size", isSupport)
				.commit();
	}
	
	/** 部分机型支持高分辨率编码 */
	public boolean isHighSizeSupported() {
		// Defaults to true, so the larger size is used until saveHighSizeSupport stores false.
		return preferences.getBoolean("is_support_high_size", true);
	}
	
	/**
	 * return true only if the phone is accept force test mode
	 * */
	public boolean isForceMode(){
		return getForceLevel(true).equals("force");
	}

	public int getVideoWidth() {
		return isHighSizeSupported() ? 528 : 368;
	}
	public int getVideoHeight() {
		return isHighSizeSupported() ? 944 : 640;
	}
}
