/*
 * Static helpers that show the app's guide, follow-card, update and cache-video dialogs. Each
 * builds a DialogBuilder from a style and a layout, looks up views in its content view, wires
 * click handlers and shows it; when the content view is null nothing is shown. The update dialog
 * starts an APK download through a bound download service. The static fields apkService,
 * serviceBound and pendingApkUrl carry the binding state between calls: the first call binds and
 * parks its URL, and the connection callback then starts that download.
 */
package com.yixia.videoeditor.ui.view.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.base.common.helper.UiDelayRunner;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.commom.utils.ChannelUtils;
import com.yixia.videoeditor.commom.utils.AppVersionUtils;
import com.yixia.videoeditor.guide.GuideListener;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.Version;
import com.yixia.videoeditor.recorder.ui.DownloadApkService;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import com.yixia.videoeditor.ui.service.IDownloadService;
import com.yixia.videoeditor.ui.view.dialog.base.DialogBuilder;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;
import com.yixia.widget.toast.ToastUtil;

public class DialogHelper {

	/**
	 * 通知栏提醒打开引导
	 * @param context
	 */
	public static void showNotificationGuide(final Context context) {
		// The builder is final because the click listeners below capture it to dismiss the dialog.
		final DialogBuilder builder = new DialogBuilder(context,
				R.style.DimEnabledDialog, R.layout.guide_notificationopen_layout)
				.build();
		View contentView = builder.getContentView();
		if (contentView != null) {
			RelativeLayout close = (RelativeLayout) contentView.findViewById(R.id.close);
			TextView open = (TextView) contentView.findViewById(R.id.open);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					builder.dismiss();
				}
			});
			open.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						ChannelUtils.openNotificationSettings(context);
						builder.dismiss();
					} catch (Exception e) {
						builder.dismiss();
						ToastUtil.showShortText(context.getResources().getString(R.string.guide_pramap_notification_faile));
					}
				}
			});
			builder.show();
		}
	}

	/**
	 * 上滑切换视频提醒光点
	 * 
	 * @param context
	 */
	public static void showSlideUpGuide(final Context context) {
		final DialogBuilder builder = new DialogBuilder(context,
                R.style.guideDialog, R.layout.guide_image_layout).build();
		View contentView = builder.getContentView();
		if (contentView != null) {
			ImageView imageView = (ImageView) contentView
					.findViewById(R.id.guide_imageview);
			// showSlideUpGuide and showDoubleClickGuide inflate the same layout and differ only in
			// the drawable set here.
			imageView.setImageResource(R.drawable.common_toast_n_slideup);
			builder.show();
			// The builder is handed to UiDelayRunner only after show(), so it always receives an
			// already visible dialog.
			UiDelayRunner.runDelayed(builder, context);
		}
	}

	/**
	 * 双击喜欢提醒光点
	 * 
	 * @param context
	 */
	public static void showDoubleClickGuide(final Context context) {
		final DialogBuilder builder = new DialogBuilder(context,
                R.style.guideDialog, R.layout.guide_image_layout).build();
		View contentView = builder.getContentView();
		if (contentView != null) {
			ImageView imageView = (ImageView) contentView
					.findViewById(R.id.guide_imageview);
			imageView
					.setImageResource(R.drawable.common_toast_n_doubleclick);
			builder.show();
			UiDelayRunner.runDelayed(builder, context);
		}
	}

	/**
	 * 关注用户引导
	 * 
	 * @param context
	 */
	public static void showFollowGuide(Context context, POChannel channel, GuideListener listener) {
		// A null context or channel returns before any dialog is built, so no empty card is shown.
		if (context == null || channel == null) {
			return;
		}
		final DialogBuilder builder = new DialogBuilder(context,
				R.style.guideDialog, R.layout.pramp_user_floow_lalyout).build();
		View contentView = builder.getContentView();
		if (contentView != null) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			// The width is replaced with the measured screen width, so the card spans the full
			// screen whatever the dialog window's own width is.
			params.width = DeviceUtils.getScreenWidth(context);
			builder.setContentLayoutParams(params);
			builder.bindCloseClick();

			Animation showAnimation = AnimationUtils.loadAnimation(context, R.anim.in_from_bottom);
			Animation hideAnimation = AnimationUtils.loadAnimation(context, R.anim.out_from_bottom);
			builder.setShowAnimation(showAnimation);
			builder.setHideAnimation(hideAnimation);

			View closeView = contentView.findViewById(R.id.close);
			closeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					builder.dismiss();
				}
			});

			View view = contentView.findViewById(R.id.rootview);
			// The empty listener makes the card root clickable, so taps on its background are
			// consumed and do nothing.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});

			FeedViewHelper.bindChannelCard(context, contentView, channel,
					listener);
			builder.show();
			UiDelayRunner.runDelayed(builder, context);
		}
	}

	/**
	 * 提醒升级；
	 *
	 * @param context
	 * @param version
	 */
	public static void showUpdateDialog(final Context context,
			final Version version) {
		final DialogBuilder builder = new DialogBuilder(context,
                R.style.DimEnabledDialog, R.layout.update_version_layout).build();
		View contentView = builder.getContentView();
		if (contentView != null) {
			RelativeLayout close = (RelativeLayout) contentView
					.findViewById(R.id.close);
			TextView update_now = (TextView) contentView
					.findViewById(R.id.update_now);
			TextView new_version_info = (TextView) contentView
					.findViewById(R.id.new_version_info);

			// Every key returns true, so the dialog never handles back or other keys itself. Back
			// is acted on only once per press, on key-up with no repeat, and only when the context
			// is a FragmentTabsActivity, whose onBackPressed then runs. For any other context back
			// does nothing.
			builder.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
							try {
								if (context instanceof FragmentTabsActivity) {
									((FragmentTabsActivity) context).onBackPressed();
								}
							} catch (Exception ignored) {
							}
						}
						return true;
					}
					return true;
				}
			});

			// A missing or empty description leaves the layout's own text in place.
			if (version != null && StringUtils.isNotEmpty(version.desc)) {
				new_version_info.setText(version.desc);
			}

			// With a forced update the close button is hidden, so the dialog offers only the
			// update button.
			if (version != null && version.force) {// 强制更新的情况下，将关闭按钮隐藏
				close.setVisibility(View.GONE);
			} else {
				close.setVisibility(View.VISIBLE);
			}

			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both buttons set this preference flag before doing anything else, whether
					// the user closes or updates.
					PreferenceUtils.putBoolean("new_version_update_feed",
							true);
					// The null check on version feeds an empty string to the tracker instead of
					// failing.
					StatsTracker
							.getInstance()
							.trackUpdateAuto(
									"2",
									"" + AppVersionUtils.getVersionCode(
											VideoApplication.getAppContext()), "1",
									"" + (version != null ? version.ver : ""));
					builder.dismiss();
				}
			});
			update_now.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						PreferenceUtils.putBoolean(
								"new_version_update_feed", true);
						Intent mIntent = new Intent("android.intent.action.VIEW");
						mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Any exception from starting the download is only printed, so the toast,
						// tracking and dismiss below still run.
						try {
							if (StringUtils.isNotEmpty(version.location)) {
								downloadApk(version.location, context);
							} else {
								// An empty location falls back to a fixed download address.
								downloadApk("https://www.videoapp.example/download", context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						ToastUtil.showShort(R.string.install_miaopai_hint);
						StatsTracker
								.getInstance()
								.trackUpdateAuto(
										"2",
										"" + AppVersionUtils
												.getVersionCode(VideoApplication
														.getAppContext()), "0",
										"" + version.ver);
						builder.dismiss();
					} catch (Exception e) {
						builder.dismiss();
					}
				}
			});
			builder.show();
		}
	}

    /**
     * Binder proxy for the download service. It is non-null only after onServiceConnected and is
     * cleared on disconnect.
     */
    private static IDownloadService apkService;
    /**
     * Chooses between calling the service directly and binding first in downloadApk.
     */
    private static boolean serviceBound;
    /**
     * URL stored by downloadApk while a bind is in progress and read when the connection arrives.
     */
    private static String pendingApkUrl;

    private static ServiceConnection apkServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing both fields makes the next downloadApk call bind again instead of using a
            // dead proxy.
            apkService = null;
            serviceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            apkService = IDownloadService.DownloadServiceStub.asInterface(service);
            try {
                // The bound flag is set before the remote call, so a RemoteException is only
                // logged and later calls still go straight to the service.
                serviceBound = true;
                // The download uses pendingApkUrl as it stands when the connection arrives, not
                // the URL from the first call.
                apkService.startDownload(DownloadApkService.APKEntity.MIAOPAI.type, pendingApkUrl);
            } catch (RemoteException e) {
                Logger2.logStackTrace(e);
            }
        }
    };

    /**
     * 下载Apk包
     *
     * @param url     下载地址
     * @param context 上下文
     */
    private static void downloadApk(String url, Context context) throws Exception {
        // Bound case: the download starts at once with this url. Unbound case: the url is parked
        // and a bind is requested. Two calls before the connection arrives, with URLs A then B,
        // set pendingApkUrl to A and then B and bind twice. The connection then starts a download
        // of B only.
        if (serviceBound) {
            apkService.startDownload(DownloadApkService.APKEntity.MIAOPAI.type, url);
        } else {
            pendingApkUrl = url;
            Intent service = new Intent(context, DownloadApkService.class);
            // BIND_AUTO_CREATE creates the service if it is not running. The binding is made on
            // the caller's context, not the application context.
            context.bindService(service, apkServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

	/**
	 * 缓存视频提示引导
	 *
	 * @param context
	 */
	public static void showCacheVideoGuide(final Context context) {
		final DialogBuilder builder = new DialogBuilder(context,
				R.style.DimEnabledDialog, R.layout.guide_cachevideo_layout).build();
		View contentView = builder.getContentView();
		if (contentView != null) {
			TextView iknow = (TextView) contentView.findViewById(R.id.cachevideo_iknow);
			iknow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					builder.dismiss();
				}
			});
			builder.show();
		}
	}

}
