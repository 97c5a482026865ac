/*
 * Turns links loaded in a WebView into launches of the app's own screens and reports whether the
 * link was consumed. handleUrl matches the url against fixed scheme prefixes in order: capture,
 * square, liveDetail, detail, then a fallback keyed on the URI path. Each branch reads query
 * parameters with Uri.getQueryParameter and copies them into Intent extras for the target
 * activity. Only the path fallback can return false, and only for a path it does not recognise;
 * every other outcome, including launching nothing, returns true.
 */
package com.yixia.videoeditor.ui.view.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.yixia.mprecord.editvideo.ui.MpRecordEditVideoActivity;
import com.yixia.mprecord.helper.CameraPathConfig;
import com.yixia.mprecord.helper.MpRecordNavigator;
import com.yixia.mprecord.po.MpRecordMedia;
import com.yixia.mprecord.record.ui.MpRecordActivity;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.helper.DeepLinkHandler;
import com.yixia.videoeditor.base.common.helper.LoginHelper;
import com.yixia.videoeditor.cachevideo.ui.CacheVideoActivity;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.commom.utils.FileUtils;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.home.helper.ApkInstallHelper;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.my.ui.RedEnvelopeActivity;
import com.yixia.videoeditor.privatemessage.ui.PrivateMessageActivity;
import com.yixia.videoeditor.ui.helper.EventReporter;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.videoeditor.ui.find.FindRecommendColumActivity;
import com.yixia.videoeditor.ui.find.FindRecommendFolllowActivity;
import com.yixia.videoeditor.ui.find.FindRecommendPeopleActivity;
import com.yixia.videoeditor.ui.find.InternalBrowserActivity;
import com.yixia.videoeditor.ui.find.TopicCollectionActivity;
import com.yixia.videoeditor.ui.find.topic.TopicActivity3;
import com.yixia.videoeditor.ui.home.videolist.VideoListLoadActivity;
import com.yixia.videoeditor.ui.reward.RewardDetailAvtivity2;
import com.yixia.videoeditor.ui.reward.RewardforSystemAvtivity;

import java.io.File;

/**
 * 拦截 WebView 中的链接，唤起本地页面。
 * 
 */
public class MiaopaiSchemeInterceptor implements UrlInterceptor {

	/**
	 * Returns true when the link is treated as handled, including when no screen opens because a
	 * login or parameter check fails. It returns false only when the path fallback meets a
	 * non-empty path outside its fixed list.
	 */
	@Override
	public boolean handleUrl(Activity activity, WebView webView, String url) {
		Logger2.error("DeliverStatistics intercept.....");
		// When StringUtils.isNotEmpty rejects the url, no branch runs and the method falls through
		// to the final return true.
		if (StringUtils.isNotEmpty(url)) {
			// Prefixes are found by indexOf anywhere in the string, so the order of these checks
			// decides which branch wins when a url contains more than one prefix.
			if (url.indexOf("miaopai://capture") != -1) {
				// Recording opens only when recording is enabled and LoginHelper.checkLogin
				// passes.
				if (VideoApplication.isRecordEnabled() && LoginHelper.checkLogin(activity)) {
					Uri uri = Uri.parse(url);
					String topic = uri.getQueryParameter("topic");
					// A pipe in the topic becomes a hash, so topic=a|b reaches the recorder as
					// a#b.
					if (topic != null && topic.contains("|")) {
						topic = topic.replaceAll("\\|", "#");
					}
					String title = uri.getQueryParameter("title");
					String themeId = uri.getQueryParameter("themeid");
					String themeName = uri.getQueryParameter("theme");
					String themeUrl = uri.getQueryParameter("themeurl");
					Intent intent = new Intent(activity, MpRecordActivity.class);
					intent.putExtra("topic", topic);
					intent.putExtra("title", title);
					intent.putExtra("themeName", themeName);
					intent.putExtra("themeId", themeId);
					intent.putExtra("themeUrl", themeUrl);
					activity.startActivity(intent);
				}
				// Returns true even when the gate above blocked the launch, so the WebView never
				// handles a capture link itself.
				return true;
			} else if (url.indexOf("miaopai://square") != -1) {
				Uri uri = Uri.parse(url);
				// Every parameter is read up front, and each switch case uses only the ones it
				// needs.
				if (uri != null) {

					String category = uri.getQueryParameter("category");
					String title = uri.getQueryParameter("title");
					String suid = uri.getQueryParameter("suid");
					String scid = uri.getQueryParameter("scid");

					String theme = uri.getQueryParameter("theme");
					String topic = uri.getQueryParameter("topic");

					if (topic != null && topic.contains("|")) {
						topic = topic.replaceAll("\\|", "#");
					}

					String stpId = uri.getQueryParameter("stpid");
					String link = uri.getQueryParameter("url");
					String videoPath = uri.getQueryParameter("videoPath");
					String from = uri.getQueryParameter("from");
					String rewardId = uri.getQueryParameter("rewardId");
					String xkxEventId = uri.getQueryParameter("xkxEventId");

					String subject_HotTopicId = uri.getQueryParameter("sthid");

					String OpenType = uri.getQueryParameter("opentype");

					String type = uri.getQueryParameter("type");
					String themeDisplayName = uri.getQueryParameter("themeName");
					String albumTitle = uri.getQueryParameter("themeDisplayName");
					String downloadURL = uri.getQueryParameter("themeDownloadUrl");
					String themeType = uri.getQueryParameter("themeType");
					// Without a type parameter nothing is launched and the method still returns
					// true.
					if (type != null) {
						String extUrl = "http://m.video.example/app.php?type=" + type;

						// Both values start at 0 and keep it when parsing fails. For example,
						// type=abc leaves _type at 0, so case 0 opens the video detail screen with
						// the scid parameter.
						int _type = 0;
						int mOpenType = 0;
						try {
							_type = Integer.parseInt(type);
						} catch (Exception ex) {
						}

						try {
							// A missing or empty opentype leaves mOpenType at 0; opentype=2
							// becomes 2 and is used only by case 0.
							if (OpenType != null && StringUtils.isNotEmpty(OpenType)) {
								mOpenType = Integer.parseInt(OpenType);
							}
						} catch (Exception e) {
						}

						switch (_type) {
						case 28:// 奖赏系统
							activity.startActivity(new Intent(activity, RewardforSystemAvtivity.class));
							break;
						case 31:
							Intent cachevideo_intent = new Intent(activity, CacheVideoActivity.class);
							cachevideo_intent.putExtra("cachevideo_flag", true);
							activity.startActivity(cachevideo_intent);
							break;
						case 12:
							try {
								// Any exception from starting login is swallowed, so this case
								// never throws out of handleUrl.
								LoginHelper.startLogin(activity, 1005);
							} catch (Exception e) {
							}
							break;
						case 10:
							// The topic collection opens only with a non-empty stpId, and an empty
							// topic is sent as an empty stpName.
							if (StringUtils.isNotEmpty(stpId)) {
								Intent intent = new Intent(activity, TopicCollectionActivity.class);
								intent.putExtra("stpName", StringUtils.isNotEmpty(topic) ? topic : "");
								intent.putExtra("stpId", stpId);
								intent.putExtra("from", "AppStartFromSina");
								activity.startActivity(intent);
							}
							break;
						case 8:
							Intent intent = new Intent(activity, TopicActivity3.class);
							if (StringUtils.isNotEmpty(topic)) {
								intent.putExtra("stpName", topic);
							}
							if (StringUtils.isNotEmpty(stpId)) {
								intent.putExtra("stpId", stpId);
							}
							// The topic screen opens when either a topic name or an stpId is
							// present. Extras that are absent are simply not added.
							if (StringUtils.isNotEmpty(topic) || StringUtils.isNotEmpty(stpId)) {
								intent.putExtra("from", "AppStartFromSina");
								activity.startActivity(intent);
							}
							break;
						case 0:
							Intent videointent = new Intent(activity, VideoDetailActivity1.class);
							videointent.putExtra("scid", scid);
							videointent.putExtra("OpenType", mOpenType);
							activity.startActivity(videointent);
							break;
						case 1:
							// Cases 1 and 11 both need a non-empty suid and pass it on unchanged.
							if (StringUtils.isNotEmpty(suid)) {
								Intent sinaintent = new Intent(activity, MyPage.class);
								sinaintent.putExtra("suid", suid);
								activity.startActivity(sinaintent);
							}
							break;
						case 11:
							if (StringUtils.isNotEmpty(suid)) {
								Intent sintent = new Intent(activity, VideoListLoadActivity.class);
								sintent.putExtra("suid", suid);
								activity.startActivity(sintent);
							}
							break;
						case 27:
							// The topic is saved under the record preference key preJumpXKXtopic
							// before the external launch, and an empty string is stored when there
							// is none.
							if (LoginHelper.checkLogin(activity)) {
								if (StringUtils.isNotEmpty(topic)) {
									PreferenceUtils.putString(activity, "record", "preJumpXKXtopic", topic);
								} else {
									PreferenceUtils.putString(activity, "record", "preJumpXKXtopic", "");
								}
								Intent xkxIntent = new Intent(android.content.Intent.ACTION_VIEW);
								if (StringUtils.isNotEmpty(xkxEventId)) {
									xkxIntent.setData(Uri.parse("xkx://public/start?type=7&showType=2&from=miaopai&eventID=" + xkxEventId));
								} else {
									xkxIntent.setData(Uri.parse("xkx://public/start?type=7&showType=0&from=miaopai"));

								}
								new ApkInstallHelper(activity).startXiaokaxiu(xkxIntent);
							}
							break;
						case 3:
							if (LoginHelper.checkLogin(activity)) {
								Intent sinaEditIntent = new Intent();
								// Carries the current user's suid and token from VideoApplication,
								// plus the link's theme and topic. The cast below requires the
								// calling activity to be a BaseActivity.
								sinaEditIntent.putExtra("suid", VideoApplication.getCurrentSuid());
								sinaEditIntent.putExtra("weiboToken", VideoApplication.getWeiboToken());
								sinaEditIntent.putExtra("theme", theme);
								sinaEditIntent.putExtra("topic", topic);
								sinaEditIntent.putExtra("from", "AppStartFromSina");

								String xindongfang = uri.getQueryParameter("xindongfang");
								String showFace = uri.getQueryParameter("showFace");
								sinaEditIntent.putExtra("xindongfang", xindongfang);
								sinaEditIntent.putExtra("showFace", showFace);
								MpRecordNavigator.getInstance().startRecordActivity((BaseActivity) activity, 5, sinaEditIntent);
							}
							break;
						case 24:
							// The source app is reported before any file checks run, falling back
							// to xkx when from is empty.
							EventReporter.reportStartFromOtherApp(activity, StringUtils.isNotEmpty(from) ? from : "xkx");
							if (StringUtils.isNotEmpty(videoPath)) {
								File videoFile = new File(videoPath);
								// Import goes ahead only for an existing, readable file that
								// DeepLinkHandler.isPrivateFile does not flag.
								if (videoFile != null && videoFile.exists() && videoFile.canRead() && !DeepLinkHandler.isPrivateFile(activity, videoFile)) {
									Intent its = new Intent(activity, MpRecordEditVideoActivity.class);
									// Starts from the current activity's own intent extras, so
									// keys already on that intent are passed to the editor along
									// with the ones added here.
									Bundle extras = activity.getIntent().getExtras();
									if (extras == null) {
										extras = new Bundle();
									}
									// Each import gets a fresh folder named cameraPath plus the
									// current millisecond count. The video is copied to that
									// folder as the media key followed by .mp4, and that path is
									// passed as output.
									String outputDirpath = CameraPathConfig.cameraPath + System.currentTimeMillis();
									File dir = new File(outputDirpath);
									if (dir != null && !dir.exists()) {
										dir.mkdir();
									}
									MpRecordMedia object = new MpRecordMedia();
									object.mOutputDirectory = outputDirpath;
									String from_path = videoPath;
									String to_path = FileUtils.joinPath(new String[] { object.mOutputDirectory, object.getKey() + ".mp4" });
									FileUtils.copyFile(from_path, to_path);
									extras.putSerializable("extra_media_object", object);
									extras.putBoolean("extra_media_video_other_app", true);
									extras.putBoolean("extra_media_import_video", true);
									if (StringUtils.isNotEmpty(from)) {
										extras.putString("isfrom", from);
									}
									extras.putString("output", to_path);
									its.putExtras(extras);
									// Started for a result with request code 10000, so a returning
									// result arrives in the calling activity's onActivityResult.
									activity.startActivityForResult(its, 10000);
								}
							}
							break;
						case 7:
							// The browser gets the link from the url query parameter and the title
							// parameter.
							if (StringUtils.isNotEmpty(url)) {
								Intent brtent = new Intent(activity, InternalBrowserActivity.class);
								brtent.putExtra("title", title);
								brtent.putExtra("url", link);
								activity.startActivity(brtent);
							}
							break;
						case 13:
							// 领取红包
							try {
								// A failure to start the red-envelope screen is swallowed.
								Intent redEnvelopeintent = new Intent(activity, RedEnvelopeActivity.class);
								activity.startActivity(redEnvelopeintent);
							} catch (Exception e) {
							}

							break;
						case 34:
							// 直接进入红包界面
							if (LoginHelper.checkLogin(activity)) {
								Intent redEnvelopeintent = new Intent(activity, RedEnvelopeActivity.class);
								activity.startActivity(redEnvelopeintent);
							}
							break;
						case 26:
							// The reward detail screen needs a non-empty rewardId.
							if (!StringUtils.isEmpty(rewardId)) {
								Intent rewardDetailIntent = new Intent(activity, RewardDetailAvtivity2.class);
								rewardDetailIntent.putExtra("rewardID", rewardId);
								activity.startActivity(rewardDetailIntent);
							}
							break;
						case 29:
							Intent privateintent = new Intent(activity, PrivateMessageActivity.class);
							// The private message screen always opens; a suid is attached only
							// when one is present.
							if (StringUtils.isNotEmpty(suid)) {
								privateintent.putExtra("suid", suid);
							}
							activity.startActivity(privateintent);
						default:
							break;
						}
					}
				}

			} else if (url.indexOf("miaopai://liveDetail") != -1) {
				Uri uri = Uri.parse(url);
				String scid = uri.getQueryParameter("scid");
				String type = uri.getQueryParameter("videotype");
			} else if (url.indexOf("miaopai://detail") != -1) {
				Uri mDetailLaunchUri = Uri.parse(url);
				String videoScid = mDetailLaunchUri.getQueryParameter("scid");
				// Delegates to VideoDetailActivity1.launchByScid with the scid parameter as read,
				// which may be null.
				VideoDetailActivity1.launchByScid(activity, videoScid);
			} else if (StringUtils.isNotEmpty(url)) {
				Uri interceptUri = Uri.parse(url);
				// The fallback matches on the URI path alone, so any scheme or host qualifies. For
				// example, a link whose path is /topic with stpid=5 opens the topic screen for 5.
				String type = interceptUri.getPath();
				Logger2.error("webview_intercepturi:"+interceptUri);
				Logger2.debug("webview_intercepttype:"+type);

				// An empty path launches nothing and ends at the final return true.
				if(StringUtils.isNotEmpty(type)) {
					if("/topic".equals(type)) {
						String stpid = interceptUri.getQueryParameter("stpid");
						String stpname = interceptUri.getQueryParameter("name");
						Intent intent = new Intent(activity, TopicActivity3.class);
						intent.putExtra("stpId", stpid);
						intent.putExtra("stpName", stpname);
						activity.startActivity(intent);
					} else if("/url".equals(type)) {
						String urlValue = interceptUri.getQueryParameter("url");
						Intent intent = new Intent(activity, InternalBrowserActivity.class);
						intent.putExtra("url", urlValue);
						// The browser receives the literal string title here, not a query value.
						intent.putExtra("title", "title");
						activity.startActivity(intent);
					} else if("/browser".equals(type)) {
						String urlValue = interceptUri.getQueryParameter("url");
						// Hands the url parameter to whichever app handles ACTION_VIEW, outside
						// this app's browser.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlValue));
						activity.startActivity(intent);
					} else if("/user".equals(type)) {
						String suid = interceptUri.getQueryParameter("suid");
						Intent intent = new Intent(activity, MyPage.class);
						intent.putExtra("suid", suid);
						activity.startActivity(intent);
					} else if ("/user/all".equals(type)) {
						String id = interceptUri.getQueryParameter("id");
						String title = interceptUri.getQueryParameter("title");
						Intent intent = new Intent(activity, FindRecommendPeopleActivity.class);
						Logger2.error("FIND_TYPE_USER_ALL " + " id:" + id + ",title:" + title);
						intent.putExtra("id", id);
						intent.putExtra("title", title);
						activity.startActivity(intent);
					} else if ("/video".equals(type)) {
						String videoScid = interceptUri.getQueryParameter("scid");
						VideoDetailActivity1.launchByScid(activity, videoScid);
					} else if ("/rec/cate/all".equals(type)) {
						// The two recommendation list paths take no parameters.
						activity.startActivity(new Intent(activity, FindRecommendColumActivity.class));
					} else if ("/rec/user/all".equals(type)) {
						activity.startActivity(new Intent(activity, FindRecommendFolllowActivity.class));
					} else {
						// Unrecognised paths are left for the caller or the WebView to handle.
						return false;
					}
				}
			}
		}
		return true;
	}
}
