package com.yixia.videoeditor.message.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.MessageApi;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.commom.net.response.DataResult;
import com.yixia.videoeditor.commom.utils.ConvertUtils;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.commom.utils.ViewUtils;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.po.POAds;
import com.yixia.videoeditor.po.Remind;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import com.yixia.videoeditor.ui.base.RelationCallback;
import com.yixia.videoeditor.ui.base.widget.PagePullFragment;
import com.yixia.videoeditor.ui.find.InternalBrowserActivity;
import com.yixia.videoeditor.ui.find.topic.TopicActivity3;
import com.yixia.videoeditor.ui.helper.EventReporter;
import com.yixia.videoeditor.ui.view.listview.PullRefreshAndLoadMoreListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class MessageIndexFragment extends PagePullFragment<POAds> implements View.OnClickListener, RelationCallback {

    /**
     * 消息的显示布局，当未登录时，隐藏
     */
    private RelativeLayout listLayout;
    /**
     * 点赞次数
     */
    private TextView likeNumView;
    /**
     * 评论次数
     **/
    private TextView commentNumView;
    /**
     * at和转发
     **/
    private TextView atFollowNumView;
    /**
     * 系统通知
     **/
    private TextView notificationNumView;
    /**
     * 新朋友
     **/
    private TextView newFriendNumView;

    private int pendingCount = 0;


    private int likeCount;
    private int commentCount;
    private int forwardCount;
    private int sysMessageCount;
    private int fansCount;
    private int atCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_index, parent, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        titleLeftText.setVisibility(View.VISIBLE);
        titleLeftText.setOnClickListener(this);

        titleText.setText(R.string.message_title);


        listLayout = (RelativeLayout) view.findViewById(R.id.list_layout);
        getVideoTag(view);

        getActivity().registerReceiver(tabsReceiver, new IntentFilter(getString(R.string.notification_yixia_fragment_tabs_activity)));
        refreshBadges();
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {// 没有网络
            ToastUtils.showNetworkErrorToast();
        } else {
            refresh();
        }

        getBaseActivity().pageStart(getActivity(), 321);

    }

    @Override
    public void onResume() {
        super.onResume();
        getBaseActivity().pageResume(321);

    }

    public void refreshBadges() {
        if (application != null && application.remind != null) {
            Remind remind = application.remind;
            likeCount = remind != null ? remind.like.cnt : 0;
            commentCount = remind != null ? remind.comment.cnt : 0;
            atCount = remind != null ? remind.atMessage.cnt : 0;
            sysMessageCount = remind != null ? (remind.sysMessage != null ? remind.sysMessage.cnt : 0) : 0;
            sysMessageCount += remind != null ? (remind.weiboFriend != null ? remind.weiboFriend.cnt : 0) : 0;
            fansCount = remind != null ? remind.fans.cnt : 0;
            forwardCount = remind != null ? remind.forward.cnt : 0;
            atCount += forwardCount;

            if (likeNumView != null && commentNumView != null && atFollowNumView != null && notificationNumView != null && newFriendNumView != null) {


                if (likeCount > 0) {
                    likeNumView.setVisibility(View.VISIBLE);
                    likeNumView.setText(likeCount > 99 ? "99+" : "" + likeCount);
                    setBadgeStyle(likeNumView);
                } else {
                    likeNumView.setVisibility(View.GONE);
                }
                // 评论数量
                if (commentCount > 0) {
                    commentNumView.setVisibility(View.VISIBLE);
                    commentNumView.setText(commentCount > 99 ? "99+" : "" + commentCount);
                    setBadgeStyle(commentNumView);
                } else {
                    commentNumView.setVisibility(View.GONE);
                }
                // at数量
                if (atCount > 0) {
                    atFollowNumView.setVisibility(View.VISIBLE);
                    atFollowNumView.setText(atCount > 99 ? "99+" : "" + atCount);
                    setBadgeStyle(atFollowNumView);
                } else {
                    atFollowNumView.setVisibility(View.GONE);
                }
                // 系统通知数量
                if (sysMessageCount > 0) {
                    notificationNumView.setVisibility(View.VISIBLE);
                    notificationNumView.setText(sysMessageCount > 99 ? "99+" : "" + sysMessageCount);
                    setBadgeStyle(notificationNumView);
                } else {
                    notificationNumView.setVisibility(View.GONE);
                }
                // 新朋友数量
                if (fansCount > 0) {
                    newFriendNumView.setVisibility(View.VISIBLE);
                    newFriendNumView.setText(fansCount > 99 ? "99+" : "" + fansCount);
                    setBadgeStyle(newFriendNumView);
                } else {
                    newFriendNumView.setVisibility(View.GONE);
                }

            } else {
                // 列表头部未加载完成时，隐藏已显示的数量提示
                if (newFriendNumView != null && newFriendNumView.getVisibility() == View.VISIBLE) {
                    newFriendNumView.setVisibility(View.GONE);
                }

                if (likeNumView != null && likeNumView.getVisibility() == View.VISIBLE) {
                    likeNumView.setVisibility(View.GONE);
                }
                if (commentNumView != null && commentNumView.getVisibility() == View.VISIBLE) {
                    commentNumView.setVisibility(View.GONE);
                }
                if (atFollowNumView != null && atFollowNumView.getVisibility() == View.VISIBLE) {
                    atFollowNumView.setVisibility(View.GONE);
                }
                if (notificationNumView != null && notificationNumView.getVisibility() == View.VISIBLE) {
                    notificationNumView.setVisibility(View.GONE);
                }
            }

        }

    }

    /**
     * 清除点赞、评论、@、好友的提醒红点
     *
     * @see Remind
     */
    private void clearBadge(int type, int count) {
        if (application != null && application.remind != null && count > 0) {
            Remind remind = application.remind;
            remind.messageCnt -= count;
            getActivity().sendBroadcast(new Intent(getString(R.string.notification_yixia_fragment_tabs_activity)));
            application.saveRemind();
            switch (type) {
                case 0:
                    if (newFriendNumView != null && newFriendNumView.getVisibility() == View.VISIBLE) {
                        newFriendNumView.setVisibility(View.GONE);
                    }
                    fansCount = 0;
                    remind.fans.cnt = 0;
                    break;
                case 1:
                    if (likeNumView != null && likeNumView.getVisibility() == View.VISIBLE) {
                        likeNumView.setVisibility(View.GONE);
                    }
                    likeCount = 0;
                    remind.like.cnt = 0;
                    break;
                case 2:
                    if (commentNumView != null && commentNumView.getVisibility() == View.VISIBLE) {
                        commentNumView.setVisibility(View.GONE);
                    }
                    commentCount = 0;
                    remind.comment.cnt = 0;
                    break;
                case 3:
                    if (atFollowNumView != null && atFollowNumView.getVisibility() == View.VISIBLE) {
                        atFollowNumView.setVisibility(View.GONE);
                    }
                    atCount = 0;
                    remind.atMessage.cnt = 0;
                    break;
                case 4:
                    if (notificationNumView != null && notificationNumView.getVisibility() == View.VISIBLE) {
                        notificationNumView.setVisibility(View.GONE);
                    }
                    sysMessageCount = 0;
                    if (remind.sysMessage != null) {
                        remind.sysMessage.cnt = 0;
                    }
                    if (remind.weiboFriend != null) {
                        remind.weiboFriend.cnt = 0;
                    }
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    newFriendNumView.setVisibility(View.GONE);
                    break;
                case 1:
                    likeNumView.setVisibility(View.GONE);
                    break;
                case 2:
                    commentNumView.setVisibility(View.GONE);
                    break;
                case 3:
                    atFollowNumView.setVisibility(View.GONE);
                    break;
                case 4:
                    notificationNumView.setVisibility(View.GONE);
                    break;
            }
        }

    }

    @Override
    protected void onPreLoad() {
        super.onPreLoad();
        refreshBadges();
    }

    private void getVideoTag(View view) {
        View lineHeaderVideo = LayoutInflater.from(getActivity()).inflate(R.layout.message_header, null);
        likeNumView = (TextView) lineHeaderVideo.findViewById(R.id.tv_like_num);
        commentNumView = (TextView) lineHeaderVideo.findViewById(R.id.tv_comment_num);
        atFollowNumView = (TextView) lineHeaderVideo.findViewById(R.id.tv_at_follow_num);
        notificationNumView = (TextView) lineHeaderVideo.findViewById(R.id.tv_notification_num);
        newFriendNumView = (TextView) lineHeaderVideo.findViewById(R.id.tv_newfriend_num);
        // 绑定事件
        lineHeaderVideo.findViewById(R.id.rl_like).setOnClickListener(this);
        lineHeaderVideo.findViewById(R.id.rl_comment).setOnClickListener(this);
        lineHeaderVideo.findViewById(R.id.rl_at).setOnClickListener(this);
        lineHeaderVideo.findViewById(R.id.rl_notification).setOnClickListener(this);
        lineHeaderVideo.findViewById(R.id.rl_newfriend).setOnClickListener(this);

        ((PullRefreshAndLoadMoreListView) listView).addHeaderView(lineHeaderVideo);
    }

    @Override
    protected void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    protected void onLoadResult(List<POAds> result, String exception) {
        super.onLoadResult(result, exception);
        if (isAdded()) {
        }
    }

    private void setBadgeStyle(TextView target) {
        String targetNum = target.getText().toString().trim();
        int targetTextLenth = targetNum.length();

        if (targetNum != null) {
            if (targetTextLenth > 0 && targetTextLenth == 1) {
                target.setTextSize(12);
                target.setPadding(ConvertUtils.toPixelsFromDp(getActivity(), 5f), ConvertUtils.toPixelsFromDp(getActivity(), 2f), ConvertUtils.toPixelsFromDp(getActivity(), 5f), ConvertUtils.toPixelsFromDp(getActivity(), 2f));

            } else if (targetTextLenth > 1 && targetTextLenth <= 2) {//两个字符
                target.setTextSize(12);
                target.setPadding(ConvertUtils.toPixelsFromDp(getActivity(), 4f), ConvertUtils.toPixelsFromDp(getActivity(), 3f), ConvertUtils.toPixelsFromDp(getActivity(), 4f), ConvertUtils.toPixelsFromDp(getActivity(), 3f));
            } else {
                target.setTextSize(12);
                target.setPadding(ConvertUtils.toPixelsFromDp(getActivity(), 3f), ConvertUtils.toPixelsFromDp(getActivity(), 4f), ConvertUtils.toPixelsFromDp(getActivity(), 3f), ConvertUtils.toPixelsFromDp(getActivity(), 4f));
            }

        }
    }

    @Override
    protected boolean isLoadEnded() {
        return true;
    }

    @Override
    protected void onLoadFinished() {
        super.onLoadFinished();
        loadingView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

    }

    private POAds currentAd;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        currentAd = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.message_ads_item, null);
        }
        SimpleDraweeView view = (SimpleDraweeView) ViewUtils.findViewCached(convertView, R.id.img_ads);
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) view.getLayoutParams();
        para.width = DeviceUtils.getScreenWidth(VideoApplication.getInstance());
        para.height = DeviceUtils.getScreenWidth(VideoApplication.getInstance()) * 77 / 355;
        para.bottomMargin = ConvertUtils.toPixelsFromDp(getActivity(), 6f);
        para.topMargin = ConvertUtils.toPixelsFromDp(getActivity(), 29f);
        view.setOnClickListener(this);

        //显示广告内容
        if (currentAd.isShowMessageAd && StringUtils.isNotEmpty(currentAd.pic)) {
            view.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(view, ImageLoader.parseUri(currentAd.pic));
        } else {
            view.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    protected List<POAds> loadPage(int pageIndex, int pageSize)
            throws Exception {
        DataResult<POAds> result = MessageApi.getDefaultAds();// 消息页的默认广告
        return result != null ? result.result : new ArrayList<POAds>(0);
    }

    @Override
    public void onTaskResult(int type, int resultCode, Object action,
                             String transaction) {
        switch (type) {
            case 1:
                notifyDataChanged();
                break;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data != null) {
            if (data.equals("login_success")) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {// 没有网络
                    ToastUtils.showNetworkErrorToast();
                } else {
                    refresh();
                }
                listLayout.setVisibility(View.VISIBLE);

            } else if (data.equals("logout_succss")) {
                // 隐藏消息的显示布局。
                listLayout.setVisibility(View.GONE);
            } else if (data.equals(6)) { //消息提醒数量
                refreshBadges();
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleLeft:// 点击左上角退出按钮
                finishWithAnimation();
                break;
            // 进入对应的消息列表
            case R.id.img_ads:// 广告图片
                isNetworkReady();
                EventReporter.reportMessagesClick(getActivity(), "img_ads");
                break;
            case R.id.rl_newfriend:// 新朋友界面
            {
                clearBadge(0, fansCount);
                Intent newFriendView = new Intent(getActivity(), MessageIndexActivity.class);
                newFriendView.putExtra("title", getString(R.string.message_newfriend_lable));
                newFriendView.putExtra("type", "follow");
                startActivity(newFriendView);
                EventReporter.reportMessagesClick(getActivity(), "follow");
            }
            break;
            case R.id.rl_like: {// 赞界面
                clearBadge(1, likeCount);
                Intent likeView = new Intent(getActivity(), MarkMessageActivity.class);
                likeView.putExtra("title", getString(R.string.message_like_lable));
                likeView.putExtra("type", "like");
                startActivity(likeView);
                EventReporter.reportMessagesClick(getActivity(), "like");
            }

            break;
            case R.id.rl_comment: // 评论界面
            {
                clearBadge(2, commentCount);
                Intent commentView = new Intent(getActivity(), MessageIndexActivity.class);
                commentView.putExtra("title", getString(R.string.message_comment_lable));
                commentView.putExtra("type", "comment");
                startActivity(commentView);
                EventReporter.reportMessagesClick(getActivity(), "comment");
            }
            break;
            case R.id.rl_at:// AT界面
            {
                clearBadge(3, atCount);
                Intent atOrFollowView = new Intent(getActivity(), MessageIndexActivity.class);
                atOrFollowView.putExtra("title", getString(R.string.message_at_lable));
                atOrFollowView.putExtra("type", "atme");
                startActivity(atOrFollowView);
                EventReporter.reportMessagesClick(getActivity(), "atme");
            }
            break;
            case R.id.rl_notification: // 系统通知
            {
                clearBadge(4, sysMessageCount);
                Intent notificationView = new Intent(getActivity(), MessageIndexActivity.class);
                notificationView.putExtra("title", getString(R.string.message_notification_lable));
                notificationView.putExtra("type", "msg");
                startActivity(notificationView);
                EventReporter.reportMessagesClick(getActivity(), "msg");
            }
            break;
            case R.id.login:
                ((FragmentTabsActivity) getActivity()).showLoginPage();
                break;
        }
    }


    /**
     * 根据广告的类型跳转到对应页面
     */
    private void isNetworkReady() {
        if (currentAd != null || isAdded() || getActivity() != null) {
            Intent intent = new Intent();
            if (currentAd == null || !StringUtils.isEmpty(currentAd.urlMessageType)) {
                if (currentAd.urlMessageType.equals("out_url")) {// 外链接
                    if (currentAd.urlMessageData.startsWith("http://") || currentAd.urlMessageData.startsWith("https://")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentAd.urlMessageData)));
                    }
                } else if (currentAd.urlMessageType.equals("stpid")) {// 话题
                    intent.putExtra("stpId", currentAd.urlMessageData);
                    intent.setClass(getActivity(), TopicActivity3.class);
                    startActivity(intent);
                } else if (currentAd.urlMessageType.equals("suid")) {// 用户页
                    intent.putExtra("suid", currentAd.urlMessageData);
                    intent.setClass(getActivity(), MyPage.class);
                    startActivity(intent);
                } else if (currentAd.urlMessageType.equals("category")) {// 分类模块
                    intent.putExtra("stpId", currentAd.urlMessageData);
                    intent.setClass(getActivity(), TopicActivity3.class);
                    startActivity(intent);
                } else if (currentAd.urlMessageType.equals("scid")) {// 视频ID
                    VideoDetailActivity1.launchByScid(getActivity(), currentAd.urlMessageData);
                } else if (currentAd.urlMessageType.equals("none")) {// 无地址
                    return;
                } else if (currentAd.urlMessageType.equals("in_url")) {//内链接
                    intent.putExtra("url", currentAd.urlMessageData);
                    intent.putExtra("needRefresh", true);
                    intent.setClass(getActivity(), InternalBrowserActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    private final BroadcastReceiver tabsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                if (action.equals(getString(R.string.notification_yixia_fragment_tabs_activity))) {
                    refreshBadges();
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (tabsReceiver != null && getActivity() != null)
            getActivity().unregisterReceiver(tabsReceiver);
    }
}
