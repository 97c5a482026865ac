/*
 * Binds one user search result: avatar, nickname, video and fan counts, and the verified badge.
 * Nicknames may carry <<<...>>> markers around matched text. appendHighlighted strips these
 * markers and colors each marked run with a span. highlightText and highlightOffset are fields, so
 * bindUser resets both before every highlighted bind.
 */
package com.yixia.videoeditor.ui.find.search.holder;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.ui.find.search.api.SearchUser;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;

import java.util.regex.Pattern;

public class UserResultHolder extends ItemViewHolder<SearchUser> {

    private SimpleDraweeView avatarImage;
    private TextView nameText;
    private TextView videoNumText;
    private TextView fansText;
    private ImageView verifiedIcon;
    ForegroundColorSpan highlightSpan;
    SpannableStringBuilder highlightText;
    private String keyword;

    /**
     * Length of highlightText before the slice now being scanned; it turns indexes within the
     * slice into indexes within the builder.
     */
    private int highlightOffset = 0;//高亮的偏移
    
    @Override
    public void onBindItem(SearchUser data) {
        bindUser(data);
    }
    
    /**
     * 设置关键词
     */
    public void setKeyword(String keyWord) {
        this.keyword = keyWord;
    }

    public UserResultHolder(View itemView) {
        super((ViewGroup) itemView, R.layout.list_item_search_user);
    }

    @Override
    protected void initViews() {
        avatarImage = (SimpleDraweeView) findViewById(R.id.icon);
        nameText = (TextView) findViewById(R.id.user_name);
        videoNumText = (TextView) findViewById(R.id.video_num);
        fansText = (TextView) findViewById(R.id.fans_count);
        verifiedIcon = (ImageView) findViewById(R.id.icon_sina_v);
    }

    /**
     * Unlike VideoResultHolder, there is no empty-string guard for the nickname before the
     * pattern match.
     */
    public void bindUser(SearchUser user) {
        ImageLoader.displayImageFromPath(avatarImage, user.getIcon());
        // Pattern.matches must match the whole string, and '.' does not match line terminators, so
        // a nickname containing a newline takes the plain branch and keeps its markers.
        if (hasHighlight(user.getNickname())) {
            highlightOffset = 0;
            highlightText = new SpannableStringBuilder();
            //标记开始
            appendHighlighted(user.getNickname());
            nameText.setText(highlightText);
        } else {
            nameText.setText(user.getNickname());
        }
        videoNumText.setText(getContext().getString(R.string.search_user_video, StringUtils.getNumberFormat(user.getVideoCount())));
        fansText.setText(getContext().getString(R.string.search_user_fans, StringUtils.getNumberFormat(user.getFansCount())));
        int talent_v = user.getTalent_v();
        FeedViewHelper.setVerifiedBadgeBigFlagged(verifiedIcon, talent_v, false);
    }
    /**
     * 标记是否需要高亮
     */
    private boolean hasHighlight(String str) {
        return str != null && Pattern.matches(".*<<<.*>>>.*", str);
    }

    /**
     * Recursive: it appends the text before the first <<<, then the marked text with a color span,
     * then recurses on what follows >>>. For "ab<<<cd>>>ef<<<g>>>", it appends "ab" and "cd" and
     * colors [2,4), and the offset becomes 4. The next pass appends "ef" and "g" and colors [6,7),
     * leaving "abcdefg". Once no marker pair is left, the rest is appended unchanged.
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
            // A >>> before the first <<< is kept as literal text. For "a>>>b<<<c>>>", the builder
            // gets "a>>>b" and the offset becomes 5, then the recursion colors "c" at [5,6).
            highlightText.append(str.substring(0, startIndex));
            highlightOffset = highlightText.toString().length();
            appendHighlighted(str.substring(startIndex, str.length()));
        }
    }
}
