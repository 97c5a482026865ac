/*
 * Share menu with an optional row of video actions. The action settings (visibility, tags, title)
 * are stored in this object and applied once in onCreate, when the layout exists. Clicks on the
 * four action ids are handled here: the listener runs, then the menu closes. All other clicks go
 * to ShareDialog. showAt records the orientation read by setWindowLayout.
 */
package com.yixia.videoeditor.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.yixia.videoeditor.R;

/**
 * The share menu of a video: the row of share targets of {@link ShareDialog} (Weibo, WeChat,
 * Moments, QQ, Qzone, copy link) and, when made with {@code videoActions}, a second row of actions
 * on the video: not interested ({@code R.id.not_like}), follow the author
 * ({@code R.id.relation_user}), report ({@code R.id.report_video}) and delete
 * ({@code R.id.video_delete}). Which actions show is chosen with {@link #setActionVisible}; an
 * action can carry a tag ({@link #setActionTag}) that the click listener reads from the clicked
 * view. Every click goes to the listener set with {@link #setClickListener} and closes the menu.
 */
public class VideoMenuDialog extends ShareDialog {

    /**
     * Clicks whose id is not in this list go to ShareDialog.onClick.
     */
    private static final int[] ACTION_IDS = {
            R.id.not_like, R.id.relation_user, R.id.report_video, R.id.video_delete
    };

    private final boolean videoActions;
    /**
     * Ids never set read as false, so every action starts hidden.
     */
    private final SparseBooleanArray actionVisible = new SparseBooleanArray();
    private final SparseArray<Object> actionTags = new SparseArray<Object>();
    private View.OnClickListener listener;
    private boolean landscape;
    private CharSequence menuTitle;

    /**
     * @param videoActions whether the row of video actions is shown under the share targets
     */
    public VideoMenuDialog(Context context, boolean videoActions) {
        super(context);
        this.videoActions = videoActions;
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.video_menu_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate runs once, before the first display. Visibility, tags or a title set after that
        // are not applied.
        super.onCreate(savedInstanceState);
        boolean anyAction = false;
        for (int id : ACTION_IDS) {
            View action = findViewById(id);
            // A layout without this action's view simply skips it.
            if (action == null) {
                continue;
            }
            // Both the constructor flag and setActionVisible must allow an action.
            boolean visible = videoActions && actionVisible.get(id, false);
            anyAction |= visible;
            action.setVisibility(visible ? View.VISIBLE : View.GONE);
            // The tag is null for an action without setActionTag.
            action.setTag(actionTags.get(id));
            action.setOnClickListener(this);
        }
        View actionsRow = findViewById(R.id.video_actions_layout);
        if (actionsRow != null) {
            // The row and its divider are hidden together when no action is visible, so an empty
            // row leaves no gap.
            actionsRow.setVisibility(anyAction ? View.VISIBLE : View.GONE);
        }
        View line = findViewById(R.id.delforward_button_list_view_line);
        if (line != null) {
            line.setVisibility(anyAction ? View.VISIBLE : View.GONE);
        }
        View title = findViewById(android.R.id.title);
        if (title instanceof TextView) {
            ((TextView) title).setText(menuTitle);
            title.setVisibility(menuTitle == null || menuTitle.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /** A line of text above the share targets (none by default); call before the menu is shown. */
    public void setMenuTitle(CharSequence title) {
        this.menuTitle = title;
    }

    /** Shows or hides one of the video actions; call before the menu is shown. */
    public void setActionVisible(int actionId, boolean visible) {
        actionVisible.put(actionId, visible);
    }

    /** The tag the clicked action view carries when the listener gets it. */
    public void setActionTag(int actionId, Object tag) {
        actionTags.put(actionId, tag);
    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {
        // The superclass keeps the listener for the share targets; the copy here serves the
        // actions.
        super.setClickListener(clickListener);
        this.listener = clickListener;
    }

    @Override
    public void onClick(View v) {
        if (isAction(v.getId())) {
            // The action keeps its own tag (e.g. a list position) for the listener.
            if (listener != null) {
                // The listener runs while the menu is still showing; dismiss follows it.
                listener.onClick(v);
            }
            dismiss();
        } else {
            super.onClick(v);
        }
    }

    private static boolean isAction(int id) {
        for (int actionId : ACTION_IDS) {
            if (actionId == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the menu at the given gravity (e.g. Gravity.BOTTOM). In landscape (a full-screen
     * player) it takes half of the screen's width instead of all of it.
     */
    public void showAt(int gravity, boolean landscape) {
        // Stored before showing because setWindowLayout reads it.
        this.landscape = landscape;
        showWithGravity(gravity);
    }

    @Override
    public void setWindowLayout() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        if (landscape) {
            // Example: a 1920-pixel-wide landscape screen gives a 960-pixel menu.
            int width = getContext().getResources().getDisplayMetrics().widthPixels / 2;
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
