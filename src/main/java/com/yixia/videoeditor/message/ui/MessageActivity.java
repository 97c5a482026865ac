/*
 * Lists activity notifications in a pull-to-page list and opens a target screen for each tapped
 * entry. MessageFragment's loadPage fetches a page through MessageApi and marks as unread every
 * message newer than a timestamp kept in preferences. It then saves a new timestamp so that later
 * loads compare against it. getView binds each message as a banner row, onItemSelected chooses a
 * destination by the message's type, and onPreLoad with onLoadResult switch among the loading,
 * list and empty views.
 */
package com.yixia.videoeditor.message.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.yixia.videoeditor.commom.net.response.DataResult;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.DateUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.commom.utils.ViewUtils;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.my.ui.SimpleWebView;
import com.yixia.videoeditor.po.POMessage;
import com.yixia.videoeditor.ui.base.SingleFragmentActivity;
import com.yixia.videoeditor.ui.base.widget.PagePullFragment;
import com.yixia.videoeditor.ui.find.topic.TopicActivity3;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new MessageFragment();
    }

    public static final class MessageFragment extends PagePullFragment<POMessage> implements
            View.OnClickListener {
        /**
         * Holds the last fetched page; unreadMessages is rebuilt from it on every load.
         */
        private DataResult<POMessage> messageResult;
        private ArrayList<POMessage> unreadMessages;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(
                    R.layout.fragment_message_message_activity, container,
                    false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            titleText.setText(R.string.fragment_message_activity_notification);
            titleLeftText.setVisibility(View.VISIBLE);
            titleLeftText.setOnClickListener(this);
            if (noDataView != null) {
                noDataView.setText(R.string.lable_message_tips);
            }
            // Loading starts as soon as the view exists; the empty view below doubles as a retry
            // button.
            refresh();

            noDataView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageFragment.this.refresh();
                }
            });
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.titleLeft:
                    finishWithAnimation();
                    break;
            }
        }

        @Override
        protected void onPreLoad() {
            super.onPreLoad();
            // The full loading state is shown only on the first load or when leaving the empty
            // view, so later pages keep the list on screen.
            if (firstLoad || noDataView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onLoadResult(List<POMessage> data, String errno) {
            super.onLoadResult(data, errno);
            if (isAdded()) {
                loadingView.setVisibility(View.GONE);
                // A null or empty page is treated like an error: the empty view shows errno when
                // one is given, otherwise the generic request-error string.
                if (data == null || data.size() == 0 || StringUtils.isNotEmpty(errno)) {
                    listView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                    noDataView.setText(StringUtils.isNotEmpty(errno) ? errno : getString(R.string.reqeust_error));
                } else {
                    listView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup paramViewGroup) {
            if (contentView == null) {
                contentView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.fragment_message_friend_itemactivity, null);
            }
            RelativeLayout relativeLayout = (RelativeLayout) ViewUtils.findViewCached(contentView, R.id.relativeLayout1);
            SimpleDraweeView video = (SimpleDraweeView) ViewUtils.findViewCached(contentView, R.id.video);
            // The ratio is width over height, so a 1080-pixel-wide banner is drawn about 396
            // pixels tall (1080 / 2.726).
            video.setAspectRatio(2.726f);
            ImageView newTip = (ImageView) ViewUtils.findViewCached(contentView, R.id.new_tips);
            TextView activity_update = (TextView) ViewUtils.findViewCached(contentView, R.id.update);
            TextView activity_desc = (TextView) ViewUtils.findViewCached(contentView, R.id.activity_desc);
            POMessage message = getItem(position);
            // The new-tip badge is hidden for every row; isRead is not consulted when binding.
            newTip.setVisibility(View.GONE);
            if (message != null) {
                activity_desc.setText(message.content);
                ImageLoader.displayImage(video, ImageLoader.parseUri(message.banner));
                // The age is computed against the device's current clock at bind time.
                activity_update.setText(DateUtils.formatTimeAgo(message.createTime, new Date().getTime(), getActivity()));
            }
            return contentView;
        }

        @Override
        protected void onItemSelected(AdapterView parent, View view, int position, long id) {
            // Chooses a destination by type: "url" opens the web view with data, "stpid" opens the
            // topic screen with stpid and title, "suid" opens a profile, and "scid" opens video
            // detail; types not listed open nothing.
            POMessage message = getItem(position);
            if (message != null) {
                if (StringUtils.equals(message.type, "url")) {
                    if (StringUtils.isNotEmpty(message.data)) {
                        this.openActivityWithExtra(SimpleWebView.class, "url", message.data);
                    }
                } else if (StringUtils.equals(message.type, "stpid")) {
                    Intent intent = new Intent(getActivity(), TopicActivity3.class);
                    intent.putExtra("stpId", message.stpid);
                    intent.putExtra("stpName", message.title);
                    startActivity(intent);
                } else if (StringUtils.equals(message.type, "suid")) {
                    if (StringUtils.isNotEmpty(message.data)) {
                        this.openActivityWithExtra(MyPage.class, "suid", message.data);
                    }
                } else if (StringUtils.equals(message.type, "category")) {
                    if (StringUtils.isNotEmpty(message.data)) {
                    }
                } else if (StringUtils.equals(message.type, "scid")) {
                    if (StringUtils.isNotEmpty(message.data)) {
                        //scid作为消息
                        VideoDetailActivity1.launchByScid(getActivity(), message.data);
                    }
                }
            }
        }

        @Override
        protected List<POMessage> loadPage(int page, int pageLimit) throws Exception {
            messageResult = MessageApi.getActivityMessages(VideoApplication.getToken(), pageIndex, pageSize);
            if (messageResult != null && messageResult.result != null) {
                // Example: stored time 100, page createTimes 300, 200, 50: the first two are
                // marked unread and 300 is saved, so the next load treats only messages newer than
                // 300 as unread.
                long lastTime = PreferenceUtils.getLongFromPrefs(getActivity(), "MessageActivity", "updateTime");
                unreadMessages = new ArrayList<POMessage>();
                for (POMessage m : messageResult.result) {
                    if (m.createTime > lastTime) {
                        m.isRead = false;
                        unreadMessages.add(m);
                    }
                }
                if (unreadMessages.size() > 0) {
                    // The first unread message's time is saved, which is the newest only if the
                    // server returns messages newest first.
                    PreferenceUtils.putLong(getActivity(), "MessageActivity", "updateTime", unreadMessages.get(0).createTime);
                }
                return messageResult.result;
            }
            // A missing result yields an empty list, which onLoadResult shows as the empty view
            // with the request-error text.
            return new ArrayList<POMessage>(0);
        }
    }
}
