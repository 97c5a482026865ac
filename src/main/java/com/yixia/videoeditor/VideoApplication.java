/*
 * Starts the app's shared services when the process starts, then serves as the static access point
 * for them. onCreate opens the database, creates the file cache manager and image loader, loads
 * the signed-in user from UserManager and records the installed version code to tell a fresh
 * install from an upgrade. It then may start the auto-download service, starts DownLoadService and
 * registers for push. The many static user, token and suid getters are aliases that read
 * UserManager on every call. The instance field loginUser is a separate copy that only
 * setCurrentUser, refreshLoginState and logout keep in step.
 */
package com.yixia.videoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.StatFs;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.yixia.mprecord.base.MpRecordMigration;
import com.yixia.videoeditor.base.common.AppGlobals;
import com.yixia.videoeditor.base.common.VideoDbHelperCallback;
import com.yixia.videoeditor.cachevideo.downvideocontroller.AutoDownloadVideoService;
import com.yixia.videoeditor.commom.UserManager;
import com.yixia.videoeditor.commom.cache.LruFileManager;
import com.yixia.videoeditor.commom.db.DatabaseHelper2;
import com.yixia.videoeditor.commom.download.DownLoadService;
import com.yixia.videoeditor.commom.json.GsonUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.plugin.ActivityTracker;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.po.Remind;
import com.yixia.videoeditor.service.UMengPushIntentService;

/**
 * The app's Application (named in the manifest). On top of ProxyApplication it opens the
 * database, sets up the image loader and loads the signed-in user, and gives the rest of the app
 * short static access to the user, the token and the app-wide state (remind counts, WeChat API).
 */
public class VideoApplication extends ProxyApplication {

    /**
     * Database file opened in onCreate through DatabaseHelper2 together with DB_VERSION; the
     * resulting open helper is handed out app-wide by getOrmHelper.
     */
    public static final String DB_NAME = "videoeditor.db";
    /** Highest version VideoDbHelperCallback upgrades to. */
    public static final int DB_VERSION = 52;
    /** Free space (MB) that automatic video downloads leave on the storage. */
    private static final double AUTODOWNLOAD_MIN_SPACE_MB = 200;

    /** Counts and switches from the server's remind call (FragmentTabsActivity sets it). */
    public Remind remind;
    /** Id of this device at the push service, once registered. */
    public String pushClientId;
    /** The signed-in user as last saved from the message screens. */
    public POUser loginUser;

    /**
     * Assigned once in onCreate and returned by getOrmHelper; it is null for any caller that runs
     * before onCreate.
     */
    private OrmLiteSqliteOpenHelper ormHelper;
    private LruFileManager lruFileManager;
    /**
     * Filled lazily by getWxApi and kept from then on; null until first asked for.
     */
    private IWXAPI wxApi;

    /**
     * Every static accessor below goes through this cast, so they rely on ProxyApplication's
     * instance being a VideoApplication.
     */
    public static VideoApplication getInstance() {
        return (VideoApplication) ProxyApplication.getInstance();
    }

    /**
     * Returns the same instance as getInstance; current, getAppContext, D and getConfig are
     * further aliases of it.
     */
    public static VideoApplication getApp() {
        return getInstance();
    }

    public static VideoApplication current() {
        return getInstance();
    }

    public static Context getAppContext() {
        return getInstance();
    }

    public static Context D() {
        return getInstance();
    }

    @Override
    public void onCreate() {
        // The base class setup runs first; the version check below compares against mVersionCode,
        // which this class reads but does not set.
        super.onCreate();
        ormHelper = DatabaseHelper2.create(this, DB_NAME, DB_VERSION, new VideoDbHelperCallback(), new MpRecordMigration());
        lruFileManager = new LruFileManager();
        ImageLoader.initialize(this, false);
        loginUser = UserManager.getInstance().getUser();
        // a fresh install (no version kept yet) shows the introduction, an install over an older one takes the upgrade path
        int lastVersion = PreferenceUtils.getFirstStartInt("version_code", 0);
        // Example: a stored 0 means no earlier start, so overlay is false and first install is
        // set; a stored 30 with mVersionCode 35 marks an overlay install; a stored 35 (a plain
        // restart) sets overlay false and leaves first install untouched.
        PreferenceUtils.setOverlayInstall(lastVersion != 0 && lastVersion < mVersionCode);
        if (lastVersion == 0) {
            PreferenceUtils.setFirstInstall(true);
        }
        // Written only after the comparison above, so the next start compares against this
        // version; writing it first would make every start look like a restart.
        PreferenceUtils.putFirstStartInt("version_code", mVersionCode);
        // with the settings' Wi-Fi auto-cache on, the auto-download service runs from the start
        if (PreferenceUtils.getBoolean(this, "setting", "wifi_auto_download")) {
            startService(new Intent(this, AutoDownloadVideoService.class));
        }
        // the cache downloads run in DownLoadService, started here so it runs before CacheManager asks for it
        DownLoadService.getInstance(this);
        // Runs last; pushClientId is filled only later, when the registration callback answers.
        registerPush();
    }

    /**
     * Registers this device with the Umeng push service (key and secret from the manifest's
     * UMENG_APPKEY and UMENG_MESSAGE_SECRET); its messages go to UMengPushIntentService and the
     * device token becomes pushClientId.
     */
    private void registerPush() {
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.setPushIntentServiceClass(UMengPushIntentService.class);
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // Until this runs, getClientId returns null, and a failed registration leaves it
                // null.
                pushClientId = deviceToken;
            }

            @Override
            public void onFailure(String code, String message) {
                // A failure is only logged; nothing here retries the registration.
                Logger2.error("push registration failed: " + code + " " + message);
            }
        });
    }

    // ----- the signed-in user -----

    public static POUser getCurrentUser() {
        // Reads UserManager on every call, not the loginUser field; the two can differ until
        // refreshLoginState or setCurrentUser brings the field in step.
        return UserManager.getInstance().getUser();
    }

    public static POUser getLoginUser() {
        return getCurrentUser();
    }

    public static POUser getUserInfo() {
        return getCurrentUser();
    }

    /**
     * Sets both copies of the user, so getCurrentUser and loginUser agree afterwards; nothing is
     * written to the database, which saveUser does.
     */
    public static void setCurrentUser(POUser user) {
        UserManager.getInstance().setUser(user);
        getInstance().loginUser = user;
    }

    /** Takes the signed-in user from UserManager again, after a sign-in replaced it there. */
    public void refreshLoginState() {
        loginUser = UserManager.getInstance().getUser();
    }

    /** Saves the signed-in user (loginUser) to the database and the user preferences. */
    public void saveUser() {
        // With no user loaded nothing is written; the database save runs before the preferences
        // save.
        if (loginUser != null) {
            UserManager.getInstance().saveUser(loginUser);
            UserManager.saveUserToPrefs(this, loginUser);
        }
    }

    /**
     * isLoggedIn and J answer the same.
     */
    public static boolean isLogin() {
        return UserManager.getInstance().isLoggedIn();
    }

    public static boolean isLoggedIn() {
        return isLogin();
    }

    public static boolean J() {
        return isLogin();
    }

    /**
     * getUserToken, getCurrentToken, getAccessToken, getAccount and F all return this same token.
     */
    public static String getToken() {
        return UserManager.getInstance().getToken();
    }

    public static String getUserToken() {
        return getToken();
    }

    public static String getCurrentToken() {
        return getToken();
    }

    public static String getAccessToken() {
        return getToken();
    }

    public static String getAccount() {
        return getToken();
    }

    public static String F() {
        return getToken();
    }

    /**
     * getSuid, getUserSuid, getLoginSuid, getUid, getCurrentUserSuid, G and H all return this same
     * value.
     */
    public static String getCurrentSuid() {
        return UserManager.getInstance().getSuid();
    }

    public static String getSuid() {
        return getCurrentSuid();
    }

    public static String getUserSuid() {
        return getCurrentSuid();
    }

    public static String getLoginSuid() {
        return getCurrentSuid();
    }

    public static String getUid() {
        return getCurrentSuid();
    }

    public static String getCurrentUserSuid() {
        return getCurrentSuid();
    }

    public static String G() {
        return getCurrentSuid();
    }

    public static String H() {
        return getCurrentSuid();
    }

    /** The given name, or when it is empty the signed-in user's nickname, or the app name. */
    public static String getNickName(String name) {
        return UserManager.getInstance().getDisplayName(name);
    }

    /** Description of the signed-in user, shown with uploads. */
    public static String getUploadDesc() {
        POUser user = getCurrentUser();
        // Never null: both a missing user and a missing description give an empty string.
        return user != null && user.desc != null ? user.desc : "";
    }

    public static String getWeiboToken() {
        POUser user = getCurrentUser();
        // Null when signed out; otherwise whatever token the user object holds.
        return user != null ? user.getWeiboToken() : null;
    }

    public static boolean isWeiboLoggedIn() {
        POUser user = getCurrentUser();
        // False when signed out; isWeiboBound gives the same answer.
        return user != null && user.isWeibo;
    }

    public static boolean isWeiboBound() {
        return isWeiboLoggedIn();
    }

    public static void savePreference(String key, String value) {
        UserManager.getInstance().putString(key, value);
    }

    public static void savePreference(String key, long value) {
        UserManager.getInstance().putLong(key, value);
    }

    /** Number of users the signed-in user follows. */
    public static void updateCount(long followCount) {
        // Overloads are picked by argument type: updateCount(12L) stores a follow count, while
        // updateCount(12) with an int goes to the reward-join version below, so a follow count
        // held in an int must be cast to long.
        UserManager.getInstance().putFollowCnt(followCount);
    }

    /** Number of rewards the signed-in user joined. */
    public static void updateCount(int rewardJoinCount) {
        UserManager.getInstance().putRewardJoinCnt(rewardJoinCount);
    }

    public static void updateRewardRaiseCount(int count) {
        UserManager.getInstance().putRewardRaiseCnt(count);
    }

    /** Signs out: forgets the user and the stored user and Weibo preferences. */
    public static void logout() {
        Context context = getInstance();
        UserManager.clearUserInfoPrefs(context);
        UserManager.clearWeiboPrefs(context);
        // Preferences are cleared before the in-memory user, and the field is then emptied to
        // match; the stored account name survives, and only clearLoginInfo removes it.
        UserManager.getInstance().clearUser();
        getInstance().loginUser = null;
    }

    /** Forgets the stored account (login name) as well. */
    public static void clearLoginInfo() {
        UserManager.clearAccountPrefs();
    }

    // ----- app state -----

    public static VideoApplication getConfig() {
        return getInstance();
    }

    public String getChannelId() {
        return getChannel();
    }

    public String getClientId() {
        return pushClientId;
    }

    /** Keeps the remind counts in the preferences. */
    public void saveRemind() {
        if (remind != null) {
            // Stored as JSON under the key "remind"; with no remind yet, the saved copy is left as
            // it was.
            PreferenceUtils.putString("remind", GsonUtils.getGson().toJson(remind));
        }
    }

    /** Keeps the remind counts and tells the main screen to redraw its badges. */
    public void notifyRemindChanged() {
        saveRemind();
        // The broadcast action is the text of a string resource, so a receiver has to register for
        // that same resource string to hear it.
        sendBroadcast(new Intent(getString(R.string.notification_yixia_fragment_tabs_activity)));
    }

    public static OrmLiteSqliteOpenHelper getOrmHelper() {
        return getInstance().ormHelper;
    }

    public static LruFileManager getLruFileManager() {
        return getInstance().lruFileManager;
    }

    public IWXAPI getWxApi() {
        if (wxApi == null) {
            // A shared instance in AppGlobals wins; otherwise one is created with a null app id.
            // Once it is cached here, later changes to AppGlobals.wxApi are not picked up.
            wxApi = AppGlobals.wxApi != null ? AppGlobals.wxApi : WXAPIFactory.createWXAPI(this, null);
        }
        return wxApi;
    }

    public static Activity getCurrentActivity() {
        return ActivityTracker.getInstance().getTopActivity();
    }

    public static void logClass(String activityName, String fragmentName) {
        Logger2.debug("page: " + activityName + " / " + fragmentName);
    }

    /** Recording needs a camera. */
    public static boolean isRecordEnabled() {
        // FEATURE_CAMERA_ANY counts a front, back or external camera, so any one of them enables
        // recording.
        return getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /** Free space in MB on the storage that holds the app's files. */
    public static double getAvailableSpace() {
        StatFs stat = new StatFs(getInstance().getBaseDirectory().getAbsolutePath());
        // Bytes become MB by dividing twice by 1024: 524,288,000 free bytes give 500.0, which
        // passes the 200 MB check below.
        return stat.getAvailableBytes() / 1024d / 1024d;
    }

    public static boolean isAvailableSpaceForAutodownload() {
        // Strictly greater: exactly 200 MB free counts as not enough.
        return getAvailableSpace() > AUTODOWNLOAD_MIN_SPACE_MB;
    }
}
