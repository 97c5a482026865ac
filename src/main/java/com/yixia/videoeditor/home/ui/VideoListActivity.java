/*
 * Hosts one VideoListFragment2 built from the launching intent and passes some activity results on
 * to the Tencent SDK and ShareHelper. createContentFragment reads the list, scid, frommypage and
 * showRedPacket extras, and createFragment copies them under the same keys into the fragment's
 * arguments. Finishing the activity marks a guide as shown.
 */
package com.yixia.videoeditor.home.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.tencent.tauth.Tencent;
import com.yixia.videoeditor.guide.GuideHelper;
import com.yixia.videoeditor.home.base.LoginSession;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.share.utils.ShareHelper;
import com.yixia.videoeditor.ui.base.SingleFragmentActivity;
import com.yixia.videoeditor.videoplay.list.VideoListFragment2;

import java.io.Serializable;
import java.util.List;

public class VideoListActivity extends SingleFragmentActivity {

	@Override
	public void onResume() {
		super.onResume();
		pageResume(6);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Fragment createContentFragment() {
		// These defaults are kept when there is no intent. scid can still become null if the extra
		// is absent.
		String scid = "";
		boolean isFromMyPage = false;
		boolean showRedPacket = false;
		List<POChannel> list = null;
		Intent intent = getIntent();
		if (intent != null) {
			list = (List<POChannel>) intent.getSerializableExtra("list");
			scid = intent.getStringExtra("scid");
			isFromMyPage = intent.getBooleanExtra("frommypage", false);
			showRedPacket = intent.getBooleanExtra("showRedPacket", false);
		}
		pageStart(this, 6);
		// The tip appears only when a non-empty list was passed in.
		if (list != null && list.size() > 0) {
			GuideHelper.showUpMovieTip(this);
		}
		return createFragment(list, -1, scid, isFromMyPage, showRedPacket);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Static, so other screens can build the same fragment with the same argument keys.
	 */
	public static VideoListFragment2 createFragment(List<POChannel> list,
			int position, String scid, boolean isFromMyPage,
			boolean showRedPacket) {
		VideoListFragment2 tmp = new VideoListFragment2();
		Bundle bundle = new Bundle();
		// The cast throws ClassCastException if the list's runtime class is not Serializable; a
		// null list is stored as null.
		bundle.putSerializable("list", (Serializable) list);
		bundle.putString("scid", scid);
		bundle.putBoolean("frommypage", isFromMyPage);
		bundle.putBoolean("showRedPacket", showRedPacket);
		tmp.setArguments(bundle);
		return tmp;
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish, on every path that finishes this activity.
		GuideHelper.markHotTopShown();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// QQ / QZone 分享回调
		if (requestCode == 10103
				|| requestCode == 10104) { 
			// The Tencent callback runs only for loginType 2 with a listener present; ShareHelper
			// gets both request codes in every case.
			if (LoginSession.getInstance().loginType == 2) {
				if(LoginSession.getInstance().getUiListener() != null){
					Tencent.onActivityResultData(requestCode, resultCode, data,LoginSession.getInstance().getUiListener());
				}
			}
			ShareHelper.getInstance().onActivityResult(requestCode, resultCode,
					data);
		}
	}
}
