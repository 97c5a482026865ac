/*
 * Each start runs once on the IntentService worker thread. It builds the request, parses the
 * reply, sums the unread counts, publishes the result to the application and, when asked,
 * schedules itself again. Repeats depend on the reply's retry value, so a reply without one ends
 * the cycle until something starts the service again.
 */
package com.yixia.videoeditor.service;

import android.app.IntentService;
import android.content.Intent;

import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.helper.NotificationHelper;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.utils.ResponseParser;
import com.yixia.videoeditor.po.Remind;

import java.util.HashMap;

/**
 * Fetches the reminder counts (v4_remind.json: new fans, likes, comments, messages, the feed and
 * red-packet switches) in the background. Started by NotificationHelper (the main screen starts it
 * on every visit, alarms start it later): a reply with status 200 becomes the application's
 * current {@link Remind}, which is saved and announced to the screens that draw badges
 * (VideoApplication.notifyRemindChanged). When the reply names a retry interval (seconds) the
 * next fetch is scheduled after it.
 */
public class MessageService extends IntentService {

    public MessageService() {
        super("MessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        VideoApplication application = VideoApplication.getInstance();
        // With no application instance there is nowhere to keep the result.
        if (application == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The token is sent only for a signed-in user; otherwise the request carries no
        // parameters.
        if (VideoApplication.isLogin()) {
            params.put("token", VideoApplication.getToken());
        }
        String reply = HttpUtils.doGet(HttpUtils.getBaseUrl() + "v4_remind.json", params);
        Remind remind = ResponseParser.parseRemind(reply);
        // A reply that can't be parsed keeps the previous Remind and schedules no retry.
        if (remind == null) {
            return;
        }
        // the main screen's unread total: the counts the message screen shows and lowers as they are read
        remind.messageCnt = remind.fans.cnt + remind.like.cnt + remind.comment.cnt + remind.atMessage.cnt
                + remind.forward.cnt + remind.sysMessage.cnt + remind.weiboFriend.cnt;
        // Assigned before the notification, so listeners read the new counts.
        application.remind = remind;
        application.notifyRemindChanged();
        if (remind.retry > 0) {
            // retry is in seconds: 60 gives 60000 ms. The 1000L keeps the product a long, so large
            // values don't overflow int.
            NotificationHelper.scheduleMessageServiceDelayed(this, remind.retry * 1000L);
        }
    }
}
