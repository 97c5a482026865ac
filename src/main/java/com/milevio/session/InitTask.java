/*
 * Runs the start-up steps in a fixed order. First the install id is created if it is absent. Then,
 * only while a network is connected, the config is fetched from ConfigProvider.CONFIG_URL and
 * stored through ConfigProvider.saveConfig. Last, a session is started. A failed fetch or an
 * unreadable answer is only logged, so the session still starts with the stored or default config.
 */
package com.milevio.session;

import android.content.Context;

import com.q.bean.FMC;
import com.q.config.ConfigProvider;
import com.q.net.ReportResult;
import com.q.util.AppUtils;
import com.q.util.DeviceIds;
import com.q.util.HttpUtil;
import com.q.util.Logger2;

import org.json.JSONObject;

/**
 * Start-up of the session statistics, run on the module's task thread: makes sure the install id
 * exists, fetches the current report config from the statistics host (keeping the stored one when
 * that fails) and starts a session.
 */
final class InitTask implements Runnable {

    final Context context;

    InitTask(Context context) {
        // Only the application context is kept, so a queued task holds no reference to a
        // short-lived context such as an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        // Called for its side effect: the install id is created and committed before any session
        // exists.
        DeviceIds.getUuid(context);
        if (AppUtils.isNetworkAvailable(context)) {
            ReportResult result = HttpUtil.get(ConfigProvider.CONFIG_URL);
            if (result.isSuccess()) {
                try {
                    FMC config = FMC.fromJson(new JSONObject(result.getMessage()));
                    ConfigProvider.saveConfig(context, config);
                } catch (Exception e) {
                    Logger2.log("milevio config not readable: " + e);
                }
            } else {
                Logger2.log("milevio config not fetched: " + result.getMessage());
            }
        }
        SessionManager.startSession(context);
    }
}
