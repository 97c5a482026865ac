/*
 * Connects the paged list to whichever pull-to-refresh or load-more list view the layout supplies.
 * Pulls go to refresh() and reaching the bottom goes to loadNextPage(), each only after a network
 * check, and the footer is updated whenever a page result arrives. The fragment also drives a
 * ClientShowTracker: startClientShow gives it the visible items that are not playing and are more
 * than half on screen, and stopClientShow stops it. The resumed, visibleToUser, hidden and created
 * flags, kept up to date by the lifecycle callbacks, gate both calls. Scroll-state changes and
 * finished loads post a handler message so the calculation runs again.
 */
package com.yixia.videoeditor.ui.base.widget;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.cache.ListBean;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.home.feed2.FeedViewHolder;
import com.yixia.videoeditor.clientshow.ClientShowTracker;
import com.yixia.videoeditor.ui.view.listview.LoadMoreListView;
import com.yixia.videoeditor.ui.view.listview.PullRefreshAndLoadMoreListView;
import com.yixia.videoeditor.ui.view.listview.PullToRefreshListView;
import com.yixia.videoeditor.videoplay.holder.ItemsProvider;
import com.yixia.videoeditor.videoplay.holder.PlayItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull to Refresh ListView Fragment
 */
public abstract class PagePullFragment<T> extends PagedListFragment<T> {

	public ClientShowTracker clientShowHelper;
	private final String tag = "FragmentPagePull";
	/**
	 * Message code for the handler; each message of this kind runs startClientShow again.
	 */
	private final int SCROLL_IDLE = 0x601;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setUserVisibleHint starts or stops tracking only once this is true.
		created = true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (listView != null) {
			listView.setOnItemClickListener(this);
			// The tracker exists only when a subclass opts in; start and stop both check it for
			// null.
			if (needClientShow())
				clientShowHelper = new ClientShowTracker();
			// Only the first matching branch runs, so a view matching several of these types gets
			// the listeners of the earliest one.
			if (listView instanceof PullRefreshAndLoadMoreListView) {
				((PullRefreshAndLoadMoreListView) listView).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if (!isNetworkReady()) {
							onNoNetwork();
						} else {
							// reloading is set even when refreshEnabled is false and no refresh
							// follows.
							reloading = true;
							if (refreshEnabled) {
								refresh();
							}
						}
					}
				});
				((PullRefreshAndLoadMoreListView) listView).setOnLoadMoreListener(new PullRefreshAndLoadMoreListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						if (!isNetworkReady()) {
							onNoNetwork();
						} else {
							if (loadMoreEnabled) {
								// When no pages remain, the view is only told to show its ended
								// state and no request is made.
								if (isLoadEnded()) {
									((PullRefreshAndLoadMoreListView) listView).setLoadEnded(isLoadEnded());
								} else {
									loadNextPage();
								}
							}
						}
					}
				});
			} else if (listView instanceof PullToRefreshListView) {
				((PullToRefreshListView) listView).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if (!isNetworkReady()) {
							onNoNetwork();
						} else {
							reloading = true;
							refresh();
						}
					}
				});
			} else if (listView instanceof LoadMoreListView) {
				((LoadMoreListView) listView).setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreRequestListener() {
					@Override
					public void onLoadMoreRequested() {
						if (!isNetworkReady()) {
							onNoNetwork();
						} else {
							// This branch reads the loadEnded field directly, while the branch
							// above calls isLoadEnded().
							if (loadEnded) {
								((LoadMoreListView) listView).setLoadFinished(loadEnded);
							} else {
								loadNextPage();
							}
						}
					}
				});
			}
		}
	}

	private boolean isNetworkReady() {
		// Returns false with no toast when the activity is finishing or the fragment is not added.
		// With no activity, it shows the toast only if the fragment is added, and updateListFooter
		// then does nothing.
		if (getActivity() == null || (!getActivity().isFinishing() && isAdded())) {
			if (getActivity() == null || !NetworkUtils.isNetworkAvailable(getActivity())) {
				if (isAdded() && getUserVisibleHint()) {
					ToastUtils.showNetworkErrorToast();
				}
				// Resets the footer so the view stops its refresh or loading indicator when the
				// request is refused.
				updateListFooter(true);
				return false;
			}
			return true;
		}
		return false;
	}

	public void onNoNetwork() {}

	@Override
	protected void onLoadResult(List<T> items, String error) {
		super.onLoadResult(items, error);

		boolean hasError = StringUtils.isNotEmpty(error);
		// An error counts for the footer only when pageIndex is above 1; a first-page error is
		// treated like a success here.
		hasError = (hasError && pageIndex > 1);
		Logger2.error("渲染header开始时间==" + System.currentTimeMillis());
		updateListFooter(hasError);
		Logger2.error("渲染header结束时间==" + System.currentTimeMillis());
	}

	private void updateListFooter(boolean hasError) {
		if (isAdded() && getActivity() != null) {
			if (listView instanceof PullRefreshAndLoadMoreListView) {
				((PullRefreshAndLoadMoreListView) listView).completeRefresh();
				((PullRefreshAndLoadMoreListView) listView).setLoadEnded(isLoadEnded());
				// Load-more is completed only when there are no more pages or the page failed;
				// otherwise its state is left as it is.
				if (loadEnded || hasError) {
					((PullRefreshAndLoadMoreListView) listView).completeLoadMore();
				}
			} else if (listView instanceof LoadMoreListView) {
				((LoadMoreListView) listView).setLoadFinished(loadEnded);

				if (loadEnded || hasError) {
					((LoadMoreListView) listView).completeLoading();
				}
			} else if (listView instanceof PullToRefreshListView) {
				((PullToRefreshListView) listView).onRefreshComplete();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listView instanceof ListView) {
			// Header rows shift adapter positions. With 2 headers, a click at position 5 becomes
			// item 3, and a click on a header gives a negative position that is dropped.
			int i = ((ListView) listView).getHeaderViewsCount();
			if (i >= 0) {
				position -= i;
			}
			if (position >= 0) {
				onItemSelected(parent, view, position, id);
			}
		} else {
			// Views that are not a ListView pass the position through unchanged.
			onItemSelected(parent, view, position, id);
		}
	}

	protected abstract void onItemSelected(AdapterView<?> parent, View view, int position, long id);

	protected boolean refreshEnabled = true;
	protected boolean loadMoreEnabled = true;
	private boolean resumed = true;
	protected boolean visibleToUser = false;
	protected boolean created = false;
	protected boolean hidden = false;

	protected boolean needClientShow() {
		return false;
	}

	@Override
	public boolean getUserVisibleHint() {
		return super.getUserVisibleHint();
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		startClientShow();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SCROLL_IDLE) {
				startClientShow();
			}
		}
	};

	@Override
	protected void onLoadFinished() {
		super.onLoadFinished();

		// Tracking is recalculated only when the list is idle; removeMessages leaves a single
		// pending message.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			handler.removeMessages(SCROLL_IDLE);
			handler.sendEmptyMessage(SCROLL_IDLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
		// Stops tracking only if this fragment is currently the one shown.
		if (getUserVisibleHint() && !isHidden()) {
			stopClientShow();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		visibleToUser = isVisibleToUser;
		// Before onCreate, only the flag is recorded.
		if (created) {
			if (visibleToUser) {
				startClientShow();
			} else {
				stopClientShow();
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		// While paused, hidden changes are only recorded; onResume starts tracking again.
		if (resumed) {
			if (getUserVisibleHint()) {
				if (hidden) {
					stopClientShow();
				} else {
					startClientShow();
				}
			}
		}
	}

	public void stopClientShow() {
		if (Logger2.isDebugEnabled()) {
			Logger2.debugTagged(tag, "clientShow stopCalculateClientShow ");
		}
		if (clientShowHelper != null && needClientShow() && listView != null && listView.getAdapter() != null
				&& listView.getAdapter().getCount() > 0) {
			clientShowHelper.stopCalculate();
		}
	}

	public void startClientShow() {
		if (Logger2.isDebugEnabled()) {
			Logger2.debugTagged(tag, "clientShow-> startCalculateClientShow start ..");
		}
		Logger2.debugTagged(tag, "clientShow-> needclientshow:" + needClientShow() + " ishidden:" + hidden + " isForeground:"
				+ resumed + " isvisibletoUser:" + visibleToUser);
		// Every condition must hold: opted in, not hidden, resumed, visible to the user and with
		// at least one adapter row.
		if (clientShowHelper != null && needClientShow() && !hidden && resumed && visibleToUser && listView != null
				&& listView.getAdapter() != null && listView.getAdapter().getCount() > 0) {

			List<ItemsProvider> list = getVisibleItems();
			clientShowHelper.startCalculate(list);
		} else {
			if (Logger2.isDebugEnabled()) {
				Logger2.infoTagged(tag, "clientShow startCalculateClientShow ignore");
			}
		}
	}

	private ItemsProvider getVideoTag(View view) {
		ItemsProvider info = null;
		Object obj = view.getTag();
		if (obj != null && obj instanceof PlayItemViewHolder) {
			info = (PlayItemViewHolder) obj;
		}
		return info;
	}

	private String getTitleFromTag(View view) {
		String title = "";
		FeedViewHolder fragmentFindTagsBinder = (FeedViewHolder) view.getTag();
		ListBean[] topics = fragmentFindTagsBinder.getTopics();
		if (topics != null && topics.length > 0) {
			if (topics[0] != null)
				title = topics[0].getTitle();
			if (topics.length > 1) {
				if (topics[1] != null)
					title += topics[1].getTitle();
			}
		}
		return title;
	}

	private String getFirstTitle(View view) {
		String title = "";
		if (view != null) {
			if (view.getTag() != null && view.getTag() instanceof PlayItemViewHolder) {
				PlayItemViewHolder viewTag = (PlayItemViewHolder) view.getTag();
				if (viewTag != null) {
					ListBean[] topics = viewTag.getTopics();
					if (topics != null && topics.length > 0 && topics[0] != null) {
						title = topics[0].getTitle();
					}
				}
			}
		}
		return title;
	}

	protected List<ItemsProvider> getVisibleItems() {
		// Child views are indexed from 0, so child n is adapter position firstVisiblePosition + n.
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		int i = ((ListView) listView).getHeaderViewsCount();
		View view;
		int visiblePresent;
		int bottom;
		List<ItemsProvider> visiblePlayer = new ArrayList<ItemsProvider>();
		ItemsProvider player = null;
		Rect rect = new Rect();
		for (int n = 0; n <= lastVisiblePosition - firstVisiblePosition; n++) {
			view = listView.getChildAt(n);

			if (view != null && view.getTag() != null) {
				if (view.getTag() instanceof PlayItemViewHolder) {
					player = getVideoTag(view);
				} else if (view.getTag() instanceof ItemsProvider) {
					player = (ItemsProvider) view.getTag();
				} else {
					player = null;
				}
				if (player == null) {
					// Scanning stops at the first child whose tag is not an item provider,
					// returning what has been collected so far.
					return visiblePlayer;
				}

				if (view.getTag() instanceof PlayItemViewHolder) {
					getFirstTitle(view);
				} else {
					getTitleFromTag(view);
				}
				// 获取View在当前界面的位置
				view.getLocalVisibleRect(rect);
				// 获取View本身的高度
				int height = 0;
				// Visibility is measured against the child with id image when it exists, otherwise
				// against the whole row.
				if (view.findViewById(R.id.image) != null) {
					height = view.findViewById(R.id.image).getHeight();
				} else {
					height = view.getHeight();
				}
				visiblePresent = 100;
				if (height == 0) {// 高度为0时下面会除0
					return visiblePlayer;
				}
				// Example: height 400 with rect.top 150 gives (400-150)*100/400 = 62, so the item
				// is kept; rect.bottom 180 gives 45, so it is dropped; a fully visible row stays
				// at 100.
				if (rect.top > 0) {
					// View的顶部被遮挡,按剩余可见部分计算
					bottom = rect.top;
					visiblePresent = (height - bottom) * 100 / height;
				} else if (rect.bottom > 0 && rect.bottom < height) {
					// View的底部被遮挡
					visiblePresent = rect.bottom * 100 / height;
				}
				if (visiblePresent > 50) {
					// 只取可见部分大于50%的视频
					if (!player.isPlaying()) {
						visiblePlayer.add(player);
					}
				}
			}
		}
		return visiblePlayer;
	}

	private int scrollState;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		this.scrollState = scrollState;
		// Idle and touch scroll post the message, but fling does not; no pending message is
		// removed here.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			handler.sendEmptyMessage(SCROLL_IDLE);
		}
	}
}
