/*
 * Two static launchers put either a whole channel or only its scid into the intent, and
 * createFragment copies the intent's extras into the fragment's arguments, so the fragment reads
 * them as launched. Launchers called from a non-activity context add FLAG_ACTIVITY_NEW_TASK. Back
 * is offered first to the full-screen player and then to the fragment, and the @ picker's result
 * is passed to the fragment's input.
 */
package com.yixia.videoeditor.detail.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.ui.base.SingleFragmentActivity;
import com.yixia.videoeditor.videoplay.utils.VideoPlayerHolder;
import com.yixia.videoeditor.videoplay.videoplayer.MPVideoPlayer;

/**
 * The video detail screen: hosts a {@link VideoDetailFragment} that gets the intent's extras as
 * its arguments (see there: "channel" or "scid", "source", "OpenType", "isShowInput", and the reply
 * extras of a message). Back leaves the player's full screen first, then goes to the page (reply
 * section, input), then closes.
 */
public class VideoDetailActivity1 extends SingleFragmentActivity {

    /** Opens the detail of a channel the caller has; showInput opens the comment input. */
    public static void launch(Context context, POChannel channel, boolean showInput) {
        // A null context or channel opens nothing, and the caller is not told.
        if (context == null || channel == null) {
            return;
        }
        Intent intent = new Intent(context, VideoDetailActivity1.class);
        intent.putExtra("channel", channel);
        intent.putExtra("isShowInput", showInput);
        start(context, intent);
    }

    /** Opens the detail of a video known by its scid; the page loads the channel. */
    public static void launchByScid(Context context, String scid) {
        if (context == null || StringUtils.isEmpty(scid)) {
            return;
        }
        Intent intent = new Intent(context, VideoDetailActivity1.class);
        intent.putExtra("scid", scid);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // A context that is not an Activity has no task of its own, and starting an activity from
        // it requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        VideoDetailFragment fragment = new VideoDetailFragment();
        Bundle extras = getIntent().getExtras();
        // A copy of the extras, or an empty bundle, so the fragment always has arguments and
        // changes to them leave the intent's extras untouched.
        fragment.setArguments(extras != null ? new Bundle(extras) : new Bundle());
        return fragment;
    }

    @Override
    public void onBackPressed() {
        // in full screen (VideoFullManager's player, held as the tiny-window player) back leaves it
        MPVideoPlayer fullScreen = VideoPlayerHolder.getTinyWindowPlayer();
        // Back is swallowed only when the held player is in full-screen mode and a cached player
        // exists; otherwise it goes on to the fragment check.
        if (fullScreen != null && fullScreen.isFullscreenMode() && MPVideoPlayer.hasCachedPlayer()) {
            return;
        }
        VideoDetailFragment fragment = VideoDetailFragment.from(this);
        // While the fragment reports its title hidden, back stops here and the screen stays open;
        // only otherwise does super close it.
        if (fragment != null && fragment.isTitleHidden()) {
            return;
        }
        super.onBackPressed();
    }

    /** The @ user picker's answer ("at": "@nick") goes into the page's input. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VideoDetailFragment.REQUEST_AT && resultCode == RESULT_OK && data != null) {
            String value = data.getStringExtra("at");
            if (StringUtils.isNotEmpty(value)) {
                VideoDetailFragment fragment = VideoDetailFragment.from(this);
                if (fragment != null) {
                    // The picker returns "@nick"; the first "@" is dropped and the rest trimmed,
                    // so "@nick " inserts "nick".
                    fragment.insertText(value.replaceFirst("@", "").trim());
                }
            }
        }
    }
}
