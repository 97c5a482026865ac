/*
 * Shows a dialog that offers to download an app package, and tracks the download through a bound
 * DownloadApkService. showInstallDialog stores the entry by type, builds the dialog, and binds the
 * service if it is not bound yet. When the service connects, each stored entry is checked:
 * downloads are started where needed, and the latest dialog switches between its button and its
 * downloading view. The fields currentType, okLayout and downloadingLayout belong to the most
 * recently shown dialog. startXiaokaxiu chooses between launching an activity and showing this
 * dialog.
 */
package com.yixia.videoeditor.home.helper;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.recorder.ui.DownloadApkService;
import com.yixia.videoeditor.recorder.ui.DownloadApkService.APKEntity;
import com.yixia.videoeditor.ui.service.IDownloadService;

import java.util.HashMap;
import java.util.Map;

/**
 * APK 安装相关的帮助类
 * 
 */
public class ApkInstallHelper {

	/** CTX */
	private Context context = null;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public ApkInstallHelper(Context context) {
		super();
		this.context = context;
	}

	// --------------- 下载相关 START ---------------
	/** NET */
	private IDownloadService downloadService = null;

	/**
	 * Type of the last dialog shown; onServiceConnected updates the visible views only for the
	 * entry with this type.
	 */
	private int currentType;

	/**
	 * Keyed by type, so showing a dialog for a type already present replaces the earlier entry.
	 */
	private Map<Integer, APKEntity> apkEntries = new HashMap<Integer, APKEntity>();

	/**
	 * The only place that sets bound and downloadService to their connected values.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			downloadService = null;
			bound = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			downloadService = IDownloadService.Stub.asInterface(service);
			try {
				bound = true;
				
				//检查是否已下载
				for (APKEntity entry : apkEntries.values()) {
					boolean downloaded = downloadService.isDownloaded(entry.downLoadUrl);
					// needDownLoad is true when the button was clicked before binding, and false
					// when the bind came from opening the dialog, so merely opening the dialog
					// never starts a download.
					boolean needDownLoad = !downloaded && entry.needDownLoad;
					if(currentType==entry.type){ //当前界面的
						if (needDownLoad) {
							downloadService.startDownload(entry.type,
									entry.downLoadUrl);
							setDownloadingVisible(true);
						} else {
							setDownloadingVisible(downloaded);
						}
					}else{
						if (needDownLoad) {
							downloadService.startDownload(entry.type,
									entry.downLoadUrl);
						} 
					}
				}
				

			} catch (RemoteException e) {
				Logger2.logStackTrace(e);
			}
		}
	};

	private RelativeLayout downloadingLayout;
	private LinearLayout okLayout;
	private boolean bound = false;
	
	/**
	 * Resource ids for the dialog. A title or content id of 0 gives empty text; buttonRes goes
	 * straight to setText, so it must be a real string id.
	 */
	public static class DialogStyle {
		public DialogStyle(int backgroundRes,int titleRes,int contentRes,int buttonRes) {
			this.backgroundRes = backgroundRes;
			this.titleRes = titleRes;
			this.contentRes = contentRes;
			this.buttonRes = buttonRes;
		}
		public int backgroundRes;
		public int titleRes;
		public int contentRes;
		public int buttonRes;
	}

	/**
	 * 下载APK并进行安装
	 * 
	 * @param style
	 * @param apkEntry
	 */
	public boolean showInstallDialog(DialogStyle style,final APKEntity apkEntry) {
		// Always returns true.
		final String downloadUrl = apkEntry.downLoadUrl;
		final int type = apkEntry.type;
		// Registered before binding, so the connection callback sees this entry even when it
		// connects after the dialog is shown.
		apkEntries.put(type, apkEntry);

		final Dialog dialog = new Dialog(this.context,
				R.style.ImportPictureDialog6);
		dialog.setContentView(R.layout.install_miaopai_live_dialog);
		View mainLayout = dialog.findViewById(R.id.mainLay);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		TextView content = (TextView) dialog.findViewById(R.id.content);
		TextView okText = (TextView) dialog.findViewById(R.id.okText);
		
		
		mainLayout.setBackgroundResource(style.backgroundRes);
		title.setText(style.titleRes==0?"":context.getString(style.titleRes));
		content.setText(style.contentRes==0?"":context.getString(style.contentRes));
		okText.setText(style.buttonRes);

		// Set before any bind below, so the connection callback treats this entry as the visible
		// one.
		currentType = type;
		
		// Replaced on every call, so setDownloadingVisible only changes the newest dialog.
		okLayout = (LinearLayout) dialog.findViewById(R.id.okBtn);
		downloadingLayout = (RelativeLayout) dialog
				.findViewById(R.id.downloading_lay);

		okLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Not bound yet: flag the entry so that connecting starts its download.
				if (!bound) {
					apkEntry.needDownLoad = true;
					Intent intent = new Intent(context,
							DownloadApkService.class);
					context.bindService(intent, conn,
							Context.BIND_AUTO_CREATE);
				} else {
					try {

						// 未下载时开始下载
						if (!downloadService.isDownloaded(downloadUrl)) {
							if (downloadService != null) {
								downloadService.startDownload(type, downloadUrl);
							}
						}
						setDownloadingVisible(true);
					} catch (RemoteException e) {
						Logger2.logStackTrace(e);
					}
				}
			}
		});

		// 检查是否处于下载状态
		if (bound) {
			// A RemoteException leaves this false, so the dialog shows the button.
			boolean isDownloaded = false;
			try {
				isDownloaded = downloadService.isDownloaded(downloadUrl);
			} catch (RemoteException e) {
				Logger2.logStackTrace(e);
			}
			setDownloadingVisible(isDownloaded);
		}
		else {
			apkEntry.needDownLoad = false;
			Intent intent = new Intent(context, DownloadApkService.class);
			context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		}
		
		//关闭按钮
		ImageView closeBtn = (ImageView)dialog.findViewById(R.id.btn_close_dialog);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
		return true;
	}

	/**
	 * Both layouts are null until showInstallDialog has run, so this must not be called earlier.
	 */
	private void setDownloadingVisible(boolean visible) {
		if (visible) {
			downloadingLayout.setVisibility(View.VISIBLE);
			okLayout.setVisibility(View.GONE);
		} else {
			okLayout.setVisibility(View.VISIBLE);
			downloadingLayout.setVisibility(View.GONE);
		}
	}

	// --------------- 下载相关 END ---------------

	/**
	 * 启动小咖秀app
	 */
	public void startXiaokaxiu(Intent launchIntent) {
		PackageManager pm = this.context.getPackageManager();
		// No launch intent leads to the install dialog. An installed version below the minimum
		// leads to the update dialog. Otherwise the caller's launchIntent is started, not the one
		// found here.
		Intent launch = pm
				.getLaunchIntentForPackage("");
		if (launch != null) {
			// For example, versionCode 1400 is below 1420 and shows the update dialog, while 1420
			// starts the activity.
			int minVersionCode = 1420;
			if (getVersionCode("") < minVersionCode) {
				// 版本过老,需要更新
				showInstallDialog(
						new DialogStyle(R.drawable.install_xkx_bg, R.string.xkx_dialog_title, R.string.xkx_dialog_content, R.string.update_xkx),
						APKEntity.XIAOKAXIU);
			}else{
				this.context.startActivity(launchIntent);
			}
		} else {
			showInstallDialog(
					new DialogStyle(R.drawable.install_xkx_bg, R.string.xkx_dialog_title, R.string.xkx_dialog_content, R.string.install_xkx),
					APKEntity.XIAOKAXIU);
		}

	}

	private int getVersionCode(String packageName) {
		PackageManager manager = this.context.getPackageManager();
		// Stays 0 when the package is not found, which is below the minimum, so a missing package
		// counts as too old.
		int version = 0;
		try {
			PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
			if (packageInfo != null) {
				version = packageInfo.versionCode;
			}
			return version;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
}
