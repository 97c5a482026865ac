/*
 * Dialog shown after an upload finishes, offering share buttons, the video's topics and an
 * optional reward panel. The constructor turns channel.topicStr into "#topic#" tags. onCreate
 * inflates the layout, wires the share buttons to onClick, which dismisses the dialog and forwards
 * the tap to the listener from setOnShareClickListener, and fills topics and reward.
 * onWindowFocusChanged sizes the topic area once views are measured. Any dismissal deletes the
 * stored reward record.
 */
package com.yixia.videoeditor.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.commom.utils.ConvertUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.Reward.PORewardUpload;
import com.yixia.videoeditor.ui.find.topic.TopicActivity3;
import com.yixia.videoeditor.ui.view.ShareTopicView;

import java.util.ArrayList;
import java.util.List;

public class UploadSuccessDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private LinearLayout topLayout;

    private ShareTopicView topicView;
    private ScrollView topicScrollView;

    private ImageView closeButton;
    private PORewardUpload reward;

    private View rewardLayout;
    private TextView rewardText;
    private TextView rewardPrice;
    private TextView rewardTitle;
    private SimpleDraweeView rewardPic;
    private SimpleDraweeView videoCover;

    /**
     * Deduplicated "#name#" tags, filled only by the constructor; empty means the topic area is
     * hidden.
     */
    private List<String> topics = new ArrayList<String>();
    private View.OnClickListener topicClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tapped tag text, hashes included, is passed as stpName.
            String topic = ((TextView) v).getText().toString();
            Intent intent = new Intent(context, TopicActivity3.class);
            intent.putExtra("stpName", topic);
            context.startActivity(intent);
        }
    };

    private View.OnClickListener shareClickListener;
    private boolean topicEnabled;

    /** 上传成功提示 */
    public UploadSuccessDialog(Context context, POChannel channel, PORewardUpload reward) {
        super(context, R.style.ListDialog);
        this.context = context;
        this.reward = reward;
        // Only text starting with "#" is parsed. For example, "#a#b#a#" splits into "", "a", "b",
        // "a". The empty piece is dropped and the repeat "a" is skipped, leaving "#a#" and "#b#".
        if (StringUtils.isNotEmpty(channel.topicStr) && channel.topicStr.startsWith("#")) {
            String[] tmp = channel.topicStr.split("#");
            if (tmp != null && tmp.length > 0) {
                for (String t : tmp) {
                    if (!topics.contains("#" + t + "#") && t != null && t.length() > 0) {
                        topics.add("#" + t + "#");
                    }
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // Runs on focus because measured heights are only known after layout. Up to two lines
            // wrap their content. Beyond that, height is (first tag height + 10dp) × 2.7; for
            // example, 40px + 30px at 3× density gives 189px, showing about 2.7 lines with
            // scrolling.
            if (topicView.lineCount <= 2) {
                topicScrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                ViewGroup.LayoutParams layoutParams = topicScrollView.getLayoutParams();
                layoutParams.height = (int) ((topicView.getChildAt(0).getMeasuredHeight() +
                        ConvertUtils.toPixelsFromDp(context, 10.0F)) * 2.7);
                topicScrollView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * onCreate calls this before every findViewById, so any layout set here must contain the same
     * view ids.
     */
    public void setDialogLayout() {
        setContentView(R.layout.dialog_uploadsuc);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogLayout();
        findViewById(R.id.sina_weibo).setOnClickListener(this);
        findViewById(R.id.weixin).setOnClickListener(this);
        findViewById(R.id.weixin_friends).setOnClickListener(this);
        findViewById(R.id.qq).setOnClickListener(this);
        findViewById(R.id.copy_url).setOnClickListener(this);
        findViewById(R.id.qq_zone).setOnClickListener(this);
        videoCover = (SimpleDraweeView) findViewById(R.id.video_cover);
        videoCover.setOnClickListener(this);

        closeButton = (ImageView) findViewById(R.id.upload_suc_dialog_close);

        topLayout = (LinearLayout) findViewById(R.id.top_LinearLayout);
        topicView = (ShareTopicView) findViewById(R.id.topicView);
        topicScrollView = (ScrollView) findViewById(R.id.topicScrollView);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Must follow setContentView in onCreate; it stretches the window to full width with
        // wrapped height.
        setFullWidthLayout();
        bindRewardView();
        if (topics.size() == 0) {
            topLayout.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
            topicView.setData(context, topics, topicClickListener);
        }

    }

    /**
     * Returns null when the image cannot be read; callers treat null as unknown size.
     */
    private Bitmap loadBitmap(Uri uri) {
        Bitmap b = null;
        try {
            b = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /** 初始化封面 */
    public void setCoverImage(String cover) {
        // The cover box is 50×29 dp for landscape, 29×50 dp for portrait, and 50×50 dp for square
        // or unreadable images. For example, a 1280×720 frame has ratio 1.78 and gets 50 wide by
        // 29 high.
        int imageWidth = ConvertUtils.dpIntToPx(50);
        int imageHeight = ConvertUtils.dpIntToPx(29);
        if (!StringUtils.isEmpty(cover)) {
            if (videoCover != null) {
                // The whole bitmap is decoded on the calling thread only to read its size;
                // ImageLoader then displays the image separately.
                Bitmap b = loadBitmap(ImageLoader.localFileUri(cover));
                float w = b != null ? b.getWidth() * 1.f : 0;
                float h = b != null ? b.getHeight() * 1.f : 0;
                RelativeLayout.LayoutParams layoutParams
                        = (RelativeLayout.LayoutParams) videoCover.getLayoutParams();
                if (w != 0 && h != 0) {
                    if (w / h < 1) {
                        layoutParams.width = imageHeight;
                        layoutParams.height = imageWidth;
                    } else if (w / h > 1) {
                        layoutParams.width = imageWidth;
                        layoutParams.height = imageHeight;
                    } else if (w / h == 1) {
                        layoutParams.width = imageWidth;
                        layoutParams.height = imageWidth;
                    }
                } else {
                    layoutParams.width = imageWidth;
                    layoutParams.height = imageWidth;
                }
                videoCover.setLayoutParams(layoutParams);
                ImageLoader.displayImage(videoCover, ImageLoader.localFileUri(cover));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // With no share listener set, the share buttons and cover do nothing, not even dismiss.
        // When set, the dialog is dismissed before the listener runs.
        if (shareClickListener != null) {
            dismiss();
            shareClickListener.onClick(v);
        }
    }

    /** 初始化参数 */
    public void showWithOptions(String cover, int mview, boolean topicEnabled) {
        this.topicEnabled = topicEnabled;
        showWithGravity(mview);
    }

    /** 显示弹窗 */
    public void showWithGravity(int mview) {
        // Gravity is applied to the window before show so the first display uses it.
        getWindow().setGravity(mview);
        show();
    }

    @Override
    public void dismiss() {
        // Every dismissal, whether from the close button, a share tap or otherwise, removes the
        // stored PORewardUpload with this rewardId.
        super.dismiss();
        if (reward != null) {
            if (StringUtils.isNotEmpty(reward.rewardId)) {
                DbHelper dbhelper = new DbHelper<PORewardUpload>();
                dbhelper.remove(PORewardUpload.class, "rewardId", reward.rewardId);
            }
        }
    }

    public void setFullWidthLayout() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnShareClickListener(android.view.View.OnClickListener listener) {
        this.shareClickListener = listener;
    }

    private void bindRewardView() {
        if (reward != null) {
            rewardLayout = findViewById(R.id.reward_layout);
            rewardText = (TextView) findViewById(R.id.reward_text);
            rewardTitle = (TextView) findViewById(R.id.reward_title);
            rewardPrice = (TextView) findViewById(R.id.reward_price);
            rewardPic = (SimpleDraweeView) findViewById(R.id.reward_pic);
            rewardText.setText(reward.rewardDesc + "");
            rewardTitle.setText(reward.rewardUserNick + "");
            // Any occurrence of the R.string.yuan text is removed from rewardPrice before that
            // string formats it back in, so it is not shown twice.
            rewardPrice.setText(context.getString(R.string.yuan,
                    reward.rewardPrice.replace(context.getString(R.string.yuan), "")));
            rewardLayout.setVisibility(View.VISIBLE);
            // An empty listener makes the reward panel clickable, so taps on it are consumed
            // without action.
            rewardLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            // The reward icon loads only when a URL is present; otherwise the view keeps its
            // default image.
            if (StringUtils.isNotEmpty(reward.rewardUserIcon)) {
                ImageLoader.displayImage(rewardPic, ImageLoader.parseUri(reward.rewardUserIcon));
            }
        }
    }
}
