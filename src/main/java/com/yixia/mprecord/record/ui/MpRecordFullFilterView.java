/*
 * A full-screen, swipeable filter picker: a ViewPager with one blank page per MpRecordFilter
 * value, in enum order. The pager's scroll events go to a FilterPageTracker, which calls back
 * onDeselectProgress and onPageDeselected. During a swipe, the two neighbouring filters are set on
 * the native engine as a two-pass filter, and the split between them follows the swipe offset. At
 * a full step, the single filter is applied. Settling on a page fades its filter name in and out
 * over two seconds. selectFilter must run before getSelectFilter or any paging, because the filter
 * array is only built there.
 */
package com.yixia.mprecord.record.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yixia.mprecord.R;
import com.yixia.mprecord.po.MpRecordFilter;
import com.yixia.videoedit.nativeAPI.YXVideoEditInterface;
import com.yixia.videoeditor.ProxyApplication;
import com.yixia.widget.toast.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 满屏滤镜
 */
public class MpRecordFullFilterView extends RelativeLayout implements FilterPageTracker.FilterPageCallback {

    /**
     * 上下文对象
     */
    private Context context;
    /**
     * 滤镜ViewPager
     */
    private ViewPager filterPager;
    /**
     * 管理滤镜的滚动
     */
    private FilterPageTracker pageListener = new FilterPageTracker();
    /**
     * 滤镜数组，用来更新滤镜
     */
    private MpRecordFilter[] filters;
    /**
     * 用来存滤镜相应的View
     */
    private ArrayList<View> pageViews;
    /**
     * 滤镜ViewPager的适配器
     */
    private FilterPagerAdapter pagerAdapter;

    /**
     * The directory passed to the engine with every filter name.
     */
    private String filterDirPath;
    /**
     * The last JSON built for the two-pass filter.
     */
    private String filterParams = "";
    private TextView filterNameView;
    /**
     * Index into filters of the filter applied alone, or of the left filter of the current
     * transition.
     */
    private int selectedIndex;
    /**
     * Index of the other filter in the current two-pass transition.
     */
    private int pendingIndex;
    /**
     * Suppresses the name popup for the first onPageDeselected after selectFilter. That callback
     * resets it.
     */
    private boolean skipNextScroll = false;
    public boolean filterEnabled = true;

    public MpRecordFullFilterView(Context context) {
        super(context);
        initView(context);
    }

    public MpRecordFullFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MpRecordFullFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    protected void initView(Context context) {
        this.context = context;
        // The layout must contain the filter name text and the pager, since both are looked up by
        // id right after.
        LayoutInflater.from(getContext()).inflate(R.layout.mprecord_record_filter_full_view, this);
        filterNameView = (TextView) findViewById(R.id.tv_filter);
        filterPager = (ViewPager) findViewById(R.id.viewpager_filter);
    }

    public void selectFilter(MpRecordFilter currentFilter) {
        // Set before the pager is rebuilt, so that selecting a filter from code does not pop up
        // its name.
        skipNextScroll = true;
        setupFilters(currentFilter);
    }

    private void setupFilters(MpRecordFilter currentFilter) {
        // The page at index i stands for filters[i], so adapter order and enum order must match.
        filters = MpRecordFilter.values();
        filterDirPath = new File(ProxyApplication.getInstance().getResourceDirectory(), "Filter").getAbsolutePath();
        // An unknown or null filter falls back to index 0, the first filter.
        selectedIndex = indexOf(currentFilter, filters);
        pageViews = new ArrayList<>();
        for (int i = 0; i < filters.length; i++) {
            // Each page is only a blank layer. Inflating with a null parent defers layout
            // parameters to the pager.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.record_view_pager_layer, null);
            pageViews.add(view);
        }
        pagerAdapter = new FilterPagerAdapter(pageViews);
        filterPager.setAdapter(pagerAdapter);
        pageListener.setListener(this);
        pageListener.setAlwaysUpdate(false);
        // The tracker needs the page count to detect the last page in onDeselectProgress.
        pageListener.setPageCount(filters.length);
        filterPager.addOnPageChangeListener(pageChangeListener);
        // Jumps to the selected filter without a scroll animation.
        filterPager.setCurrentItem(selectedIndex, false);
        filterPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // No null check is made, so setOnChangedListener must be called before the pager
                // can be touched.
                return changeListener.onFilterTouch(v, event);
            }
        });
    }

    /**
     * Forwards the three pager callbacks to the tracker, which turns them into the
     * FilterPageCallback methods below.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            pageListener.setSelectedPage(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            pageListener.setScrollState(state);
        }
    };

    @Override
    public void onDeselectProgress(int position, int pageSize, float positionOffset, boolean state) {
        // At full offset on the last page, the last filter is applied alone and a "last filter"
        // toast plus its name are shown. The early return skips the two-pass setup.
        if (positionOffset == 1 && position == pageSize - 1 && context != null) {
            //异常过滤，如果是拉到头了就直接返回
            selectedIndex = pageSize - 1;
            YXVideoEditInterface.getInstance().changeCameraFilter(filters[position].useName, filterDirPath);
            ToastUtil.showShortInContext(context, R.string.mprecord_record_filter_last);
            showFilterName(context.getString(filters[filters.length - 1].filterShowText));
            return;
        }
        // Near the start of a swipe (offset at most 0.05), the neighbouring pair is set up once,
        // before the split is moved.
        if (positionOffset <= 0.05) {
            updateFilterState(position, state);
        }
        // state picks the direction of the split. With offset 0.3, state true gives 0.7 and false
        // gives 0.3.
        if (positionOffset < 1.0) {
            if (state) {
                setFilterPercent(1 - positionOffset);
            } else {
                setFilterPercent(positionOffset);
            }
        }
        // A completed step applies the reached filter alone. It then pushes the split to its end
        // value for that direction.
        if (positionOffset == 1) {
            selectedIndex = position;
            YXVideoEditInterface.getInstance().changeCameraFilter(filters[position].useName, filterDirPath);
            if (state) {
                setFilterPercent(0);
            } else {
                setFilterPercent(1);
            }
        }
    }

    /**
     * Tracks whether the name fade is running, and hides the label when the fade ends.
     */
    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            animating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animating = false;
            filterNameView.clearAnimation();
            filterNameView.setVisibility(View.GONE);
        }
    };

    private boolean animating;
    private ObjectAnimator alphaAnimator;

    private void showFilterName(String filterName) {
        // The listener is removed before cancel because cancel reports onAnimationEnd, which would
        // hide the label just about to be shown. The listener is added back below.
        if (animating) {
            alphaAnimator.removeAllListeners();
            alphaAnimator.cancel();
        }
        filterNameView.setVisibility(View.VISIBLE);
        filterNameView.setText(filterName);
        // Built once and reused: alpha goes from 0 to 1 at the midpoint and back to 0 over 2000
        // ms.
        if (alphaAnimator == null) {
            PropertyValuesHolder pvAlpha = PropertyValuesHolder.ofKeyframe("alpha", Keyframe.ofFloat(0.0f, 0.0f), Keyframe.ofFloat(0.5f, 1.0f), Keyframe.ofFloat(1.0f, 0.0f));
            alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(filterNameView, pvAlpha).setDuration(2000);
        }
        alphaAnimator.addListener(animatorListener);
        alphaAnimator.start();
    }

    public void setOnChangedListener(FilterTouchListener changeListener) {
        this.changeListener = changeListener;
    }

    private FilterTouchListener changeListener;

    public interface FilterTouchListener {
        boolean onFilterTouch(View v, MotionEvent event);
    }

    @Override
    public void onPageDeselected(int position, int pageSize) {
        // Shows the settled filter's name unless the change came from selectFilter. The flag is
        // cleared either way.
        if (!skipNextScroll) {
            showFilterName(context.getString(filters[position].filterShowText));
        }
        skipNextScroll = false;
    }

    public MpRecordFilter getSelectFilter() {
        // Valid only after selectFilter has built filters.
        return filters[selectedIndex];
    }

    /**
     * Returns the first index whose element equals obj. A null argument, or no match, gives 0,
     * which callers cannot tell apart from a real first match.
     */
    public <T> int indexOf(T obj, T[] objs) {
        if (obj == null || objs == null)
            return 0;
        for (int i = 0; i < objs.length; i++) {
            if (objs[i].equals(obj))
                return i;
        }
        return 0;
    }

    /**
     * Left empty on purpose; selection is handled through onDeselectProgress and onPageDeselected.
     */
    @Override
    public void onPageSelected(int currentPagePosition, int pagePosition) {
    }

    @Override
    public void onSelectProgress(int currentPagePosition, int pagePosition, float positionOffset, boolean state) {
    }

    /**
     * 设置相邻两个滤镜的过渡参数
     */
    private void updateFilterState(int position, boolean isCurrent) {
        // isCurrent pairs position - 1 with position; otherwise position is paired with position +
        // 1. For example, position 3 with false gives 3 and 4. Indexes are not range-checked, so
        // position must leave both inside filters.
        if (isCurrent) {
            selectedIndex = position - 1;
            pendingIndex = position;
        } else {
            selectedIndex = position;
            pendingIndex = position + 1;
        }
        MpRecordFilter currentFilter = filters[selectedIndex];
        MpRecordFilter pendingFilter = filters[pendingIndex];
        if (currentFilter != null && pendingFilter != null) {
            // The engine's "Two pass filter" takes both filter names with their directory as one
            // JSON string.
            filterParams = String.format(Locale.getDefault(), "{\"filter_name_1\":\"%s\",\"filter_path_1\":\"%s\",\"filter_name_2\":\"%s\",\"filter_path_2\":\"%s\"}",
                    currentFilter.useName, filterDirPath,
                    pendingFilter.useName, filterDirPath);
            if (YXVideoEditInterface.getInstance() != null && !TextUtils.isEmpty(filterParams)) {
                YXVideoEditInterface.getInstance().changeCameraFilter("Two pass filter", filterParams);
            }
        }
    }

    private void setFilterPercent(float percent) {
        // Values outside 0 to 1 are ignored. The engine parameter sets where the two-pass filter
        // splits the frame.
        if (percent >= 0 && percent <= 1) {
            YXVideoEditInterface.getInstance().changeCameraFilterParamFlt("MPT 3D Lut two pass filter div pos", percent);
        }
    }

}
