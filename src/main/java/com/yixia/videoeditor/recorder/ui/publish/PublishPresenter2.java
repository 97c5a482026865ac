/*
 * Connects the publish screen's view (PublishListener) to the PublishModel: user actions become
 * model updates, and the state the model returns or reports is pushed back to the view. The
 * constructor registers the presenter as the model's listener, so Weibo check results and
 * draft-save completion come back through onWeiboStateChanged and onDraftSaved. The two
 * TextWatchers it creates share the cursor, length, last-valid-text and restoring fields, and they
 * compute length hints for the description and title. The title watcher also rolls back an
 * insertion containing characters that hasInvalidChar rejects. Share toggles for Weibo and WeChat
 * keep the view's checkbox and the model's flag in step.
 */
package com.yixia.videoeditor.recorder.ui.publish;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yixia.mprecord.po.MpRecord;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.helper.LoginHelper;
import com.yixia.videoeditor.commom.preferences.PreferenceUtils;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.login.account.LoginUtil;
import com.yixia.videoeditor.login.newui.BindWeiboActivity;
import com.yixia.videoeditor.po.Reward.PORewardUpload;
import com.yixia.widget.toast.ToastUtil;

import java.util.List;

public class PublishPresenter2 implements PublishPresenter, PublishModelImpl.PublishStateListener{

    private PublishListener panel;
    private PublishModel model;
    private Activity activity;
    private String lastDescText;
    /**
     * Title text as it was before the current edit; a rejected insertion restores it.
     */
    private String lastTopicText;
    /**
     * Last text within the limit of whichever watcher ran last; both watchers write it.
     */
    private String lastValidText;
    /**
     * Selection end before the edit, used as the start of the inserted range in the title watcher.
     */
    private int selectionCursor;
    private int textLength;
    /**
     * Set while the title watcher restores old text, so the re-entrant callbacks skip saving state
     * and the next onTextChanged clears it.
     */
    private boolean isRestoring;
    private boolean titleEdited = false;

    public PublishPresenter2(Activity activity, PublishListener panel, PublishModel model) {
        this.activity = activity;
        this.panel = panel;
        this.model = model;
        model.setListener(this);
    }

    /** 拖动进度条事件 */
    @Override
    public void onSeekProgress(float progress) {
        // Always requests time 0; the model returns an existing cover path unchanged, so later
        // seeks show the same cover.
        String path = model.createCoverThumbnail(0, progress);
        panel.showCoverPreview(path);
    }

    /** 刷新 */
    @Override
    public void refreshView() {
        panel.refresh();
    }

    @Override
    public TextWatcher createDescWatcher(final EditText descEdit) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!isRestoring) {
                    selectionCursor = descEdit.getSelectionEnd();
                    lastDescText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Editable et = descEdit.getText();
                // Length is measured by StringUtils.getStringLength. The limit is 400 of those
                // units, and the hint shows descLimit/2 = 200 as the maximum; e.g. 420 units shows
                // the too-long hint with "/200".
                textLength = StringUtils.getStringLength(et.toString());
                if(textLength <= 400) {
                    lastValidText = et.toString();
                }
                try {
                    int descLimit = 400;
                    if (textLength > descLimit) {
                        panel.showDescHint(true, activity.getString(R.string.recorder_publish_desc_too_long) + " " + StringUtils.getLenText(textLength) + "/" + descLimit / 2);
                    } else {
                        // Empty text shows the default description hint rather than a counter.
                        if (textLength == 0) {
                            panel.showDescHint(false, activity.getString(R.string.recorder_publish_normal_desc));
                        } else {
                            panel.showDescHint(false, StringUtils.getLenText(textLength) + "/" + descLimit / 2);
                        }
                    }
                } catch (Exception e) {}
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };
    }

    @Override
    public TextWatcher createTitleWatcher(final EditText titleEdit) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!isRestoring) {
                    selectionCursor = titleEdit.getSelectionEnd();
                    lastTopicText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable et = titleEdit.getText();
                textLength = StringUtils.getStringLength(et.toString());
                if(textLength <= 60) {
                    lastValidText = et.toString();
                }
                try {
                    if (!isRestoring) {
                        // Only insertions of two or more characters, such as a paste, are checked.
                        // The inserted range starts at the cursor recorded in beforeTextChanged.
                        if (count >= 2) {
                            CharSequence temp = s.subSequence(selectionCursor, selectionCursor + count);
                            if (hasInvalidChar(temp.toString())) {
                                // setText re-enters this watcher. beforeTextChanged then skips
                                // saving, and the nested onTextChanged sees isRestoring and resets
                                // it, so the restored text is not checked again.
                                isRestoring = true;
                                // The cursor moves back by the inserted count so it lands where
                                // the insertion began.
                                int curPos = titleEdit.getSelectionStart() - count;
                                titleEdit.setText(lastTopicText);
                                titleEdit.setSelection(curPos);
                            }
                        }
                    } else {
                        isRestoring = false;
                    }
                } catch (Exception e) {}
                // Title lengths below 16 or above 60 units are flagged, and the hint shows 30 as
                // the maximum. For example, 10 units gives the too-short hint with that count over
                // 30, and an empty title clears the hint.
                int titleMinLimit = 16;
                int titleMaxLimit = 60;
                int showNum = 30;
                if (textLength < titleMinLimit) {
                    if (textLength == 0) {
                        panel.showTitleHint(false, "");
                    } else {
                        panel.showTitleHint(true, activity.getString(R.string.recorder_publish_title_too_short) + " " + StringUtils.getLenText(textLength) + "/" + showNum);
                    }
                } else if (textLength > titleMaxLimit) {
                    panel.showTitleHint(true, activity.getString(R.string.recorder_publish_title_too_long) + " " + StringUtils.getLenText(textLength) + "/" + showNum);
                } else {
                    panel.showTitleHint(false, StringUtils.getLenText(textLength) + "/" + showNum);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };
    }

    @Override
    public void onWeiboClicked() {
        // Online Weibo users get an asynchronous token check whose result arrives in
        // onWeiboStateChanged; online users without Weibo are unchecked at once.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            if (VideoApplication.getCurrentUser() != null && VideoApplication.getCurrentUser().isWeibo) {
                model.checkWeiboLogin(activity);
            } else {
                panel.setWeiboChecked(false);
                model.setWeiboSelected(false);
            }
        } else {
            // Offline, selection falls back to the cached login state and a positive expiry time.
            if (VideoApplication.isWeiboLoggedIn()
                    && VideoApplication.getCurrentUser() != null
                    && VideoApplication.getCurrentUser().isWeibo
                    && VideoApplication.getCurrentUser().weiboExpiresTime > 0l) {
                panel.setWeiboChecked(true);
                model.setWeiboSelected(true);
            } else {
                panel.setWeiboChecked(false);
                model.setWeiboSelected(false);
            }
        }
    }

    @Override
    public void onBindWeiboClicked() {
        // A user who is not logged in, or a panel reporting Weibo unavailable, leaves Weibo
        // unselected.
        if (!LoginHelper.checkLoginWithDialog(activity)){
            panel.setWeiboChecked(false);
            model.setWeiboSelected(false);
            return;
        }
        if (panel.isWeiboUnavailable()) {
            panel.setWeiboChecked(false);
            model.setWeiboSelected(false);
            return;
        }
        // Users already on Weibo, or with otherLoginMethod 3, are selected without binding; others
        // are sent to BindWeiboActivity with request code 900.
        if (VideoApplication.getCurrentUser().isWeibo) {
            panel.setWeiboChecked(true);
            model.setWeiboSelected(true);
        } else {
            if (VideoApplication.getCurrentUser().otherLoginMethod == 3) {
                panel.setWeiboChecked(true);
                model.setWeiboSelected(true);
                return;
            }
            activity.startActivityForResult(new Intent(activity, BindWeiboActivity.class), 900);
        }
    }

    @Override
    public void onWeixinFriendClicked() {
        IWXAPI wxApi = VideoApplication.getInstance().getWxApi();
        // When the application holds no WeChat API instance, one is created and registered here
        // for this check.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        boolean isWxInstalled = wxApi.isWXAppInstalled();
        if (!isWxInstalled) {
            ToastUtil.showShort(R.string.weixin_uninstall);
        } else {
            // Toggles the panel and model together; a toast confirms only when selecting.
            if (panel.isWeixinChecked()) {
                panel.setWeixinChecked(false);
                model.setWxSelected(false);
            } else {
                panel.setWeixinChecked(true);
                model.setWxSelected(true);
                ToastUtil.showShort(R.string.weixin_friend_shared);
            }
        }
    }

    @Override
    public void restoreShareSettings() {
        // otherLoginMethod 10 forces WeChat sharing on; otherwise the stored preference, default
        // false, is read separately for view and model.
        if (VideoApplication.getCurrentUser().otherLoginMethod == 10) {
            panel.setWeixinChecked(true);
            model.setWxSelected(true);
        } else {
            panel.setWeixinChecked(PreferenceUtils.getBoolean("sharevideo_share_weixinfriend", false));
            model.setWxSelected(PreferenceUtils.getBoolean("sharevideo_share_weixinfriend", false));
        }
    }

    @Override
    public void addTopic(String topic) {
        // The model returns its whole topic list, so the panel is redrawn with it after each
        // change.
        List<String> topics = model.addTopic(topic);
        panel.setTopics(topics);
    }

    @Override
    public void removeTopic(String topic) {
        List<String> topics = model.removeTopic(topic);
        panel.setTopics(topics);
    }

    public void setLocation(String location) {
        model.setLocation(location);
        panel.setLocation(location);
    }

    @Override
    public void loadRecord(MpRecord record, PORewardUpload reward) {
        // topic
        panel.setTopics(model.collectTopics(reward));
        if (StringUtils.isNotEmpty(record.location)) {
            setLocation(record.location);
        }
        if (StringUtils.isNotEmpty(record.title)) {
            panel.setTitle(record.title);
        }
        if (StringUtils.isNotEmpty(record.desc)) {
            panel.setDesc(record.desc);
        }
        // With a reward, the fields are editable only when the reward's suid equals the current
        // uid; without one they are always editable.
        if (reward != null) {
            if (VideoApplication.getUid().equals(reward.suid)) {
                panel.setReadOnly(false);
            } else {
                panel.setReadOnly(true);
            }
        } else {
            panel.setReadOnly(false);
        }
    }

    @Override
    public void saveDraft(boolean showResultToast) {
        model.saveDraft(showResultToast);
    }

    @Override
    public void saveTitleDesc(String title, String desc) {
        model.setTitleDesc(title, desc);
    }

    @Override
    public MpRecord getRecord() {
        return model.getRecord();
    }

    @Override
    public void setCoverPath(String path) {
        panel.showCoverPreview(path);
        model.setCoverPath(path);
    }

    @Override
    public void setWeiboSelected(boolean b) {
        model.setWeiboSelected(b);
    }

    @Override
    public boolean isLoggedIn() {
        // Returns LoginUtil's bound-phone state.
        return LoginUtil.getInstance(activity).hasBoundPhone() ;
    }

    /**
     * Stops at the first character isValidXmlChar rejects; an empty string has none.
     */
    public boolean hasInvalidChar(String text) {
        boolean found = false;
        for (int i = 0, len = text.length(); i < len; i++)
            if (!isValidXmlChar(text.charAt(i))) {
                found = true;
                break;
            }
        return found;
    }

    private boolean isValidXmlChar(char c) {
        // Accepts 0x0, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD. Other control characters and
        // UTF-16 surrogate halves, such as the two halves of an emoji, are rejected.
        return (c == 0x0) || (c == 0x9) || (c == 0xA) || (c == 0xD) || ((c >= 0x20) && (c <= 0xD7FF)) || ((c >= 0xE000) && (c <= 0xFFFD)) || ((c >= 0x10000) && (c <= 0x10FFFF));
    }

    @Override
    public void onWeiboStateChanged(boolean isEnable) {
        // Keeps checkbox and model flag in step with the result of the asynchronous Weibo check.
        panel.setWeiboChecked(isEnable);
        model.setWeiboSelected(isEnable);
    }

    @Override
    public void onDraftSaved(boolean showToast) {
        // Forwards the flag given to saveDraft, so the view decides whether to show a toast.
        panel.showDraftSaved(showToast);
    }
}
