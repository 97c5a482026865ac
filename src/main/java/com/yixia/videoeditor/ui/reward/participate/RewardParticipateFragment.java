/*
 * Shows the signed-in user's participated rewards as a paged, pull-to-refresh list inside a tab of
 * RewardListForMeAvtivity. loadPage fetches a fixed page of 10 entries through RewardApi and
 * stores the totals in fields. onLoadResult then merges the page into the inherited item list,
 * adds a summary header once, and writes those totals into it. getView binds each POReward row,
 * choosing the active or ended style, the countdown text and rank and thumbnail panels from
 * displayStatus, videoThumbnailList and rank. The styling depends on userRole, which is read once
 * when the view is created.
 */
package com.yixia.videoeditor.ui.reward.participate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.RewardApi;
import com.yixia.videoeditor.base.common.helper.LoginHelper;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.commom.utils.ConstantUtils;
import com.yixia.videoeditor.commom.utils.ConvertUtils;
import com.yixia.videoeditor.commom.utils.DateUtils;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.po.Reward.POReward;
import com.yixia.videoeditor.po.Reward.PORewardList;
import com.yixia.videoeditor.ui.base.widget.PagePullFragment;
import com.yixia.videoeditor.ui.reward.RewardDetailAvtivity2;
import com.yixia.videoeditor.ui.reward.RewardListForMeAvtivity;
import com.yixia.videoeditor.ui.reward.RewardforSystemAvtivity;
import com.yixia.videoeditor.ui.view.ColorTextView;
import com.yixia.videoeditor.ui.view.listview.PullRefreshAndLoadMoreListView;
import com.yixia.widget.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 参与的悬赏
 * 
 */
public class RewardParticipateFragment extends PagePullFragment<POReward> implements OnClickListener,
        OnItemClickListener {
    /**
     * Guards initHeaderView so the summary header is attached to the list at most once, since
     * every addHeaderView call would stack another copy.
     */
    boolean headAdded = false;
    /**
     * Set by lazyLoad after its first refresh, so later lazyLoad calls do nothing.
     */
    boolean dataRequested = false;

    /**
     * The inherited listView cast to its concrete type in onViewCreated, giving access to
     * setNoMoreData and header management.
     */
    protected PullRefreshAndLoadMoreListView rewardListView;
    private TextView rewardSizeText;
    private TextView accountText;
    private TextView joinRewardButton;
    private RelativeLayout emptyLayout;

    /**
     * Read once in onViewCreated. The values 1 and 2 pick the header layout, and 1 to 5 pick the
     * span offsets in highlightText; any other value gets the alternate header and no spans.
     */
    private int userRole;

    /**
     * Written by loadPage from the server response and read by onLoadResult to fill the header, so
     * they hold whatever the most recent page reported.
     */
    private int totalCount;
    private String totalBonus;

    /**
     * Created lazily by initHeaderView on the first non-empty result, so rewardSizeText and
     * accountText are null until then.
     */
    private View headView;
    /**
     * Assigned only when the host is a RewardListForMeAvtivity; onResume uses it to mark tab 0 as
     * current.
     */
    private RewardListForMeAvtivity rewardActivity;
    private TextView headNameText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rewardlist_participate, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // listView is set up by the superclass in super.onViewCreated, so this cast must come
        // after that call.
        rewardListView = (PullRefreshAndLoadMoreListView) listView;
        rewardListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rewardListView.setHeaderDividersEnabled(false);// 去除listView的分割线
        // Single choice mode lets the list track which row was tapped, alongside onItemSelected.
        rewardListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.nothing_layout);

        joinRewardButton = (TextView) view.findViewById(R.id.join_reward);
        joinRewardButton.setOnClickListener(this);

        // Fetched after the views exist and before any data arrives, because both initHeaderView
        // and highlightText branch on it.
        userRole = ConstantUtils.getConstantOne(getActivity());
    }

    // 只添加一次列表头
    private void initHeaderView() {
        // The flag is set before inflating, so even a later call in the same pass cannot add a
        // second header.
        if (!headAdded) {
            headAdded = true;

            // Roles 1 and 2 use the default header layout and its built-in label. Every other role
            // inflates the alternate layout and overwrites the label text in code.
            if (userRole == 1 || userRole == 2) {
                headView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_rewardforme_headview, null);
                headNameText = (TextView) headView.findViewById(R.id.head_name);
            } else {
                headView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_rewardforme_headview_en, null);
                headNameText = (TextView) headView.findViewById(R.id.head_name);
                headNameText.setText("Settle(s) with ¥");
            }

            // Both header layouts must define reward_size and reward_account, because these
            // lookups are shared by both branches.
            rewardSizeText = (TextView) headView.findViewById(R.id.reward_size);
            accountText = (TextView) headView.findViewById(R.id.reward_account);
            rewardListView.addHeaderView(headView);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast runs only when the host is the expected activity; for any other host
        // rewardActivity stays null.
        if (getActivity() instanceof RewardListForMeAvtivity) {
            rewardActivity = (RewardListForMeAvtivity) activity;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each time this fragment resumes it tells the host activity that the first tab is
        // showing.
        rewardActivity.setCurrentTab(0);
    }

    /**
     * 只有第一次调用时才去服务端请求数据
     */
    public void lazyLoad() {
        // The first call triggers a full refresh; the flag is set afterwards, so repeated tab
        // switches do not reload.
        if (dataRequested == false) {
            refresh();
            dataRequested = true;
        }
    }

    @Override
    protected void onLoadResult(List<POReward> result, String errorMessage) {
        if ((getActivity() != null) && !getActivity().isFinishing()) {

            // On page 1 (a refresh) the old rows are cleared before the superclass appends the new
            // result, so a pull-to-refresh replaces the list instead of extending it.
            if ((pageIndex == 1) && (items != null)) {
                items.clear();
            }
            // Called only while the activity is alive and not finishing, so no views are touched
            // after teardown.
            super.onLoadResult(result, errorMessage);

            // loadPage asks for 10 rows per page, so a null or shorter page means the server has
            // no more. For example, a page of 7 rows switches the footer to its no-more-data
            // state. This is done only when a footer exists.
            if (((result == null) || (result.size() < 10)) && (rewardListView != null)
                    && (rewardListView.getFooterViewsCount() > 0)) {
                rewardListView.setNoMoreData();
            } // 所有的数据被加载结束

            // An empty or null result changes the screen only when the network is down and the
            // fragment is resumed: a toast plus the empty layout. With the network up, the empty
            // layout keeps its current visibility.
            if ((result == null) || (result.size() == 0)) {
                if (!NetworkUtils.isNetworkAvailable(getActivity()) && isResumed()) {
                    ToastUtils.showNetworkErrorToast();

                    emptyLayout.setVisibility(View.VISIBLE);
                }

            } else {
                // The header is created only once real rows arrive, so an empty list never shows a
                // summary of zero rewards.
                initHeaderView();
                emptyLayout.setVisibility(View.GONE);
                rewardListView.setVisibility(View.VISIBLE);

                // Shows the total count and bonus saved by the last loadPage. The bonus label is
                // left unchanged when the server sent no totalBonus.
                rewardSizeText.setText(totalCount + "");
                if (totalBonus != null) {
                    accountText.setText(totalBonus);
                }

            }

        }

    }

    private void openRaiserPage(final POReward reward) {
        Intent intent = new Intent(getActivity(), MyPage.class);
        // MyPage receives the raiser's suid and nick as extras, so reward.raiserInfo must be
        // non-null here, as it is everywhere in getView.
        intent.putExtra("suid", reward.raiserInfo.suid);
        intent.putExtra("nick", reward.raiserInfo.nick);
        startActivity(intent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Standard holder pattern: a new row view is inflated and tagged with its ViewHolder once,
        // and recycled views reuse the tag, so every visibility below must be set explicitly on
        // each bind.
        ViewHolder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_rewardlist_meparticipate_item,
                    null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The first item hides its head view and every other item shows it, reset on each bind
        // because row views are recycled.
        if (position == 0) {
            holder.headerView.setVisibility(View.GONE);
        } else {
            holder.headerView.setVisibility(View.VISIBLE);
        }

        final POReward reward = getItem(position);
        // The bounty label formats reward.totalBonus into a string resource.
        holder.bountyText.setText(getString(R.string.title_reward_bounty, reward.totalBonus));
        ImageLoader.displayImage(holder.avatar, ImageLoader.parseUri(reward.raiserInfo.icon));
        setVerifiedIcon(holder.verifiedIcon, reward.raiserInfo.org_v, reward.raiserInfo.v);
        holder.nickname.setText(reward.raiserInfo.nick);

        holder.time.setText(DateUtils.formatTimeAgo(reward.startTime, getActivity()));

        // Descriptions longer than 100 characters are cut to the first 96 plus "...". For example,
        // 150 characters become 99 shown. Exactly 100 characters pass unchanged, and null is set
        // as is.
        if (((reward.desc != null) && (reward.desc.length() > 100))) {
            StringBuilder sb = new StringBuilder();
            sb.append(reward.desc.substring(0, 96)).append("...");
            holder.desc.setText(sb.toString());
        } else {
            holder.desc.setText(reward.desc);
        }

        // The avatar and nickname both open the raiser's profile. The listeners are replaced on
        // each bind, so a recycled row always opens its current reward's raiser.
        holder.avatar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openRaiserPage(reward);
            }
        });

        holder.nickname.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openRaiserPage(reward);
            }
        });

        // Without thumbnails, the thumbnail strip, the video count and the rank panel are hidden
        // and the not-begun panel is shown. The status switch below may still hide that panel.
        if (reward.videoThumbnailList == null || reward.videoThumbnailList.size() == 0) {
            holder.videoThumbnailLayout.setVisibility(View.GONE);
            holder.videoSizeText.setVisibility(View.GONE);
            holder.rewardRankLayout.setVisibility(View.GONE);
            holder.rewardNotBeginLayout.setVisibility(View.VISIBLE);

        } else {
            holder.videoThumbnailLayout.setVisibility(View.VISIBLE);
            bindTopAvatars(holder, reward.videoThumbnailList);
            holder.videoSizeText.setVisibility(View.VISIBLE);
            holder.videoSizeText.setText(getString(R.string.reward_video_size, reward.videoSum));

            // The rank panel appears only once there are at least 5 thumbnails. For example, 3
            // thumbnails show the not-begun panel instead.
            if (reward.videoThumbnailList.size() >= 5) {
                holder.rewardRankLayout.setVisibility(View.VISIBLE);
                holder.rewardNotBeginLayout.setVisibility(View.GONE);
            } else {
                holder.rewardRankLayout.setVisibility(View.GONE);
                holder.rewardNotBeginLayout.setVisibility(View.VISIBLE);
            }

            // A rank of "0" or "false" means no rank is shown: the number is hidden and the label
            // switches to the not_rank string.
            if (("0".equals(reward.rank) || "false".equals(reward.rank))) {
                holder.rankText.setVisibility(View.GONE);
                holder.myRankText.setText(R.string.not_rank);

            } else {
                holder.rankText.setVisibility(View.VISIBLE);
                // Restores the label's layout text, saved in the tag by the ViewHolder
                // constructor, because a recycled row may still show not_rank from an earlier
                // reward.
                holder.myRankText.setText((CharSequence) holder.myRankText.getTag());
                holder.rankText.setText(reward.rank);
            }

            // The user's own bonus is filled in only when thumbnails exist; a row without them
            // keeps whatever moneyText held before.
            holder.moneyText.setText(reward.myBonus);
        }

        // Runs after the thumbnail block on purpose. Several branches hide both the rank and
        // not-begun panels, overriding what was chosen above. Only -1, the 13xx codes and unknown
        // codes use the ended style; all others use the active style.
        switch (reward.displayStatus) {
        // Ended style with the deleted message, and both panels hidden.
        case -1:
            setEndedStyle(holder);
            holder.endTimeText.setText(R.string.reward_my_err_del);

            holder.rewardRankLayout.setVisibility(View.GONE);
            holder.rewardNotBeginLayout.setVisibility(View.GONE);
            break;
        // Active style, but the text is the ended status instead of a countdown.
        case 0:
            setActiveStyle(holder);
            holder.endTimeText.setText(R.string.reward_status_end);
            break;
        // Codes 1001 to 1003 all show the live countdown from timeRemain.
        case 1001:
            setActiveStyle(holder);
            bindEndTime(holder, reward);
            break;
        case 1002:
            setActiveStyle(holder);
            bindEndTime(holder, reward);
            break;
        case 1003:
            setActiveStyle(holder);
            bindEndTime(holder, reward);
            break;

        // Like case 0: active style with the ended status text, and the panels left as the
        // thumbnail block set them.
        case 1004:
            setActiveStyle(holder);
            holder.endTimeText.setText(R.string.reward_status_end);
            break;
        // Codes 1201 to 1205 share one outcome: active style, the error status text, and both
        // panels hidden.
        case 1201:
            setActiveStyle(holder);
            holder.endTimeText.setText(R.string.reward_status_err);

            holder.rewardRankLayout.setVisibility(View.GONE);
            holder.rewardNotBeginLayout.setVisibility(View.GONE);
            break;
        case 1202:
            setActiveStyle(holder);
            holder.endTimeText.setText(R.string.reward_status_err);

            holder.rewardRankLayout.setVisibility(View.GONE);
            holder.rewardNotBeginLayout.setVisibility(View.GONE);

            break;
        case 1203:
            setActiveStyle(holder);
            holder.endTimeText.setText(R.string.reward_status_err);

            holder.rewardRankLayout.setVisibility(View.GONE);
            holder.rewardNotBeginLayout.setVisibility(View.GONE);
            break;
        case 1204:
            setActiveStyle(holder);
            holder.endTimeText.setText(R.string.reward_status_err);

            holder.rewardRankLayout.setVisibility(View.GONE);
            holder.rewardNotBeginLayout.setVisibility(View.GONE);
            break;
        case 1205:
            setActiveStyle(holder);
            holder.endTimeText.setText(R.string.reward_status_err);

            holder.rewardRankLayout.setVisibility(View.GONE);
            holder.rewardNotBeginLayout.setVisibility(View.GONE);
            break;

        // Codes 1301 to 1303 differ from the 12xx group only in using the ended style.
        case 1301:
            setEndedStyle(holder);
            holder.endTimeText.setText(R.string.reward_status_err);

            holder.rewardRankLayout.setVisibility(View.GONE);
            holder.rewardNotBeginLayout.setVisibility(View.GONE);
            break;

        case 1302:
            setEndedStyle(holder);
            holder.endTimeText.setText(R.string.reward_status_err);

            holder.rewardRankLayout.setVisibility(View.GONE);
            holder.rewardNotBeginLayout.setVisibility(View.GONE);
            break;
        case 1303:
            setEndedStyle(holder);
            holder.endTimeText.setText(R.string.reward_status_err);

            holder.rewardRankLayout.setVisibility(View.GONE);
            holder.rewardNotBeginLayout.setVisibility(View.GONE);
            break;
        // Any unlisted status, including 1304, falls here: ended style, the unknown-state text,
        // and both panels hidden.
        default:
            setEndedStyle(holder);
            holder.endTimeText.setText(R.string.reward_err_dontknow);

            holder.rewardRankLayout.setVisibility(View.GONE);
            holder.rewardNotBeginLayout.setVisibility(View.GONE);
            break;
        }

        return convertView;
    }

    private void bindEndTime(ViewHolder holder, POReward reward) {

        // Splits the remaining time into a unit code and a text part. Units 0 to 3 each pick their
        // own format string, and highlightText colors the number within it.
        DateUtils.RelativeTime relativeTime = DateUtils.toDurationParts(Long.valueOf(reward.timeRemain));
        StringBuilder sb = new StringBuilder();

        SpannableString spannableString;
        // Each countdown case builds the full sentence first, so highlightText can split it at
        // known offsets around relativeTime.text.
        switch (relativeTime.unit) {
        case 0:
            spannableString = highlightText(sb.append(getResources().getString(R.string.reward_endtime0, relativeTime.text)).toString(),
                    relativeTime.text);
            holder.endTimeText.setText(spannableString);
            break;
        case 1:
            spannableString = highlightText(sb.append(getResources().getString(R.string.reward_endtime1, relativeTime.text)).toString(),
                    relativeTime.text);
            holder.endTimeText.setText(spannableString);
            break;
        case 2:
            spannableString = highlightText(sb.append(getResources().getString(R.string.reward_endtime2, relativeTime.text)).toString(),
                    relativeTime.text);
            holder.endTimeText.setText(spannableString);
            break;
        case 3:
            spannableString = highlightText(sb.append(getResources().getString(R.string.reward_endtime3, relativeTime.text)).toString(),
                    relativeTime.text);
            holder.endTimeText.setText(spannableString);
            break;
        // Unit 4 shows the plain ended status with no highlighting.
        case 4:
            holder.endTimeText.setText(getText(R.string.reward_status_end));
            break;
        // Any other unit leaves endTimeText unchanged.
        default:
            break;
        }
    }

    /**
     * Colors a sentence in up to three spans: the lead-in and tail in color_563b10 and the number
     * in color_ff4d3f. The lead-in length is hard-wired per userRole, so str must be at least
     * offset plus highlightStr.length() long, or setSpan throws IndexOutOfBoundsException. Roles
     * outside 1 to 5 get no spans.
     */
    private SpannableString highlightText(String str, String highlightStr) {
        SpannableString endtime = new SpannableString(str);
        // Role 3 expects the number at the very start. For example, a 2-character number colors
        // [0,2) red and [2,end) brown.
        if (userRole == 3) {
            endtime.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.color_ff4d3f)),
                    0,
                    highlightStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            endtime.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_563b10)),
                    highlightStr.length(),
                    str.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (userRole == 1 || userRole == 2) {
            // Roles 1 and 2 expect a 6-character lead-in. With a 2-character number, the spans are
            // [0,6), [6,8) and [8,end).
            endtime.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.color_563b10)),
                    0,
                    6,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            endtime.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.color_ff4d3f)),
                    6,
                    6 + highlightStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            endtime.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.color_563b10)),
                    6 + highlightStr.length(),
                    str.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (userRole == 5) {
            // Role 5 uses a 4-character lead-in. With a 3-character number, the spans are [0,4),
            // [4,7) and [7,end).
            endtime.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.color_563b10)),
                    0,
                    4,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            endtime.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.color_ff4d3f)),
                    4,
                    4 + highlightStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            endtime.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.color_563b10)),
                    4 + highlightStr.length(),
                    str.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (userRole == 4) {
            // Role 4 uses a 7-character lead-in. With a 2-character number, the spans are [0,7),
            // [7,9) and [9,end).
            endtime.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.color_563b10)),
                    0,
                    7,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            endtime.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.color_ff4d3f)),
                    7,
                    7 + highlightStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            endtime.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.color_563b10)),
                    7 + highlightStr.length(),
                    str.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return endtime;
    }

    /** 倒计时样式 */
    private void setActiveStyle(ViewHolder holder) {
        // Sets every color the ended style also sets, so switching a recycled row between the two
        // styles leaves no mixed colors.
        holder.titleBgView
                .setBackgroundDrawable(getResources().getDrawable(R.drawable.reward_head_title_forme_bg));
        holder.bountyTitleLayout.setBackgroundColor(getResources().getColor(R.color.color_fff5e5));
        holder.endTimeText.setTextColor(getResources().getColor(R.color.color_563b10));
        holder.bountyText.setTextColor(getResources().getColor(R.color.color_ff4d3f));
        holder.videoSizeText.setTextColor(getResources().getColor(R.color.color_ce9324));
    }

    /** 结束样式 */
    private void setEndedStyle(ViewHolder holder) {
        holder.titleBgView
                .setBackgroundDrawable(getResources().getDrawable(R.drawable.reward_head_title_end_bg2));
        holder.bountyTitleLayout.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        holder.endTimeText.setTextColor(getResources().getColor(R.color.color_23232b));
        holder.bountyText.setTextColor(getResources().getColor(R.color.color_23232b));
        holder.videoSizeText.setTextColor(getResources().getColor(R.color.color_919191));
    }

    /** 官V状态 */
    private static void setVerifiedIcon(ImageView icon, int belvCpn, boolean isSinaV) {
        // Shows one of two badges, or hides the icon with INVISIBLE so it still takes space and
        // the layout does not shift.
        if ((icon != null) && (icon != null)) {
            // A zero code with the boolean flag set gets the yellow badge, codes 1 to 7 get the
            // blue one, and code 220 also gets yellow. For example, 0 with false, 8 or -1 all hide
            // the icon.
            if (belvCpn == 0 && isSinaV) {
                icon.setImageResource(R.drawable.v_yellow_big);
                icon.setVisibility(View.VISIBLE);
            } else if ((belvCpn >= 1) && (belvCpn <= 7)) {
                icon.setImageResource(R.drawable.v_blue_big);
                icon.setVisibility(View.VISIBLE);
            } else if (belvCpn == 220) {
                icon.setImageResource(R.drawable.v_yellow_big);
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * bind top 5 video thumbnails
     */
    private void bindTopAvatars(ViewHolder holder, ArrayList<String> top) {

        // All five slots are hidden first, so a recycled row that showed five thumbnails shows
        // only as many as the new list has.
        holder.top1Layout.setVisibility(View.INVISIBLE);
        holder.top2Layout.setVisibility(View.INVISIBLE);
        holder.top3Layout.setVisibility(View.INVISIBLE);
        holder.top4Layout.setVisibility(View.INVISIBLE);
        holder.top5Layout.setVisibility(View.INVISIBLE);

        // Computed once per bind and applied to each shown slot below.
        int imgSize = getAvatarSize();

        // Only indices 0 to 4 fill a slot; any further entries are ignored. Each slot gets its
        // image, a square size and a bold rank number 1 to 5.
        for (int i = 0; i < top.size(); i++) {
            if (i == 0) {
                holder.top1Layout.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(holder.top1Avatar, ImageLoader.parseUri(top.get(i)));
                holder.top1Avatar.getLayoutParams().width = imgSize;
                holder.top1Avatar.getLayoutParams().height = imgSize;
                holder.top1Text.setText(StringUtils.bold("1"));
            } else if (i == 1) {
                holder.top2Layout.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(holder.top2Avatar, ImageLoader.parseUri(top.get(i)));
                holder.top2Avatar.getLayoutParams().width = imgSize;
                holder.top2Avatar.getLayoutParams().height = imgSize;
                holder.top2Text.setText(StringUtils.bold("2"));
            } else if (i == 2) {
                holder.top3Layout.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(holder.top3Avatar, ImageLoader.parseUri(top.get(i)));
                holder.top3Avatar.getLayoutParams().width = imgSize;
                holder.top3Avatar.getLayoutParams().height = imgSize;
                holder.top3Text.setText(StringUtils.bold("3"));
            } else if (i == 3) {
                holder.top4Layout.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(holder.top4Avatar, ImageLoader.parseUri(top.get(i)));
                holder.top4Avatar.getLayoutParams().width = imgSize;
                holder.top4Avatar.getLayoutParams().height = imgSize;
                holder.top4Text.setText(StringUtils.bold("4"));
            } else if (i == 4) {
                holder.top5Layout.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(holder.top5Avatar, ImageLoader.parseUri(top.get(i)));
                holder.top5Avatar.getLayoutParams().width = imgSize;
                holder.top5Avatar.getLayoutParams().height = imgSize;
                holder.top5Text.setText(StringUtils.bold("5"));
            }
        }
    }

    /**
     * Splits the screen width, less 90 dp, into five equal squares. For example, a 1080 px wide
     * screen at density 3 loses 270 px, and 810 / 5 gives 162 px per thumbnail. Integer division
     * drops any remainder.
     */
    private int getAvatarSize() {
        return (DeviceUtils.getScreenWidth(getActivity()) - ConvertUtils.toPixelsFromDp(getActivity(),
                90.0F)) / 5;
    }

    /**
     * Caches every row subview looked up once in the constructor. The layout must define all these
     * ids, since fields like myRankText are used right away and would fail if missing.
     */
    static class ViewHolder {

        View headerView;

        SimpleDraweeView avatar;
        ImageView verifiedIcon;
        TextView nickname;
        TextView beginTime;
        TextView relation;
        TextView topicVideoCount;

        TextView desc;
        TextView time;

        RelativeLayout bountyTitleLayout;
        TextView bountyText;
        ColorTextView endTimeText;
        TextView videoSizeText;
        LinearLayout videoThumbnailLayout;
        RelativeLayout top1Layout;
        RelativeLayout top2Layout;
        RelativeLayout top3Layout;
        RelativeLayout top4Layout;
        RelativeLayout top5Layout;

        SimpleDraweeView top1Avatar;
        SimpleDraweeView top2Avatar;
        SimpleDraweeView top3Avatar;
        SimpleDraweeView top4Avatar;
        SimpleDraweeView top5Avatar;

        TextView top1Text;
        TextView top2Text;
        TextView top3Text;
        TextView top4Text;
        TextView top5Text;

        RelativeLayout rewardRankLayout;
        RelativeLayout rewardNotBeginLayout;
        View dividerLine;

        TextView myRankText;
        TextView rankText;

        TextView moneyText;

        View titleBgView;

        public ViewHolder(View view) {

            headerView = view.findViewById(R.id.head);
            avatar = (SimpleDraweeView) view.findViewById(R.id.icon);
            verifiedIcon = (ImageView) view.findViewById(R.id.sina_v);
            nickname = (TextView) view.findViewById(R.id.nickname);
            beginTime = (TextView) view.findViewById(R.id.begin_time);
            relation = (TextView) view.findViewById(R.id.relation);
            topicVideoCount = (TextView) view.findViewById(R.id.topic_video_count);

            desc = (TextView) view.findViewById(R.id.desc);
            time = (TextView) view.findViewById(R.id.time);

            bountyTitleLayout = (RelativeLayout) view.findViewById(R.id.bounty_title);
            bountyText = (TextView) view.findViewById(R.id.bounty);
            endTimeText = (ColorTextView) view.findViewById(R.id.end_time);

            videoSizeText = (TextView) view.findViewById(R.id.video_size);

            videoThumbnailLayout = (LinearLayout) view.findViewById(R.id.videoThumbnailList);
            top1Layout = (RelativeLayout) view.findViewById(R.id.top1_layout);
            top2Layout = (RelativeLayout) view.findViewById(R.id.top2_layout);
            top3Layout = (RelativeLayout) view.findViewById(R.id.top3_layout);
            top4Layout = (RelativeLayout) view.findViewById(R.id.top4_layout);
            top5Layout = (RelativeLayout) view.findViewById(R.id.top5_layout);

            top1Avatar = (SimpleDraweeView) view.findViewById(R.id.top1);
            top2Avatar = (SimpleDraweeView) view.findViewById(R.id.top2);
            top3Avatar = (SimpleDraweeView) view.findViewById(R.id.top3);
            top4Avatar = (SimpleDraweeView) view.findViewById(R.id.top4);
            top5Avatar = (SimpleDraweeView) view.findViewById(R.id.top5);

            top1Text = (TextView) view.findViewById(R.id.tv_top1);
            top2Text = (TextView) view.findViewById(R.id.tv_top2);
            top3Text = (TextView) view.findViewById(R.id.tv_top3);
            top4Text = (TextView) view.findViewById(R.id.tv_top4);
            top5Text = (TextView) view.findViewById(R.id.tv_top5);

            rewardRankLayout = (RelativeLayout) view.findViewById(R.id.reward_rank);
            rewardNotBeginLayout = (RelativeLayout) view.findViewById(R.id.reward_notbegin);

            dividerLine = view.findViewById(R.id.line);

            myRankText = (TextView) view.findViewById(R.id.myrank);
            // Saves the layout's initial label so getView can restore it after setting not_rank on
            // a recycled row.
            myRankText.setTag(myRankText.getText());
            rankText = (TextView) view.findViewById(R.id.rank);

            moneyText = (TextView) view.findViewById(R.id.money);

            titleBgView = view.findViewById(R.id.reward_head_title_bg);
        }
    }

    @Override
    public void onClick(View v) {
        // The only handled id is the join button; any other click does nothing.
        switch (v.getId()) {
        case R.id.join_reward:
            // The reward system screen opens only if checkLogin returns true. Otherwise nothing
            // else happens here.
            if (LoginHelper.checkLogin(getActivity())) {
                getActivity().startActivity(new Intent(getActivity(), RewardforSystemAvtivity.class));
            }
            break;
        }
    }

    @Override
    protected void onItemSelected(AdapterView<?> adapter, View v, int index, long arg3) {
        // A null item, such as a tap that maps to no reward, is ignored.
        if (getItem(index) != null) {
            int displayStatus = getItem(index).displayStatus;
            // Statuses 1301 to 1304 show a toast and never open the detail page; every other
            // status, including errors and unknown codes, opens it.
            switch (displayStatus) {
            case 1301:
            case 1302:
            case 1303:
            case 1304:
                ToastUtil.showResIdOnMainThread(getActivity(), R.string.reward_toast_end2, android.widget.Toast.LENGTH_SHORT);
                break;
            default:
                // The detail screen receives the reward id under the "rewardID" key.
                Intent intent = new Intent(getActivity(), RewardDetailAvtivity2.class);
                intent.putExtra("rewardID", getItem(index).srwid);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected List<POReward> loadPage(int pageIndex, int pageSize) throws Exception {

        // Starts empty, so when the API returns nothing usable, an empty list is returned rather
        // than null.
        ArrayList<POReward> result = new ArrayList<POReward>();

        // Offline returns null right away, after posting the check-network text to the no-data
        // view so the text change runs on the UI thread.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            noDataView.post(new Runnable() {
                @Override
                public void run() {
                    noDataView.setText(R.string.checknetwork);
                }
            });
            return null;
        } else {

            // Also returns null when the fragment is no longer attached, since getActivity would
            // then return null for the API call.
            if (!NetworkUtils.isNetworkAvailable(getActivity()) || !isAdded()) {
                return null;
            } else {
                // Requests the page held in the inherited pageIndex field, not the parameter, with
                // a fixed size of 10, which is the size onLoadResult compares against. The token
                // comes from the application.
                PORewardList raiserRewardList = RewardApi.getRewardList(getActivity(),
                        VideoApplication.getUserToken(),
                        true,
                        false,
                        "",
                        this.pageIndex,
                        10);

                // The totals are updated only for a response with a list. Otherwise the previous
                // totalCount and totalBonus stay in place for onLoadResult.
                if (raiserRewardList != null && raiserRewardList.rewardList != null) {

                    totalCount = raiserRewardList.total;
                    totalBonus = raiserRewardList.totalBonus;
                    result.addAll(raiserRewardList.rewardList);
                }
            }
        }
        // Returns only the rows, because totalCount and totalBonus reach the header through the
        // fields set above.
        return result;
    }
}
