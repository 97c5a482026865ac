/*
 * Lets the user pick a topic from a list that background loads fill, or type one. Every change to
 * the typed text starts a new load and cancels the one before it. Each load that finishes replaces
 * the list's contents in place. A tap on a row, the title's right text or the keyboard's Done key
 * all lead to finishWithTopic, which strips '#' marks and refuses a blank name, so the screen
 * stays open rather than returning an empty topic.
 */
package com.yixia.videoeditor.recorder.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.api.ChannelTopicApi;
import com.yixia.videoeditor.commom.net.response.DataResult;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POTopic;
import com.yixia.videoeditor.ui.base.AfterTextWatcher;
import com.yixia.videoeditor.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a topic for the video being published: the topics the server lists (or, while text is
 * typed, the topics found for it), or the typed text itself. The result (RESULT_OK) carries
 * "topic": the topic written as "#topic#".
 */
public class PublishTopicActivity extends BaseActivity {

    /**
     * The count passed with each keyword search; the all-topics call takes no such count.
     */
    private static final int SEARCH_PER_PAGE = 20;

    private EditText inputEdit;
    /**
     * The adapter's backing list. It is cleared and refilled in place, never replaced, so the
     * adapter keeps seeing it and click positions index into it.
     */
    private final List<String> topics = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    /**
     * The latest load, kept so the next text change can cancel it before its result overwrites a
     * newer keyword's.
     */
    private AsyncTask<String, Void, List<String>> loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_topic);
        inputEdit = (EditText) findViewById(R.id.publish_topic_input);
        ListView listView = (ListView) findViewById(R.id.publish_topic_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, topics);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches topics because the adapter was built on this same list.
                finishWithTopic(topics.get(position));
            }
        });
        findViewById(R.id.titleRightTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithTopic(inputEdit.getText().toString());
            }
        });
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    finishWithTopic(inputEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });
        inputEdit.addTextChangedListener(new AfterTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so spaces alone don't change the keyword; an all-space entry lists all
                // topics again.
                loadTopics(s.toString().trim());
            }
        });
        // With an empty keyword, the first fill shows the server's full topic list.
        loadTopics("");
    }

    /** Lists the server's topics (keyword empty) or the topics found for keyword. */
    private void loadTopics(String keyword) {
        if (loadTask != null) {
            // cancel(false) does not interrupt the request, but a cancelled task's result goes to
            // onCancelled instead of onPostExecute, so an older keyword's results don't replace
            // newer ones.
            loadTask.cancel(false);
        }
        loadTask = new AsyncTask<String, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(String... params) {
                String key = params[0];
                // An empty key asks for all topics; otherwise a search with 0, SEARCH_PER_PAGE and
                // 1.
                DataResult<POTopic> result = StringUtils.isEmpty(key) ? ChannelTopicApi.getAllTopics()
                        : ChannelTopicApi.searchTopics(key, 0, SEARCH_PER_PAGE, 1);
                List<String> names = new ArrayList<String>();
                // A null result or null list yields an empty list, which clears the shown topics.
                if (result != null && result.result != null) {
                    for (POTopic topic : result.result) {
                        // Topics with an empty name are skipped, so no blank rows appear.
                        if (StringUtils.isNotEmpty(topic.topic)) {
                            names.add(topic.topic);
                        }
                    }
                }
                return names;
            }

            @Override
            protected void onPostExecute(List<String> names) {
                // Skips updating the adapter once the activity is closing.
                if (isCancelled() || isFinishing()) {
                    return;
                }
                topics.clear();
                topics.addAll(names);
                adapter.notifyDataSetChanged();
            }
        };
        loadTask.execute(keyword);
    }

    private void finishWithTopic(String topic) {
        // Example: " #dance# " becomes "dance" and is returned as "#dance#"; "##" becomes empty
        // and nothing happens.
        String name = topic == null ? "" : topic.replace("#", "").trim();
        if (StringUtils.isEmpty(name)) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("topic", "#" + name + "#");
        setResult(RESULT_OK, data);
        finish();
    }
}
