/*
 * Keeps two lists behind one adapter. recommended holds the host's current recommendations, and
 * searchResults replaces it on screen whenever it is non-null. A search, an add and a remove each
 * run one AsyncTask and touch the lists only in onPostExecute on the main thread. After that,
 * showList refreshes the rows and the empty view. The changed flag records any successful server
 * change, and finish reports the list only then, so a caller otherwise gets RESULT_CANCELED with
 * no data.
 */
package com.yixia.videoeditor.ui.find;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.api.ChannelTopicApi;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.commom.net.response.DataResult;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POTopic;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.widget.toast.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The topic host's list of topics recommended on a topic's page. Each recommended topic can be
 * removed; searching by a keyword lists matching topics, and tapping one adds it.
 * <p>
 * Extras: "list" (ArrayList of {@link POTopic}, the topics recommended so far) and "stpId" (the
 * topic whose recommendations these are). Once something changed the screen closes with
 * RESULT_OK and the current list under "list".
 */
public class RecommendTopicActivity extends BaseActivity {

    /**
     * Only the first page of up to 20 matches is fetched. No further pages are requested.
     */
    private static final int SEARCH_PAGE_SIZE = 20;

    private String topicId;
    /**
     * The activity's own list, filled from the caller's extra, edited in place and returned whole
     * from finish.
     */
    private ArrayList<POTopic> recommended = new ArrayList<POTopic>();
    /** Search results; null while the recommended list shows. */
    private List<POTopic> searchResults;
    /**
     * Set only after the server accepted a change. finish uses it to decide whether to set a
     * result.
     */
    private boolean changed;
    /**
     * Makes add and remove run one at a time. search does not check it.
     */
    private boolean busy;

    private EditText searchEdit;
    private View loadingView;
    private TextView emptyView;
    private TopicAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_topic);
        // stpId is read as text. Sent as an int, it would come back null here.
        topicId = getIntent().getStringExtra("stpId");
        Serializable list = getIntent().getSerializableExtra("list");
        // The type is checked before the cast, so a missing or non-list extra leaves recommended
        // empty.
        if (list instanceof List) {
            recommended.addAll((List<POTopic>) list);
        }

        loadingView = findViewById(R.id.loading);
        emptyView = (TextView) findViewById(R.id.nodata);
        searchEdit = (EditText) findViewById(R.id.search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the enter key, so both the keyboard's search action and enter
                // start a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    // Trimming makes a whitespace-only query count as empty, which returns the
                    // screen to the recommended list.
                    search(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        ListView listView = (ListView) findViewById(R.id.list);
        adapter = new TopicAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps act only on search results. Recommended rows change only through their
                // remove label.
                if (searchResults != null) {
                    changeTopic(searchResults.get(position), true);
                }
            }
        });
        showList();
    }

    /** Shows the recommended topics (keyword empty) or the topics found for the keyword. */
    private void search(final String keyword) {
        // An empty keyword needs no request. Clearing searchResults switches the adapter back to
        // recommended.
        if (StringUtils.isEmpty(keyword)) {
            searchResults = null;
            showList();
            return;
        }
        if (!checkNetwork()) {
            return;
        }
        // There is no cancel, so two searches can overlap, and the one that finishes last sets
        // searchResults.
        loadingView.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, DataResult<POTopic>>() {
            @Override
            protected DataResult<POTopic> doInBackground(Void... params) {
                // Runs off the main thread and asks for page 1 with SEARCH_PAGE_SIZE items.
                return ChannelTopicApi.searchTopics(keyword, 1, SEARCH_PAGE_SIZE, 1);
            }

            @Override
            protected void onPostExecute(DataResult<POTopic> result) {
                // A finishing screen ignores the reply, so none of its views are touched.
                if (isFinishing()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                List<POTopic> found = new ArrayList<POTopic>();
                // A null reply or null list yields an empty search list. That shows the empty
                // view, not the recommended topics.
                if (result != null && result.result != null) {
                    for (POTopic topic : result.result) {
                        // The topic itself and the ones already recommended are not offered.
                        if (topic != null && StringUtils.isNotEmpty(topic.stpid)
                                && !topic.stpid.equals(topicId) && indexOf(topic.stpid) < 0) {
                            found.add(topic);
                        }
                    }
                }
                // Results are filtered against recommended as it stood when the reply came. For
                // example, with A recommended on topic T's page, a reply of A, B and T lists only
                // B.
                searchResults = found;
                showList();
            }
        }.execute();
    }

    /** Adds topic to the recommended topics (add) or removes it from them. */
    private void changeTopic(final POTopic topic, final boolean add) {
        // busy is checked first, so a second tap while a request runs is ignored without a toast.
        if (busy || !checkNetwork()) {
            return;
        }
        busy = true;
        loadingView.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // An add goes through modifyTopic with only the last argument set to the new
                // topic's id. A remove has its own call. showFailure treats status 0 as success.
                return add ? ChannelTopicApi.modifyTopic(topicId, null, null, null, topic.stpid)
                        : ChannelTopicApi.deleteRecommendTopic(topicId, topic.stpid);
            }

            @Override
            protected void onPostExecute(Integer status) {
                // busy is cleared before the finishing check, so it never stays set after a reply.
                busy = false;
                if (isFinishing()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // On a failure both lists and changed stay as they were.
                if (showFailure(status)) {
                    return;
                }
                changed = true;
                if (add) {
                    recommended.add(topic);
                    // After an add the screen leaves the search, clears the keyword and shows
                    // recommended, which now ends with the new topic.
                    searchResults = null;
                    searchEdit.setText("");
                    ToastUtil.showShort(R.string.operation_success);
                } else if (indexOf(topic.stpid) >= 0) {
                    recommended.remove(indexOf(topic.stpid));
                }
                showList();
            }
        }.execute();
    }

    /** Tells the user why a change failed; false when it succeeded (status 0). */
    private boolean showFailure(Integer status) {
        // A null status, meaning no reply, counts as a failure. For example, 404 shows
        // topic_not_exist, while 1 or null shows operation_error.
        if (status == null || status != 0) {
            if (status != null && status == 404) {
                ToastUtil.showShort(R.string.topic_not_exist);
            } else {
                ToastUtil.showShort(R.string.operation_error);
            }
            return true;
        }
        return false;
    }

    /**
     * A linear scan by stpid that skips null entries and returns the first match, or -1 if there
     * is none.
     */
    private int indexOf(String stpid) {
        for (int i = 0; i < recommended.size(); i++) {
            if (recommended.get(i) != null && StringUtils.equals(recommended.get(i).stpid, stpid)) {
                return i;
            }
        }
        return -1;
    }

    private boolean checkNetwork() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showNetworkErrorToast();
            return false;
        }
        return true;
    }

    private void showList() {
        // The adapter reads the lists live, so notifying is the whole refresh. The empty view
        // shows for an empty current list, whether recommended or search results.
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void finish() {
        // Without a change no result is set, so the caller sees RESULT_CANCELED and no data.
        if (changed) {
            Intent data = new Intent();
            // The ArrayList is stored as a Serializable, matching how onCreate reads "list".
            data.putExtra("list", recommended);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    /** Rows: the recommended topics with a remove button, or the search results. */
    private class TopicAdapter extends BaseAdapter {

        private List<POTopic> items() {
            // The list is chosen on every call, so setting searchResults to null or to a list
            // switches what every row shows.
            return searchResults != null ? searchResults : recommended;
        }

        @Override
        public int getCount() {
            return items().size();
        }

        @Override
        public POTopic getItem(int position) {
            return items().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id is not stable across list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            // Rows are reused through the holder tag. Each bind resets the remove label's
            // visibility and listener, so a row recycled from the other list keeps no stale
            // button.
            if (convertView == null) {
                holder = new RowHolder(parent);
                convertView = holder.row;
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            final POTopic topic = getItem(position);
            // The name falls back to title when topic is empty. A null topic, or both names null,
            // shows the format with an empty name.
            String name = topic == null ? "" : StringUtils.isNotEmpty(topic.topic) ? topic.topic : topic.title;
            holder.name.setText(getString(R.string.share_topic_title, name == null ? "" : name));
            if (searchResults == null) {
                holder.remove.setVisibility(View.VISIBLE);
                // The listener captures the topic for this position and is set again on each bind,
                // so a reused row removes the topic it now shows.
                holder.remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (topic != null) {
                            changeTopic(topic, false);
                        }
                    }
                });
            } else {
                holder.remove.setVisibility(View.GONE);
                holder.remove.setOnClickListener(null);
            }
            return convertView;
        }
    }

    private class RowHolder {
        final LinearLayout row;
        final TextView name;
        final TextView remove;

        RowHolder(ViewGroup parent) {
            // 14dp of padding on every side, converted to pixels for the screen's density.
            int padding = DeviceUtils.dipToPX(parent.getContext(), 14);
            row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            name = new TextView(parent.getContext());
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            name.setTextColor(getResources().getColor(R.color.title_black_color));
            // Zero width with weight 1 lets the name take all the space left after the remove
            // label.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            remove = new TextView(parent.getContext());
            remove.setText(R.string.video_menu_delete);
            remove.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            remove.setPadding(padding, 0, 0, 0);
            row.addView(remove, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
