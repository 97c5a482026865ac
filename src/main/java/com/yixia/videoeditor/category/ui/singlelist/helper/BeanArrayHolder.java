/*
 * A play-item holder that only keeps whatever beans setTopics receives and returns them from
 * getTopics, and always reports that nothing is playing.
 */
package com.yixia.videoeditor.category.ui.singlelist.helper;

import android.view.View;

import com.yixia.videoeditor.commom.cache.ListBean;
import com.yixia.videoeditor.videoplay.holder.PlayItemViewHolder;

public class BeanArrayHolder extends PlayItemViewHolder {
    /**
     * Starts as an empty array, so getTopics returns an empty array rather than null until
     * setTopics is first called.
     */
    ListBean[] beans = new ListBean[0];

    public BeanArrayHolder(View view) {
        super(view);
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void setTopics(ListBean... topicTimes) {
        this.beans = topicTimes;
    }

    @Override
    public ListBean[] getTopics() {
        return this.beans;
    }
}
