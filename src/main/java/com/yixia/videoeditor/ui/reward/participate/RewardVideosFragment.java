/*
 * Shows a paged, pull-to-refresh list of reward entries fetched from RewardApi for an optional
 * keyword, and opens a reward's detail page or its raiser's profile when the matching part of a
 * row is tapped. The paging base class calls loadPage to fetch a page and then passes the result
 * to onLoadResult. onLoadResult switches between the list and the no-data view and adds an
 * end-of-list footer once a page comes back short. getView binds each row through a cached
 * ViewHolder, with helpers for the remaining-time label, the verified badge and up to five top
 * avatars. Loading starts only through ensureDataLoaded, a no-data tap, or the base class's own
 * refresh.
 */
package com.yixia.videoeditor.ui.reward.participate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.yixia.videoeditor.api.RewardApi;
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
import com.yixia.videoeditor.ui.reward.RewardforSystemAvtivity;
import com.yixia.videoeditor.ui.view.listview.PullRefreshAndLoadMoreListView;
import com.yixia.widget.ripple.RippleUtils;
import com.yixia.widget.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are POReward items held by PagePullFragment. The fragment is also the click listener for
 * the no-data view.
 */
public class RewardVideosFragment extends PagePullFragment<POReward> implements View.OnClickListener, AdapterView.OnItemClickListener {
    protected PullRefreshAndLoadMoreListView pullListView;
    /**
     * Set once ensureDataLoaded has started the first refresh, so later calls do nothing.
     */
    boolean loaded;
    /**
     * Non-null only when the host activity is a RewardforSystemAvtivity; see onAttach.
     */
    private RewardforSystemAvtivity rewardActivity;
    /**
     * Read in onViewCreated and used only by colorizeText to choose where the timer's colour span
     * starts.
     */
    private int rewardType;
    private int tabIndex;
    /**
     * Passed unchanged to RewardApi.getRewardList; it stays null when the no-argument constructor
     * is used.
     */
    private String keyword;
    /**
     * Inflated lazily by addFooter and then reused, so the same view is added and removed across
     * reloads.
     */
    View footerView;

    /**
     * Leaves tabIndex at 0 and keyword null, so onResume will try to select tab 0.
     */
    public RewardVideosFragment() {
        this.footerView = null;
    }

    public RewardVideosFragment(int index, String keyword) {
        this.footerView = null;
        this.tabIndex = index;
        this.keyword = keyword;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rewardforsystem, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The base class creates listView; it must be a PullRefreshAndLoadMoreListView for this
        // cast and the footer handling to work.
        this.pullListView = (PullRefreshAndLoadMoreListView) this.listView;
        this.pullListView.setHeaderDividersEnabled(false);
        // 1 is ListView.CHOICE_MODE_SINGLE.
        this.pullListView.setChoiceMode(1);
        this.noDataView.setOnClickListener(this);
        // This must be set before rows are bound, because colorizeText reads it for every row.
        this.rewardType = ConstantUtils.getConstantOne(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host leaves rewardActivity null, so a fragment with tabIndex 0 needs this host
        // type, or onResume fails.
        if (getActivity() instanceof RewardforSystemAvtivity) {
            this.rewardActivity = (RewardforSystemAvtivity) activity;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.tabIndex == 0) {
            this.rewardActivity.selectTab(0);
        }
    }

    /**
     * Lazy first load, so a tab fetches data only when asked. The flag is set even if the refresh
     * returns nothing, so only a no-data tap or the base class's own refresh reloads after that.
     */
    public void ensureDataLoaded() {
        if (!this.loaded) {
            refresh();
            this.loaded = true;
        }
    }

    @Override
    protected void onLoadResult(List<POReward> items, String message) {
        // Results can arrive after the activity has gone, so they are dropped rather than touching
        // views that no longer exist.
        if (getActivity() != null && !getActivity().isFinishing()) {
            super.onLoadResult(items, message);
            // The footer is removed before each result is processed while the list is still open,
            // so it cannot be added twice. The footer view instance is reused.
            if (!this.loadEnded) {
                removeFooter();
            }
            // This is true only when the list exists and the page is null or has fewer than 10
            // items, which matches the page size requested in loadPage. Example: a page of 7 items
            // sets loadEnded, adds the end footer and stops the load-more spinner, while a page of
            // 10 leaves paging open.
            if (!(items != null && items.size() >= 10 || this.pullListView == null)) {
                this.loadEnded = true;
                addFooter();
                this.pullListView.onLoadMoreComplete();
            }
            if (items == null || items.size() == 0) {
                // This is true only when the network is down and the fragment is resumed, so a
                // background tab shows no toast. An empty page with the network up changes nothing
                // here.
                if (!(NetworkUtils.isNetworkAvailable(getActivity()) || !isResumed())) {
                    ToastUtils.showNetworkErrorToast();
                    this.noDataView.setText(R.string.checknetwork);
                }
            } else {
                this.noDataView.setVisibility(View.GONE);
                this.pullListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The footer is inflated once without a parent, then added to the list each time the end is
     * reached.
     */
    private void addFooter() {
        if (this.footerView == null) {
            this.footerView = View.inflate(getActivity(), R.layout.detail_page_end_footer, null);
        }
        this.pullListView.addFooterView(this.footerView);
    }

    private void removeFooter() {
        // Failures from removeFooterView are caught and logged, so a reload that finds no footer
        // attached does not crash.
        try {
            if (this.footerView != null) {
                this.pullListView.removeFooterView(this.footerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Standard view recycling: a new row inflates its layout once and stores its ViewHolder as
        // the tag, and a recycled row reuses that holder. Every field is rebound below because a
        // recycled row still shows its previous item.
        if (convertView == null) {
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_rewardvideos_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final POReward item = (POReward) getItem(position);
        // With no thumbnails the first bounty header is shown. Otherwise the second header and the
        // top-avatar strip are shown. Both branches set the same background and colours, so
        // recycled rows look the same either way.
        if (item.videoThumbnailList == null || item.videoThumbnailList.size() == 0) {
            holder.bountyTitle1.setVisibility(View.VISIBLE);
            holder.bountyTitle2.setVisibility(View.GONE);
            holder.rewardHeadTitleBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.reward_head_title_forme_bg));
            holder.bountyTitle1.setBackgroundColor(getResources().getColor(R.color.color_fff5e5));
            holder.bounty1.setTextColor(getResources().getColor(R.color.color_ff4d3f));
            bindEndTime(holder, item);
        } else {
            holder.bountyTitle1.setVisibility(View.GONE);
            holder.bountyTitle2.setVisibility(View.VISIBLE);
            holder.rewardHeadTitleBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.reward_head_title_forme_bg));
            holder.bountyTitle1.setBackgroundColor(getResources().getColor(R.color.color_fff5e5));
            holder.bounty1.setTextColor(getResources().getColor(R.color.color_ff4d3f));
            bindTopAvatars(holder, item.videoThumbnailList);
            bindEndTime(holder, item);
        }
        holder.videoSize.setText(getResources().getString(R.string.reward_video_size, item.videoSum));
        holder.bounty1.setText(getString(R.string.title_reward_bounty, item.totalBonus));
        holder.bounty2.setText(getString(R.string.title_reward_bounty, item.totalBonus));
        // raiserInfo is dereferenced with no null check, so every item must carry raiser info.
        ImageLoader.displayImage(holder.icon, ImageLoader.parseUri(item.raiserInfo.icon));
        setVipIcon(holder.sinaV, item.raiserInfo.org_v, item.raiserInfo.v);
        holder.nickname.setText(item.raiserInfo.nick);
        holder.beginTime.setText(DateUtils.formatElapsed(ConvertUtils.parseLong(item.startTime), getActivity()));
        // Descriptions longer than 100 characters are cut. Example: a 150-character text shows its
        // first 99 characters followed by "...", while text of exactly 100 characters is shown
        // whole.
        if (item.desc == null || item.desc.length() <= 100) {
            holder.desc.setText(item.desc);
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(item.desc.substring(0, 99));
            builder.append("...");
            holder.desc.setText(builder.toString());
        }
        RippleUtils.applyRipple(convertView.findViewById(R.id.user_layout));
        // The row-body and detail listeners look the item up by position when clicked, not when
        // bound. Both open RewardDetailAvtivity2 with the item's srwid as "rewardID".
        convertView.findViewById(R.id.user_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                POReward item = (POReward) RewardVideosFragment.this.getItem(position);
                if (item != null) {
                    Intent intentRewardDetailActivity = new Intent(RewardVideosFragment.this.getActivity(), RewardDetailAvtivity2.class);
                    intentRewardDetailActivity.putExtra("rewardID", item.srwid);
                    RewardVideosFragment.this.startActivity(intentRewardDetailActivity);
                }
            }
        });
        convertView.findViewById(R.id.reward_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                POReward item = (POReward) RewardVideosFragment.this.getItem(position);
                if (item != null) {
                    Intent intentRewardDetailActivity = new Intent(RewardVideosFragment.this.getActivity(), RewardDetailAvtivity2.class);
                    intentRewardDetailActivity.putExtra("rewardID", item.srwid);
                    RewardVideosFragment.this.startActivity(intentRewardDetailActivity);
                }
            }
        });
        // This listener captures the item bound now, so the avatar opens the raiser of the row as
        // it was last bound.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RewardVideosFragment.this.openRaiserPage(item);
            }
        });
        return convertView;
    }

    private void bindEndTime(ViewHolder holder, POReward item) {
        // timeRemain is converted to a number and split into a display text and a unit code. Codes
        // 0 to 3 choose between the four reward_endtime formats, code 4 shows the ended status,
        // and any other code leaves both end-time labels as they were.
        DateUtils.RelativeTime time = DateUtils.toDurationParts(Long.valueOf(item.timeRemain));
        StringBuilder stringBuilder = new StringBuilder();
        switch (time.unit) {
            case 0:
                String str = stringBuilder.append(getResources().getString(R.string.reward_endtime0, new Object[]{time.text})).toString();
                SpannableString spannableString = colorizeText(str, time.text);
                holder.endTime1.setText(spannableString);
                // Both headers get the same text so that switching headers in getView never shows
                // a stale time.
                holder.endTime2.setText(spannableString);
                return;
            case 1:
                str = stringBuilder.append(getResources().getString(R.string.reward_endtime1, new Object[]{time.text})).toString();
                spannableString = colorizeText(str, time.text);
                holder.endTime1.setText(spannableString);
                holder.endTime2.setText(spannableString);
                return;
            case 2:
                str = stringBuilder.append(getResources().getString(R.string.reward_endtime2, new Object[]{time.text})).toString();
                spannableString = colorizeText(str, time.text);
                holder.endTime1.setText(spannableString);
                holder.endTime2.setText(spannableString);
                return;
            case 3:
                str = stringBuilder.append(getResources().getString(R.string.reward_endtime3, new Object[]{time.text})).toString();
                spannableString = colorizeText(str, time.text);
                holder.endTime1.setText(spannableString);
                holder.endTime2.setText(spannableString);
                return;
            case 4:
                holder.endTime1.setText(getText(R.string.reward_status_end));
                holder.endTime2.setText(getText(R.string.reward_status_end));
                return;
            default:
                return;
        }
    }

    /**
     * The timer text is coloured color_ff4d3f and the text around it color_563b10. The timer's
     * start offset depends on rewardType: 0 for type 3, 6 for types 1 and 2, 4 for type 5 and 7
     * for type 4. Example: type 1 with the timer "12" colours characters 0–6, 6–8 and 8 to the
     * end. Any other type returns the text with no spans. 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    private SpannableString colorizeText(String text, String timerText) {
        SpannableString sp = new SpannableString(text);
        if (this.rewardType == 3) {
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_ff4d3f)), 0, timerText.length(), 33);
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_563b10)), timerText.length(), text.length(), 33);
        } else if (this.rewardType == 1 || this.rewardType == 2) {
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_563b10)), 0, 6, 33);
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_ff4d3f)), 6, timerText.length() + 6, 33);
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_563b10)), timerText.length() + 6, text.length(), 33);
        } else if (this.rewardType == 5) {
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_563b10)), 0, 4, 33);
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_ff4d3f)), 4, timerText.length() + 4, 33);
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_563b10)), timerText.length() + 4, text.length(), 33);
        } else if (this.rewardType == 4) {
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_563b10)), 0, 7, 33);
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_ff4d3f)), 7, timerText.length() + 7, 33);
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_563b10)), timerText.length() + 7, text.length(), 33);
        }
        return sp;
    }

    /**
     * Chooses the badge from the two flags in order. orgV 0 with v true gives the yellow badge,
     * orgV 1 to 7 gives blue, orgV 220 gives yellow, and anything else hides the badge. INVISIBLE
     * keeps its space, so the row layout does not shift.
     */
    private static void setVipIcon(ImageView icon, int orgV, boolean v) {
        if (icon != null && icon != null) {
            if (orgV == 0 && v) {
                icon.setImageResource(R.drawable.v_yellow_big);
                icon.setVisibility(View.VISIBLE);
            } else if (orgV >= 1 && orgV <= 7) {
                icon.setImageResource(R.drawable.v_blue_big);
                icon.setVisibility(View.VISIBLE);
            } else if (orgV == 220) {
                icon.setImageResource(R.drawable.v_yellow_big);
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void bindTopAvatars(ViewHolder holder, ArrayList<String> avatars) {
        // All five slots are hidden first because a recycled row may still show avatars from a
        // longer list.
        holder.top1Layout.setVisibility(View.GONE);
        holder.top2Layout.setVisibility(View.GONE);
        holder.top3Layout.setVisibility(View.GONE);
        holder.top4Layout.setVisibility(View.GONE);
        holder.top5Layout.setVisibility(View.GONE);
        int size = avatarSize();
        // Each avatar index from 0 to 4 fills one slot, sizes it square and labels it with its
        // bold rank. Entries after the fifth match no branch and are ignored.
        for (int i = 0; i < avatars.size(); i++) {
            if (i == 0) {
                holder.top1Layout.setVisibility(View.VISIBLE);
                holder.top1.getLayoutParams().width = size;
                holder.top1.getLayoutParams().height = size;
                ImageLoader.displayImage(holder.top1, ImageLoader.parseUri((String) avatars.get(i)));
                holder.tvTop1.setText(StringUtils.bold("1"));
            } else if (i == 1) {
                holder.top2Layout.setVisibility(View.VISIBLE);
                holder.top2.getLayoutParams().width = size;
                holder.top2.getLayoutParams().height = size;
                ImageLoader.displayImage(holder.top2, ImageLoader.parseUri((String) avatars.get(i)));
                holder.tvTop2.setText(StringUtils.bold("2"));
            } else if (i == 2) {
                holder.top3Layout.setVisibility(View.VISIBLE);
                holder.top3.getLayoutParams().width = size;
                holder.top3.getLayoutParams().height = size;
                ImageLoader.displayImage(holder.top3, ImageLoader.parseUri((String) avatars.get(i)));
                holder.tvTop3.setText(StringUtils.bold("3"));
            } else if (i == 3) {
                holder.top4Layout.setVisibility(View.VISIBLE);
                holder.top4.getLayoutParams().width = size;
                holder.top4.getLayoutParams().height = size;
                ImageLoader.displayImage(holder.top4, ImageLoader.parseUri((String) avatars.get(i)));
                holder.tvTop4.setText(StringUtils.bold("4"));
            } else if (i == 4) {
                holder.top5Layout.setVisibility(View.VISIBLE);
                holder.top5.getLayoutParams().width = size;
                holder.top5.getLayoutParams().height = size;
                ImageLoader.displayImage(holder.top5, ImageLoader.parseUri((String) avatars.get(i)));
                holder.tvTop5.setText(StringUtils.bold("5"));
            }
        }
    }

    /**
     * Five equal squares fill the screen width minus 90 dp. Example: a 1080 px screen at density 3
     * loses 270 px, giving (1080 − 270) / 5 = 162 px per avatar.
     */
    private int avatarSize() {
        return (DeviceUtils.getScreenWidth(getActivity()) - ConvertUtils.toPixelsFromDp(getActivity(), 90.0f)) / 5;
    }

    /**
     * Opens MyPage for the reward's raiser, passing the suid and nick as extras.
     */
    private void openRaiserPage(POReward item) {
        Intent intentMyPage = new Intent(getActivity(), MyPage.class);
        intentMyPage.putExtra("suid", item.raiserInfo.suid);
        intentMyPage.putExtra("nick", item.raiserInfo.nick);
        startActivity(intentMyPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // With no network, a resumed fragment shows a toast and the check-network text, and
            // nothing is reloaded. With a network, the list is hidden and the loading view shown
            // before refresh, so the base class can reveal the list again in onLoadResult.
            case R.id.nodata:
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    if (isResumed()) {
                        ToastUtil.showShortInContext(getActivity(), R.string.checknetwork);
                        this.noDataView.setText(R.string.checknetwork);
                    }
                    return;
                }
                this.pullListView.setVisibility(View.GONE);
                this.loadingView.setVisibility(View.VISIBLE);
                if (this.noDataView != null) {
                    this.noDataView.setVisibility(View.GONE);
                }
                refresh();
            default:
                return;
        }
    }

    @Override
    protected void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
    }

    @Override
    protected List<POReward> loadPage(int pageIndex, int pageSize) throws Exception {
        List<POReward> items = new ArrayList<>();
        // With no network, the text change is posted to noDataView so it runs on the UI thread.
        // Returning null is handled in onLoadResult like an empty page.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            this.noDataView.post(new Runnable() {
                @Override
                public void run() {
                    noDataView.setText(R.string.checknetwork);
                }
            });
            return null;
        } else if (NetworkUtils.isNetworkAvailable(getActivity()) && isAdded()) {
            // Requests up to 10 items for the page held in this.pageIndex using the current user
            // token and keyword. The size 10 must stay in step with the end-of-list check in
            // onLoadResult.
            PORewardList result = RewardApi.getRewardList(getActivity(), VideoApplication.getUserToken(), false, false, this.keyword, this.pageIndex, 10);
            // A null result or a result with no list gives an empty page rather than null.
            if (!(result == null || result.rewardList == null)) {
                items.addAll(result.rewardList);
            }
            return items;
        } else {
            return null;
        }
    }

    /**
     * Holds every view looked up once per inflated row, so getView does no per-bind findViewById
     * for these. The IDs must exist in fragment_rewardvideos_item.
     */
    static class ViewHolder {
        View headView;
        SimpleDraweeView icon;
        ImageView sinaV;
        TextView nickname;
        TextView beginTime;
        TextView relation;
        TextView topicVideoCount;
        TextView desc;
        RelativeLayout bountyTitle1;
        TextView bounty1;
        TextView endTime1;
        View rewardHeadTitleBg;
        RelativeLayout bountyTitle2;
        TextView bounty2;
        TextView endTime2;
        TextView videoSize;
        RelativeLayout top1Layout;
        RelativeLayout top2Layout;
        RelativeLayout top3Layout;
        RelativeLayout top4Layout;
        RelativeLayout top5Layout;
        SimpleDraweeView top1;
        SimpleDraweeView top2;
        SimpleDraweeView top3;
        SimpleDraweeView top4;
        SimpleDraweeView top5;
        TextView tvTop1;
        TextView tvTop2;
        TextView tvTop3;
        TextView tvTop4;
        TextView tvTop5;

        /**
         * Each lookup is cast to the type that getView uses, so a layout whose views change type
         * fails here on inflation rather than on bind.
         */
        public ViewHolder(View view) {
            headView = view.findViewById(R.id.head);
            icon = (SimpleDraweeView) view.findViewById(R.id.icon);
            sinaV = (ImageView) view.findViewById(R.id.sina_v);
            nickname = (TextView) view.findViewById(R.id.nickname);
            beginTime = (TextView) view.findViewById(R.id.begin_time);
            relation = (TextView) view.findViewById(R.id.relation);
            topicVideoCount = (TextView) view.findViewById(R.id.topic_video_count);
            desc = (TextView) view.findViewById(R.id.desc);
            bountyTitle1 = (RelativeLayout) view.findViewById(R.id.bounty_title1);
            bounty1 = (TextView) view.findViewById(R.id.bounty1);
            endTime1 = (TextView) view.findViewById(R.id.end_time1);
            rewardHeadTitleBg = view.findViewById(R.id.reward_head_title_bg);
            bountyTitle2 = (RelativeLayout) view.findViewById(R.id.bounty_title2);
            bounty2 = (TextView) view.findViewById(R.id.bounty2);
            endTime2 = (TextView) view.findViewById(R.id.end_time2);
            videoSize = (TextView) view.findViewById(R.id.video_size);
            top1Layout = (RelativeLayout) view.findViewById(R.id.top1_layout);
            top2Layout = (RelativeLayout) view.findViewById(R.id.top2_layout);
            top3Layout = (RelativeLayout) view.findViewById(R.id.top3_layout);
            top4Layout = (RelativeLayout) view.findViewById(R.id.top4_layout);
            top5Layout = (RelativeLayout) view.findViewById(R.id.top5_layout);
            top1 = (SimpleDraweeView) view.findViewById(R.id.top1);
            top2 = (SimpleDraweeView) view.findViewById(R.id.top2);
            top3 = (SimpleDraweeView) view.findViewById(R.id.top3);
            top4 = (SimpleDraweeView) view.findViewById(R.id.top4);
            top5 = (SimpleDraweeView) view.findViewById(R.id.top5);
            tvTop1 = (TextView) view.findViewById(R.id.tv_top1);
            tvTop2 = (TextView) view.findViewById(R.id.tv_top2);
            tvTop3 = (TextView) view.findViewById(R.id.tv_top3);
            tvTop4 = (TextView) view.findViewById(R.id.tv_top4);
            tvTop5 = (TextView) view.findViewById(R.id.tv_top5);
        }
    }
}
