/*
 * Logs the action of each broadcast it receives and starts ChannelService. Any exception from
 * starting the service is swallowed, so the broadcast still completes.
 */
package com.yixia.videoeditor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taobao.accs.ChannelService;
import com.yixia.videoeditor.commom.log.Logger2;

public class StartPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.errorTagged("MM", "onReceive action=" + intent.getAction());
        try {
            Intent push = new Intent(context, ChannelService.class);
            context.startService(push);
        } catch (Exception e) {
        }
    }
}
