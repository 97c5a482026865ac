/*
 * Moves a header row by hand as the user drags. dispatchTouchEvent first passes each event to
 * handlePull; an event that belongs to a pull never reaches the ListView. handlePull changes the
 * state only through applyState, which also moves the header, and setStateText, which only sets
 * the state, text and spinner. The header's position is its top padding. state is package-visible
 * so PullRefreshAndLoadMoreListView can hold back paging while STATE_REFRESHING. Every onRefresh
 * must be answered by onRefreshComplete, because pulls are ignored until state leaves
 * STATE_REFRESHING.
 */
package com.yixia.videoeditor.ui.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.utils.DeviceUtils;

/**
 * A ListView with a pull-down refresh header. The header is the list's first header view and is
 * hidden by a negative top padding. Dragging down while the list shows its top reveals it (at half
 * the finger distance); once it is fully shown the text turns to "Release to refresh", and letting
 * go then keeps the header open with a spinner and calls {@link OnRefreshListener#onRefresh()}.
 * The owner ends the refresh with {@link #onRefreshComplete()}. Pulls are ignored while a refresh
 * runs or while refreshing is disabled.
 */
public class PullToRefreshListView extends ListView {

	/**
	 * Called when the user releases a pull past the threshold.
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Told when the user starts pulling the header down, so that a screen can hide information it
	 * shows at the top of the list (such as the "N new videos" line of the last refresh).
	 */
	public interface PullStatusListener {
		void hideRefreshInfo();
	}

	/**
	 * The states follow the drag in order: DONE (closed), PULL_TO_REFRESH (partly shown),
	 * RELEASE_TO_REFRESH (fully shown), and REFRESHING (held open after release).
	 */
	static final int STATE_DONE = 0;
	static final int STATE_PULL_TO_REFRESH = 1;
	static final int STATE_RELEASE_TO_REFRESH = 2;
	static final int STATE_REFRESHING = 3;

	/** The header moves by the finger distance divided by this. */
	private static final int PULL_RATIO = 2;
	private static final int HEADER_HEIGHT_DP = 56;

	/**
	 * Kept in step with the header text by setStateText; prepareRefresh is the one place that sets
	 * it without changing the text.
	 */
	int state = STATE_DONE;
	private boolean refreshEnabled = true;
	private OnRefreshListener refreshListener;
	private PullStatusListener statusListener;

	private final LinearLayout headerView;
	private final ProgressBar headerProgress;
	private final TextView headerText;
	private final int headerHeight;
	private final int touchSlop;

	/** A gesture started or reached the top of the list, so a pull may begin. */
	private boolean tracking;
	/** The header follows the finger; the list itself sees no events meanwhile. */
	private boolean pulling;
	/**
	 * The finger position that pull distances are measured from; it is set on ACTION_DOWN and
	 * again when a move first finds the list back at its top.
	 */
	private float startY;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHeight = DeviceUtils.dipToPX(context, HEADER_HEIGHT_DP);
		// The slop is compared with the raw finger distance, not the halved header distance, so
		// small jitter at the top still scrolls the list.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		headerView = new LinearLayout(context);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerText = new TextView(context);
		LoadMoreFooter.addSpinnerRow(headerView, headerProgress, headerText, HEADER_HEIGHT_DP);
		// The header is added in the constructor, before any adapter, so it is always row 0;
		// isAtTop depends on that when it checks getFirstVisiblePosition() == 0.
		addHeaderView(headerView, null, false);
		// The list starts with the header closed at -headerHeight and showing the pull text.
		applyState(STATE_DONE);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setChangeStatusListener(PullStatusListener listener) {
		this.statusListener = listener;
	}

	/**
	 * Ends a refresh: the header closes and pulls are accepted again.
	 */
	public void onRefreshComplete() {
		applyState(STATE_DONE);
	}

	/**
	 * Turns pulling on or off. Turning it off closes a header that is being pulled; a refresh that
	 * is already running stays until {@link #onRefreshComplete()}.
	 */
	public void setRefreshEnabled(boolean enabled) {
		this.refreshEnabled = enabled;
		// Only the two pulling states are reset; a running refresh keeps its open header.
		if (!enabled && (state == STATE_PULL_TO_REFRESH || state == STATE_RELEASE_TO_REFRESH)) {
			stopPulling();
			applyState(STATE_DONE);
		}
	}

	/**
	 * Opens the header in its refreshing state for a refresh that the owner starts itself; the
	 * refresh listener is not called.
	 */
	public void startRefresh() {
		// A pull that is under way is dropped first, so a finger still down cannot move the header
		// that now shows the refresh.
		stopPulling();
		applyState(STATE_REFRESHING);
	}

	/**
	 * Same as {@link #startRefresh()}: shows the refreshing header for a reload the owner starts.
	 */
	public void showRefreshHeader() {
		startRefresh();
	}

	/**
	 * Marks the list busy with a first load that the owner shows in its own way: the header stays
	 * closed and pulls are ignored until refreshing is enabled again and the refresh is completed.
	 */
	public void prepareRefresh() {
		stopPulling();
		refreshEnabled = false;
		// The state is set directly instead of through setStateText, so the header text stays as
		// it was; handlePull and the subclass's mayLoad both treat the list as refreshing.
		state = STATE_REFRESHING;
		setHeaderTop(-headerHeight);
		headerProgress.setVisibility(View.GONE);
	}

	public void setHeaderBackground(int color) {
		headerView.setBackgroundColor(color);
	}

	public void setHeaderTextColor(int color) {
		headerText.setTextColor(color);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A consumed event skips super.dispatchTouchEvent, so the list neither scrolls nor clicks
		// during a pull.
		if (handlePull(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * @return true when the event belongs to a pull and must not reach the list
	 */
	private boolean handlePull(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// ACTION_DOWN always reaches the list; a pull can start from it only if the list
			// already shows its top.
			pulling = false;
			tracking = isAtTop();
			startY = ev.getY();
			return false;

		case MotionEvent.ACTION_MOVE: {
			// Returning false gives the move to the list, so it scrolls normally while refreshing
			// is off or already running.
			if (!refreshEnabled || state == STATE_REFRESHING) {
				if (pulling) {
					stopPulling();
				}
				return false;
			}
			float y = ev.getY();
			if (!tracking) {
				if (!isAtTop()) {
					return false;
				}
				// the list has just been scrolled back to its top: the pull is measured from here
				tracking = true;
				startY = y;
			}
			// The header moves by half the finger distance: if headerHeight were 112 px, a 150 px
			// drag gives distance 75 and a 224 px drag reaches 112, the release threshold.
			int distance = (int) ((y - startY) / PULL_RATIO);
			if (!pulling) {
				if (!isAtTop()) {
					// the finger scrolled the list away from its top: no pull in this stretch
					tracking = false;
					return false;
				}
				// The pull starts only once the finger is more than touchSlop below startY; until
				// then the list keeps the gesture.
				if (y - startY <= touchSlop) {
					return false;
				}
				pulling = true;
				// the list and its rows forget the gesture (no click, no long press)
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				// The listener is told once per pull, when the pull starts and not on each move.
				if (statusListener != null) {
					statusListener.hideRefreshInfo();
				}
			}
			if (distance <= 0) {
				// pushed back above the starting point: the list scrolls normally again
				pulling = false;
				applyState(STATE_DONE);
				// The list was sent ACTION_CANCEL when the pull began, so it needs a fresh
				// ACTION_DOWN at this point before it takes later moves as a scroll.
				MotionEvent down = MotionEvent.obtain(ev);
				down.setAction(MotionEvent.ACTION_DOWN);
				super.dispatchTouchEvent(down);
				down.recycle();
				return true;
			}
			// The padding runs from -headerHeight (closed) towards 0 (fully shown) and beyond.
			// With headerHeight 112 and distance 75 the top padding is -37.
			setHeaderTop(distance - headerHeight);
			// Only the text changes here, because the padding was already set; the text is set
			// only when the state actually changes, not on every move.
			int next = distance >= headerHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH;
			if (next != state) {
				setStateText(next);
			}
			return true;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// tracking ends with the gesture, so the next gesture has to begin at the top, or
			// scroll back to it, to start a pull.
			tracking = false;
			if (!pulling) {
				return false;
			}
			pulling = false;
			// Only a real ACTION_UP past the threshold starts a refresh; an ACTION_CANCEL there
			// just closes the header.
			if (state == STATE_RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				applyState(STATE_REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state != STATE_REFRESHING) {
				applyState(STATE_DONE);
			}
			// The release is consumed because the list already received ACTION_CANCEL for this
			// gesture.
			return true;

		default:
			// Other actions, such as extra pointers, are consumed while pulling and passed on
			// otherwise.
			return pulling;
		}
	}

	/**
	 * The top means the header row is first and its top is not above the list padding; a list with
	 * no children counts as at the top.
	 */
	private boolean isAtTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = getChildAt(0);
		return first == null || first.getTop() >= getListPaddingTop();
	}

	private void stopPulling() {
		pulling = false;
		tracking = false;
	}

	/**
	 * Only REFRESHING and DONE move the header; the pull states keep the padding that handlePull
	 * set from the finger.
	 */
	private void applyState(int newState) {
		switch (newState) {
		case STATE_REFRESHING:
			setHeaderTop(0);
			break;
		case STATE_DONE:
			setHeaderTop(-headerHeight);
			break;
		default:
			break;
		}
		setStateText(newState);
	}

	private void setStateText(int newState) {
		state = newState;
		switch (newState) {
		case STATE_RELEASE_TO_REFRESH:
			headerProgress.setVisibility(View.GONE);
			headerText.setText(R.string.pull_list_release_to_refresh);
			break;
		case STATE_REFRESHING:
			headerProgress.setVisibility(View.VISIBLE);
			headerText.setText(R.string.pull_list_refreshing);
			break;
		default:
			headerProgress.setVisibility(View.GONE);
			headerText.setText(R.string.pull_list_pull_to_refresh);
			break;
		}
	}

	/**
	 * The header row is moved through its top padding rather than its layout position, so
	 * -headerHeight is closed and 0 is fully shown.
	 */
	private void setHeaderTop(int top) {
		headerView.setPadding(0, top, 0, 0);
	}
}
