/*
 * Reads the extras once in onCreate, then keeps the count and send button in step with the text:
 * every edit recomputes composeText, the characters left and whether sending is allowed. send
 * repeats those checks and posts on a background ThreadTask. The sending flag makes a second tap
 * during a post do nothing. Success closes the screen with the post's id; failure shows a toast
 * and re-enables the button through updateCount.
 */
package com.yixia.videoeditor.share.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.os.ThreadTask;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.share.utils.FeedUtils;
import com.yixia.videoeditor.ui.base.AfterTextWatcher;
import com.yixia.widget.toast.ToastUtil;

/**
 * The Weibo share composer, started as an activity in a dialog style. Extras:
 * "title" the text to post (editable), "pic" the address of a picture, "issharePic" whether the
 * picture goes with the post, "share_end_title" a text added after the user's text (for example
 * the link). Send posts through {@link FeedUtils#postWeibo}; on success the screen closes with
 * RESULT_OK and the new post's id in "weiboid". Weibo counts at most 140 characters.
 */
public class ShareSinaDialog extends Activity implements View.OnClickListener {

    /**
     * Counted over the whole composed post, including the end text and the space before it.
     */
    public static final int MAX_LENGTH = 140;

    private EditText contentEdit;
    private TextView countText;
    private TextView sendButton;
    /**
     * Added to the post on send but never editable by the user.
     */
    private String endTitle;
    /**
     * Shown and posted only when sharePic is true.
     */
    private String pic;
    private boolean sharePic;
    /**
     * True from the start of a post until its result arrives.
     */
    private boolean sending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_sina_dialog);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        pic = intent.getStringExtra("pic");
        sharePic = intent.getBooleanExtra("issharePic", false);
        endTitle = intent.getStringExtra("share_end_title");

        contentEdit = (EditText) findViewById(R.id.share_sina_content);
        countText = (TextView) findViewById(R.id.share_sina_count);
        sendButton = (TextView) findViewById(R.id.share_sina_send);
        SimpleDraweeView picView = (SimpleDraweeView) findViewById(R.id.share_sina_pic);
        TextView endView = (TextView) findViewById(R.id.share_sina_end);

        // A null title gives an empty field. The cursor moves to the end so typing continues after
        // the prefilled text.
        contentEdit.setText(title == null ? "" : title);
        contentEdit.setSelection(contentEdit.getText().length());
        contentEdit.addTextChangedListener(new AfterTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateCount();
            }
        });
        // The end text sits in its own view, outside the editable field, so the user can't remove
        // it.
        if (StringUtils.isNotEmpty(endTitle)) {
            endView.setText(endTitle);
            endView.setVisibility(View.VISIBLE);
        } else {
            endView.setVisibility(View.GONE);
        }
        // The picture is shown only when it will also be posted.
        if (sharePic && StringUtils.isNotEmpty(pic)) {
            picView.setImageURI(pic);
            picView.setVisibility(View.VISIBLE);
        } else {
            picView.setVisibility(View.GONE);
        }
        sendButton.setOnClickListener(this);
        findViewById(R.id.share_sina_cancel).setOnClickListener(this);
        // A first count for the prefilled text, so an over-long title starts with the button
        // disabled.
        updateCount();
    }

    /** The whole post: the user's text followed by the fixed end text. */
    private String composeText() {
        String text = contentEdit.getText().toString().trim();
        if (StringUtils.isNotEmpty(endTitle)) {
            // Example: user text "hi" and a 20-character end text give "hi " plus the end text, 23
            // characters, leaving 117. With no user text, only the end text is used, with no
            // leading space.
            text = text.length() > 0 ? text + " " + endTitle : endTitle;
        }
        return text;
    }

    /** Characters left (negative when the post is too long). */
    private int remaining() {
        return MAX_LENGTH - composeText().length();
    }

    private void updateCount() {
        int left = remaining();
        countText.setText(String.valueOf(left));
        // Sending needs both room left and some text of the user's own; the end text alone doesn't
        // enable it.
        sendButton.setEnabled(left >= 0 && contentEdit.getText().toString().trim().length() > 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_sina_send) {
            send();
        } else if (v.getId() == R.id.share_sina_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void send() {
        if (sending) {
            return;
        }
        final String text = composeText();
        // Checks the user's text, not the composed post, matching updateCount's rule.
        if (contentEdit.getText().toString().trim().length() == 0) {
            ToastUtil.showShort(R.string.share_weibo_empty);
            return;
        }
        if (remaining() < 0) {
            ToastUtil.showShort(R.string.share_weibo_too_long);
            return;
        }
        // With no network the post isn't attempted, and the button stays usable.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showShort(R.string.share_network_error);
            return;
        }
        sending = true;
        // Disabled while posting, together with the sending flag.
        sendButton.setEnabled(false);
        // The picture is sent only when the extra asked for it; otherwise null.
        final String picture = sharePic ? pic : null;
        new ThreadTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return FeedUtils.postWeibo(text, picture, null, 0, null, null);
            }

            @Override
            protected void onPostExecute(String weiboId) {
                // Reset before the isFinishing check, so the flag always clears when a post ends.
                sending = false;
                if (isFinishing()) {
                    return;
                }
                // Only a reply that isWeiboId accepts counts as success; any other, including
                // null, is a failure.
                if (FeedUtils.isWeiboId(weiboId)) {
                    ToastUtil.showShort(R.string.share_weibo_success);
                    Intent data = new Intent();
                    data.putExtra("weiboid", weiboId);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    ToastUtil.showShort(R.string.share_weibo_failed);
                    // Re-enables the button under the same rules as typing, so the user can try
                    // again.
                    updateCount();
                }
            }
        }.execute();
    }
}
