/*
 * Lets the user pick someone to mention and returns the choice to the caller. users holds the full
 * candidate list, first from the cache read in onCreate and then replaced by the server's answer
 * from loadUsers; filter copies the matches for the current search text into shownUsers, which
 * UserAdapter displays. Every change to users or the search text goes through filter, so
 * shownUsers and the list stay in step, and a tap reads shownUsers at the tapped position.
 */
package com.yixia.videoeditor.recorder.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.UserApi;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.ObjectCache;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POUserAt;
import com.yixia.videoeditor.ui.base.AfterTextWatcher;
import com.yixia.videoeditor.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a user to mention: the signed-in user's followed users (and Weibo friends), first from the
 * "friends" cache, then fresh from the server, filtered by what is typed (nickname or its pinyin).
 * The result (RESULT_OK) carries "at": "@nickname " for the caller to insert into its text.
 */
public class AtActivity extends BaseActivity {

    /**
     * Full candidate list; never shown directly.
     */
    private final List<POUserAt> users = new ArrayList<POUserAt>();
    /**
     * The adapter's backing list, rebuilt by filter; tapped positions index into it.
     */
    private final List<POUserAt> shownUsers = new ArrayList<POUserAt>();
    private UserAdapter adapter;
    private EditText searchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at);
        searchEdit = (EditText) findViewById(R.id.at_search);
        ListView listView = (ListView) findViewById(R.id.at_list);
        adapter = new UserAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                POUserAt user = shownUsers.get(position);
                Intent data = new Intent();
                // The trailing space lets the caller keep typing right after the mention.
                data.putExtra("at", "@" + user.nickname + " ");
                setResult(RESULT_OK, data);
                finish();
            }
        });
        searchEdit.addTextChangedListener(new AfterTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                filter();
            }
        });

        // Read synchronously on the main thread; anything that is not a List is ignored, and
        // within a list only POUserAt elements are kept.
        Object cached = ObjectCache.readCachedObject(this, "friends");
        if (cached instanceof List) {
            for (Object user : (List<?>) cached) {
                if (user instanceof POUserAt) {
                    users.add((POUserAt) user);
                }
            }
            // Filtered only when the cache existed, so text typed before a refresh still applies.
            filter();
        }
        // The server is asked every time, even when the cache already filled the list.
        loadUsers();
    }

    private void loadUsers() {
        // Read on the main thread before the task starts, so the background call sees the values
        // of the moment the screen opened.
        final String suid = VideoApplication.getSuid();
        final String token = VideoApplication.getToken();
        new AsyncTask<Void, Void, List<POUserAt>>() {
            @Override
            protected List<POUserAt> doInBackground(Void... params) {
                try {
                    return UserApi.getAtUsers(getApplicationContext(), suid, token);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<POUserAt> result) {
                // An empty answer is ignored as well, so a server returning nobody never wipes the
                // cached users.
                if (result != null && !result.isEmpty() && !isFinishing()) {
                    users.clear();
                    users.addAll(result);
                    filter();
                }
            }
        }.execute();
    }

    private void filter() {
        // For example, "  Ab " becomes "ab", which matches the nickname "Cabin" and any user whose
        // pinyin contains "ab"; an empty key keeps everyone.
        String key = searchEdit.getText().toString().trim().toLowerCase();
        shownUsers.clear();
        for (POUserAt user : users) {
            if (StringUtils.isEmpty(key)
                    || (user.nickname != null && user.nickname.toLowerCase().contains(key))
                    || user.getPinyin().toLowerCase().contains(key)) {
                shownUsers.add(user);
            }
        }
        // Called after every rebuild because the adapter reads shownUsers directly.
        adapter.notifyDataSetChanged();
    }

    private class UserAdapter extends ArrayAdapter<POUserAt> {

        UserAdapter() {
            // Built on shownUsers, so filter's changes show after notifyDataSetChanged.
            super(AtActivity.this, 0, shownUsers);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_at_item, parent, false);
            }
            POUserAt user = getItem(position);
            ((TextView) convertView.findViewById(R.id.at_item_nick)).setText(user.nickname);
            // The avatar is loaded resized to 72 by 72.
            ImageLoader.displayImageSized((SimpleDraweeView) convertView.findViewById(R.id.at_item_icon),
                    ImageLoader.parseUri(user.icon), 72, 72);
            return convertView;
        }
    }
}
