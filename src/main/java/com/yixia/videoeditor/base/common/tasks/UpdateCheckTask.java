/*
 * Asks the server for the latest app version and reacts according to showProgress and silent: a
 * progress dialog, an update dialog, a broadcast, a toast or a status-bar notification. The
 * constructor builds the progress dialog and reads the installed version, and onPreExecute shows
 * the dialog. doInBackground calls fetchVersion, which GETs ver.json with device details, and
 * onPostExecute passes the parsed Version to handleVersion. Cancelling the dialog cancels the
 * task, and onCancelled records this and dismisses the dialog. latestVersion and the
 * download-service binding are static, so every instance shares them. startDownload either calls
 * the bound service or stores the URL for serviceConnection to use once binding completes.
 */
package com.yixia.videoeditor.base.common.tasks;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.base.common.AppGlobals;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.AppVersionUtils;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.DeviceUuid;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.ResponseParser;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.Version;
import com.yixia.videoeditor.recorder.ui.DownloadApkService;
import com.yixia.videoeditor.ui.service.IDownloadService;
import com.yixia.videoeditor.ui.helper.PushStatReporter;
import com.yixia.videoeditor.ui.view.AlertDialog2;
import com.yixia.widget.toast.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class UpdateCheckTask extends AsyncTask {
	private Context context;
	private String versionName;
	/**
	 * Stays 0 if the lookup in the constructor fails, and then any positive server ver counts as
	 * newer.
	 */
	private int versionCode;
	/**
	 * Static, so the last non-null server answer is kept across instances and read by
	 * showUpdateDialog and the dialog buttons.
	 */
	static private Version latestVersion;
	/**
	 * Set in onCancelled so that handleVersion skips all user-facing reactions after cancellation.
	 */
	private boolean cancelled;
	private ProgressDialog progressDialog;
	private boolean showProgress;
	private boolean silent;

	/**
	 * Shared binding state: remoteService and serviceBound are set by serviceConnection, and
	 * pendingDownloadUrl is the URL waiting for the first connection.
	 */
	private static IDownloadService remoteService;
	private static String pendingDownloadUrl;
	private static boolean serviceBound;

	@Override
	protected void onPostExecute(Object objects) {
		handleVersion((Version)objects);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// the parameters are not used; a raw execute() passes an Object[], which is no String[]
		return fetchVersion();
	}

	/**
	 * 检查更新 只有当显示进度对话框时才弹出toast
	 * 
	 * @param showProgress
	 *            {@link #showProgress} true 显示对话框 false 不显示对话框
	 * @param silent
	 *            {@link #silent} true 不弹出对话框，只发送新版本广播 false 弹出对话框
	 * @param context
	 */
	public UpdateCheckTask(Context context, boolean showProgress, boolean silent) {
		/** 初始显示对话框 **/
		progressDialog = new ProgressDialog(context);
		progressDialog
				.setMessage(context.getString(R.string.check_update_progress_tip));
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// cancel(true) may interrupt fetchVersion, and onCancelled then runs instead of
				// onPostExecute.
				UpdateCheckTask.this.cancel(true);
			}
		});
		// Only outside touches are blocked; the back key still cancels the dialog and so the task.
		progressDialog.setCanceledOnTouchOutside(false);

		this.showProgress = showProgress;
		this.silent = silent;
		this.context = context;
		// On failure versionName stays null and is sent as the text "null" in the version string.
		try {
			versionName = AppVersionUtils.getVersionName(context);
			versionCode = AppVersionUtils.getVersionCode(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {
		/** 是否显示对话框 **/
		if (showProgress && !silent && progressDialog != null)
			progressDialog.show();

		super.onPreExecute();
	}

	protected Version fetchVersion(String... params){
		Version resp = null;
		// Returning null still lets handleVersion dismiss the progress dialog, but no toast or
		// dialog follows.
		if (!NetworkUtils.isNetworkAvailable(context))
			return resp;

		if (isCancelled())
			return resp;

		// Builds comma-separated key=value pairs. After URLEncoder at the "text" step,
		// "versionName=1.0,oem=x" becomes "versionName%3D1.0%2Coem%3Dx".
		String version = "versionName=" + versionName + ",oem="
				+ Version.oem + ",model=" + DeviceUtils.getDeviceModel()
                + ",unique_id=" + new DeviceUuid(context).getUuid()+",manufacturer="+DeviceUtils.getManufacturer()+",releaseVersion="+DeviceUtils.getReleaseVersion()
				+ ",resolution="+DeviceUtils.getResolution(context)+",sdkVersion="+DeviceUtils.getSDKVersionInt();

		HashMap<String, String> params1 = new HashMap<String, String>();
		// Both "os" and "device" are filled from the same R.string.os resource.
		params1.put("os", context.getString(R.string.os));
		params1.put("device", context.getString(R.string.os));
		params1.put("network", NetworkUtils.getNetworkTypeName(context));
		if (StringUtils.isNotEmpty(version)) {
			try {
				params1.put("text",
						URLEncoder.encode(version, "utf8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		String result = "";
		// Any exception leaves result as the empty string, which is then given to
		// ResponseParser.parseVersion.
		try {

			params1.put("oem", context.getString(R.string.update_oem));
			params1.put("channel", VideoApplication.getInstance()
					.getChannel());
			// The token is sent only for a logged-in user whose token is non-empty.
			if ((VideoApplication.getLoginUser() != null)
					&& (StringUtils.isNotEmpty(VideoApplication
							.getLoginUser().token)))
				params1.put("token", VideoApplication.getLoginUser().token);
			String url = HttpUtils.getBaseUrl() + "ver.json";

			result = HttpUtils.get(url, params1);
		} catch (Exception e) {
			Logger2.logStackTrace(e);
		}

		resp = ResponseParser.parseVersion(result);	
		return resp;
	}

	/**
	 * 取消时记录状态并关闭进度对话框
	 */
	@Override
	protected void onCancelled() {
		this.cancelled = true;
		if (progressDialog != null)
			progressDialog.dismiss();

		super.onCancelled();
	}

	protected void handleVersion(Version resp) {
		/** 是否显示对话框 **/
		if (showProgress && !silent && progressDialog != null)
			progressDialog.dismiss();

		if (resp != null) {
			// The result is cached even when the task was cancelled, so a later showUpdateDialog
			// can use it.
			this.latestVersion = resp;// 缓存最新版本信息;
			if (!cancelled) {
				// For example, server ver 120 against installed versionCode 118 counts as newer;
				// 118 against 118 does not.
				if (resp != null && isNewerVersion(resp.ver)) {
					AppGlobals.shareFlagK = true;
					// With showProgress the dialog or broadcast path runs; without it a
					// notification is posted, whatever silent is.
					if (showProgress)
						showUpdateDialog();
					else
						showInstallNotification(resp);
				} else {
					// The "latest version" toast appears only when the check is visible to the
					// user.
					if (showProgress && !silent)
						ToastUtil.showShort(R.string.latest_version);
				}
			}

			// AsyncTask's own onPostExecute is reached only for a non-null result.
			super.onPostExecute(resp);
		} 
		
	}

	/**
	 * A strict comparison: only a server version code above the installed one counts as newer.
	 */
	private boolean isNewerVersion(int ver) {
		if(ver > versionCode){
			return true;
		}

		return false;
	}

	private void showUpdateDialog() {
		// An update with empty text shows nothing: no broadcast and no dialog.
		if (latestVersion == null
				|| !StringUtils.isNotEmpty(latestVersion.text)) {
			return;
		}

		Logger2.error("GetNewVersionTask new version !!!!!!!!!");
		/** 发送新版本广播 **/
		if (silent && showProgress) {
			Intent broadIntent = new Intent();
			broadIntent.setAction("com.yixia.videoeditor.broadcast.action.new.version");
			broadIntent.putExtra("version", latestVersion);
			context.sendBroadcast(broadIntent);
		}

		if (!silent) {

			AlertDialog2 dialog = new AlertDialog2.AlertDialogBuilder(context)
					.setTitle((String)context.getString(R.string.dialog_title))
					.setContent(latestVersion.text)
					.setTip(latestVersion.message)
					.setNegativeButton(context.getString(R.string.withhold_update_button),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Both buttons report the same event; the third argument is
									// "1" for the negative button and "0" for the positive one at
									// the second call.
									StatsTracker
											.getInstance()
											.trackUpdateAuto(
													"1",
													""
															+ AppVersionUtils
																	.getVersionCode(VideoApplication
																			.getAppContext()),
													"1",
													"" + latestVersion.ver);
									dialog.dismiss();
								}
							})
					.setPositiveButton(
							(String) context
									.getString(R.string.promptly_update_button),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									final Intent intentView = new Intent(
											Intent.ACTION_VIEW);
									intentView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									try {
										// Falls back to a fixed download address when the server
										// gave no location.
										if (StringUtils
												.isNotEmpty(latestVersion.location)) {
											startDownload(latestVersion.location);
										} else {
											startDownload("http://www.download.example/download");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									ToastUtil.showShort(R.string.install_miaopai_hint);

									StatsTracker
											.getInstance()
											.trackUpdateAuto(
													"1",
													""
															+ AppVersionUtils
																	.getVersionCode(VideoApplication
																			.getAppContext()),
													"0",
													"" + latestVersion.ver);
								}
							}).create();

			if (dialog != null && context != null)
				dialog.show();
		}
	}
	
	/**
	 * Static, so one binding is shared by all instances. On connection it stores the service, sets
	 * serviceBound and at once downloads pendingDownloadUrl, so the first download starts only
	 * after binding completes.
	 */
	private static ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Resetting the state makes the next startDownload bind again instead of calling a
			// dead service.
			remoteService = null;
			serviceBound = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			remoteService = IDownloadService.Stub.asInterface(service);
			try {
				serviceBound = true;
				remoteService.download(DownloadApkService.APKEntity.MIAOPAI.type,pendingDownloadUrl);
            } catch (RemoteException e) {
                Logger2.logStackTrace(e);
            }
		}
	};

	/**
	 * When the service is bound the call is direct. Otherwise the URL is stored and this task's
	 * context binds the service, and the download starts in onServiceConnected.
	 */
	private void startDownload(String location) throws Exception{
		if (serviceBound) {
			remoteService.download(DownloadApkService.APKEntity.MIAOPAI.type, location);
			return;
		} 
		
		// Must be set before bindService because the connection callback reads it. A second call
		// before the connection arrives overwrites it, so only the last URL is downloaded.
		pendingDownloadUrl = location;
		Intent it = new Intent(context, DownloadApkService.class);
		context.bindService(it, serviceConnection, Context.BIND_AUTO_CREATE);
	}

    @SuppressWarnings("deprecation")
	private void showInstallNotification(Version resp) {
        // Sends the update text to the push statistics and flushes StatsTracker before the
        // notification is built.
        PushStatReporter.sendStatMessage(resp.text);
        StatsTracker.getInstance().flush();
    	NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent();
        notificationIntent.setAction(Intent.ACTION_VIEW);
        notificationIntent.setData(Uri.parse(StringUtils.isNotEmpty(resp.location)
                ? resp.location : "http://www.download.example/download"));
        // A tap opens the download location through ACTION_VIEW, defaulting to the fixed address
        // when location is empty.
        PendingIntent  contentIntent =PendingIntent.getActivity(context, 0, notificationIntent, 0);
        Notification notification = new Notification(R.drawable.app_icon,null, System.currentTimeMillis());
        Notification.Builder builder = new Notification.Builder(context);
        builder.setAutoCancel(true)
       .setContentTitle(context.getString(R.string.app_new_version_tips))
       .setContentText(resp.text)
       .setContentIntent(contentIntent)
       .setSmallIcon(R.drawable.app_icon)
       .setWhen(System.currentTimeMillis())
       .setOngoing(true);
     notification = builder.getNotification();
        // Assigning instead of OR-ing replaces every flag the builder set, including the ongoing
        // flag, leaving only auto-cancel.
        notification.flags =Notification.FLAG_AUTO_CANCEL;
        // The fixed id 432 makes a later update notification replace an earlier one instead of
        // stacking.
        notificationManager.notify(432, notification);
    }
}
