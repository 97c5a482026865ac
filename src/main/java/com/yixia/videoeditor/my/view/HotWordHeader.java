/*
 * Turns the given TextView into a search entry. It shows the stored hot word as a hint. Tapping
 * the parent LinearLayout opens the search screen with that word, calls the optional click
 * listener and records a search-click stat.
 */
package com.yixia.videoeditor.my.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.ui.find.search.ui.SearchFindActivity;

/**
 * 搜索框
 */
public class HotWordHeader {

    private Context context;
    private TextView searchView;

    private String keyWords;

    private View.OnClickListener clickListener;

    public HotWordHeader(Context ctx, View view) {
        this.context = ctx;
        bindView(view);
    }

    private void bindView(View view) {
        if (view != null) {
            // The view must be a TextView whose parent is a LinearLayout, or these casts throw
            // ClassCastException.
            searchView = (TextView) view;
            ((LinearLayout) searchView.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SearchFindActivity.class);
                    // keyWords is read when the tap happens, so the most recent setHotWord value
                    // is sent.
                    intent.putExtra("KeyWords", keyWords);
                    intent.putExtra("from", "2");
                    context.startActivity(intent);


                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                    // Uses the same source code "2" as the intent's "from" extra.
                    StatsTracker.getInstance().trackSearchClick("2", keyWords, false);
                }
            });
            loadHotWord();
        }
    }

    public void loadHotWord() {
        setHotWord(PreferenceUtils.getString(context, "HotWord", "HotWord"));
    }

    public void setHotWord(String hotWord) {
        // The word is stored even when searchView is null, so a later tap still carries it.
        keyWords = hotWord;
        if (searchView != null) {
            // A null or empty hot word is passed as "", so the tip string's placeholder is always
            // filled.
            searchView.setText(context.getString(R.string.hot_search_tip, StringUtils.isNotEmpty(hotWord) ? hotWord : ""));
        }
    }
}
