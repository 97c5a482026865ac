/*
 * Turns accelerometer readings into automatic portrait or landscape switches for the Activity
 * passed to start, and the whole process shares one instance of it. AccelerometerHandlerListener
 * posts each tilt angle to the handler as message 888. The handler picks an orientation band,
 * requests that orientation and updates portrait, orientation and isToggle. After a switch toward
 * landscape, sensing pauses and message 999 calls start again 500 ms later. switchOrientation is
 * the manual path: it sets isToggle and swaps in PortraitSensorListener, which brings the
 * accelerometer listener back once the device is held to match the screen.
 */
package com.yixia.videoeditor.videoplay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;

import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.videoplay.videoplayer.MPVideoPlayer;

/***
 * 屏幕旋转管理器
 */
public class ScreenOrientationManager {

	private static final String TAG = "ScreenSwitchUtils";
	private Context context;
	private volatile static ScreenOrientationManager instance;
	private SensorManager orientationSensorManager, sensorManager;

	private Activity activity;
	private int orientation;
	/**
	 * Built without a Looper argument, so it runs on the looper of the thread that first called
	 * getInstance. All of the band logic below runs only here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (getLooper() != null) {
				switch (msg.what) {
				// Delayed re-arm after a landscape switch; it re-registers the accelerometer
				// listener on the Activity last passed to start.
				case 999:
					start(activity);
					break;
				case 888:
					// Rotation needs both Utils.isOpenSensorGravity(context) and rotationEnabled.
					// An arg1 of -1 (device flat) and the exact edges 0, 45, 135, 225 and 315
					// match no band, so they change nothing.
					boolean canRotate = Utils.isOpenSensorGravity(context) && rotationEnabled;
					int angle = msg.arg1;
					// Band 46–134 gives reverse landscape. If canRotateToLandscape refuses,
					// portrait is still cleared and sensing still pauses, so a later upright
					// reading will request portrait.
					if (angle > 45 && angle < 135) {
						if (portrait && canRotate) {
							if (canRotateToLandscape()) {
								Logger2.errorTagged(TAG, "SCREEN_ORIENTATION_REVERSE_LANDSCAPE");
								activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
								orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
							}
							portrait = false;
							// Only the accelerometer listener comes back, through message 999,
							// after 500 ms; readings taken during that gap are never seen.
							sensorManager.unregisterListener(accelerometerListener);
							orientationSensorManager.unregisterListener(portraitListener);
							handler.sendEmptyMessageDelayed(999, 500);
						}
					} else if (angle > 135 && angle < 225) {
						if (!portrait && canRotate) {
							Logger2.errorTagged(TAG, "SCREEN_ORIENTATION_PORTRAIT");
							activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
							portrait = true;
							// Back in portrait the manual toggle ends, so landscape once more
							// depends on playback alone.
							isToggle = false;
						}
					} else if (angle > 225 && angle < 315) {
						if (portrait && canRotate) {
							if (canRotateToLandscape()) {
								Logger2.errorTagged(TAG, "SCREEN_ORIENTATION_LANDSCAPE");
								activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
							}
							portrait = false;
							sensorManager.unregisterListener(accelerometerListener);
							orientationSensorManager.unregisterListener(portraitListener);
							handler.sendEmptyMessageDelayed(999, 500);
						}
					} else if (angle > 315 && angle < 360 || angle > 0 && angle < 45) {
						if (!portrait && canRotate) {
							Logger2.errorTagged(TAG, "SCREEN_ORIENTATION_PORTRAIT");
							activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
							portrait = true;
							isToggle = false;
						}
					}
					break;
				default:
					break;
				}
			}
		};

	};
	private AccelerometerHandlerListener accelerometerListener;
	private Sensor accelerometer;// 加速度传感器
	protected boolean isToggle = false;
	private boolean portrait = true;
	private PortraitSensorListener portraitListener;

	private Sensor orientationSensor;

	private boolean rotationEnabled = true;// 是否允许重力感应旋转
	private int screenMode = 1;
	private boolean isShowing = false;

	public class AccelerometerHandlerListener implements SensorEventListener {
		private Handler rotateHandler;

		public AccelerometerHandlerListener(Handler handler) {
			if (rotateHandler == null) {
				rotateHandler = handler;
			}
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;
			int orientation = -1;
			float X = -values[0];
			float Y = -values[1];
			float Z = -values[2];
			// Squared in-plane gravity. When Z² is more than four times this value, the device is
			// too flat for an angle and -1 is posted. Example: values (0, 0, 9.8) give a magnitude
			// of 0.
			float magnitude = X * X + Y * Y;
			// Don't trust the angle if the magnitude is small compared to the z
			// value
			if (magnitude * 4 >= Z * Z) {
				float OneEightyOverPi = 57.29577957855f;
				// The constant is 180/π. Example: values (0, 9.8, 0) give atan2(9.8, 0) = 90°, so
				// orientation is 0. Values (9.8, 0, 0) give 180°, so the result is -90, which
				// normalizes to 270, inside the landscape band.
				float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
				orientation = 90 - Math.round(angle);
				// normalize to 0 - 359 range
				while (orientation >= 360) {
					orientation -= 360;
				}
				while (orientation < 0) {
					orientation += 360;
				}
			}
			if (rotateHandler != null) {
				rotateHandler.obtainMessage(888, orientation, 0).sendToTarget();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	}

	/**
	 * Uses the same angle math but never rotates the screen; it only hands control back to the
	 * accelerometer listener.
	 */
	public class PortraitSensorListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;
			int orientation = -1;
			float X = -values[0];
			float Y = -values[1];
			float Z = -values[2];
			float magnitude = X * X + Y * Y;
			// Don't trust the angle if the magnitude is small compared to the z
			// value
			if (magnitude * 4 >= Z * Z) {
				float OneEightyOverPi = 57.29577957855f;
				float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
				orientation = 90 - Math.round(angle);
				// normalize to 0 - 359 range
				while (orientation >= 360) {
					orientation -= 360;
				}
				while (orientation < 0) {
					orientation += 360;
				}

			}
			// Hands control back when a landscape-band reading arrives in landscape mode, or an
			// upright reading arrives in portrait mode. Other angles, including -1, 45 through 225
			// and the band edges, keep this listener running.
			if (orientation > 225 && orientation < 315) {
				if (!portrait) {
					sensorManager.registerListener(accelerometerListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
					orientationSensorManager.unregisterListener(portraitListener);
				}
			} else if (orientation > 315 && orientation < 360 || orientation > 0 && orientation < 45) {
				if (portrait) {
					sensorManager.registerListener(accelerometerListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
					orientationSensorManager.unregisterListener(portraitListener);
				}
			}

		}

	}

	/**
	 * Both managers come from the same system service and both sensors are the default
	 * accelerometer.
	 */
	private ScreenOrientationManager(Context context) {

		this.context = context;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		accelerometerListener = new AccelerometerHandlerListener(handler);

		orientationSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		orientationSensor = orientationSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		portraitListener = new PortraitSensorListener();

	}

	/**
	 * Double-checked locking on the volatile field; only the first caller's context is kept.
	 */
	public static ScreenOrientationManager getInstance(Context context) {
		if (instance == null) {
			synchronized (ScreenOrientationManager.class) {
				if (instance == null) {
					instance = new ScreenOrientationManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Stores the Activity that the handler and switchOrientation act on; message 999 relies on
	 * this call re-registering the same listener.
	 */
	public void start(Activity activity) {
		Log.e(TAG, " start.. ");
		this.activity = activity;
		this.sensorManager.registerListener(accelerometerListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
	}

	public void stop() {
		Logger2.errorTagged(TAG, " stop.. ");
		sensorManager.unregisterListener(accelerometerListener);
		orientationSensorManager.unregisterListener(portraitListener);

	}

	/**
	 * Requires start to have set the Activity. Square or tall video in portrait stays portrait and
	 * calls enterFullScreen; any other case flips portrait and requests the opposite orientation.
	 * Example: 720×1280 in portrait enters full screen, while 1280×720 in portrait requests
	 * landscape.
	 */
	public void switchOrientation(int width, int height) {
		isToggle = true;
		sensorManager.unregisterListener(accelerometerListener);
		orientationSensorManager.registerListener(portraitListener, orientationSensor,
				SensorManager.SENSOR_DELAY_UI);
		if ((width == height || (width < height)) && portrait) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			enterFullScreen();
		} else {
			if (portrait) {
				portrait = false;
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				portrait = true;
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	public boolean isPortrait() {
		return portrait;
	}

	public void resetOrientation() {
		portrait = true;
		isToggle = false;
	}

	public void listenForOrientationChange() {
		sensorManager.unregisterListener(accelerometerListener);
		orientationSensorManager.registerListener(portraitListener, orientationSensor,
				SensorManager.SENSOR_DELAY_UI);
	}

	public void setRotationEnabled(boolean rotationEnabled) {
		this.rotationEnabled = rotationEnabled;
	}
	
	
	/**
	 * With no tiny-window player, the list player wins over the full-screen player and enters full
	 * screen only if it is playing or toggled. With a tiny-window player, that player reopens at
	 * the current orientation regardless of playback.
	 */
	public void enterFullScreen(){
		if(!hasFloatingPlayer()){
			Logger2.errorTagged(TAG, " enterFullScreen   isToggle:"+isToggle +" orientation:"+orientation);
			if(VideoPlayerHolder.getListPlayer() != null){
				if(VideoPlayerHolder.getListPlayer().isPlaying() || isToggle){
					VideoPlayerHolder.getListPlayer().enterFullscreen(orientation,isToggle);
				}
				
			}else if(VideoPlayerHolder.getFullScreenPlayer() != null){
				if(VideoPlayerHolder.getFullScreenPlayer().isPlaying() || isToggle){
					VideoPlayerHolder.getFullScreenPlayer().enterFullscreen(orientation, isToggle);
				}
			}
		}else{
			if(VideoPlayerHolder.getTinyWindowPlayer() != null){
				VideoPlayerHolder.getTinyWindowPlayer().openPlayerForScreen(orientation);
			}else if(VideoPlayerHolder.getFullScreenPlayer() != null){
				VideoPlayerHolder.getFullScreenPlayer().openPlayerForScreen(orientation);
			}
		}
	}
	
	
	/**
	 * Same player priority as enterFullScreen; returns false when neither a list player nor a
	 * full-screen player is registered.
	 */
	private boolean canRotateToLandscape(){
		
		if(VideoPlayerHolder.getListPlayer() != null){
			return VideoPlayerHolder.getListPlayer().isPlaying() || isToggle ;
		}else if(VideoPlayerHolder.getFullScreenPlayer() != null){
			return VideoPlayerHolder.getFullScreenPlayer().isPlaying() || isToggle;
		}
	
		return false;
	
	}
	
	private boolean hasFloatingPlayer(){
		return VideoPlayerHolder.getTinyWindowPlayer()  != null;
	}
	
	/***
	 * 设置是否正在显示
	 * @param isShowing
	 */
	public void setShowing(boolean isShowing) {
		Logger2.errorTagged(TAG, "  isShowing:"+ isShowing);
		this.isShowing = isShowing;
	}
	
	public boolean isShowing() {
		return isShowing;
	}
}
