/*
 * Lists topics from a paged request whose type comes from the "act" fragment argument. Rows show
 * cover, author, title, play count and last update time. onViewCreated reads the type, makes the
 * empty view retry on tap and starts the first load. Selecting a row opens the topic screen with
 * that topic's stpid.
 */
package com.yixia.videoeditor.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.api.ChannelTopicApi;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.po.POTopic;
import com.yixia.videoeditor.ui.base.widget.PagePullFragment;
import com.yixia.videoeditor.ui.find.topic.TopicActivity3;

import java.util.List;

/**
 * 发现-专辑列表
 */
public class TopicListFragment extends PagePullFragment<POTopic> {

    /**
     * Set from the arguments in onViewCreated and sent with every page request; Bundle.getInt
     * gives 0 when "act" is missing.
     */
    public int actType;

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the no-data view triggers a reload; other views passed to this listener do
            // nothing.
            switch (v.getId()) {
                case R.id.nodata:
                    refresh();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actType = getArguments().getInt("act");
        noDataView.setOnClickListener(emptyClickListener);
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_pull_and_down, null);
        return view;
    }

    @Override
    protected void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A null item, for example a position outside the loaded data, opens nothing.
        POTopic topic = getItem(position);
        if (topic != null) {
            // 打开专辑页面
            Intent intent = new Intent(getActivity(), TopicActivity3.class);
            intent.putExtra("stpId", topic.stpid);
            startActivity(intent);
        }
    }

    @Override
    protected List<POTopic> loadPage(int offset, int pageSize) throws Exception {
        // the page number is the fragment's pageIndex; the offset passed in stays 0
        return ChannelTopicApi.getColumnTopics(actType, pageIndex);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is built once per new row and fetched from the tag on reuse. When itemData is
        // null the recycled row keeps its previous text and image.
        POTopic itemData = getItem(position);
        TopicViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.find_recommend_colum_item, null);
            holder = new TopicViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TopicViewHolder) convertView.getTag();
        }

        if (itemData != null) {
            ImageLoader.displayImage(holder.cover, ImageLoader.parseUri(itemData.pic));
            holder.author.setText(getString(R.string.author, itemData.info));
            holder.title.setText(itemData.title);
            // The play count is turned into a string before formatting, so any type of countStr
            // fits the format argument.
            holder.playCount.setText(getString(R.string.feed_play_count_format1, itemData.countStr + ""));
            holder.lastUpdate.setText(getString(R.string.lastest_update_time, itemData.lastestUpdate));
        }

        return convertView;
    }

    /**
     * 专辑列表 协助
     */
    class TopicViewHolder {
        public SimpleDraweeView cover;
        public TextView title, author, playCount, lastUpdate;

        public TopicViewHolder(View view) {
            cover = (SimpleDraweeView) view.findViewById(R.id.cover);
            title = (TextView) view.findViewById(R.id.title);
            author = (TextView) view.findViewById(R.id.author);
            playCount = (TextView) view.findViewById(R.id.redu);
            lastUpdate = (TextView) view.findViewById(R.id.lastes_update);
        }
    }

}
