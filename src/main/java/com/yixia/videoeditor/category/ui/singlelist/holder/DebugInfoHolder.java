/*
 * Finds the debug video-info layout and its id and tags text views once from a row view, so
 * binding code can reuse the references instead of repeating findViewById.
 */
package com.yixia.videoeditor.category.ui.singlelist.holder;

import android.view.View;
import android.widget.TextView;

import com.yixia.videoeditor.R;

public class DebugInfoHolder {
    public final View videoInfoLayout;
    /**
     * 视频id
     */
    public final TextView idText;
    /**
     * 视频标签
     */
    public final TextView tagsText;

    public DebugInfoHolder(View view) {
        videoInfoLayout = view.findViewById(R.id.debug_video_info_ll);
        idText = (TextView) view.findViewById(R.id.debug_info_id_tv);
        tagsText = (TextView) view.findViewById(R.id.debug_info_tags_tv);
    }

}
