package com.yixia.videoeditor.base.common;

import android.content.Intent;

import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.yixia.videoeditor.po.POThemeSingle;

import java.util.HashMap;

/**
 * 公共静态属性管理类
 */
public class AppGlobals {
	/***
	 * 微信的API
	 */
	public static IWXAPI wxApi;
	/**
	 * 微信API是否注册
	 */
	public static boolean wxRegistered = false;
	/**
	 * 微博是否分享
	 */
	public static boolean weiboShareEnabled = false;
	/**
	 * 分享标志
	 */
	public static boolean shareFlagG = false;
	/**
	 * 第三方分享传递的intent
	 */
	public static Intent launchIntent;
	/**
	 * QQ分享标志
	 */
	public static boolean shareFlagK = false;
	/**
	 * 短信分享标志
	 */
	public static boolean shareFlagL = false;
	/**
	 * QQ腾讯
	 */
	public static Tencent tencentInstance = null;
	/**
	 * QQ分享
	 */
	public static UserInfo userInfo = null;
	/**
	 * QQ登陆标志
	 */
	public static boolean qqLoggedIn = false;

	/***
	 * 选择的主题
	 */
	public static HashMap<String, POThemeSingle> themeSingleMap = new HashMap<String, POThemeSingle>();

	/**
	 * 时间戳
	 */
	public static long timestampU;

	/**
	 * Starts at 0. Its meaning depends on callers.
	 */
	public static int pageIndex = 0;

	/***
	 * 系统统计事件RequestCode
	 */
	public static int requestCodeM = 0;
	/***
	 *友盟统计事件RequestCode
	 */
	public static int requestCodeN = 0;

	/**
	 * 视频排序方式
	 */
	public static String sortType = "HOT";

	/**
	 * Starts as true until a caller clears it.
	 */
	public static boolean isFirstPlay = true;

	/**
	 * Starts at 1 rather than 0.
	 */
	public static long lastUpdateQ= 1;

	/**
	 * Starts at 1 rather than 0.
	 */
	public static long lastUpdateR= 1;

	public static boolean isTop = false;

	/**
	 * Defaults to true.
	 */
	public static boolean IS_ENGLISH = true;
	
	/**
	 * Starts at 1.
	 */
	public static int IS_ORIENTATION = 1;

	public static boolean IS_LOVE = false;

	/**
	 * Starts at 1.
	 */
	public static long counterX = 1;

	/**
	 * Whether the feed pages refresh themselves in onResume when the refresh time has passed.
	 */
	public static boolean refreshOnResume = true;

	/**
	 * How many times a cached feed page was shown.
	 */
	public static int cacheLoadCount = 0;

	/**
	 * Counts feed replies with status 200.
	 */
	public static int versionV = 0;

	/**
	 * Starts as true until a recommend page arrives.
	 */
	public static boolean feedUpdatePending = true;

	/**
	 * True while the first tab of the home pager is showing.
	 */
	public static boolean flagT = false;

	/**
	 * Page id and referring page id sent with follow requests ("pg", "refer_pg").
	 */
	public static int pageId = 0;
	public static int referPageId = 0;

	/**
	 * When the feed tab, and the recommend channel, were left, in milliseconds. 1 means the tab
	 * is showing and was not left yet.
	 */
	public static long feedLeaveTime = 1;
	public static long recommendLeaveTime = 1;
}
