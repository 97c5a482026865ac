/*
 * Drives a share and options panel laid over a video, built on an existing rootView. The
 * constructor binds the buttons and picks owner or non-owner visibility. Share, copy-link and
 * download buttons forward their clicks to an external listener through onClick. Report, pin, home
 * and delete go through menuClickListener. Report and delete confirm through dialogs that are
 * built once and reused. Pin and delete run network calls on an AsyncTask, then update the shared
 * channel, the UI and a broadcast in onPostExecute. show and hide toggle rootView, and the dismiss
 * areas hide it.
 */
package com.yixia.videoeditor.videoplay.list;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.UserFollowApi;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.share.utils.FeedUtils;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import com.yixia.videoeditor.ui.helper.EventReporter;
import com.yixia.videoeditor.ui.view.AlertDialog2;
import com.yixia.videoeditor.videoplay.utils.VideoPlayerHolder;
import com.yixia.widget.toast.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the click listener for the share-type buttons; management buttons use menuClickListener
 * instead.
 */
public class VideoOptionsMenu implements View.OnClickListener {

    private TextView appShareButton;
    private TextView weiboButton;
    private TextView weixinButton;
    private TextView weixinFriendButton;
    private TextView qqFriendButton;
    private TextView qqZoneButton;
    private TextView qrcodeButton;

    private TextView copyUrlButton;
    private TextView reportButton;
    private TextView setTopButton;
    private TextView homepageButton;
    private TextView deleteButton;

    private TextView downloadVideoButton;
    /**
     * The three dialogs are created on first use and reused on later clicks.
     */
    private AlertDialog2 deleteDialog;
    private Dialog reportDialog;
    private Dialog loadingDialog;

    /**
     * Read by every action and mutated by toggleTop (istop) and deleteVideo (ext_status).
     */
    private POChannel channel;
    private TextView cacheDownloadButton;// 缓存下载

    protected Context context;
    /**
     * Receives every click that reaches onClick; with none set, those buttons do nothing.
     */
    private View.OnClickListener clickListener;

    private View rootView;

    public void setClickListener(View.OnClickListener mWeiboShareListener) {
        this.clickListener = mWeiboShareListener;
    }

    /**
     * Dispatches the management actions by view id; the settop case depends on the label set in
     * the constructor.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.copy_url:
                // Uses the legacy text ClipboardManager to copy the share page address built from
                // the channel's scid, then reports the copy event.
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText("http://www.video-share.example/show/" + channel.scid + ".htm");
                ToastUtil.showShort(R.string.common_copy_success);
                EventReporter.reportPlanShare(context, "copy_url");
                break;
            case R.id.report:
                showReportDialog();
                break;
            case R.id.settop:
                toggleTop();
                break;
            case R.id.homepage:
                // The optional external callback runs first, and navigation happens whether or not
                // it is set.
                if (homeClickListener != null) {
                    homeClickListener.onClick(v);

                }

                Intent intent = new Intent(context, FragmentTabsActivity.class);
                // CLEAR_TOP closes any activities above an existing FragmentTabsActivity in the
                // task instead of stacking a new one on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("focus_home", true);
                context.startActivity(intent);
                break;
            case R.id.delvideo:
                showDeleteDialog();
                break;
            default:
                break;
            }
        }
    };
    private View.OnClickListener homeClickListener;
    /**
     * Order matters here: showLoading must create loadingDialog before deleteVideo runs, because
     * its result handler dismisses that dialog unconditionally.
     */
    private DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            showLoading();
            if (channel != null) {
                // Deletes using the current user's token.
                deleteVideo(channel.scid, VideoApplication.getCurrentUser().token);
            }
        }

    };
    /**
     * Optional callback run before the panel hides itself when a dismiss area is tapped.
     */
    private View.OnClickListener dismissClickListener;

    public VideoOptionsMenu(Context context, POChannel channel, View rootView) {
        // With a null rootView the constructor returns before binding, so context, channel and
        // every button stay null.
        if (rootView == null) {
            return;
        }
        this.context = context;
        this.channel = channel;
        this.rootView = rootView;
        bindViews(rootView);

        // Owners see delete; others see report. Cache download is hidden only for owners.
        if (isOwner()) {

            // 0为置顶，1为取消置顶
            if (channel.istop == 0) {
                setTopButton.setText(context.getResources().getString(R.string.set_top));
            } else {
                setTopButton.setText(context.getResources().getString(R.string.cancel_top));
            }
            setTopButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            reportButton.setVisibility(View.GONE);
            cacheDownloadButton.setVisibility(View.GONE);

        } else {
            setTopButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            reportButton.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Wires two dismiss areas that hide the panel. Share-type buttons are routed to this class's
     * onClick and management buttons to menuClickListener. Every id looked up here must exist in
     * rootView's layout.
     */
    private void bindViews(View view) {
        View.OnClickListener dismissListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger2.error("FullscreenForwardDialog click fullscreen dissmiss listenr");
                if (dismissClickListener != null) {

                    dismissClickListener.onClick(v);
                }
                // The external dismiss callback runs before the panel is hidden.
                rootView.setVisibility(View.GONE);
            }
        };
        view.findViewById(R.id.full_screen).setOnClickListener(dismissListener);
        view.findViewById(R.id.goaway).setOnClickListener(dismissListener);
        qrcodeButton = (TextView) view.findViewById(R.id.qrcode);
        appShareButton = (TextView) view.findViewById(R.id.miaopai);
        weiboButton = (TextView) view.findViewById(R.id.weibo);
        weixinButton = (TextView) view.findViewById(R.id.weixin);
        weixinFriendButton = (TextView) view.findViewById(R.id.weixin_friend);
        qqFriendButton = (TextView) view.findViewById(R.id.qq_friend);
        qqZoneButton = (TextView) view.findViewById(R.id.qq_zone);

        copyUrlButton = (TextView) view.findViewById(R.id.copy_url);
        reportButton = (TextView) view.findViewById(R.id.report);
        setTopButton = (TextView) view.findViewById(R.id.settop);
        homepageButton = (TextView) view.findViewById(R.id.homepage);

        deleteButton = (TextView) view.findViewById(R.id.delvideo);

        downloadVideoButton = (TextView) view.findViewById(R.id.downloadVideo);
        cacheDownloadButton = (TextView) view.findViewById(R.id.cachevideo_download);
        appShareButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        weixinFriendButton.setOnClickListener(this);
        qqFriendButton.setOnClickListener(this);
        qqZoneButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        qrcodeButton.setOnClickListener(this);
        copyUrlButton.setOnClickListener(this);
        downloadVideoButton.setOnClickListener(this);
        cacheDownloadButton.setOnClickListener(this);

        reportButton.setOnClickListener(menuClickListener);
        setTopButton.setOnClickListener(menuClickListener);
        homepageButton.setOnClickListener(menuClickListener);
        deleteButton.setOnClickListener(menuClickListener);
    }

    public void hideDownloadButton() {
        downloadVideoButton.setVisibility(View.GONE);
    }

    /**
     * Only makes the panel visible.
     */
    public void show(int button) {

        rootView.setVisibility(View.VISIBLE);
    }

    public void hide() {

        rootView.setVisibility(View.GONE);

    }

    /**
     * True only when the channel has a non-empty suid equal to the signed-in user's suid; a null
     * channel yields false.
     */
    protected boolean isOwner() {
        if (channel != null && !StringUtils.isNullOrEmpty(channel.suid)) {
            return channel.suid.equals(VideoApplication.getUserSuid());
        } else {
            return false;
        }
    }

    /**
     * Built on first use with confirm and cancel buttons, and not dismissable by an outside touch.
     * Confirming shows the success toast, closes the dialog, then sends the report with the
     * channel scid and the app token.
     */
    private void showReportDialog() {
        if (reportDialog == null) {
            DialogInterface.OnClickListener confirmClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    ToastUtil.showShort(R.string.report_video_success);
                    dialog.dismiss();
                    FeedUtils feedUtils = new FeedUtils(context);
                    feedUtils.reportVideo(channel.scid, VideoApplication.getToken());

                }
            };

            reportDialog = new AlertDialog2.AlertDialogBuilder(context).setTitle(context.getString(R.string.hint))
                    .setMessage(context.getString(R.string.confirm_report))
                    .setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(context.getString(R.string.dialog_confirm), confirmClickListener).create();
            reportDialog.setCanceledOnTouchOutside(false);
        }

        reportDialog.show();
    }

    /**
     * Refuses a toggle when the button label disagrees with istop. For example, a label reading
     * set_top together with istop 1 shows the set-top failure toast and returns false. The second
     * check compares against the cancel_set_top_succc string with istop 0. Any other combination
     * returns true.
     */
    private boolean canToggleTop(int istop) {

        // 设置 取消置顶
        String flag = setTopButton.getText().toString();
        if (StringUtils.isNotEmpty(flag) && flag.equals(context.getResources().getString(R.string.set_top)) && istop == 1) {
            ToastUtil.showShortText(context.getString(R.string.set_top_fails));
            return false;
        }
        // 取消置顶
        else if (StringUtils.isNotEmpty(flag) && flag.equals(context.getResources().getString(R.string.cancel_set_top_succc)) && istop == 0) {
            ToastUtil.showShortText(context.getResources().getString(R.string.cancel_set_top_fails));
            return false;
        }

        return true;

    }

    private void toggleTop() {
        // istop and scid are captured before the background work, so the request and the flip both
        // use the value at click time.
        final int istop = channel.istop;
        final String scid = channel.scid;
        if (canToggleTop(istop)) {
            // setPlaceTop runs off the main thread, and handleResult runs back on it in
            // onPostExecute.
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    return request(params);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    handleResult(result);
                }

                protected Boolean request(Void... params) {
                    return UserFollowApi.setPlaceTop(istop, scid);
                }

                protected void handleResult(Boolean result) {
                    if (context == null) {
                        return;
                    }
                    if (result && channel != null) {

                        // Flips the state. For example, istop 0 becomes 1, the label changes to
                        // cancel_top, the set_top_suc toast shows, and a broadcast tells other
                        // screens to refresh.
                        int updateTop = istop == 0 ? 1 : 0;
                        channel.istop = updateTop;
                        String flag;
                        if (updateTop == 1) {
                            flag = context.getResources().getString(R.string.cancel_top);
                        } else {
                            flag = context.getResources().getString(R.string.set_top);
                        }
                        setTopButton.setText(flag);
                        ToastUtil.showShortText(updateTop == 1 ? context.getString(R.string.set_top_suc) : context
                                .getResources().getString(R.string.cancel_set_top_succc));

                        Intent intent = new Intent("com.yixia.videoeditor.broadcast.activity.set.top");
                        context.sendBroadcast(intent);
                    } else {
                        // On failure the toast is chosen from the original istop: 0 gives the
                        // set-top failure, 1 the cancel failure.
                        ToastUtil.showShortText(istop == 0 ? context.getString(R.string.set_top_fails) : context
                                .getResources().getString(R.string.cancel_set_top_fails));
                    }

                }
            }.execute();

        }

    }

    public void deleteVideo(final String scid, final String token) {
        // Posts scid and token to the delete endpoint under the API host. Success means a JSON
        // status field of 200; any other status, or any exception while posting or parsing, counts
        // as failure.
        final String url = HttpUtils.getApiHost() + "open/video/delete.json";
        final HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("scid", scid);
        requestParams.put("token", token);
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                handleResult(result);
            }

            protected Boolean request(Void... params) {
                try {
                    String jsonObj = HttpUtils.post(url, requestParams);
                    JSONObject json = new JSONObject(jsonObj);
                    if (json.optInt("status") == 200) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                }
                return false;
            }

            protected void handleResult(Boolean result) {

                // Closes the loading dialog opened by deleteConfirmListener before any result
                // handling.
                loadingDialog.dismiss();
                if (result) {

                    Intent intent = new Intent("com.yixia.videoeditor.broadcast.activity.del.channel");
                    // Broadcasts the deleted scid and sets ext_status to -10 on the shared channel
                    // before sending.
                    intent.putExtra("scid", channel.scid);
                    channel.ext_status = -10;
                    context.sendBroadcast(intent);

                    ((Activity) context).setResult(102);

                    // Inside the tab host, the player view with a fixed id is removed from the
                    // content root, system UI is restored, portrait is forced and the tiny-window
                    // player cleared, with errors ignored. Any other host activity is finished.
                    if (context instanceof FragmentTabsActivity) { // 移除播放视图并恢复竖屏
                        try {
                            ViewGroup systemContent = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
                            View view = systemContent.findViewById(33797);
                            if (view != null) {
                                systemContent.removeView(view);
                                systemContent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                            }
                            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                            VideoPlayerHolder.setTinyWindowPlayer(null);
                        } catch (Throwable e) {

                        }
                    } else {
                        ((Activity) context).finish();
                    }
                    ToastUtil.showShort(R.string.remove_video_success);
                } else {
                    ToastUtil.showShort(R.string.remove_video_fails);
                }

            }
        }.execute();
    }

    /**
     * Created once without a title, using the loading layout; later calls just show it again.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(context, R.style.DialogLoading);

            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.show();
        }
        loadingDialog.show();
    }

    /**
     * Built once; the confirm button routes to deleteConfirmListener and the cancel button only
     * dismisses.
     */
    private void showDeleteDialog() {
        if (deleteDialog == null) {

            deleteDialog = new AlertDialog2.AlertDialogBuilder(context).setTitle(context.getString(R.string.hint))
                    .setMessage(context.getString(R.string.confirm_del_video))
                    .setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(context.getString(R.string.dialog_confirm), deleteConfirmListener).create();
        }
        deleteDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }

    }

    /**
     * Callback run before navigating home from the homepage button.
     */
    public void setHomeClickListener(View.OnClickListener homeClickListener) {
        this.homeClickListener = homeClickListener;

    }

    /**
     * Callback run when a dismiss area is tapped, before the panel hides.
     */
    public void setDismissClickListener(View.OnClickListener dismissListener) {
        this.dismissClickListener = dismissListener;
    }

}
