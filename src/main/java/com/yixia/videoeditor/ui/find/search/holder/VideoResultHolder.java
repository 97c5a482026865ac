/*
 * Binds one video search result: a random background color from a resource array, the cover image,
 * the play time, a title with <<<...>>> highlighting, and a line with the nickname and play count.
 * bindVideo resets highlightText and highlightOffset, then appendHighlighted strips the markers
 * recursively and colors each marked run. The public row layout gets a ripple and is tagged with
 * the adapter position.
 */
package com.yixia.videoeditor.ui.find.search.holder;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;
import com.yixia.videoeditor.commom.utils.DateUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.ui.find.search.api.SearchVideo;
import com.yixia.widget.ripple.RippleUtils;

import java.util.regex.Pattern;

/**
 * 视频搜索结果
 * 
 */
public class VideoResultHolder extends ItemViewHolder<SearchVideo> {

    private SimpleDraweeView coverImage;
    private TextView durationText;
    private TextView titleView;
    private TextView descView;
    ForegroundColorSpan highlightSpan;
    SpannableStringBuilder highlightText;
    private String keyword;

    /**
     * Builder length before the slice being scanned; it is added to the slice indexes when spans
     * are placed.
     */
    private int highlightOffset = 0;//高亮的偏移
    
    public RelativeLayout itemLayout;
    
    @Override
    public void onBindItem(SearchVideo data) {
        bindVideo(data);
    }
    
    /**
     * 设置关键词
     */
    public void setKeyword(String keyWord) {
        this.keyword = keyWord;
    }

    public VideoResultHolder(View itemView) {
        super((ViewGroup) itemView, R.layout.videodetail_item_about_video);
    }

    @Override
    protected void initViews() {
        coverImage = (SimpleDraweeView) findViewById(R.id.iv_recommend_icon);
        durationText = (TextView) findViewById(R.id.tv_play_time);
        titleView = (TextView) findViewById(R.id.tv_recommend_title);
        descView = (TextView) findViewById(R.id.tv_desc);
        itemLayout =  (RelativeLayout) findViewById(R.id.item_rl);
    }

    public void bindVideo(SearchVideo video) {
        String [] color = getContext().getResources().getStringArray(R.array.feed_color);
        // Math.random() is in [0,1), so x runs from 0 to length-1. With 5 colors and a draw of
        // 0.93, 0.93*5 = 4.65, which truncates to 4.
        int x = (int)(Math.random()*color.length);
        int c = Color.parseColor(color[x]);
        coverImage.setBackgroundColor(c);
        ImageLoader.displayImageFromPath(coverImage, video.getIcon());
        // The play time is passed multiplied by 1000, so a value of 75 reaches the formatter as
        // 75000.
        durationText.setText(DateUtils.formatPlaybackTime(video.getPlayTime()*1000, false));
        String text = video.getTitle();
        if (StringUtils.isNotEmpty(text)) {
        	 if (hasHighlight(text)) {
                 highlightOffset = 0;
                 highlightText = new SpannableStringBuilder();
                 //标记开始
                 appendHighlighted(text);
                 titleView.setText(highlightText);
             } else {
                 titleView.setText(text);
             }
        } else {
            // Empty titles clear the view explicitly, so a recycled holder does not keep an
            // earlier row's title.
            titleView.setText("");
        }
        String playCount = StringUtils.getNumberFormat(video.getPlayCount())+getContext().getResources().getString(R.string.single_video_count);
        descView.setText(video.getNickname()+"   "+playCount);
        RippleUtils.applyRipple(itemLayout);
        // The tag holds the adapter position at bind time and changes only when the row is bound
        // again.
        itemLayout.setTag(getAdapterPosition());
    }
    /**
     * 标记是否需要高亮
     */
    private boolean hasHighlight(String str) {
        // Newlines become spaces only for this test, because '.' in Pattern.matches does not match
        // line terminators. appendHighlighted still gets the original text, and indexOf scans it
        // unaffected by newlines.
        str = StringUtils.isNotEmpty(str) ? str : "";
        str = str.replace("\n", " ");
        return Pattern.matches(".*<<<.*>>>.*", str);
    }

    /**
     * For "ab<<<cd>>>ef", it appends "ab", then appends "cd" colored at [2,4). It then sets the
     * offset to 4 and recurses on "ef", which has no markers and is appended unchanged.
     */
    private void appendHighlighted(String str) {
        int startIndex = str.indexOf("<<<");
        int endIndex = str.indexOf(">>>");
        if (startIndex == -1 || endIndex == -1) {
            highlightText.append(str);
            return;
        }
        if (startIndex < endIndex) {
            highlightText.append(str.substring(0, startIndex));

            String subStr = str.substring(startIndex + 3, endIndex);
            highlightText.append(subStr);
            highlightSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_ff7b4d));
            highlightText.setSpan(highlightSpan, highlightOffset + startIndex, highlightOffset + startIndex + subStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            subStr = str.substring(endIndex + 3, str.length());
            highlightOffset = highlightText.toString().length();
            appendHighlighted(subStr);
        } else {
            // A >>> ahead of the first <<< stays as literal text; the offset moves past it and the
            // scan resumes at the <<<.
            highlightText.append(str.substring(0, startIndex));
            highlightOffset = highlightText.toString().length();
            appendHighlighted(str.substring(startIndex, str.length()));
        }
    }
}
