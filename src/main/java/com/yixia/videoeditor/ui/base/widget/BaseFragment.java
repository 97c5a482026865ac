/*
 * Base for the app's support-library fragments. During onCreate it caches an application-context
 * inflater, the VideoApplication instance and a FeedUtils helper. Once the view exists it resolves
 * the user id and token, taking the arguments first and then VideoApplication, and looks up
 * optional title-bar views. Attaching to a BaseActivity registers the fragment as an Observer of
 * that activity's observable, and onDetach unregisters it. It also provides activity launch
 * helpers with slide transitions, plus a ProgressDialog and a LoadingDialog that are each built
 * once, reused, and shown or hidden by subclasses.
 */
package com.yixia.videoeditor.ui.base.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.my.ui.MyVideosFragment;
import com.yixia.videoeditor.share.utils.FeedUtils;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.videoeditor.ui.view.LoadingDialog;
import com.yixia.widget.statusbar.StatusBarUtil;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.Observable;
import java.util.Observer;

public abstract class BaseFragment extends Fragment implements Observer{

	protected View contentView;
	protected LayoutInflater layoutInflater;
	/**
	 * The pattern allows up to three fraction digits and no grouping, so 12.5 formats as "12.5"
	 * and 3.14159 as "3.142".
	 */
	protected static final DecimalFormat decimalFormat = new DecimalFormat("#########.###");
	/**
	 * The user's ID
	 */
	protected String userSuid;
	protected String token;
	protected VideoApplication application;
	/**
	 * Starts true so the first load may run. List subclasses set it false while a LoadTask is in
	 * flight and back to true when it finishes, and any load requested while it is false is
	 * dropped.
	 */
	protected volatile boolean loadOver = true;// <strong>用该变量来同步</strong>

	protected FeedUtils feedUtils;

	protected ProgressDialog progressDialog;
	private LoadingDialog loadingDialog;

	protected BaseActivity baseActivity;
	protected View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The outer catch swallows any Exception from setup, which leaves the later fields null
		// rather than crashing, so subclasses must tolerate a null feedUtils.
		try {
			super.onCreate(savedInstanceState);
			layoutInflater = LayoutInflater.from(getAppContext());
			if (application == null) {
				application = VideoApplication.getApp();
			}
			// OutOfMemoryError is an Error, not an Exception, so the outer catch would not handle
			// it; it is logged here and feedUtils stays null.
			try {
				feedUtils = new FeedUtils(getActivity());
			} catch (OutOfMemoryError e) {
				Logger2.logStackTrace(e);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public int requestCode = 118;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
		// The argument keys "suid" and "token" take priority, and an empty or missing value falls
		// back to the VideoApplication globals.
		if (getArguments()!=null){
			userSuid = getArguments().getString("suid");
			token = getArguments().getString("token");
		}
		if (StringUtils.isEmpty(userSuid)) {
			userSuid = VideoApplication.getSuid();
		}
		if (StringUtils.isEmpty(token)) {
			token = VideoApplication.getToken();
		}
		// These views stay null when the layout lacks the ids. Left and right are assigned only
		// when they have the expected type, so an ImageView at titleLeft leaves titleLeftText
		// null.
		titleLayout = view.findViewById(R.id.title_layout);
		titleText = (TextView) view.findViewById(R.id.titleText);
		titleRightText = (TextView) view.findViewById(R.id.titleRightTextView);
		titleLine = (TextView) view.findViewById(R.id.title_line);

		View leftView = view.findViewById(R.id.titleLeft);
		if (leftView instanceof TextView) {
			titleLeftText = (TextView) leftView;
		}
		View rightView = view.findViewById(R.id.titleRight);
		if (rightView instanceof ImageView) {
			titleRightIcon = (ImageView) rightView;
		}
		// Applies only when the status bar utility is supported, the layout has a view_status_bar
		// placeholder, and the fragment is not a MyVideosFragment. The placeholder is then resized
		// to DeviceUtils.getNoStatusBarHeight and the full screen width behind a transparent
		// dark-mode bar.
		if (StatusBarUtil.getInstance().isSupported()){
			if (view.findViewById(R.id.view_status_bar) != null) {
				if (!(this instanceof MyVideosFragment)){
					StatusBarUtil.getInstance().setDarkModeWithColor(getActivity(), true, Color.TRANSPARENT);
					//设置不同屏高
					ViewGroup.LayoutParams layoutParams = view.findViewById(R.id.view_status_bar).getLayoutParams();
					layoutParams.height = DeviceUtils.getNoStatusBarHeight(getActivity());
					layoutParams.width = DeviceUtils.getScreenWidth(getActivity());
					view.findViewById(R.id.view_status_bar).setLayoutParams(layoutParams);
				}
			}
		}
	}

	public TextView titleLine;
	protected View titleLayout;
	protected TextView titleText;
	protected TextView titleLeftText;
	protected ImageView titleRightIcon;
	protected TextView titleRightText;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the dialog makes the next showProgressDialog build a fresh one bound to the
		// current activity.
		dismissProgressDialog();
		this.progressDialog = null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only BaseActivity hosts are kept; with any other host baseActivity stays null and no
		// observer is registered.
		if (activity instanceof BaseActivity) {
			baseActivity = (BaseActivity) activity;
		}
		if (this.baseActivity != null) {
			this.baseActivity.observable.addObserver(this);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Reflection clears the support Fragment's private mChildFragmentManager field after
			// detach, and any reflection failure is ignored.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (Exception e) {
		}
		// The host is looked up again through getActivity() here rather than through the
		// baseActivity field.
		if (getActivity() instanceof BaseActivity) {
			BaseActivity baseActivity = (BaseActivity) getActivity();
			if (baseActivity != null) {
				baseActivity.observable.deleteObserver(this);
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Logs the host and fragment simple names each time the fragment becomes visible, but only
		// after it is attached to a BaseActivity.
		if (isVisibleToUser && this.baseActivity != null && getActivity() != null) {
			VideoApplication.logClass(getActivity().getClass().getSimpleName(), getClass().getSimpleName());
		}
	}

	/**
	 * 返回 是否隐藏标题
	 */
	public boolean isTitleHidden() {
		return false;
	}

	/**
	 * The fallback lets onCreate build the inflater even when no activity is available.
	 */
	protected Context getAppContext() {
		if (getActivity() != null) {
			return getActivity().getApplicationContext();
		} else {
			return VideoApplication.getContext();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	protected void finishWithAnimation() {
		if (getActivity() != null) {
			getActivity().finish();
			applyBackAnimation();
		}
	}

	/**
	 * Needs an attached activity; finishWithAnimation checks for one before calling this.
	 */
	protected void applyBackAnimation() {
		getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	public void openActivity(Class<?> clz) {
		if (getActivity() != null) {
			openActivityAnimated(clz, true);
		}
	}

	public void openActivityAnimated(Class<?> clz, boolean needAnim) {
		if (getActivity() != null) {
			Intent intent = new Intent(getActivity(), clz);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	/**
	 * Unlike openActivity, no transition is overridden here.
	 */
	public void openActivityWithExtra(Class<?> clz, String key, String value) {
		if (getActivity() != null) {
			Intent intent = new Intent(getActivity(), clz);
			intent.putExtra(key, value);
			startActivity(intent);
		}
	}

	/**
	 * Empty by default; subclasses override it to react to notifications from the host
	 * BaseActivity's observable.
	 */
	public void update(Observable observable, Object data) {

	}

	/**
	 * Returns null when there is no live activity. The dialog is reused, and the title is only
	 * updated when non-empty, so a title from an earlier call stays when a later call passes "".
	 */
	protected ProgressDialog showProgressDialog(String title, String message) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return null;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setIndeterminate(true);
		}
		if (!StringUtils.isEmpty(title)) {
			progressDialog.setTitle(title);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
		return progressDialog;
	}

	protected void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}

	/**
	 * Built with the current activity on first use and reused afterwards.
	 */
	protected void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity());
		}
		loadingDialog.show();
	}

	protected void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
}
