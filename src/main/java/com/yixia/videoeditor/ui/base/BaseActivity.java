/*
 * Gives every screen common behaviour wired into the activity lifecycle and touch dispatch. Each
 * setContentView triggers the title-bar and keyboard-root lookup, and onContentReady later
 * attaches the layout listener that tracks the keyboard. dispatchTouchEvent first hides the
 * keyboard on an outside down-touch, then lets the swipe-back tracker consume the gesture before
 * the views see it. onPause records the login state, onResume compares against it to notify
 * observers, and onDestroy removes the listener, the spinner and all observers. pageStart and
 * pageResume move the global page ids, the old current id becoming the refer id.
 */
package com.yixia.videoeditor.ui.base;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.yixia.permission.PermissionActivity;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.AppGlobals;
import com.yixia.videoeditor.base.common.helper.NetworkTypeHelper;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.widget.statusbar.StatusBarUtil;

import java.util.Observable;

/**
 * Base of the app's screens. It gives them:
 * <ul>
 * <li>the title bar views of the layout, looked up on setContentView by the shared ids
 * ({@code title_layout}, {@code titleLeft}, {@code titleText}, {@code titleRight},
 * {@code titleRightTextView}); any of them is null when the layout lacks it, and the left button
 * closes the screen unless the screen gives it another listener;</li>
 * <li>{@link #observable}, through which the screen tells its fragments
 * ({@link com.yixia.videoeditor.ui.base.widget.BaseFragment} registers itself) about events such
 * as "login_success", "logout_succss", a relation change (5) or an intent it received;</li>
 * <li>the page codes of the statistics: a screen or fragment names its page when it is created
 * and again when it comes back; the current and previous codes go to
 * {@link AppGlobals#requestCodeM} / {@link AppGlobals#requestCodeN} (through
 * {@link NetworkTypeHelper}) and {@link AppGlobals#pageId} / {@link AppGlobals#referPageId};</li>
 * <li>swipe back: a swipe to the right that starts at the left edge closes the screen, unless
 * turned off ({@link #setSwipeBackEnabled}) or the screen's pager is not on its first page
 * ({@link #setFirstPageSelected});</li>
 * <li>an immersive status bar (white with dark icons) unless turned off before onCreate, and
 * {@link #initStatusBar()} for layouts with a {@code view_status_bar} placeholder;</li>
 * <li>soft keyboard tracking: while the keyboard (or a bottom sheet acting like it) covers part
 * of the screen, a touch outside {@link #inputLayout} hides the keyboard;</li>
 * <li>a progress spinner ({@link #showProgress(String)} / {@link #hideProgress()});</li>
 * <li>runtime permissions ({@link PermissionActivity}).</li>
 * </ul>
 */
public class BaseActivity extends PermissionActivity {

    /**
     * An Observable that notifies its observers on every notifyObservers call (a plain Observable
     * only does after setChanged, which is protected).
     */
    public static class PageObservable extends Observable {
        /**
         * setChanged must come first: Observable.notifyObservers calls no one unless the changed
         * flag is set, and it clears the flag afterwards. Setting it here means each call reaches
         * all observers.
         */
        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    }

    /** The screen's fragments observe this; see the class comment. */
    public final PageObservable observable = new PageObservable();
    /** The same observable, under the name the tab screen uses. */
    protected final PageObservable tabObservable = observable;

    /** Permissions for taking a picture with the camera. */
    public String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** This activity as a Context, for code that needs one. */
    protected Context activityContext;

    // ----- title bar (null when the layout has no such view)
    /** The whole title bar ({@code R.id.title_layout}). */
    public View titleBar;
    /** The left (back) button ({@code R.id.titleLeft}). */
    protected View titleLeft;
    /** The left button when it is a TextView. */
    protected TextView titleLeftText;
    /** The title ({@code R.id.titleText}). */
    protected TextView titleText;
    /** The right button when it is an ImageView ({@code R.id.titleRight}). */
    protected ImageView titleRight;
    /** The right text button ({@code R.id.titleRightTextView}). */
    protected TextView titleRightText;
    /** The title, under the name some screens use. */
    protected TextView titleView;
    /** The left (back) button, under the name some screens use. */
    protected View backView;
    /** The right button of any type ({@code R.id.titleRight}), used as a "home" button. */
    protected View homeButton;

    // ----- bars that lists offset their players by
    /** The screen's bottom bar (the tabs of the main screen), or null. */
    public View bottomBar;
    /** A bar shown at the top of the content (for example a network error notice), or null. */
    public View errorBar;
    /** The screen's button into the recorder (e.g. a topic's "join" button), or null. */
    protected View recordEntryView;

    // ----- soft keyboard
    /** The content root whose visible height shows whether the soft keyboard is up. */
    public View keyboardRootView;
    /** The input area (e.g. a message box); touches inside it keep the keyboard up. */
    public View inputLayout;
    /** Whether the keyboard, or a bottom sheet acting like it, is up. */
    public boolean mobileKeyboradShow;
    /** Height of the sheet that covers the screen, or of the content the keyboard leaves visible. */
    public int mobileRectHeight;
    /**
     * Whether a touch outside inputLayout should hide the keyboard. It is set by
     * setKeyboradShowStatus and the layout listener, and read by hideKeyboardOnOutsideTouch.
     */
    private boolean keyboardShowing;
    /**
     * Kept so onDestroy can remove it; a non-null value also marks that onContentReady already
     * ran.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * When true (the default) the screen tells its fragments, on coming back, that the user
     * signed in or out while it was hidden. The sign-in screen turns it off.
     */
    protected boolean checkLoginState = true;
    /**
     * Login state when the screen was last created or paused; onResume compares against it.
     */
    private boolean loggedInWhenHidden;

    /**
     * Read only in onCreate, so setImmersiveEnabled must be called before super.onCreate to have
     * any effect.
     */
    private boolean immersive = true;
    private boolean swipeBackEnabled = true;
    /**
     * Together with swipeBackEnabled it gates handleSwipeBack; both start as true.
     */
    private boolean firstPageSelected = true;
    private float swipeStartX;
    private float swipeStartY;
    /**
     * True from a down-touch within the left edge until the gesture turns vertical, closes the
     * screen or ends.
     */
    private boolean swipeTracking;

    private NetworkTypeHelper pageTracker;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so both exist even for code that runs inside the superclass's
        // onCreate.
        activityContext = this;
        pageTracker = new NetworkTypeHelper(this);
        super.onCreate(savedInstanceState);
        // White bar with dark icons (the true flag). A screen that turned immersive off keeps the
        // system's bar.
        if (immersive && StatusBarUtil.getInstance().isSupported()) {
            StatusBarUtil.getInstance().setDarkModeWithColor(this, true, Color.WHITE);
        }
        // Starting value for the comparison in onResume, so the first resume never reports a
        // change.
        loggedInWhenHidden = VideoApplication.isLoggedIn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (checkLoginState) {
            boolean loggedIn = VideoApplication.isLoggedIn();
            // Only a change is reported. A screen hidden while logged out and resumed logged in
            // sends "login_success"; the reverse sends the other event.
            if (loggedIn != loggedInWhenHidden) {
                observable.notifyObservers(loggedIn ? "login_success" : "logout_succss");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Recorded on every pause, so a sign-in or sign-out made on screens opened on top is what
        // the next resume detects.
        loggedInWhenHidden = VideoApplication.isLoggedIn();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here, since a dialog still showing when its activity is destroyed leaks its
        // window.
        hideProgress();
        if (keyboardRootView != null && keyboardListener != null) {
            // The listener refers to this activity; removing it stops later layout passes from
            // reaching a destroyed screen.
            keyboardRootView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
        }
        // Drops the fragments' registrations so a later notify cannot reach them.
        observable.deleteObservers();
        super.onDestroy();
    }

    // ------------------------------------------------------------------ content and title bar

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads end here, so the title views are looked up again whenever the layout
        // changes.
        onContentSet();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onContentSet();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onContentSet();
    }

    private void onContentSet() {
        titleBar = findViewById(R.id.title_layout);
        titleLeft = findViewById(R.id.titleLeft);
        // Each typed field is null when the view has another type, while backView and homeButton
        // keep the view whatever its type.
        titleLeftText = titleLeft instanceof TextView ? (TextView) titleLeft : null;
        backView = titleLeft;
        titleText = asTextView(findViewById(R.id.titleText));
        titleView = titleText;
        View right = findViewById(R.id.titleRight);
        titleRight = right instanceof ImageView ? (ImageView) right : null;
        homeButton = right;
        titleRightText = asTextView(findViewById(R.id.titleRightTextView));
        // A listener set before this point, for example through android:onClick in the layout,
        // stays; otherwise the left button finishes the screen.
        if (titleLeft != null && !titleLeft.hasOnClickListeners()) {
            titleLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        // The first child of android.R.id.content is the screen's own layout root. With no child,
        // the content frame itself is used, and the field is null when even that is missing.
        keyboardRootView = content != null && content.getChildCount() > 0 ? content.getChildAt(0) : content;
    }

    private static TextView asTextView(View view) {
        return view instanceof TextView ? (TextView) view : null;
    }

    /**
     * Called by a screen once its views are set up (e.g. an editor showing the keyboard): from
     * then on the screen follows the soft keyboard on {@link #keyboardRootView}.
     */
    protected void onContentReady() {
        // Returns early when there is no root or the listener is already attached, so repeated
        // calls add only one listener.
        if (keyboardRootView == null || keyboardListener != null) {
            return;
        }
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                keyboardRootView.getWindowVisibleDisplayFrame(visible);
                int rootHeight = keyboardRootView.getRootView().getHeight();
                int visibleHeight = visible.bottom - visible.top;
                // The keyboard counts as up when more than a quarter of the root height is hidden.
                // Root 1920 with visible 1100 gives 820 > 480, so it is up; visible 1800 gives
                // 120, so it is down.
                mobileKeyboradShow = rootHeight > 0 && rootHeight - visibleHeight > rootHeight / 4;
                mobileRectHeight = visibleHeight;
                // Passes the visible height when the keyboard is up, and the content's full height
                // when it is down, which makes keyboardShowing false. The next line forces true
                // again, because a visible height at or above the content's own height would
                // otherwise clear it while the keyboard is up.
                setKeyboradShowStatus(mobileKeyboradShow ? visibleHeight : keyboardRootView.getHeight());
                if (mobileKeyboradShow) {
                    keyboardShowing = true;
                }
            }
        };
        keyboardRootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    /**
     * Tells the screen how much of its content is left visible: less than the content's height
     * means the keyboard, or a sheet acting like it, covers the rest; the full height (or 0) means
     * nothing covers it.
     */
    public void setKeyboradShowStatus(int visibleHeight) {
        int fullHeight = keyboardRootView != null ? keyboardRootView.getHeight() : 0;
        // True only for a positive height below the content's own height. Full 1700 with visible
        // 900 counts as covered; 0, 1700 or more, or an unmeasured root (0) counts as uncovered.
        keyboardShowing = visibleHeight > 0 && fullHeight > 0 && visibleHeight < fullHeight;
    }

    /** Lays the bottom bar out again and keeps it above the content (after a player moved). */
    public void refreshBottomBar() {
        if (bottomBar != null) {
            // bringToFront reorders the bar last in its parent so it draws over views that moved
            // on top; requestLayout and invalidate then lay it out and redraw it.
            bottomBar.bringToFront();
            bottomBar.requestLayout();
            bottomBar.invalidate();
        }
    }

    /** Starts the screen of the given class, without extras. */
    public void launchActivity(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }

    // ------------------------------------------------------------------ progress

    /** Shows a spinner with the message over the screen (one at a time; a new message replaces the old). */
    protected void showProgress(String message) {
        // A finishing activity gets no dialog, since showing one over a window that is going away
        // can fail.
        if (isFinishing()) {
            return;
        }
        // Created once and reused; the settings below hold for every later message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            // Touches outside do not dismiss it, but back still can, as cancelable is left at the
            // default.
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);
        // show is skipped when the spinner is already up, so a second call only swaps the text.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /** Hides the spinner of {@link #showProgress(String)}, if shown. */
    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // dismiss throws when the dialog's window is already detached; the spinner is gone
            // either way, so the exception is ignored.
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window already went away with the activity
            }
        }
    }

    // ------------------------------------------------------------------ status bar

    /** Turns the immersive status bar off or on; call before super.onCreate. */
    public void setImmersiveEnabled(boolean enabled) {
        this.immersive = enabled;
    }

    /**
     * For layouts drawn under a transparent status bar: makes the bar transparent with dark icons
     * and sizes the layout's {@code view_status_bar} placeholder to it.
     */
    protected void initStatusBar() {
        // Does nothing on devices without support or layouts without the placeholder, leaving the
        // bar as onCreate set it.
        if (!StatusBarUtil.getInstance().isSupported()) {
            return;
        }
        View placeholder = findViewById(R.id.view_status_bar);
        if (placeholder == null) {
            return;
        }
        StatusBarUtil.getInstance().setDarkModeWithColor(this, true, Color.TRANSPARENT);
        ViewGroup.LayoutParams params = placeholder.getLayoutParams();
        params.height = DeviceUtils.getNoStatusBarHeight(this);
        params.width = DeviceUtils.getScreenWidth(this);
        placeholder.setLayoutParams(params);
    }

    // ------------------------------------------------------------------ swipe back and touches

    public void setSwipeBackEnabled(boolean enabled) {
        // When off, dispatchTouchEvent never calls handleSwipeBack, so edge swipes reach the views
        // as usual.
        this.swipeBackEnabled = enabled;
    }

    /** Screens with a pager tell whether its first page shows; swipe back works only there. */
    public void setFirstPageSelected(boolean firstPage) {
        this.firstPageSelected = firstPage;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Checked on every down-touch before any view gets it, so a tap on another control
            // both hides the keyboard and still reaches that control.
            hideKeyboardOnOutsideTouch(ev);
        }
        // A true result means the screen is already closing, so the event is consumed and not
        // passed on.
        if (swipeBackEnabled && firstPageSelected && handleSwipeBack(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void hideKeyboardOnOutsideTouch(MotionEvent ev) {
        if (!keyboardShowing || inputLayout == null) {
            return;
        }
        int[] location = new int[2];
        inputLayout.getLocationOnScreen(location);
        // Both the area and the touch use screen coordinates (getRawX/Y), so the check holds
        // wherever inputLayout sits in the hierarchy.
        Rect area = new Rect(location[0], location[1], location[0] + inputLayout.getWidth(),
                location[1] + inputLayout.getHeight());
        if (!area.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View focus = getCurrentFocus();
            // Hiding needs the token of the focused view; with nothing focused the keyboard is
            // left as it is.
            if (imm != null && focus != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    /** Returns true once the swipe has closed the screen. */
    private boolean handleSwipeBack(MotionEvent ev) {
        // The edge zone is 24 dp, converted to pixels on each event.
        int edge = DeviceUtils.dipToPX(this, 24);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Tracking starts only for a down within the edge, but the start point is kept
                // either way.
                swipeTracking = ev.getX() <= edge;
                swipeStartX = ev.getX();
                swipeStartY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!swipeTracking) {
                    return false;
                }
                float dx = ev.getX() - swipeStartX;
                float dy = Math.abs(ev.getY() - swipeStartY);
                // A vertical move beyond the touch slop that outgrows the horizontal one stops
                // tracking, so a list scroll that began at the edge stays a scroll.
                if (dy > ViewConfiguration.get(this).getScaledTouchSlop() && dy > dx) {
                    swipeTracking = false;
                    return false;
                }
                int width = getWindow().getDecorView().getWidth();
                // Closes after a third of the window width: a width of 1080 needs dx above 360 px.
                // An unmeasured width (0) never closes.
                if (width > 0 && dx > width / 3f) {
                    swipeTracking = false;
                    // The views get a copy turned into ACTION_CANCEL, so they drop the pressed or
                    // scrolling state of the gesture; the copy is recycled after dispatch.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    finish();
                    // The same slide as a back step, so the screen leaves to the right.
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    return true;
                }
                return false;
            default:
                // Up, cancel and any other action end the tracking, so the next gesture needs a
                // new down at the edge.
                swipeTracking = false;
                return false;
        }
    }

    // ------------------------------------------------------------------ page codes

    /** A page was created or shown (activity: the screen it is in). */
    public void pageStart(Activity activity, int pageCode) {
        // Created lazily here too, for calls that arrive before onCreate has set it.
        if (pageTracker == null) {
            pageTracker = new NetworkTypeHelper(this);
        }
        // A null activity falls back to this screen.
        pageTracker.setNetworkType(activity != null ? activity : this, pageCode);
        setPageIds(pageCode);
    }

    /** A page came back to the front. */
    public void pageResume(int pageCode) {
        if (pageTracker == null) {
            pageTracker = new NetworkTypeHelper(this);
        }
        // Unlike pageStart, only the code is passed, without an activity.
        pageTracker.setNetworkTypeCode(pageCode);
        setPageIds(pageCode);
    }

    private static void setPageIds(int pageCode) {
        // Repeated codes are ignored, so showing the same page again keeps the earlier refer id.
        // For pages 10, 20, 20 the result is pageId 20 and referPageId 10.
        if (AppGlobals.pageId != pageCode) {
            AppGlobals.referPageId = AppGlobals.pageId;
            AppGlobals.pageId = pageCode;
        }
    }
}
