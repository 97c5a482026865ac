/*
 * Helper around the ad SDK: a lazily built singleton holds the ad availability and visibility
 * flags and an ad URL, and static methods do the rest. openTarget parses a JSON targetValue into
 * TargetValue and starts the screen that matches targetType. The report methods pass click,
 * exposure and video events for an idea to the SDK, all with the singleton's shared placeholder
 * View. getDefaultAd builds a fixed slot configuration once and caches it. setCornerIcon picks a
 * badge drawable by target type.
 */
package com.yixia.videoeditor.ui.home.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yixia.sdk.model.XResponseEntity;
import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.helper.DeepLinkHandler;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.message.ui.CategoryActivity;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.po.POAdForSDK;
import com.yixia.videoeditor.po.POIdea;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import com.yixia.videoeditor.ui.find.FindCategoryActivity;
import com.yixia.videoeditor.ui.find.InternalBrowserActivity;
import com.yixia.videoeditor.ui.find.MasterRankingActivity;
import com.yixia.videoeditor.ui.find.TopicCollectionActivity;
import com.yixia.videoeditor.ui.find.topic.TopicActivity3;
import com.yixia.videoeditor.ui.reward.RewardDetailAvtivity2;
import com.yixia.videoeditor.ui.reward.RewardforSystemAvtivity;
import com.yixia.videoeditor.ui.yizhibo.DirectSeedingActivity;

import java.util.ArrayList;

public class SdkADUtil {
    private String adUrl;
    private static POAdForSDK defaultAd; //默认的广告位配置
    /**
     * isAdReady needs both flags; callers set each one on its own.
     */
    private boolean adAvailable, adVisible;

    private View placeholderView = new View(VideoApplication.D()); //上报广告事件时传入的View

    private static SdkADUtil sInstance;

    private SdkADUtil() {
    }

    public void setAdAvailable(boolean adAvailable) {
        this.adAvailable = adAvailable;
    }

    public void setAdVisible(boolean adVisible) {
        this.adVisible = adVisible;
    }

    public boolean getAdAvailable() {
        return adAvailable;
    }

    public boolean isAdReady() {
        return adAvailable && adVisible;
    }

    public boolean isDebugAdInfoEnabled() {
        return PreferenceUtils.getBoolean(ProxyApplication.getContext(), "setting", "debug_ad_info");
    }

    /**
     * Builds the single instance on first use; the second null check runs while holding the class
     * lock.
     */
    public static SdkADUtil getInstance() {
        if (sInstance == null) {
            synchronized (SdkADUtil.class) {
                if (sInstance == null) {
                    sInstance = new SdkADUtil();
                }
            }
        }

        return sInstance;
    }

    public static void openIdeaTarget(Context context, XResponseEntity.XIdeaEntity idea) {
        // A null idea does nothing; otherwise this is openTarget with the idea's own target type
        // and value.
        if (idea != null) {
            openTarget(context, idea.getTargetType(), idea.getTargetValue());
        }
    }

    /**
     * 根据targetType跳转到相应页面。targetValue为JSON，其中dataStr为跳转页面所需要的参数。
     * 如果targetType为1，表示要跳转到专辑详情页，dataStr为专辑的ID。
     * 如果targetType为2，表示要跳转到用户个人主页，dataStr为用户suid
     */
    public static void openTarget(Context context, int targetType, String targetValue) {
        if (context != null) {
            TargetValue targetValueObj = null;
            // A blank or unparsable targetValue leaves targetValueObj null, and a parse failure is
            // only printed. Types that need dataStr then do nothing, except 7, which opens the
            // system reward list instead.
            if (StringUtils.isNotEmpty(targetValue)) {
                try {
                    targetValueObj = new Gson().fromJson(targetValue, new TypeToken<TargetValue>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Types 9, 10 and any type not listed do nothing; 11 and 12 ignore targetValue.
            switch (targetType) {
                case 1: {
                    if (TargetValue.isNotEmpty(targetValueObj)) {
                        Intent intent = new Intent(context, TopicActivity3.class);
                        intent.putExtra("stpId", targetValueObj.dataStr);
                        context.startActivity(intent);
                    }
                }
                break;
                case 2: {
                    if (TargetValue.isNotEmpty(targetValueObj)) {
                        Intent intent = new Intent(context, MyPage.class);
                        intent.putExtra("suid", targetValueObj.dataStr);
                        context.startActivity(intent);
                    }
                }
                break;
                case 3: {
                    if (TargetValue.isNotEmpty(targetValueObj)) {
                        Intent intent = new Intent(context, CategoryActivity.class);
                        // Example: {"dataStr":"42"} opens CategoryActivity with category id 42; a
                        // non-numeric dataStr still starts the screen, only without the id extra.
                        try {
                            intent.putExtra(FindCategoryActivity.EXTRA_CATEGORY_ID, Integer.parseInt(targetValueObj.dataStr));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        context.startActivity(intent);
                    }
                }
                break;
                case 4: {
                    if (TargetValue.isNotEmpty(targetValueObj)) {
                        // Opens dataStr in the in-app browser with needRefresh set.
                        Intent intent = new Intent(context, InternalBrowserActivity.class);
                        intent.putExtra("url", targetValueObj.dataStr);
                        intent.putExtra("needRefresh", true);
                        context.startActivity(intent);
                    }
                }
                break;
                case 5: {
                    if (TargetValue.isNotEmpty(targetValueObj)) {
                        // dataStr is passed to the video detail screen as its scid.
                        VideoDetailActivity1.launchByScid(context, targetValueObj.dataStr);
                    }
                }
                break;
                case 6: {
                    // Only http or https addresses are opened, through ACTION_VIEW on the result
                    // of DeepLinkHandler.appendToken.
                    if (TargetValue.isNotEmpty(targetValueObj) && (targetValueObj.dataStr.startsWith("http://") || targetValueObj.dataStr.startsWith("https://"))) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkHandler.appendToken(targetValueObj.dataStr))));
                    }
                }
                break;
                case 7: {
                    if (TargetValue.isNotEmpty(targetValueObj)) {
                        Intent i = new Intent(context, RewardDetailAvtivity2.class);
                        i.putExtra("rewardID", targetValueObj.dataStr);
                        context.startActivity(i);
                    } else {
                        context.startActivity(new Intent(context, RewardforSystemAvtivity.class));
                    }
                }
                break;
                case 8:{
                    if (TargetValue.isNotEmpty(targetValueObj)) {
                        // dataStr becomes the data URI of an ACTION_VIEW intent for the tab
                        // activity.
                        Intent intent = new Intent(context, FragmentTabsActivity.class);
                        intent.setData(Uri.parse(targetValueObj.dataStr));
                        intent.setAction(Intent.ACTION_VIEW);
                        context.startActivity(intent);
                    }
                }
                break;
                case 11:{
                    context.startActivity(new Intent(context,MasterRankingActivity.class));
                }
                break;
                case 12:{
                    context.startActivity(new Intent(context,DirectSeedingActivity.class));
                }
                break;
                case 13:
                {
                    // Same stpId extra as type 1, but it opens the topic collection screen.
                    if (TargetValue.isNotEmpty(targetValueObj)) {
                        Intent intent = new Intent(context, TopicCollectionActivity.class);
                        intent.putExtra("stpId", targetValueObj.dataStr);
                        context.startActivity(intent);
                    }
                }
                break;
            }
        }
    }

    public static void reportIdeaClick(XResponseEntity.XIdeaEntity idea) {
        // Each report helper does nothing for a null idea, or for a POIdea with no inner idea, and
        // discards any exception from the SDK, so callers never see a failure.
        if (idea != null) {
            try {
                idea.reportClick(getInstance().placeholderView);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * The POIdea overloads first unwrap the SDK idea through getIdea.
     */
    public static void reportIdeaClick(POIdea idea) {
        try {
            if (idea != null) {
                XResponseEntity.XIdeaEntity xindeaEntity = idea.getIdea();
                if (xindeaEntity != null) {
                    xindeaEntity.reportClick(getInstance().placeholderView);
                }
            }
        } catch (Exception ignored) {

        }
    }

    public static void reportIdeaExposure(XResponseEntity.XIdeaEntity idea) {
        if (idea != null) {
            try {
                idea.reportExposure(getInstance().placeholderView);
            } catch (Exception ignored) {

            }
        }
    }

    public static void reportIdeaExposure(POIdea idea) {
        try {
            if (idea != null) {
                XResponseEntity.XIdeaEntity xindeaEntity = idea.getIdea();
                if (xindeaEntity != null) {
                    xindeaEntity.reportExposure(getInstance().placeholderView);
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Video start and complete events can only be reported through a POIdea.
     */
    public static void reportVideoStart(POIdea idea) {
        try {
            if (idea != null) {
                XResponseEntity.XIdeaEntity xindeaEntity = idea.getIdea();
                if (xindeaEntity != null) {
                    xindeaEntity.reportVideoStart(getInstance().placeholderView);
                }
            }
        } catch (Exception ignored) {

        }
    }

    public static void reportVideoComplete(POIdea idea) {
        try {
            if (idea != null) {
                XResponseEntity.XIdeaEntity xindeaEntity = idea.getIdea();
                if (xindeaEntity != null) {
                    xindeaEntity.reportVideoComplete(getInstance().placeholderView);
                }
            }
        } catch (Exception ignored) {

        }
    }

    public static POAdForSDK getDefaultAd() {
        // Built once, stored in a static field and returned to every caller, so changes made to it
        // persist. It holds one banner slot built as (3, 122) and two double-extend slots, (5,
        // 123) and (10, 124).
        if (defaultAd == null) {
            defaultAd = new POAdForSDK();
            POAdForSDK.POADList poadList = new POAdForSDK.POADList();
            defaultAd.setAndroid(poadList);
            poadList.banner = new ArrayList<>();
            poadList.extend = new POAdForSDK.POADExtend();
            poadList.extend.doubleExtend = new ArrayList<>();
            POAdForSDK.POAD poad1 = new POAdForSDK.POAD(3, 122);
            POAdForSDK.POAD poad2 = new POAdForSDK.POAD(5, 123);
            POAdForSDK.POAD poad3 = new POAdForSDK.POAD(10, 124);
            poadList.banner.add(poad1);
            poadList.extend.doubleExtend.add(poad2);
            poadList.extend.doubleExtend.add(poad3);
        }
        return defaultAd;
    }

    /**
     * Gson target for the targetValue JSON; only dataStr is read. isNotEmpty treats a null object,
     * or a dataStr that StringUtils.isNotEmpty rejects, as absent.
     */
    public static class TargetValue {
        static boolean isNotEmpty(TargetValue targetValue) {
            return targetValue != null && StringUtils.isNotEmpty(targetValue.dataStr);
        }

        public String dataStr;
    }

    public static void setCornerIcon(ImageView view, XResponseEntity.XIdeaEntity idea) {
        // Only types 1, 7 and 13 get a badge; every other type, 0 included, clears the image, and
        // a null view or idea leaves it untouched.
        if (view != null && idea != null) {
            switch (idea.getTargetType()) {
                case 0:
                    view.setImageDrawable(null);
                    break;
                case 1: // 专辑
                    view.setImageResource(R.drawable.common_lable_topic);
                    break;
                case 7: // 打赏
                    view.setImageResource(R.drawable.corner_icon_reward);
                    break;
                case 13: // 专题
                    view.setImageResource(R.drawable.corner_icon_collection);
                    break;
                default:
                    view.setImageDrawable(null);
                    break;
            }
        }
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getAdUrl() {
        return adUrl;
    }
}
