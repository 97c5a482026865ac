/*
 * Runs splash-screen startup work from a singleton that is created lazily and bound to the
 * application context. Most methods hand their work to the shared ThreadPoolManager executor and
 * report through ConfigListener or H5CheckListener. Delayed callbacks are posted to the caller's
 * Handler, so they run on that handler's thread, while other callbacks run on the worker thread.
 * Preference values carry state between launches: a stored category version decides whether cached
 * feed types are wiped, a device flag stops the H5 request once a post has returned, and a
 * first-start flag decides whether uploads are synced. loadGlobalConfig, resetAdConfig and
 * loadAdConfig write ad state into the SdkADUtil singleton.
 */
package com.yixia.videoeditor.login.startup;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.yixia.sdk.AdConfig;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.tasks.UploadSyncTask;
import com.yixia.videoeditor.category.data.CategoryRepository;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.commom.utils.ThreadPoolManager;
import com.yixia.videoeditor.commom.utils.ResponseParser;
import com.yixia.videoeditor.po.POGlobal;
import com.yixia.videoeditor.ui.home.ads.SdkADUtil;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class SplashManager {
    private static SplashManager instance;
    private Context context;

    public static SplashManager getInstance() {
        // The first call creates the instance with the application context, and every later call
        // returns that same object.
        if (instance == null) {
            synchronized (SplashManager.class) {
                if (instance == null) {
                    instance = new SplashManager(VideoApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    private SplashManager(Context context) {
        this.context = context;
    }

    /**
     * 校验分类更新 
     */
    public void checkVersionUpdate() {
        if (context != null) {
        	// The stored version defaults to 0, so a first run clears the cache. If versionName is
        	// "6.6.0", the dots are removed to give 660, which is stored; since 660 is not below
        	// 659, later starts skip the clear.
        	int version = PreferenceUtils.getInt(context, "category_version", "category_current_version", 0);
        	if (version < 659) {
        		clearFeedTypeCache();
        		String versionName = null;
        		try {
        			versionName = context.getPackageManager().
        					getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        		} catch (PackageManager.NameNotFoundException e) {
        			e.printStackTrace();
        		}

        		if (StringUtils.isNotEmpty(versionName)) {
        			String oldVersion = versionName.replace(".", "");
        			PreferenceUtils.putInt(VideoApplication.getInstance(), "category_version","category_current_version", Integer.parseInt(oldVersion));
        		}
        	}
            // The category index is loaded on every call, whether or not the cache was cleared.
            new CategoryRepository().loadCategoryIndex();
        }
    }
    /**
     * 清除分类数据 
     */
    public void clearFeedTypeCache() {
        Log.e("SplashActivity", " remove feed type");
        PreferenceUtils.putString("cache_feed_types", "");
    }

    public void checkH5(final H5CheckListener listener, final Handler handler) {
        boolean flag = PreferenceUtils.getBoolean(context, "device_chackH5", "is_activity");
        // While the device flag is unset, a network check is requested; once it is set, onH5Done
        // runs at once on the caller's thread.
        if (!flag) {
            requestH5Check(listener, handler);
        } else {
            listener.onH5Done();
        }
    }

    private void requestH5Check(final H5CheckListener listener, final Handler handler) {
        ThreadPoolManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> h5Map = new HashMap<String, Object>();
                    h5Map.put("width", 1);
                    h5Map.put("height", 1);
                    String devicemodle = Build.MODEL.trim().replace(" ", "-").toLowerCase();
                    h5Map.put("deepos", devicemodle);

                    // The timestamp is sent in whole seconds as a string, and width and height are
                    // always sent as 1.
                    long time = (System.currentTimeMillis() / 1000);
                    h5Map.put("time", String.valueOf((System.currentTimeMillis() / 1000)));
                    String h5Result = HttpUtils.post(HttpUtils.getBaseUrl() + "appChackH5.json", h5Map);
                    Logger2.errorTagged("SplashActivity", "appChackH5 deepos:" + devicemodle + ",time:" + time);
                    Logger2.errorTagged("SplashActivity", "appChackH5 deepos:" + Build.MODEL.trim().replace(" ", "-").toLowerCase() + ":result:" + h5Result);

                    // The flag is saved as soon as the post returns, even when the result is empty
                    // or does not parse. Only an exception thrown by the post leaves it unset, so
                    // the request is tried again on a later launch.
                    PreferenceUtils.putBoolean(context, "device_chackH5", "is_activity", true);
                    if (StringUtils.isNotEmpty(h5Result)) {
                        try {
                            JSONObject object = new JSONObject(h5Result);
                            // onH5Code fires only for a response that parses and passes
                            // ResponseParser.isSuccess. A parse error calls onH5CheckFailed, and
                            // an empty result produces no callback apart from onH5Delayed.
                            if (object != null && ResponseParser.isSuccess(h5Result)) {
                                String code = object.optString("code");
                                listener.onH5Code(code);
                            }
                        } catch (Exception e) {
                            listener.onH5CheckFailed();
                        }
                    }
                } catch (Exception e) {
                    listener.onH5CheckFailed();
                }

                // onH5Delayed is posted 500 ms after every outcome, failures included, so the
                // caller can always move on.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onH5Delayed();
                    }
                }, 500);
            }
        });
    }
    /**
     * 加载全局配制信息 
     */
    public void loadGlobalConfig(final ConfigListener listener, final Handler handler) {
        ThreadPoolManager.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // onConfigReady is posted before the request starts, so it fires after 500 ms
                    // whether or not the request has finished; onAdStatus or onConfigFailed may
                    // arrive before or after it.
                    handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Logger2.errorTagged("SplashActivity", "postDelayed");
                                                if (listener != null) {
                                                    listener.onConfigReady();
                                                }
                                            }
                                        },
                            500);

                    String abGlobalUrl = HttpUtils.getApiHost() + "1/config/global.json";
                    String result = HttpUtils.request(abGlobalUrl, null);
                    if (StringUtils.isNotEmpty(result)) {
                        Log.e("jdoe", " 获取的abid 数据 :" + result);
                        JSONObject object = new JSONObject(result);
                        // A status other than 200 produces no callback here, leaving only the
                        // delayed onConfigReady.
                        if (object.optInt("status") == 200) {
                            JSONObject obj = object.optJSONObject("result");
                            // A missing result object makes obj.toString throw, and the catch
                            // below turns that into onConfigFailed.
                            POGlobal global = new Gson().fromJson(obj.toString(), POGlobal.class);
                            if (global == null) {
                                if (listener != null) {
                                    listener.onConfigFailed();
                                }
                            } else {
                                global.setPreference();
                                if (global.showStyle != null && global.showStyle.getAdSdk() != null) {
                                    // isShowAll sets ad availability and isOpenScreen sets ad
                                    // visibility; the listener then receives the combined
                                    // isAdReady value, or false when the response has no ad
                                    // section.
                                    SdkADUtil.getInstance().setAdAvailable(global.showStyle.getAdSdk().isShowAll());
                                    SdkADUtil.getInstance().setAdVisible(global.showStyle.getAdSdk().isOpenScreen());

                                    if (listener != null) {
                                        listener.onAdStatus(SdkADUtil.getInstance().isAdReady());
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onAdStatus(false);
                                    }
                                }
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onConfigFailed();
                        }
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onConfigFailed();
                    }
                }

            }

        });
    }

    public void resetAdConfig() {
        // This clears both flags that loadGlobalConfig sets from the global config.
        SdkADUtil.getInstance().setAdAvailable(false);
        SdkADUtil.getInstance().setAdVisible(false);
    }

    /**
     * 加载最新的数据 
     */
    public void initAppData() {
        ThreadPoolManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
            	//判断是否第一次启动
                boolean mIsFirstStart = PreferenceUtils.getBoolean(context, "device_info","firstStart", true);
                // firstStart defaults to true, so the upload sync and the count_day_key reset
                // begin on the second launch.
                if (!mIsFirstStart) {
                    UploadSyncTask task = new UploadSyncTask(context);
                    task.syncUploads();
                    String[] keys = {"count_day_key"};
                    // The old value is removed before the current time in milliseconds is stored
                    // under the same key.
                    PreferenceUtils.removeKeys(keys);
                    PreferenceUtils.putLong("count_day_key", new Date().getTime());
                }
                PreferenceUtils.putBoolean(context, "device_info", "firstStart",false);

                // A user counts as new when both the cached feed types and the guide interest sort
                // are empty. isnewuser is only ever written as true here and is never reset.
                boolean isNewUser = PreferenceUtils.getString("cache_feed_types", "").isEmpty()
                        && PreferenceUtils.getString2("guideinterstsort", "").isEmpty();

                if (isNewUser) {
                    PreferenceUtils.putBoolean("isnewuser", isNewUser);
                }
            }
        });
        /**
         * 判断是否需要更新类型 
         */
        ThreadPoolManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // This task runs separately from the one above, and checkVersionUpdate may blank
                // cache_feed_types through clearFeedTypeCache, so whether isNewUser sees the old
                // or the cleared value depends on which task runs first.
                SplashManager.getInstance().checkVersionUpdate();
            }
        });
    }

    /**
     * 加载广告的配制信息 
     */
    public void loadAdConfig() {
        try {
            // Only a successful callback has an effect, storing the ad URL; failures and errors
            // are ignored, and any exception thrown while making the request is swallowed.
            new AdConfig("16").getAdConfig(new AdConfig.ConfigCallBack() {
                @Override
                public void onSuccess(String url) {
                    SdkADUtil.getInstance().setAdUrl(url);
                }

                @Override
                public void onFailed(String error) {

                }

                @Override
                public void onError(String exception) {

                }
            });
        } catch (Exception e) {

        }
    }

	/**
	 * loadGlobalConfig calls onConfigReady through the handler after 500 ms, and from the worker
	 * thread it may also call onAdStatus or onConfigFailed.
	 */
	public interface ConfigListener {
        /**
         * 广告的状态 
         */
        void onAdStatus(boolean status);

        void onConfigReady();

        void onConfigFailed();

    }

    /**
     * checkH5 calls onH5Done alone when the device flag is already set. Otherwise it calls
     * onH5Code or onH5CheckFailed on the worker thread, and onH5Delayed through the handler.
     */
    public interface H5CheckListener {
        void onH5CheckFailed();

        void onH5Code(String code);

        void onH5Done();

        void onH5Delayed();
    }
}
