/*
 * Runs the screen where a recorded video gets a title, description, cover, topics, @-mentions and
 * share toggles before it is saved as a draft or published. The activity holds the views and
 * forwards user actions to a PublishPresenter2 built over record and media. The presenter reports
 * back through the PublishListener methods, such as setTitle, setTopics, showCoverPreview and
 * showDraftSaved. Child screens are opened with request codes 200, 303, 10045, 10000 and 900, and
 * onActivityResult sends each result back into the presenter or the description field. Publishing
 * validates the text, then either saves a draft when offline or registers and starts the upload on
 * a ThreadTask. The keyboard flags, pending-focus flags and scrollOffset are shared by the touch,
 * focus, scroll and keyboard callbacks to keep the description field in view.
 */
package com.yixia.videoeditor.recorder.ui.publish;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.mprecord.base.MpRecordBaseActivity;
import com.yixia.mprecord.helper.RecordStats;
import com.yixia.mprecord.helper.SoftKeyboardWatcher;
import com.yixia.upload.util.UploaderLauncher;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.analytics.StatsTracker;
import com.yixia.videoeditor.api.UserFollowApi;
import com.yixia.videoeditor.base.common.helper.LoginHelper;
import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.commom.log.FileLogger;
import com.yixia.videoeditor.commom.os.ThreadTask;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.ConvertUtils;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.FileUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.login.account.LoginUtil;
import com.yixia.videoeditor.po.Reward.PORewardUpload;
import com.yixia.videoeditor.recorder.ui.AtActivity;
import com.yixia.videoeditor.recorder.ui.LocalImageActivity;
import com.yixia.videoeditor.recorder.ui.PublishTopicActivity;
import com.yixia.videoeditor.share.utils.FeedUtils;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import com.yixia.videoeditor.ui.helper.DraftsHelper;
import com.yixia.videoeditor.ui.helper.EmoticonHelper;
import com.yixia.videoeditor.ui.helper.UploaderHelper;
import com.yixia.videoeditor.ui.find.InternalBrowserActivity;
import com.yixia.videoeditor.ui.reward.RewardDetailAvtivity2;
import com.yixia.videoeditor.ui.view.AlertDialog2;
import com.yixia.videoeditor.ui.view.EditImageDialog;
import com.yixia.videoeditor.ui.view.PublishTopicView;
import com.yixia.widget.toast.ToastUtil;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click, focus, keyboard and presenter listener, so every callback below runs on
 * this one instance and shares its fields.
 */
public class NewRecorderPublishActivity extends MpRecordBaseActivity implements View.OnClickListener,
        View.OnFocusChangeListener, SoftKeyboardWatcher.KeyboardListener, PublishListener {

    private ScrollView contentScroll;
    private LinearLayout rootLayout;
    private LinearLayout setCoverLayout;
    private ImageView atIcon;
    private ImageView topicIcon;
    private EditText titleEdit;
    private EditText descEdit;
    private TextView saveDraftView;
    private LinearLayout publishLayout;
    private TextView titleCountView;
    private TextView descCountView;
    private SimpleDraweeView coverImage;
    private RelativeLayout coverLayout;
    private RelativeLayout descFunLayout;
    private PublishTopicView topicView;
    private ImageView wxCircleIcon;
    private ImageView weiboIcon;
    private EditImageDialog actionDialog;
    private LinearLayout publishTipLayout;
    private CheckBox attentionCheck;
    private int screenWidth;
    private int screenHeight;
    private LinearLayout shareLayout;
    /**
     * Scroll threshold in pixels, 123dp at first. getDescScrollY replaces it with the vertical
     * centre of descFunLayout, and onFocusChange and scrollListener compare the scroll position
     * against it minus 10px.
     */
    private int scrollOffset = ConvertUtils.toPixelsFromDp(VideoApplication.getAppContext(), 123.0F);
    /**
     * Set after an @-mention is inserted. The next time scrollListener sees the view scrolled past
     * the threshold, it moves the cursor to the end of the description and clears this flag.
     */
    private boolean pendingDescScroll = false;


    /**
     * One launcher per screen. The background publish task uses it to start the upload.
     */
    UploaderLauncher uploader = new UploaderLauncher();
    private PublishPresenter presenter;
    Dialog loadingDialog;
    private PORewardUpload rewardInfo;
    /**
     * 0 until a cover is picked, 1 after a screenshot result (10045), 2 after a gallery result
     * (10000). The value is passed to both stats calls.
     */
    private int coverSource = 0;//封面图来源
    private View bottomView;
    private AlertDialog2 backDialog;

    /**
     * Created while the activity is constructed, so it is bound to the main looper. The Timer
     * callbacks below post view work through it.
     */
    private Handler handler = new Handler();
    /**
     * Set when the @ screen returns data. onResume consumes it once to refocus the description and
     * raise the keyboard.
     */
    private boolean pendingFocus = false;

    @Override
    protected int getLayoutId() {
        return R.layout.recorder_publish_activity;
    }

    /**
     * Places the bottom layout over the whole content as an extra full-size layer after the normal
     * layout is set.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bottomView = View.inflate(this, R.layout.recorder_publish_bottom_layout, null);
        bottomView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass of the overlay and hides the share row while
                // keyboardShown is true. Because it runs on each pass, the row follows the
                // keyboard state without a separate call.
                shareLayout.setVisibility(keyboardShown ? View.GONE : View.VISIBLE);
                Log.e("singleKeyBordLayout", bottomView.getTop() + "");
                Log.e("singleKeyBordLayout", bottomView.getBottom() + "");
                Log.e("singleKeyBordLayout", bottomView.getHeight() + "");

            }
        });
        addContentView(bottomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void initViews() {
        coverImage = (SimpleDraweeView) findView(R.id.iv_cover);
        rootLayout = (LinearLayout) findView(R.id.ll_root);
        setCoverLayout = (LinearLayout) findView(R.id.ll_set_cover);
        coverLayout = (RelativeLayout) findView(R.id.rl_cover);
        descFunLayout = (RelativeLayout) findView(R.id.rl_desc_fun);
        atIcon = (ImageView) findView(R.id.iv_at);
        topicIcon = (ImageView) findView(R.id.iv_topic);
        contentScroll = (ScrollView) findView(R.id.sv_content);
        titleEdit = (EditText) findView(R.id.edit_title);
        descEdit = (EditText) findView(R.id.edit_desc);
        saveDraftView = (TextView) findView(R.id.tv_save_draft);
        publishLayout = (LinearLayout) findView(R.id.ll_publish);
        titleCountView = (TextView) findView(R.id.tv_title_left_count);
        descCountView = (TextView) findView(R.id.tv_desc_left_count);
        publishTipLayout = (LinearLayout) findView(R.id.ll_up_main);
        shareLayout = (LinearLayout) findView(R.id.ll_share);


        descEdit.setOnFocusChangeListener(this);

        contentScroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

        weiboIcon = (ImageView) findView(R.id.iv_weibo);
        wxCircleIcon = (ImageView) findView(R.id.iv_wx_circle);
        //话题组件
        topicView = (PublishTopicView) findView(R.id.topicView);
        attentionCheck = (CheckBox) findView(R.id.cb_attention);

        titleEdit.clearFocus();
        titleText.setText(getString(R.string.record_publish_title));
        titleRightText.setText(getString(R.string.recorder_publish_how_up_main));
        titleRightText.setTextColor(getResources().getColor(R.color.recorder_publish_how_up_main));
        // Pushes the share row down to 80dp above the screen bottom, so it needs prepare to have
        // set screenHeight. For example, with screenHeight 1920 at density 3 the top padding is
        // 1920 − 240 = 1680.
        shareLayout.setPadding(0, screenHeight - ConvertUtils.toPixelsFromDp(this, 80.0F), 0, 0);

    }

    @Override
    protected void initListeners() {
        // The presenter must exist before the text watchers are created, because the watchers come
        // from it. setupPresenter then loads the record, so the watchers are already attached when
        // that data arrives.
        presenter = new PublishPresenter2(this, this, new PublishModelImpl(record, media));
        layoutCover();
        descEdit.addTextChangedListener(presenter.createDescWatcher(descEdit));
        titleEdit.addTextChangedListener(presenter.createTitleWatcher(titleEdit));


        // The weibo toggle is handled first and the saved share settings are restored after it.
        // Whatever restoreShareSettings writes therefore becomes the final state.
        presenter.onWeiboClicked();
        presenter.restoreShareSettings();
        setupPresenter();


    }

    private void setupPresenter() {
        //视频中心线所处的位置，占比
        int targetWidth = media.videoWidth * 9 / 16;
        // Gives the top offset of a centred 16:9 band as a fraction of video height. For
        // 1080×1920, targetWidth = 1080×9/16 = 607 in integer math, and topHeight = (960 −
        // 303.5)/1920 ≈ 0.342.
        float topHeight = (media.videoHeight / 2.0F - targetWidth / 2.0F) / media.videoHeight;
        presenter.onSeekProgress(topHeight);

        // rewardInfo comes from initParams and may be null here.
        presenter.loadRecord(record, rewardInfo);

        //非草稿导入且未提示过则发送Toast
        if (record.from != 6 && !PreferenceUtils.getBoolean(this, "record", "isRecorderSaveDraft", false)) {
            ToastUtil.showShortTextInContext(this, getString(R.string.recorder_publish_save_local));
            // Storing the flag right after the toast limits it to the first non-draft visit on
            // this device.
            PreferenceUtils.putBoolean(this, "record", "isRecorderSaveDraft", true);
        }
    }


    @Override
    protected void prepare() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        screenWidth = DeviceUtils.getScreenWidth(this);
        screenHeight = DeviceUtils.getScreenHeight(this);
    }

    @Override
    protected void initData() {
        //封面
        coverImage.setOnClickListener(this);
        setCoverLayout.setOnClickListener(this);
        //@操作
        atIcon.setOnClickListener(this);
        //选择话题点击事件
        topicIcon.setOnClickListener(this);
        //简介TextView
        descEdit.setOnClickListener(this);
        //微博分享
        weiboIcon.setOnClickListener(this);
        //朋友圈分享
        wxCircleIcon.setOnClickListener(this);
        //保存为草稿
        saveDraftView.setOnClickListener(this);
        //发布
        publishLayout.setOnClickListener(this);

        //上首页说明
        titleRightText.setOnClickListener(this);
        //返回
        titleLeftText.setOnClickListener(this);

        topicView.setmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除选中的话题
                TextView textView = (TextView)v;
                // Each topic chip's label is its topic text, so the text is used as the key for
                // removal.
                presenter.removeTopic(textView.getText().toString());
            }
        });


        //添加键盘状态监听
        new SoftKeyboardWatcher(this, rootLayout, this);

        // The same listener serves both fields. It records which one was touched last so that
        // field gets focus back when the keyboard reappears.
        descEdit.setOnTouchListener(touchListener);
        titleEdit.setOnTouchListener(touchListener);

        contentScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the keyboard is up, a touch on the scroll area hides it and consumes the
                // event, so the scroll view does not scroll on that touch.
                if (keyboardShown) {
                    hideKeyboard(descEdit);
                    return true;
                }
                return false;
            }
        });


    }

    @Override
    protected void initParams() {
        // Null when the "reward" extra is absent. In that case exitPublish goes to the tab screen,
        // and the reward-only steps in publishVideo are skipped.
        rewardInfo = (PORewardUpload)getIntent().getSerializableExtra("reward");
    }

    @Override
    public void showCoverPreview(String coverPath) {
        // Passing true asks the loader to refresh, so a new file at the same path is shown instead
        // of a cached image.
        ImageLoader.displayImageRefresh(coverImage, ImageLoader.localFileUri(coverPath), true);
    }

    /**
     * 设置封面为 16/9
     */
    public void layoutCover() {

        ViewGroup.LayoutParams ivLayout = coverLayout.getLayoutParams();
        ivLayout.width = screenWidth;
        // Forces 16:9 at full screen width. For example, 1080 gives (1080×9)/16 = 607 in integer
        // division.
        ivLayout.height = (ivLayout.width * 9) / 16;

        coverLayout.setLayoutParams(ivLayout);
    }

    @Override
    public void refresh() {
        // The dialog is created once and reused, but a new click listener is set each time refresh
        // is called.
        if (actionDialog == null) {
            actionDialog = new EditImageDialog(this, R.style.ListDialog);
        }
        actionDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_video_interception:
                        // A screenshot needs the video file. If record.targetPath is missing, only
                        // a failure toast is shown.
                        if (FileUtils.fileExists(record.targetPath)) {
                            // Reuses this activity's own intent, so its extras go along, adds the
                            // media and the presenter's current record, and retargets it at the
                            // screenshot screen.
                            Intent captureVideoLayer = getIntent();
                            captureVideoLayer.putExtra("extra_media_object", media);
                            captureVideoLayer.putExtra("extra_record", presenter.getRecord());
                            captureVideoLayer.setClass(NewRecorderPublishActivity.this, RecorderScreenshotActivity.class);
                            startActivityForResult(captureVideoLayer, 10045);
                        } else {
                            ToastUtil.showShortText("获取失败！");
                        }
                        break;
                    case R.id.tv_local_upload:
                        Intent localIntent = new Intent(NewRecorderPublishActivity.this, LocalImageActivity.class);
                        // Tells the gallery screen where to write the cover. The 10000 result
                        // reads the same derived path, so the two string replacements must stay
                        // identical.
                        localIntent.putExtra("path", record.targetPath.replace(".mp4", ".png"));
                        startActivityForResult(localIntent, 10000);
                        break;

                    default:
                        actionDialog.dismiss();
                        break;
                }
            }
        });
        if (actionDialog != null)
            actionDialog.showAt(Gravity.BOTTOM);
    }

    @Override
    public void setWeiboChecked(boolean selected) {
        weiboIcon.setSelected(selected);
    }

    @Override
    public boolean isWeiboUnavailable() {
        // Returns the weibo icon's selected state, which is the same flag setWeiboChecked writes.
        return weiboIcon.isSelected();
    }

    @Override
    public void setWeixinChecked(boolean selected) {
        wxCircleIcon.setSelected(selected);
    }

    @Override
    public boolean isWeixinChecked() {
        return wxCircleIcon.isSelected();
    }

    @Override
    public void setTopics(List<String> topics) {
        // Null and empty lists both hide the topic row.
        if (topics != null && topics.size() > 0) {
            topicView.setData(this, topics);
            topicView.setVisibility(View.VISIBLE);
        } else {
            topicView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLocation(String topic) {
    }

    @Override
    public void setReadOnly(boolean visibility) {
        // The checkbox's visibility also controls whether the follow call runs and whether the
        // stats attention flag can be 1.
        if (visibility) {
            attentionCheck.setVisibility(View.VISIBLE);
        } else {
            attentionCheck.setVisibility(View.GONE);
        }

    }


    @Override
    public void showDraftSaved(boolean needExitPublish) {
        // Only a call with needExitPublish false toasts, tracks and leaves. The draft button calls
        // saveDraft(false); the offline publish path calls saveDraft(true) and then shows its own
        // dialog.
        if (!isFinishing()) {
            if (!needExitPublish) {
                ToastUtil.showShortText(getString(R.string.video_drafts_save_success));
                // 1 only when the checkbox is both visible and checked, so a hidden, checked box
                // still counts as 0.
                int attentationFlag = attentionCheck.getVisibility() == View.VISIBLE && attentionCheck.isChecked() ? 1
                        : 0;
                // Any exception from stats is swallowed, so a failed tracking call never blocks
                // the exit below.
                try {
                    StatsTracker.getInstance().trackVideoPublish(presenter.getRecord(), 1, record.duration, "",
                            attentationFlag, coverSource, "", "0", String.valueOf(FileUtils.getFileSize(presenter.getRecord().targetPath)));
                } catch (Exception e) {
                }
                exitPublish(false, true);
            }
        }
    }


    @Override
    public void showTitleHint(boolean mMaxTitle, String textNum) {
        if (StringUtils.isNotEmpty(textNum)) {
            // An empty count string hides the title counter. A non-empty one shows it, coloured as
            // over-limit when mMaxTitle is true.
            titleCountView.setVisibility(View.VISIBLE);
            titleCountView.setText(textNum);
            titleCountView.setTextColor(mMaxTitle ? getResources().getColor(R.color.recorder_publish_title_over) : getResources()
                    .getColor(R.color.color_919191));
        } else {
            titleCountView.setVisibility(View.GONE);
        }

    }

    @Override
    public void showDescHint(boolean mMaxDesc, String textNum) {
        // Unlike the title counter, an empty count leaves the description counter as it was.
        if (StringUtils.isNotEmpty(textNum)) {
            descCountView.setVisibility(View.VISIBLE);
            descCountView.setText(textNum);
            descCountView.setTextColor(mMaxDesc ? getResources().getColor(R.color.recorder_publish_title_over) : getResources()
                    .getColor(R.color.color_919191));
        }
    }

    @Override
    public void setTitle(String title) {
        titleEdit.setText(title);
    }

    @Override
    public void setDesc(String desc) {
        descEdit.setText(desc);

    }


    /**
     * Calls finish first, then starts the next screen. With a reward it returns to that reward's
     * detail; otherwise it goes to the tab activity, opening the drafts tab when saveToDraft is
     * true.
     */
    protected void exitPublish(boolean saveToDraft, boolean isSinglePublish) {
        finish();
        if (rewardInfo != null) {
            Intent intent = new Intent(this, RewardDetailAvtivity2.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("rewardID", rewardInfo.rewardId);
            startActivity(intent);
        } else {
            if (isSinglePublish) {
                // Called after finish, so the animation applies to this screen's exit. A single
                // publish only slides out; other exits also animate the incoming screen.
                overridePendingTransition(0, R.anim.recorder_bottom_out);
            } else {
                overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_out_shareactivity);
            }
            Intent intent = new Intent();
            intent.setClass(this, FragmentTabsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("from", "ShareVideoActivity");
            intent.putExtra("keep", true);
            if (saveToDraft) {
                intent.putExtra("to", "FragmentDraft");
            }
            // Stats are reset only on the tab-screen exit. The reward exit leaves them untouched.
            StatsTracker.getInstance().reset();
            startActivity(intent);
		}

    }

    @Override
    public void onClick(View v) {
        // Any click except on the tip itself hides the tip. It also stores the flag, so
        // showPublishTip no longer shows it on resume.
        if (v.getId() != R.id.ll_up_main && publishTipLayout.getVisibility() == View.VISIBLE) {
            publishTipLayout.setVisibility(View.GONE);
            PreferenceUtils.putBoolean(this, "record", "isPublishTip", true);
        }
        switch (v.getId()) {
            case R.id.titleLeft:
                onBackPressed();
                break;
            case R.id.titleRightTextView:
                // Closes the cover dialog if one exists before opening the browser on top.
                if (actionDialog != null) {
                    actionDialog.dismiss();
                }
                Intent intent = new Intent(this, InternalBrowserActivity.class);
                intent.putExtra("url", "http://wap.publisher.example/activity/index/OsaK2jRKD94_");
                startActivity(intent);
                break;
            case R.id.iv_cover:
            case R.id.ll_set_cover: // 设置封面
                // The cover image and the set-cover row do the same thing: ask the presenter to
                // refresh, which can bring up the cover dialog through refresh().
                presenter.refreshView();
                break;
            case R.id.edit_desc:
                // The 200ms delay lets the focus and keyboard changes settle before the scroll
                // view is moved to the description position.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("edit_desc", "scroll to...");
                        contentScroll.scrollTo(0, getDescScrollY());
                    }
                }, 200);
                break;
            case R.id.iv_at: // at
                hideKeyboard(descEdit);
                // Hides the keyboard before leaving. The @ result comes back under request code
                // 200.
                startActivityForResult(new Intent(this, AtActivity.class), 200);
                break;
            case R.id.iv_topic: // topic
                // Twenty topics is the cap. At that count, a toast is shown instead of the topic
                // picker.
                if (presenter.getRecord().topics.size() >= 20) {
                    ToastUtil.showShortTextInContext(this, getString(R.string.share_video_topic_max20));
                } else {
                    startActivityForResult(new Intent(this, PublishTopicActivity.class), 303);
                    overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_out);
                }
                break;
            case R.id.iv_weibo: // 微博
                presenter.onBindWeiboClicked();
                break;

            case R.id.iv_wx_circle: //微信朋友圈
                presenter.onWeixinFriendClicked();
                break;
            case R.id.tv_save_draft: // 保存草稿
                // Title and description are copied into the presenter's record first, so the draft
                // holds the text typed so far.
                presenter.saveTitleDesc(titleEdit.getText().toString(), descEdit.getText().toString());
                presenter.saveDraft(false);
                break;
            case R.id.ll_publish: //发布视频
                onPublishClicked();
                break;

        }
    }


    @Override
    public void onResume() {
        super.onResume();


        showPublishTip();
        // The flag is cleared before the delayed work, so a second resume does not repeat it.
        if (pendingFocus) {
            pendingFocus = false;

            Log.e("devlog", "onResume - onResume");
            descEdit.requestFocus();
            // Focus is requested now and again after 200ms. Then showKeyboard raises the keyboard,
            // and the cursor moves to the end of the text.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    descEdit.requestFocus();
                    showKeyboard(descEdit);

                    descEdit.setSelection(descEdit.getText().length());

                }
            }, 200);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match the startActivityForResult calls: 200 @ screen, 303 topic picker,
        // 10045 screenshot, 10000 gallery, 900 weibo binding.
        switch (requestCode) {
            case 200:
                if (data != null) {
                    // Any @ result, even an empty one, triggers the refocus in onResume.
                    pendingFocus = true;
                    String at = data.getStringExtra("at");
                    Editable editable = descEdit.getText();
                    // The mention is appended at the end of the description, not at the cursor.
                    int start = editable.length();
                    editable.insert(start, at);
                    CharSequence charSequence = descEdit.getText();
                    String content = charSequence.toString();
                    // Setting the text again replaces it with a copy carrying emoticon spans,
                    // which moves the cursor. pendingDescScroll restores it to the end once the
                    // view scrolls back down.
                    if (!StringUtils.isEmpty(at)) {
                        CharSequence styledContent = EmoticonHelper.addEmoticonSpans(this, content);
                        descEdit.setText(styledContent);
                        pendingDescScroll = true;
                        contentScroll.scrollTo(0, 0);

                    }
                }
                break;
            case 303:
                if (data != null) {
                    // Topic text is trimmed before the presenter receives it.
                    presenter.addTopic(data.getStringExtra("topic").trim());
                }
                break;


            case 10045:
                if (data != null) {
                    // The screenshot screen returns its cover path under the "cover" extra.
                    coverSource = 1;
                    String path = data.getStringExtra("cover");
                    presenter.setCoverPath(path);
                }
                break;
            // Handled only when the gallery screen reports success: the cover is taken from the
            // .png next to the video, where the gallery screen was told to write it.
            case 10000: //打开用户图库
                if (resultCode == Activity.RESULT_OK) {
                    coverSource = 2;
                    presenter.setCoverPath(record.targetPath.replace(".mp4", ".png"));
                }
                break;
            case 900:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        setWeiboChecked(true);
                        presenter.setWeiboSelected(true);
                        // Every branch calls super once and returns, so the shared super call
                        // after the switch is not reached a second time.
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    case Activity.RESULT_CANCELED:
                        setWeiboChecked(false);
                        presenter.setWeiboSelected(false);
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                }
        }
        // Request codes not listed above, and the cases that break, reach super through this line.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Intentionally empty; onKeyboardHeightChanged does all the keyboard handling.
     */
    @Override
    public void onKeyboardVisibilityChanged(boolean visible, int height) {
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && v.getId() == R.id.edit_desc) {
            // When the description gains focus above the threshold, the click path runs. That
            // hides the tip and schedules the scroll that brings the field into view.
            if (contentScroll.getScrollY() < scrollOffset - 10) {
                onClick(v);
            }
        }
    }

    private boolean keyboardShown = false;

    /**
     * Focuses the description whenever the content is scrolled past scrollOffset − 10. Together
     * with onFocusChange, this ties focus to the scroll position in both directions.
     */
    ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            Log.e("onScrollChanged", "onScrollChanged" + contentScroll.getScrollY());
            if (contentScroll.getScrollY() > scrollOffset - 10) {
                descEdit.requestFocus();
                if (pendingDescScroll) {
                    pendingDescScroll = false;
                    Editable editable = descEdit.getText();
                    // Moving the cursor to the end after setText keeps new typing after the
                    // inserted mention.
                    Selection.setSelection(editable, editable.length());
                }
            }
        }
    };

    private boolean titleFocused = false;
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any view other than the description counts as the title, which is the only other
            // view using this listener.
            titleFocused = v.getId() == R.id.edit_desc ? false : true;
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                // Stops the outer ScrollView from taking the gesture while a field is pressed or
                // dragged, so the field can scroll its own text. Releasing the finger hands
                // control back.
                contentScroll.requestDisallowInterceptTouchEvent(true);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                contentScroll.requestDisallowInterceptTouchEvent(false);
            }
            // Returning false lets the field handle the touch normally, so taps still focus it and
            // place the cursor.
            return false;
        }
    };

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast. The
     * order is empty title, title too short, title too long, description too long, then not logged
     * in.
     */
    private void onPublishClicked() {

        //点击发布时先存下最新的title&&desc
        presenter.saveTitleDesc(titleEdit.getText().toString(), descEdit.getText().toString());
		// Re-read the record after saveTitleDesc so the checks below see the text just typed,
		// not the values loaded at start.
		record = presenter.getRecord();
        // Limits use getCharLength on the trimmed title. For example, eight CJK characters count
        // 16 and pass the minimum, while fifteen ASCII letters count 15 and fail it.
        if (getCharLength(record.title.trim()) == 0) {
            ToastUtil.showShortTextInContext(this, getString(R.string.recorder_publish_title_send_tip_none));
        } else if (getCharLength(record.title.trim()) < 16) {
            ToastUtil.showShortTextInContext(this, getString(R.string.recorder_publish_title_send_tip_short));
        } else if (getCharLength(record.title.trim()) > 60) {
            ToastUtil.showShortTextInContext(this, getString(R.string.recorder_publish_title_send_tip_long));

        } else if (getCharLength(record.desc) > 400) {
            ToastUtil.showShortTextInContext(this, getString(R.string.recorder_publish_desc_send_tip));

        } else if (!presenter.isLoggedIn()) {
            // A logged-out user with no network gets no toast and nothing happens.
            if (NetworkUtils.isNetworkAvailable(this)) {
                LoginUtil.getInstance(this).showLoadingDialog(this,  getString(R.string.publish_phone_bind_title_tips),true);
            }
        } else {
            publishVideo();
        }

    }


    /**
     * Rechecks login, stores the reward record and removes the source draft. It then either saves
     * a draft offline or runs the upload task. Values the background task needs are copied into
     * finals first.
     */
    private void publishVideo() {
        if (!LoginHelper.checkLogin(this)) {
            dismissLoading();
        } else {
            if (rewardInfo != null) {
                // Saves the reward info locally before the upload starts.
                new DbHelper<PORewardUpload>().create(rewardInfo);
            }

            // from == 6 marks a record opened from a draft. That draft entry is removed because
            // the record is now being published.
            if (record.from == 6) {
                DraftsHelper.removeDraft(record.targetPath);
            }


            if (!isFinishing()) {

                // The publish time is recorded before the network check, so it is stored for both
                // the offline and online paths.
                RecordStats.getInstance().markPublishTime(presenter.getRecord().targetPath, System.currentTimeMillis());

                published = true;
                final int userGroup = getUserGroupFlag();
                final int publishFlag = getPublishFlag();
                String location = record.location;
                // The placeholder location string is treated as no location and sent as empty.
                if (location != null && location.equals(getString(R.string.edit_video_location)))
                    location = "";
                final String finalLocation = location;
                final boolean weiboSelected = record.isWeiboSelected;
                final boolean wxSelected = record.isWxSelected;
                // The title is read from the field and trimmed here, separately from the record's
                // title.
                final String title = StringUtils.trim(titleEdit.getText().toString());

                //无网络，保存为草稿
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    // Offline, a draft is saved and a dialog offers to leave. Leaving goes to the
                    // tab screen, either its default page or, with saveToDraft true, the drafts
                    // tab.
                    dismissLoading();
                    presenter.saveDraft(true);
                    if (!isFinishing()) {
                        new AlertDialog2.AlertDialogBuilder(this)
                                .setTitleRes(R.string.record_publish_draft_dialog_title)
                                .setMessageRes(R.string.record_publish_draft_dialog_message)
                                .setFirstButtonRes(R.string.record_publish_draft_dialog_yes, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        exitPublish(false, false);
                                        dialog.dismiss();
                                    }

                                })
                                .setSecondButtonRes(R.string.record_publish_draft_dialog_see, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        exitPublish(true, false);
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                } else {
                    // onPreExecute toasts, doInBackground calls publishInBackground, and
                    // onPostExecute calls publishResult. The result codes are 0 for success, −1
                    // for a missing file or failed upload check, and −2 for a weibo token that
                    // failed validation.
                    new ThreadTask<Void, Void, Integer>() {

                        @Override
                        protected Integer doInBackground(Void... params) {
                            return publishInBackground(params);
                        }

                        @Override
                        protected void onPostExecute(Integer result) {
                            publishResult(result);
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            ToastUtil.showShortText(getString(R.string.record_publishing));
                        }

                        protected Integer publishInBackground(Void... params) {
                            // The token is checked only when weibo sharing is selected, wifi is
                            // available and the user has weibo linked. A failed check ends the
                            // task with −2 before any upload work.
                            if (weiboSelected && NetworkUtils.isWifiAvailable(getApplicationContext())
                                    && VideoApplication.getCurrentUser().isWeibo) {
                                boolean checkWeibo = new FeedUtils(NewRecorderPublishActivity.this)
                                        .checkUserToken(VideoApplication.getAccount(), VideoApplication.getCurrentUser().weiboId);
                                if (!checkWeibo) {
                                    return -2;
                                }
                            }
                            // 视频文件不存在
                            if (record.targetPath.toLowerCase().endsWith(".mp4")) {
                                File videoFile = new File(record.targetPath);
                                if (!videoFile.exists()) {
                                    return -1;
                                }
                            } else {
                                // For a path without .mp4, the task checks whether the file exists
                                // with .mp4 appended. If it does, record.targetPath is updated,
                                // and the upload calls and the later draft hiding use that
                                // corrected path.
                                StringBuffer buffer = new StringBuffer();
                                buffer.append(record.targetPath).append(".mp4");
                                File videoFile = new File(buffer.toString());
                                if (!videoFile.exists()) {
                                    return -1;
                                } else {
                                    //修正.mp4文件名
                                    record.targetPath = buffer.toString();
                                }
                            }


                            String rewardId = "";
                            // The reward id stays empty unless both the reward and its id are
                            // present.
                            if (rewardInfo != null && rewardInfo.rewardId != null) {
                                rewardId = rewardInfo.rewardId;
                            }

                            // 插入上传表
                            UploaderHelper.insertUploadRecord(NewRecorderPublishActivity.this,
                                    rewardId,
                                    record.targetPath,
                                    record.coverPath,
                                    media.duration / 1000,
                                    VideoApplication.getUserSuid(),
                                    userGroup, "", finalLocation, null, title, false,
                                    "",
                                    record.desc);

                            // 开启上传
                            boolean isOnlyUploadWifi =
                                    PreferenceUtils.getBoolean(NewRecorderPublishActivity.this, "setting", "isBindWeibowangka", false)
                                            && !NetworkUtils.isWifiAvailable(NewRecorderPublishActivity.this);
                            // The upload is told to wait for wifi when the isBindWeibowangka
                            // setting is on and wifi is not available. Width and height fall back
                            // to 480 when either is zero.
                            uploader.startUpload(NewRecorderPublishActivity.this,
                                    rewardId,
                                    record.targetPath,
                                    record.coverPath,
                                    media.duration / 1000,
                                    VideoApplication.getUserSuid(),
                                    userGroup,
                                    "",
                                    finalLocation,
                                    null,
                                    title,
                                    false,
                                    "",
                                    "",
                                    media != null && media.videoWidth != 0 ? media.videoWidth : 480,
                                    media != null && media.videoHeight != 0 ? media.videoHeight : 480,
                                    "",
                                    getIntent().getStringExtra("xindongfang"),
                                    isOnlyUploadWifi,
                                    record.desc);

                            //关注Suid
                            if (attentionCheck.getVisibility() == View.VISIBLE && attentionCheck.isChecked()) {
                                // Runs only when the attention checkbox is visible and checked,
                                // and uses the reward's suid. Its result callback is null.
                                UserFollowApi.followUser(rewardInfo.suid, VideoApplication.getAccessToken(), null);
                            }

                            // 上传记录表
                            return !UploaderHelper.uploadVideoCheck(NewRecorderPublishActivity.this,
                                    record.targetPath, title, weiboSelected, wxSelected, false,
                                    false, false, "", finalLocation, false, userGroup, publishFlag,
                                    StringUtils.newJoin(record.topics, "#", "#"), true, "", "",
                                    "", false, false, false, false, false,
                                    false, false, false) ? -1 : 0;

                        }


                        // Dismisses any loading dialog, then acts on the code. −1 takes the
                        // default branch and only logs, so the user stays on the screen.
                        protected void publishResult(Integer result) {
                            dismissLoading();
                            super.onPostExecute(result);
                            new FileLogger("onPostExecute.result=" + result, "event");
                            switch (result) {
                                case -2:
                                    ToastUtil.showCustomToast(R.string.weibo_expired_hint);
                                    VideoApplication.getCurrentUser().isWeibo = false;
                                    // For otherLoginMethod 3, the expired weibo state logs the
                                    // user out, broadcasts a logout and starts login. Otherwise a
                                    // dialog offers to rebind weibo, which comes back under
                                    // request code 900.
                                    if (VideoApplication.getCurrentUser().otherLoginMethod == 3) {
                                        VideoApplication.logout();
                                        sendBroadcast(new Intent("com.yixia.vdieoeditor.broadcast.activity.logout"));
                                        //登录
                                        LoginHelper.checkLogin(NewRecorderPublishActivity.this);
                                    } else {
                                        new AlertDialog.Builder(NewRecorderPublishActivity.this)
                                                .setTitle(R.string.hint)
                                                .setMessage(R.string.weibo_expired_hint2)
                                                .setNegativeButton(R.string.alert_dialog_cancel,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                            }
                                                        })
                                                .setNeutralButton(R.string.alert_dialog_ok,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                LoginHelper.startBindWeiboForResult(
                                                                        NewRecorderPublishActivity.this,
                                                                        0,
                                                                        900);
                                                            }
                                                        })
                                                .show();
                                    }
                                    break;
                                case 0:
                                    // The draft is hidden using the path without its .mp4 suffix
                                    // before the success exit.
                                    DraftsHelper.hideDraft(record.targetPath.replace(".mp4", ""));
                                    PreferenceUtils.putBoolean("record_tips_5.0", false);
                                    PreferenceUtils.putBoolean("recorder_red_packet", record.isHaveMoney);

                                    int attentationFlag = attentionCheck.getVisibility() == View.VISIBLE && attentionCheck.isChecked() ? 1
                                            : 0;
                                    // Success tracking uses 2 where the draft-saved tracking uses
                                    // 1.
                                    RecordStats.getInstance().trackPublish(presenter.getRecord(), 2, attentationFlag, coverSource, record.duration);
                                    exitPublish(false, false);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }.execute();
                }
            }
        }

    }


    private void dismissLoading() {
        // Dismisses and clears the dialog only when it exists and is showing, and only while the
        // activity is not finishing.
        if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private int getUserGroupFlag() {
        int userGroupFlag = 2;
        // A stored user_group of 108 gives −1; any other value, including the default 0, gives 2.
        if (PreferenceUtils.getInt2("user_group", 0) == 108) {
            userGroupFlag = -1;
        }
        return userGroupFlag;
    }

    private int getPublishFlag() {
        // Always 7. It is passed to uploadVideoCheck as publishFlag.
        return 7;
    }

    /**
     * Weighs text for the length limits: code points 0–255 count 1 and everything else counts 2.
     * For example, "ab中" counts 1 + 1 + 2 = 4, and null or empty text counts 0.
     */
    public int getCharLength(String strs) {
        int length = 0;
        if (!TextUtils.isEmpty(strs)) {
            // The loop steps one char at a time. A character made of a surrogate pair is visited
            // at both of its indices, each adding 2, so it counts 4.
            for (int j = 0; j < strs.length(); j++) {
                //1.得到unicode的数值
                int code = Character.codePointAt(strs, j);
                //2.判断是否是表情图片
                if ((code >= 0) && (code <= 255)) {
                    length += 1;//是普通文字
                } else {
                    length += 2;//表情character
                }
            }
        }
        return length;
    }

    private boolean published;

    @Override
    public void onBackPressed() {
        // A new confirm dialog is built on every back press. The cancel button only dismisses it,
        // and the confirm button finishes the screen without saving.
        backDialog = new AlertDialog2.AlertDialogBuilder(this)
                .setTitleText(getString(R.string.hint))
                .setMessageText(getString(R.string.recorder_publish_back))
                .setFirstButton(getString(R.string.record_camera_cancel_dialog_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setSecondButton(getString(R.string.record_camera_cancel_dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
        if (!isFinishing() && !backDialog.isShowing()) {
            backDialog.show();
        }
    }

    private void showPublishTip() {
        // The tip shows on every resume until the isPublishTip flag is stored. Tapping the tip,
        // clicking any other view or showing the keyboard stores it.
        if (!PreferenceUtils.getBoolean(this, "record", "isPublishTip", false)) {
            publishTipLayout.setVisibility(View.VISIBLE);
            publishTipLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionDialog != null) {
                        actionDialog.dismiss();
                    }
                    publishTipLayout.setVisibility(View.GONE);
                    PreferenceUtils.putBoolean(NewRecorderPublishActivity.this, "record", "isPublishTip", true);
                    Intent intent = new Intent(NewRecorderPublishActivity.this, InternalBrowserActivity.class);
                    intent.putExtra("url", "http://wap.publisher.example/activity/index/OsaK2jRKD94_");
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * After 200ms a Timer thread hides the keyboard for the field's window. The call does not wait
     * for the timer.
     */
    private void hideKeyboard(final EditText mEditText) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200L);
    }


    /**
     * Re-applies the immersive UI flags on each change and records the state for the share row and
     * the scroll-touch handler. On hide, both fields lose focus; on show, the last touched field
     * regains it and the tip is dismissed.
     */
    @Override
    public void onKeyboardHeightChanged(boolean visible, int height) {
        setFullscreenUi();
        keyboardShown = visible;
        if (!visible) {
            descEdit.clearFocus();
            titleEdit.clearFocus();
        } else {
            if (titleFocused)
                titleEdit.requestFocus();
            else
                descEdit.requestFocus();
            if (publishTipLayout.getVisibility() == View.VISIBLE) {
                publishTipLayout.setVisibility(View.GONE);
                PreferenceUtils.putBoolean(this, "record", "isPublishTip", true);
            }
        }

    }

    private int getDescScrollY() {
        // Each call refreshes scrollOffset to the centre of descFunLayout, so the threshold the
        // scroll and focus handlers use changes after the first scroll.
        scrollOffset = (descFunLayout.getBottom() - descFunLayout.getHeight() / 2);
        // Adds the gap between the real display height and the usable screen height to the offset.
        // For example, real 2340, usable 2208 and offset 600 give a scroll target of 732.
        return DeviceUtils.getDisplayRealHeight(this) - DeviceUtils.getScreenHeight(this) + (scrollOffset);
    }

    /**
     * Waits 500ms on a Timer thread, forces the keyboard open for the field, then scrolls to the
     * description 200ms later.
     */
    public void showKeyboard(final EditText mEditText) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                Log.e("devlog", "openInputMethod - openInputMethod");
                ((InputMethodManager)mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);

                // The scroll is posted through the main-thread handler because this code runs on
                // the Timer's thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentScroll.scrollTo(0, getDescScrollY());
                    }
                }, 200);


            }
        }, 500);
    }

    /**
     * From API 19 on, hides the navigation bar in sticky immersive mode. onKeyboardHeightChanged
     * calls this on every keyboard change to reapply the flags.
     */
    private void setFullscreenUi() {
        // fullscreen setting.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }


}
