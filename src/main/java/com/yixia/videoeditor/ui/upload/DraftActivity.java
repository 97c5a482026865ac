/*
 * Lists the user's drafts, reopens one on the publish screen and deletes drafts after
 * confirmation. Each onResume reloads the list on a background AsyncTask and fills the shared
 * drafts list that DraftAdapter wraps, then toggles the empty view. A click turns the chosen
 * PODrafts into an MpRecord plus MpRecordMedia and hands them to NewRecorderPublishActivity. A
 * long click asks through AlertDialog2.confirmDelete, removes the draft by its video path and
 * reloads.
 */
package com.yixia.videoeditor.ui.upload;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.mprecord.po.MpRecord;
import com.yixia.mprecord.po.MpRecordMedia;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.utils.DateUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.PODrafts;
import com.yixia.videoeditor.recorder.ui.publish.NewRecorderPublishActivity;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.videoeditor.ui.helper.DraftsHelper;
import com.yixia.videoeditor.ui.view.AlertDialog2;
import com.yixia.widget.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The drafts box: the user's stored drafts (DraftsHelper, newest first). A click opens the draft
 * on the publish screen again (as a record from the drafts, from = 6); a long click offers to
 * delete it. Opened from an upload-failure notification, the intent's "message" is shown first.
 */
public class DraftActivity extends BaseActivity {

    /** DraftsHelper#listDrafts type of the drafts box: waiting, failed and saved drafts. */
    private static final int DRAFT_LIST_TYPE = 2;
    /** MpRecord#from of a record opened from the drafts. */
    private static final int FROM_DRAFT = 6;

    /**
     * The same list object is handed to DraftAdapter, so clearing and refilling it and then
     * calling notifyDataSetChanged is how rows change; it is only touched on the UI thread.
     */
    private final List<PODrafts> drafts = new ArrayList<PODrafts>();
    private DraftAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft);
        if (titleText != null) {
            titleText.setText(R.string.my_tab_drafts);
        }
        emptyView = findViewById(R.id.draft_empty);
        ListView listView = (ListView) findViewById(R.id.draft_list);
        adapter = new DraftAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added, so the list position is also the index into drafts.
                openDraft(drafts.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(drafts.get(position));
                // Returning true consumes the long press, so the ordinary item click does not fire
                // as well.
                return true;
            }
        });
        String message = getIntent().getStringExtra("message");
        // The savedInstanceState check shows the notification's message only on first creation,
        // not again when the activity is recreated, for example after rotation.
        if (savedInstanceState == null && StringUtils.isNotEmpty(message)) {
            ToastUtil.showShortText(message);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up drafts that changed while the publish screen or
        // another screen was in front.
        loadDrafts();
    }

    private void loadDrafts() {
        new AsyncTask<Void, Void, List<PODrafts>>() {
            @Override
            protected List<PODrafts> doInBackground(Void... params) {
                // Runs off the UI thread; type 2 selects the drafts-box set.
                return DraftsHelper.listDrafts(DRAFT_LIST_TYPE);
            }

            @Override
            protected void onPostExecute(List<PODrafts> result) {
                // The query can finish after the user has left; in that case the views are left
                // alone.
                if (isFinishing()) {
                    return;
                }
                drafts.clear();
                // A null result is treated as no drafts, which shows the empty view.
                if (result != null) {
                    drafts.addAll(result);
                }
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(drafts.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.execute();
    }

    private void openDraft(PODrafts draft) {
        MpRecord record = new MpRecord();
        record.from = FROM_DRAFT;
        record.targetPath = draft.videoPath;
        record.coverPath = draft.coverPath;
        record.title = draft.title;
        record.desc = draft.desc;
        // The record takes the stored duration divided by 1000, e.g. 15300 becomes 15.3f, while
        // the media object below keeps the raw value.
        record.duration = draft.duration / 1000f;
        record.location = draft.locationText;
        record.isWeiboSelected = draft.isShareSina;
        record.isWxSelected = draft.isShareWeixinFriend;
        record.videoType = draft.videoType;
        // the publish screen collects its topics from the record's tags again
        record.intentTopic = draft.topic;
        MpRecordMedia media = new MpRecordMedia();
        // the publish sends the media's length
        media.duration = draft.duration;
        Intent intent = new Intent(this, NewRecorderPublishActivity.class);
        // The publish screen receives the draft through these two extras.
        intent.putExtra("extra_record", record);
        intent.putExtra("extra_media_object", media);
        startActivity(intent);
    }

    private void confirmDelete(final PODrafts draft) {
        AlertDialog2.confirmDelete(this, new Runnable() {
            @Override
            public void run() {
                // The draft is removed by its video path first and the list is then read again
                // from storage, so the deleted row disappears without the list being edited
                // locally.
                DraftsHelper.removeDraft(draft.videoPath);
                loadDrafts();
            }
        });
    }

    private class DraftAdapter extends ArrayAdapter<PODrafts> {

        DraftAdapter() {
            // Resource id 0 is passed because getView inflates its own row layout; passing drafts
            // makes the adapter read the activity's list.
            super(DraftActivity.this, 0, drafts);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; a row is inflated only when the ListView has none to give.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_draft_item, parent, false);
            }
            PODrafts draft = getItem(position);
            ((TextView) convertView.findViewById(R.id.draft_title)).setText(draft.title);
            ((TextView) convertView.findViewById(R.id.draft_time)).setText(
                    DateUtils.formatTimeAgo(draft.updatetime, DraftActivity.this));
            // The cover is a local file, so its path is turned into a file URI before loading.
            ImageLoader.displayImage((SimpleDraweeView) convertView.findViewById(R.id.draft_cover),
                    ImageLoader.localFileUri(draft.coverPath));
            return convertView;
        }
    }
}
