/*
 * Static helpers for a category feed list, with no state of their own beyond the DbHelper records
 * they read and write. bindFeedInfo fills a row's name, share stamp and label badge from a POFeed.
 * The two collapse methods animate a row's height to zero, then remove its item from the backing
 * list and tell the VideoListFragment to redraw. The last three handle the first entry of page
 * one: saveNewsTop records a category's newsTopId, completeNewsTopData later drops entries already
 * recorded or marked with position "22", and isShowNewsTop reports whether page one starts with
 * such an entry.
 */
package com.yixia.videoeditor.category.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POFeed;
import com.yixia.videoeditor.po.PONewsTop;
import com.yixia.videoeditor.videoplay.list.VideoListFragment;

import java.util.List;

public class CategoryFeedUtils {
    /**
     * name gets the user's nickname, or a fixed fallback text when the user or the nickname is
     * missing. stamp shows feed.share and is hidden when that text is empty. feed itself must be
     * non-null, because feed.user is read first.
     */
    public static void bindFeedInfo(POFeed feed, TextView adIcon, TextView stamp, TextView name, Context context) {
        String temp = "";
        if (feed.user != null && !StringUtils.isEmpty(feed.user.nickname)) {
            name.setText(feed.user.nickname);
        } else {
            name.setText("小视频");
        }
        stamp.setText(feed.share);
        if (feed != null && StringUtils.isNotEmpty(feed.share)) {
            stamp.setVisibility(View.VISIBLE);
        } else {
            stamp.setVisibility(View.GONE);
        }

        // An ad gets the R.string.adver text when isOwnnerSdkAD() is true or isad is 1. Otherwise
        // sign chooses a fixed label for 1, 2, 3 or 5, and any other sign, such as 0 or 4, leaves
        // temp empty. For example, isad 0 with sign 3 shows the third label, but isad 1 with sign
        // 3 shows the ad text.
        if (feed.isOwnnerSdkAD()) {
            temp = context.getResources().getString(R.string.adver);
        } else {
            if (feed.isad == 1) {
                temp = context.getResources().getString(R.string.adver);
            } else {
                switch (feed.sign) {
                    case 1:
                        temp = "合辑";
                        break;
                    case 2:
                        temp = "活动";
                        break;
                    case 3:
                        temp = "悬赏";
                        break;
                    case 5:
                        temp = "话题";
                        break;
                }
            }
        }
        // Every label gets the same background drawable. An empty temp uses GONE, so the badge
        // takes no space.
        if (StringUtils.isNotEmpty(temp)) {
            adIcon.setVisibility(View.VISIBLE);
            adIcon.setBackground(context.getResources().getDrawable(R.drawable.topic_btn_919191));
            adIcon.setText(temp);
        } else {
            adIcon.setVisibility(View.GONE);
        }
    }
    //删除置顶

    public static void collapseView(final View v, int duration, int targetHeight, final List data, final VideoListFragment fragment) {
        // Animates v's height from targetHeight to 0 over duration milliseconds, writing each
        // frame's value into the view's own LayoutParams. When the animation ends it removes index
        // 0 from data and calls fragment.notifyDataChanged. Because data is a raw List, remove(0)
        // is the index overload. Android also calls onAnimationEnd after a cancel, so the item is
        // removed then too. The params stay at height 0 afterwards.
        final ViewGroup.LayoutParams params = v.getLayoutParams();
        // Example: targetHeight 150 with duration 300 gives heights easing from 150 down to 0 over
        // 300 ms.
        ValueAnimator animator = ValueAnimator.ofInt(targetHeight, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                params.height = val;
                v.setLayoutParams(params);
                v.requestLayout();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                data.remove(0);
                fragment.notifyDataChanged();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Works like collapseView, but the item removed at the end is the one at position, fixed when
     * this is called. Whatever sits at that index when the animation ends is removed, and an index
     * past the end throws.
     */
    public static void collapseViewAt(final View v, int duration, int targetHeight, final List data, final VideoListFragment fragment , final int position) {
        final ViewGroup.LayoutParams params = v.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(targetHeight, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                params.height = val;
                v.setLayoutParams(params);
                v.requestLayout();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                data.remove(position);
                fragment.notifyDataChanged();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(duration);
        animator.start();
    }

    //老数据处理
    public static void completeNewsTopData(List<POFeed> feeds, int pageIndex, List list, String categoryId) {
        // On page 1 it looks up a stored PONewsTop by the same two keys saveNewsTop writes,
        // categoryId and feeds[0].newsTopId, and a match drops feeds[0]. Separately, the first
        // element of list is dropped when its position is "22". On other pages, feeds[0] is
        // dropped only when its position is "22". Null or empty feeds change nothing. Any
        // exception is logged and swallowed, so removals made before it stay.
        try {
            if (feeds != null && feeds.size() > 0) {
                if (pageIndex == 1) {
                    POFeed localFeed = feeds.get(0);
                    DbHelper dbHelper = new DbHelper();
                    PONewsTop newsTop = (PONewsTop)dbHelper.query(PONewsTop.class,"caterogyId",categoryId,"newTopId",localFeed.newsTopId);
                    if(newsTop!=null){
                        feeds.remove(0);
                    }
                    if (list != null && list.size() > 0 && "22".equals(((POFeed) list.get(0)).position)) {
                        list.remove(0);
                    }
                } else {
                    if (feeds != null && feeds.size() > 0 && "22".equals(feeds.get(0).position)) {
                        feeds.remove(0);
                    }
                }
            }
        }catch (Exception e){
            Logger2.errorTagged("Excetion", "Excetion ==========  complateNewsTopData: 690");
        }

    }

    //是否拿到置顶
    public static boolean isShowNewsTop(List<POFeed> feeds, int pageIndex) {
        // Returns true only when pageIndex is 1 and the first feed is non-null with position equal
        // to "22". Null or empty feeds, any other page and any caught exception all give false.
        try {
            if (feeds != null && feeds.size() > 0) {
                if (pageIndex == 1) {
                    POFeed localFeed = feeds.get(0);
                    if (localFeed != null && StringUtils.isNotEmpty(localFeed.position)) {
                        if ("22".equals(localFeed.position)) {
                            return true;
                        }
                    }
                }
            }
        }catch (Exception e){
            Logger2.errorTagged("Excetion", "Excetion ==========  isShowNewsTop: 265");
        }
        return false;
    }

    //保存置顶的数据
    public static void saveNewsTop(POFeed localFeed, String categoryId) {
        // Inserts a PONewsTop pairing categoryId with localFeed.newsTopId only when none exists,
        // so repeated calls keep a single record. ""+categoryId turns a null id into the text
        // "null" for both the query and the insert.
        DbHelper dbHelper = new DbHelper();
        PONewsTop newsTop = (PONewsTop)dbHelper.query(PONewsTop.class,"caterogyId",""+categoryId,"newTopId",localFeed.newsTopId);
        if (newsTop == null) {
            newsTop = new PONewsTop();
            newsTop.caterogyId = "" + categoryId;
            newsTop.newTopId = localFeed.newsTopId;
            dbHelper.create(newsTop);
         }
    }

}
