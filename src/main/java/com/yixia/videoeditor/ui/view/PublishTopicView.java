/*
 * Topic label flow for the publish screen that keeps its own click listener. setData passes that
 * listener on to every label.
 */
package com.yixia.videoeditor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * The topics chosen on the publish screen, laid out as a flow of labels (like the upload dialog's
 * ShareTopicView); a click on a label hands the label (a TextView showing the topic) to the click
 * listener, which removes that topic.
 */
public class PublishTopicView extends ShareTopicView {

    private View.OnClickListener clickListener;

    public PublishTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is read when setData runs, so it must be set before the topics are shown;
     * labels already built keep the old one.
     */
    public void setmOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /** Shows the topics, one label each, as the record holds them. */
    public void setData(Context context, List<String> topics) {
        setData(context, topics, clickListener);
    }
}
