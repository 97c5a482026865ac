/*
 * Passes a hidden or shown change from the tab activity down to the feed fragment now shown in its
 * tab pager.
 */
package com.yixia.videoeditor.clientshow;

import android.support.v4.app.Fragment;

import com.yixia.videoeditor.category.ui.CategoryFeedFragment2;
import com.yixia.videoeditor.category.ui.CategoryFeedFragment4;
import com.yixia.videoeditor.home.ui.HomeFeedFragment;
import com.yixia.videoeditor.home.ui.HomeTabsFragment;
import com.yixia.videoeditor.ui.FragmentTabsActivity;

public class FragmentHiddenNotifier {

	// 将隐藏状态转发给当前显示的信息流页面
	public static void dispatchHiddenChanged(FragmentTabsActivity fragmentTabsActivity, boolean hidden) {
		// Each link in the chain is null-checked, so a missing activity, pager fragment or current
		// fragment makes the call do nothing.
		if (fragmentTabsActivity!=null) {
			HomeTabsFragment homeTabsFragment = fragmentTabsActivity.getTabPagerFragment();
			if (homeTabsFragment != null) {
				Fragment currentFragment = homeTabsFragment.getCurrentFragment();
				// Only these three fragment types receive the call; any other current fragment is
				// left unnotified.
				if (currentFragment instanceof HomeFeedFragment) {
					((HomeFeedFragment) currentFragment).onHiddenChanged(hidden);
				} else if (currentFragment instanceof CategoryFeedFragment2) {
					((CategoryFeedFragment2) currentFragment).onHiddenChanged(hidden);
				} else if (currentFragment instanceof CategoryFeedFragment4) {
					((CategoryFeedFragment4) currentFragment).onHiddenChanged(hidden);
				}
			}
		}
	}
}
