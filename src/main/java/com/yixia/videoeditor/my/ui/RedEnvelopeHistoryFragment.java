/*
 * Pages through a signed-in user's account history and shows each entry as a list row, with a
 * summary total shown only on the first row. Arguments supply a display mode and a history type:
 * the type goes into each request, and the mode decides how `getView` fills rows. `refresh`
 * triggers `loadPage` to fetch a page and keep the whole response in `historyResult`. `onPreLoad`
 * and `onLoadResult` switch between the loading view and the list. `getView` later reads the count
 * and sum totals from that stored response.
 */
package com.yixia.videoeditor.my.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.AccountHistoryApi;
import com.yixia.videoeditor.api.result.AccountHistoryResult;
import com.yixia.videoeditor.commom.utils.DateUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POAccountHistory;
import com.yixia.videoeditor.ui.base.widget.PagePullFragment;

import java.util.ArrayList;
import java.util.List;

public class RedEnvelopeHistoryFragment extends PagePullFragment<POAccountHistory> {
	/**
	 * Display mode read from the arguments. `getItemViewType` returns it for every row, so all
	 * rows share one layout branch: 1, 2, or any other value for the default branch.
	 */
	private int position;
	/**
	 * History type sent with each request. It defaults to "income" when the argument is absent and
	 * is replaced by `setType`.
	 */
	private String type;
	/**
	 * Last response from `loadPage`. `getView` reads `recNum` and `sum` from it for the summary
	 * text, so rows are only drawn after a page has loaded.
	 */
	private AccountHistoryResult historyResult = null;
	
	/**
	 * Inflates the shared pull-to-refresh and load-more list layout that the superclass works
	 * with.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_refresh_and_loadmore, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Without arguments, `position` stays 0 and `type` stays null, so rows use the default
		// branch.
		if (getArguments()!=null) {
			position = getArguments().getInt("postion", 0);
			type = getArguments().getString("type", "income");
		}
		if (noDataView!=null) {
			noDataView.setText(R.string.redenveolpe_noresult);
			noDataView.setTextColor(getResources().getColor(R.color.color_919191));
			// Tapping the empty-result view starts a fresh load, which acts as a retry.
			noDataView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					refresh();
				}
			});
		}
		// Starts the first load once the views and arguments are ready.
		refresh();
	}
	
	@Override
	protected void onPreLoad() {
		super.onPreLoad();
		// The full-screen loading view replaces the list only on the first load or while the empty
		// view is visible. A refresh or load-more over existing rows keeps the list on screen.
		if(firstLoad || (noDataView!=null && noDataView.isShown()))
		{
			loadingView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs the request with the inherited `pageIndex` and `pageLimit` fields rather than the
	 * `page` and `size` arguments. The response is stored for `getView`, and an empty list is
	 * returned when there is no response or no rows.
	 */
	@Override
	protected List<POAccountHistory> loadPage(int page, int size) throws Exception {
		getItemViewType(position);
		historyResult = AccountHistoryApi.getAccountHistory(VideoApplication.getToken(), type, pageIndex, pageLimit);
		return (historyResult!=null && historyResult.result.size()>0) ? historyResult.result : new ArrayList<POAccountHistory>(0);
	}

	@Override
	protected void onLoadResult(List<POAccountHistory> result, String errMsg) {
		super.onLoadResult(result, errMsg);
		// The result can arrive after the fragment is detached; this check stops view updates on a
		// fragment that is no longer added.
		if(!isAdded())
			return;
		loadingView.setVisibility(View.GONE);
		// An error message hides the list even when rows came back. For example, three rows with a
		// non-empty `errMsg` still leave the list gone.
		if(result==null || result.size()==0 || StringUtils.isNotEmpty(errMsg))
		{
			listView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
		}
		else
		{
			listView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Swaps the history type and reloads from the start, so the list shows only the new type.
	 */
	public void setType(String type) {
		this.type = type;
		refresh();
	}
	
	/**
	 * Caches a row's text views so recycled rows skip the `findViewById` lookups. It is stored as
	 * the row view's tag.
	 */
	public class ViewHolder {
		public TextView nameText;
		public TextView totalText;
		public TextView countText;
		public TextView timeText;
		public TextView fromUsernameText;
		public ViewHolder(View convertView){
			totalText = (TextView) convertView.findViewById(R.id.enchashment_total);
			nameText = (TextView) convertView.findViewById(R.id.enchashment_name);
			countText = (TextView) convertView.findViewById(R.id.enchashment_count);
			timeText = (TextView) convertView.findViewById(R.id.enchashment_time);
			fromUsernameText = (TextView) convertView.findViewById(R.id.enchashment_from_username);
		}
	}
	
	/**
	 * Rows use the shared mode, not the row index. Mode 1 shows the sent total. Mode 2 shows the
	 * history total plus a status label: 0, 1 and 2 map to the in-progress, failed and done labels
	 * and return early. Any other status falls through to the common fill at the end. Other modes
	 * show the received total and the sender. The `time` field is parsed as epoch milliseconds, so
	 * a non-numeric value throws `NumberFormatException`.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		POAccountHistory history = getItem(position);
		
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_enchashment_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Only the first row keeps the total visible, so it works as the list's header summary.
		if (position==0) {
			viewHolder.totalText.setVisibility(View.VISIBLE);
		} else {
			viewHolder.totalText.setVisibility(View.GONE);
		}
		// Hidden by default and shown again only by mode 2 or the default branch, so a recycled
		// row never keeps a stale sender or status.
		viewHolder.fromUsernameText.setVisibility(View.GONE);
		switch (getItemViewType(this.position)) {
		case 1:
			viewHolder.totalText.setText(getString(R.string.redenveolpe_send_total, historyResult.recNum, Double.toString(historyResult.sum)));
			break;	
		case 2:
			viewHolder.totalText.setText(getString(R.string.redenveolpe_history, Double.toString(historyResult.sum)));
			viewHolder.fromUsernameText.setVisibility(View.VISIBLE);
			switch (history.status) {
			case 0:
				viewHolder.fromUsernameText.setText(getString(R.string.redenveolpe_history_status_ing));
				viewHolder.nameText.setText(history.title);
				viewHolder.timeText.setText(DateUtils.formatDate(Long.parseLong(history.time), getString(R.string.enchashment_time_format)));
				viewHolder.countText.setText(getString(R.string.redenveolpe_money, history.symbol, Double.toString(history.money)));
				return convertView;
			case 1:
				viewHolder.fromUsernameText.setText(getString(R.string.redenveolpe_history_status_fail));
				viewHolder.nameText.setText(history.title);
				viewHolder.timeText.setText(DateUtils.formatDate(Long.parseLong(history.time), getString(R.string.enchashment_time_format)));
				viewHolder.countText.setText(getString(R.string.redenveolpe_money, history.symbol, Double.toString(history.money)));
				return convertView;
			case 2:
				viewHolder.fromUsernameText.setText(getString(R.string.redenveolpe_history_status_ok));
				viewHolder.nameText.setText(history.title);
				viewHolder.timeText.setText(DateUtils.formatDate(Long.parseLong(history.time), getString(R.string.enchashment_time_format)));
				viewHolder.countText.setText(getString(R.string.redenveolpe_money, history.symbol, Double.toString(history.money)));
				return convertView;
			}
			// Reached only for a status outside 0–2; the code below then fills title, time and
			// amount, and the status line stays visible with its old text.
			break;
		default:
			if (viewHolder.totalText!=null) {
				viewHolder.totalText.setText(getString(R.string.redenveolpe_total, this.historyResult.recNum, Double.toString(this.historyResult.sum)));
			}
			// In the default mode this line shows the `from` value of the entry.
			viewHolder.fromUsernameText.setVisibility(View.VISIBLE);
			viewHolder.fromUsernameText.setText(history.from);
			break;
		}
		viewHolder.nameText.setText(history.title);
		viewHolder.timeText.setText(DateUtils.formatDate(Long.parseLong(history.time), getString(R.string.enchashment_time_format)));
		viewHolder.countText.setText(getString(R.string.redenveolpe_money, history.symbol, Double.toString(history.money)));
		
		return convertView;
	}
	
	/**
	 * Returns the fragment's mode whatever row is asked about, so every row reports the same type.
	 */
	@Override
	public int getItemViewType(int position) {
		return this.position;
	}
	
	/**
	 * Tapping a row does nothing.
	 */
	@Override
	protected void onItemSelected(AdapterView parent, View view, int position, long id) {

	}
}
