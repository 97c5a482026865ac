/*
 * Answers whether the view supplied by a provider is scrolled to its top, and flings it, choosing
 * the check by the view's concrete type. The view is fetched from the provider on every call, so
 * the provider can switch views. A missing provider or a null view counts as at top. isAtTop
 * throws for unsupported types, while fling ignores them.
 */
package com.yixia.videoeditor.ui.view;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

/**
 * Wrapped a scrollable view to do checking operations.
 * 
 */
public class ScrollTopChecker {

	private ScrollableViewProvider provider;

	public void setProvider(ScrollableViewProvider provider) {
		this.provider = provider;
	}

	private View getScrollableView() {
		return provider == null ? null : provider.getView2();
	}

	/**
	 * AdapterView is tested first, so list and grid views use the first-visible-position check
	 * rather than scrollY.
	 */
	public boolean isAtTop() {
		View scrollableView = getScrollableView();
		boolean result = true;
		if (scrollableView == null) {
			result = true;
		} else if (scrollableView instanceof AdapterView<?>) {
			result = isAdapterAtTop((AdapterView<?>) scrollableView);
		} else if (scrollableView instanceof ScrollView) {
			result = isScrollViewAtTop((ScrollView) scrollableView);
		} else if (scrollableView instanceof RecyclerView) {
			result = isRecyclerAtTop((RecyclerView) scrollableView);
		} else if (scrollableView instanceof WebView) {
			result = isWebViewAtTop((WebView) scrollableView);
		} else {
			throw new IllegalStateException("scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
		}
		return result;
	}

	/**
	 * Returns true when there are no children, or when the first visible position is 0 and the
	 * first child's top is 0. For example, a first child at top -10 gives false. Managers that are
	 * not a LinearLayoutManager, such as the staggered grid, always give false.
	 */
	private static boolean isRecyclerAtTop(RecyclerView view) {
		if (view != null) {
			final RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
			// LinearLayoutManager 包括 GridLayoutManager
			if (layoutManager instanceof LinearLayoutManager) {
				int pos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
				final View firstChild = view.getChildAt(0);
				if (firstChild == null || (pos == 0 && firstChild.getTop() == 0)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Uses the same rule as for RecyclerView: an empty view counts as at top, and otherwise
	 * position 0 must sit at top 0.
	 */
	private static boolean isAdapterAtTop(AdapterView<?> view) {
		if (view != null) {
			int pos = view.getFirstVisiblePosition();
			final View firstChild = view.getChildAt(0);
			if (firstChild == null || pos == 0 && firstChild.getTop() == 0) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Uses <= rather than ==, so a negative overscroll offset still counts as at top.
	 */
	private static boolean isScrollViewAtTop(ScrollView view) {
		return view != null && view.getScrollY() <= 0;
	}

	private static boolean isWebViewAtTop(WebView view) {
		return view != null && view.getScrollY() <= 0;
	}

	/**
	 * 模拟scrollView或listView的fling
	 */
	@SuppressLint("NewApi")
	public void fling(int distance, int duration, int height) {
		final View scrollableView = getScrollableView();
		if (scrollableView instanceof AbsListView) {
			final AbsListView list = (AbsListView) scrollableView;
			// AbsListView.fling exists only from API 21, so older versions call smoothScrollBy
			// with duration and height. The other branches pass distance where those methods take
			// a vertical velocity.
			if (Build.VERSION.SDK_INT >= 21) {
				list.fling(distance);
			} else {
				list.smoothScrollBy(duration, height);
			}
		} else if (scrollableView instanceof ScrollView) {
			((ScrollView) scrollableView).fling(distance);
		} else if (scrollableView instanceof RecyclerView) {
			((RecyclerView) scrollableView).fling(0, distance);
		} else if (scrollableView instanceof WebView) {
			((WebView) scrollableView).flingScroll(0, distance);
		}
	}

	/**
	 * The view it returns is read on each call. A null return makes isAtTop report true and makes
	 * fling do nothing.
	 */
	public interface ScrollableViewProvider {

		public View getView2();
	}
}
