/*
 * Shows the signed-in user's conversations and refreshes them on every resume with LoadTask. On a
 * background thread the task first asks the server for the first page of sessions when the network
 * is up, then reads this user's rows from the local table and sorts them. The main thread then
 * swaps them into conversations, the list ConversationAdapter is built on, and toggles the
 * progress and empty views. Taps and the optional suid extra both go through openConversation,
 * which starts PrivateMessageTalkActivity with the extras that screen reads. onCreate must run
 * before the first load, because LoadTask writes through adapter and the views found there.
 */
package com.yixia.videoeditor.privatemessage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.commom.os.ThreadTask;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POPrivateMessage;
import com.yixia.videoeditor.privatemessage.api.MessageApi;
import com.yixia.videoeditor.privatemessage.util.PrivateMessageUtils;
import com.yixia.videoeditor.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's private conversations, newest first. The server's session list is merged
 * into the local conversation table (by {@link MessageApi#fetchSessionList}), and the table is
 * what the screen lists; a tap opens the conversation.
 * <p>
 * Extra "suid" (optional): a user whose conversation opens at once over the list.
 */
public class PrivateMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Only page 1 is ever requested, so at most this many sessions come from the server per
     * refresh; older ones appear only if already in the local table.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * This same list object is the ArrayAdapter's backing list (see the constructor), so it is
     * changed only on the main thread and always followed by notifyDataSetChanged.
     */
    private final List<POPrivateMessage> conversations = new ArrayList<POPrivateMessage>();
    private ConversationAdapter adapter;
    private View emptyView;
    private View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_message);
        if (titleText != null) {
            titleText.setText(R.string.message_title);
        }
        // The layout must declare these framework ids; a missing one leaves the reference null,
        // and the later setAdapter or setVisibility call throws.
        ListView listView = (ListView) findViewById(android.R.id.list);
        emptyView = findViewById(android.R.id.empty);
        progressView = findViewById(android.R.id.progress);
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        String suid = getIntent().getStringExtra("suid");
        // A restored activity skips this, because the talk screen was already opened on first
        // creation and would otherwise open a second time.
        if (savedInstanceState == null && StringUtils.isNotEmpty(suid)) {
            // Only the suid is known here, so name and icon are null and isV false; the talk
            // screen then sets a null title.
            openConversation(suid, null, null, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from a conversation shows its latest message.
        new LoadTask().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from conversations through the adapter, so the position matches what the row
        // shows.
        POPrivateMessage conversation = adapter.getItem(position);
        openConversation(conversation.suid, conversation.nickName, conversation.icon, conversation.isV);
    }

    private void openConversation(String suid, String name, String icon, boolean isV) {
        Intent intent = new Intent(this, PrivateMessageTalkActivity.class);
        intent.putExtra("suid", suid);
        intent.putExtra("name", name);
        intent.putExtra("icon", icon);
        intent.putExtra("isV", isV);
        startActivity(intent);
    }

    /**
     * A new task starts on each resume; if two overlap, the later onPostExecute wins, because each
     * replaces the whole list.
     */
    private class LoadTask extends ThreadTask<Void, Void, List<POPrivateMessage>> {

        @Override
        protected void onPreExecute() {
            // The spinner appears only on the first load, so returning from a conversation
            // refreshes without hiding the rows already shown.
            if (conversations.isEmpty()) {
                progressView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<POPrivateMessage> doInBackground(Void... params) {
            // Offline, the server step is skipped and the screen shows whatever the table already
            // holds.
            if (NetworkUtils.isNetworkAvailable(PrivateMessageActivity.this)) {
                // Its return value is unused; it matters only that it has finished writing the
                // table before the query below, which the sequential order on this thread ensures.
                MessageApi.fetchSessionList(1, PAGE_SIZE, PrivateMessageActivity.this);
            }
            // Filters the column "login" by the current user's suid, so conversations stored for
            // another account on the device stay out.
            List<POPrivateMessage> rows = new DbHelper<POPrivateMessage>().queryForAll(POPrivateMessage.class,
                    "login", VideoApplication.getCurrentSuid());
            // A null from the helper becomes an empty list, so onPostExecute can always addAll and
            // then show the empty view.
            if (rows == null) {
                return new ArrayList<POPrivateMessage>();
            }
            return PrivateMessageUtils.sortMessagesByTimeDesc(rows);
        }

        @Override
        protected void onPostExecute(List<POPrivateMessage> result) {
            if (isFinishing()) {
                return;
            }
            // The empty view is decided only after a load ends, so it never flashes while the
            // first load is still running.
            progressView.setVisibility(View.GONE);
            conversations.clear();
            conversations.addAll(result);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Passes 0 as the row layout because getView inflates its own.
     */
    private class ConversationAdapter extends ArrayAdapter<POPrivateMessage> {

        ConversationAdapter() {
            super(PrivateMessageActivity.this, 0, conversations);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated once and reused through convertView; only the two texts are
                // rebound.
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            // The first line shows the other user's nickname, the second the conversation's
            // message field.
            POPrivateMessage conversation = getItem(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(conversation.nickName);
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(conversation.message);
            return convertView;
        }
    }
}
