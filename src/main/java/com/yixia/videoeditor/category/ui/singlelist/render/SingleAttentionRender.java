/*
 * Renders a video row in the attention feed on top of SingleBaseVideoRender, with the base bottom
 * bar turned off. getConvertView inflates the attention play layout and builds a forward-view
 * holder and a ripple view. fitDatas runs the base binding and then fill, which picks a title,
 * shows it with emoticon spans and switches the layout between a repost (type "forward") and a
 * plain post. bindChannel sets up either the relation button or the update time for the same two
 * cases. fitEvents makes the ripple view the row's click target, wired straight to the data
 * provider's click listener.
 */
package com.yixia.videoeditor.category.ui.singlelist.render;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.category.ui.singlelist.SingleListCallBack;
import com.yixia.videoeditor.commom.utils.ConvertUtils;
import com.yixia.videoeditor.commom.utils.DateUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.message.ui.FragmentMessageAttention;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POForward;
import com.yixia.videoeditor.ui.base.RelationCallback;
import com.yixia.videoeditor.ui.helper.EmoticonHelper;
import com.yixia.videoeditor.ui.helper.RelationButtons;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;
import com.yixia.widget.ripple.RippleUtils;

public class SingleAttentionRender extends SingleBaseVideoRender {
    private FragmentMessageAttention.ForwardViewHolder attentionHolder;
    private View rippleHolder;

    public SingleAttentionRender(Context context, int position, int viewType, ListAdapter adapter,
            SingleListCallBack listCallBack) {
        super(context, position, viewType, adapter, listCallBack);

        // Set right after the base constructor, so it is false for every later call on this
        // render.
        this.hasBottomBar = false;
    }

    @Override
    public View getConvertView() {
        this.convertView = LayoutInflater.from(getContext()).inflate(R.layout.attention_item_play,
                null);
        initPlayViewHolder();

        this.attentionHolder = new FragmentMessageAttention.ForwardViewHolder(this.convertView);
        this.rippleHolder = this.convertView.findViewById(R.id.list_ripple_holder);
        return super.getConvertView();
    }

    @Override
    public void fitDatas(int position) {
        super.fitDatas(position);
        fill(position);
        RippleUtils.apply(this.rippleHolder);
    }

    @Override
    public void fitEvents(int position) {
        super.fitEvents(position);

        // Reapplied on every fitEvents call; TextView.setTextSize(float) takes scaled pixels, so
        // 17 follows the user's font scale.
        holder.content.setTextSize(17);

        // 矫正点击事件边界
        checkNotNullAndSetListener(holder.content, null);
        checkNotNullAndSetListener(holder.videoDes, null);
        checkNotNullAndSetListener(playerHolder.playerLayout, null);
        holder.content.setClickable(false);
        holder.videoDes.setClickable(false);
        playerHolder.playerLayout.setClickable(false);

        // The ripple view gets the provider's listener directly rather than this render, so taps
        // on it skip this class's onClick.
        this.rippleHolder.setOnClickListener(this.dataProvider.getClickListener());
    }

    public void fill(int position) {

        // The ripple view carries the row position, the same tag the other renders put on their
        // click targets.
        this.rippleHolder.setTag(Integer.valueOf(position));

        final POChannel channel = getItemChannel(position);

        holder.setTopics(channel);
        holder.headerLayout.setVisibility(View.VISIBLE);

        if (holder != null && channel != null) {
            bindChannel(channel);

            String title = "";
            // Title order is ftitle if non-empty, else title, else empty. A blank result hides the
            // content view instead of showing an empty line.
            if (StringUtils.isNotEmpty(channel.ftitle)) {
                title = channel.ftitle;
            } else if (StringUtils.isNotEmpty(channel.title)) {
                title = channel.title;
            }

            if (StringUtils.isBlank(title)) {
                holder.content.setVisibility(View.GONE);
            } else {
                // 在这里处理表情！
                holder.content.setVisibility(View.VISIBLE);
                // The spanned text is set directly so the emoticon spans are kept.
                holder.content.setText(EmoticonHelper.addEmoticonSpans(context, title));
            }

            // A repost is recognised by the type string "forward"; calling equals on type needs it
            // to be non-null.
            if (getItemChannel(position).type.equals("forward")) {
                POForward f = channel.forward;

                // Repost rows give the top layout the color_f5f5f5 background and show the forward
                // header.
                infoHolder.topLayout.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
                attentionHolder.layout.setVisibility(View.VISIBLE);

                if (f != null && f.user != null) {
                    CharSequence span = EmoticonHelper.addEmoticonSpans(getContext(), f.forwardText);
                    // The header is built as HTML and parsed by Html.fromHtml. The nickname is
                    // HTML-encoded so markup characters in it show as text, for example "a&b"
                    // becomes "a&amp;b" and displays as "a&b". It is followed by " | ", the
                    // relative forward time, the repost string, and the forward text inside a font
                    // tag.
                    String formatlay = new StringBuilder()
                            .append(TextUtils.htmlEncode(String.valueOf(f.user.nickname)))
                            .append(" | ")
                            .append(DateUtils.formatTimeAgo(f.forwardTime, context))
                            .append(context.getString(R.string.repost))
                            .append("   <font color=\"#23232b\">")
                            .append(span)
                            .append("</font>").toString();
                    attentionHolder.description.setText(Html.fromHtml(formatlay));

                    ImageLoader.displayImage(attentionHolder.icon, Uri.parse(f.user.icon));
                    FeedViewHelper.setVerifiedBadge(attentionHolder.sinaVerifiedIcon, f.user.talent_v,
                            f.user.sinaV);

                    // Location and time are hidden only when the forwarding user is known.
                    // Otherwise they keep their previous visibility.
                    holder.location.setVisibility(View.GONE);
                    holder.time.setVisibility(View.GONE);
                }

                // 设置padding
                int emotion_h = ConvertUtils.toPixelsFromDp(getContext(), 15F);
                ConvertUtils.toPixelsFromDp(getContext(), 5F);
                int emotion_v = ConvertUtils.toPixelsFromDp(getContext(), 10F);
                // Repost rows pad the content 15dp left and right and 10dp top and bottom. The
                // plain branch below uses the same sides and top but no bottom padding.
                holder.content.setPadding(emotion_h, emotion_v, emotion_h, emotion_v);
            } else {

                // 设置padding
                int emotion_h = ConvertUtils.toPixelsFromDp(getContext(), 15F);
                ConvertUtils.toPixelsFromDp(getContext(), 5F);
                int emotion_v = ConvertUtils.toPixelsFromDp(getContext(), 10F);
                holder.content.setPadding(emotion_h, emotion_v, emotion_h, 0);

                // Plain posts hide the forward header, show the top layout and set the location
                // text to color_666666. The repost branch does not touch that color.
                attentionHolder.layout.setVisibility(View.GONE);
                infoHolder.topLayout.setVisibility(View.VISIBLE);
                holder.location.setTextColor(getResources().getColor(R.color.color_666666));
            }
        }
    }

    protected void bindChannel(final POChannel p) {
        // For reposts, the update time is hidden and the relation button is bound to the channel's
        // suid. The callback writes the new relation into the channel before restyling the button,
        // so the channel keeps the latest value for later binds.
        if (p.type.equals("forward")) {
            infoHolder.updateTime.setVisibility(View.GONE);

            RelationButtons.bindChannelRelation(context, new RelationCallback() {
                @Override
                public void onResult(int status, int channelPosition, Object valueObject, String msg) {
                    // valueObject is cast to Integer as the new relation value; any other type
                    // throws ClassCastException here.
                    p.relation = ((Integer) valueObject).intValue();
                    RelationButtons.applyRelationStyle(context,
                            SingleAttentionRender.this.infoHolder.relation, ((Integer) valueObject).intValue(), msg);
                }
            }, this.infoHolder.relation, p, p.suid);

            String channelSuid = p.suid;
            String suid = VideoApplication.getUserSuid();
            // Hides the relation button when the channel's suid equals the current user's suid
            // from VideoApplication. Both must be non-empty for the comparison, so a user's own
            // reposts show no relation button.
            if (StringUtils.isNotEmpty(channelSuid) && StringUtils.isNotEmpty(suid)
                    && channelSuid.equals(suid)) {
                infoHolder.relation.setVisibility(View.GONE);
            }
        } else {
            // Plain posts hide the relation button, and the update time shows how long ago
            // ext_finish_time was.
            infoHolder.relation.setVisibility(View.GONE);
            infoHolder.updateTime.setText(DateUtils.formatTimeAgo(p.ext_finish_time, context));
        }
    }

}
