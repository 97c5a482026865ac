/*
 * Builds and drives the overlay window that holds the small player. The constructor inflates the
 * root layout, wires drag and pinch handling and prepares system-overlay window parameters.
 * updateChannel then attaches a reused player and controller to the root and adds the window at
 * the requested bottom offset. Once attached, the window can be dragged, pinch-resized to a 16:9
 * box, repositioned, hidden, shown or removed. The attached flag records whether the root is in
 * the window manager; removeWindowView, hide and updatePosition check it.
 */
package com.yixia.videoeditor.tinywindow;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.ConvertUtils;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.videoplay.controller.MPVideoPlayerControllerTiny;
import com.yixia.videoeditor.videoplay.utils.Utils;
import com.yixia.videoeditor.videoplay.utils.VideoPlayerHolder;
import com.yixia.videoeditor.videoplay.videoplayer.MPVideoPlayer;

public class TinyWindowView {

    private TinyWindowVideoPlayService service;
    private POChannel channel;
    private MPVideoPlayer player;
    private MPVideoPlayerControllerTiny controller;

    /**
     * hide sets this and show clears it, so show does nothing unless the window was hidden first.
     */
    private boolean paused = false;
    private boolean attached = false;
    private ScaleGestureDetector scaleDetector = null;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    private ViewGroup rootView;
    private int screenWidth;
    private int screenHeight;
    private int bottomLimit = 50;
    private int bottomY = 0;
    private float lastRawX;
    private float lastRawY;
    private int sourceFlag = -1;

    public TinyWindowView(TinyWindowVideoPlayService service, POChannel poChannel) {

        this.service = service;
        this.channel = poChannel;

        rootView = (ViewGroup) View.inflate(this.service, R.layout.layout_floatview, null);
        scaleDetector = new ScaleGestureDetector(this.service, new ScaleListener());
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                scaleDetector.onTouchEvent(motionEvent);
                handleTouch(motionEvent);
                return false;
            }
        });

        try {
            initWindowParams();
        } catch (SecurityException ignored) {

        } catch (Exception ex) {
            Toast.makeText(this.service, "opps!,出错了" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void initWindowParams() {

        windowManager = (WindowManager) service.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        // TYPE_SYSTEM_ALERT draws above other apps. FLAG_NOT_FOCUSABLE leaves key input with the
        // app beneath, and FLAG_NOT_TOUCH_MODAL passes touches outside the window through to it.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

        screenWidth = DeviceUtils.getScreenWidth(service);
        screenHeight = DeviceUtils.getScreenHeight(service);

    }

    /**
     * bottomY and sourceFlag are stored before attachPlayer, because attachPlayer copies
     * sourceFlag to the player and show later re-adds the window at bottomY.
     */
    public void updateChannel(POChannel poChannel, int bottomS, int detailOrList) {
        this.channel = poChannel;
        this.bottomY = bottomS;
        this.sourceFlag = detailOrList;
        attachPlayer(service, rootView, channel);
        addWindowView(bottomS);
    }


    public void attachPlayer(Context context, ViewGroup rootView, POChannel videoChannel) {

        if(rootView != null) {
            rootView.removeView(rootView);
        }
        //播放器为空时创建
        if (player == null) {
            // The player and controller are created once and reused across channel updates; each
            // call points them at the new channel.
            player = new MPVideoPlayer(context);
        }
        player.tinyFrom = sourceFlag;
        player.ignoreCallbacks = false;
        if (controller == null) {
            controller = new MPVideoPlayerControllerTiny(context);
        }
        if (player != null && controller != null) {
            // A view can have only one parent, so both are detached from any earlier container
            // before they are added again.
            if (player.getParent() != null) {
                ((ViewGroup) player.getParent()).removeAllViews();
            }
            if (controller.getParent() != null) {
                ((ViewGroup) controller.getParent()).removeView(controller);
            }
            player.setController(controller);
            player.setUp(videoChannel, null, 0, 13);
            // The shared state from VideoPlayerHolder is applied. Only for an active state is the
            // player manager initialised and the cached texture view restored.
            player.setState(VideoPlayerHolder.playerState);
            if (player.isPlaying() || player.isPaused() || player.isStarting() || player.isPreloading() || player.isError()) {
                player.initPlayerManager();
                player.restoreCachedTextureView(1);
            }

            // The size comes from Utils.measureSizeTextureViewGroup. A failed call leaves zeros,
            // and any zero dimension falls back to the screen width divided by a fixed divisor,
            // with the height at 9/16 of that width. On a 1080 px wide screen the fallback is 461
            // by 259. addWindowView sizes the window the same way.
            int[] viewSize = new int[2];
            int videoWidth = (int) (DeviceUtils.getScreenWidth(context) / 2.3410404f);
            int videoHeight = (int) (DeviceUtils.getScreenWidth(context) / 2.3410404f * 9 / 16.0f);
            try {
                viewSize = Utils.measureSizeTextureViewGroup(context, 13, videoChannel.video_w,
                        videoChannel.video_h, 1);
            } catch (Exception e) {
            }
            int videoRealWidth = viewSize[0] == 0 ? videoWidth
                    : viewSize[0];
            int videoRealHeight = viewSize[1] == 0 ? videoHeight
                    : viewSize[1];

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoRealWidth, videoRealHeight);
            layoutParams.rightMargin = ConvertUtils.toPixelsFromDp(context, 0.0f);
            layoutParams.bottomMargin = ConvertUtils.toPixelsFromDp(context, 0.0f);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            RelativeLayout mVideoContainer = new RelativeLayout(context);
            mVideoContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            mVideoContainer.addView(player, layoutParams);
            rootView.addView(mVideoContainer);
            controller.setControllerState(VideoPlayerHolder.playerState);
            // Registering this player as the detail player lets TinyWindowManager's query, report
            // and restart methods reach it; release clears the registration.
            VideoPlayerHolder.setDetailPlayer(player);
            Log.e("tinysundu", "-------> 设置 小窗 listener 不为空");
        }
    }

    private boolean multiTouch = false;

    /**
     * A drag follows a single finger only. A move with two or more pointers sets multiTouch, which
     * stays set until the next single-pointer down, so a pinch never also drags the window.
     */
    private boolean handleTouch(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getPointerCount() == 1) {
                    multiTouch = false;
                }
                if (!multiTouch) {
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    multiTouch = true;
                }
                if (!multiTouch) {
                    int dx = (int) (event.getRawX() - lastRawX);
                    int dy = (int) (event.getRawY() - lastRawY);

                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();

                    moveWindow(dx, dy);
                }
                break;
        }
        return true;
    }

    /**
     * With RIGHT|BOTTOM gravity, x and y are offsets from the right and bottom edges, so the
     * deltas are subtracted. A finger moving 10 px right gives dx 10 and lowers x by 10, which
     * moves the window right.
     */
    public void moveWindow(int dx, int dy) {

        int x = layoutParams.x - dx;
        int y = layoutParams.y - dy;
        // A move is dropped whole, not clamped, if it would leave x or y at or below 0, push the
        // width past the screen width, or bring the top within bottomLimit of the screen height.
        if (x <= 0) {
            return;
        }
        if (rootView.getWidth() + x >= screenWidth) {
            return;
        }
        if (y <= 0) {
            return;
        }
        if (rootView.getHeight() + y >= screenHeight - bottomLimit) {
            return;
        }

        layoutParams.x = x;
        layoutParams.y = y;
        windowManager.updateViewLayout(rootView, layoutParams);
    }

    /**
     * The width is the given value truncated and the height is 9/16 of it, so 360.7 gives 360 by
     * 202. Both the window params and the root's own params are updated so the content matches the
     * window.
     */
    void resizeWindow(float f) {
        int w = (int) f;
        int h = w * 9 / 16;
        // resize both layoutParams and rootView
        layoutParams.width = w;
        layoutParams.height = h;
        windowManager.updateViewLayout(rootView, layoutParams);
        ViewGroup.LayoutParams rootviewLP = rootView.getLayoutParams();
        rootviewLP.width = w;
        rootviewLP.height = h;
        rootView.setLayoutParams(rootviewLP);
    }

    public void removeWindowView() {

        // Removal runs only while attached, and attached is cleared even if removeView throws, so
        // a second call does nothing.
        if (rootView != null && windowManager != null && attached) {
            try {
                windowManager.removeView(rootView);
            } catch (Exception e) {
                Logger2.errorTagged("sundu","------>去除小窗的时候 发生异常");
            }
            attached = false;
        }
    }

    /**
     * Sits 3 px from the right edge and 3 px above bottomY. attached is set only once addView
     * succeeds.
     */
    public void addWindowView(int bottomS) {
        if (service == null) {
            return;
        }
        int[] viewSize = new int[2];
        int videoWidth = (int) (DeviceUtils.getScreenWidth(service) / 2.3410404f);
        int videoHeight = (int) (DeviceUtils.getScreenWidth(service) / 2.3410404f * 9 / 16.0f);
        try {
            viewSize = Utils.measureSizeTextureViewGroup(service, 13, channel.video_w,
                    channel.video_h, 1);
        } catch (Exception e) {
        }
        int videoRealWidth = viewSize[0] == 0 ? videoWidth
                : viewSize[0];
        int videoRealHeight = viewSize[1] == 0 ? videoHeight
                : viewSize[1];

        layoutParams.width = videoRealWidth;
        layoutParams.height = videoRealHeight;
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        layoutParams.x = 3;
        layoutParams.y = bottomY + 3;
        if (rootView != null && windowManager != null) {
            try {
                windowManager.addView(rootView, layoutParams);
                attached = true;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs only while attached; x is kept and y is recomputed. When the current screen height is
     * below contentHeight, offset is screen height minus (contentHeight minus tabHeight minus
     * screenHeight). For example, 1920 minus (2000 minus 100 minus 300) gives 320 and y 323.
     * Otherwise offset is tabHeight plus screenHeight: 100 plus 300 gives 400 and y 403. The
     * screenHeight parameter shadows the field.
     */
    public void updatePosition(boolean enable, int contentHeight, int tabHeight, int screenHeight) {

        if (attached) {
            int x = layoutParams.x;
            int screenHeightNow = DeviceUtils.getScreenHeight(service);
            int offset;
            int screenHeightBeforeAddTinyWin = screenHeightNow;
            if (screenHeightBeforeAddTinyWin > 0 && screenHeightBeforeAddTinyWin < contentHeight) {
                offset = DeviceUtils.getScreenHeight(service)
                        - (contentHeight - tabHeight - screenHeight);
            } else {
                offset = tabHeight + screenHeight;
            }
            layoutParams.x = x;
            layoutParams.y = offset + 3;
            windowManager.updateViewLayout(rootView, layoutParams);
        }
    }

    /**
     * Removes the window and pauses playback; show re-adds it at the saved bottomY and resumes.
     */
    public void hide() {

        if (attached) {
            paused = true;
            removeWindowView();
            player.pausePlayback(false);
        }
    }

    public void show() {

        if (paused && player != null) {
            addWindowView(bottomY);
            player.resumeFromState(false, false);
            paused = false;
        }
    }

    /**
     * release only removes the window and unregisters the detail player; stopPlayer is what
     * releases the player itself.
     */
    public void release() {
        if (player != null) {
            removeWindowView();
            VideoPlayerHolder.setDetailPlayer(null);
            Log.e("tinysundu", "-------> 设置 小窗 listener 为空");
        }
    }

    public void stopPlayer() {
        if (player != null) {
            player.release();
        }
    }

    public void setPlayerState(int playerState) {
        if (player != null) {
            player.setState(playerState);
        }
    }

    /**
     * startWidth is captured when the gesture begins, and each scale event sizes the window to
     * startWidth times the detector's factor. Factors within 0.01 of lastScale are ignored. For
     * startWidth 300 and factor 1.2, the window becomes 360 by 202.
     */
    class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        float lastScale = 1.0f;
        int startWidth;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = detector.getScaleFactor();
            if (Math.abs(scale - lastScale) > 0.01f) {
                resizeWindow(startWidth * scale);
            }
            // Returning false makes the detector keep accumulating, so each factor is measured
            // from the gesture start and multiplying startWidth by it gives the absolute size.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            lastScale = 1.0f;
            startWidth = rootView.getWidth();
            return true;

        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }
}
