/*
 * Shared base for topic list fragments: it holds the XRecyclerView a subclass sets up and a
 * listener the subclass calls with loaded topic data.
 */
package com.yixia.videoeditor.ui.find.topic;

import android.support.v4.app.Fragment;

import com.yixia.videoeditor.po.POFindTopic;
import com.yixia.videoeditor.ui.find.topic.view.XRecyclerView;

/**
 * 话题base类
 *
 */
public abstract class BaseTopicFragment extends Fragment {
    protected XRecyclerView recyclerView;
    protected TopicInfoListener listener;


    interface TopicInfoListener {
        void onTopicLoaded(POFindTopic topic);
    }

    /**
     * 加载数据
     *
     * @param showProgerss 是否显示进度条，false:下拉刷新 true: 首次拉取数据
     */
    public abstract void loadData(boolean showProgerss);

    /**
     * Does nothing until a subclass has assigned recyclerView; the flag is passed on as the
     * enabled value as it stands.
     */
    public void setPullRefreshEnabled(boolean noPullRefreshHeader) {
        if (null != recyclerView) {
            recyclerView.setPullRefreshEnabled(noPullRefreshHeader);
        }
    }

    /***
     * 设置一个监听，监听返回的话题数据
     */
    public BaseTopicFragment setListener(TopicInfoListener listener) {
        // Returns this so the listener can be set in the same expression that creates the
        // fragment.
        this.listener = listener;
        return this;
    }
}
