/*
 * Static helpers over Android SharedPreferences that hold no state of their own. The key-only
 * methods open files through the ProxyApplication instance: either the default preferences file,
 * or a fixed named file opened with MODE_MULTI_PROCESS. Most of them return the given default, or
 * skip the write, while that instance is null. The context-taking methods open whatever file the
 * caller names. Lists of POStick are stored as one string, produced by Java serialization followed
 * by Base64 and reversed on read. Nearly all writes commit synchronously; putBoolean applies
 * instead.
 */
package com.yixia.videoeditor.commom.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.po.POStick;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 缓存工具
 */
public final class PreferenceUtils {
    public static void clearAll(Context context) {
        // Wipes every key of the default file only. Named files such as "preference_mu" and
        // "preference_first_start" keep their values. commit blocks until the file is written.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.clear();
        edit.commit();
    }

    //以下保存在PreferenceManager.getDefaultSharedPreferences中
    public static String getString2(String key, String defaultValue) {
        // Without an application instance there is no context to open the file with, so the
        // caller's default comes back unchanged. The other guarded getters below follow the same
        // rule.
        if (ProxyApplication.getInstance() != null) {
            return PreferenceManager.getDefaultSharedPreferences(ProxyApplication.getInstance()).getString(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static long getLong2(String key, long defaultValue) {
        // Reads what putLongDefault, and through it putLong, stored in the default file.
        if (ProxyApplication.getInstance() != null) {
            return PreferenceManager.getDefaultSharedPreferences(ProxyApplication.getInstance()).getLong(key, defaultValue);
        } else {
            return defaultValue;
        }
    }


    public static void saveString(String key, String value) {
        // saveString, saveInt and saveBoolean forward to putString, putInt and putBoolean, so they
        // write the default file.
        putString(key, value);
    }

    public static void saveInt(String key, int value) {
        putInt(key, value);
    }

    public static void saveBoolean(String key, boolean value) {
        // putBoolean applies rather than commits, so the value is visible in memory at once but
        // may reach disk later than a saveString or saveInt write.
        putBoolean(key, value);
    }


    public static SharedPreferences getDefaultPreferences() {
        // Returns the default file without checking the application instance. getStickList,
        // saveStickList, getFlag and both setFlag overloads read and write through it.
        return PreferenceManager.getDefaultSharedPreferences(ProxyApplication.getInstance());
    }

    public static int getInt2(String key, int defaultValue) {
        // Same file and guard as getString2; a key that holds a value of another type is not
        // converted.
        if (ProxyApplication.getInstance() != null) {
            return PreferenceManager.getDefaultSharedPreferences(ProxyApplication.getInstance()).getInt(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static boolean getBoolean2(String key, boolean defaultValue) {
        if (ProxyApplication.getInstance() != null) {
            return PreferenceManager.getDefaultSharedPreferences(ProxyApplication.getInstance()).getBoolean(key, defaultValue);
        } else {
            return defaultValue;
        }
    }


    public static void putIntMu(String key, int value) {
        // The "_mu" methods use the separate file "preference_mu". MODE_MULTI_PROCESS makes
        // Android check the file for changes from other processes when it is opened again.
        if (ProxyApplication.getInstance() != null) {
            SharedPreferences settings = ProxyApplication.getInstance().getSharedPreferences("preference_mu", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = settings.edit();
            edit.putInt(key, value);
            edit.commit();
        }
    }

    public static int getIntMu(String key, int defaultValue) {
        if (ProxyApplication.getInstance() != null) {
            // Only keys written to "preference_mu" are found here. A key stored with putInt lives
            // in the default file, so it reads here as defaultValue.
            return ProxyApplication.getInstance().getSharedPreferences("preference_mu", Context.MODE_MULTI_PROCESS).getInt(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static void putLongMu(String key, long value) {
        // Long counterpart of putIntMu in the same "preference_mu" file, read back by getLongMu.
        if (ProxyApplication.getInstance() != null) {
            SharedPreferences settings = ProxyApplication.getInstance().getSharedPreferences("preference_mu", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = settings.edit();
            edit.putLong(key, value);
            edit.commit();
        }
    }

    public static long getLongMu(String key, long defaultValue) {
        if (ProxyApplication.getInstance() != null) {
            return ProxyApplication.getInstance().getSharedPreferences("preference_mu", Context.MODE_MULTI_PROCESS).getLong(key, defaultValue);
        } else {
            return defaultValue;
        }
    }


    public static void putString(String key, String value) {
        // Committed synchronously. The boolean result of commit is dropped; the putValue overloads
        // return it instead.
        if (ProxyApplication.getInstance() != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ProxyApplication.getInstance());
            SharedPreferences.Editor edit = settings.edit();
            edit.putString(key, value);
            edit.commit();
        }
    }


    public static void putLongDefault(String key, long value) {
        // Writes the default file, where getLong2 and getLong read it; putLongMu writes
        // "preference_mu" instead.
        if (ProxyApplication.getInstance() != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ProxyApplication.getInstance());
            SharedPreferences.Editor edit = settings.edit();
            edit.putLong(key, value);
            edit.commit();
        }
    }


    public static void putBoolean(String key, boolean value) {
        if (ProxyApplication.getInstance() != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ProxyApplication.getInstance());
            SharedPreferences.Editor edit = settings.edit();
            edit.putBoolean(key, value);
            // apply updates the in-memory map at once and writes to disk in the background;
            // commit() further down waits for such pending writes.
            edit.apply();
        }
    }

    public static void putInt(String key, int value) {
        // Same file as getInt2 and getInt, committed at once.
        if (ProxyApplication.getInstance() != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ProxyApplication.getInstance());
            SharedPreferences.Editor edit = settings.edit();
            edit.putInt(key, value);
            edit.commit();
        }
    }

    public static void removeAll(String... keys) {
        // Removes keys from "preference_mu" only, so a key stored with putInt in the default file
        // survives; remove(String...) covers that file. All removals share one editor and one
        // commit.
        if (keys != null && ProxyApplication.getInstance() != null) {
            SharedPreferences.Editor edit = ProxyApplication.getInstance().getSharedPreferences("preference_mu", Context.MODE_MULTI_PROCESS).edit();
            for (String key : keys) {
                edit.remove(key);
            }
            edit.commit();
        }
    }


    /**
     * 将字符串转换成对象
     *
     * @throws Exception
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List deserialize(String source) throws Exception {
        // Reverses serialize: decodes the Base64 text, reads one object and casts it to List
        // without checking its elements. A value that is not a List throws ClassCastException, and
        // text that is not valid Base64 or not a serialized stream throws from the decoder or the
        // stream. These exceptions all go to the caller.
        byte[] data = Base64.decode(source.getBytes(), Base64.DEFAULT);
        ObjectInputStream ois = null;
        ByteArrayInputStream stream = null;
        try {
            stream = new ByteArrayInputStream(data);
            ois = new ObjectInputStream(stream);
            Object object = ois.readObject();
            return (List) object;
        } finally {
            // Both streams are closed in finally, also when reading or casting fails.
            if (ois != null) {
                ois.close();
            }
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     * 将对象转换成字符串
     *
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    private static String serialize(List list) throws Exception {
        // The whole list is written into memory with Java serialization, so each element must be
        // Serializable or writeObject throws. Base64.DEFAULT wraps the output in lines, which the
        // decode in deserialize accepts.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(list);
        String personBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        oos.close();
        return personBase64;
    }

    /**
     * 获取推荐贴纸列表
     */

    public static ArrayList<POStick> getRecommendStickList() {
        // The same key is filled by saveStickList and cleared by resetRecommendStick.
        return getStickList("recommend_sticklist_key");
    }

    /**
     * 获取贴纸列表
     */
    public static ArrayList<POStick> getStickList(String key) {
        SharedPreferences sp = getDefaultPreferences();
        // A missing key reads as "" and is then treated like an empty stored value.
        String personBase64 = sp.getString(key, "");
        ArrayList<POStick> personList = null;
        // Returns null rather than an empty list when nothing is stored or the text cannot be
        // deserialized; the error is only printed. The cast to ArrayList of POStick is unchecked,
        // so a wrong element type surfaces later, at the caller's use.
        if (personBase64 != null && !personBase64.equals("")) {
            List t = null;
            try {
                t = deserialize(personBase64);
                personList = (ArrayList<POStick>) t;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return personList;
    }

    /**
     * 存贮贴纸列表
     */
    public static void saveStickList(String key, ArrayList<POStick> poStickList) {
        SharedPreferences sp = getDefaultPreferences();
        SharedPreferences.Editor editor = sp.edit();
        // serialize runs before putString, so if it throws, nothing is written and the old value
        // stays. A null list is stored as a serialized null, which getStickList returns as null.
        try {
            editor.putString(key, serialize(poStickList));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断key下的值是否为true
     */
    public static boolean getFlag(String key) {
        SharedPreferences sp = getDefaultPreferences();
        // A key never set reads as false.
        return sp.getBoolean(key, false);
    }

    /**
     * 设置key的为true
     */
    public static void setFlag(String key) {
        SharedPreferences sp = getDefaultPreferences();
        SharedPreferences.Editor editor = sp.edit();
        // Only true can be stored here; setFlag(key, false) further down clears the flag.
        editor.putBoolean(key, true);
        editor.commit();
    }


    public static void putRebangStateLong(String key, long value) {
        if (ProxyApplication.getInstance() != null) {
            // Each of these methods keeps its values in its own named file, so equal keys in
            // different files do not clash; the getters that take a file name can read them back.
            SharedPreferences settings = ProxyApplication.getInstance().getSharedPreferences("preference_rebang_promap_state", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = settings.edit();
            edit.putLong(key, value);
            edit.commit();
        }
    }

    public static void putSamecityStateInt(String key, int value) {
        if (ProxyApplication.getInstance() != null) {
            SharedPreferences settings = ProxyApplication.getInstance().getSharedPreferences("preference_samecity_promap_state", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = settings.edit();
            edit.putInt(key, value);
            edit.commit();
        }
    }

    public static void putMyVideoLong(String key, long value) {
        // putMyVideoLong and getMyVideoLong share "preference_my_video_info".
        if (ProxyApplication.getInstance() != null) {
            SharedPreferences settings = ProxyApplication.getInstance().getSharedPreferences("preference_my_video_info", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = settings.edit();
            edit.putLong(key, value);
            edit.commit();
        }
    }

    public static long getMyVideoLong(String key, long defaultValue) {
        if (ProxyApplication.getInstance() != null) {
            return ProxyApplication.getInstance().getSharedPreferences("preference_my_video_info", Context.MODE_MULTI_PROCESS).getLong(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static void putFirstStartInt(String key, int value) {
        if (ProxyApplication.getInstance() != null) {
            // "preference_first_start" is shared by these caller-keyed methods and by the fixed
            // keys first_install, overlay_install, introduce_show and app_start_type. A caller key
            // equal to one of those overwrites it.
            SharedPreferences settings = ProxyApplication.getInstance().getSharedPreferences("preference_first_start", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = settings.edit();
            edit.putInt(key, value);
            edit.commit();
        }
    }


    public static boolean getFirstStartBoolean(String key, boolean defaultValue) {
        // Boolean and int values in the same file share one key space, so reading a key with the
        // other type's getter does not find its value.
        if (ProxyApplication.getInstance() != null) {
            return ProxyApplication.getInstance().getSharedPreferences("preference_first_start", Context.MODE_MULTI_PROCESS).getBoolean(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static void putFirstStartBoolean(String key, boolean value) {
        if (ProxyApplication.getInstance() != null) {
            SharedPreferences settings = ProxyApplication.getInstance().getSharedPreferences("preference_first_start", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = settings.edit();
            edit.putBoolean(key, value);
            edit.commit();
        }
    }

    public static int getFirstStartInt(String key, int defaultValue) {
        if (ProxyApplication.getInstance() != null) {
            return ProxyApplication.getInstance().getSharedPreferences("preference_first_start", Context.MODE_MULTI_PROCESS).getInt(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static void setFirstInstall(boolean isFirst) {
        if (ProxyApplication.getInstance() != null) {
            // Written under "first_install", the key isFirstInstall reads.
            SharedPreferences settings = ProxyApplication.getInstance().getSharedPreferences("preference_first_start", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = settings.edit();
            edit.putBoolean("first_install", isFirst);
            edit.commit();
        }
    }

    public static boolean isFirstInstall() {
        if (ProxyApplication.getInstance() != null) {
            // Reads false when never set, so a fresh install counts as not first until
            // setFirstInstall(true) has run.
            return ProxyApplication.getInstance().getSharedPreferences("preference_first_start", Context.MODE_MULTI_PROCESS).getBoolean("first_install", false);
        } else {
            return false;
        }
    }


    public static void setOverlayInstall(boolean isFirst) {
        if (ProxyApplication.getInstance() != null) {
            // Same file as first_install but under its own key, so the two flags are independent.
            SharedPreferences settings = ProxyApplication.getInstance().getSharedPreferences("preference_first_start", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = settings.edit();
            edit.putBoolean("overlay_install", isFirst);
            edit.commit();
        }
    }

    public static boolean isOverlayInstall() {
        if (ProxyApplication.getInstance() != null) {
            return ProxyApplication.getInstance().getSharedPreferences("preference_first_start", Context.MODE_MULTI_PROCESS).getBoolean("overlay_install", false);
        } else {
            return false;
        }
    }

    public static void setIntroduceShow(boolean isShow) {
        if (ProxyApplication.getInstance() != null) {
            SharedPreferences settings = ProxyApplication.getInstance().getSharedPreferences("preference_first_start", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = settings.edit();
            edit.putBoolean("introduce_show", isShow);
            edit.commit();
        }
    }

    public static boolean isIntroduceShown() {
        if (ProxyApplication.getInstance() != null) {
            // False until setIntroduceShow(true) has stored the flag.
            return ProxyApplication.getInstance().getSharedPreferences("preference_first_start", Context.MODE_MULTI_PROCESS).getBoolean("introduce_show", false);
        } else {
            return false;
        }
    }

    public static void putGuideUseBoolean(String key, boolean value) {
        if (ProxyApplication.getInstance() != null) {
            // "preference_guideuse_start" also holds "start_num" from setStartNum, so a caller key
            // of "start_num" would share that value.
            SharedPreferences settings = ProxyApplication.getInstance().getSharedPreferences("preference_guideuse_start", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = settings.edit();
            edit.putBoolean(key, value);
            edit.commit();
        }
    }


    public static boolean getGuideUseBoolean(String key) {
        if (ProxyApplication.getInstance() != null) {
            return ProxyApplication.getInstance().getSharedPreferences("preference_guideuse_start", Context.MODE_MULTI_PROCESS).getBoolean(key, false);
        } else {
            return false;
        }
    }


    public static void putGuideUseLong(String key, long value) {
        if (ProxyApplication.getInstance() != null) {
            SharedPreferences settings = ProxyApplication.getInstance().getSharedPreferences("preference_guideuse_start", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = settings.edit();
            edit.putLong(key, value);
            edit.commit();
        }
    }


    public static long getGuideUseLong(String key, long defaultValue) {
        if (ProxyApplication.getInstance() != null) {
            return ProxyApplication.getInstance().getSharedPreferences("preference_guideuse_start", Context.MODE_MULTI_PROCESS).getLong(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static void putGuidInterest(String key, String interest) {
        if (ProxyApplication.getInstance() != null) {
            // The interest and its sort live in two different files, "preference_guidinterst" and
            // "preference_guidinterstsort", so clearGuidInterestSort leaves the interest itself in
            // place.
            SharedPreferences settings = ProxyApplication.getInstance().getSharedPreferences("preference_guidinterst", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = settings.edit();
            edit.putString(key, interest);
            edit.commit();
        }
    }


    public static void putGuidInterestSort(String key, String interestsort) {
        if (ProxyApplication.getInstance() != null) {
            SharedPreferences settings = ProxyApplication.getInstance().getSharedPreferences("preference_guidinterstsort", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = settings.edit();
            edit.putString(key, interestsort);
            edit.commit();
        }
    }

    public static String getGuidInterestSort(String key, String defaultValue) {
        if (ProxyApplication.getInstance() != null) {
            return ProxyApplication.getInstance().getSharedPreferences("preference_guidinterstsort", Context.MODE_MULTI_PROCESS).getString(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static void clearGuidInterestSort() {
        if (ProxyApplication.getInstance() != null) {
            // Clears every key of the sort file in one commit, whatever keys putGuidInterestSort
            // used.
            SharedPreferences settings = ProxyApplication.getInstance().getSharedPreferences("preference_guidinterstsort", Context.MODE_MULTI_PROCESS);

            SharedPreferences.Editor edit = settings.edit();
            edit.clear();

            edit.commit();
        }
    }

    public static void putVersion(String key, int value) {
        if (ProxyApplication.getInstance() != null) {
            // putVersion and getVersion use their own file, "preference_version".
            SharedPreferences settings = ProxyApplication.getInstance().getSharedPreferences("preference_version", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = settings.edit();
            edit.putInt(key, value);
            edit.commit();
        }
    }


    public static int getVersion(String key, int defaultValue) {
        if (ProxyApplication.getInstance() != null) {
            return ProxyApplication.getInstance().getSharedPreferences("preference_version", Context.MODE_MULTI_PROCESS).getInt(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static void putCacheVideoBoolean(String key, boolean value) {
        if (ProxyApplication.getInstance() != null) {
            // The cache-video flags live in "cachevideo_info", apart from the default file that
            // clearAll wipes.
            SharedPreferences settings = ProxyApplication.getInstance().getSharedPreferences("cachevideo_info", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = settings.edit();
            edit.putBoolean(key, value);
            edit.commit();
        }
    }

    public static boolean getCacheVideoBoolean(String key, boolean defaultValue) {
        if (ProxyApplication.getInstance() != null) {
            return ProxyApplication.getInstance().getSharedPreferences("cachevideo_info", Context.MODE_MULTI_PROCESS).getBoolean(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * 启动次数
     */
    public static void setStartNum(int num) {
        if (ProxyApplication.getInstance() != null) {
            // The count is stored as given; nothing here increments it, so the caller passes the
            // new count.
            SharedPreferences settings = ProxyApplication.getInstance().getSharedPreferences("preference_guideuse_start", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = settings.edit();
            edit.putInt("start_num", num);
            edit.commit();
        }
    }

    public static int getStartNum() {
        if (ProxyApplication.getInstance() != null) {
            // Defaults to 1, not 0, so before any setStartNum the app reads as started once; a
            // fresh install reads 1.
            return ProxyApplication.getInstance().getSharedPreferences("preference_guideuse_start", Context.MODE_MULTI_PROCESS).getInt("start_num", 1);
        } else {
            return 1;
        }
    }

    public static String getStringOrEmpty(Context context1, String name, String key) {

        // Falls back to the application instance when context1 is null. The result is "" when both
        // are null or when the key is missing.
        if (context1 == null && ProxyApplication.getInstance() == null) {
            return "";
        }
        if (context1 == null) {
            context1 = ProxyApplication.getInstance();
        }
        return context1.getSharedPreferences(name, Context.MODE_MULTI_PROCESS).getString(key, "");
    }

    public static long getLongFromPrefs(Context context1, String name, String key) {
        // A missing key reads as 0. Unlike getStringOrEmpty, there is no fallback for a null
        // context.
        return context1.getSharedPreferences(name, Context.MODE_MULTI_PROCESS).getLong(key, 0);
    }


    public static int getIntFromPrefs(Context context1, String name, String key) {
        return context1.getSharedPreferences(name, Context.MODE_MULTI_PROCESS).getInt(key, 0);
    }

    public static boolean getBooleanOrPut(Context context, String name, String key, boolean putValue) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
        // Stores putValue only when the key is absent and then reads it back, so an existing value
        // wins. The first call with true stores and returns true; a later call with false still
        // returns true.
        if (!sp.contains(key)) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean(key, putValue);
            edit.commit();
        }
        return getBooleanFromPrefs(context, name, key);
    }

    public static boolean getBooleanFromPrefs(Context context1, String name, String key) {
        // A missing key reads as false; getBooleanDefaultTrue is the variant that reads true.
        return context1.getSharedPreferences(name, Context.MODE_MULTI_PROCESS).getBoolean(key, false);
    }

    public static void removeFromPrefs(Context context1, String name, String key) {
        // Removes one key from the named file and commits at once. The context is not checked for
        // null.
        SharedPreferences sp = context1.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }


    public static void putStringToPrefs(Context context1, String name, String key, String value) {
        // A null context skips the write silently; the other put...ToPrefs methods below do the
        // same.
        if (context1 != null) {
            SharedPreferences sp = context1.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString(key, value);
            edit.commit();
        }
    }

    public static void putBooleanToPrefs(Context context1, String name, String key, boolean value) {
        if (context1 != null) {
            SharedPreferences sp = context1.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean(key, value);
            edit.commit();
        }
    }


    public static void putIntToPrefs(Context context1, String name, String key, int value) {
        if (context1 != null) {
            SharedPreferences sp = context1.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = sp.edit();
            edit.putInt(key, value);
            edit.commit();
        }
    }

    public static void putLongToPrefs(Context context1, String name, String key, long value) {
        if (context1 != null) {
            SharedPreferences sp = context1.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = sp.edit();
            edit.putLong(key, value);
            edit.commit();
        }
    }

    public static String getStringFromPrefs(Context context1, String name, String key) {
        // A missing key reads as "".
        return context1.getSharedPreferences(name, Context.MODE_MULTI_PROCESS).getString(key, "");
    }


    public static int getIntWithDefault(Context context1, String name, String key, int defaultValue) {
        // Same as getIntFromPrefs except that the caller picks the value for a missing key instead
        // of 0.
        return context1.getSharedPreferences(name, Context.MODE_MULTI_PROCESS).getInt(key, defaultValue);
    }

    public static boolean getBooleanDefaultTrue(Context context, String name, String key) {
        // A missing key reads as true, unlike getBooleanFromPrefs.
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS).getBoolean(key, true);
    }

    /**
     * The getters and putters below that take only a key work on the default preferences file,
     * the same file as getString2, putString, getInt2, putInt, getBoolean2, putBoolean, getLong2
     * and putLongDefault, so a value written under one name is read back under the other. They
     * fall back to the default value, or skip the write, while there is no application instance.
     */
    public static String getString(String key, String defaultValue) {
        return getString2(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return getInt2(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return getLong2(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        putLongDefault(key, value);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean2(key, defaultValue);
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBoolean(String key) {
        return getBoolean2(key, false);
    }

    /**
     * The putValue methods commit at once and return whether the commit succeeded; false also
     * when there is no application instance or no context.
     */
    public static boolean putValue(String key, boolean value) {
        if (ProxyApplication.getInstance() != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ProxyApplication.getInstance());
            SharedPreferences.Editor edit = settings.edit();
            edit.putBoolean(key, value);
            return edit.commit();
        }
        return false;
    }

    public static boolean putValue(String key, int value) {
        if (ProxyApplication.getInstance() != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ProxyApplication.getInstance());
            SharedPreferences.Editor edit = settings.edit();
            edit.putInt(key, value);
            return edit.commit();
        }
        return false;
    }

    /**
     * Sets the flag under key in the default file to the given value, so that getFlag(key)
     * reads it back. Unlike setFlag(key), this can also store false.
     */
    public static void setFlag(String key, boolean value) {
        SharedPreferences sp = getDefaultPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Keys are removed from the default file, the one putString, putInt and putLong write to
     * (removeAll works on "preference_mu" instead). A null array is ignored, and all removals go
     * in a single commit.
     */
    public static void remove(String... keys) {
        if (keys != null && ProxyApplication.getInstance() != null) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(ProxyApplication.getInstance()).edit();
            for (String key : keys) {
                edit.remove(key);
            }
            edit.commit();
        }
    }

    public static void removeKeys(String... keys) {
        // Another name for remove(String...), so it clears keys in the default file, not in
        // "preference_mu".
        remove(keys);
    }

    /**
     * Writes the default file to disk and returns when it is there. The putters above commit at
     * once, but putBoolean uses apply; the empty commit is queued behind those pending writes.
     */
    public static void commit() {
        if (ProxyApplication.getInstance() != null) {
            PreferenceManager.getDefaultSharedPreferences(ProxyApplication.getInstance()).edit().commit();
        }
    }

    /**
     * Drops the stored recommended sticks, the list getRecommendStickList reads.
     */
    public static void resetRecommendStick() {
        if (ProxyApplication.getInstance() != null) {
            // After this commit, getRecommendStickList returns null until saveStickList stores a
            // new list under the same key.
            SharedPreferences.Editor editor = getDefaultPreferences().edit();
            editor.remove("recommend_sticklist_key");
            editor.commit();
        }
    }

    /**
     * Whether feed videos may be preloaded. Nothing turns it off yet, so a missing key reads as
     * true.
     */
    public static boolean isPreloadEnabled() {
        // The key "preload_enabled" is read from the default file, so putBoolean or putValue with
        // that key sets it.
        return getBoolean2("preload_enabled", true);
    }

    /**
     * How this start of the app counts (first start, first start after an upgrade ...), as the
     * values of MyConstants. It lives in "preference_first_start" together with first_install, so
     * clearAll leaves it. The value is 0 when it was never stored.
     */
    public static void setAppStartType(int type) {
        putFirstStartInt("app_start_type", type);
    }

    public static int getAppStartType() {
        return getFirstStartInt("app_start_type", 0);
    }

    /**
     * The overloads below take a context and the name of a preferences file, and work on that
     * file. Like the methods above them they do not check the context for null when reading;
     * writes with a null context are skipped.
     */
    public static String getString(Context context, String name, String key) {
        // A missing key reads as "", as in getStringFromPrefs, to which this forwards.
        return getStringFromPrefs(context, name, key);
    }

    public static int getInt(Context context, String name, String key) {
        // A missing key reads as 0; the four-argument form takes its own default.
        return getIntFromPrefs(context, name, key);
    }

    public static int getInt(Context context, String name, String key, int defaultValue) {
        return getIntWithDefault(context, name, key, defaultValue);
    }

    public static boolean getBoolean(Context context, String name, String key) {
        return getBooleanFromPrefs(context, name, key);
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defaultValue) {
        // The caller chooses the value for a missing key, whereas the three-argument getBoolean
        // always uses false.
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS).getBoolean(key, defaultValue);
    }

    public static void putString(Context context, String name, String key, String value) {
        putStringToPrefs(context, name, key, value);
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        putBooleanToPrefs(context, name, key, value);
    }

    public static void putInt(Context context, String name, String key, int value) {
        putIntToPrefs(context, name, key, value);
    }

    public static void putLong(Context context, String name, String key, long value) {
        putLongToPrefs(context, name, key, value);
    }

    public static void remove(Context context, String name, String key) {
        // Removes a single key from the named file and commits at once.
        removeFromPrefs(context, name, key);
    }

    public static boolean putValue(Context context, String name, String key, String value) {
        if (context != null) {
            SharedPreferences.Editor edit = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS).edit();
            edit.putString(key, value);
            return edit.commit();
        }
        return false;
    }

    public static boolean putValue(Context context, String name, String key, int value) {
        if (context != null) {
            SharedPreferences.Editor edit = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS).edit();
            edit.putInt(key, value);
            return edit.commit();
        }
        return false;
    }

    public static boolean putValue(Context context, String name, String key, long value) {
        if (context != null) {
            SharedPreferences.Editor edit = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS).edit();
            edit.putLong(key, value);
            return edit.commit();
        }
        return false;
    }

    public static boolean putValue(Context context, String name, String key, boolean value) {
        if (context != null) {
            SharedPreferences.Editor edit = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS).edit();
            edit.putBoolean(key, value);
            return edit.commit();
        }
        return false;
    }
}
