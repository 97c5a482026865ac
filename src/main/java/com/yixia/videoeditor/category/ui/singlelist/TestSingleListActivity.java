/*
 * Loads one page of recommended feeds on a pool thread. It then hands off to the main thread,
 * where the result is wrapped in a new SingleListAdapter and attached to the list. The Handler
 * step is needed because adapters and views must be changed on the UI thread.
 */
package com.yixia.videoeditor.category.ui.singlelist;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.api.FeedApi;
import com.yixia.videoeditor.api.result.FeedResult;
import com.yixia.videoeditor.commom.utils.ThreadPoolManager;
import com.yixia.videoeditor.ui.view.listview.PullRefreshAndLoadMoreListView;

import java.util.List;

/**
 * 测试
 */
public class TestSingleListActivity extends Activity {
	private SingleListAdapter adapter;
	private PullRefreshAndLoadMoreListView listView;
	private long refreshTime;
	private FeedResult feedResult;

	/**
	 * The activity is constructed on the UI thread, so this Handler binds to the main looper and
	 * handleMessage runs where views may be touched.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The worker assigns feedResult before it calls sendEmptyMessage, so the field is
			// already set when this runs.
			List result = feedResult.result;
			adapter = new SingleListAdapter(TestSingleListActivity.this, result);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	};
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_single_list);
		listView = (PullRefreshAndLoadMoreListView) findViewById(android.R.id.list);
		ThreadPoolManager.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// refreshTime is set only on the first load and is reused by later calls.
				if(refreshTime == 0){
					refreshTime = System.currentTimeMillis();
				}
				feedResult = FeedApi.getRecommendFeed(TestSingleListActivity.this, "up",
													  1, 1,
													  refreshTime, 1);
				handler.sendEmptyMessage(0);
			}
		});
	}
}
