/*
 * Runs the video detail page: it reads its arguments or takes a channel from a hosting list
 * screen, sizes and sets up the player, and builds a flat row list for DetailAdapter from the
 * channel, the paged related videos and the paged comments with their reply previews. Every
 * network answer updates the fields, and then rebuildItems or rebuildSection rebuilds the rows
 * from scratch; answers for an earlier scid or an earlier section root are dropped. Row listeners
 * map adapter positions back into those row lists to reply, delete, open users or topics, load
 * more, or open a comment's reply section. The bottom bar sends comments and toggles the like.
 */
package com.yixia.videoeditor.detail.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.UserFollowApi;
import com.yixia.videoeditor.base.common.helper.LoginHelper;
import com.yixia.videoeditor.base.common.misc.Placeholder;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.net.api.ApiCallFactory;
import com.yixia.videoeditor.commom.net.callback.Callback2;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.ResponseParser;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.detail.adapter.DetailAdapter;
import com.yixia.videoeditor.detail.adapter.DetailSectionAdapter;
import com.yixia.videoeditor.detail.api.DetailApi;
import com.yixia.videoeditor.detail.callback.ResultCallback;
import com.yixia.videoeditor.detail.factory.VideoItemFactory;
import com.yixia.videoeditor.detail.helper.DetailHelper;
import com.yixia.videoeditor.detail.listener.ClickListeners;
import com.yixia.videoeditor.detail.model.AtUserItem;
import com.yixia.videoeditor.detail.model.ChildCommentItem;
import com.yixia.videoeditor.detail.model.CommentItem;
import com.yixia.videoeditor.detail.model.DividerItem;
import com.yixia.videoeditor.detail.model.FooterItem;
import com.yixia.videoeditor.detail.model.LoadMoreItem;
import com.yixia.videoeditor.detail.model.LoadingStatusItem;
import com.yixia.videoeditor.detail.model.NoCommentItem;
import com.yixia.videoeditor.detail.model.PageIndexItem;
import com.yixia.videoeditor.detail.model.PlaceholderItem;
import com.yixia.videoeditor.detail.model.PositionItem;
import com.yixia.videoeditor.detail.model.ReplyItemData;
import com.yixia.videoeditor.detail.model.TagItemData;
import com.yixia.videoeditor.detail.model.TopCommentItem;
import com.yixia.videoeditor.detail.model.VideoBriefItem;
import com.yixia.videoeditor.detail.model.VideoDescItem;
import com.yixia.videoeditor.detail.model.VideoInfoItem;
import com.yixia.videoeditor.detail.model.VideoTitleItem;
import com.yixia.videoeditor.detail.model.WhiteSpaceItem;
import com.yixia.videoeditor.detail.viewholder.AuthorViewHolder;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.detail.DetailCommentRes;
import com.yixia.videoeditor.po.detail.DetailVideoAboutVideo;
import com.yixia.videoeditor.po.detail.DetailVideoChannel;
import com.yixia.videoeditor.po.detail.SendComment;
import com.yixia.videoeditor.share.utils.FeedUtils;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import com.yixia.videoeditor.ui.base.widget.BaseFragment;
import com.yixia.videoeditor.ui.find.topic.TopicActivity3;
import com.yixia.videoeditor.ui.view.AlertDialog2;
import com.yixia.videoeditor.recorder.ui.AtActivity;
import com.yixia.videoeditor.videoplay.controller.MPVideoPlayerControllerBase;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;
import com.yixia.videoeditor.videoplay.utils.VideoPlayerHolder;
import com.yixia.videoeditor.videoplay.videoplayer.MPVideoPlayer;
import com.yixia.widget.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The video detail page: the player on top, then a list (DetailAdapter) with the author, title,
 * play count and time (with the video's menu), topics, related videos and the comments with their
 * first replies, and below it the like button and the comment input. A comment's full reply list
 * opens over the list (DetailSectionAdapter).
 * <p>
 * The arguments are the extras the screens put for VideoDetailActivity1: "channel" (POChannel) or
 * "scid" (the channel is then loaded), "source" (push source of likes), "OpenType"
 * ({@link #OPEN_COMMENTS} scrolls to the comments), "isShowInput" (opens the input), and for a
 * reply from a message "isShowReplyMode" with "toCommentId", "isAtMode", "atNickName", "suid" (the
 * user replied to), "replyStr" (the quoted comment) and "inPutMsg" (the input hint).
 * <p>
 * A screen showing a list may host it too: {@link #setTop} finds it or puts it on top, {@link #showChannelAt} shows
 * a channel in it, and like changes go back to the caller set with {@link #setCallerFragment}
 * (action {@link FeedUtils#MARK_LIKED} or 0, and the scid).
 */
public class VideoDetailFragment extends BaseFragment {

    /** "OpenType" value that opens the page at the comments. */
    public static final int OPEN_COMMENTS = 2;
    /** Request code of the @ user picker; the host activity passes its "at" result to {@link #insertText}. */
    public static final int REQUEST_AT = 1;

    /**
     * Page size of the comment request, and also the limit for deciding whether more pages exist:
     * a page with fewer rows than this ends paging.
     */
    private static final int COMMENTS_PER_PAGE = 20;
    /**
     * Page size of the related-video request; a page returning fewer than 6 channels hides the
     * load-more row.
     */
    private static final int RELATED_PER_PAGE = 6;
    /** Replies listed under a comment in the main list; the rest are in its reply section. */
    private static final int REPLY_PREVIEW_COUNT = 2;

    /**
     * The channel on screen; null until the arguments or a loaded scid provide one, and every row
     * and the like bar are built from it.
     */
    private POChannel channel;
    /**
     * Kept equal to channel.scid once a channel is shown, and compared with the scid captured at
     * request time so that late answers for another video are ignored.
     */
    private String scid;
    /**
     * Push source passed on to DetailHelper.toggleLike with every like.
     */
    private int source;
    /**
     * OPEN_COMMENTS or 0; read by showChannel to scroll to the comments after the rows are built.
     */
    private int openType;
    /**
     * One-shot flag: showChannel opens the input and then clears it, so later rebuilds never
     * reopen the keyboard.
     */
    private boolean showInputOnStart;

    // reply target: the comment answered ("" for the video) and, for an answer to a reply, its author
    private String toCommentId = "";
    /**
     * Sent with the comment as its fourth argument; empty unless the answer targets a reply inside
     * a comment's replies.
     */
    private String toSuid = "";

    /**
     * Receives like changes of the shown channel; null when the page was opened without a caller.
     */
    private ResultCallback callerFragment;
    private DetailApi detailApi;

    /**
     * The fragment's whole view; GONE while no channel is shown, which is also how isDetailShowing
     * and closeDetail mark the page as closed.
     */
    private View rootLayout;
    private FrameLayout playerLayout;
    private MPVideoPlayer player;
    private MPVideoPlayerControllerBase controller;
    private RecyclerView listView;
    private LinearLayoutManager layoutManager;
    private DetailAdapter adapter;
    /**
     * The rows of the main list; rebuildItems refills this same list in place, and adapter
     * positions from the row listeners are looked up in it.
     */
    private final List<Placeholder> items = new ArrayList<Placeholder>();
    private ImageView likeIcon;
    private TextView likeCountText;
    private TextView quoteText;
    private EditText inputEdit;

    /**
     * Overlay holding one comment's full reply list; its visibility is what the back handler
     * checks first.
     */
    private View sectionLayout;
    private DetailSectionAdapter sectionAdapter;
    /**
     * Rows of the reply section, regenerated by rebuildSection from sectionRoot and
     * sectionReplies.
     */
    private final List<Placeholder> sectionItems = new ArrayList<Placeholder>();
    /**
     * The comment whose replies the section shows, or null when the section is closed; a section
     * answer is dropped when this no longer matches the request's root.
     */
    private CommentItem sectionRoot;
    /**
     * All loaded replies of sectionRoot, as ChildCommentItem objects.
     */
    private final List<CommentItem> sectionReplies = new ArrayList<CommentItem>();
    private boolean sectionLoading;
    private boolean sectionFailed;

    /**
     * Related channels of every page loaded so far, in order; the n-th related row in items
     * corresponds to element n here.
     */
    private final List<POChannel> relatedChannels = new ArrayList<POChannel>();
    /**
     * Next related page to request; 1 after each showChannel and incremented after each successful
     * page.
     */
    private int relatedPage = 1;
    private boolean relatedHasMore;

    /**
     * Top-level comments of all pages loaded so far, in order of arrival.
     */
    private final List<CommentItem> comments = new ArrayList<CommentItem>();
    /**
     * Up to REPLY_PREVIEW_COUNT replies per comment, keyed by the comment objects held in
     * comments; cleared together with comments.
     */
    private final Map<CommentItem, List<CommentItem>> replyPreviews = new HashMap<CommentItem, List<CommentItem>>();
    /**
     * Next comment page to request when not resetting; set to the answered page plus one.
     */
    private int commentPage = 1;
    /**
     * Total count shown in the comment header row; starts as channel.comment_count and is replaced
     * by each answer's total.
     */
    private int commentTotal;
    private boolean commentsLoading;
    private boolean commentsFailed;
    private boolean commentsHasMore;
    /**
     * False until the first comment request of a channel, so an empty list before any request
     * shows a spinner instead of the no-comment row.
     */
    private boolean commentsRequested;

    /** The detail page of the activity, or null when it hosts none. */
    public static VideoDetailFragment from(FragmentActivity activity) {
        // A null activity, such as a detached fragment's getActivity(), gives no page instead of
        // failing.
        if (activity == null) {
            return null;
        }
        // Scans the fragments the support manager reports and returns the first added
        // VideoDetailFragment; one that is still being added does not count.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof VideoDetailFragment && fragment.isAdded()) {
                    return (VideoDetailFragment) fragment;
                }
            }
        }
        return null;
    }

    /**
     * The detail page a list screen shows its videos in; one is put on top of the activity when it
     * hosts none, under the tag "fragment" that FragmentTabsActivity's back press asks first.
     */
    public static VideoDetailFragment setTop(FragmentActivity activity) {
        // Reuses the page already hosted, so calling this from several list screens of one
        // activity shares one detail page.
        VideoDetailFragment fragment = from(activity);
        if (fragment == null && activity != null) {
            fragment = new VideoDetailFragment();
            // Placed over android.R.id.content, so the page covers the whole content area of the
            // list screen.
            FragmentTransaction add = activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "fragment");
            try {
                // Committing now makes getView available to an immediate showChannelAt call; the
                // fallback commit runs later, so until then showChannelAt returns without doing
                // anything.
                add.commitNowAllowingStateLoss();
            } catch (IllegalStateException busy) {
                // asked from a list's onViewCreated while the activity adds that list: added right after it
                add.commitAllowingStateLoss();
            }
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the container attaches the inflated view itself.
        return inflater.inflate(R.layout.fragment_video_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All detail requests (channel, related, comments, sending and deleting comments) go
        // through this service.
        detailApi = ApiCallFactory.create().getService(DetailApi.class);
        rootLayout = view;
        playerLayout = (FrameLayout) view.findViewById(R.id.detail_player_layout);
        listView = (RecyclerView) view.findViewById(R.id.detail_list);
        likeIcon = (ImageView) view.findViewById(R.id.detail_like_icon);
        likeCountText = (TextView) view.findViewById(R.id.detail_like_count);
        quoteText = (TextView) view.findViewById(R.id.detail_reply_quote);
        inputEdit = (EditText) view.findViewById(R.id.detail_input);
        sectionLayout = view.findViewById(R.id.detail_section);

        // The player and its controller are created in code for each view and added into the
        // layout, so onDestroyView must release this player.
        player = new MPVideoPlayer(getActivity());
        controller = new MPVideoPlayerControllerBase(getActivity());
        player.setController(controller);
        playerLayout.addView(player, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Kept in a field: scrollToComments and the load-more check in adapterListener both use
        // it.
        layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);
        adapter = new DetailAdapter();
        // The main list's listeners are attached under the adapter's setter names; what each one
        // does is in the listener fields below this method.
        adapter.setItems(items);
        adapter.setActivity(getActivity());
        adapter.setShortcutListener(relationListener);
        adapter.setEmptyBinder(authorRowBinder);
        adapter.setShareListener(mainReplyListener);
        adapter.setPlayer(commentLikeCallback);
        // deleteListener and authorListener are built per row list, so the same code serves the
        // main list and the reply section with their own positions.
        adapter.setNoteListener(deleteListener(items));
        adapter.setCollapseClickListener(replyButtonListener);
        adapter.setDeleteListener(authorListener(items));
        adapter.setLoadingBinder(mainRowBinder);
        adapter.setRetryClickListener(viewClickListener);
        adapter.setHeaderBinder(writeCommentBinder);
        adapter.setItemClickListener(menuClickListener);
        adapter.setMoreClickListener(relatedClickListener);
        adapter.setTitleBinder(loadMoreRelatedBinder);
        adapter.setFooterBinder(writeCommentBinder);
        adapter.setExpandClickListener(retryCommentsListener);
        adapter.setAdapterListener(adapterListener);
        // The adapter is set before any rows exist; rows appear when showChannel calls
        // rebuildItems.
        listView.setAdapter(adapter);

        // The reply section has its own list, adapter and rows, sharing the comment like callback
        // with the main list.
        RecyclerView sectionList = (RecyclerView) view.findViewById(R.id.detail_section_list);
        sectionList.setLayoutManager(new LinearLayoutManager(getActivity()));
        sectionAdapter = new DetailSectionAdapter();
        sectionAdapter.setItems(sectionItems);
        sectionAdapter.setShareListener(sectionReplyListener);
        sectionAdapter.setPlayer(commentLikeCallback);
        sectionAdapter.setNoteListener(deleteListener(sectionItems));
        sectionAdapter.setDeleteListener(authorListener(sectionItems));
        sectionAdapter.setHeaderBinder(sectionRowBinder);
        sectionAdapter.setFooterBinder(sectionRowBinder);
        sectionAdapter.setClickListener(retrySectionListener);
        sectionList.setAdapter(sectionAdapter);

        // Closing the section drops its root, so late answers for it are ignored.
        view.findViewById(R.id.detail_section_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSection();
            }
        });
        view.findViewById(R.id.detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isTitleHidden first closes the section, the input or a hosted page; only when it
                // uses nothing does the back button finish the activity.
                if (!isTitleHidden() && getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        // The like button works only once a channel is shown; toggleLike ignores taps before that.
        view.findViewById(R.id.detail_like_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike();
            }
        });
        view.findViewById(R.id.detail_at).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is started from the activity, so its result arrives in the activity,
                // which hands the nick to insertText.
                if (getActivity() != null && LoginHelper.checkLogin(getActivity())) {
                    getActivity().startActivityForResult(new Intent(getActivity(), AtActivity.class), REQUEST_AT);
                }
            }
        });
        view.findViewById(R.id.detail_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        // The keyboard's send action behaves like the send button; other editor actions keep their
        // default handling.
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendComment();
                    return true;
                }
                return false;
            }
        });

        // Arguments are read after the views exist, so a reply target from them can set the input
        // hint and quote immediately.
        readArguments(getArguments());
        // A full channel is shown at once; a bare scid needs loadChannel first; with neither the
        // page stays hidden until showChannelAt gives it one.
        if (channel != null) {
            showChannel();
        } else if (StringUtils.isNotEmpty(scid)) {
            loadChannel();
        } else {
            rootLayout.setVisibility(View.GONE);
        }
    }

    private void readArguments(Bundle args) {
        if (args == null) {
            return;
        }
        // A serialized POChannel wins over a separate scid extra, and its scid becomes the page's
        // scid.
        Object value = args.getSerializable("channel");
        if (value instanceof POChannel) {
            channel = (POChannel) value;
            scid = channel.scid;
        } else {
            scid = args.getString("scid");
        }
        source = args.getInt("source", 0);
        openType = args.getInt("OpenType", 0);
        showInputOnStart = args.getBoolean("isShowInput", false);
        // In reply mode the suid is used only with isAtMode; without it the answer goes to the
        // comment itself with an empty suid.
        if (args.getBoolean("isShowReplyMode", false)) {
            String commentId = args.getString("toCommentId");
            boolean atMode = args.getBoolean("isAtMode", false);
            setReplyTarget(commentId, atMode ? args.getString("suid") : "", args.getString("inPutMsg"),
                    args.getString("replyStr"));
            // Reply mode always opens the input, whatever isShowInput said.
            showInputOnStart = true;
        }
    }

    // ------------------------------------------------------------------ the channel

    private void loadChannel() {
        // Fetches the channel for an scid-only start; PageCallback toasts a request error and the
        // page stays hidden.
        detailApi.getChannelDetail(scid).enqueue(new PageCallback<DetailVideoChannel>() {
            @Override
            public void onSuccess(DetailVideoChannel result) throws Exception {
                POChannel loaded = result != null ? result.toChannel() : null;
                // An answer without a channel, or a channel without scid, is rejected by throwing,
                // so showChannel never runs on an empty channel.
                if (loaded == null || StringUtils.isEmpty(loaded.scid)) {
                    throw new IllegalStateException("no channel " + scid);
                }
                // The answer can come after the fragment left its activity; then no views are
                // touched.
                if (isAdded()) {
                    channel = loaded;
                    showChannel();
                }
            }
        });
    }

    /** Shows the current channel: player, rows, like bar; then loads related videos and comments. */
    private void showChannel() {
        // Re-syncing scid here makes the stale-answer checks of earlier requests fail, because
        // they compare against the captured scid.
        scid = channel.scid;
        rootLayout.setVisibility(View.VISIBLE);
        // Player height follows the video's aspect ratio, capped at a square; without dimensions
        // it uses 16:9. Example: width 1080, video 1280x720 gives 1080*720/1280 = 607; a 720x1280
        // video gives 1920, capped to 1080; unknown size gives 607.
        int width = DeviceUtils.getScreenWidth(getActivity());
        ViewGroup.LayoutParams params = playerLayout.getLayoutParams();
        params.height = channel.video_w > 0 && channel.video_h > 0
                ? Math.min(width * channel.video_h / channel.video_w, width) : width * 9 / 16;
        playerLayout.setLayoutParams(params);
        // another video than the player holds: its playback goes first, so play opens this one
        if (player.getPoChannel() != null && !StringUtils.equals(player.getPoChannel().scid, channel.scid)) {
            player.release();
        }
        // setUp runs for every showChannel, also when the same video is already held; only a
        // different scid releases the player first.
        player.setUp(channel, null, 0, MPVideoPlayer.PLAYER_DETAIL);
        // held only on the detail screen: over a list screen, a held detail player makes the main
        // screen's Back replay it (TinyWindowManager.playWithReport) instead of closing this page
        if (getActivity() instanceof VideoDetailActivity1) {
            VideoPlayerHolder.setDetailPlayer(player);
        }
        // Like icon and count follow the new channel before any request returns.
        refreshPlayerBar();

        // All per-channel state is reset before the first rebuild; resetting commentsLoading lets
        // loadComments start even while the previous video's request is still running, whose
        // answer is then dropped by its scid check.
        relatedChannels.clear();
        relatedPage = 1;
        relatedHasMore = false;
        comments.clear();
        replyPreviews.clear();
        commentTotal = channel.comment_count;
        commentsRequested = false;
        commentsLoading = false;
        commentsFailed = false;
        // A reply section of the previous video must not stay over the new one.
        closeSection();
        // This first rebuild shows the channel rows with a spinner in the comment area, because
        // commentsRequested is false.
        rebuildItems();
        // Both loads run after the rows exist; each answer rebuilds the rows again.
        loadRelated();
        loadComments(true);
        // Scrolls right after the synchronous rebuild, while only the header rows and the comment
        // spinner exist.
        if (openType == OPEN_COMMENTS) {
            scrollToComments();
        }
        // Cleared before opening so that a second showChannel for the same arguments does not open
        // the keyboard again.
        if (showInputOnStart) {
            showInputOnStart = false;
            openInput();
        }
    }

    /**
     * Shows a channel in this page when a list screen hosts it. The content slides in from startY
     * (the on-screen top of the row's player); commentPosition &gt;= 0 opens it at the comments.
     * listPosition is the row's position in the caller's list.
     */
    public void showChannelAt(POChannel poChannel, int listPosition, int commentPosition, int pushSource,
                              int startY, boolean showInput) {
        // Without a view (not yet added, or the later commit of setTop still pending) the call is
        // dropped.
        if (poChannel == null || getView() == null) {
            return;
        }
        channel = poChannel;
        source = pushSource;
        // Only the sign of commentPosition matters: any value of 0 or more opens at the comments.
        openType = commentPosition >= 0 ? OPEN_COMMENTS : 0;
        showInputOnStart = showInput;
        // A reply target left from the previous video is cleared, so a new comment never answers a
        // comment of another video.
        clearReplyTarget();
        showChannel();
        // Slides the page from startY pixels down to its place over 300 ms, so it appears to grow
        // out of the tapped row.
        TranslateAnimation slide = new TranslateAnimation(0, 0, startY, 0);
        slide.setDuration(300);
        rootLayout.startAnimation(slide);
    }

    public void setCallerFragment(ResultCallback callerFragment) {
        this.callerFragment = callerFragment;
    }

    /** Whether this page is on screen with a channel. */
    public boolean isDetailShowing() {
        // The root view's visibility is the open state: closeDetail hides it while the fragment
        // stays added.
        return isAdded() && getView() != null && rootLayout.getVisibility() == View.VISIBLE && channel != null;
    }

    /** Shows the channel's like state and comment count again (after it changed elsewhere). */
    public void refreshPlayerBar() {
        // Can be called by other screens before onViewCreated or with no channel; then nothing is
        // drawn.
        if (channel == null || likeIcon == null) {
            return;
        }
        likeIcon.setImageResource(channel.selfmark == FeedUtils.MARK_LIKED ? R.drawable.detail_btn_good_p
                : R.drawable.detail_bottom_good_selector);
        // A count of 0 shows no text rather than "0".
        likeCountText.setText(channel.like_count > 0 ? StringUtils.parseCount(channel.like_count) : "");
        if (adapter != null) {
            // Rows that show channel data, such as the author's relation, are redrawn without
            // rebuilding the list.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Back press: closes the reply section, then the input, then (when a list screen hosts this
     * page) the page itself. Returns whether the press was used; in VideoDetailActivity1 the
     * activity finishes otherwise.
     */
    @Override
    public boolean isTitleHidden() {
        // The order decides what one press closes: section first, then the focused input, then the
        // hosted page.
        if (sectionLayout != null && sectionLayout.getVisibility() == View.VISIBLE) {
            closeSection();
            return true;
        }
        // Input focus stands for the open reply panel; hideReplyPanel clears the focus, so the
        // next press moves on.
        if (inputEdit != null && inputEdit.hasFocus()) {
            hideReplyPanel();
            return true;
        }
        // Only a page hosted over a list screen closes itself; in VideoDetailActivity1 false lets
        // the activity finish.
        if (!(getActivity() instanceof VideoDetailActivity1) && isDetailShowing()) {
            closeDetail();
            return true;
        }
        return false;
    }

    /**
     * Keeps the fragment added and only hides it, so the next showChannelAt reuses its views and
     * player.
     */
    private void closeDetail() {
        hideReplyPanel();
        // Pauses the playback and tells the controller, then clears the held detail player so the
        // host's Back no longer replays it.
        player.pausePlayback(false);
        controller.onDetailClosed();
        VideoPlayerHolder.setDetailPlayer(null);
        rootLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses whenever the fragment pauses; it is not resumed here.
        if (player != null && player.isPlaying()) {
            player.pausePlayback(false);
        }
    }

    @Override
    public void onDestroyView() {
        if (player != null) {
            // Clears the holder only if it still points at this player, so a detail player
            // registered by another page is left alone.
            if (VideoPlayerHolder.getDetailPlayer() == player) {
                VideoPlayerHolder.setDetailPlayer(null);
            }
            player.release();
        }
        super.onDestroyView();
    }

    // ------------------------------------------------------------------ rows

    private void rebuildItems() {
        // Rows are always rebuilt in the same order: author, title, play info, topics, related
        // videos, comment header, then comments or a status row.
        items.clear();
        if (channel == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        // The author row reuses VideoBriefItem's fields: subtitle carries the suid, count the
        // follow relation and duration the talent mark.
        VideoBriefItem author = new VideoBriefItem();
        author.title = channel.nick;
        author.imageUrl = channel.icon;
        author.subtitle = channel.suid;
        author.count = channel.relation;
        author.duration = channel.talentV;
        items.add(author);

        VideoTitleItem title = new VideoTitleItem();
        // A non-empty ftitle is shown in place of title.
        title.title = StringUtils.isNotEmpty(channel.ftitle) ? channel.ftitle : channel.title;
        items.add(title);

        VideoDescItem desc = new VideoDescItem();
        desc.playCount = channel.play_count;
        desc.time = channel.ext_finish_time;
        // location_text is preferred over location when both exist.
        desc.location = StringUtils.isNotEmpty(channel.location_text) ? channel.location_text : channel.location;
        items.add(desc);

        // topicStr is split on '#' and blank parts are dropped. Example: "#travel# #food#" splits
        // into "", "travel", " ", "food" and gives the tags travel and food.
        TagItemData tags = new TagItemData();
        if (StringUtils.isNotEmpty(channel.topicStr)) {
            for (String part : channel.topicStr.split("#")) {
                if (StringUtils.isNotEmpty(part.trim())) {
                    tags.tags.add(part.trim());
                }
            }
        }
        // The topic row is added only when at least one tag survived.
        if (!tags.tags.isEmpty()) {
            items.add(tags);
        }

        // Without related channels neither the spacer, the divider nor the load-more row are
        // added.
        if (!relatedChannels.isEmpty()) {
            items.add(whiteSpace(10));
            items.add(new DividerItem());
            for (POChannel related : relatedChannels) {
                items.add(VideoItemFactory.fromChannel(related, getActivity()));
            }
            if (relatedHasMore) {
                items.add(new LoadMoreItem());
            }
        }

        // The comment header shows commentTotal, which can differ from the number of comments
        // loaded so far.
        items.add(whiteSpace(10));
        PositionItem countItem = new PositionItem();
        countItem.position = commentTotal;
        items.add(countItem);
        // With no comments: a failure shows the retry row, a pending or not yet started request
        // shows the spinner, and only a finished empty answer shows the no-comment row.
        if (comments.isEmpty()) {
            if (commentsFailed) {
                items.add(statusItem(false));
            } else if (commentsLoading || !commentsRequested) {
                items.add(statusItem(true));
            } else {
                items.add(new NoCommentItem());
            }
        } else {
            // Each comment is followed by its preview replies and, when it has more replies than
            // previews, a row opening its full reply section. Example: replyCount 5 with 2
            // previews adds the row; replyCount 2 with 2 previews does not.
            for (CommentItem comment : comments) {
                items.add(comment);
                List<CommentItem> previews = replyPreviews.get(comment);
                int shown = 0;
                if (previews != null) {
                    for (CommentItem reply : previews) {
                        ReplyItemData replyRow = new ReplyItemData();
                        replyRow.reply = reply;
                        replyRow.parent = comment;
                        items.add(replyRow);
                        shown++;
                    }
                }
                if (comment.replyCount > shown) {
                    AtUserItem allReplies = new AtUserItem();
                    allReplies.parent = comment;
                    items.add(allReplies);
                }
            }
            // After loaded comments the last row is a spinner while a page loads, a retry row
            // after a failure, or the footer once no page is left; with more pages and nothing
            // running it has no end row.
            if (commentsLoading) {
                items.add(statusItem(true));
            } else if (commentsFailed) {
                items.add(statusItem(false));
            } else if (!commentsHasMore) {
                items.add(new FooterItem());
            }
        }
        // Rows are regenerated as a whole, so a full notify is used instead of item-level changes.
        adapter.notifyDataSetChanged();
    }

    /**
     * Height is passed through unchanged; WhiteSpaceItem decides its unit.
     */
    private static WhiteSpaceItem whiteSpace(int height) {
        WhiteSpaceItem item = new WhiteSpaceItem();
        item.height = height;
        return item;
    }

    /**
     * true builds the spinner row, false the failed (retry) row.
     */
    private static LoadingStatusItem statusItem(boolean loading) {
        LoadingStatusItem item = new LoadingStatusItem();
        item.loading = loading;
        return item;
    }

    private void scrollToComments() {
        int index = adapter.findDividerIndex();
        // An index of 0 or less (nothing found, or the first row) leaves the scroll position
        // unchanged.
        if (index > 0) {
            layoutManager.scrollToPositionWithOffset(index, 0);
        }
    }

    /**
     * Gives null for positions outside the list, such as a stale or NO_POSITION index, so the
     * listeners just ignore the click.
     */
    private Placeholder itemAt(List<Placeholder> list, int position) {
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    // ------------------------------------------------------------------ related videos

    private void loadRelated() {
        // The scid is captured so an answer arriving after another channel was shown is dropped.
        final String requestScid = scid;
        detailApi.getRelatedVideos(requestScid, relatedPage, RELATED_PER_PAGE).enqueue(new PageCallback<DetailVideoAboutVideo>() {
            @Override
            public void onSuccess(DetailVideoAboutVideo result) throws Exception {
                // Dropped when detached or when the page has moved on to another video.
                if (!isAdded() || !StringUtils.equals(requestScid, scid)) {
                    return;
                }
                // Pages are appended; a null answer counts as an empty page and ends paging.
                List<POChannel> page = result != null ? result.toChannels() : new ArrayList<POChannel>();
                relatedChannels.addAll(page);
                // A full page of 6 keeps the load-more row; fewer hides it. The page number
                // advances even for an empty page.
                relatedHasMore = page.size() >= RELATED_PER_PAGE;
                relatedPage++;
                rebuildItems();
            }

            // Overrides PageCallback's toast, so a failed related page shows no message and no
            // load-more row on the next rebuild.
            @Override
            public void onError(Throwable e) {
                relatedHasMore = false;
            }
        });
    }

    // ------------------------------------------------------------------ comments

    private void loadComments(final boolean reset) {
        // A second call while a page is loading does nothing, which is why showChannel resets
        // commentsLoading before calling.
        if (commentsLoading || StringUtils.isEmpty(scid)) {
            return;
        }
        final String requestScid = scid;
        // reset always asks for page 1 and replaces the loaded comments when the answer arrives;
        // otherwise the next page is appended.
        final int page = reset ? 1 : commentPage;
        commentsLoading = true;
        commentsFailed = false;
        // Set before the request, so the following rebuildItems shows the spinner rather than the
        // no-comment row.
        commentsRequested = true;
        detailApi.getCommentList(requestScid, String.valueOf(page), "", COMMENTS_PER_PAGE).enqueue(new PageCallback<DetailCommentRes>() {
            @Override
            public void onSuccess(DetailCommentRes result) {
                // The scid check comes before isAdded: state is updated even when detached, but
                // only for the same video.
                if (!StringUtils.equals(requestScid, scid)) {
                    return;
                }
                commentsLoading = false;
                // Clearing on the answer rather than on the request keeps the old comments on
                // screen while page 1 reloads.
                if (reset) {
                    comments.clear();
                    replyPreviews.clear();
                }
                // Counts only the comments of this answer; it decides whether another page exists.
                int count = 0;
                if (result != null) {
                    commentTotal = result.total;
                    if (result.list != null) {
                        for (DetailCommentRes.Comment data : result.list) {
                            CommentItem comment = fillComment(new CommentItem(), data);
                            List<CommentItem> previews = new ArrayList<CommentItem>();
                            if (data.replies != null) {
                                for (DetailCommentRes.Comment reply : data.replies) {
                                    // Only the first REPLY_PREVIEW_COUNT replies of each comment
                                    // are kept; the others are fetched when its section opens.
                                    if (previews.size() < REPLY_PREVIEW_COUNT) {
                                        previews.add(fillComment(new CommentItem(), reply));
                                    }
                                }
                            }
                            replyPreviews.put(comment, previews);
                            comments.add(comment);
                            count++;
                        }
                    }
                }
                // Example: answering page 1 with 20 comments sets commentPage 2 and
                // commentsHasMore true; 13 comments give false, so the footer row ends the list.
                commentPage = page + 1;
                commentsHasMore = count >= COMMENTS_PER_PAGE;
                // The channel object keeps the latest total, so another showChannel of the same
                // channel starts from it.
                channel.comment_count = commentTotal;
                if (isAdded()) {
                    rebuildItems();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Overrides PageCallback's toast: a failure only switches the comment area to the
                // retry row.
                if (!StringUtils.equals(requestScid, scid)) {
                    return;
                }
                commentsLoading = false;
                commentsFailed = true;
                if (isAdded()) {
                    rebuildItems();
                }
            }

            // A cancelled request clears the loading flag, so the next trigger can request again.
            @Override
            public void onCancel() {
                if (StringUtils.equals(requestScid, scid)) {
                    commentsLoading = false;
                }
            }
        });
    }

    /**
     * Fills a comment or reply row from the response; item is returned so a ChildCommentItem can
     * be filled by the same code.
     */
    private CommentItem fillComment(CommentItem item, DetailCommentRes.Comment data) {
        // The comment id (scmtid) is stored in userId; every reply, delete and section request
        // passes userId as the comment id.
        item.userId = data.scmtid;
        item.content = data.content;
        item.createTime = data.createTime;
        item.likeCount = data.likeCount;
        item.liked = data.liked;
        item.replyCount = data.replyCount;
        if (data.user != null) {
            item.suid = data.user.suid;
            item.nick = data.user.nick;
            item.icon = data.user.icon;
        }
        // Without a replied-to user toNick is "" rather than null.
        item.toNick = data.toUser != null ? data.toUser.nick : "";
        // A comment can be deleted by its author and by the video's author.
        item.deletable = DetailHelper.isOwnUser(item.suid) || (channel != null && DetailHelper.isOwnUser(channel.suid));
        return item;
    }

    /**
     * The delete request is sent only after the confirmation dialog's Runnable runs.
     */
    private void deleteComment(final CommentItem comment) {
        AlertDialog2.confirmDelete(getActivity(), new Runnable() {
            @Override
            public void run() {
                requestDeleteComment(comment);
            }
        });
    }

    /**
     * The comment id and the literal "delete" are sent; on error PageCallback toasts.
     */
    private void requestDeleteComment(final CommentItem comment) {
        detailApi.deleteComment(comment.userId, "delete").enqueue(new PageCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!isAdded()) {
                    return;
                }
                // If a reply inside an open section was deleted, the section reloads; if the
                // section's own comment was deleted, or no section is open, the section is closed.
                if (sectionRoot != null && !StringUtils.equals(sectionRoot.userId, comment.userId)) {
                    loadSection();
                } else {
                    closeSection();
                }
                // Comments reload from page 1, so counts and previews reflect the deletion; the
                // pages loaded beyond it are dropped.
                loadComments(true);
            }
        });
    }

    // ------------------------------------------------------------------ reply section

    private void openSection(CommentItem root) {
        // The previous section's replies are cleared before the load, so the spinner replaces them
        // at once.
        sectionRoot = root;
        sectionReplies.clear();
        sectionLayout.setVisibility(View.VISIBLE);
        loadSection();
    }

    /**
     * Safe to call before onViewCreated (from showChannel's reset); the null checks cover the
     * views and adapter.
     */
    private void closeSection() {
        sectionRoot = null;
        sectionReplies.clear();
        sectionItems.clear();
        if (sectionAdapter != null) {
            sectionAdapter.notifyDataSetChanged();
        }
        if (sectionLayout != null) {
            sectionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Without a root there is nothing to load; a retry after closing does nothing.
     */
    private void loadSection() {
        if (sectionRoot == null) {
            return;
        }
        // The root is captured so answers for an earlier section are recognised and dropped.
        final CommentItem root = sectionRoot;
        sectionLoading = true;
        sectionFailed = false;
        rebuildSection();
        // Fetches the replies as page "1" of the comment list with the root's id as third argument
        // and up to 100 rows (COMMENTS_PER_PAGE * 5); the section has no further paging.
        detailApi.getCommentList(scid, "1", root.userId, COMMENTS_PER_PAGE * 5).enqueue(new PageCallback<DetailCommentRes>() {
            @Override
            public void onSuccess(DetailCommentRes result) {
                // Compared by reference: reopening the same comment through openSection still uses
                // the same object, so a slower earlier answer may be accepted.
                if (root != sectionRoot) {
                    return;
                }
                sectionLoading = false;
                sectionReplies.clear();
                if (result != null && result.list != null) {
                    for (DetailCommentRes.Comment data : result.list) {
                        sectionReplies.add(fillComment(new ChildCommentItem(), data));
                    }
                    // The root's replyCount takes the answer's total, which also updates the main
                    // list's "all replies" condition at its next rebuild.
                    root.replyCount = result.total;
                }
                if (isAdded()) {
                    rebuildSection();
                }
            }

            // Overrides PageCallback's toast; the section shows its retry row instead.
            @Override
            public void onError(Throwable e) {
                sectionLoading = false;
                sectionFailed = true;
                if (isAdded()) {
                    rebuildSection();
                }
            }

            @Override
            public void onCancel() {
                sectionLoading = false;
            }
        });
    }

    /**
     * Always adds the root, the separator and the count rows first, and then exactly one of
     * spinner, retry, no-reply row or the replies.
     */
    private void rebuildSection() {
        sectionItems.clear();
        if (sectionRoot != null) {
            // The root is copied field by field into a TopCommentItem; edits to this copy, such as
            // a like, do not reach sectionRoot.
            TopCommentItem top = new TopCommentItem();
            top.userId = sectionRoot.userId;
            top.liked = sectionRoot.liked;
            top.likeCount = sectionRoot.likeCount;
            top.suid = sectionRoot.suid;
            top.nick = sectionRoot.nick;
            top.icon = sectionRoot.icon;
            top.content = sectionRoot.content;
            top.createTime = sectionRoot.createTime;
            top.toNick = sectionRoot.toNick;
            top.replyCount = sectionRoot.replyCount;
            top.deletable = sectionRoot.deletable;
            sectionItems.add(top);
            sectionItems.add(new PlaceholderItem());
            // The count row shows the root's replyCount, which the last successful section answer
            // updated.
            PageIndexItem countItem = new PageIndexItem();
            countItem.setPage(sectionRoot.replyCount);
            sectionItems.add(countItem);
            if (sectionLoading) {
                sectionItems.add(statusItem(true));
            } else if (sectionFailed) {
                sectionItems.add(statusItem(false));
            } else if (sectionReplies.isEmpty()) {
                sectionItems.add(new NoCommentItem());
            } else {
                sectionItems.addAll(sectionReplies);
            }
        }
        sectionAdapter.notifyDataSetChanged();
    }

    // ------------------------------------------------------------------ input

    /**
     * Sets whom the next comment answers: toCommentId the comment ("" for the video), atSuid the
     * author of a reply answered inside that comment's replies (else ""), hint the input hint and
     * quote the text answered (shown above the input).
     */
    private void setReplyTarget(String commentId, String atSuid, String hint, String quote) {
        // Null ids become "", since both are sent with the comment.
        toCommentId = commentId != null ? commentId : "";
        toSuid = atSuid != null ? atSuid : "";
        // The views may not exist when called early; then only the ids are stored.
        if (inputEdit != null) {
            inputEdit.setHint(hint);
        }
        if (quoteText != null) {
            quoteText.setText(quote);
            // The quote line is hidden when quote is null or empty.
            quoteText.setVisibility(StringUtils.isNotEmpty(quote) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Empty ids make the next comment a plain comment on the video; the hint and quote are set to
     * null.
     */
    private void clearReplyTarget() {
        setReplyTarget("", "", null, null);
    }

    /** Answer root, or (reply not null) a reply inside root's replies. */
    private void replyTo(CommentItem root, CommentItem reply) {
        // Needs login; LoginHelper.checkLogin returning false stops here and sets no target.
        if (root == null || getActivity() == null || !LoginHelper.checkLogin(getActivity())) {
            return;
        }
        // toCommentId is always the root comment; for a reply, only the suid and the texts come
        // from the reply. Example: answering reply R of comment C sends C's id with R's author's
        // suid and the hint "<reply text>@<R's nick>".
        CommentItem target = reply != null ? reply : root;
        setReplyTarget(root.userId, reply != null ? reply.suid : "",
                getString(R.string.fragmentdetail_reply) + "@" + target.nick, target.content);
        openInput();
    }

    /**
     * Focus doubles as the "reply panel open" state read by isTitleHidden.
     */
    private void openInput() {
        if (inputEdit == null) {
            return;
        }
        inputEdit.requestFocus();
        // The soft keyboard is requested for the edit after it gets focus.
        DeviceUtils.showSoftInput(getActivity(), inputEdit);
    }

    /** Closes the keyboard and forgets the reply target (the typed text stays). */
    public void hideReplyPanel() {
        // Does nothing before the view exists.
        if (inputEdit == null) {
            return;
        }
        DeviceUtils.hideSoftInput(getActivity(), inputEdit);
        inputEdit.clearFocus();
        // Clearing the target means a later send goes to the video unless a reply is chosen again.
        clearReplyTarget();
    }

    /** Inserts "@nick " (nick as the @ user picker returns it, without the @) at the cursor. */
    public void insertText(String nick) {
        if (inputEdit == null || StringUtils.isEmpty(nick)) {
            return;
        }
        // Inserts into the Editable in place, keeping the rest of the typed text.
        Editable editable = inputEdit.getText();
        // getSelectionStart is -1 without a cursor; it is clamped to 0, so the mention goes to the
        // front. Example: "hi" with the cursor at 2 and nick "bob" becomes "hi@bob ".
        int start = Math.max(inputEdit.getSelectionStart(), 0);
        editable.insert(start, "@" + nick + " ");
        openInput();
    }

    /**
     * Checks run in this order: a channel and activity, non-empty text, then login, so empty input
     * never prompts a login.
     */
    private void sendComment() {
        if (channel == null || getActivity() == null) {
            return;
        }
        // Only surrounding whitespace is dropped; text of spaces only is not sent.
        final String content = inputEdit.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            return;
        }
        if (!LoginHelper.checkLogin(getActivity())) {
            return;
        }
        // Copied before the request because the success path calls hideReplyPanel, which resets
        // toCommentId before the section check needs it.
        final String repliedComment = toCommentId;
        detailApi.sendComment(scid, content, toCommentId, toSuid).enqueue(new PageCallback<SendComment>() {
            @Override
            public void onSuccess(SendComment result) {
                if (!isAdded()) {
                    return;
                }
                // The typed text is cleared only after a successful send; on error it stays for
                // another try.
                inputEdit.setText("");
                hideReplyPanel();
                // The open section reloads only if the comment answered is its root.
                if (sectionRoot != null && StringUtils.equals(sectionRoot.userId, repliedComment)) {
                    loadSection();
                }
                // Reloads from page 1 so the new comment and the new total appear.
                loadComments(true);
            }
        });
    }

    // ------------------------------------------------------------------ like and menu

    private void toggleLike() {
        // Tapped before a channel is shown: no action.
        if (channel == null) {
            return;
        }
        // Captured so the failure callback acts on the liked channel even if another channel is
        // shown by then.
        final POChannel likedChannel = channel;
        // DetailHelper.toggleLike gets the like icon, count and push source; the callback runs
        // when the server answers.
        DetailHelper.toggleLike(getActivity(), likeIcon, likeCountText, likedChannel, source, new FeedUtils.VideoMarkCallback() {
            @Override
            public void onVideoMarkResult(boolean isSuccess) {
                if (!isSuccess && isAdded()) {
                    // the server refused: turn the mark back without a request
                    new FeedUtils(getActivity()).goodActionForView(getActivity(), likeCountText, likeIcon, likedChannel, false);
                    notifyCaller(likedChannel);
                }
            }
        });
        // Reported at once with the mark the channel holds after DetailHelper.toggleLike returns,
        // before the server answers.
        notifyCaller(likedChannel);
    }

    private void notifyCaller(POChannel likedChannel) {
        if (callerFragment != null) {
            // The caller gets FeedUtils.MARK_LIKED or 0, never another selfmark value, plus the
            // scid.
            callerFragment.onResult(likedChannel.selfmark == FeedUtils.MARK_LIKED ? FeedUtils.MARK_LIKED : 0, likedChannel.scid);
        }
    }

    private void showMenu() {
        if (channel == null || getActivity() == null) {
            return;
        }
        // buildMenu fills the shared DetailHelper.menuItems for this channel; it is read right
        // after into a local.
        DetailHelper.buildMenu(getActivity(), channel);
        // The local array keeps the tapped index pointing at the labels that were shown, even if
        // the shared field changes while the dialog is open.
        final String[] menuItems = DetailHelper.menuItems;
        new AlertDialog.Builder(getActivity()).setItems(menuItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onMenuSelected(menuItems[which]);
            }
        }).show();
    }

    private void onMenuSelected(String item) {
        // Items are matched by their displayed text, so each branch compares against the same
        // string resource the menu was built from.
        if (item.equals(getString(R.string.return_homepage))) {
            Intent intent = new Intent(getActivity(), FragmentTabsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("focus_home", true);
            startActivity(intent);
        } else if (item.equals(getString(R.string.set_top)) || item.equals(getString(R.string.cancel_top))) {
            // Setting and cancelling top share one path; validateTopAction decides from
            // channel.istop whether it may proceed.
            if (DetailHelper.validateTopAction(getActivity(), channel.istop)) {
                toggleTop();
            }
        } else if (item.equals(getString(R.string.remove_video))) {
            DetailHelper.showDeleteDialog(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    deleteVideo();
                }
            });
        } else if (item.equals(getString(R.string.report_video))) {
            DetailHelper.showReportDialog(getActivity(), channel.scid, 0);
        }
    }

    /**
     * Captured so the flag flips on the channel that was pinned, whatever is shown when the answer
     * comes.
     */
    private void toggleTop() {
        final POChannel topChannel = channel;
        // Operation 0 sets the top mark (istop was 0); 1 cancels it.
        final int operation = topChannel.istop == 0 ? 0 : 1;
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // The blocking call runs on the AsyncTask's background thread.
                return UserFollowApi.setPlaceTop(operation, topChannel.scid);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // Only success flips istop: operation 0 makes it 1, operation 1 makes it 0; the
                // toast names the action and its result.
                if (success) {
                    topChannel.istop = operation == 0 ? 1 : 0;
                    ToastUtil.showShort(operation == 0 ? R.string.set_top_suc : R.string.cancel_set_top_succc);
                } else {
                    ToastUtil.showShort(operation == 0 ? R.string.set_top_fails : R.string.cancel_set_top_fails);
                }
            }
        }.execute();
    }

    private void deleteVideo() {
        // The scid is copied before the background work so the request and the broadcast use the
        // deleted video's id.
        final String deletedScid = channel.scid;
        // The loading dialog is dismissed in onPostExecute through DetailHelper.loadingDialog.
        DetailHelper.showLoading(getActivity());
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("scid", deletedScid);
                args.put("token", VideoApplication.getToken());
                // Posts scid and the user's token and lets ResponseParser judge the answer.
                boolean success = ResponseParser.isSuccess(
                        HttpUtils.doPost(HttpUtils.getBaseUrl() + "open/video/delete.json", args));
                if (success) {
                    // The local copy is removed on the background thread and only when the server
                    // accepted the deletion.
                    DetailHelper.removeLocalChannel(deletedScid);
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // Dismissed before any result handling, so a failure also ends the loading state.
                if (DetailHelper.loadingDialog != null) {
                    DetailHelper.loadingDialog.dismiss();
                }
                if (!success) {
                    ToastUtil.showShort(R.string.video_delete_failure_tip);
                    return;
                }
                ToastUtil.showShort(R.string.video_delete_success_tip);
                // Other screens hear of the deletion through this broadcast with the scid extra.
                VideoApplication.getInstance().sendBroadcast(new Intent(
                        "com.yixia.videoeditor.broadcast.activity.del.channel").putExtra("scid", deletedScid));
                // In the detail activity the screen finishes; over a list screen the page only
                // closes.
                if (isAdded()) {
                    if (getActivity() instanceof VideoDetailActivity1) {
                        getActivity().finish();
                    } else {
                        closeDetail();
                    }
                }
            }
        }.execute();
    }

    private void openUser(String suid) {
        // An empty suid opens nothing.
        if (StringUtils.isEmpty(suid) || getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), MyPage.class);
        intent.putExtra("suid", suid);
        startActivity(intent);
    }

    /** A request's callback: nothing on start or cancel; an error is toasted while the page is added. */
    private abstract class PageCallback<T> implements Callback2<T> {
        @Override
        public void onStart() {
        }

        @Override
        public void onError(Throwable e) {
            if (isAdded()) {
                ToastUtil.showShort(R.string.load_state_error);
            }
        }

        @Override
        public void onCancel() {
        }
    }

    // ------------------------------------------------------------------ listeners of the rows

    private final AuthorViewHolder.ActionCallback relationListener = new AuthorViewHolder.ActionCallback() {
        // Follow changes from the author row are stored on the channel only for the shown
        // channel's author, so a later rebuild keeps the new state.
        @Override
        public void onAction(int buttonState, String authorSuid) {
            if (channel != null && StringUtils.equals(channel.suid, authorSuid)) {
                channel.relation = buttonState;
            }
        }
    };

    /**
     * Opens the shown channel's author page, whatever row position is reported.
     */
    private final ItemViewHolder.OnItemClickListener authorRowBinder = new ItemViewHolder.OnItemClickListener() {
        @Override
        public void onClick(int position, View view) {
            if (channel != null) {
                openUser(channel.suid);
            }
        }
    };

    /** Text of a comment or reply in the main list: answer it. */
    private final ClickListeners.ItemClickListener mainReplyListener = new ClickListeners.ItemClickListener() {
        // The reply target comes from the row: a comment answers itself, a preview reply answers
        // inside its parent.
        @Override
        public void onClick(int position) {
            replyToRow(itemAt(items, position));
        }
    };

    /**
     * The "all replies" row opens the section for its comment; any other row is treated as a reply
     * tap.
     */
    private final ItemViewHolder.OnItemClickListener mainRowBinder = new ItemViewHolder.OnItemClickListener() {
        @Override
        public void onClick(int position, View view) {
            Placeholder item = itemAt(items, position);
            if (item instanceof AtUserItem) {
                openSection(((AtUserItem) item).parent);
            } else {
                replyToRow(item);
            }
        }
    };

    /**
     * Rows other than comments and reply previews are ignored.
     */
    private void replyToRow(Placeholder item) {
        if (item instanceof CommentItem) {
            replyTo((CommentItem) item, null);
        } else if (item instanceof ReplyItemData) {
            replyTo(((ReplyItemData) item).parent, ((ReplyItemData) item).reply);
        }
    }

    /** Reply button of a comment; the view carries the row's position as its tag. */
    private final View.OnClickListener replyButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view without an Integer tag is ignored.
            if (v.getTag() instanceof Integer) {
                replyToRow(itemAt(items, (Integer) v.getTag()));
            }
        }
    };

    /** Deletes the comment at a row of rows (the comment list or the replies panel). */
    private ClickListeners.MenuClickListener deleteListener(final List<Placeholder> rows) {
        // Only CommentItem rows can be deleted; other rows at that position are ignored.
        return new ClickListeners.MenuClickListener() {
            @Override
            public void onClick(int position) {
                Placeholder item = itemAt(rows, position);
                if (item instanceof CommentItem) {
                    deleteComment((CommentItem) item);
                }
            }
        };
    }

    /** Opens the page of the author of the comment at a row of rows. */
    private ClickListeners.ButtonClickListener authorListener(final List<Placeholder> rows) {
        // Used for both row lists; non-comment rows are ignored.
        return new ClickListeners.ButtonClickListener() {
            @Override
            public void onClick(int position) {
                Placeholder item = itemAt(rows, position);
                if (item instanceof CommentItem) {
                    openUser(((CommentItem) item).suid);
                }
            }
        };
    }

    /**
     * Comment likes are sent by the adapters; this only reports the limit and server messages.
     */
    private final FeedViewHelper.LikeCallback commentLikeCallback = new FeedViewHelper.LikeCallback() {
        @Override
        public void onLikeLimitReached() {
            ToastUtil.showShort(R.string.like_more_20);
        }

        @Override
        public void onLikeResult(String scmtid, int status, String msg, boolean post, TextView countText) {
            // A non-200 status is shown only when the server sent a message.
            if (status != 200 && StringUtils.isNotEmpty(msg)) {
                ToastUtil.showShortText(msg);
            }
        }
    };

    /** Topic labels (the view's tag is the topic name) and the comment title's action. */
    private final View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A String tag means a topic label; any other view opens the input for a plain comment
            // on the video, without a login check here.
            if (v.getTag() instanceof String) {
                Intent intent = new Intent(getActivity(), TopicActivity3.class);
                intent.putExtra("stpName", (String) v.getTag());
                startActivity(intent);
            } else {
                clearReplyTarget();
                openInput();
            }
        }
    };

    /**
     * Login is checked before the target is cleared, so a cancelled login keeps the previous reply
     * target.
     */
    private final ItemViewHolder.OnItemClickListener writeCommentBinder = new ItemViewHolder.OnItemClickListener() {
        @Override
        public void onClick(int position, View view) {
            if (getActivity() != null && LoginHelper.checkLogin(getActivity())) {
                clearReplyTarget();
                openInput();
            }
        }
    };

    /**
     * Opens the video's menu for the shown channel.
     */
    private final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showMenu();
        }
    };

    /** A related video; the row's layout carries its adapter position as its tag. */
    private final View.OnClickListener relatedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a row with an Integer tag can be mapped to a related channel.
            if (!(v.getTag() instanceof Integer)) {
                return;
            }
            Placeholder item = itemAt(items, (Integer) v.getTag());
            // Counts the VideoInfoItem rows above the clicked row. Example: the third related row
            // has two above it, so index 2 picks relatedChannels.get(2).
            int index = 0;
            for (Placeholder row : items) {
                if (row == item) {
                    break;
                }
                if (row instanceof VideoInfoItem) {
                    index++;
                }
            }
            // The index is checked against relatedChannels, so an out-of-range count opens
            // nothing; the video opens in a new VideoDetailActivity1.
            if (item instanceof VideoInfoItem && index < relatedChannels.size()) {
                VideoDetailActivity1.launch(getActivity(), relatedChannels.get(index), false);
            }
        }
    };

    /**
     * Asks for relatedPage, which the last successful page advanced; rows rebuild when it answers.
     */
    private final ItemViewHolder.OnItemClickListener loadMoreRelatedBinder = new ItemViewHolder.OnItemClickListener() {
        @Override
        public void onClick(int position, View view) {
            loadRelated();
        }
    };

    /**
     * With no comments loaded the retry starts again at page 1; otherwise it repeats the next
     * page. The rebuild then shows the spinner, since loadComments has set commentsLoading.
     */
    private final View.OnClickListener retryCommentsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadComments(comments.isEmpty());
            rebuildItems();
        }
    };

    /** Loads the next comment page when a comment row comes on screen near the end of the list. */
    private final DetailAdapter.AdapterListener adapterListener = new DetailAdapter.AdapterListener() {
        @Override
        public void onDescAttached() {
        }

        @Override
        public void onDescDetached() {
        }

        @Override
        public void onCommentAttached() {
            // Triggers within three rows of the end. Example: with 50 rows, a last visible
            // position of 47 or more starts the next page; a failure stops it until the retry row
            // is used.
            if (commentsHasMore && !commentsLoading && !commentsFailed
                    && layoutManager.findLastVisibleItemPosition() >= items.size() - 3) {
                // the list is laying out now: change it afterwards
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again in the posted run, because another load may have started
                        // or the fragment left between posting and running.
                        if (commentsHasMore && !commentsLoading && isAdded()) {
                            loadComments(false);
                            rebuildItems();
                        }
                    }
                });
            }
        }
    };

    // section listeners (positions index the section's rows)

    private void replyToSectionRow(Placeholder item) {
        // Without an open section, taps on its rows do nothing.
        if (sectionRoot == null) {
            return;
        }
        // Replies answer inside the root; the top row and any other row answer the root comment
        // itself.
        if (item instanceof ChildCommentItem) {
            replyTo(sectionRoot, (CommentItem) item);
        } else {
            replyTo(sectionRoot, null);
        }
    }

    /**
     * Text taps in the section; positions index sectionItems.
     */
    private final ClickListeners.ItemClickListener sectionReplyListener = new ClickListeners.ItemClickListener() {
        @Override
        public void onClick(int position) {
            replyToSectionRow(itemAt(sectionItems, position));
        }
    };

    /**
     * Whole-row taps in the section, handled the same way as text taps.
     */
    private final ItemViewHolder.OnItemClickListener sectionRowBinder = new ItemViewHolder.OnItemClickListener() {
        @Override
        public void onClick(int position, View view) {
            replyToSectionRow(itemAt(sectionItems, position));
        }
    };

    /**
     * Reloads the whole reply list of the current root.
     */
    private final View.OnClickListener retrySectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadSection();
        }
    };
}
