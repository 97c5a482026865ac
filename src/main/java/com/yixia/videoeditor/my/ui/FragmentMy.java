/*
 * Shows the signed-in user's header and the entry rows for the signed-in user's own screens.
 * refreshData first binds the stored user, then a background UserInfoTask fetches the server's
 * profile and binds that if it still matches. update calls refreshData again on sign-in, sign-out
 * and profile-change notices. Messages, private messages and rewards open only after
 * LoginHelper.checkLogin; drafts, cached videos and settings open without that check.
 */
package com.yixia.videoeditor.my.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.UserApi;
import com.yixia.videoeditor.base.common.helper.LoginHelper;
import com.yixia.videoeditor.cachevideo.ui.CacheVideoActivity;
import com.yixia.videoeditor.commom.os.ThreadTask;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.message.ui.MessagesActivity;
import com.yixia.videoeditor.my.view.UserInfoHeader;
import com.yixia.videoeditor.po.POMyPageUser;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.privatemessage.ui.PrivateMessageActivity;
import com.yixia.videoeditor.setting.ui.SettingActivity;
import com.yixia.videoeditor.ui.base.widget.BaseFragment;
import com.yixia.videoeditor.ui.reward.RewardListForMeAvtivity;
import com.yixia.videoeditor.ui.upload.DraftActivity;

import java.util.Observable;

/**
 * The "my" tab of the main screen: the signed-in user's header ({@link UserInfoHeader}, a tap
 * opens the user's own page) and the entries to the user's messages, private messages, rewards,
 * drafts, cached videos and the settings.
 * <p>
 * Arguments: "suid" (the signed-in user), "isMyTab" (true: shown as a tab) and "openDraft"
 * (true: the drafts open at once).
 */
public class FragmentMy extends BaseFragment implements View.OnClickListener {

    private UserInfoHeader header;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header needs the inflated view, so it is built here; until then refreshData does
        // nothing.
        header = new UserInfoHeader(getActivity(), view);
        ((TextView) view.findViewById(R.id.my_messages)).setText(R.string.message_title);
        view.findViewById(R.id.my_messages).setOnClickListener(this);
        view.findViewById(R.id.my_private_messages).setOnClickListener(this);
        view.findViewById(R.id.my_rewards).setOnClickListener(this);
        view.findViewById(R.id.my_drafts).setOnClickListener(this);
        view.findViewById(R.id.my_cached_videos).setOnClickListener(this);
        view.findViewById(R.id.my_settings).setOnClickListener(this);
        // Fills the header as soon as the view exists.
        refreshData();
        // A null savedInstanceState limits this to the fragment's first creation, so a recreated
        // screen does not open the drafts again.
        if (savedInstanceState == null && getArguments() != null && getArguments().getBoolean("openDraft", false)) {
            openDraft();
        }
    }

    /**
     * Shows the signed-in user as stored, then asks the server for the user's current profile
     * and shows that. Signed out, the header shows its placeholder.
     */
    public void refreshData() {
        // Called before onViewCreated, for example through update, there is no header yet and
        // nothing to refresh.
        if (header == null) {
            return;
        }
        if (!VideoApplication.isLoggedIn()) {
            header.bindUser(null);
            return;
        }
        header.bindUser(VideoApplication.getCurrentUser());
        // Runs in the background; the stored user shown just above stays until the reply arrives.
        new UserInfoTask().execute(VideoApplication.getCurrentSuid());
    }

    /** Opens the drafts (the videos recorded but not published yet). */
    public void openDraft() {
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), DraftActivity.class));
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Matches the strings "login_success" and "logout_succss" exactly as they are sent, and a
        // boxed 11 such as MyPage sends on a profile change.
        if ("login_success".equals(data) || "logout_succss".equals(data) || Integer.valueOf(11).equals(data)) {
            refreshData();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.my_messages) {
            // If checkLogin returns false, the screen is not opened.
            if (LoginHelper.checkLogin(getActivity())) {
                startActivity(new Intent(getActivity(), MessagesActivity.class));
            }
        } else if (id == R.id.my_private_messages) {
            if (LoginHelper.checkLogin(getActivity())) {
                startActivity(new Intent(getActivity(), PrivateMessageActivity.class));
            }
        } else if (id == R.id.my_rewards) {
            if (LoginHelper.checkLogin(getActivity())) {
                startActivity(new Intent(getActivity(), RewardListForMeAvtivity.class));
            }
        } else if (id == R.id.my_drafts) {
            openDraft();
        } else if (id == R.id.my_cached_videos) {
            Intent intent = new Intent(getActivity(), CacheVideoActivity.class);
            // Sets the "cachevideo_flag" extra to true for CacheVideoActivity.
            intent.putExtra("cachevideo_flag", true);
            startActivity(intent);
        } else if (id == R.id.my_settings) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        }
    }

    /** Fetches the signed-in user's profile by suid and shows it in the header. */
    private class UserInfoTask extends ThreadTask<String, Void, POUser> {

        @Override
        protected POUser doInBackground(String... params) {
            // params[0] is the suid passed to execute, and the third argument is an empty string.
            POMyPageUser result = UserApi.getSpaceUserInfo(VideoApplication.getToken(), params[0], "");
            return result != null ? result.user : null;
        }

        @Override
        protected void onPostExecute(POUser user) {
            // The result is shown only if the fragment is still attached, a user is still signed
            // in and it is the same suid, so a reply that comes after a sign-out or an account
            // switch is dropped.
            if (user != null && isAdded() && header != null && VideoApplication.isLoggedIn()
                    && StringUtils.equals(user.suid, VideoApplication.getCurrentSuid())) {
                header.bindUser(user);
            }
        }
    }
}
