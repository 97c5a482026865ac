package com.yixia.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Observable;

/**
 * Tells its observers when the device's connectivity changes. The argument of each notification
 * is a Boolean: whether a network is connected now.
 */
public class NetWorkObservable extends Observable {

	private static NetWorkObservable instance;

	private final Context context;
	private Boolean connected;

	private NetWorkObservable(Context context) {
		this.context = context;
	}

	/**
	 * Starts watching connectivity changes (once per process; later calls return the same
	 * observable) and returns the observable to register observers on.
	 */
	public static synchronized NetWorkObservable initialize(Context context) {
		if (instance == null) {
			Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			instance = new NetWorkObservable(app);
			instance.connected = instance.isConnected();
			app.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					instance.onConnectivityChanged();
				}
			}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		return instance;
	}

	private boolean isConnected() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	private void onConnectivityChanged() {
		boolean now = isConnected();
		if (connected == null || connected != now) {
			connected = now;
			setChanged();
			notifyObservers(now);
		}
	}
}
