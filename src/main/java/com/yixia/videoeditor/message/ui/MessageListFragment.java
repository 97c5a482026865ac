/*
 * Shows a paged list of one kind of message notification fetched from MessageApi, drawing each row
 * according to the message's type and sending taps to user pages, the video detail screen, deep
 * links or a comment action menu. The fragment arguments set messageType, the title and title-bar
 * visibility before the first refresh, and messageType then drives both the server query in
 * loadPage and the empty-state text. onPreLoad and onLoadResult switch between the loading view,
 * the list and the empty view around each load. Tapping an avatar finds its row through the
 * position stored in the avatar's tag by getView, and the comment menu deletes comments in the
 * background before removing the row.
 */
package com.yixia.videoeditor.message.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.MessageApi;
import com.yixia.videoeditor.base.common.helper.DeepLinkHandler;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.commom.net.response.BaseResponse;
import com.yixia.videoeditor.commom.net.response.DataResult;
import com.yixia.videoeditor.commom.utils.ConvertUtils;
import com.yixia.videoeditor.commom.utils.DateUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.detail.api.CommentService;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.po.POMessage;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.base.widget.PagePullFragment;
import com.yixia.videoeditor.ui.helper.EmoticonHelper;
import com.yixia.videoeditor.ui.view.CommentTextView;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;
import com.yixia.widget.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the list host and the row adapter, and serves as the click listener that getView
 * attaches to every avatar.
 */
public class MessageListFragment extends PagePullFragment<POMessage> implements View.OnClickListener {

    /**
     * Passed as the "OpenType" extra when the reply option of the comment menu opens
     * VideoDetailActivity1.
     */
    private static final int MSG_SHOW_COMMENT_LIST = 2;
    /**
     * Comes from the "type" argument and is null when no arguments are given. It is sent to
     * MessageApi on every page load and picks the empty-state text.
     */
    private String messageType;
    private DataResult<POMessage> cachedResult = null;
    /**
     * Holds the response from the most recent loadPage call and is replaced on every page.
     */
    private DataResult<POMessage> messageResult;
    /**
     * Defaults to true, so a fragment created without arguments still shows its title bar.
     */
    private boolean showTitle = true;
    private String title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the returned view is attached to the container by the
        // fragment machinery.
        return inflater.inflate(R.layout.fragment_message_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base call runs first because titleLayout, titleText, noDataView, loadingView and
        // listView are inherited fields used below.
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read before refresh() runs, so the first load already sees messageType.
        // With no arguments the title and type stay null and showTitle stays true.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            messageType = getArguments().getString("type");
            showTitle = getArguments().getBoolean("isShowTitle", true);
        }

        titleLayout.setVisibility(showTitle ? View.VISIBLE : View.GONE);

        titleLeftText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithAnimation();
            }
        });

        // A missing or empty "title" argument falls back to the generic message title.
        if (StringUtils.isNotEmpty(title)) {
            titleText.setText(title);
        } else {
            titleText.setText(R.string.message_title);
        }
        // Nothing loads for a logged-out user. The list stays empty until refresh is called again,
        // for example by tapping the empty view.
        if (VideoApplication.isLoggedIn()) {
            refresh();
        }
        setEmptyHint(messageType);
    }

    /**
     * Picks the empty-state text from the message type. "like" and "cmt_like" share one string,
     * and "msg", null and any unknown type share another. For example, "follow" gives
     * messages_nothing_follow.
     */
    private void setEmptyHint(String type) {
        String noData;
        if (StringUtils.equals(type, "comment")) {
            noData = getString(R.string.messages_nothing_comment);
        } else if (StringUtils.equals(type, "atme")) {
            noData = getString(R.string.messages_nothing_atme);
        } else if (StringUtils.equals(type, "follow")) {
            noData = getString(R.string.messages_nothing_follow);
        } else if (StringUtils.equals(type, "like")) {
            noData = getString(R.string.messages_nothing_like);
        } else if (StringUtils.equals(type, "cmt_like")) {
            noData = getString(R.string.messages_nothing_like);
        } else if (StringUtils.equals(type, "msg")) {
            noData = getString(R.string.messages_nothing_msg);
        } else {
            noData = getString(R.string.messages_nothing_msg);
        }

        // Centers the empty view in its parent, puts the no_push drawable above the text with 10dp
        // of padding, and uses lable_message_tips if the chosen string resource is empty.
        if (noDataView != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);

            Drawable step1 = getResources().getDrawable(R.drawable.no_push);
            noDataView.setCompoundDrawablesWithIntrinsicBounds(null,
                    step1, null, null);
            noDataView.setCompoundDrawablePadding(ConvertUtils.dpIntToPx(10));
            noDataView.setText(StringUtils.isNotEmpty(noData) ? noData
                    : getString(R.string.lable_message_tips));
            noDataView.setTextColor(getActivity().getResources().getColor(R.color.color_919191));
            noDataView.setLayoutParams(lp);
            // Tapping the empty view reloads the list, which gives the user a retry after an empty
            // or failed load.
            noDataView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    refresh();
                }
            });
        }
    }

    @Override
    protected void onPreLoad() {
        super.onPreLoad();
        if (firstLoad || (null != noDataView && noDataView.isShown())) {
            loadingView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);

        }

    }

    @Override
    protected void onLoadResult(List<POMessage> messages, String pageText) {
        super.onLoadResult(messages, pageText);
        if (isAdded()) {
            loadingView.setVisibility(View.GONE);
            if (null == messages || messages.size() == 0 || StringUtils.isNotEmpty(pageText)) {
                listView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the avatar id is handled. Its tag holds the row position set in getView, and a tag
        // that does not parse as an int becomes -1.
        switch (v.getId()) {
            case R.id.icon:
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showNetworkErrorToast();
                } else {
                    POMessage value = getItem(ConvertUtils.parseIntOrDefault(v.getTag().toString(), -1));
                    this.onMessageClick(value);
                }
                break;
        }
    }

    /**
     * True only when the comment's channel has a non-empty suid equal to the logged-in user's
     * suid. A null message or an empty channel suid gives false.
     */
    protected boolean isMyComment(POMessage msg) {
        if (msg != null && !StringUtils.isNullOrEmpty(msg.channel.suid)) {
            return msg.channel.suid.equals(VideoApplication.getUserSuid());
        }

        return false;
    }

    /**
     * Avatar taps on "comment" rows open the sender's page only when the sender has a non-empty
     * suid. "atme" and "msg" rows use comment.user, and "forward", "follow", "like" and "cmt_like"
     * rows use comment.fromUser. Any other type, such as "donate" or "activity", does nothing. For
     * the listed types MyPage is still started without nick or suid extras when the chosen user is
     * missing.
     */
    private void onMessageClick(POMessage comment) {
        String type = comment.type;
        if ("comment".equals(type)) {//////评论消息
            if (comment != null && comment.fromUser != null && StringUtils.isNotEmpty(comment.fromUser.suid)) {
                if (comment.fromUser != null) {
                    openUserPage(comment.fromUser);
                }
            }
            return;
        }
        Intent intent = new Intent(getActivity(), MyPage.class);
        if ("atme".equals(type)) {
            if (null != comment.user && StringUtils.isNotEmpty(comment.user.suid)) {
                intent.putExtra("nick", comment.user.nickname);
                intent.putExtra("suid", comment.user.suid);
            }
        } else if ("forward".equals(type) || "follow".equals(type) || "like".equals(type) || "cmt_like".equals(type)) {
            if (null != comment.fromUser && StringUtils.isNotEmpty(comment.fromUser.suid)) {
                intent.putExtra("nick", comment.fromUser.nickname);
                intent.putExtra("suid", comment.fromUser.suid);
            }
        } else if ("msg".equals(type)) {
            // The extras are left out only when the message is both a warning and has the action
            // "sys".
            if (!comment.isWarn() || !StringUtils.equals("sys", comment.action))
                if (null != comment.user && StringUtils.isNotEmpty(comment.user.suid)) {
                    intent.putExtra("nick", comment.user.nickname);
                    intent.putExtra("suid", comment.user.suid);
                }
        } else {
            return;
        }
        startActivity(intent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final POMessage comment = this.getItem(position);
        if (null == convertView) {
            convertView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.list_item_message, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (comment != null) {
            holder.bigIcon.setVisibility(View.GONE);
            holder.vipIcon.setVisibility(View.GONE);
            holder.arrowRight.setVisibility(View.VISIBLE);
            holder.picture.setVisibility(View.GONE);
            holder.pauseIcon.setVisibility(View.GONE);
            holder.newMessageTips.setVisibility(View.GONE);
            holder.warnIcon.setVisibility(View.GONE);
            // The summary and avatar both carry the row position in their tags. The avatar tag,
            // set after the type branches, is what onClick reads.
            holder.summary.setTag(position);
            holder.avatar.setOnClickListener(this);
            holder.updateTime.setText(DateUtils.formatTimeAgo(comment.createTime, getActivity()));
            String type = comment.type;
            if ("comment".equals(type)) {////评论
                holder.arrowRight.setVisibility(View.GONE);
                // A comment whose sender has this fixed suid shows weiboNick instead of the
                // sender's nickname. Any other comment shows the sender's nickname, or no name
                // when the sender is missing.
                if (comment.fromUser != null && StringUtils.isNotEmpty(comment.fromUser.suid) && "z0OkUePa49LqXiPO".equals(comment.fromUser.suid)) {
                    holder.nickname.setText(comment.weiboNick);
                } else {
                    holder.nickname.setText(comment.fromUser != null ? comment.fromUser.nickname : "");
                }
                // The nickname is set before this call because stripAtPrefix reads it back from
                // the view, so the same name that is shown is the one removed from the front of
                // the content.
                holder.summary.setText(EmoticonHelper.addEmoticonSpans(getActivity(),
                        stripAtPrefix(comment.content, holder.nickname.getText().toString())));
                FeedViewHelper.linkMentions(getActivity(), holder.summary, position, convertView, null);
                // The avatar is made visible and loaded only when the sender has an icon URL. The
                // same rule applies to the channel picture below.
                if (null != comment.fromUser && StringUtils.isNotEmpty(comment.fromUser.icon)) {
                    holder.avatar.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(holder.avatar, Uri.parse(comment.fromUser.icon));
                }
                if (null != comment.channel && StringUtils.isNotEmpty(comment.channel.getPic())) {
                    holder.picture.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(holder.picture, Uri.parse(comment.channel.getPic()));
                }
                holder.pauseIcon.setVisibility(View.GONE);
                if (comment.fromUser != null) {
                    FeedViewHelper.setVerifiedBadgeLarge(holder.vipIcon, comment.fromUser.talent_v, comment.fromUser.sinaV);
                }
            } else if ("atme".equals(type)) {////@我了
                if (null != comment.user) {
                    holder.nickname.setText(comment.user.nickname);
                    if (StringUtils.isNotEmpty(comment.user.icon)) {
                        holder.avatar.setVisibility(View.VISIBLE);
                        ImageLoader.displayImage(holder.avatar, Uri.parse(comment.user.icon));
                    }
                    FeedViewHelper.setVerifiedBadgeLarge(holder.vipIcon, comment.user.talent_v, comment.user.sinaV);
                }
                holder.arrowRight.setVisibility(View.GONE);
                // For "@me" rows the picture slot is made visible even when the channel has no
                // picture to load into it.
                holder.picture.setVisibility(View.VISIBLE);
                if (null != comment.channel && StringUtils.isNotEmpty(comment.channel.getPic())) {
                    holder.picture.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(holder.picture, Uri.parse(comment.channel.getPic()));
                }
                holder.summary.setText(EmoticonHelper.addEmoticonSpans(getActivity(),
                        stripAtPrefix(comment.content, holder.nickname.getText().toString())));
                FeedViewHelper.linkMentions(getActivity(), holder.summary, position, convertView, null);
            } else if ("forward".equals(type)) {/////被转发了
                if (null != comment.fromUser && null != comment.channel) {
                    // A forward row is filled in only when both sender and channel exist. The
                    // summary is a fixed string, and the nickname line carries "nickname:content"
                    // with emoticons, so nickname "A" and content "hi" show "A:hi".
                    holder.summary.setText(R.string.message_forward_summary);
                    if (StringUtils.isNotEmpty(comment.fromUser.icon)) {
                        holder.avatar.setVisibility(View.VISIBLE);
                        ImageLoader.displayImage(holder.avatar, Uri.parse(comment.fromUser.icon));
                    }
                    holder.arrowRight.setVisibility(View.GONE);
                    if (StringUtils.isNotEmpty(comment.channel.getPic())) {
                        holder.picture.setVisibility(View.VISIBLE);
                        ImageLoader.displayImage(holder.picture, Uri.parse(comment.channel.getPic()));
                    }
                    holder.pauseIcon.setVisibility(View.GONE);
                    holder.nickname.setText(EmoticonHelper.addEmoticonSpans(getActivity(), comment.fromUser.nickname + ":" + comment.content));
                    FeedViewHelper.setVerifiedBadgeLarge(holder.vipIcon, comment.fromUser.talent_v, comment.fromUser.sinaV);
                }
            } else if ("follow".equals(type)) {///关注了你
                if (null != comment.fromUser) {
                    holder.summary.setFocusable(false);
                    holder.nickname.setText(comment.fromUser.nickname);
                    holder.summary.setText(R.string.message_follow_summary);
                    if (StringUtils.isNotEmpty(comment.fromUser.icon)) {
                        holder.avatar.setVisibility(View.VISIBLE);
                        ImageLoader.displayImage(holder.avatar, Uri.parse(comment.fromUser.icon));
                    }
                    FeedViewHelper.setVerifiedBadgeLarge(holder.vipIcon, comment.fromUser.talent_v, comment.fromUser.sinaV);
                }
            } else if ("like".equals(type) || "cmt_like".equals(type)) {//赞了
                holder.summary.setFocusable(false);
                holder.arrowRight.setVisibility(View.GONE);
                if (null != comment.fromUser && null != comment.channel) {
                    holder.nickname.setText(comment.fromUser.nickname);
                    // The same row layout serves both like types, and only the summary string
                    // differs between a video like and a comment like.
                    holder.summary.setText("like".equals(type) ? R.string.message_like_summary : R.string.message_cmtlike_summary);
                    if (StringUtils.isNotEmpty(comment.fromUser.icon)) {
                        holder.avatar.setVisibility(View.VISIBLE);
                        ImageLoader.displayImage(holder.avatar, Uri.parse(comment.fromUser.icon));
                    }
                    if (StringUtils.isNotEmpty(comment.channel.getPic())) {
                        holder.picture.setVisibility(View.VISIBLE);
                        ImageLoader.displayImage(holder.picture, Uri.parse(comment.channel.getPic()));
                    }
                    if (StringUtils.isNotEmpty(comment.channel.getPic())) {
                        holder.picture.setVisibility(View.VISIBLE);
                        ImageLoader.displayImage(holder.picture, Uri.parse(comment.channel.getPic()));
                    }
                    holder.pauseIcon.setVisibility(View.GONE);
                    FeedViewHelper.setVerifiedBadgeLarge(holder.vipIcon, comment.fromUser.talent_v, comment.fromUser.sinaV);
                }
            } else if ("donate".equals(type)) {//打赏了
                // Donate rows get name, fixed summary and avatar only. No badge is set and the
                // arrow stays visible from the reset above.
                if (null != comment.fromUser) {
                    holder.nickname.setText(comment.fromUser.nickname);
                    holder.summary.setText(R.string.message_donate_summary);
                    if (StringUtils.isNotEmpty(comment.fromUser.icon)) {
                        holder.avatar.setVisibility(View.VISIBLE);
                        ImageLoader.displayImage(holder.avatar, Uri.parse(comment.fromUser.icon));
                    }
                }
            } else if ("activity".equals(type)) {
                holder.summary.setFocusable(false);
                holder.nickname.setText(R.string.lable_activity_notification);
                // Activity content is trimmed and every space is removed, so "  join now " becomes
                // "joinnow". The avatar always shows a fixed in-app resource URI.
                holder.summary.setText(StringUtils.trim(comment.content).replace(" ", "").trim());
                holder.avatar.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(holder.avatar, Uri
                        .parse("res:///2130837592"));
                holder.arrowRight.setVisibility(View.VISIBLE);
            } else if ("msg".equals(type)) {
                // A system "msg" row with no user or no icon falls back to the same resource
                // image, and with no nickname it falls back to the helper label string.
                holder.avatar.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(holder.avatar, comment.user != null && StringUtils.isNotEmpty(comment.user.icon) ? Uri.parse(comment.user.icon) : Uri
                        .parse("res:///2130837592"));
                holder.nickname.setText(comment.user != null && StringUtils.isNotEmpty(comment.user.nickname) ? comment.user.nickname : getString(R.string.lable_miaopai_helper));
                holder.summary.setText(EmoticonHelper.addEmoticonSpans(getActivity(), stripAtPrefix(comment.content, holder.nickname.getText().toString())));
                FeedViewHelper.linkMentions(getActivity(), holder.summary, position, convertView, null);
                // The warning check comes first, so a warning message never gets the invite badge
                // or the arrow handling of the later branches.
                if (comment.isWarn()) {
                    holder.warnIcon.setVisibility(View.VISIBLE);
                } else if (StringUtils.equals("invite", comment.action)) {
                    if (comment.user != null) {
                        FeedViewHelper.setVerifiedBadgeLarge(holder.vipIcon, comment.user.talent_v, comment.user.sinaV);
                    }
                } else if (StringUtils.equals("reward", comment.action) || StringUtils.equals("topic", comment.action)) {
                    holder.arrowRight.setVisibility(View.VISIBLE);
                    holder.summary.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    holder.arrowRight.setVisibility(View.GONE);
                    holder.summary.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
            // The tag is set after every type branch so that onClick can look the message up by
            // position.
            holder.avatar.setTag(position);
        }
        return convertView;
    }

    private String stripAtPrefix(String content, String nickName) {
        String atPrefix = "@" + nickName + " :";
        if (StringUtils.isNotEmpty(content) && content.startsWith(atPrefix)) {
            content = content.substring(atPrefix.length());
        }
        return content;
    }

    @Override
    protected void onItemSelected(AdapterView parent, View view, int pos, long id) {
        POMessage comment = getItem(pos);
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showNetworkErrorToast();
        } else {
            if (null != comment) {
                if (StringUtils.equals(comment.type, "activity")) {
                    openActivity(MessageActivity.class);
                } else if (StringUtils.equals(comment.type, "comment")) {
                    if (null != comment.channel && null != comment.fromUser
                            && StringUtils.isNotEmpty(comment.channel.scid)
                            && StringUtils.isNotEmpty(comment.fromUser.nickname) && StringUtils.isNotEmpty(comment.scmtid)) {
                        showCommentMenu(pos);
                    }
                } else if (StringUtils.equals(comment.type, "like") || StringUtils.equals(comment.type, "cmt_like")) {
                    if (null != comment.channel && StringUtils.isNotEmpty(comment.channel.scid)) {
                        VideoDetailActivity1.launchByScid(getActivity(), comment.channel.scid);
                    }
                } else if (StringUtils.equals(comment.type, "follow")) {
                    if (comment != null && comment.fromUser != null) {
                        openUserPage(comment.fromUser);
                    }
                } else if (StringUtils.equals(comment.type, "atme") || StringUtils.equals(comment.type, "forward")) {
                    if (null != comment.channel && StringUtils.isNotEmpty(comment.channel.scid)) {
                        VideoDetailActivity1.launchByScid(getActivity(), comment.channel.scid);
                    }
                } else if (StringUtils.equals(comment.type, "msg")) {
                    DeepLinkHandler.jumpByType(getActivity(), comment.action, comment.data);
                }
            }
        }
    }

    /**
     * Does nothing unless the user is non-null with a non-empty suid, and the nickname extra may
     * be null.
     */
    private void openUserPage(POUser fromUser) {
        if (fromUser != null && StringUtils.isNotEmpty(fromUser.suid)) {
            Intent intent = new Intent(getActivity(), MyPage.class);
            intent.putExtra("suid", fromUser.suid);
            intent.putExtra("nick", fromUser.nickname);
            startActivity(intent);
        }
    }

    @Override
    protected List<POMessage> loadPage(int pageIndex, int pageLimit) throws Exception {
        messageResult = MessageApi.getMessages(VideoApplication.getToken(), 0L, this.pageIndex, this.pageLimit, "", messageType);

        return (messageResult != null) ? messageResult.result : new ArrayList<POMessage>(0);
    }

    /**
     * Holds the views of one inflated row so getView looks each one up only once. It is stored as
     * the row's tag.
     */
    public class ViewHolder {

        public CommentTextView summary;
        public SimpleDraweeView avatar;
        public ImageView bigIcon;
        public TextView nickname;
        public ImageView vipIcon;
        public TextView updateTime;
        public SimpleDraweeView picture;
        public ImageView pauseIcon;
        public ImageView arrowRight;
        public ImageView newMessageTips;
        public ImageView warnIcon;

        public ViewHolder(View convertView) {
            avatar = (SimpleDraweeView) convertView.findViewById(R.id.icon);
            vipIcon = (ImageView) convertView.findViewById(R.id.sina_v);
            newMessageTips = (ImageView) convertView.findViewById(R.id.new_message_tips);
            bigIcon = (ImageView) convertView.findViewById(R.id.iconBig);
            picture = (SimpleDraweeView) convertView.findViewById(R.id.pic);
            nickname = (TextView) convertView.findViewById(R.id.nickname);
            summary = (CommentTextView) convertView.findViewById(R.id.summary);
            updateTime = (TextView) convertView.findViewById(R.id.updatetime);
            pauseIcon = (ImageView) convertView.findViewById(R.id.video_pause_ico);
            arrowRight = (ImageView) convertView.findViewById(R.id.arrow_right);
            warnIcon = (ImageView) convertView.findViewById(R.id.img_warn);
        }
    }

    /**
     * The dialog's click handler names the reply target with weiboNick when the sender has the
     * fixed suid, and with the sender's nickname otherwise. It does nothing when the comment has
     * no channel or no sender.
     */
    private void showCommentMenu(final int pos) {
        final POMessage comment = getItem(pos);
        final String[] items = getCommentMenuItems(comment);
        AlertDialog menuDlg = new AlertDialog.Builder(getActivity())
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if (comment != null) {
                            if (null != comment.channel) {
                                if ((comment.fromUser != null) && "z0OkUePa49LqXiPO".equals(comment.fromUser.suid)) {
                                    onCommentMenuSelected(which, items, comment.channel.scid, comment.scmtid, comment.toCommentId, comment.contentData, comment.channel.suid, comment.weiboNick, pos, dialog);
                                } else if (comment.fromUser != null) {
                                    onCommentMenuSelected(which, items, comment.channel.scid, comment.scmtid, comment.toCommentId, comment.contentData, comment.channel.suid, comment.fromUser.nickname, pos, dialog);
                                }
                            }
                        }
                    }
                }).create();
        // The menu can be dismissed by touching outside it, and in that case no action runs.
        menuDlg.setCanceledOnTouchOutside(true);
        menuDlg.show();
    }

    private String[] getCommentMenuItems(POMessage comment) {
        if (isMyComment(comment)) {
            return getResources().getStringArray(R.array.message_comment_my_dialog_list);
        } else {
            return getResources().getStringArray(R.array.message_comment_my_dialog_list);
        }
    }

    /**
     * The selected index chooses the action: 0 opens a reply, 1 deletes the comment, 2 opens the
     * video, 3 closes the menu, and -1 returns early without closing it. The reply answers the
     * comment itself in non-@ mode when toCommentId is empty, and otherwise targets toCommentId in
     * @ mode along with contentData as replyStr.
     */
    private void onCommentMenuSelected(int which, String[] items,
                                       String feedId, final String commentId, String toCommentId, final String contentData, String suid, String nickname, final int pos,
                                       DialogInterface dialog) {
        if (which == -1)
            return;
        if (which == 0) {
            Intent intent = new Intent(getActivity(), VideoDetailActivity1.class);
            intent.putExtra("scid", feedId);
            intent.putExtra("OpenType", MSG_SHOW_COMMENT_LIST);
            intent.putExtra("isShowReplyMode", true);
            intent.putExtra("suid", suid);
            if (toCommentId == null || TextUtils.isEmpty(toCommentId)) {
                intent.putExtra("toCommentId", commentId);
                intent.putExtra("isAtMode", false);
                intent.putExtra("atNickName", nickname);
            } else {
                intent.putExtra("toCommentId", toCommentId);
                intent.putExtra("isAtMode", true);
                intent.putExtra("atNickName", nickname);
                intent.putExtra("replyStr", contentData);
            }
            // The input prompt is the reply label followed by "@" and the nickname, so nickname
            // "Bob" gives the reply label plus "@Bob".
            intent.putExtra("inPutMsg", getString(R.string.fragmentdetail_reply) + "@" + nickname);
            startActivity(intent);
        } else if (which == 1) {
            // The delete request runs on a background thread, and handleResult runs on the main
            // thread through onPostExecute so it can touch the list and show toasts.
            new AsyncTask<Void, Void, BaseResponse>() {

                @Override
                protected BaseResponse doInBackground(Void... params) {
                    return fetchResult(params);
                }

                @Override
                protected void onPostExecute(BaseResponse result) {
                    handleResult(result);
                }

                protected BaseResponse fetchResult(Void... params) {
                    return new CommentService().removeComment(commentId, VideoApplication.getToken());
                }

                protected void handleResult(BaseResponse response) {
                    // This calls AsyncTask's own onPostExecute rather than the override above, so
                    // handleResult is not called again.
                    super.onPostExecute(response);
                    // Status 200 removes the row captured when the menu opened and refreshes the
                    // list, but only while the fragment is still added. The success toast shows
                    // either way. Any other status shows the server's error text, and a null
                    // response shows a generic failure.
                    if (response != null) {
                        if (response.status == 200) {
                            if (isAdded()) {
                                removeItemAt(pos);
                                notifyDataChanged();
                            }
                            ToastUtil.showShort(R.string.operation_success);
                        } else {
                            ToastUtil.showShortText(response.error);
                        }
                    } else {
                        ToastUtil.showShort(R.string.operation_error);
                    }
                }
            }.execute();
        } else if (which == 2) {
            VideoDetailActivity1.launchByScid(getActivity(), feedId);
        } else if (which == 3) {// 取消
            dialog.dismiss();
        }
        // The dialog is dismissed for every index except -1.
        dialog.dismiss();
    }
}
