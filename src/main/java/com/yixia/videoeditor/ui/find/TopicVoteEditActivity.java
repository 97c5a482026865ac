/*
 * Edits the text for one side, A or B, of a topic vote and submits it. The length limit weighs
 * each Chinese character as 1 and each English character as half. A text watcher recounts on every
 * edit, shows the remaining count and truncates over-long input to the longest prefix that fits.
 * The prefill text is set only after the watcher is attached, so it is counted and truncated too.
 * Submitting runs a background task; on success the trimmed content is returned to the caller in a
 * result Intent with RESULT_OK.
 */
package com.yixia.videoeditor.ui.find;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.api.ChannelTopicApi;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.widget.toast.ToastUtil;

/**
 * 话题页-->发表投票
 */
public class TopicVoteEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The length rules live in updateSurplusWords and getTruncateIndex, and voteContent holds the
     * trimmed text that is sent and returned.
     */
    private EditText contentEdit;// 输入框
    private TextView surplusWordsView;// 还能输入多少字数
    private String topicId;// 话题Id
    private String voteContent;// 投票内容
    private int optionId;// 投票选项ID(A/B)
    private Dialog loadingDialog;
    /**
     * Remaining weighted units after the last count, which can be fractional such as 3.5 and is
     * floored for display.
     */
    private double remainingCount;
    private boolean overLimit = false;
    private int voteType;

    /**
     * setText inside afterTextChanged fires this watcher again. The truncated text fits, so the
     * second pass clears overLimit and the recursion stops. Truncation also trims surrounding
     * whitespace, and the cursor is moved to the end.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSurplusWords();
            if (overLimit) {
                String temp = contentEdit.getText().toString();
                temp = StringUtils.trim(temp);
                temp = temp.substring(0, getTruncateIndex(temp));
                contentEdit.setText(temp);
                Editable editable = contentEdit.getText();
                int len = editable.length();
                Selection.setSelection(editable, len);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The soft input mode is set before the window content is created. The keyboard is
        // requested visible and the window pans instead of resizing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_vote_edit);

        titleLeftText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        titleRightText = (TextView) findViewById(R.id.titleRightTextView);
        surplusWordsView = (TextView) findViewById(R.id.surplus_words);
        titleLeftText.setOnClickListener(this);

        titleLeftText.setText(R.string.dialog_cancel);
        titleRightText.setText(R.string.dialog_confirm);
        titleRightText.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.des);
        // 从上一个页面获取的数据
        topicId = getIntent().getStringExtra("stpId");
        voteContent = getIntent().getStringExtra("content");
        // Defaults to option 1. Any value other than 1 is shown as opinion B but is sent unchanged
        // with the vote.
        optionId = getIntent().getIntExtra("option_id", 1);
        if (optionId == 1) {
            titleText.setText(R.string.topic_title_opinionA);
            contentEdit.setHint(R.string.topic_write_opinionA);
        } else {
            titleText.setText(R.string.topic_title_opinionB);
            contentEdit.setHint(R.string.topic_write_opinionB);
        }
        contentEdit.addTextChangedListener(textWatcher);
        voteType = getIntent().getIntExtra("type", 0);

        if (StringUtils.isNotEmpty(voteContent)) {
            contentEdit.setText(voteContent);
        }

        toggleSoftInput(true);
        onContentReady();
    }

    /**
     * 投票提交
     */
    private void submitVote() {
        // The trimmed text is stored in the field before the task starts, because doInBackground
        // sends it and onPostExecute returns it to the caller.
        voteContent = contentEdit.getText().toString().trim();
        if (StringUtils.isEmpty(voteContent) || StringUtils.isEmpty(topicId)) {
            ToastUtil.showShortText("投票内容不能为空");
            return;
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            showLoading();
            new VoteSubmitTask().execute();
        } else {
            ToastUtils.showNetworkErrorToast();
        }
    }

    private void showLoading() {
        // The dialog is created on first use and reused for later submits; dismissLoading only
        // hides it.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(TopicVoteEditActivity.this, R.style.DialogLoading);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.show();
        }
        loadingDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleLeft: // 返回
                finish();
                break;
            case R.id.titleRightTextView: // 发布
                submitVote();
                break;
            default:
                break;
        }
    }

    /**
     * 打开，关闭输入法
     */
    private void toggleSoftInput(boolean open) {
        // Focus is requested before showing the keyboard so input goes to the edit box; any
        // failure is only logged.
        try {
            if (open) {
                if (!contentEdit.isFocused()) {
                    contentEdit.setFocusable(true);
                    contentEdit.requestFocus();
                }
                DeviceUtils.showSoftInput(this, contentEdit);
            } else {
                DeviceUtils.hideSoftInput(this, contentEdit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog if the activity is destroyed while a submit is still
        // running.
        dismissLoading();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 可输入的最大长度
     */
    protected int getMaxLength() {
        // Counted in weighted units, so it allows 28 Chinese characters or 56 English ones.
        return 28;
    }

    /**
     * 更新剩余字数
     */
    private boolean updateSurplusWords() {
        // Example: 20 Chinese characters and 9 English ones give 28 − 20 − 4.5 = 3.5, shown as 3.
        // With 25 Chinese and 8 English it gives −1, which sets overLimit and shows 0. Blank text
        // shows the full 28.
        String temp = contentEdit.getText().toString();
        temp = StringUtils.trim(temp);
        if (StringUtils.isEmpty(temp)) {
            surplusWordsView.setText(getMaxLength() + "");
            overLimit = false;
            return true;
        }
        int chineseCount = StringUtils.getChineseCharCount(temp);
        double charCount = StringUtils.getEnglishCount(temp) * 1.0 / 2;
        remainingCount = getMaxLength() - chineseCount - charCount;
        if (remainingCount >= 0) {
            overLimit = false;
            int floor = (int) Math.floor(remainingCount);
            surplusWordsView.setText(Integer.toString(floor));
            return true;
        } else {
            overLimit = true;
            surplusWordsView.setText("0");
            return false;
        }

    }

    /**
     * 获取截断位置
     */
    private int getTruncateIndex(String temp) {
        int index = 0;
        if (!StringUtils.isEmpty(temp)) {
            // Tries prefixes from one character shorter downward and returns the first length that
            // fits. For example, 30 Chinese characters reach remain 0 at i = 28, so 28 characters
            // are kept. The result is 0 for empty text or when no prefix fits.
            for (int i = temp.length() - 1; i >= 0; i--) {
                String tempStr = temp.substring(0, i);
                int chineseCount = StringUtils.getChineseCharCount(tempStr);
                double charCount = StringUtils.getEnglishCount(tempStr) * 1.0 / 2;
                double remain = getMaxLength() - chineseCount - charCount;
                if (remain >= 0) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * 提交投票的异步任务
     */
    class VoteSubmitTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // The result code is compared with 0 in onPostExecute to decide success.
            return ChannelTopicApi.setTopicOption(topicId, optionId, voteContent);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Nothing is updated once the activity is finishing, so a late result does not touch a
            // closing screen.
            if (isFinishing()) {
                return;
            }
            super.onPostExecute(result);
            dismissLoading();
            // A null result or any nonzero code is shown as a network error, and the screen stays
            // open for another try.
            if (result == null || result != 0) {
                ToastUtils.showNetworkErrorToast();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("content", voteContent);
            setResult(RESULT_OK, intent);
            finish();
        }

    }
}
