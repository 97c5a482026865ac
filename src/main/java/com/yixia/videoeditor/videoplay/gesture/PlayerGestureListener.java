/*
 * Turns raw touch events into three callbacks: horizontal scroll, scroll end and single tap. Every
 * touch event must be passed to onTouchEvent, which hands it to an Android GestureDetector that
 * calls back into this listener. A scrolling flag, set when a scroll step is mostly horizontal,
 * makes the next finger-up end the scroll here instead of reaching the detector.
 */
package com.yixia.videoeditor.videoplay.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.yixia.videoeditor.commom.log.Logger2;

/**
 * @title 播放器手势
 */
public class PlayerGestureListener implements GestureDetector.OnGestureListener {
    private final static String TAG = "PlayerGestureListener";

    private GestureDetector detector;
    private GestureCallback callback; //屏幕左右划动的监听器
    /**
     * Set only by a horizontal onScroll and cleared by the finger-up that ends that scroll.
     */
    private boolean scrolling = false; //是否正在划动屏幕

    public PlayerGestureListener(Context context) {
        detector = new GestureDetector(context, this);
    }

    public void setCallback(GestureCallback callback) {
        this.callback = callback;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean b = true;
        // An up after a horizontal scroll is consumed here and never reaches the detector, so it
        // cannot also count as a single tap. callback is used without a check, so setCallback must
        // be called before any scroll ends.
        if ((motionEvent.getAction() == MotionEvent.ACTION_UP) && scrolling) {
            scrolling = false; //1.划动离开屏幕
            Logger2.debugTagged(TAG, "onTouchEvent UP..");
            callback.onScrollEnd();
        } else {
            //2.划动进入屏幕
            b = detector.onTouchEvent(motionEvent);
            Logger2.debugTagged(TAG, "onTouchEvent result.." + b);
        }
        return b;
    }

    /**
     * 所有按下操作 down new
     */
    @Override
    public boolean onDown(MotionEvent e) {
        Logger2.debugTagged(TAG, "onDown.." + e.getAction());
        // Returning true lets onTouchEvent report the down as handled, so the view keeps receiving
        // the rest of the gesture.
        return true;
    }

    /**
     * 长按一会且没有离开 immediately 当手指不动时一段时间之后会调用
     */
    @Override
    public void onShowPress(MotionEvent e) {
        Logger2.debugTagged(TAG, "onShowPress..");
    }

    /**
     * 手指抬起操作 up before onLongPress finished
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Logger2.debugTagged(TAG, "onSingleTapUp..");
        // Fires on every tap the detector accepts; callback must already be set.
        callback.onSingleTap();
        return false;
    }

    /**
     * 滑动 down move before onLongPress finished
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanX, float distanY) {
        Logger2.debugTagged(TAG, "onScroll... distancX:" + distanX + " lll" + (e2.getX() - e1.getX()) + " a1:" + e1.getAction() + " a2:" + e2.getAction());
        // Only a step that moves more along x than y counts: distanX 12 with distanY 5 qualifies,
        // but 5 with 12 does not. The callback gets the absolute step and the signed offset of the
        // current point from the down point.
        if (Math.abs(distanY) < Math.abs(distanX) && callback != null) {
            scrolling = true;
            //正在左右滑动屏幕 real scroll before up
            callback.onHorizontalScroll(Math.abs(distanX), e2.getX() - e1.getX());
        }
        return false;
    }

    /**
     * 长按 longpress
     * 即：初始触发LongPress，前提是存在Down，Down和LongPress中间没有滑动、抬起操作
     */
    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * 快速滑动 up fling
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2, float arg3) {
        Logger2.debugTagged(TAG, "onFling");
        return false;
    }

    public interface GestureCallback {
        void onHorizontalScroll(float velocityX, float distance);

        void onScrollEnd();

        void onSingleTap();
    }
}
