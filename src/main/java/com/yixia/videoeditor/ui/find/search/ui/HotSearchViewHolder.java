/*
 * Shows up to ten hot-search titles in a fixed layout of five rows with two slots per row.
 * initViews looks up every row, slot, label, the title and a top divider. onBindItem casts the
 * bound item to HotSearchGroup and passes it to bindData. bindData reveals rows and slots in
 * order, according to how many titles the group holds. The host can attach one click listener to
 * all slots and can show or remove the top divider.
 */
package com.yixia.videoeditor.ui.find.search.ui;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.ui.ItemViewHolder;
import com.yixia.videoeditor.po.POHotSearch2;
import com.yixia.videoeditor.ui.find.search.model.HotSearchGroup;

import java.util.List;

public class HotSearchViewHolder extends ItemViewHolder {
    /**
     * Used only to read the heading string; when it is null the title is shown without its text
     * being set.
     */
    private Activity activity;

    @Override
    public void onBindItem(Object item) {
        HotSearchGroup roomListBean = (HotSearchGroup) item;
        bindData(roomListBean);
    }

    public HotSearchViewHolder(View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
    }

    /**
     * Row containers: row n holds slots 2n-1 and 2n, so a row is revealed together with its first
     * slot.
     */
    private LinearLayout hotLay1;
    private LinearLayout hotLay2;
    private LinearLayout hotLay3;
    private LinearLayout hotLay4;
    private LinearLayout hotLay5;
    /**
     * Clickable slot containers, numbered in list order; slot n shows the title at index n-1.
     */
    private LinearLayout headLay1;
    private LinearLayout headLay2;
    private LinearLayout headLay3;
    private LinearLayout headLay4;
    private LinearLayout headLay5;
    private LinearLayout headLay6;
    private LinearLayout headLay7;
    private LinearLayout headLay8;
    private LinearLayout headLay9;
    private LinearLayout headLay10;
    private TextView headText1;
    private TextView headText2;
    private TextView headText3;
    private TextView headText4;
    private TextView headText5;
    private TextView headText6;
    private TextView headText7;
    private TextView headText8;
    private TextView headText9;
    private TextView headText10;
    private TextView title;
    private View topLine;

    @Override
    protected void initViews() {
        hotLay1 = (LinearLayout) findViewById(R.id.search_hot_lay1);
        hotLay2 = (LinearLayout) findViewById(R.id.search_hot_lay2);
        hotLay3 = (LinearLayout) findViewById(R.id.search_hot_lay3);
        hotLay4 = (LinearLayout) findViewById(R.id.search_hot_lay4);
        hotLay5 = (LinearLayout) findViewById(R.id.search_hot_lay5);
        headLay1 = (LinearLayout) findViewById(R.id.search_hot_headview_1);
        headLay2 = (LinearLayout) findViewById(R.id.search_hot_headview_2);
        headLay3 = (LinearLayout) findViewById(R.id.search_hot_headview_3);
        headLay4 = (LinearLayout) findViewById(R.id.search_hot_headview_4);
        headLay5 = (LinearLayout) findViewById(R.id.search_hot_headview_5);
        headLay6 = (LinearLayout) findViewById(R.id.search_hot_headview_6);
        headLay7 = (LinearLayout) findViewById(R.id.search_hot_headview_7);
        headLay8 = (LinearLayout) findViewById(R.id.search_hot_headview_8);
        headLay9 = (LinearLayout) findViewById(R.id.search_hot_headview_9);
        headLay10 = (LinearLayout) findViewById(R.id.search_hot_headview_10);
        headText1 = (TextView) findViewById(R.id.search_hot_headview_tv_1);
        headText2 = (TextView) findViewById(R.id.search_hot_headview_tv_2);
        headText3 = (TextView) findViewById(R.id.search_hot_headview_tv_3);
        headText4 = (TextView) findViewById(R.id.search_hot_headview_tv_4);
        headText5 = (TextView) findViewById(R.id.search_hot_headview_tv_5);
        headText6 = (TextView) findViewById(R.id.search_hot_headview_tv_6);
        headText7 = (TextView) findViewById(R.id.search_hot_headview_tv_7);
        headText8 = (TextView) findViewById(R.id.search_hot_headview_tv_8);
        headText9 = (TextView) findViewById(R.id.search_hot_headview_tv_9);
        headText10 = (TextView) findViewById(R.id.search_hot_headview_tv_10);
        title = (TextView) findViewById(R.id.search_hot_title_tv);
        topLine = findViewById(R.id.top_line);
    }

    /**
     * Each threshold reveals one more slot, and every odd slot also reveals its row. For example,
     * 3 titles show rows 1 and 2 and slots 1 to 3 with titles 0 to 2. Only VISIBLE is set here, so
     * the visibility of slots past the count comes from the layout or from an earlier bind. Titles
     * past the tenth are not shown. An empty list changes nothing, and a null hotList throws on
     * size().
     */
    public void bindData(HotSearchGroup roomListBean) {
        List<POHotSearch2.ListBean> mList = roomListBean.hotList;
        int count = mList.size();
        // The heading appears as soon as there is at least one title.
        if (count >= 1) {
            title.setVisibility(View.VISIBLE);
            if (activity != null) {
                title.setText(activity.getResources().getString(R.string.hot_search));
            }
            hotLay1.setVisibility(View.VISIBLE);
            headLay1.setVisibility(View.VISIBLE);
            headText1.setText(mList.get(0).getTitle());
        }

        if (count >= 2) {
            headLay2.setVisibility(View.VISIBLE);
            headText2.setText(mList.get(1).getTitle());
        }
        if (count >= 3) {
            hotLay2.setVisibility(View.VISIBLE);
            headLay3.setVisibility(View.VISIBLE);
            headText3.setText(mList.get(2).getTitle());
        }
        if (count >= 4) {
            headLay4.setVisibility(View.VISIBLE);
            headText4.setText(mList.get(3).getTitle());
        }
        if (count >= 5) {
            hotLay3.setVisibility(View.VISIBLE);
            headLay5.setVisibility(View.VISIBLE);
            headText5.setText(mList.get(4).getTitle());
        }
        if (count >= 6) {
            headLay6.setVisibility(View.VISIBLE);
            headText6.setText(mList.get(5).getTitle());
        }
        if (count >= 7) {
            hotLay4.setVisibility(View.VISIBLE);
            headLay7.setVisibility(View.VISIBLE);
            headText7.setText(mList.get(6).getTitle());
        }
        if (count >= 8) {
            headLay8.setVisibility(View.VISIBLE);
            headText8.setText(mList.get(7).getTitle());
        }
        if (count >= 9) {
            hotLay5.setVisibility(View.VISIBLE);
            headLay9.setVisibility(View.VISIBLE);
            headText9.setText(mList.get(8).getTitle());
        }
        if (count >= 10) {
            headLay10.setVisibility(View.VISIBLE);
            headText10.setText(mList.get(9).getTitle());
        }
    }

    /**
     * One listener is shared by all ten slots, so it has to tell them apart by the clicked view.
     * The views must already have been looked up in initViews.
     */
    public void setItemClickListener(View.OnClickListener click) {
        headLay1.setOnClickListener(click);
        headLay2.setOnClickListener(click);
        headLay3.setOnClickListener(click);
        headLay4.setOnClickListener(click);
        headLay5.setOnClickListener(click);
        headLay6.setOnClickListener(click);
        headLay7.setOnClickListener(click);
        headLay8.setOnClickListener(click);
        headLay9.setOnClickListener(click);
        headLay10.setOnClickListener(click);
    }

    /**
     * GONE removes the divider from the layout rather than just hiding it, so the content below
     * moves up.
     */
    public void setTopLineVisible(boolean isVisibla) {
        if (isVisibla) {
            topLine.setVisibility(View.VISIBLE);
        } else {
            topLine.setVisibility(View.GONE);
        }
    }
}
