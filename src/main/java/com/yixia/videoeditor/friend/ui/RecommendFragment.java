/*
 * Shows a recommended-users list. loadItems fetches the guessed-like users as rows and, when
 * logged in, random friends for the header. The base list fragment then calls onLoadResult, which
 * hands those friends to the RecommendHeader and adds or removes a no-data footer. getView draws
 * two kinds of row, chosen by getItemViewType from the msg marker: a user row with avatar,
 * relation button, badge and a horizontal channel strip, and a closing row that opens the
 * find-people screen. Relation changes from the rows and count changes from the header go to the
 * parent AttentionFragment through updateFollowCount, with codes 2 and 1.
 */
package com.yixia.videoeditor.friend.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.GuessLikeApi;
import com.yixia.videoeditor.api.UserApi;
import com.yixia.videoeditor.commom.net.response.DataResult;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.friend.adapter.AttentionAdapter;
import com.yixia.videoeditor.friend.recommend.RecommendHeader;
import com.yixia.videoeditor.friend.recommend.RecommendHeader.RecommendCountListener;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.base.RelationCallback;
import com.yixia.videoeditor.ui.base.widget.BaseListFragment;
import com.yixia.videoeditor.ui.find.people.ui.FindPeopleAvtivity;
import com.yixia.videoeditor.ui.helper.RelationButtons;
import com.yixia.videoeditor.ui.home.AttentionFragment;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;

import java.util.ArrayList;
import java.util.List;

public class RecommendFragment extends BaseListFragment<POUser> implements
		RecommendCountListener,RelationCallback {

	/**
	 * Set by loadItems on the loading path and read back in onLoadResult. It is only reassigned
	 * while logged in, so a value from an earlier load can remain after logout.
	 */
	private DataResult<POUser> recommendResult = null;
	/**
	 * Built in onViewCreated only while an activity is attached; it stays null otherwise, which is
	 * why onLoadResult checks it.
	 */
	private RecommendHeader friendView;
	/**
	 * Inflated once by showNoDataFooter and reused across loads; onLoadResult detaches it again
	 * when rows arrive.
	 */
	View footerView;
	private LinearLayout footerContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_recommend_attention_layout,
				container, false);
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		if (getActivity() != null) {
			// Created after super.onViewCreated so the inherited listView is used; the fragment
			// itself is passed as the header's RecommendCountListener.
			friendView = new RecommendHeader(getActivity(),
					rootView, (ListView) listView, this);
		}
		// Starts the first load as soon as the views are ready.
		refresh();
	}

	@Override
	protected void onLoadResult(List<POUser> result, String err) {
		// A result can arrive after the activity is gone or finishing; returning early avoids
		// touching its views.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		super.onLoadResult(result, err);

		if (friendView != null) {
			// The header receives the friend list only while logged in; otherwise it gets null, so
			// a result kept from an earlier session is not shown.
			friendView.setRecommendUsers(isLoggedIn() && recommendResult != null ? recommendResult.result : null, true);
		}

		// An empty result gets the no-data footer. With rows, footerView is removed only when
		// exactly one footer is attached.
		if (result == null || result.size() == 0) {
			showNoDataFooter();
		}else {
			if (listView !=null && ((ListView)listView).getFooterViewsCount() == 1 && footerView != null) {
				((ListView)listView).removeFooterView(footerView);
			}
		}
	}

	/**
	 * Lazily inflates the footer, makes it half the screen tall and attaches it; tapping its
	 * container reloads the list.
	 */
	private void showNoDataFooter() {
		// An OutOfMemoryError while inflating is swallowed, which can leave footerView null; the
		// attach step below checks for that.
		try {
			if (footerView == null) {
				footerView = LayoutInflater.from(getActivity()).inflate(R.layout.attention_nodata_footer, null);
				footerContainer = (LinearLayout) footerView.findViewById(R.id.no_data_layout);
				footerContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						refresh();
					}
				});
			}
			ViewGroup.LayoutParams params = footerContainer.getLayoutParams();
			if (params != null) {
				// For example, a screen height of 1920 px gives a footer 960 px tall.
				params.height = DeviceUtils.getScreenHeight(getActivity()) / 2;
				footerContainer.setLayoutParams(params);
			}
		}catch (OutOfMemoryError error){

		}
		// Attaching only when no footer is present keeps repeated empty loads from adding it
		// twice.
		if (listView !=null && ((ListView)listView).getFooterViewsCount() == 0 && footerView != null) {
			((ListView)listView).addFooterView(footerView);
			((ListView)listView).setFooterDividersEnabled(false);
			((ListView)listView).setOverscrollFooter(getResources().getDrawable(R.color.transparent));
		}
	}
	@Override
	protected void onPreLoad() {
		super.onPreLoad();
		// The content view is made visible before loading starts.
		if (contentView != null)
			contentView.setVisibility(View.VISIBLE);

	}

	private boolean isLoggedIn() {
		return VideoApplication.isLoggedIn();
	}
	
	@Override
	protected void onLoadFinished() {
		super.onLoadFinished();
		// The list is shown and the no-data view hidden even for an empty result, because the
		// empty state is shown by the footer instead.
		if (listView != null)
			listView.setVisibility(View.VISIBLE);
		if (noDataView != null)
			noDataView.setVisibility(View.GONE);
	}

	@Override
	protected List<POUser> loadItems() throws Exception {
		// The guessed-like users become the list rows. Friends for the header are stored in
		// recommendResult and are not returned.
		List<POUser>  recommendTopChannels = GuessLikeApi.getGuessLikeUsers(5,
				1,1);
		if (isLoggedIn()) {
			recommendResult = UserApi.getRandomFriends("all",
					10, 1);
		}
		// a trailing "last" marker item renders the footer row
		if (recommendTopChannels != null && recommendTopChannels.size() > 0) {
			POUser c = new POUser();
			c.msg="last";
			recommendTopChannels.add(c);
		}else {
			// A null or empty response becomes an empty list, so onLoadResult shows the no-data
			// footer. The marker is only appended to a non-empty list; for example, 3 users give 4
			// items, and the last is the marker.
			recommendTopChannels = new ArrayList<POUser>(0);
		}
		return recommendTopChannels;
	}

	/**
	 * Both are overwritten each time a user row is bound, so they only hold the last row's
	 * objects.
	 */
	private LinearLayoutManager layoutManager;
	private AttentionAdapter channelAdapter;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder itemHolder = null;
		FooterHolder footerHolder = null;
		// Type 0 is a user row and type 1 is the marker row.
		int type = getItemViewType(position);

		// Holders are reused through the view tag. With getViewTypeCount at 2, the list only
		// recycles a view into a row of the same type, so the tag casts match.
		if (convertView == null) {
			switch (type) {
				case 0:
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_recomattion_like_item, null);
					itemHolder = new ItemHolder(convertView);
					convertView.setTag(itemHolder);
					break;
				case 1:
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.attention_like_footer, null);
					footerHolder = new FooterHolder(convertView);
					convertView.setTag(footerHolder);
					break;
			}
		} else {
			switch (type) {
				case 0:
					itemHolder = (ItemHolder) convertView.getTag();
					break;
				case 1:
					footerHolder = (FooterHolder) convertView.getTag();
					break;
			}
		}

		switch (type) {
			case 0:	
				final POUser user = getItem(position);				
				final List<POChannel> listPoChannel = user.listPoChannel;
				if (user != null && StringUtils.isNotEmpty(user.icon)) {
					ImageLoader.displayImageFromPath(itemHolder.avatar , user.icon);
				}

				itemHolder.avatar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (user != null && StringUtils
								.isNotEmpty(user.suid)) {
							Intent intent = new Intent(
									getActivity(),
									MyPage.class);
							intent.putExtra("suid", user.suid);
							startActivity(intent);
						}
					}
				});

				itemHolder.statusView.setVisibility(View.VISIBLE);
				RelationButtons.bindUserRelation(getActivity(), this,
						itemHolder.statusView, user);
				FeedViewHelper.setVerifiedBadgeLarge(itemHolder.verifiedIcon, user.talent_v, user.sinaV);
				// Each bind creates a new horizontal layout manager and adapter for that row's
				// channel strip.
				layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
				itemHolder.channelList.setLayoutManager(layoutManager);
				channelAdapter = new AttentionAdapter(getActivity());
				channelAdapter.addItems(listPoChannel);
				channelAdapter.setUser(user);
				itemHolder.channelList.setAdapter(channelAdapter);
				break;
			case 1:
				footerHolder.moreText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(),
								FindPeopleAvtivity.class));	
					}
				});
		
				break;
		}
		return convertView;
	}
	
	@Override
	public int getItemViewType(int position) {
		POUser channel = getItem(position);
		// The item whose msg is "last" is the marker row; every other item takes the base class
		// type, which the switch in getView expects to be 0.
		if (StringUtils.equals(channel.msg, "last")) {
			return 1;
		}
		return super.getItemViewType(position);
	}
	@Override
	public int getViewTypeCount() {
		// Two types, matching codes 0 and 1 used in getView.
		return 2;
	}
	
	private class ItemHolder {
		private SimpleDraweeView avatar;
		private ImageView verifiedIcon;
		private TextView statusView;
		private RecyclerView channelList;

		public ItemHolder(View view) {
			avatar = ((SimpleDraweeView) view.findViewById(R.id.icon));
			verifiedIcon = ((ImageView) view.findViewById(R.id.icon_sina_v));
			statusView = ((TextView) view.findViewById(R.id.status));
			channelList = (RecyclerView) view.findViewById(R.id.recyclerView);
		}
	}

	private class FooterHolder {

		private TextView moreText;

		public FooterHolder(View view){
			moreText = (TextView) view.findViewById(R.id.attention_more);;
		}

	}
	
	/**
	 * Receives a result code from AttentionFragment.updateFollowCount; both handlers in this class
	 * ignore every code.
	 */
	public interface ResultCallback{
		public void onResult(int result);
	}

	@Override
	public void onEvent(int relationType, int state, Object obj, String name) {
		// For relation type 1, the rows are redrawn and the parent gets code 2 with obj parsed as
		// an int. obj's string must be an integer or parseInt throws, and the parent must be an
		// AttentionFragment or the cast throws.
		if (relationType == 1) {
			notifyDataChanged();
			((AttentionFragment)getParentFragment()).updateFollowCount(2,Integer.parseInt(obj.toString()),new RecommendFragment.ResultCallback() {
				@Override
				public void onResult(int _i) {
					switch (_i) {
						case 0:
							break;
						case 1:
							
							break;
						case 2:
		
							break;
						default:
							break;
						}
					}
				});
		}
	}

	/**
	 * Count changes reported by the header are forwarded to the parent with code 1.
	 */
	@Override
	public void onCountChanged(int count) {
		((AttentionFragment)getParentFragment()).updateFollowCount(1,count,new RecommendFragment.ResultCallback() {
			@Override
			public void onResult(int _i) {
				switch (_i) {
					case 0:
						break;
					case 1:
						
						break;
					case 2:
	
						break;
					default:
						break;
					}
				}
			});
		}
}
