/*
 * Static helpers show text or string-resource toasts through two shared toasts: one reused on the
 * calling thread by showToast, and one created on the main looper by the main-thread variants.
 * Shortcuts without a context take ProxyApplication.getContext(). Each path cancels its previous
 * toast before showing, so quick repeated calls replace the message instead of queuing it.
 */
package com.yixia.widget.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.miaouilibs.R;
import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.commom.utils.DeviceUtils;

public class ToastUtil {

	/**
	 * Read and replaced by showToast without locking, so its callers share it on one thread.
	 */
	private static Toast toast;

	private static Toast threadToast ;

	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Guards threadToast; the runnables that take it all run on the main looper.
	 */
	private static Object lock = new Object();

	public static void showShort(int resId) {
		Context context = ProxyApplication.getContext();
		showResId(context, Toast.LENGTH_SHORT, resId);
	}

	public static void showShortText(String text) {
		Context context = ProxyApplication.getContext();
		showToast(context,Toast.LENGTH_SHORT,text);
	}

	public static void showShortInContext(Context context, int resId) {
		showResId(context, Toast.LENGTH_SHORT, resId);
	}

	public static void showShortTextInContext(Context context, String text) {
		showToast(context,Toast.LENGTH_SHORT,text);
	}

	public static void showLong(int resId) {
		Context context = ProxyApplication.getContext();
		showResId(context, Toast.LENGTH_LONG, resId);
	}

	public static void showLongTextInContext(Context context, String text) {
		showToast(context,Toast.LENGTH_LONG,text);
	}



	public static void showLongText(String text) {
		Context context = ProxyApplication.getContext();
		showToast(context,Toast.LENGTH_LONG,text);
	}

	public static void showResId(Context context, int duration, int resId) {
		// getString throws Resources.NotFoundException for an unknown id.
		showToast(context,duration,context.getString(resId));
	}

	public static void showToast(Context context, int duration,String text) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, text,duration);
		// The y offset lifts the toast a quarter of the screen above the bottom, e.g. 1920 px tall
		// gives 480 px.
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DeviceUtils.getScreenHeight(context) / 4);
		toast.show();
	}

	public static void showCustomToast(int resId) {

		Context context = ProxyApplication.getContext();
		if (context != null) {
			// The local shadows the field, so this toast is neither cancelled by showToast nor
			// cancels others.
			Toast toast = new Toast(context);
			View view = RelativeLayout.inflate(context, R.layout.toast_layout, null);
			TextView textView = (TextView) view.findViewById(R.id.toast_name);
			toast.setView(view);
			textView.setText(resId);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DeviceUtils.getScreenHeight(context) / 4);
			toast.show();
		}
	}


	public static void showShortSafe(Context context,String text){
		// Only errors raised while starting the thread reach this catch; failures inside the
		// posted runnable happen later on the main thread.
		try {
			showOnMainThread(context,text,Toast.LENGTH_SHORT);
		}
		catch (Exception e){

		}
	}

	public static void showLongSafe(Context context,int resId){
		try {
			showResIdOnMainThread(context,resId,Toast.LENGTH_SHORT);
		}
		catch (Exception e){

		}
	}

	public static void showOnMainThread(final Context context, final String text, final int duration) {
		// The worker thread only posts; the posting is what moves toast creation onto the main
		// looper, whichever thread calls this.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (threadToast != null) {
								threadToast.cancel();
							}
							threadToast = Toast.makeText(context,text,duration);
							threadToast.show();
						}
					}
				});
			}
		}).start();
	}

	public static void showResIdOnMainThread(final Context context, final int resId, final int duration) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							if (threadToast != null) {
								threadToast.cancel();
							}
							// With no context and no application instance, nothing is shown and
							// threadToast is left as the previous, cancelled toast, or null.
							if (context == null) {
								if (ProxyApplication.getInstance() != null) {
									threadToast = Toast.makeText(ProxyApplication.getInstance(), resId, duration);
								} else {
									return;
								}
							} else {
								threadToast = Toast.makeText(context, resId, duration);
							}
							threadToast.show();
						}
					}
				});
			}
		}).start();
	}

}
