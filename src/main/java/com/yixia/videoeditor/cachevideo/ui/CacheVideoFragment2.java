/*
 * Hosts the cache-video screen. It inflates the layout, wires the two title buttons and reads the
 * channels whose cachevideotype is 1. It then creates a single CacheFragment child and hands it to
 * the tab page view. The right title button switches between two edit states and passes each
 * switch to the child, so the child must already exist. Title hiding and scroll-to-top are also
 * handed to the child. The child's count and cache callbacks arrive here but do nothing.
 */
package com.yixia.videoeditor.cachevideo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.cachevideo.view.CaCheVideoTabPageView;
import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.ui.base.widget.BaseFragment;
import com.yixia.widget.statusbar.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class CacheVideoFragment2 extends BaseFragment implements View.OnClickListener ,CacheFragment.CacheListener {

	/**
	 * Kept after inflation so onViewCreated can pass the same root to the child through
	 * getVideoTag.
	 */
	private View rootView2;
	private TextView leftTitle;
	private TextView rightTitle;
	/**
	 * Only onClick changes this value, moving it between stateOff and stateOn; the right title
	 * text always matches the current state.
	 */
	private int editState = 0;
	private final int stateOff = 0;
	private final int stateOn = 1;

	private CaCheVideoTabPageView tabPageView;

	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent view; the fragment framework attaches the returned view
		// itself.
		rootView2 = inflater.inflate(R.layout.cache_video_layout, null);
		return rootView2;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		// An empty or null result does two things: it hides the edit button and it passes true as
		// the third argument to setupPages.
		List<POChannel> columns = new DbHelper<POChannel>().queryForAll(POChannel.class, "cachevideotype", 1);
		if (null == columns || columns.size() <= 0) {
			rightTitle.setVisibility(View.GONE);
		}
		
		// Only this child is created, so the fragments list holds one entry. onClick,
		// isTitleHidden and scrollToTop all use this field, so they rely on onViewCreated having
		// run first.
		channelAdapter = new CacheFragment();
		channelAdapter.getVideoTag(rootView2);
		channelAdapter.setCallback(this);
		fragments.add(channelAdapter);

		tabPageView = (CaCheVideoTabPageView) view.findViewById(R.id.cachevideo_page);
		tabPageView.setupPages(fragments, this.getChildFragmentManager(), columns == null || columns.size() <= 0);
		if(getActivity() != null){
		  //判断当前 选择的是那个fragement
		  getBaseActivity().pageStart(getActivity(), tabPageView.getCurrentPosition() == 0 ? 25 : 17);
		}
		// The status-bar spacer is resized only when the utility reports support and the ll_cache
		// layout exists. Its height comes from DeviceUtils.getNoStatusBarHeight and its width is
		// the full screen width.
		if(StatusBarUtil.getInstance().isSupported() && cacheLayout!=null) {
			StatusBarUtil.getInstance().setDarkModeWithColor(getActivity(), true,0);

			ViewGroup.LayoutParams params = view.findViewById(R.id.view_status_bar).getLayoutParams();
			params.height = DeviceUtils.getNoStatusBarHeight(getActivity());
			params.width = DeviceUtils.getScreenWidth(getActivity());
			view.findViewById(R.id.view_status_bar).setLayoutParams(params);
		}
	}
	private LinearLayout cacheLayout;
	private CacheFragment channelAdapter;
	/**
	 * Must run before the channel query result is checked, because that check may hide rightTitle.
	 */
	private void bindViews(View view){
		leftTitle = (TextView) view.findViewById(R.id.titleLeft);
		cacheLayout = (LinearLayout) view.findViewById(R.id.ll_cache);

		leftTitle.setOnClickListener(this);
		rightTitle = (TextView) view.findViewById(R.id.titleRight);
		rightTitle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleLeft:
			//返回
			finishWithAnimation();
			break;
		case R.id.titleRight:
			
			//编辑
			if (editState == stateOff) {
				editState = stateOn;
				rightTitle.setText(getString(R.string.cachevideo_editover));
				// Each tap flips the state: off to on shows the "edit over" text and calls
				// enterEditMode; on to off restores the edit text and calls exitEditMode.
				channelAdapter.enterEditMode();
			} else if (editState == stateOn) {
				editState = stateOff;
				rightTitle.setText(getString(R.string.cachevideo_edit));
				channelAdapter.exitEditMode();
			}
			
			break;
		}
		
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		// tabPageView is assigned in onViewCreated, which the fragment lifecycle runs before
		// onResume.
		if(getActivity() != null)
		getBaseActivity().pageResume(tabPageView.getCurrentPosition() == 0 ? 25 : 17);
		
	}
	@Override
	public void onCountChanged(int mCnt, int stateOn) {
		
	}
	@Override
	public void onCacheChanged() {
		
	}

	/**
	 * 子页面可见时由其决定是否隐藏标题栏，否则返回 true
	 */
	@Override
	public boolean isTitleHidden() {
				// The child decides only while its user-visible hint is true; otherwise the title
				// counts as hidden.
				return channelAdapter.getUserVisibleHint() ? channelAdapter.isTitleHidden() : true;
	}


	//回到顶部
	public void scrollToTop() {
			// The null check lets this be called before onViewCreated has created the child.
			if (channelAdapter != null) {
				channelAdapter.scrollToPosition(0);
			}
	}

}
