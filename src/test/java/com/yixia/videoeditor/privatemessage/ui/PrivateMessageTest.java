package com.yixia.videoeditor.privatemessage.ui;

import static com.yixia.videoeditor.Taps.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import com.yixia.videoeditor.TestVideoApplication;
import com.yixia.videoeditor.po.POMessageTalk;
import com.yixia.videoeditor.po.POPrivateMessage;
import com.yixia.videoeditor.po.POSessionStart;
import com.yixia.videoeditor.po.PrivateMessage.POSendMessage;
import com.yixia.videoeditor.privatemessage.api.MessageApi;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.StandInServer;

/**
 * Private messages: a conversation started with a user (MessageApi.startSession,
 * message_session_start.json), a message sent in it (MessageApi.sendMessage, message_send.json), and
 * the receiver's messages screen, PrivateMessageActivity (message_session_list.json), which lists the
 * conversation with that message.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateMessageTest {

    /** The text of the listed conversation with the user named nick, or null. */
    private static String listed(ListView list, String nick) {
        // Walks the adapter's items in order and returns the first conversation whose nickname
        // matches, so with duplicate nicknames the earliest row wins; nick must not be null since
        // equals is called on it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            POPrivateMessage conversation = (POPrivateMessage) list.getAdapter().getItem(i);
            if (nick.equals(conversation.nickName)) {
                return conversation.message;
            }
        }
        return null;
    }

    @Test
    public void aMessageSentIsListedForItsReceiver() throws Exception {
        StandInServer.reset();
        // what the conversation screen does (PrivateMessageTalkActivity, PrivateTalkFragment); the
        // screen itself polls without pause under Robolectric, whose SystemClock.sleep returns at once
        TestVideoApplication.signIn("u1");
        POSessionStart session = MessageApi.startSession("u2");
        assertEquals(200, session.getStatus());
        POSendMessage sent = MessageApi.sendMessage(session.getResult().getSsid(), "Kites on Sunday?");
        assertEquals(200, sent.status);

        TestVideoApplication.signIn("u2");
        PrivateMessageActivity messages = Robolectric.buildActivity(PrivateMessageActivity.class).setup().get();
        ListView list = (ListView) messages.findViewById(android.R.id.list);
        waitFor(() -> listed(list, "Ana") != null);
        assertEquals("Kites on Sunday?", listed(list, "Ana"));
    }

    @Test
    public void theHistoryHoldsTheMessagesSent() throws Exception {
        StandInServer.reset();
        TestVideoApplication.signIn("u1");
        POSessionStart session = MessageApi.startSession("u2");
        MessageApi.sendMessage(session.getResult().getSsid(), "Kites on Sunday?");

        // A bare activity is built only to supply the context argument that fetchOldMessages
        // takes.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<POMessageTalk> history = MessageApi.fetchOldMessages(session.getResult().getSsid(), "0", "u2", 20, activity);
        // The sent text is expected as the last item of the returned history; an empty list would
        // throw here rather than fail the assert.
        assertEquals("Kites on Sunday?", history.get(history.size() - 1).message);
    }
}
