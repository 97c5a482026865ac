/*
 * Runs the conversion report off the main thread. doInBackground delegates to getConversionResult,
 * which returns null when there is no network and otherwise returns the raw reply of
 * PlayStatsApi.reportConversion. onPostExecute then passes that string to handleResult, a
 * protected hook that only calls the base onPostExecute.
 */
package com.yixia.videoeditor.api;

import android.content.Context;
import android.os.AsyncTask;

import com.yixia.videoeditor.commom.utils.NetworkUtils;

public class ConversionTask extends AsyncTask<Void, Void, String> {

    private Context context;

    public ConversionTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        return getConversionResult(params);
    }

    protected String getConversionResult(Void... params) {
        String json = "";
        // The network check runs first, so an offline device makes no request and the result is
        // null rather than the empty string json starts with.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return null;
        }
        json = PlayStatsApi.reportConversion(context);
        return json;
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }

    protected void handleResult(String result) {
        super.onPostExecute(result);
    }

}
