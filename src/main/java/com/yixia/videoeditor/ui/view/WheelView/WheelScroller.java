/*
 * Turns touch input and programmatic scrolls into a stream of pixel deltas for a ScrollListener.
 * Drags are forwarded directly from move events. Flings and startScroll drive a Scroller whose
 * position is polled by a Handler that reposts one message until the animation ends. A scroll
 * message chain ends by calling onTouchReleased and starting a justify chain, and the justify
 * chain ends by reporting onScrollFinished. The scrolling flag pairs each started callback with a
 * single finished callback.
 */
package com.yixia.videoeditor.ui.view.WheelView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scrolling class
 * 
 * 
 */
public class WheelScroller {

	/**
	 * Scrolling listener interface
	 */
	public interface ScrollListener {
		/**
		 * Scrolling callback called when scrolling is performed.
		 * 
		 * @param distance
		 *            the distance to scroll
		 */
		void onScroll2(int distance);

		/**
		 * Starting callback called before item scrolling
		 */
		void onScrollStarted();

		/**
		 * Finishing callback called after justifying
		 */
		void onScrollFinished();

		/**
		 * Justifying callback called to justify a view when scrolling is ended
		 */
		void onTouchReleased();
	}

	/** Scrolling duration */
	private static final int SCROLLING_DURATION = 400;

	/** Minimum delta for scrolling */
	private static final int MIN_DELTA_FOR_SCROLLING = 1;

	// Messages
	private final int scrollMessage = 0;
	/**
	 * Only one of the two message kinds is queued at a time, because every send first removes
	 * both.
	 */
	private final int justifyMessage = 1;

	/** Context */
	private Context context;

	/** Scrolling listener */
	private ScrollListener listener;

	/** Scrolling processing */
	private int lastScrollY;

	/** Touch coordinates */
	private float lastTouchY;

	/** Scroller */
	private Scroller scroller;

	/** Scrolling flag */
	private boolean scrolling;

	/** Gesture detector, long press disabled **/
	private GestureDetector gestureDetector;

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			lastScrollY = 0;
			// The velocity is negated and the handler reports lastScrollY minus currY, so a
			// downward fling yields positive deltas, the same sign a downward drag gives in
			// onTouchEvent.
			scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE,
					Integer.MAX_VALUE);
			sendScrollMessage(scrollMessage);
			return true;
		}
	};

	public WheelScroller(Context context, ScrollListener listener) {
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);

		this.listener = listener;
		this.context = context;
	}

	/**
	 * Set the the specified scrolling interpolator
	 * 
	 * @param interpolator
	 *            the interpolator
	 */
	public void setInterpolator(Interpolator interpolator){
		scroller.forceFinished(true);
		scroller = new Scroller(context, interpolator);
	}

	/**
	 * Scrolls the wheel by the specified distance
	 * 
	 * @param distance
	 *            the distance to scroll
	 * @param duration
	 *            the scrolling duration, 0 for the default one
	 */
	public void startScroll(int distance, int duration){
		scroller.forceFinished(true);
		lastScrollY = 0;
		// Because deltas are reported as previous minus current position, the deltas for a
		// distance of 100 add up to -100.
		scroller.startScroll(0, 0, 0, distance, duration != 0 ? duration
				: SCROLLING_DURATION);
		sendScrollMessage(scrollMessage);
		notifyScrollStarted();
	}

	/**
	 * Handles Touch event
	 * @param event the motion event
	 * @return always true
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int y;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			// Touching down halts any fling or animation and drops queued messages, so the wheel
			// stops under the finger.
			scroller.forceFinished(true);
			cancelScrollMessages();
			break;
			
		case MotionEvent.ACTION_MOVE:
			y = (int)(event.getY() - lastTouchY); 
			if (y != 0){
				notifyScrollStarted(); 
				listener.onScroll2(y);
				lastTouchY = event.getY();
			} 
			break; 
		}

		// When the detector reports the up event as a fling, finishing is left to the fling's
		// message chain instead.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			finishScrolling(); 
		}
		return true;
	}

	/**
	 * Stops scrolling
	 */
	public void stopScrolling() {
		scroller.forceFinished(true);
	}

	/**
	 * Set next message to queue. Clears queue before.
	 * 
	 * @param message
	 *            the message to set
	 */
	private void sendScrollMessage(int message) {
		cancelScrollMessages(); 
		scrollHandler.sendEmptyMessage(message);
	}

	/**
	 * Clears messages from queue
	 */
	private void cancelScrollMessages() {
		scrollHandler.removeMessages(scrollMessage);
		scrollHandler.removeMessages(justifyMessage);
	}

	/**
	 * Justifies wheel
	 */
	private void finishScrolling() {
		listener.onTouchReleased();
		// Queueing the justify message after onTouchReleased means a scroll started inside that
		// callback through startScroll is driven by the justify chain, since its scroll message is
		// removed here.
		sendScrollMessage(justifyMessage);
	}

	/**
	 * Notifies listener that scrolling is started
	 */
	private void notifyScrollStarted() {
		if (!scrolling) {
			scrolling = true;
			listener.onScrollStarted();
		}
	}

	/**
	 * Notifies listener that scrolling is finished
	 */
	void notifyScrollFinished() {
		if (scrolling) {
			listener.onScrollFinished();
			scrolling = false;
		}
	}

	/**
	 * Scroller handler
	 */
	private Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				listener.onScroll2(delta);
			}
 
			// scrolling is not finished when it comes to final Y
			// so, finish it manually
			if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
				currY = scroller.getFinalY();
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				scrollHandler.sendEmptyMessage(msg.what);
			} else if (msg.what == scrollMessage) {
				finishScrolling();
			} else {
				notifyScrollFinished();
			}
		}
	};
}
