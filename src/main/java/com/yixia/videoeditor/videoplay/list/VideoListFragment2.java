/*
 * Shows a vertical list of channels that arrives through the fragment arguments, then pages
 * further results from FeedApi. The base VideoListFragment drives loading and playback through the
 * overridden hooks. onCreateView reads the arguments. loadPage serves the passed list first, then
 * fetches by channelMark. onLoadFinished chains exactly one follow-up load, and onLoadResult
 * attaches a footer before the adapter is first set. Row clicks are routed by view id to the
 * profile, the detail screen or inline play, and player releases are counted to trigger a guide
 * dialog.
 */
package com.yixia.videoeditor.videoplay.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.FeedApi;
import com.yixia.videoeditor.api.result.ChannelResult;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.category.ui.singlelist.callback.RenderDataProvider;
import com.yixia.videoeditor.category.ui.singlelist.render.SimpleVideoRender;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.guide.GuideHelper;
import com.yixia.videoeditor.guide.GuideListener;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.Reward.PORewardVideo;
import com.yixia.videoeditor.videoplay.MoreMenuClickListener;
import com.yixia.videoeditor.videoplay.callback.PlayerEventListener;

import java.util.List;

@Deprecated
public class VideoListFragment2 extends VideoListFragment<POChannel> implements RenderDataProvider, GuideListener {
    /**
     * Channels passed in under "list"; loadPage returns them as the first page and again whenever
     * a network page comes back empty.
     */
    List<POChannel> channels;

    private View rootView3;

    /**
     * Only when true does releasePlayer count releases toward the guide dialog.
     */
    private boolean fromMyPage = false;

    /**
     * Incremented on each release while fromMyPage is true; the dialog check uses == 3, so only
     * the third release can show it and later releases never do.
     */
    private int visibleCount = 0;

    protected View footerView;
    protected boolean showRedPacket = false;
    protected int pendingCount = 0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView3 = view;
        super.onViewCreated(view, savedInstanceState);

        // Keeps the host window awake during playback; the flag stays on the activity window after
        // this fragment leaves.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Click handling on the title views is wired only when titleLeftText exists.
        if (titleLeftText != null) {
            titleLeftText.setOnClickListener(titleClickListener);
            titleLayout.setOnClickListener(titleClickListener);
        }

        // Reward videos and plain channels share one row renderer, so a mixed list draws both the
        // same way.
        adapter.registerRender(PORewardVideo.class, SimpleVideoRender.class);
        adapter.registerRender(POChannel.class, SimpleVideoRender.class);
        updateListFooter(false);
        if (VideoApplication.getInstance().remind != null) {
            boolean isAllowPkg = VideoApplication.getInstance().remind.joincastRedpacketSwitch;
        }
    }

    /**
     * Routes footer updates into reloadData, so the call in onViewCreated with false starts the
     * first load.
     */
    protected void updateListFooter(boolean empty) {
        reloadData(empty);
    }

    private View.OnClickListener titleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the titleLeft id closes the activity; a click whose view has another id, such
            // as titleLayout's, falls through the switch.
            switch (v.getId()) {
            case R.id.titleLeft:
                getActivity().finish();
                break;
            }
        }
    };

    @Override
    public POChannel getChannelAt(int position) {
        return getItem(position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Unchecked cast; if the "list" extra is absent, channels stays null and the first
            // page is null.
            channels = (List<POChannel>) args.getSerializable("list");
            channelMark = args.getString("scid");
            fromMyPage = args.getBoolean("frommypage", false);
            showRedPacket = args.getBoolean("showRedPacket", false);
        }
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the container.
        return inflater.inflate(R.layout.video_list_activity, null);
    }

    private VideoListCallback listener = new VideoListCallback() {
    };

    private boolean firstPageLoaded = false;

    @Override
    protected List<POChannel> loadPage(int page, int pageSize) throws Exception {
        // 做缓存使用的放在前面，请求网络的放在后面

        if (!firstPageLoaded) {
            firstPageLoaded = true;
            return channels;
        } else if (StringUtils.isNotEmpty(channelMark)) {
            ChannelResult channelResult = FeedApi.getChannelExtend(channelMark);

            if (channelResult != null) {
                sourceTag = channelResult.bucket;
                sourceName = channelResult.reid;
            }

            return channelResult != null && channelResult.result != null && channelResult.result.size() > 0 ? channelResult.result : channels;
        } else {
            loadEnded = true;
            return null;
        }

    }

    @Override
    protected void onLoadFinished() {
        super.onLoadFinished();
        Logger2.error("FragmentVideoList loadmore=" + loadingMore2);
        if (StringUtils.isEmpty(channelMark)) {
            loadEnded = true;
        }
        if (!loadingMore2 && StringUtils.isNotEmpty(channelMark) && getActivity() != null && getUserVisibleHint()) {
            loadingMore2 = true;
            loadNextPage();
        }

    }

    @Override
    public void releasePlayer() {
        super.releasePlayer();

        if (fromMyPage) {
            visibleCount++;
            if (visibleCount == 3) {
                POChannel channel = getChannelAt(playPosition);
                if (channel != null && (channel.relation == 5 || channel.relation == 7
                        || channel.relation == 0 || channel.relation == 2)) {
                    GuideHelper.showChannelDialog(getActivity(), channel, this);
                }
            }
        }

    }

    @Override
    public void onGuideFinish() {
        notifyDataChanged();
    }

    @Override
    protected void onLoadResult(List<POChannel> result, String moreUrl) {
        // Older ListView versions accept footers only before an adapter is set, so the footer is
        // added before super installs one.
        if (listView.getAdapter() == null) {
            getView2();
        }
        super.onLoadResult(result, moreUrl);
    }

    private void getView2() {
        // Removing before adding keeps a single footer when this runs repeatedly. The footer view
        // is inflated once and reused, and only attached while the fragment is visible. Failures
        // are logged and swallowed.
        try {
            if (listView != null && isVisible() && getUserVisibleHint()) {
                if (footerView == null) {
                    footerView = LayoutInflater.from(getContext()).inflate(R.layout.video_list_black_footer, null);
                }
                ((ListView) listView).removeFooterView(footerView);
                ((ListView) listView).addFooterView(footerView);
            }
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    @Override
    public PlayerEventListener getPlayInfo() {

        return this;
    }

    @Override
    public android.view.View.OnClickListener getClickListener() {

        return itemClickListener;
    }

    @Override
    public MoreMenuClickListener.MenuItemListener getPlayCallback() {

        return new MoreMenuClickListener.MenuItemListener() {

            @Override
            public void onItemSelected(int position) {
                if (position != playPosition) {
                    releasePlayer();
                }

            }
        };
    }

    private android.view.View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == null || v.getTag() == null || !(v.getTag() instanceof Integer)) {
                return;
            }
            int position = (Integer) v.getTag();
            POChannel channel = getChannelAt(position);
            if (channel == null) {
                return;
            }
            switch (v.getId()) {
            // Nickname and avatar open the author's page.
            case R.id.nickname:
            case R.id.user_header_icon:
                goMyPage(channel.suid, channel.nick);
                break;
            // Description, ripple, forward text and content areas log a blank-area click, then
            // open the detail screen.
            case R.id.video_des:
            case R.id.list_ripple_holder:
            case R.id.forward_text:
            case R.id.content:
                StatsTracker.getInstance().trackBlankAreaClick(channel.scid, channel.contentId, channel.impressionId);
                VideoDetailActivity1.launch(getActivity(), channel, false);
                break;
            // Comment clicks log the event and play inline at that position, passing true to
            // playChannel.
            case R.id.comment_layout:
                StatsTracker.getInstance().trackCommentClick(channel.scid, channel.contentId, channel.impressionId);
                playChannel(position, channel, true);
                break;
            }
        }
    };

    /**
     * Guards the single chained load in onLoadFinished.
     */
    private boolean loadingMore2 = false;

}
