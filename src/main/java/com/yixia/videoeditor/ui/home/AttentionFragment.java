/*
 * Hosts the follow tab: one container, content_frame, shows either a followed-users message feed
 * or a recommended-people list as a child fragment. The choice depends on whether the current user
 * has follow events or any stored users exist. switchTab hides the child under currentTag and
 * picks a branch. It creates that child once and adds it under its tag, or shows the existing one
 * and optionally refreshes it. It then reports the page to the host activity and zeroes
 * followCount. updateFollowCount changes that counter from outside, copies it into the user's
 * event_cnt_follow and toggles the see-videos bar.
 */
package com.yixia.videoeditor.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.UserManager;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.friend.ui.RecommendFragment;
import com.yixia.videoeditor.message.ui.FragmentMessageAttention;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import com.yixia.videoeditor.ui.base.RelationCallback;
import com.yixia.videoeditor.ui.base.widget.BaseFragment;
import com.yixia.videoeditor.ui.find.people.ui.FindPeopleAvtivity;

import java.lang.reflect.Field;
import java.util.Observable;

/**
 * 关注
 */
public class AttentionFragment extends BaseFragment implements View.OnClickListener,RelationCallback{
    /**
     * Running count of new follows, copied into the current user's event_cnt_follow by
     * updateFollowCount; every switchTab resets it to 0.
     */
    public int followCount = 0;
    private FragmentMessageAttention messageFragment;
    private RecommendFragment recommendFragment;
    private LinearLayout seeVideos;
    private TextView followCountView;
    private View spaceView;
    /**
     * Tag of the child last chosen, FragmentMessageAttention or FragmentRecommendAttention; it is
     * null until the first switchTab or see-videos click sets it.
     */
    public String currentTag;

   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_attention_base, container, false);
        return v;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before refresh, because switchTab touches spaceView and the
        // see-videos bar; false means a child that already exists is only shown, not reloaded.
        initViews(view);
        bindListeners();
        refresh(false);
    }

    private void initViews(View v) {
        // titleText, titleLeftText and titleRightIcon come from BaseFragment; the right icon
        // becomes the add button handled in onClick.
        titleText.setText(R.string.feed_tab_friend);
        titleLeftText.setVisibility(View.GONE);
        titleRightIcon.setVisibility(View.VISIBLE);
        titleRightIcon.setImageResource(R.drawable.common_btn_add_selector);

        seeVideos = (LinearLayout) v.findViewById(R.id.see_videos);
        spaceView = v.findViewById(R.id.mSpaceView);
        followCountView = (TextView) v.findViewById(R.id.follow_count);
        ((View) seeVideos.getParent()).setVisibility(View.GONE);
    }

    private void bindListeners() {
        titleRightIcon.setOnClickListener(this);
        seeVideos.setOnClickListener(this);
    }

    /**
     * Only the message child is told about the hidden state; the recommend child gets no notice
     * here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (messageFragment!=null) {
            messageFragment.onHiddenChanged(hidden);
        }
    }

    /**
     * 刷新
     * 
     * @param isFirst
     *            为true的时候，已存在的子页面从第一页重新刷新
     */
    public void refresh(boolean isFirst) {
        switchTab(isFirst);
    }

    private void switchTab(boolean isFirst) {
        // Hiding goes by tag, so the child shown before is hidden even when the same branch is
        // chosen again and re-shown right after.
        hideFragment(currentTag);

        if (hasFollowContent()) { // 切换到关注信息列表

            currentTag = "FragmentMessageAttention";
            // The message feed reports page 3 and the recommend list page 2, both to pageStart and
            // to the host's currentPageTag.
            if (getActivity() != null && getBaseActivity() != null) {
                getBaseActivity().pageStart(getActivity(), 3);
            }
            if (getActivity() != null && ((FragmentTabsActivity) getActivity()) != null) {
                ((FragmentTabsActivity) getActivity()).currentPageTag = 3;
            }

            // The child is created and added once per instance of this fragment; later switches
            // reuse it with show, so its list keeps its place unless isFirst asks for a refresh.
            if (messageFragment == null) {
                messageFragment = new FragmentMessageAttention();
                addFragment(messageFragment, currentTag);
            } else {
                showFragment(messageFragment);
                if (isFirst) {// 从列表的第一页开始刷新
                    messageFragment.refresh();
                }
            }
            messageFragment.setUserVisibleHint(true);
            if (spaceView != null)
                spaceView.setVisibility(View.GONE);

        } else { // 切换到发现好友列表
            currentTag = "FragmentRecommendAttention";
            if (getActivity() != null && getBaseActivity() != null) {
                getBaseActivity().pageStart(getActivity(), 2);
            }
            if (getActivity() != null && ((FragmentTabsActivity) getActivity()) != null) {
                ((FragmentTabsActivity) getActivity()).currentPageTag = 2;
            }
            // The spacer is shown only under the recommend list and hidden under the message feed.
            if (spaceView != null)
                spaceView.setVisibility(View.VISIBLE);
            if (recommendFragment == null) {
                recommendFragment = new RecommendFragment();
                addFragment(recommendFragment, currentTag);
            } else {
                showFragment(recommendFragment);

                if (isFirst) {
                    recommendFragment.refresh();
                }
            }
        }

        // Runs after either branch, so every switch clears the counter and hides the see-videos
        // bar.
        resetFollowCount();
    }

    // type 为1时，follow 为要累加的人数
    // 否则 follow 为1时加一，为0时减一
    public void updateFollowCount(int type, int follow, RecommendFragment.ResultCallback resultCallback) {
        // Example: from a count of 0, type 1 with follow 3 gives 3, the bar shows "3" and the
        // callback gets 0; a later type 1 with follow -3 gives 0, the bar hides and the callback
        // gets 1. Both branches need a non-null callback and a non-null current user.
        if (type == 1) {
            followCount += follow;
            if (followCount > 0) {
                UserManager.getInstance().getUser().event_cnt_follow = followCount;
                ((View) seeVideos.getParent()).setVisibility(View.VISIBLE);
                followCountView.setText(String.valueOf(followCount));
                resultCallback.onResult(0);
            } else {
                UserManager.getInstance().getUser().event_cnt_follow = followCount;
                ((View) seeVideos.getParent()).setVisibility(View.GONE);
                resultCallback.onResult(1);
            }
        } else {
            // A follow other than 1 or 0 leaves the count as it is, but the user field, the bar
            // and the callback are still updated.
            if (follow == 1) {
                followCount = followCount + 1;

            } else if (follow == 0) {
                followCount = followCount - 1;
            }
            // A count of 0 or below, which repeated unfollows can produce, hides the bar and sends
            // 1 to the callback.
            if (followCount > 0) {
                UserManager.getInstance().getUser().event_cnt_follow = followCount;
                ((View) seeVideos.getParent()).setVisibility(View.VISIBLE);
                followCountView.setText(String.valueOf(followCount));
                resultCallback.onResult(0);
            } else {
                UserManager.getInstance().getUser().event_cnt_follow = followCount;
                ((View) seeVideos.getParent()).setVisibility(View.GONE);
                resultCallback.onResult(1);
            }
        }
    }

    private void resetFollowCount() {
        followCount = 0;
        // The null checks let this run even when the bar has not been inflated or has no parent.
        if (seeVideos != null && seeVideos.getParent() != null)
            ((View) seeVideos.getParent()).setVisibility(View.GONE);
    }

    private void addFragment(Fragment fragment, String tag) {
        // The lifecycle guard runs before and after building the transaction; when it fails
        // nothing is added, though switchTab has already stored the new child in its field.
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
  
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.content_frame, fragment, tag); 
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }

        try {
            // commitAllowingStateLoss lets the add go through after the host's state is saved;
            // anything the commit throws is discarded.
            ft.commitAllowingStateLoss();
        } catch (Throwable e) {
        }
    }

    private void hideFragment(String tag) {
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        
        // The lookup is by tag, so a tag with no child, including a null tag, commits nothing.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (fragment != null) {
            ft.hide(fragment);
            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                return;
            }

            try {
                ft.commitAllowingStateLoss();
            } catch (Throwable e) {
            }
        }
    }

    private boolean hasFollowContent() {
        Logger2.error("CommonUserManager.get().getCurrentUser().event_cnt_follow:"
                + (UserManager.getInstance().getUser() != null ? String.valueOf(UserManager.getInstance().getUser().event_cnt_follow) : "null"));
        // True when a logged-in user has a positive event_cnt_follow, or when getAllUsers returns
        // a non-empty list whether or not anyone is logged in.
        if ((UserManager.getInstance().isLoggedIn() && UserManager.getInstance().getUser() != null && UserManager
                .getInstance().getUser().event_cnt_follow > 0) || (UserManager.getInstance().getAllUsers() != null && UserManager
                        .getInstance().getAllUsers().size() > 0)) {
            return true;
        } else {
            return false;
        }
    }

    private void showFragment(Fragment fragment) {
        if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.show(fragment);
        try {
            ft.commitAllowingStateLoss();
        } catch (Throwable e) {
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data != null) {
            // Only the exact strings "login_success" and "logout_succss" count; both force a
            // switch with refresh, so the shown child matches the new account's follow state.
            if (data.equals("login_success")) {
                switchTab(true);
            } else if (data.equals("logout_succss")) {
                switchTab(true);
            }
        }

    }

    @Override
    public void onAttentionEvent(int userId, int flag, Object extra, String source) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        //针对Fragment包含Fragment的时候，关于getChildrenManager错误的问题。
        try {
            Field childFragmentManagerField = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManagerField.setAccessible(true);
            childFragmentManagerField.set(this, null);
        } catch (NoSuchFieldException e) {
            Logger2.logStackTrace(e);
        } catch (IllegalAccessException e) {
            Logger2.logStackTrace(e);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.titleRight:
            startActivity(new Intent(getActivity(), FindPeopleAvtivity.class));
            // Leaving for the people finder also turns off autoplay in the message feed, if that
            // feed exists.
            if (messageFragment != null) {
                messageFragment.disableAutoPlay();
            }
            break;
        case R.id.see_videos:
            // Shows the message feed whatever hasFollowContent says, always refreshing an existing
            // one and hiding the bar; unlike switchTab it leaves followCount unchanged.
            hideFragment(currentTag);
            currentTag = "FragmentMessageAttention";
            if (messageFragment == null) {
                messageFragment = new FragmentMessageAttention();
                addFragment(messageFragment, currentTag);
            } else {
                showFragment(messageFragment);
                messageFragment.refresh();
            }

            ((View) seeVideos.getParent()).setVisibility(View.GONE);
            ((FragmentTabsActivity) getActivity()).currentPageTag = 3;

            if (getActivity() != null && getBaseActivity() != null) {
                getBaseActivity().pageStart(getActivity(), 3);
            }

            break;

        default:
            break;
        }
    }

    @Override
    public boolean isTitleHidden() {
        // Asks whichever child is registered under currentTag; the result is false when there is
        // no child, the child is of another type, or any exception is thrown.
        FragmentManager fragmentManager = getChildFragmentManager();
        boolean hidden = false;
        try {
            if (fragmentManager != null) {
                Fragment fragment = fragmentManager.findFragmentByTag(currentTag);
                if (fragment != null) {
                    if (fragment instanceof FragmentMessageAttention) {
                        hidden = ((FragmentMessageAttention) fragment).isTitleHidden();
                    } else if (fragment instanceof RecommendFragment) {
                        hidden = ((RecommendFragment) fragment).isTitleHidden();
                    }

                }
            }
        } catch (Exception e) {

        }
        return hidden;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is passed down to the message child only.
        if (messageFragment!=null) {
            Logger2.error("FragmentAttentBase setUserVisibleHin:"+isVisibleToUser);
            
            messageFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    public void refreshMessages() {
        // Has no effect until the message feed has been created.
        if(messageFragment != null) {
            messageFragment.updateHeaderHeight();
        }
    }
}
