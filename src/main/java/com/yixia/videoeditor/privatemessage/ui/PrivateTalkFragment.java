/*
 * Shows a one-to-one private chat screen: it loads the conversation from the local database, sends
 * typed messages through MessageApi, polls the server for new messages and pages in older ones on
 * pull-to-refresh. Every background step runs as a ThreadTask whose doInBackground fills or
 * replaces the shared messages list and whose onPostExecute refreshes MessageAdapter and scrolls
 * the ListView. Sending adds our message to the list at once, then writes the server result into
 * the database, reloads the newest rows and swaps them in through reloadedMessages. Polling starts
 * only after InitialLoadTask finishes and stops once onDestroy clears polling. On the fifth send
 * the server is also asked for the follow relation, which may open a dialog offering to follow the
 * other user.
 */
package com.yixia.videoeditor.privatemessage.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.UserFollowApi;
import com.yixia.videoeditor.api.result.RelationResult;
import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.commom.os.ThreadTask;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.DateUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.my.ui.MyPage;
import com.yixia.videoeditor.po.POMessageTalk;
import com.yixia.videoeditor.po.POPrivateMessage;
import com.yixia.videoeditor.po.PrivateMessage.POSendMessage;
import com.yixia.videoeditor.privatemessage.api.MessageApi;
import com.yixia.videoeditor.privatemessage.util.PrivateMessageUtils;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.videoeditor.ui.base.widget.BaseFragment;
import com.yixia.videoeditor.ui.view.AlertDialog2.AlertDialogBuilder;
import com.yixia.videoeditor.ui.view.dialog.base.DialogBuilder;
import com.yixia.videoeditor.ui.view.listview.PullRefreshAndLoadMoreListView;
import com.yixia.videoeditor.ui.view.listview.PullToRefreshListView;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;
import com.yixia.widget.toast.ToastUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads the other user's details from the host activity's intent and casts that activity to
 * PrivateMessageTalkActivity for talkId and isSendBlocked, so it runs only inside that activity.
 */
public class PrivateTalkFragment extends BaseFragment implements OnClickListener {

	private TextView sendButton;
	private EditText inputEdit;

	private PullRefreshAndLoadMoreListView listView;
	private MessageAdapter adapter;

	// 消息列表
	private List<POMessageTalk> messages;

	/**
	 * Written by queryAndSortMessages on a worker thread, then read and cleared by
	 * SendMessageTask.onPostExecute on the UI thread; volatile makes the new reference visible
	 * across the two threads.
	 */
	private volatile List<POMessageTalk> reloadedMessages;

	/**
	 * Row limit for database and server fetches. It grows as pages arrive, so later reloads keep
	 * the pages already loaded: 20 becomes 40 after a reload returns 20 rows.
	 */
	int pageSize = 20;

	/**
	 * The follow prompt. FollowTask uses this shared field to close it after a successful follow.
	 */
	private DialogBuilder dialog;

	private RelativeLayout talkRelative;

	/**
	 * True until the keyboard opens. layoutListener then scrolls to the last message once and sets
	 * this to false, and sets it back to true when the keyboard closes.
	 */
	private boolean scrollPending = true;
	
	/**
	 * The dialog's loading view. FollowTask shows it during the request, and both dialog buttons
	 * ignore taps while it is visible.
	 */
	private RelativeLayout loadingLayout;

	/**
	 * smid of the newest received message found by InitialLoadTask. It is passed with every poll
	 * and latest-messages fetch, and stays empty when none is found.
	 */
	private String lastSmid = "";

	// 首次轮询
	private boolean firstPoll = true;

	// 轮询状态
	private boolean polling = true;

	/**
	 * Counts taps on send, including taps with empty text. The value 5 triggers the relation query
	 * and the follow dialog.
	 */
	private int sendCount = 0;

	/**
	 * Number of rows OlderMessagesTask added at the top. It is used to keep the item that was
	 * first before the load in view.
	 */
	private int newCount;

	/**
	 * Created by startPolling and shut down in onDestroy.
	 */
	private ExecutorService executor;

	/**
	 * Current user's icon, read once in onCreateView and shown beside every message we sent.
	 */
	private String loginIcon;
	
	//对方的suid
	public String targetSuid;
	
	public String nickName;
	
	public String targetIcon;
	
	/**
	 * Trimmed text of the most recent non-empty send.
	 */
	public String lastSentText;
	
	//用于判断是否加V显示
	boolean isV;
	
	/**
	 * Taken from the intent (-1 when absent) and overwritten with the relation returned by
	 * FollowTask.
	 */
	public int followRelation;
	
	//轮训间隔
	private int pollInterval;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only reads intent extras and the current user's icon here. Views are looked up later, in
		// onViewCreated.
		View view = inflater.inflate(R.layout.frament_talk_message, container, false);
		// 读取传入的对方信息
		Intent intent = getActivity().getIntent();
		targetSuid = intent.getStringExtra("suid");
		nickName = intent.getStringExtra("name");
		targetIcon = intent.getStringExtra("icon");
		isV = intent.getBooleanExtra("isV", false);
		followRelation = intent.getIntExtra("followRelation", -1);
		loginIcon = VideoApplication.getCurrentUser().icon;
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Order matters. pollInterval must be set before polling can start, views must exist
		// before listeners are bound, and the adapter must exist before InitialLoadTask attaches
		// it.
		initConfig();

		initViews(view);

		bindListeners();

		adapter = new MessageAdapter();
		
		loadLocalMessages();
	}

	private void loadLocalMessages() {
		InitialLoadTask task = new InitialLoadTask();
		task.execute();
	}

	private void loadMoreMessages() {
		// Runs on pull-down refresh. OlderMessagesTask ends the refresh indicator itself.
		OlderMessagesTask task = new OlderMessagesTask();
		task.execute();
	}

	private void initConfig() {
		VideoApplication vaApp = VideoApplication.getInstance();
		if(vaApp != null && vaApp.remind != null) {
			// listenInterval is in seconds. For example, 20 gives 20000 ms. Without a remind the
			// default is 30000 ms.
			pollInterval = vaApp.remind.listenInterval * 1000;
		} else {
			pollInterval = 30 * 1000;
		}
	}

	private void initViews(View view) {

		sendButton = (TextView) view.findViewById(R.id.message_talk_send);
		inputEdit = (EditText) view.findViewById(R.id.message_talk_edittext);
		inputEdit.setHintTextColor(getResources().getColor(R.color.second_text_color));
		listView = (PullRefreshAndLoadMoreListView) view.findViewById(R.id.my_listview);
		// 关闭越界滚动效果
		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		talkRelative = (RelativeLayout) view.findViewById(R.id.fragment_talk_relative);
		// Hands the input bar to BaseActivity when the host is one; other hosts skip this step.
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).inputLayout = view.findViewById(R.id.message_talk_layout);
		}
	}

	private void bindListeners() {
		sendButton.setOnClickListener(this);
		inputEdit.addTextChangedListener(textWatcher);
		inputEdit.setLongClickable(true);
		// Bottom load-more is turned off, so older history comes in only through the pull-down
		// refresh listener.
		listView.loadMoreEnabled = false;
		listView.refreshLoadMoreState();
		listView.setHeaderBackground(getResources().getColor(R.color.white_trans_100));
		listView.setOnRefreshListener(refreshListener);
		talkRelative.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		// ADJUST_RESIZE shrinks the layout when the keyboard opens, which is the height change
		// layoutListener measures. STATE_HIDDEN keeps the keyboard closed on entry.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titleLeft:
				finishWithAnimation();
				break;
			case R.id.message_talk_send:
				// The host activity can block sending. When it does, the tap is dropped and the
				// typed text stays in the box.
				if(((PrivateMessageTalkActivity)getActivity()).isSendBlocked()){
					return;
				}
				sendMessage();
				break;
		}
	}

	// 填充输入框并重新发送
	private void fillAndSend(String msg) {
		// Empty text is ignored. Otherwise the text is put back into the box so sendMessage reads
		// it exactly as it reads a typed message.
		if (StringUtils.isNotEmpty(msg)) {
			inputEdit.setText(msg);
			sendMessage();
		}
	}

	private void sendMessage() {
		// sendCount rises before the empty check, so a tap with only spaces still counts toward
		// the fifth-send check.
		sendCount++;
		String msg = inputEdit.getText().toString().trim();
		if (StringUtils.isNotEmpty(msg)) {
			lastSentText = msg;
			long currentTimeMillis = System.currentTimeMillis();
			// The item is built as our own message (type 1, flag 0, empty smid) and shown at once.
			// It is not stored here; SendMessageTask later replaces the whole list with rows
			// reloaded from the database.
			POMessageTalk talk = new POMessageTalk();
			talk.loginUserSuid = VideoApplication.getCurrentSuid();
			talk.messageFlag = 0;
			talk.message = msg;
			talk.messageTpye = 1;
			talk.smid = "";
			talk.messageTime = currentTimeMillis;
			talk.talentV = VideoApplication.getCurrentUser().talent_v;
			messages.add(talk);
			adapter.notifyDataSetChanged();
			this.listView.setSelection(messages.size() - 1);
			// The box is cleared only after the text has been copied into talk, which is what the
			// task sends.
			inputEdit.setText("");
			SendMessageTask task = new SendMessageTask();
			task.execute(new POMessageTalk[] { talk });
		}
	}

	private void showTimeLabel(int position, TextView timeLabel) {
		// The first row always shows its time. Each later row shows it only when three or more
		// whole minutes passed since the row above.
		if (position == 0 && messages != null && messages.size() > 0) {
			timeLabel.setVisibility(View.VISIBLE);
			timeLabel.setText(DateUtils.formatPrivateMessageTime(messages.get(0).messageTime, getActivity()));
		} else if (position > 0) {
			long pre = messages.get(position - 1).messageTime;
			long next = messages.get(position).messageTime;
			// Integer division floors the gap to whole minutes. A gap of 179999 ms gives 2 and
			// hides the label; 180000 ms gives 3 and shows it.
			int span = (int) Math.floor((next - pre) / (1000 * 60));
			if (span >= 3) {
				timeLabel.setVisibility(View.VISIBLE);
				timeLabel.setText(DateUtils.formatPrivateMessageTime(next, getActivity()));
			} else {
				timeLabel.setVisibility(View.GONE);
			}
		}
	}

	// 保存到历史消息列表
	private void saveSentMessage(POSendMessage result) {
		// Writes our sent message into the history table. Status 200 stores it as delivered (flag
		// 0) with the server's smid and time. Any other status stores it with flag 1, which
		// MessageAdapter shows with the retry icon, followed by a second row of type 3 holding the
		// error text for that status.
		DbHelper<POMessageTalk> helper = new DbHelper<POMessageTalk>();
		POMessageTalk px = new POMessageTalk();
		POPrivateMessage pm = new POPrivateMessage();
		PrivateMessageTalkActivity talk = ((PrivateMessageTalkActivity) this.getActivity());
		if (result != null) {
			// 处理发送结果
			long messageTime = PrivateMessageUtils.normalizeTimestamp(result.result.create_time);
			if (result.status == 200) {// 服务器存储成功,本地写入消息
				// 发送成功
				px.message = result.result.content;
				px.messageTime = messageTime;
				px.messageTpye = 1;
				px.smid = result.result.smid;
				px.messageFlag = result.status == 200 ? 0 : 1;
				px.suid = this.targetSuid;
				px.talentV = VideoApplication.getCurrentUser().talent_v;
				px.loginUserSuid = VideoApplication.getCurrentSuid();
				helper.create(px);
			} else {// 服务器错误
				px.message = result.result.content;
				px.messageTime = messageTime;
				px.messageTpye = 1;
				px.smid = result.result.smid;
				px.messageFlag = 1;
				px.suid = this.targetSuid;
				px.talentV = VideoApplication.getCurrentUser().talent_v;
				px.loginUserSuid = VideoApplication.getCurrentSuid();
				helper.create(px);
				DbHelper<POMessageTalk> helper2 = new DbHelper<POMessageTalk>();
				px.messageFlag = 1;
				px.message = PrivateMessageUtils.getErrorMessage("" + result.status, this.getActivity());
				// Set one millisecond after the failed message so sorting by time puts the warning
				// directly below it, e.g. 1000 then 1001. Its smid ends in _error_info, which
				// InitialLoadTask skips when choosing lastSmid.
				px.messageTime = messageTime + 1;
				px.messageTpye = 3;
				px.smid = System.currentTimeMillis() + "_error_info";
				px.talentV = 0;
				px.suid = this.targetSuid;
				px.loginUserSuid = VideoApplication.getCurrentSuid();
				helper2.create(px);
			}
		}
	}

	private void savePrivateMessage(POSendMessage result) {
		// Keeps one conversation summary row per pair of logged-in user and target. The row holds
		// the latest text and time plus the target's name, icon and V flag; it is created on the
		// first send and updated on later ones.
		DbHelper<POPrivateMessage> helper2 = new DbHelper<POPrivateMessage>();
		POPrivateMessage pm;
		pm = helper2.query(POPrivateMessage.class, "login", VideoApplication.getCurrentSuid(), "suid", this.targetSuid);
		if (pm == null) {
			DbHelper<POPrivateMessage> helper = new DbHelper<POPrivateMessage>();
			pm = new POPrivateMessage();
			// A new row takes the server's create_time only on status 200; otherwise it uses the
			// current clock.
			if(result != null && result.status == 200){
				pm.sendTime = PrivateMessageUtils.normalizeTimestamp(result.result.create_time);
				pm.message = result.result.content;
			}else {
				pm.sendTime = System.currentTimeMillis();
				pm.message = result.result.content;
			}
			pm.login = VideoApplication.getCurrentSuid();
			pm.icon = this.targetIcon;
			pm.nickName = this.nickName;
			pm.isV = this.isV;
			pm.suid = this.targetSuid;
			helper.create(pm);
		} else {
			DbHelper<POPrivateMessage> helper3 = new DbHelper<POPrivateMessage>();
			HashMap<String, Object> find2 = new HashMap<String, Object>();
			find2.put("login", VideoApplication.getCurrentSuid());
			find2.put("suid", this.targetSuid);
			pm = helper3.query(POPrivateMessage.class, "login", VideoApplication.getCurrentSuid(), "suid", this.targetSuid);
			// The update path always stamps the current clock rather than the server time.
			pm.sendTime = System.currentTimeMillis();
			pm.message = result.result.content;
			pm.login = VideoApplication.getCurrentSuid();
			pm.icon = this.targetIcon;
			pm.nickName = this.nickName;
			pm.isV = this.isV;
			pm.suid = this.targetSuid;
			helper3.update(pm);
		}
	}

	/**
	 * Reloads the newest pageSize rows for this conversation from the database and sorts them
	 * oldest first. The result replaces the list on the UI thread, including the locally added unsent item.
	 */
	private void queryAndSortMessages() {
		DbHelper<POMessageTalk> helper = new DbHelper<POMessageTalk>();
		HashMap<String, Object> find = new HashMap<String, Object>();
		find.put("loginUserSuid", VideoApplication.getCurrentSuid());
		find.put("suid", this.targetSuid);
		List<POMessageTalk> loaded = helper.queryForAll(POMessageTalk.class, find, pageSize, false);
		// pageSize grows by the number of rows read, so a reload of 20 rows lets the next reload
		// read 40.
		if (loaded != null)
			pageSize += loaded.size();
		// The reference is published before sorting, and the sort reorders that same list in
		// place. onPostExecute reads it only after doInBackground has returned.
		reloadedMessages = loaded;
		Collections.sort(loaded, new Comparator<POMessageTalk>() {
			@Override
			public int compare(POMessageTalk p1, POMessageTalk p2) {
				if (p1.messageTime < p2.messageTime) {
					return -1;
				} else if (p1.messageTime == p2.messageTime) {
					return 0;
				} else {
					return 1;
				}
			}
		});
	}

	private void startPolling() {
		// A new pool is made each time polling starts, and only the one loop task is submitted to
		// it.
		executor = Executors.newCachedThreadPool();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				while (true) {
					long now = System.currentTimeMillis();
					// The first check waits 1.5 s; every later check waits pollInterval.
					if (firstPoll) {
						firstPoll = false;
						// 首次轮询,需要进行延时
						SystemClock.sleep(1500l);
					} else {
						SystemClock.sleep(pollInterval);
					}
					// polling is checked only after the sleep, so after onDestroy the loop can
					// sleep a full interval before it leaves. executor.shutdown does not interrupt
					// a running task.
					if (!polling)
						break;
					// Each check is a separate task. The loop does not wait for it to finish
					// before sleeping again.
					NewMessageCheckTask checkTask = new NewMessageCheckTask();
					checkTask.execute();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing polling stops the loop at its next wake-up.
		polling = false;
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// 隐藏软键盘
		InputMethodManager mgr = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mgr != null)
			mgr.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
	}

	//UI事件监听器
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Whitespace-only text counts as empty, which makes the button unclickable and grey.
			String text = s.toString().trim();
			if (StringUtils.isEmpty(text)) {
				sendButton.setClickable(false);
				sendButton.setTextColor(getResources().getColor(R.color.second_text_color));
			} else {
				sendButton.setClickable(true);
				sendButton.setTextColor(getResources().getColor(R.color.title_txt_color));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private PullToRefreshListView.OnRefreshListener refreshListener = new PullToRefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			loadMoreMessages();
		}
	};

	/**
	 * 视图树观察器  用来判断键盘的隐藏或者弹出
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			// The height of the root view that talkRelative does not fill; with ADJUST_RESIZE this
			// grows when the keyboard opens. For example, a 1920 px root over a 1100 px layout
			// gives 820, which is above 700, so the list jumps to its last item once.
			int h = talkRelative.getRootView().getHeight() - talkRelative.getHeight();
			if (h > 700) {
				if (scrollPending) {
					scrollPending = false;
					listView.setSelection(messages.size() - 1);
				}
			} else {
				scrollPending = true;
			}
		}
	};

	
	/**
	 * 异步发送消息
	 */
	class SendMessageTask extends ThreadTask<POMessageTalk, Void, POSendMessage> {

		@Override
		protected POSendMessage doInBackground(POMessageTalk... params) {
			String smid;
			// smid here holds the conversation id from the host activity, not a message id.
			POMessageTalk talk = params[0];
			//发送消息
			
			smid = ((PrivateMessageTalkActivity)getActivity()).talkId;
			POSendMessage result;
			//未提示过且发送到第5条时,附带关系查询
			if (!PreferenceUtils.getBoolean("private_talking_un_follow", false) && sendCount == 5) {
				result = MessageApi.sendMessageWithFlag(smid, talk.message, "relation");
			} else {
				result = MessageApi.sendMessage(smid, talk.message);
			}
			long tm = System.currentTimeMillis();
			// A null reply is replaced by a local result whose content, smid and create_time come
			// from this send. Unless its status is 200, saveSentMessage then records the message
			// as failed and adds a warning row.
			if (result == null) {
				result = new POSendMessage();
				if (result.result == null) {
					result.result = result.new ResultBean();
				}
				result.status = result.status == 0 ? 0 : result.status;
				result.result.smid = System.currentTimeMillis() + "_message";
				result.result.content = talk.message;
				result.result.create_time = tm;
			} else if (result != null) {
				// A reply without a result body gets the same local fields but keeps the status
				// the server sent.
				if (result.result == null) {
					result.result = result.new ResultBean();
					result.status = result.status == 0 ? 0 : result.status;
					result.result.smid = System.currentTimeMillis() + "_message";
					result.result.content = talk.message;
					result.result.create_time = tm;
				}
			}
			// Both database writes finish before queryAndSortMessages reads the rows back, so the
			// reloaded list contains this message with its final flag.
			savePrivateMessage(result);
			saveSentMessage(result);
			queryAndSortMessages();
			return result;
		}

		@Override
		protected synchronized void onPostExecute(POSendMessage result) {
			super.onPostExecute(result);
			// Swaps in the reloaded list. This replaces the item that sendMessage added with its
			// stored row.
			if (reloadedMessages != null) {
				messages = reloadedMessages;
				reloadedMessages = null;
			}
			if (messages != null && messages.size() > 0) {
				adapter.notifyDataSetChanged();
				listView.setSelection(messages.size() - 1);
				// This preference key carries the target's suid, so the dialog is shown at most
				// once per conversation partner.
				boolean hasPrompted = PreferenceUtils.getBoolean("private_talking_un_follow" + targetSuid, false);
				// 判断是否有互粉
				if (result != null && result.result != null && StringUtils.isNotEmpty(result.result.smid) && result.result.relation != -1
						&& (result.result.relation == 0 || result.result.relation == 2) && sendCount == 5 && !hasPrompted) {
					//儲存提示消息是否显示过
					PreferenceUtils.putBoolean("private_talking_un_follow" + targetSuid, true);
					// Shown only when the fifth send got back a non-empty smid and a relation of 0
					// or 2.
					showFriendDialog(getActivity());
				}
			}
		}
	}

	public void showFriendDialog(Context context) {
		// Builds the follow prompt. The close and open buttons act only while loadingLayout is not
		// visible, which blocks repeat taps during FollowTask.
		dialog = new DialogBuilder(context, R.style.DimEnabledDialog, R.layout.private_message_frind_layout).build();
		View view = dialog.getContentView();
		if (view != null) {
			RelativeLayout closeBt = (RelativeLayout) view.findViewById(R.id.close); 
			TextView openBt = (TextView) view.findViewById(R.id.open);
			loadingLayout = (RelativeLayout)view.findViewById(R.id.loading); 
			closeBt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(loadingLayout.getVisibility() != View.VISIBLE)
						dialog.dismiss();
				}
			});
			openBt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(loadingLayout.getVisibility() != View.VISIBLE)
						new FollowTask().execute();
				}
			});
			dialog.show();
		}
	}
	
	public class FollowTask extends ThreadTask<Void, Void, RelationResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the request starts, so the dialog's buttons stay blocked until
			// onPostExecute hides it.
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected RelationResult doInBackground(Void... params) {
			RelationResult result = UserFollowApi.followUser(targetSuid, VideoApplication.getToken(), null);
			return result;
		}

		@Override
		protected synchronized void onPostExecute(RelationResult result) {
			super.onPostExecute(result);
			loadingLayout.setVisibility(View.GONE);
			if (result != null) {
				// Relation 1 or 3 counts as followed and closes the dialog. Any other relation, or
				// a non-200 status, shows the server's message and leaves the dialog open.
				if (result.status == 200) {
					// 请求成功
					if (result.relation == 1 || result.relation == 3) {
						// 关注结果
						ToastUtil.showShortText(getResources().getString(R.string.private_message_follow_sucess));
						dialog.dismiss();
					} else {
						ToastUtil.showShortText(result.msg);
					}
				} else {
					// 请求失败
					ToastUtil.showShortText(result.msg);
				}
				// followRelation is updated from every non-null result, including failures.
				followRelation=result.relation;
			} else {
				// A null result leaves followRelation unchanged.
				ToastUtil.showShortText(getResources().getString(R.string.attention_fail_title));
			}

		}
	}
	
	/**
	 * 异步加载网络上的最新的数据
	 */
	private class MessagesLoadTask extends ThreadTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			PrivateMessageTalkActivity talk = (PrivateMessageTalkActivity) getActivity();
			if (talk != null) {
				// Replaces the whole list with the server's latest messages for this conversation,
				// up to pageSize rows, from a worker thread.
				messages = MessageApi.fetchLatestMessages(talk.talkId, lastSmid,
						getActivity(), pageSize);
				if (messages != null)
					pageSize += messages.size();
			}
			return null;
		}

		@Override
		protected synchronized void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (adapter != null && messages != null && messages.size() > 0) {
				// pageSize has already been raised by this list's size, so the check passes for
				// any non-empty fetch unless pageSize started at zero. For example, 20 rows with
				// pageSize 20 make pageSize 40, and 20 != 40.
				if (messages.size() != pageSize) {
					adapter.notifyDataSetChanged();
					listView.setSelection(messages.size() - 1);
				}
			}
		}
	}

	/**
	 * 异步检查是否有最新消息
	 */
	private class NewMessageCheckTask extends ThreadTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			PrivateMessageTalkActivity talk;
			if (getActivity() != null) {
				talk = (PrivateMessageTalkActivity) getActivity();
				// Without a talkId there is nothing to ask about, so the check reports no new
				// messages.
				if (StringUtils.isNotEmpty(talk.talkId))
					return MessageApi.hasUnreadMessages(talk.talkId, lastSmid, getActivity());
				else
					return false;
			}
			return false;
		}

		@Override
		protected synchronized void onPostExecute(Boolean result) {
			// A true result starts MessagesLoadTask from the UI thread. False does nothing until
			// the next poll.
			if (result) {
				MessagesLoadTask task = new MessagesLoadTask();
				task.execute();
			}
		}
	}

	private class InitialLoadTask extends ThreadTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			DbHelper<POMessageTalk> helper = new DbHelper<POMessageTalk>();
			HashMap<String, Object> find = new HashMap<String, Object>();
			find.put("loginUserSuid", VideoApplication.getCurrentSuid());
			find.put("suid", targetSuid);
			// Reads up to pageSize rows for this pair of users and sorts them with
			// PrivateMessageUtils.sortTalksByTime.
			messages = helper.queryForAll(POMessageTalk.class, find, pageSize, false);
			messages = PrivateMessageUtils.sortTalksByTime(messages);
			// The loop inspects items from the end (index count-1-i) and stops after the first
			// type-2 item that passes the smid checks, storing its smid in lastSmid.
			final int count = messages.size();
			boolean find2 = false;
			for (int i = 0; i < count; i++) {
				if (messages.get(count - 1 - i).messageTpye == 2 && StringUtils.isNotEmpty(messages.get(i).smid)
						&& !messages.get(count - 1 - i).smid.contains("error_info")) {
					lastSmid = messages.get(count - 1 - i).smid;
					find2 = true;
				}
				if (find2)
					break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The adapter is attached only now, after messages has been filled. Polling likewise
			// starts only after this first load.
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
			if (messages != null && messages.size() > 0) {
				listView.setSelection(messages.size() - 1);
			}
			startPolling();
		}
	}

	private class OlderMessagesTask extends ThreadTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			PrivateMessageTalkActivity talk = (PrivateMessageTalkActivity) getActivity();
			if (messages != null && messages.size() > 0) {
				// The top item's smid is sent as the paging anchor, and the request asks for
				// pageSize + 20 rows.
				String maxSmid = messages.get(0).smid;
				List<POMessageTalk> msgs = MessageApi.fetchOldMessages(talk.talkId, maxSmid, targetSuid, pageSize + 20, getActivity());
				// A list of a different size replaces messages; an equal size means nothing older
				// was found. For example, 20 rows shown and 40 fetched gives newCount 20.
				if (msgs != null && msgs.size() != messages.size()) {
					newCount = msgs.size() - messages.size();
					messages = msgs;
					// pageSize is set to the new size, so the next pull asks for 20 more rows than
					// are now shown.
					pageSize = messages.size();
					return true;
				} else if (msgs != null && msgs.size() == messages.size()) {
					return false;
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean isNew) {
			if (isNew) {
				if (newCount != messages.size()) {
					adapter.notifyDataSetChanged();
					// Selecting index newCount brings the item that was first before the load into
					// view; with 20 new rows, the old first item is now at index 20.
					listView.setSelection(newCount);
					listView.onRefreshComplete();
				}
			} else {
				listView.onRefreshComplete();
			}
		}
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getViewTypeCount() {
			// ListView requires view types from 0 to count - 1. The messageTpye values 1, 2 and 3
			// fit under 4.
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			return messages.get(position).messageTpye;
		}

		@Override
		public int getCount() {
			return messages == null ? 0 : messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
			OtherMessageHolder otherHolder = null;
			WarningHolder w = null;
			final int type = getItemViewType(position);
			MyMessageHolder holder = null;
			// A recycled view already carries the holder for this type, because ListView passes
			// back only views of the same view type.
			if (convertView != null) {
				switch (type) {
					case 1:
						holder = (MyMessageHolder) convertView.getTag();
						break;
					case 2:
						otherHolder = (OtherMessageHolder) convertView.getTag();
						break;
					case 3:
						w = (WarningHolder) convertView.getTag();
						break;
				}
			} else {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				switch (type) {
					case 1:
						convertView = inflater.inflate(R.layout.item_message_me, null);
						holder = new MyMessageHolder();
						holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.me_icon);
						holder.content = (TextView) convertView.findViewById(R.id.message_item_me);
						holder.time = (TextView) convertView.findViewById(R.id.me_time);
						holder.errorIcon = (ImageView) convertView.findViewById(R.id.err_send_tv);
						holder.verifiedIcon = (ImageView) convertView.findViewById(R.id.v);
						convertView.setTag(holder);
						break;
					case 2:
						convertView = inflater.inflate(R.layout.item_message_other, null);
						otherHolder = new OtherMessageHolder();
						otherHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.other_icon);
						otherHolder.verifiedIcon = (ImageView) convertView.findViewById(R.id.v);
						otherHolder.content = (TextView) convertView.findViewById(R.id.message_item_other);
						otherHolder.time = (TextView) convertView.findViewById(R.id.other_time);
						convertView.setTag(otherHolder);
						break;
					case 3:
						convertView = inflater.inflate(R.layout.item_message_warming, null);
						w = new WarningHolder();
						w.text = (TextView) convertView.findViewById(R.id.message_warning);
						convertView.setTag(w);
						break;
				}
			}
			// Only our own messages have a holder with a retry icon. Its tag holds the current
			// position, which the click handler reads.
			final ImageView errorIcon = holder == null ? null : holder.errorIcon;
			if (errorIcon != null) {
				errorIcon.setTag(position);
			}

			if (errorIcon != null) {
				errorIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final int clickPosition = (Integer) v.getTag();

						new AlertDialogBuilder(getActivity()).setTitle(getActivity().getString(R.string.hint))
								.setMessage(getActivity().getString(R.string.private_message_make_send_again))
								.setNegativeButton(getActivity().getString(R.string.lable_cancel), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).setPositiveButton(getActivity().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Removes the failed message and the row after it
										// (normally its _error_info warning) from the database and
										// from the list, then sends the text again.
										POMessageTalk talk = messages.get(clickPosition);
										String lastMsg = talk.message;
										String lastMsgSmid = talk.smid;
										String curMsgSmid = "";
										if (messages.size() > clickPosition + 1) {
											POMessageTalk curMsg = messages.get(clickPosition + 1);
											curMsgSmid = curMsg.smid;
										}
										DbHelper<POMessageTalk> r, del;
										POMessageTalk rmtalk;
										r = new DbHelper<POMessageTalk>();
										del = new DbHelper<POMessageTalk>();
										rmtalk = del.query(POMessageTalk.class, "loginUserSuid", VideoApplication.getCurrentSuid(), "smid",
												lastMsgSmid);
										if (rmtalk != null) {
											r = new DbHelper<POMessageTalk>();
											r.remove(POMessageTalk.class, "loginUserSuid", VideoApplication.getCurrentSuid(), "smid",
													lastMsgSmid);
										}
										// Both smids were read before any removal. Removing at
										// clickPosition twice takes out the failed row and then
										// the row that slid into its place, e.g. the rows at 5 and
										// 6.
										if (messages.size() > clickPosition) {
											messages.remove(clickPosition);
										}
										DbHelper<POMessageTalk> r2, del2;
										POMessageTalk rmtalk2;
										r2 = new DbHelper<POMessageTalk>();
										del2 = new DbHelper<POMessageTalk>();
										rmtalk2 = del2.query(POMessageTalk.class, "loginUserSuid", VideoApplication.getCurrentSuid(), "smid",
												curMsgSmid);
										if (rmtalk2 != null) {
											r2 = new DbHelper<POMessageTalk>();
											r2.remove(POMessageTalk.class, "loginUserSuid", VideoApplication.getCurrentSuid(), "smid",
													curMsgSmid);
										}
										if (messages.size() > clickPosition) {
											messages.remove(clickPosition);
										}
										// fillAndSend adds the message again at the end and starts
										// a new SendMessageTask, which also counts toward
										// sendCount.
										fillAndSend(lastMsg);
										dialog.dismiss();
									}
								}).create().show();
					}
				});
			}

			final ImageView myIcon = holder == null ? null : holder.icon;
			if (myIcon != null) {
				// Our own avatar opens the current user's page; the other user's avatar below
				// opens targetSuid's page.
				myIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), MyPage.class);
						intent.putExtra("suid", VideoApplication.getCurrentSuid());
						intent.putExtra("nick", VideoApplication.getNickName(""));
						startActivity(intent);
					}
				});
			}
			final ImageView otherIcon = otherHolder == null ? null : otherHolder.icon;
			if (otherIcon != null) {
				otherIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), MyPage.class);
						intent.putExtra("suid", targetSuid);
						intent.putExtra("nick", nickName);
						startActivity(intent);
					}
				});
			}

			switch (type) {
				case 1:
					if (holder != null) {
						holder.content.setText(messages.get(position).message);
						// Flag 0 hides the retry icon; any other flag, such as the 1 stored on
						// failure, shows it.
						if (messages.get(position).messageFlag == 0) {
							holder.errorIcon.setVisibility(View.GONE);
						} else {
							holder.errorIcon.setVisibility(View.VISIBLE);
						}
						// 时间处理
						showTimeLabel(position, holder.time);
						// 头像处理
						if (StringUtils.isNotEmpty(loginIcon)) {
							ImageLoader.displayImageFromPath(holder.icon, loginIcon);
						}
						// 处理是否加V
						FeedViewHelper.setVerifiedBadgeBig(holder.verifiedIcon, messages.get(position).talentV);
					}
					break;
				case 2:
					if (otherHolder != null) {
						otherHolder.content.setText(messages.get(position).message);
						// 时间处理
						showTimeLabel(position, otherHolder.time);
						// 头像处理
						if (StringUtils.isNotEmpty(messages.get(position).icon)) {
							ImageLoader.displayImageFromPath(otherHolder.icon, messages.get(position).icon);
						}
						// 处理是否加V
						FeedViewHelper.setVerifiedBadgeBig(otherHolder.verifiedIcon, messages.get(position).talentV);
					}
					break;
				case 3:
					if (w != null) {
						w.text.setText(messages.get(position).message);
					}
					break;
			}
			}catch (Exception e){
			}
			// Exceptions thrown while binding above are caught, and the view is returned as it
			// stands.
			return convertView;
		}
	}

	/**
	 * Views of one row for a message we sent, stored as the row's tag so recycled rows skip
	 * findViewById.
	 */
	private class MyMessageHolder {
		public SimpleDraweeView icon;
		public TextView content;
		public TextView time;
		public ImageView errorIcon;
		public ImageView verifiedIcon;
	}

	/**
	 * Views of one received-message row, stored as the row's tag for reuse.
	 */
	private class OtherMessageHolder {
		public SimpleDraweeView icon;
		public ImageView verifiedIcon;
		public TextView content;
		public TextView time;
	}

	/**
	 * The single text view of a type-3 warning row.
	 */
	private class WarningHolder {
		public TextView text;
	}

}
