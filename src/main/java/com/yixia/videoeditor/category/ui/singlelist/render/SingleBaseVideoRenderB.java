/*
 * Adds a tappable cover layer to the base video row. initPlayViewHolder copies hasFooter into
 * hasBottomBar before the base builds its holders, then finds the cover view in convertView.
 * fitEvents gives that view the list manager's click listener, and fitDatas tags it with the row
 * position before the base binds. Subclasses must inflate convertView before calling
 * initPlayViewHolder, because CoverHolder looks up its view there.
 */
package com.yixia.videoeditor.category.ui.singlelist.render;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.category.ui.singlelist.SingleListCallBack;

/**
 * B-layout video rows: like SingleBaseVideoRender, plus a click area laid over the video cover
 * (the row's ripple holder). hasFooter decides whether the row has the bottom bar.
 */
public class SingleBaseVideoRenderB extends SingleBaseVideoRender {

    /** Whether the row has the bottom bar; subclasses clear it in their constructor. */
    protected boolean hasFooter = true;

    /** The click area over the cover. */
    protected CoverHolder coverHolder;

    public SingleBaseVideoRenderB(Context context, int viewType, int position, ListAdapter adapter,
            SingleListCallBack listCallBack) {
        super(context, viewType, position, adapter, listCallBack);
    }

    @Override
    public void initPlayViewHolder() {
        // Copied before the base call, so hasFooter must already hold its final value when this
        // runs, which is why subclasses set it in their constructor.
        hasBottomBar = hasFooter;
        super.initPlayViewHolder();
        // coverHolder stays null until this runs, and both fitEvents and fitDatas dereference it.
        coverHolder = new CoverHolder(convertView);
    }

    @Override
    public void fitEvents(int position) {
        super.fitEvents(position);
        // A tap on the cover area opens the row through the list manager's click listener.
        if (coverHolder.clickLayout != null && dataProvider != null) {
            coverHolder.clickLayout.setOnClickListener(dataProvider.getClickListener());
        }
    }

    @Override
    public void fitDatas(int position) {
        if (coverHolder.clickLayout != null) {
            // Tagged before the base binds; the shared click listener reads the position from this
            // tag.
            coverHolder.clickLayout.setTag(Integer.valueOf(position));
        }
        super.fitDatas(position);
    }

    /**
     * The clickable layer over the video cover.
     */
    public static class CoverHolder {
        public View clickLayout;

        public CoverHolder(View view) {
            clickLayout = view.findViewById(R.id.list_ripple_holder);
        }
    }
}
