/*
 * Builds its whole layout in code as a vertical stack: a matched-user row that starts hidden, a
 * sort label, and a hidden menu with one row per sort order. sortType holds the current order, and
 * selectSort keeps the label text and the highlighted menu row in step with it. The listener hears
 * only real changes: the menu reports once per open or close, and a pick closes the menu before
 * the new order is reported.
 */
package com.yixia.videoeditor.ui.find.search.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.ui.find.search.api.SearchUser;
import com.yixia.videoeditor.ui.find.search.holder.UserResultHolder;

/**
 * Header of the video search results: the user whose name matches the keyword (when there is one,
 * shown as a user result row that opens the user's page), and the sort bar. A tap on the sort bar
 * opens the menu of the sort orders; picking one closes it and reports the order chosen.
 */
public class SearchResultHeaderView extends LinearLayout {

    /** Best match first (the default). */
    public static final int SORT_RELEVANCE = 1;
    /** Newest first. */
    public static final int SORT_NEWEST = 2;
    /** Most played first. */
    public static final int SORT_MOST_PLAYED = 3;

    /**
     * Fixes the menu order; sortItems[i] is the row for SORT_TYPES[i], and selectSort relies on
     * that index match when colouring rows.
     */
    private static final int[] SORT_TYPES = {SORT_RELEVANCE, SORT_NEWEST, SORT_MOST_PLAYED};
    private static final int COLOR_SELECTED = Color.parseColor("#FF7B4D");
    private static final int COLOR_NORMAL = Color.parseColor("#23232B");

    /** What the header reports to the result list. */
    public interface OnTypeSelectListener {
        /** A sort order (SORT_*) was picked from the menu. */
        void onTypeSelected(int type);

        /** The sort menu was opened (true) or closed (false). */
        void onSortMenuShow(boolean showed);
    }

    private OnTypeSelectListener typeSelectListener;
    private final UserResultHolder userHolder;
    private final TextView sortText;
    private final LinearLayout sortMenu;
    private final TextView[] sortItems = new TextView[SORT_TYPES.length];
    private int sortType = SORT_RELEVANCE;
    /**
     * Last user passed to setUserInfo; the row's click handler reads it.
     */
    private SearchUser user;

    public SearchResultHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);

        userHolder = new UserResultHolder(this);
        addView(userHolder.view);
        userHolder.view.setVisibility(View.GONE);
        userHolder.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does nothing unless the bound user has a non-empty suid; otherwise it
                // opens that user's page with the suid and nickname as extras.
                if (user != null && StringUtils.isNotEmpty(user.getSuid())) {
                    Intent intent = new Intent(getContext(), MyPage.class);
                    intent.putExtra("suid", user.getSuid());
                    intent.putExtra("nick", user.getNickname());
                    getContext().startActivity(intent);
                }
            }
        });

        int padding = DeviceUtils.dipToPX(getContext(), 12);
        sortText = new TextView(context);
        sortText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        sortText.setPadding(padding, 0, padding, 0);
        sortText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        sortText.setTextColor(COLOR_NORMAL);
        sortText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label toggles the menu: a tap opens it when hidden and closes it when shown.
                showSortMenu(sortMenu.getVisibility() != View.VISIBLE);
            }
        });
        addView(sortText, new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dipToPX(getContext(), 40)));

        sortMenu = new LinearLayout(context);
        sortMenu.setOrientation(VERTICAL);
        sortMenu.setBackgroundColor(Color.WHITE);
        sortMenu.setVisibility(View.GONE);
        for (int i = 0; i < SORT_TYPES.length; i++) {
            // Copied to a final local so that each row's listener keeps its own sort type.
            final int type = SORT_TYPES[i];
            TextView item = new TextView(context);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(padding, 0, padding, 0);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setText(sortLabel(type));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing first means the listener hears onSortMenuShow(false) before
                    // onTypeSelected.
                    showSortMenu(false);
                    selectSort(type);
                    if (typeSelectListener != null) {
                        typeSelectListener.onTypeSelected(type);
                    }
                }
            });
            sortItems[i] = item;
            sortMenu.addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dipToPX(getContext(), 44)));
        }
        addView(sortMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Sets the default order, so the label has text and the first row is highlighted before
        // any tap.
        selectSort(SORT_RELEVANCE);
    }

    /**
     * Only one listener is kept: a later call replaces it, and null stops all reports.
     */
    public void setmTypeSelect(OnTypeSelectListener listener) {
        this.typeSelectListener = listener;
    }

    /** Shows or hides the matched-user row. */
    public void setUserInfoShow(boolean show) {
        userHolder.view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The matched user, with the keyword the search was made for. */
    public void setUserInfo(SearchUser user, String keyword) {
        // Binding does not change visibility; the row appears only after setUserInfoShow(true).
        this.user = user;
        userHolder.setKeyword(keyword);
        userHolder.bindData(user);
    }

    /** Back to the default sort order with the menu closed, for a new keyword. */
    public void reset() {
        // Reports no type change, since only a pick from the menu calls onTypeSelected. Closing an
        // open menu still reports onSortMenuShow(false).
        showSortMenu(false);
        selectSort(SORT_RELEVANCE);
    }

    private void showSortMenu(boolean show) {
        boolean showing = sortMenu.getVisibility() == View.VISIBLE;
        // Does nothing when the menu is already in the requested state, so the listener never
        // hears a repeated open or close.
        if (show == showing) {
            return;
        }
        sortMenu.setVisibility(show ? View.VISIBLE : View.GONE);
        if (typeSelectListener != null) {
            typeSelectListener.onSortMenuShow(show);
        }
    }

    private void selectSort(int type) {
        sortType = type;
        sortText.setText(sortLabel(type));
        for (int i = 0; i < SORT_TYPES.length; i++) {
            // Example: selecting SORT_NEWEST (2) colours index 1 with COLOR_SELECTED, and indexes
            // 0 and 2 with COLOR_NORMAL.
            sortItems[i].setTextColor(SORT_TYPES[i] == sortType ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    private int sortLabel(int type) {
        switch (type) {
            case SORT_NEWEST:
                return R.string.location_tab_news;
            case SORT_MOST_PLAYED:
                return R.string.location_tab_hot;
            // Any value outside the two cases, SORT_RELEVANCE included, gets the relevance label.
            default:
                return R.string.search_result_all;
        }
    }
}
