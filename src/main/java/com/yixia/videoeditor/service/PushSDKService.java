/*
 * Reads the app's channel and reports it to a remote endpoint once per start, then passes the
 * resulting channel to Qt.init. onStart launches a background task only when no request is in
 * flight. The task takes the channel from the manifest meta-data, posts it, and adopts a "chan"
 * value from a successful reply. onPostExecute clears the in-flight guard and calls Qt.init only
 * on success. Both callbacks share the guard flag and mUmengChannel.
 */
package com.yixia.videoeditor.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.q.Qt;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.os.ThreadTask;
import com.yixia.videoeditor.commom.utils.ResponseParser;
import com.yixia.videoeditor.commom.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class PushSDKService extends Service {
    /**
     * Starts true so the first start runs a request. Only onStart clears it and only onPostExecute
     * sets it back.
     */
    private boolean messageRequestComplete = true;
    /**
     * Written in doInBackground and read in onPostExecute. It holds the resource default, then the
     * manifest value, then any value the server sends back.
     */
    private String mUmengChannel;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // The flag keeps repeated start calls from running overlapping requests. It is reset when
        // a request ends, so a start after a failed request asks again.
        if (messageRequestComplete) {
            messageRequestComplete = false;
            new PushAsyncTask().execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class PushAsyncTask extends ThreadTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean success = false;
            // The resource default survives only if the package lookup throws first. A missing
            // UMENG_CHANNEL key replaces it with null, and a null metaData throws, which the outer
            // catch turns into failure.
            mUmengChannel = getString(R.string.default_channel);
            try {
                String pkgName = getPackageName();
                PackageInfo pkgInfo = getPackageManager().getPackageInfo(pkgName, PackageManager.GET_META_DATA);
                if (pkgInfo != null) {
                    mUmengChannel = pkgInfo.applicationInfo.metaData.getString("UMENG_CHANNEL");
                }
                HashMap requestParams = new HashMap();
                requestParams.put("channel", mUmengChannel);
                // 服务端可能下发新的渠道号 (result.chan)
                String response = HttpUtils.request("http://sdk.pushhost.example/qm.php", requestParams);
                // Any exception during the lookup or request reaches the outer catch and yields
                // false, so Qt.init is skipped.
                success = ResponseParser.isSuccess(response);
                if (success) {
                    // A malformed reply body here is swallowed, so success stays true and the
                    // manifest channel is kept.
                    try {
                        JSONObject jo = new JSONObject(response);
                        JSONObject result = jo.getJSONObject("result");
                        if (result.has("chan")) {
                            mUmengChannel = result.optString("chan");
                        }
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            messageRequestComplete = true;
            if (result) {
                // A null or empty channel, for example from a missing meta-data key, falls back to
                // the literal "vendor".
                Qt.init(getApplicationContext(), StringUtils.isNotEmpty(mUmengChannel) ? mUmengChannel : "vendor");
            }
        }
    }
}
