/*
 * Keeps one process-wide tracker that, once init registers it with the Application, records each
 * created activity as a weak reference in creation order and drops it again on destroy. Every
 * lifecycle event is then passed on, in registration order, to the extra callbacks it holds.
 * getTopActivity reads the newest entry of that list and getStringByName reads the oldest. The
 * static helpers query the package manager and activity manager for package info, the current
 * process name and whether another app's task is in front. The lists have no locking; the
 * Application delivers lifecycle callbacks on the main thread.
 */
package com.yixia.videoeditor.commom.plugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.ActivityCallbacks;
import com.yixia.videoeditor.commom.utils.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityTracker  implements ActivityLifecycleCallbacks{

    public static String packageName;
    /**
     * Reads the package name from the ProxyApplication instance on every call rather than from the
     * static packageName field.
     */
    public static String getAppPackageName()
    {
        return ProxyApplication.getInstance().getPackageName();
    }
    /**
     * Created eagerly when the class loads, so getInstance never returns null, but the lists stay
     * empty until init registers the tracker.
     */
    private static ActivityTracker instance = new ActivityTracker();

    /**
     * Weak references keep the tracker from holding activities alive, so an entry's get() can
     * return null once its activity has been collected.
     */
    private List<WeakReference<Activity>> activityRefs = new ArrayList<>();
    /**
     * Each callback receives every event after the tracker's own bookkeeping; a callback added
     * twice is invoked twice.
     */
    private ArrayList<Application.ActivityLifecycleCallbacks> lifecycleCallbacks = new ArrayList<>();
    public static ActivityTracker getInstance() {
        return instance;
    }
    private String processName;
    private ActivityTracker() {

    }

    /**
     * A null application is ignored. Calling init twice registers the tracker twice and adds a
     * second ActivityCallbacks, so every event is delivered twice.
     */
    public void init(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
            addLifecycleCallback(new ActivityCallbacks());
        }

    }
    public void addLifecycleCallback(ActivityLifecycleCallbacks callback){
        lifecycleCallbacks.add(callback);
    }
    public Activity getTopActivity() {
        List<WeakReference<Activity>> refs = getActivityRefs();
        if (CollectionUtils.isNotEmpty(refs)) {
            // The last entry is the most recently created activity not yet destroyed, which
            // follows creation order, not which activity is resumed. The result is null when the
            // list is empty or the referent was collected.
            return refs.get(refs.size() - 1).get();
        }
        return null;
    }
    /**
     * Synchronized on the class. On any failure it logs and returns an empty PackageInfo instead
     * of null, so callers see default fields such as versionCode 0.
     */
    public static synchronized PackageInfo getPackageInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName()
                    , 0);
        } catch (Exception e) {
            Logger2.error(e.getLocalizedMessage());
            packageInfo = new PackageInfo();
        }
        return packageInfo;
    }


    /**
     * Returns the live list, not a copy, so callers that modify it change what the tracker holds.
     */
    public List<WeakReference<Activity>> getActivityRefs() {
        return activityRefs;
    }

    public void addActivity(Activity activity) {
        activityRefs.add(new WeakReference<Activity>(activity));
    }

    public void removeActivity(Activity activity) {
        // Walks the whole list and removes every matching entry, so an activity added twice is
        // fully removed. Cleared references give null and never match.
        for (Iterator<WeakReference<Activity>> iterator = activityRefs.iterator(); iterator.hasNext(); ) {
            Activity activity1 = iterator.next().get();
            if (activity.equals(activity1)) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Adding before forwarding lets callbacks that call getTopActivity already see the new
        // activity.
        addActivity(activity);
        if (CollectionUtils.isNotEmpty(lifecycleCallbacks)) {
            for (ActivityLifecycleCallbacks lifecycleCallback : lifecycleCallbacks) {
                lifecycleCallback.onActivityCreated(activity, bundle);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (CollectionUtils.isNotEmpty(lifecycleCallbacks)) {
            for (ActivityLifecycleCallbacks lifecycleCallback : lifecycleCallbacks) {
                lifecycleCallback.onActivityStarted(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (CollectionUtils.isNotEmpty(lifecycleCallbacks)) {
            for (ActivityLifecycleCallbacks lifecycleCallback : lifecycleCallbacks) {
                lifecycleCallback.onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (CollectionUtils.isNotEmpty(lifecycleCallbacks)) {
            for (ActivityLifecycleCallbacks lifecycleCallback : lifecycleCallbacks) {
                lifecycleCallback.onActivityPaused(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (CollectionUtils.isNotEmpty(lifecycleCallbacks)) {
            for (ActivityLifecycleCallbacks lifecycleCallback : lifecycleCallbacks) {
                lifecycleCallback.onActivityStopped(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        if (CollectionUtils.isNotEmpty(lifecycleCallbacks)) {
            for (ActivityLifecycleCallbacks lifecycleCallback : lifecycleCallbacks) {
                lifecycleCallback.onActivitySaveInstanceState(activity, bundle);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removing before forwarding means callbacks no longer get the destroyed activity from
        // getTopActivity.
        removeActivity(activity);
        if (CollectionUtils.isNotEmpty(lifecycleCallbacks)) {
            for (ActivityLifecycleCallbacks lifecycleCallback : lifecycleCallbacks) {
                lifecycleCallback.onActivityDestroyed(activity);
            }
        }
    }

    public  static String getCurrentProcessName(Context context) {
        if (context!=null){
            // Finds the running process whose pid equals this process's pid. Returns null for a
            // null context or when no entry matches.
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                    .getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    Logger2.debug("VideoApplication package name = " + appProcess.processName);
                    return appProcess.processName;
                }
            }
        }
        return null;

    }
    /**
     * 根据字符串名称获取当前工程的Manifest包下的字符串
     * [多语言适配，context问题]
     *
     */
    public static   String getStringByName(String name) {
        //1.通过根Application 获取包名
        int strId = ProxyApplication.getInstance()
                .getResources().getIdentifier(name, "string",
                        ProxyApplication.getInstance().getPackageName());
        //2.先获取第一个Activity，进行调用
        List<WeakReference<Activity>> refs = ActivityTracker.getInstance().getActivityRefs();
        // Resolves the id through the application's resources, then reads the text through the
        // oldest tracked activity's resources, so it follows that activity's configuration such as
        // its locale. Falls back to the application's resources when no activity is tracked or it
        // has been collected.
        if (CollectionUtils.isNotEmpty(refs)) {
            Activity activity = (Activity) refs.get(0).get();
            if(null!=activity){
                return activity.getResources().getString(strId);
            }
        }
        return ProxyApplication.getInstance()
                .getResources().getString(strId);
    }

    public String getProcessName() {
        return processName;
    }

    /**
     * Only stored and returned here; getCurrentProcessName does not fill it.
     */
    public void setProcessName(String processName) {
        this.processName = processName;
    }
    public static boolean isOtherAppOnTop(Context context){
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> appProcesses = mActivityManager.getRunningTasks(1);
        if (appProcesses.isEmpty()) {
            return false;
        }

        ActivityManager.RunningTaskInfo topAppProcess = appProcesses.get(0);

        // True only when the package of the front task's top activity differs from this context's
        // package; an empty task list gives false.
        if (!topAppProcess.topActivity.getPackageName().equals(context.getPackageName())) {
            return true;
        }
        return false;
    }
}
