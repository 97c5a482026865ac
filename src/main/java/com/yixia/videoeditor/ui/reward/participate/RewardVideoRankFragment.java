/*
 * Shows the videos taking part in a video reward as a two-column list, one row per pair of items,
 * inside a RewardDetailAvtivity2 host. The paging base class calls loadPage to fetch each page
 * from RewardApi and then onLoadResult, which switches between the list, the loading spinner and
 * the empty/retry view. getCount and getView map each row to two items, and
 * bindLeftItem/bindRightItem fill each half and wire its buttons. Favourite and withdraw actions
 * are confirmed in a dialog and then handed to the host's operateVideo, while praise events
 * arriving through EventBus update matching items in place. The type field picks the mode: 0 is
 * the ranked list, on a single page, and 1 hides ranks and bonuses.
 */
package com.yixia.videoeditor.ui.reward.participate;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.RewardApi;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.ConvertUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.detail.ui.VideoDetailActivity1;
import com.yixia.videoeditor.discovery.index.callback.IndexCallback;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.PraiseEBEntity;
import com.yixia.videoeditor.po.Reward.PORewardVideo;
import com.yixia.videoeditor.po.Reward.PORewardVideos;
import com.yixia.videoeditor.ui.base.RequestCallback;
import com.yixia.videoeditor.ui.base.widget.PagePullFragment;
import com.yixia.videoeditor.ui.reward.RewardDetailAvtivity2;
import com.yixia.videoeditor.ui.view.AlertDialog2;
import com.yixia.videoeditor.ui.view.ScrollTopChecker;
import com.yixia.videoeditor.ui.view.listview.PullRefreshAndLoadMoreListView;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;
import com.yixia.videoeditor.videoplay.utils.PlaybackFlags;
import com.yixia.videoeditor.videoplay.utils.VideoPlayerHolder;
import com.yixia.widget.toast.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频悬赏->参与Fragment
 */
public class RewardVideoRankFragment extends PagePullFragment<PORewardVideo> implements View.OnClickListener, RequestCallback, ScrollTopChecker.ScrollableViewProvider {
    /**
     * The pull-to-refresh list that holds the paired rows; it stays hidden until a non-empty page
     * arrives.
     */
    PullRefreshAndLoadMoreListView listView6;
    /**
     * Retry view shown when a load returns null; clicking it starts a fresh load, and while
     * offline loadPage sets its text to the network-check message.
     */
    private TextView emptyView;
    /**
     * Looked up in onCreateView but not read anywhere else in this class.
     */
    private LinearLayout progressLayout;
    /**
     * Spinner inside the inherited loadingView; it copies loadingView's visibility except while
     * the fragment is not user-visible at creation.
     */
    private View loadingView3;
    /**
     * Optional callback, told onResult(0) after every load result that reaches the view update.
     */
    public IndexCallback listener;

    /**
     * Host activity, set only when the fragment is attached to a RewardDetailAvtivity2; it owns
     * hasFavourite, isRequesting, videoCount, the refresh layout and operateVideo.
     */
    private RewardDetailAvtivity2 detailActivity;

    /**
     * Set by the first isNetworkReady call so that only that call triggers refresh(); later calls
     * just redraw.
     */
    boolean loaded = false;
    /**
     * Becomes true once any load result arrives, so loadPage can tell a later page-1 reload apart
     * from the first load.
     */
    boolean firstPageLoaded = false;
    /**
     * Total number of participating videos as reported by the server (listSize); bonus labels are
     * shown only when it is at least 5.
     */
    int totalCount = 0;

    private String keyword;
    private String sourceId;
    /**
     * Mode flag read throughout binding: 0 shows rank badges and limits the list to one page, and
     * 1 hides ranks and bonuses.
     */
    private int type;//0：参悬赏榜   1：参与最新
    /**
     * Both showTop and canTop must be true for the set-top controls of a card to appear.
     */
    private boolean showTop = false;
    private boolean canTop = false;

    /**
     * An instance made here keeps type 0, a null keyword and a null sourceId, and leaves the
     * set-top controls hidden.
     */
    public RewardVideoRankFragment() {
    }

    /**
     * The values live only in fields and are not put into a fragment arguments Bundle; keyword and
     * sourceId go straight to RewardApi.getRewardVideos.
     */
    public RewardVideoRankFragment(int type, String sourceId, String keyword, boolean showTop, boolean canTop) {
        this.type = type;
        this.sourceId = sourceId;
        this.keyword = keyword;
        this.showTop = showTop;
        this.canTop = canTop;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Builds the first state shown: loadingView visible, and the list and empty view hidden
        // until onLoadResult decides what to show.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_pull_and_down, null);
        listView6 = (PullRefreshAndLoadMoreListView) view.findViewById(android.R.id.list);
        listView6.setOverScrollMode(View.OVER_SCROLL_NEVER);
        progressLayout = (LinearLayout) view.findViewById(R.id.progressBar_layout);
        emptyView = (TextView) view.findViewById(R.id.nodata);
        loadingView = (View) view.findViewById(R.id.loading);
        emptyView.setOnClickListener(this);
        loadingView3 = (View) loadingView.findViewById(R.id.common_loading_view);
        loadingView.setVisibility(View.VISIBLE);
        // The inner spinner shows only if the fragment is visible to the user right now; otherwise
        // setUserVisibleHint turns it on later by copying loadingView's visibility.
        if (getUserVisibleHint()) {
            loadingView3.setVisibility(loadingView.getVisibility());
        } else {
            loadingView3.setVisibility(View.GONE);
        }
        listView6.setVisibility(View.GONE);
        listView6.setHeaderDividersEnabled(false);
        listView6.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The load-more footer starts hidden; in mode 0, onLoadResult also marks the list as
        // having no more pages.
        listView6.hideFooterView();
        emptyView.setVisibility(View.GONE);
        return view;
    }

    /**
     * Keeps a typed reference to the host only when it is a RewardDetailAvtivity2; with any other
     * host detailActivity stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof RewardDetailAvtivity2) {
            detailActivity = (RewardDetailAvtivity2) activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment itself is registered as the scroll listener, which means the paging base
        // class supplies the OnScrollListener implementation that drives load-more.
        listView6.setOnScrollListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the ranked list (type 0) tells the host that page 0 is the current one when it
        // resumes; detailActivity is dereferenced directly here.
        if (type == 0) {
            detailActivity.setCurrentPage(0);
        }
    }

    /**
     * Called from outside when the network is usable: the first call starts a full refresh and
     * marks the fragment loaded, and later calls only redraw the rows with the current data.
     */
    public void isNetworkReady() {
        if (!loaded) {
            refresh();
            loaded = true;
        } else {
            // listView6 exists only after onCreateView, so before that a later call does nothing.
            if (listView6 != null) {
                notifyDataChanged();
            }
        }
    }

    /**
     * Fetches one page for the base class; it returns null when offline, when not added, or when
     * the response or its list is missing, and onLoadResult then shows the retry view.
     */
    @Override
    protected List<PORewardVideo> loadPage(int pageIndex, int pageSize) throws Exception {
        List<PORewardVideo> list = null;
        // Offline: the text change is posted to emptyView's queue rather than set directly, and
        // list stays null.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            emptyView.post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setText(R.string.checknetwork);
                }
            });
        } else if (NetworkUtils.isNetworkAvailable(getActivity()) && isAdded()) {
            // Runs only on a page-1 reload after an earlier result has arrived (the first load
            // sees firstPageLoaded still false) and then asks the host to reload its detail header
            // as well.
            if (firstPageLoaded && this.pageIndex == 1) {
                firstPageLoaded = true;
                detailActivity.reloadDetail();
            }
            // Requests the base class's this.pageIndex with a fixed page size of 10; the pageIndex
            // and pageSize parameters are not passed on.
            PORewardVideos rData = RewardApi.getRewardVideos(getActivity(), VideoApplication.getToken(),
                    keyword, sourceId, this.pageIndex, 10);
            // totalCount is taken from the response's listSize, not from the size of this page, so
            // it reflects the whole set.
            if (rData != null && rData.list != null) {
                totalCount = rData.listSize;
                // Stops at the first favourite found and sets the host's hasFavourite to true;
                // nothing here ever sets it back to false.
                for (int i = 0, m = rData.list.size(); i < m; i++) {
                    if (rData.list.get(i).favourite) {
                        detailActivity.hasFavourite = true;
                        break;
                    }
                }
                list = rData.list;
            }
        }
        return list;
    }

    /**
     * Updates the views once a page result is back; the base class applies the list first, then
     * the three branches pick what is visible.
     */
    @Override
    protected void onLoadResult(List<PORewardVideo> list, String msg) {
        // Set before the finishing check, so even a result that arrives after the activity has
        // gone counts as a first load.
        firstPageLoaded = true;
        // Skips all view work once the activity is gone or finishing, so no views of a dead screen
        // are touched.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The base class handles the result list before the visibility changes below, which rely
        // on items already holding the new data.
        super.onLoadResult(list, msg);
        if (listener != null) {
            listener.onResult(0);
        }
        if (detailActivity != null) {
            // Stops the host's pull-to-refresh indicator and its progress view whether the page
            // came back full, empty or null.
            detailActivity.refreshLayout.onRefreshComplete();
            detailActivity.progressView.hide();
        }
        if (list != null && list.size() > 0) {
            listView6.setVisibility(View.VISIBLE);
            //没有更多
            if (type == 0) {
                listView6.setNoMore(true);
                listView6.onLoadMoreComplete();
                loadMoreEnabled = false;
            }
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            loadingView3.setVisibility(loadingView.getVisibility());
        } else if (list != null && list.size() == 0) {
            loadingView.setVisibility(View.GONE);
            loadingView3.setVisibility(loadingView.getVisibility());
            listView6.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            loadingView3.setVisibility(loadingView.getVisibility());
            listView6.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Handles the retry view and the avatar views; getView registers this as their listener, but
     * both bind methods then set their own avatar listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry: when offline only a toast is shown and the views stay as they are; otherwise
            // the loading state from onCreateView is restored before refresh().
            case R.id.nodata:
                if (!NetworkUtils.isNetworkAvailable(this.getActivity())) {
                    ToastUtils.showNetworkErrorToast();
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView3.setVisibility(loadingView.getVisibility());
                    listView6.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    refresh();
                }
                break;
            case R.id.icon:
            case R.id.icon2:
                Intent intent = new Intent(getActivity(), MyPage.class);
                Object obj = v.getTag();
                // The avatar tag is the row position set in getView, and it is passed to getItem
                // as it is.
                if (obj != null && obj instanceof Integer) {
                    PORewardVideo video = getItem((Integer) obj);
                    if (video != null && video.suid != null) {
                        intent.putExtra("suid", video.suid);
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Number of rows, two items per row rounded up: 5 items give 5/2 + 1 = 3 rows, 4 give 2, and
     * null or empty gives 0.
     */
    @Override
    public int getCount() {
        return items == null || items.size() == 0 ? 0 : items.size() % 2 == 0 ?
                items.size() / 2 : items.size() / 2 + 1;
    }

    /**
     * Binds one row: the left half gets item position*2 and the right half item position*2+1, so
     * row 2 shows items 4 and 5.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With no activity there is nothing to inflate with, so the recycled view (possibly null)
        // is returned unchanged.
        if (getActivity() == null) {
            return convertView;
        }

        ViewHolder viewHolder = null;
        // New rows get a ViewHolder stored as the view's tag; recycled rows reuse it, so every
        // field the bind methods touch must be reset on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_rewardvideorank_item2, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
            viewHolder.icon.setOnClickListener(this);
            viewHolder.icon2.setOnClickListener(this);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both avatars are tagged with the row position, which onClick reads back.
        viewHolder.icon.setTag(position);
        viewHolder.icon2.setTag(position);
        for (int j = 0; j < 2; j++) {
            // Item index inside items: position*2 for the left half (j = 0) and position*2 + 1 for
            // the right half (j = 1).
            int index = position * 2 + j;
            switch (j) {
                case 0:
                    bindLeftItem(viewHolder, getItem(index), position, index);
                    break;
                case 1:
                    // With an odd count the last row has no right item: 5 items put index 5 on row
                    // 2, which is past the end, so the right half becomes INVISIBLE and still
                    // keeps its space.
                    if (index >= items.size()) {
                        viewHolder.itemLayout2.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.itemLayout2.setVisibility(View.VISIBLE);
                        bindRightItem(viewHolder, getItem(index), position, index);
                    }
                    break;
                default:
                    break;
            }
        }
        return convertView;
    }

    /**
     * 绑定左边item
     */
    private void bindLeftItem(ViewHolder viewHolder, final PORewardVideo video, final int position, int index) {
        // Fills the left card and rebuilds all its listeners on each bind, so each closure holds
        // the video now shown rather than the one the recycled row last held.
        viewHolder.topicText.setVisibility(View.GONE);
        // A video without an icon hides the avatar; the video itself is still dereferenced below
        // for badge, nickname and cover.
        if (video != null && video.icon != null) {
            viewHolder.icon.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(viewHolder.icon, ImageLoader.parseUri(video.icon));
        } else {
            viewHolder.icon.setVisibility(View.GONE);
        }
        // This per-bind listener replaces the fragment listener set in getView, so avatar taps go
        // to openUserPage, which also passes the nickname.
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserPage(video);
            }
        });
        // Shows the verified badge for this user, or hides it as INVISIBLE, based on the org_v and
        // user_v fields.
        setVBadge(viewHolder.vBadge, video.org_v, video.user_v);
        viewHolder.nickname.setVisibility(View.VISIBLE);
        viewHolder.nickname.setText(video.nick);
        // Sizes the cover as a square through FeedViewHelper, passing 480 by 480.
        FeedViewHelper.resizeAvatarSquare(getActivity(), viewHolder.cover, 480, 480);
        // First-row cards get a larger top padding; see setLeftPadding for the exact dp values.
        setLeftPadding(position, viewHolder, 0);
        // The cover image URI is simply pic_base followed by pic_m, joined with nothing in
        // between.
        StringBuilder builder = new StringBuilder();
        builder.append(video.pic_base).append(video.pic_m);
        // Picks a random colour from R.array.feed_color as the background shown under the cover,
        // so the colour can change each time the row is rebound.
        String[] colors = getResources().getStringArray(R.array.feed_color);
        int cur = (int) (Math.random() * colors.length);
        String color = colors[cur];
        viewHolder.cover.setBackgroundColor(Color.parseColor(color));
        ImageLoader.displayImage(viewHolder.cover, ImageLoader.parseUri(builder.toString()));
        viewHolder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                VideoDetailActivity1.launch(getActivity(), video, false);
            }
        });
        // The like count is turned to text by string concatenation, and the heart drawable follows
        // the video's isGood() state.
        viewHolder.likeCount.setText(video.like_count + "");
        if (video.isGood()) {
            viewHolder.likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_feed_like_clicked, 0, 0, 0);
        } else {
            viewHolder.likeCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_feed_like_default, 0, 0, 0);
        }
        viewHolder.likeCount.setTextColor(getResources().getColor(R.color.user_assist_color));
        // Bonus labels show only when the server total is at least 5: a total of 4 hides every
        // bonus, and a total of 5 shows "￥" plus the bonus value.
        if (totalCount >= 5) {
            viewHolder.bonusCount.setVisibility(View.VISIBLE);
            viewHolder.bonusCount.setTextColor(getResources().getColor(R.color.white));
            viewHolder.bonusCount.setText("￥" + video.bonus);
        } else {
            viewHolder.bonusCount.setVisibility(View.INVISIBLE);
        }

        // The set-top controls (favourite and withdraw) show only when both flags passed to the
        // constructor are true; the exp case below can still hide them.
        if (showTop && canTop) {
            viewHolder.setTopLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.setTopLayout.setVisibility(View.GONE);
        }
        // The latest mode (type 1) hides rank and bonus no matter what the steps above set.
        if (type == 1) {
            viewHolder.rankLayout.setVisibility(View.GONE);
            viewHolder.bonusCount.setVisibility(View.INVISIBLE);
        } else {
            // A rank of exactly "false" hides the rank badge; any other value, null included,
            // shows it.
            if ("false".equals(video.rank)) {
                viewHolder.rankLayout.setVisibility(View.GONE);
            } else {
                viewHolder.rankLayout.setVisibility(View.VISIBLE);
            }
            // Only the first row checks the exp flag; if it is set, rank, bonus and set-top are
            // hidden and the exp badge shown, which overrides the choices made above.
            if (position == 0) {
                if (video.exp) {
                    viewHolder.rankLayout.setVisibility(View.GONE);
                    viewHolder.bonusCount.setVisibility(View.INVISIBLE);
                    viewHolder.expBadge.setVisibility(View.VISIBLE);
                    viewHolder.setTopLayout.setVisibility(View.GONE);
                } else {
                    if (type == 0) {
                        viewHolder.rankLayout.setVisibility(View.VISIBLE);
                    }
                    viewHolder.expBadge.setVisibility(View.GONE);
                }
            } else {
                viewHolder.expBadge.setVisibility(View.GONE);
            }
        }

        // Favourite button: asks for confirmation, then on yes sends operateVideo with action 0 to
        // set or 1 to cancel.
        viewHolder.setLove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = "";
                // Action defaults to 0 (set favourite) and becomes 1 only when this video is
                // already the favourite; the message also differs when the host already has some
                // favourite.
                int action = 0;
                if (video.favourite) {
                    message = getString(R.string.cancel_love_msg);
                    action = 1;
                } else {
                    if (detailActivity.hasFavourite) {
                        message = getString(R.string.still_setlove_msg);
                    } else {
                        message = getString(R.string.setlove_msg);
                    }
                }
                // Full-screen state is reset before the dialog opens; both buttons then resume the
                // host's detail player, if there is one, with resumeAfterDialog raised first.
                VideoPlayerHolder.resetFullScreenState();
                final int finalAction = action;
                new AlertDialog2.AlertDialogBuilder(getActivity())
                        .setMessage(message)
                        .setNegativeButton(getActivity().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                if (VideoPlayerHolder.getDetailPlayer() != null) {
                                    PlaybackFlags.resumeAfterDialog = true;
                                    VideoPlayerHolder.getDetailPlayer().resumeFromState(false, false);
                                }
                            }
                        })
                        .setPositiveButton(getActivity().getString(R.string.record_camera_cancel_dialog_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // While the host has a request in flight the tap is dropped: the
                                // dialog still closes and the player resumes, but operateVideo is
                                // not called.
                                if (!detailActivity.isRequesting) {
                                    detailActivity.operateVideo(video.scid, finalAction);
                                }
                                if (VideoPlayerHolder.getDetailPlayer() != null) {
                                    PlaybackFlags.resumeAfterDialog = true;
                                    VideoPlayerHolder.getDetailPlayer().resumeFromState(false, false);
                                }
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        // Withdraw button: needs a host with more than 10 videos, so a videoCount of exactly 10
        // only shows the need_10 toast, and a null host does the same.
        viewHolder.setOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (detailActivity == null || detailActivity.videoCount <= 10) {
                    ToastUtil.showShortInContext(getActivity(), R.string.need_10);
                } else {
                    VideoPlayerHolder.resetFullScreenState();
                    new AlertDialog2.AlertDialogBuilder(getActivity())
                            .setMessage(getActivity().getString(R.string.out_msg))
                            .setNegativeButton(getActivity().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    if (VideoPlayerHolder.getDetailPlayer() != null) {
                                        PlaybackFlags.resumeAfterDialog = true;
                                        VideoPlayerHolder.getDetailPlayer().resumeFromState(false, false);
                                    }
                                }
                            })
                            .setPositiveButton(getActivity().getString(R.string.record_camera_cancel_dialog_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (!detailActivity.isRequesting) {
                                        // Withdraw is sent as action 2 to operateVideo, alongside
                                        // 0 and 1 from the favourite dialog.
                                        detailActivity.operateVideo(video.scid, 2);
                                    }
                                    if (VideoPlayerHolder.getDetailPlayer() != null) {
                                        PlaybackFlags.resumeAfterDialog = true;
                                        VideoPlayerHolder.getDetailPlayer().resumeFromState(false, false);
                                    }
                                    dialogInterface.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
            }
        });

        // Ranks "1" to "3" get their own background and a "NO." prefix (rank 1 also gets its own
        // text colour); any other rank shows its raw text on the medium_top4 background.
        if ("1".equals(video.rank)) {
            viewHolder.rankLayout.setBackgroundResource(R.drawable.medium_top1);
            viewHolder.rank.setText(StringUtils.bold("NO." + video.rank));
            viewHolder.rank.setTextColor(getResources().getColor(R.color.color_FFD605));
        } else if ("2".equals(video.rank)) {
            viewHolder.rank.setText(StringUtils.bold("NO." + video.rank));
            viewHolder.rank.setTextColor(getResources().getColor(R.color.white));
            viewHolder.rankLayout.setBackgroundResource(R.drawable.medium_top2);
        } else if ("3".equals(video.rank)) {
            viewHolder.rank.setText(StringUtils.bold("NO." + video.rank));
            viewHolder.rank.setTextColor(getResources().getColor(R.color.white));
            viewHolder.rankLayout.setBackgroundResource(R.drawable.medium_top3);
        } else {
            viewHolder.rank.setText(StringUtils.bold(video.rank));
            viewHolder.rank.setTextColor(getResources().getColor(R.color.white));
            viewHolder.rankLayout.setBackgroundResource(R.drawable.medium_top4);
        }
        viewHolder.rank.getPaint().setFakeBoldText(true);
        //已设置了爱心
        if (video.favourite) {
            // Favourite state sets the love badge, the button colour, its drawable and its label
            // together, so a recycled row never keeps the previous video's state.
            viewHolder.loveBadge.setVisibility(View.VISIBLE);
            viewHolder.setLove.setTextColor(getResources().getColor(R.color.color_FD4C4B));
            viewHolder.setLove.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reward_setlove_pre, 0, 0, 0);
            viewHolder.setLove.setText(getResources().getString(R.string.my_love));
        } else {
            viewHolder.loveBadge.setVisibility(View.GONE);
            viewHolder.setLove.setTextColor(getResources().getColor(R.color.color_919191));
            viewHolder.setLove.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reward_setlove_def, 0, 0, 0);
            viewHolder.setLove.setText(getResources().getString(R.string.set_love));
        }
    }

    /**
     * 绑定右边item
     */
    private void bindRightItem(ViewHolder viewHolder, final PORewardVideo video, final int position, int index) {
        // Fills the right card the same way as bindLeftItem with the "2" views, except that the
        // avatar is always shown and the shadow background is set here.
        viewHolder.topicText2.setVisibility(View.GONE);
        // Unlike the left card there is no null check on the icon before it is made visible and
        // loaded.
        viewHolder.icon2.setVisibility(View.VISIBLE);
        ImageLoader.displayImage(viewHolder.icon2, ImageLoader.parseUri(video.icon));
        viewHolder.icon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserPage(video);
            }
        });
        setVBadge(viewHolder.vBadge2, video.org_v, video.user_v);
        viewHolder.nickname2.setVisibility(View.VISIBLE);
        viewHolder.nickname2.setText(video.nick);
        FeedViewHelper.resizeAvatarSquare(getActivity(), viewHolder.cover2, 480, 480);
        // Mirrors the left padding so that the two cards sit 4dp apart (2dp on each inner side).
        setRightPadding(position, viewHolder, 1);

        StringBuilder builder = new StringBuilder();
        builder.append(video.pic_base).append(video.pic_m);
        String[] colors = getResources().getStringArray(R.array.feed_color);
        int cur = (int) (Math.random() * colors.length);
        String color = colors[cur];
        viewHolder.cover2.setBackgroundColor(Color.parseColor(color));
        ImageLoader.displayImage(viewHolder.cover2, ImageLoader.parseUri(builder.toString()));
        viewHolder.cover2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                VideoDetailActivity1.launch(getActivity(), video, false);
            }
        });
        viewHolder.likeCount2.setText(video.like_count + "");
        if (video.isGood()) {
            viewHolder.likeCount2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_feed_like_clicked, 0, 0, 0);
        } else {
            viewHolder.likeCount2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_feed_like_default, 0, 0, 0);
        }
        viewHolder.likeCount2.setTextColor(getResources().getColor(R.color.user_assist_color));

        // Same threshold as the left card: the bonus shows only when totalCount is at least 5.
        if (totalCount >= 5) {
            viewHolder.bonusCount2.setVisibility(View.VISIBLE);
            viewHolder.bonusCount2.setTextColor(getResources().getColor(R.color.white));
            viewHolder.bonusCount2.setText("￥" + video.bonus);
        } else {
            viewHolder.bonusCount2.setVisibility(View.INVISIBLE);
        }
        // Any exception thrown while setting the shadow drawable is logged through Logger2 and
        // does not stop the rest of the binding.
        try {
            viewHolder.shadow2.setBackgroundResource(R.drawable.video_small_shadow);
        } catch (Exception e) {
            Logger2.error("" + e.getMessage());
        }

        if (showTop && canTop) {
            viewHolder.setTopLayout2.setVisibility(View.VISIBLE);
        } else {
            viewHolder.setTopLayout2.setVisibility(View.GONE);
        }
        if (type == 1) {
            viewHolder.rankLayout2.setVisibility(View.GONE);
            viewHolder.bonusCount2.setVisibility(View.INVISIBLE);
        } else {
            // Same rank-visibility rules as the left card: "false" hides the badge, and type 1 was
            // already handled in the branch above.
            if ("false".equals(video.rank)) {
                viewHolder.rankLayout2.setVisibility(View.GONE);
            } else {
                viewHolder.rankLayout2.setVisibility(View.VISIBLE);
                // This text is replaced by the rank block further down, which sets rank2's text
                // for every rank value.
                viewHolder.rank2.setText(StringUtils.bold("" + video.rank));
            }
            if (position == 0) {
                if (video.exp) {
                    viewHolder.rankLayout2.setVisibility(View.GONE);
                    viewHolder.bonusCount2.setVisibility(View.INVISIBLE);
                    viewHolder.expBadge2.setVisibility(View.VISIBLE);
                    viewHolder.setTopLayout2.setVisibility(View.GONE);
                } else {
                    if (type == 0) {
                        viewHolder.rankLayout2.setVisibility(View.VISIBLE);
                    }
                    viewHolder.expBadge2.setVisibility(View.GONE);
                }
            } else {
                viewHolder.expBadge2.setVisibility(View.GONE);
            }
        }
        // Same rank styling as the left card: ranks 1 to 3 get special backgrounds and "NO.",
        // others show their raw text on medium_top4.
        if ("1".equals(video.rank)) {
            viewHolder.rankLayout2.setBackgroundResource(R.drawable.medium_top1);
            viewHolder.rank2.setText(StringUtils.bold("NO." + video.rank));
            viewHolder.rank2.setTextColor(getResources().getColor(R.color.color_FFD605));
        } else if ("2".equals(video.rank)) {
            viewHolder.rank2.setText(StringUtils.bold("NO." + video.rank));
            viewHolder.rank2.setTextColor(getResources().getColor(R.color.white));
            viewHolder.rankLayout2.setBackgroundResource(R.drawable.medium_top2);
        } else if ("3".equals(video.rank)) {
            viewHolder.rank2.setText(StringUtils.bold("NO." + video.rank));
            viewHolder.rank2.setTextColor(getResources().getColor(R.color.white));
            viewHolder.rankLayout2.setBackgroundResource(R.drawable.medium_top3);
        } else {
            viewHolder.rank2.setText(StringUtils.bold(video.rank));
            viewHolder.rank2.setTextColor(getResources().getColor(R.color.white));
            viewHolder.rankLayout2.setBackgroundResource(R.drawable.medium_top4);
        }
        viewHolder.rank2.getPaint().setFakeBoldText(true);

        if (video.favourite) {
            viewHolder.loveBadge2.setVisibility(View.VISIBLE);
            viewHolder.setLove2.setTextColor(getResources().getColor(R.color.color_FD4C4B));
            viewHolder.setLove2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reward_setlove_pre, 0, 0, 0);
            viewHolder.setLove2.setText(getResources().getString(R.string.my_love));
        } else {
            viewHolder.loveBadge2.setVisibility(View.GONE);
            viewHolder.setLove2.setTextColor(getResources().getColor(R.color.color_919191));
            viewHolder.setLove2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reward_setlove_def, 0, 0, 0);
            viewHolder.setLove2.setText(getResources().getString(R.string.set_love));
        }

        // Same confirmation flow as the left favourite button, keyed on this right-hand video's
        // scid and favourite flag.
        viewHolder.setLove2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = "";
                int action = 0;
                if (video.favourite) {
                    message = getString(R.string.cancel_love_msg);
                    action = 1;
                } else {
                    if (detailActivity.hasFavourite) {
                        message = getString(R.string.still_setlove_msg);
                    } else {
                        message = getString(R.string.setlove_msg);
                    }
                }
                VideoPlayerHolder.resetFullScreenState();
                final int finalAction = action;
                new AlertDialog2.AlertDialogBuilder(getActivity())
                        .setMessage(message)
                        .setNegativeButton(getActivity().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                if (VideoPlayerHolder.getDetailPlayer() != null) {
                                    PlaybackFlags.resumeAfterDialog = true;
                                    VideoPlayerHolder.getDetailPlayer().resumeFromState(false, false);
                                }
                            }
                        })
                        .setPositiveButton(getActivity().getString(R.string.record_camera_cancel_dialog_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (!detailActivity.isRequesting) {
                                    detailActivity.operateVideo(video.scid, finalAction);
                                }
                                if (VideoPlayerHolder.getDetailPlayer() != null) {
                                    PlaybackFlags.resumeAfterDialog = true;
                                    VideoPlayerHolder.getDetailPlayer().resumeFromState(false, false);
                                }
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        // Same withdraw rule as the left card: the host must be present and hold more than 10
        // videos.
        viewHolder.setOut2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (detailActivity == null || detailActivity.videoCount <= 10) {
                    ToastUtil.showShortInContext(getActivity(), R.string.need_10);
                } else {
                    VideoPlayerHolder.resetFullScreenState();
                    new AlertDialog2.AlertDialogBuilder(getActivity())
                            .setMessage(getActivity().getString(R.string.out_msg))
                            .setNegativeButton(getActivity().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    if (VideoPlayerHolder.getDetailPlayer() != null) {
                                        PlaybackFlags.resumeAfterDialog = true;
                                        VideoPlayerHolder.getDetailPlayer().resumeFromState(false, false);
                                    }
                                }
                            })
                            .setPositiveButton(getActivity().getString(R.string.record_camera_cancel_dialog_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Action 2 as on the left; here the dialog is dismissed before
                                    // the player resumes, while the left card resumes first.
                                    if (!detailActivity.isRequesting) {
                                        detailActivity.operateVideo(video.scid, 2);
                                    }
                                    dialogInterface.dismiss();
                                    if (VideoPlayerHolder.getDetailPlayer() != null) {
                                        PlaybackFlags.resumeAfterDialog = true;
                                        VideoPlayerHolder.getDetailPlayer().resumeFromState(false, false);
                                    }
                                }
                            })
                            .create()
                            .show();
                }
            }
        });
    }


    /**
     * Caches the views of one row: fields without a suffix belong to the left card and fields
     * ending in 2 to the right card.
     */
    class ViewHolder {
        public View itemLayout;
        public TextView topicText;
        public SimpleDraweeView topicBg;
        public View iconLayout;
        public SimpleDraweeView cover;
        public SimpleDraweeView icon;
        public ImageView vBadge;
        public TextView nickname;
        public TextView likeCount;
        public TextView bonusCount;
        public View adLayout;
        public TextView adTitle;
        public TextView adEnter;
        public TextView hotRecommend;
        public TextView liveState;
        public TextView liveTime;
        public LinearLayout rankLayout;
        public TextView rank;
        public ImageView expBadge;
        public ImageView loveBadge;
        public LinearLayout setTopLayout;
        public TextView setLove;
        public TextView setOut;

        public View itemLayout2;
        public TextView topicText2;
        public SimpleDraweeView topicBg2;
        public ImageView shadow2;
        public View iconLayout2;
        public SimpleDraweeView cover2;
        public ImageView coverShadow2;
        public SimpleDraweeView icon2;
        public ImageView vBadge2;
        public TextView nickname2;
        public TextView likeCount2;
        public TextView bonusCount2;
        public View adLayout2;
        public TextView adTitle2;
        public TextView adEnter2;
        public TextView hotRecommend2;
        public LinearLayout rankLayout2;
        public TextView rank2;
        public ImageView expBadge2;
        public ImageView loveBadge2;
        public LinearLayout setTopLayout2;
        public TextView setLove2;
        public TextView setOut2;

        public ViewHolder(View v) {
            // A null row view leaves every field null.
            if (v != null) {
                // left
                itemLayout = v.findViewById(R.id.video_item_small);
                topicText = (TextView) v.findViewById(R.id.topic_str);
                topicBg = (SimpleDraweeView) v.findViewById(R.id.topic_bg);
                iconLayout = (View) v.findViewById(R.id.icon_layout);
                cover = (SimpleDraweeView) v.findViewById(R.id.cover);
                icon = (SimpleDraweeView) v.findViewById(R.id.icon);
                vBadge = (ImageView) v.findViewById(R.id.v);
                nickname = (TextView) v.findViewById(R.id.nickname);
                likeCount = (TextView) v.findViewById(R.id.like_count);
                bonusCount = (TextView) v.findViewById(R.id.bonus_count);
                adLayout = (View) v.findViewById(R.id.ad_layout);
                adTitle = (TextView) v.findViewById(R.id.ad_title);
                adEnter = (TextView) v.findViewById(R.id.ad_enter);
                hotRecommend = (TextView) v.findViewById(R.id.hot_recommend);
                liveState = (TextView) v.findViewById(R.id.live_state);
                liveTime = (TextView) v.findViewById(R.id.live_time);
                rankLayout = (LinearLayout) v.findViewById(R.id.rank_layout);
                rank = (TextView) v.findViewById(R.id.rank);
                expBadge = (ImageView) v.findViewById(R.id.exp);
                loveBadge = (ImageView) v.findViewById(R.id.love);
                setTopLayout = (LinearLayout) v.findViewById(R.id.set_top);
                setLove = (TextView) v.findViewById(R.id.set_love);
                setOut = (TextView) v.findViewById(R.id.set_out);
                // right
                itemLayout2 = v.findViewById(R.id.video_item_small2);
                topicText2 = (TextView) v.findViewById(R.id.topic_str2);
                topicBg2 = (SimpleDraweeView) v.findViewById(R.id.topic_bg2);
                shadow2 = (ImageView) v.findViewById(R.id.shadow2);
                iconLayout2 = (View) v.findViewById(R.id.icon_layout2);
                cover2 = (SimpleDraweeView) v.findViewById(R.id.cover2);
                coverShadow2 = (ImageView) v.findViewById(R.id.cover_shadow2);
                icon2 = (SimpleDraweeView) v.findViewById(R.id.icon2);
                vBadge2 = (ImageView) v.findViewById(R.id.v2);
                nickname2 = (TextView) v.findViewById(R.id.nickname2);
                likeCount2 = (TextView) v.findViewById(R.id.like_count2);
                bonusCount2 = (TextView) v.findViewById(R.id.bonus_count2);
                adLayout2 = (View) v.findViewById(R.id.ad_layout2);
                adTitle2 = (TextView) v.findViewById(R.id.ad_title2);
                adEnter2 = (TextView) v.findViewById(R.id.ad_enter2);
                hotRecommend2 = (TextView) v.findViewById(R.id.hot_recommend2);
                rankLayout2 = (LinearLayout) v.findViewById(R.id.rank_layout2);
                rank2 = (TextView) v.findViewById(R.id.rank2);
                expBadge2 = (ImageView) v.findViewById(R.id.exp2);
                loveBadge2 = (ImageView) v.findViewById(R.id.love2);
                setTopLayout2 = (LinearLayout) v.findViewById(R.id.set_top2);
                setLove2 = (TextView) v.findViewById(R.id.set_love2);
                setOut2 = (TextView) v.findViewById(R.id.set_out2);
            }
        }
    }

    /**
     * Picks the verified badge: org_v 0 with user_v set, or org_v 220, gives the yellow drawable;
     * org_v from 1 to 7 gives the blue one; anything else hides the badge.
     */
    private static void setVBadge(ImageView img, int org_v, boolean user_v) {
        if (img == null) {
            return;
        }
        if (img == null) {
            return;
        }
        // Checked in order, so org_v 0 with user_v false falls through every branch and hides the
        // badge; for example org_v 3 gives blue whatever user_v is.
        if (org_v == 0 && user_v) {
            img.setImageResource(R.drawable.v_yellow_big);
            img.setVisibility(View.VISIBLE);
        } else if (org_v >= 1 && org_v <= 7) {
            img.setImageResource(R.drawable.v_blue_big);
            img.setVisibility(View.VISIBLE);
        } else if (org_v == 220) {
            img.setImageResource(R.drawable.v_yellow_big);
            img.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the badge slot keeps its space and the nickname does
            // not shift.
            img.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Pads the left card: 0dp outer side, 2dp inner side and 2dp bottom, with a top of 4dp on row
     * 0 and 2dp elsewhere; the type parameter is not read.
     */
    public void setLeftPadding(int position, ViewHolder viewHolder, int type) {
        if (position == 0) {
            viewHolder.itemLayout.setPadding(
                    ConvertUtils.toPixelsFromDp(getActivity(), 0),
                    ConvertUtils.toPixelsFromDp(getActivity(), 4),
                    ConvertUtils.toPixelsFromDp(getActivity(), 2),
                    ConvertUtils.toPixelsFromDp(getActivity(), 2));
        } else {
            viewHolder.itemLayout.setPadding(
                    ConvertUtils.toPixelsFromDp(getActivity(), 0),
                    ConvertUtils.toPixelsFromDp(getActivity(), 2),
                    ConvertUtils.toPixelsFromDp(getActivity(), 2),
                    ConvertUtils.toPixelsFromDp(getActivity(), 2));
        }
    }

    /**
     * Mirror of setLeftPadding for the right card: 2dp inner side, 0dp outer side, and the same
     * top rule (4dp on row 0, 2dp otherwise).
     */
    public void setRightPadding(int position, ViewHolder viewHolder, int type) {
        if (position == 0) {
            viewHolder.itemLayout2.setPadding(
                    ConvertUtils.toPixelsFromDp(getActivity(), 2),
                    ConvertUtils.toPixelsFromDp(getActivity(), 4),
                    ConvertUtils.toPixelsFromDp(getActivity(), 0),
                    ConvertUtils.toPixelsFromDp(getActivity(), 2));
        } else {
            viewHolder.itemLayout2.setPadding(
                    ConvertUtils.toPixelsFromDp(getActivity(), 2),
                    ConvertUtils.toPixelsFromDp(getActivity(), 2),
                    ConvertUtils.toPixelsFromDp(getActivity(), 0),
                    ConvertUtils.toPixelsFromDp(getActivity(), 2));
        }
    }

    /**
     * 点击头像时执行，打开个人明细页
     */
    private void openUserPage(PORewardVideo poIndexVideo) {
        // Opens the user page with the video's suid and nick as extras; unlike the onClick avatar
        // branch it does not check suid for null.
        Intent intent = new Intent(getActivity(), MyPage.class);
        intent.putExtra("suid", poIndexVideo.suid);
        intent.putExtra("nick", poIndexVideo.nick);
        startActivity(intent);
    }

    /**
     * Required by RequestCallback; a failure reported here changes nothing.
     */
    @Override
    public void onFailure(int actionId, int errorType, Object responseString, String result) {

    }

    @Override
    public View getView2() {
        // Gives ScrollTopChecker the list view to scroll; it is null until onCreateView has run.
        return listView6;
    }

    /**
     * Replaces any earlier callback; pass null to stop onResult calls.
     */
    public void setListener(IndexCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so praise events reach this fragment
        // only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop() stops delivery from this point on.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Sticky and on the main thread: the last posted praise event is delivered when the fragment
     * registers in onStart, and the view update runs on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPraiseEvent(PraiseEBEntity entity) {
        try {
            // Events without a scid are ignored.
            if (entity == null || StringUtils.isEmpty(entity.scid)) {
                return;
            }
            // Only a video already in the loaded items is updated; events for other videos, or
            // arriving while detached, return without touching anything.
            POChannel videoInfo = findChannel(entity.scid);
            if (videoInfo == null || !StringUtils.isNotEmpty(videoInfo.scid)
                    || getActivity() == null || !isAdded()) {
                return;
            }
            // The FeedViewHelper praise event is cleared once a matching item is found, even if
            // its values are already the same.
            FeedViewHelper.clearPraiseEvent();
            // Redraws only when the like mark or the like count really differs, so a repeated
            // event causes no extra notifyDataChanged.
            if (videoInfo.selfmark != entity.selfmark
                    || videoInfo.like_count != entity.like_count) {
                videoInfo.selfmark = entity.selfmark;
                videoInfo.like_count = entity.like_count;
                notifyDataChanged();
            }
        } catch (Exception e) {
            Logger2.error("" + e.getMessage());
        }
    }

    /**
     * Linear search of items for the first entry with this scid; null or empty scid, or no items,
     * gives null, and each PORewardVideo is returned as a POChannel.
     */
    private POChannel findChannel(String scid) {
        if (items == null || StringUtils.isEmpty(scid)) {
            return null;
        }
        // Null entries are skipped, so a gap in the list does not stop the search.
        for (PORewardVideo po : items) {
            if (po != null && scid.equals(po.scid)) {
                return po;
            }
        }
        return null;
    }

    /**
     * Keeps the inner spinner in step with loadingView whenever visibility to the user changes.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, when the spinner does not exist yet, so the
        // update is skipped until then.
        if (loadingView3 != null) {
            loadingView3.setVisibility(loadingView.getVisibility());
        }
    }

}
