/*
 * Hosts PrivateTalkFragment and, alongside it, asks the server on a background thread to start a
 * session with the other user. SessionStartTask writes the outcome into talkId and sessionStatus
 * on the main thread, and isSendBlocked reads both when a send is attempted. While the request is
 * in flight the status is 0 and sending waits silently; a failure leaves talkId empty and keeps
 * the error code, so the next attempt shows the error and starts a new request.
 */
package com.yixia.videoeditor.privatemessage.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.os.ThreadTask;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POSessionStart;
import com.yixia.videoeditor.privatemessage.api.MessageApi;
import com.yixia.videoeditor.privatemessage.util.PrivateMessageUtils;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.widget.toast.ToastUtil;

/**
 * A private conversation with one user, shown by {@link PrivateTalkFragment}. On opening, the
 * screen starts (or resumes) the conversation's session on the server; its id, {@link #talkId},
 * is what the fragment sends and polls with.
 * <p>
 * Extras: "suid" (the other user), "name" (their nickname, the screen's title), "icon" (their
 * avatar), "isV" (whether they are verified) and optionally "followRelation".
 */
public class PrivateMessageTalkActivity extends BaseActivity {

    /** The session id of the conversation; empty until the server has started the session. */
    public String talkId = "";

    /** The server's status for the session start: 0 while it runs, 200 once the session is open. */
    private int sessionStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_titled_fragment);
        if (titleText != null) {
            titleText.setText(getIntent().getStringExtra("name"));
        }
        FragmentManager manager = getSupportFragmentManager();
        // Adds the fragment only when the container is empty, so a recreated activity keeps its
        // restored fragment instead of stacking a second one.
        if (manager.findFragmentById(R.id.fragment_container) == null) {
            manager.beginTransaction().add(R.id.fragment_container, new PrivateTalkFragment()).commit();
        }
        String suid = getIntent().getStringExtra("suid");
        // Without a suid no request runs: talkId stays empty and sessionStatus stays 0, so every
        // send is blocked without any message.
        if (StringUtils.isNotEmpty(suid)) {
            new SessionStartTask().execute(suid);
        }
    }

    /**
     * Whether sending has to wait: true while the session is not open. A failed session start
     * tells the user why (and is tried again for the next message).
     */
    public boolean isSendBlocked() {
        // Once a session id is known, sending is never blocked again.
        if (StringUtils.isNotEmpty(talkId)) {
            return false;
        }
        // 0 means a request is in flight (or none was made), so the call just waits without a
        // message.
        if (sessionStatus != 0) {
            ToastUtil.showShortText(PrivateMessageUtils.getErrorMessage("" + sessionStatus, this));
            String suid = getIntent().getStringExtra("suid");
            if (StringUtils.isNotEmpty(suid)) {
                // Reset to 0 before the retry, so further calls while it runs return true silently
                // instead of starting another request.
                sessionStatus = 0;
                new SessionStartTask().execute(suid);
            }
        }
        // Still true right after scheduling a retry; the message must be sent again once the
        // session is open.
        return true;
    }

    private class SessionStartTask extends ThreadTask<String, Void, POSessionStart> {

        @Override
        protected POSessionStart doInBackground(String... params) {
            // Runs off the main thread; a null result is handled in onPostExecute.
            return MessageApi.startSession(params[0]);
        }

        @Override
        protected void onPostExecute(POSessionStart result) {
            if (isFinishing()) {
                return;
            }
            // Success needs status 200 and a non-empty ssid; a 200 without an ssid counts as a
            // failure.
            if (result != null && result.getStatus() == 200 && result.getResult() != null
                    && StringUtils.isNotEmpty(result.getResult().getSsid())) {
                talkId = result.getResult().getSsid();
                sessionStatus = 200;
            } else {
                // 341001: the session could not be created.
                sessionStatus = result != null && result.getStatus() != 0 ? result.getStatus() : 341001;
                // The stored code is never 0, so isSendBlocked treats it as a failure: a null
                // result or a status of 0 gives 341001, and a status of 500 stays 500.
                ToastUtil.showShortText(PrivateMessageUtils.getErrorMessage("" + sessionStatus,
                        PrivateMessageTalkActivity.this));
            }
        }
    }
}
