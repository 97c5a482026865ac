/*
 * Connects follow buttons for users and channels to a relation code: it styles each button from
 * the code and, on tap, sends a follow or unfollow request. A tap goes from a bind method's click
 * listener into onUserFollowClick or followChannelInternal. Those may show a confirm or limit
 * dialog, then pass through checkAndFollowUser or requestChannelFollow into an AsyncTask. The task
 * calls UserFollowApi on a worker thread and applies the result on the main thread: it updates the
 * relation field, the cached follow count and RelationObservable, and posts an event. The static
 * relationListener is shared between calls: a user-button tap sets it, and sendUserFollowRequest
 * takes and clears it, so the tap must come before the request.
 */
package com.yixia.videoeditor.ui.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.analytics.StatisticsCollection;
import com.yixia.videoeditor.api.UserFollowApi;
import com.yixia.videoeditor.api.result.RelationResult;
import com.yixia.videoeditor.base.common.helper.LoginHelper;
import com.yixia.videoeditor.commom.UserManager;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.ConvertUtils;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.home.feed2.RelationObservable;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POUser;
import com.yixia.videoeditor.ui.base.RelationCallback;
import com.yixia.videoeditor.ui.view.AlertDialog2.AlertDialogBuilder;
import com.yixia.videoeditor.videoplay.utils.FeedViewHelper;
import com.yixia.videoeditor.videoplay.utils.PlaybackFlags;
import com.yixia.videoeditor.videoplay.utils.VideoPlayerHolder;
import com.yixia.widget.toast.ToastUtil;

import java.util.List;
import java.util.UUID;

public class RelationButtons {
    /**
     * Set when a bound user button is tapped: to the listener given at bind time, or null for
     * buttons bound without one. It is taken and cleared when the follow request is sent.
     */
    private static RelationListener relationListener;

    /**
     * Called on the main thread by sendUserFollowRequest after a status 200 response. It receives
     * the user and the relation from the response. In this class only bindUserRelationWithListener
     * puts a non-null listener into the shared field.
     */
    public interface RelationListener {
        void onRelationChanged(POUser user, int relation);
    }

    /**
     * Styles the button with applyRelationStyle and makes a tap start the user follow flow. If
     * context, user or follow is null, it returns without touching the view. Clearing
     * relationListener on tap matters when a listener-bound tap never reached a request, for
     * example because it was cancelled at the confirm dialog; without the clear, that listener
     * would be taken for this user's result.
     */
    public static void bindUserRelation(final Context context,
                                        final RelationCallback callback,
                                        TextView follow,
                                        final POUser user) {
        if (context == null || user == null || follow == null) {
            return;
        }
        applyRelationStyle(context, follow, user.relation, user.suid);
        if (follow != null) {
            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    relationListener = null;
                    onUserFollowClick(context, callback, user);
                }
            });
        }
    }

    /**
     * Behaves like bindUserRelation, except that a tap stores listener in the shared field.
     * sendUserFollowRequest can then report a successful result to it and also send a broadcast.
     */
    public static void bindUserRelationWithListener(
            final Context context,
            final RelationCallback callback,
            TextView follow,
            final POUser user,
            final RelationListener listener) {
        // The listener is kept by this button's click handler and set only when it is tapped.
        if (context == null || user == null || follow == null) {
            return;
        }
        applyRelationStyle(context, follow, user.relation, user.suid);
        if (follow != null) {
            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    relationListener = listener;
                    onUserFollowClick(context, callback, user);
                }
            });
        }
    }

    /**
     * Styles the button with applyRelationCompact. The suid argument, not channel.suid, is used
     * for the logged-out lookup. channel.relation is read before any null check, so channel must
     * be non-null. A tap passes immediate as false, so an unfollow asks for confirmation first.
     */
    public static void bindChannelRelation(final Context context,
                                           final RelationCallback callback,
                                           TextView follow,
                                           final POChannel channel,
                                           String suid) {
        applyRelationCompact(context, follow, channel.relation, suid);
        if (follow != null) {
            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followChannelQuick(context, callback, channel, false);
                }
            });
        }
    }

    /**
     * Icon form: applyRelationIcon shows the relation as a top drawable. A tap passes immediate as
     * true, so a channel whose effective relation is 1 or 3 is unfollowed at once, with no confirm
     * dialog.
     */
    public static void bindChannelRelationIcon(final Context context,
                                               final RelationCallback callback,
                                               TextView follow,
                                               final POChannel channel,
                                               String suid) {
        applyRelationIcon(context, follow, channel.relation, suid);
        if (follow != null) {
            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followChannelQuick(context, callback, channel, true);
                }
            });
        }
    }

    /**
     * The click listener goes on follow's parent, which must be a LinearLayout, so the whole row
     * takes the tap. applyRelationStyleWithBackground also paints that parent, using the
     * translucent followed shape for codes 3, 1 and 6. user is dereferenced before any null check,
     * so it must be non-null.
     */
    public static void bindUserRelationBackground(
            final Context context,
            final RelationCallback callback,
            TextView follow,
            final POUser user) {
        applyRelationStyleWithBackground(context, follow, user.relation, user.suid, R.drawable.relation_followed_transt_shape);
        if (follow != null) {
            ((LinearLayout) follow.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    relationListener = null;
                    onUserFollowClick(context, callback, user);
                }
            });
        }

    }

    /**
     * Runs the user flow for a channel. On tap it copies suid, relation, icon, nickname and talent
     * flag into a new POUser. The request result is written to that copy and not to
     * channel.relation.
     */
    public static void bindChannelRelationLayout(final Context context,
                                                 final RelationCallback callback,
                                                 TextView follow,
                                                 final POChannel channel) {
        // channel.suid is used for the logged-out lookup, and relation_followed_shape is the
        // followed background.
        applyRelationStyleDefault(context, follow, channel.relation, channel.suid);
        if (follow != null) {
            ((LinearLayout) follow.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    POUser u = new POUser();
                    u.suid = channel.suid;
                    u.relation = channel.relation;
                    u.icon = channel.icon;
                    u.nickname = channel.nick;
                    u.talent_v = channel.talentV;
                    relationListener = null;
                    // Exceptions thrown while onUserFollowClick runs are caught and ignored. Those
                    // thrown later, inside dialog buttons or the background task, are outside this
                    // try.
                    try {
                        onUserFollowClick(context, callback, u);
                    } catch (Exception e) {
                    }
                }
            });
        }

    }

    /**
     * Maps a relation code to text, colours, background, left drawable and 10dp by 3dp padding on
     * the button itself. When no one is logged in, the passed relation is ignored: it becomes 1 if
     * suid is in the local user store and 0 otherwise. For example, a logged-out bind of a stored
     * suid gets the have-followed style. Codes not listed in the switch leave the view as it was.
     */
    public static void applyRelationStyle(Context context, TextView follow, int relation, String suid) {
        if (!VideoApplication.isLogin()) {
            relation = UserManager.getInstance().existsInDb(suid) ? 1 : 0;
        }
        if (follow == null || context == null) {
            return;
        }
        switch (relation) {
            // Code 4 hides the button entirely.
            case 4:
                follow.setVisibility(View.GONE);
                break;
            // Code 3 shows relation_followed with the relation_each icon, white text on the
            // followed shape.
            case 3:
                follow.setText(R.string.relation_followed);
                follow.setBackgroundResource(R.drawable.relation_followed_shape);
                follow.setTextColor(VideoApplication.getContext().getResources().getColor(
                        R.color.white));
                follow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.relation_each, 0, 0, 0);
                follow.setPadding(ConvertUtils.toPixelsFromDp(context, 10), ConvertUtils.toPixelsFromDp(context, 3), ConvertUtils.toPixelsFromDp(context, 10), ConvertUtils.toPixelsFromDp(context, 3));
                follow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                follow.setTextSize(13);
                break;
            // Codes 0, 2, 5 and 7 share the follow prompt: dark text on relation_none_shape with
            // the relation_none icon.
            case 7:
            case 5:
            case 2:
            case 0:
                follow.setTextColor(VideoApplication.getContext().getResources().getColor(
                        R.color.title_black_color));
                follow.setText(R.string.relation_follow);
                follow.setBackgroundResource(R.drawable.relation_none_shape);
                follow.setTextSize(13);
                follow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.relation_none, 0, 0, 0);
                follow.setPadding(ConvertUtils.toPixelsFromDp(context, 10), ConvertUtils.toPixelsFromDp(context, 3), ConvertUtils.toPixelsFromDp(context, 10), ConvertUtils.toPixelsFromDp(context, 3));
                follow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                break;
            // Codes 1 and 6 show relation_have_followed with no icon. They differ from code 3 only
            // in text and icon.
            case 6:
            case 1:
                follow.setText(R.string.relation_have_followed);
                follow.setTextColor(VideoApplication.getContext().getResources().getColor(
                        R.color.white));
                follow.setBackgroundResource(R.drawable.relation_followed_shape);
                follow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                follow.setPadding(ConvertUtils.toPixelsFromDp(context, 10), ConvertUtils.toPixelsFromDp(context, 3), ConvertUtils.toPixelsFromDp(context, 10), ConvertUtils.toPixelsFromDp(context, 3));
                follow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                follow.setTextSize(13);
                break;
        }
    }


    /**
     * Icon-only form: only the top compound drawable changes, and text and background are left
     * alone. The logged-out override runs before the null check, just as in applyRelationStyle.
     */
    public static void applyRelationIcon(Context context, TextView follow, int relation, String suid) {
        if (!VideoApplication.isLogin()) {
            relation = UserManager.getInstance().existsInDb(suid) ? 1 : 0;
        }
        if (follow == null || context == null) {
            return;
        }
        // Visibility is reset first, so a view hidden earlier for code 4 becomes visible again
        // when it is bound to another code.
        follow.setVisibility(View.VISIBLE);
        switch (relation) {
            case 4:
                follow.setVisibility(View.GONE);
                break;
            case 3:
                // Codes 3, 1 and 6 all use the followed selector; codes 0, 2, 5 and 7 use the
                // follow selector.
                follow.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.videoplay_followed_selector, 0, 0);
                break;
            case 7:
            case 5:
            case 2:
            case 0:
                follow.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.videoplay_follow_selector, 0, 0);
                break;
            case 6:
            case 1:
                follow.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.videoplay_followed_selector, 0, 0);
                break;
        }
    }


    public static void applyRelationStyleDefault(Context context, TextView follow, int relation, String suid) {
        applyRelationStyleWithBackground(context, follow, relation, suid, R.drawable.relation_followed_shape);
    }

    /**
     * Behaves like applyRelationStyle, but the background goes on follow's parent, which must be a
     * LinearLayout or the cast throws ClassCastException. The background argument applies only to
     * codes 3, 1 and 6; codes 0, 2, 5 and 7 always get relation_none_shape. Spacing uses 4dp
     * compound drawable padding instead of view padding.
     */
    public static void applyRelationStyleWithBackground(Context context, TextView follow, int relation, String suid, @DrawableRes int background) {
        if (!VideoApplication.isLogin()) {
            relation = UserManager.getInstance().existsInDb(suid) ? 1 : 0;
        }
        if (follow == null || context == null) {
            return;
        }
        follow.setVisibility(View.VISIBLE);
        switch (relation) {
            case 4:
                follow.setVisibility(View.GONE);
                break;
            case 3:
                follow.setText(R.string.relation_followed);
                ((LinearLayout) follow.getParent()).setBackgroundResource(background);
                follow.setTextColor(VideoApplication.getContext().getResources().getColor(
                        R.color.white));
                follow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.relation_each, 0, 0, 0);
                follow.setCompoundDrawablePadding(ConvertUtils.toPixelsFromDp(context, 4));
                follow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                follow.setTextSize(13);
                break;
            case 7:
            case 5:
            case 2:
            case 0:
                follow.setTextColor(VideoApplication.getContext().getResources().getColor(
                        R.color.title_black_color));
                follow.setText(R.string.relation_follow);
                ((LinearLayout) follow.getParent()).setBackgroundResource(R.drawable.relation_none_shape);
                follow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.relation_none, 0, 0, 0);
                follow.setCompoundDrawablePadding(ConvertUtils.toPixelsFromDp(context, 4));
                follow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                follow.setTextSize(13);
                break;
            case 6:
            case 1:
                follow.setText(R.string.relation_have_followed);
                follow.setTextColor(VideoApplication.getContext().getResources().getColor(
                        R.color.white));
                ((LinearLayout) follow.getParent()).setBackgroundResource(background);
                follow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                follow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                follow.setTextSize(13);
                break;
        }
    }

    /**
     * Compact form. Unlike the other style methods, it checks for nulls before the logged-out
     * override. Codes 1, 3 and 4 hide the button and 0 and 2 show the follow prompt. For 5, 6, 7
     * or any other code, the view keeps its earlier look and is only made visible. Example: logged
     * out with the suid stored gives relation 1, so the button is hidden.
     */
    public static void applyRelationCompact(Context context, TextView follow, int relation, String suid) {
        if (context == null || follow == null) {
            return;
        }
        if (!VideoApplication.isLogin()) {
            relation = UserManager.getInstance().existsInDb(suid) ? 1 : 0;
        }
        follow.setVisibility(View.VISIBLE);
        switch (relation) {
            case 4:
                follow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                follow.setVisibility(View.GONE);
                follow.setTextSize(13);
                break;
            // The tap flow treats codes 1 and 3 as followed, and this form shows no button for
            // them.
            case 3:
            case 1:
                follow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                follow.setVisibility(View.GONE);
                follow.setTextSize(13);
                break;
            case 2:
            case 0:
                follow.setBackgroundResource(R.drawable.relation_none_shape);
                follow.setTextColor(context.getResources().getColor(R.color.title_black_color));
                follow.setText(R.string.relation_follow);
                follow.setPadding(ConvertUtils.toPixelsFromDp(context, 10), ConvertUtils.toPixelsFromDp(context, 3), ConvertUtils.toPixelsFromDp(context, 10), ConvertUtils.toPixelsFromDp(context, 3));
                follow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                follow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.relation_none, 0, 0, 0);
                follow.setTextSize(13);
                break;
        }
    }

    /**
     * Routes a tap by relation. Code 1 or 3 asks for confirmation and then unfollows. Any other
     * code follows, unless the current user's follow count has reached 2000; in that case only the
     * attention_fail dialog appears. Example: count 1999 and relation 0 sends the request; count
     * 2000 shows the dialog and sends nothing.
     */
    public static void onUserFollowClick(final Context context,
                                         final RelationCallback callback, final POUser user) {
        // Read before the logged-out override. It is used only for the 2000 limit below.
        long event_cnt_follow = VideoApplication.getCurrentUser().event_cnt_follow;

        // Writes onto the caller's POUser, so the caller also sees the value taken from the local
        // store.
        if (!VideoApplication.isLogin()) {
            user.relation = UserManager.getInstance().existsInDb(user.suid) ? 1 : 0;
        }

        // With a null context, a tap on a code 1 or 3 entry does nothing. The detail player is
        // paused before the dialog opens.
        if (user.relation == 1 || user.relation == 3) {
            if (context != null) {
                if (VideoPlayerHolder.getDetailPlayer() != null) {
                    VideoPlayerHolder.getDetailPlayer().pausePlayback(false);
                }
                // Both buttons set PlaybackFlags.suppressed and pause the detail player again, so
                // playback stays stopped after the dialog closes. Only the positive button goes on
                // to the request.
                new AlertDialogBuilder(context).setTitle(R.string.hint)
                        .setMessage(R.string.relation_follow_cancel_confirm)
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (VideoPlayerHolder.getDetailPlayer() != null) {
                                    PlaybackFlags.suppressed = true;
                                    VideoPlayerHolder.getDetailPlayer().pausePlayback(false);
                                }
                                dialog.dismiss();
                            }
                        }).setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (VideoPlayerHolder.getDetailPlayer() != null) {
                            PlaybackFlags.suppressed = true;
                            VideoPlayerHolder.getDetailPlayer().pausePlayback(false);
                        }
                        // Passes 1 even when the relation was 3. sendUserFollowRequest maps both
                        // to unfollowUser, so the call is the same.
                        checkAndFollowUser(callback, 1, user.suid, context, user);
                    }
                }).create().show();
            }
        } else if (user.relation == 2) {
            // The limit uses the count read at the top. It guards each follow branch but not the
            // unfollow branch above.
            if (event_cnt_follow >= 2000) {
                new AlertDialogBuilder(context).setTitle(R.string.attention_fail_title).setMessage(R.string.attention_fail_text)
                        .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            } else {
                // Code 2 is passed on unchanged and still ends in followUser.
                checkAndFollowUser(callback, 2, user.suid, context, user);
            }
        } else if (user.relation == 3) {
            if (event_cnt_follow >= 2000) {
                new AlertDialogBuilder(context).setTitle(R.string.attention_fail_title).setMessage(R.string.attention_fail_text)
                        .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            } else {
                checkAndFollowUser(callback, 3, user.suid, context, user);
            }
        } else if (user.relation == 5) {
            if (event_cnt_follow >= 2000) {
                new AlertDialogBuilder(context).setTitle(R.string.attention_fail_title).setMessage(R.string.attention_fail_text)
                        .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            } else {
                // Code 5 also maps to followUser in sendUserFollowRequest.
                checkAndFollowUser(callback, 5, user.suid, context, user);
            }
        } else {
            if (event_cnt_follow >= 2000) {
                new AlertDialogBuilder(context).setTitle(R.string.attention_fail_title).setMessage(R.string.attention_fail_text)
                        .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            } else {
                // Every other code, including 6 and 7, is sent as 0. So a tap routed here reaches
                // followUser, never followUserWithSource.
                checkAndFollowUser(callback, 0, user.suid, context, user);
            }
        }
    }

    /**
     * Used by the channel buttons. It passes isPlaying as false and, through followChannel,
     * fromClick as 0.
     */
    public static void followChannelQuick(final Context context,
                                          final RelationCallback callback, final POChannel channel, boolean immediate) {
        followChannel(context, callback, channel, immediate, false);
    }

    /**
     * fromClick is fixed at 0, so updateVideoPlayState does nothing on this path.
     */
    public static void followChannel(final Context context,
                                     final RelationCallback callback, final POChannel channel, boolean immediate, boolean isPlaying) {
        followChannelInternal(context, callback, channel, immediate, isPlaying, 0);
    }

    /**
     * Channel version of onUserFollowClick. It returns silently when there is no network.
     * immediate true skips the unfollow confirmation. With fromClick 1, each dialog button and
     * each direct request first calls updateVideoPlayState.
     */
    public static void followChannelInternal(final Context context,
                                             final RelationCallback callback, final POChannel channel, boolean immediate, boolean isPlaying, int fromClick) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        // A local copy, so the logged-out override leaves channel.relation unchanged.
        int relation = channel.relation;
        long event_cnt_follow = VideoApplication.getCurrentUser().event_cnt_follow;
        if (!VideoApplication.isLogin()) {
            relation = UserManager.getInstance().existsInDb(channel.suid) ? 1 : 0;
        }

        if (relation == 1 || relation == 3) {
            if (context != null) {
                if (!immediate) {
                    // Full-screen state is reset before the dialog appears, whatever fromClick is.
                    VideoPlayerHolder.resetFullScreenState();
                    new AlertDialogBuilder(context)
                            .setTitle(R.string.hint)
                            .setMessage(R.string.relation_follow_cancel_confirm)
                            .setNegativeButton(R.string.dialog_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            updateVideoPlayState(fromClick);
                                            dialog.dismiss();
                                        }
                                    })
                            .setPositiveButton(R.string.dialog_confirm,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            updateVideoPlayState(fromClick);
                                            dialog.dismiss();
                                            requestChannelFollow(callback, 1, channel.suid, context, channel, true);
                                        }
                                    }).create().show();
                } else {
                    // No dialog is shown: the unfollow request goes out at once.
                    updateVideoPlayState(fromClick);
                    requestChannelFollow(callback, 1, channel.suid, context, channel, true);
                }
            }
        } else if (channel.relation == 2) {
            // The same 2000 limit as the user flow. The dialog's only button also runs
            // updateVideoPlayState.
            if (event_cnt_follow >= 2000) {
                new AlertDialogBuilder(context).setTitle(R.string.attention_fail_title).setMessage(R.string.attention_fail_text)
                        .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateVideoPlayState(fromClick);
                                dialog.dismiss();
                            }
                        }).create().show();
            } else {
                updateVideoPlayState(fromClick);
                requestChannelFollow(callback, 2, channel.suid, context, channel, true);
            }
        } else if (channel.relation == 3) {
            if (event_cnt_follow >= 2000) {
                new AlertDialogBuilder(context).setTitle(R.string.attention_fail_title).setMessage(R.string.attention_fail_text)
                        .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateVideoPlayState(fromClick);
                                dialog.dismiss();
                            }
                        }).create().show();
            } else {
                updateVideoPlayState(fromClick);
                requestChannelFollow(callback, 3, channel.suid, context, channel, true);
            }
        } else {
            if (event_cnt_follow >= 2000) {
                new AlertDialogBuilder(context).setTitle(R.string.attention_fail_title).setMessage(R.string.attention_fail_text)
                        .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateVideoPlayState(fromClick);
                                dialog.dismiss();
                            }
                        }).create().show();
            } else {
                // Codes other than 1, 2 and 3 are sent as 0 here too.
                updateVideoPlayState(fromClick);
                requestChannelFollow(callback, 0, channel.suid, context, channel, true);
            }
        }
    }

    /**
     * Only 1 has an effect: it sets PlaybackFlags.suppressed and resets full-screen state with
     * flags. Any other value is ignored.
     */
    private static void updateVideoPlayState(int click) {
        if (click == 1) {
            PlaybackFlags.suppressed = true;
            VideoPlayerHolder.resetFullScreenStateWithFlags();
        }
    }


    /**
     * Unfollows (1 or 3) go straight out. Follows are refused with a relation_follow_nologin_tips
     * toast when the local user store holds 10 or more users. For example, 10 stored users and
     * relation 0 give a toast and no request, while 9 send the request. A null list counts as
     * under the limit. Returns at once for a null context.
     */
    public static void requestChannelFollow(final RelationCallback callback,
                                            final int relation, final String suid, Context context, final POChannel channel, boolean displayMessage) {
        if (context == null) {
            return;
        }
        if (relation == 1 || relation == 3) {
            sendChannelFollowRequest(callback, relation, suid, context, channel, displayMessage);
        } else {
            List<POUser> list = UserManager.getInstance().getAllUsers();
            if (list != null && list.size() >= 10) {
                ToastUtil.showShort(R.string.relation_follow_nologin_tips);
            } else {
                sendChannelFollowRequest(callback, relation, suid, context, channel, displayMessage);
            }
        }
    }

    /**
     * Builds a POUser from the channel's fields, with relation preset to 1 until the response
     * arrives. It then runs the request on a worker thread and applies the result on the main
     * thread.
     */
    private static void sendChannelFollowRequest(final RelationCallback callback,
                                                 final int relationType, final String suid, final Context context, final POChannel channel, final boolean displayMessage) {
        final POUser user = new POUser();
        user.icon = channel.icon;
        user.nickname = channel.nick;
        user.suid = channel.suid;
        user.sinaV = channel.user_v;
        user.org_v = channel.org_v;
        user.relation = 1;
        // doInBackground does the network call away from the UI thread. onPostExecute, and so
        // handleResult, runs on the main thread, where the toasts, callback and observers are
        // reached.
        new AsyncTask<Void, Void, RelationResult>() {

            @Override
            protected RelationResult doInBackground(Void... params) {
                return requestRelation(params);
            }

            @Override
            protected void onPostExecute(RelationResult result) {
                handleResult(result);
            }

            protected RelationResult requestRelation(Void... params) {
                RelationResult result = null;
                // 0, 2 and 5 follow; 1 and 3 unfollow; 7 follows with the source recommend. Any
                // other code leaves result null, and handleResult then does nothing.
                switch (relationType) {
                    case 0:
                        result = UserFollowApi.followUser(suid, VideoApplication.getToken(), user);
                        break;
                    case 1:
                        result = UserFollowApi.unfollowUser(suid, VideoApplication.getToken(), user);
                        break;
                    case 2:
                        result = UserFollowApi.followUser(suid, VideoApplication.getToken(), user);
                        break;
                    case 3:
                        result = UserFollowApi.unfollowUser(suid, VideoApplication.getToken(), user);
                        break;
                    case 5:
                        result = UserFollowApi.followUser(suid, VideoApplication.getToken(), user);
                        break;
                    case 7:
                        result = UserFollowApi.followUserWithSource(suid, VideoApplication.getToken(), "recommend", user);
                        break;
                }
                return result;
            }

            // A null result, from an unmapped code or the API, ends here with no message. A
            // non-200 status shows result.msg, or a default failure toast when msg is empty.
            protected void handleResult(RelationResult result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (result.status == 200) {
                        // The relation from the response replaces the channel's, so later binds of
                        // this channel show the new state.
                        channel.relation = result.relation;
                        // The toast appears only when the new relation is 1 or 3 and
                        // displayMessage is set. An unfollow that returns 0 or 2 is silent.
                        if (displayMessage && (channel.relation == 1 || channel.relation == 3)) {
                            ToastUtil.showShort(R.string.private_message_follow_sucess);
                        }
                        if (UserManager.getInstance().isLoggedIn()) {
                            // The cached count is adjusted only when UserManager reports a login.
                            // Logged-out changes leave it alone.
                            updateFollowCount(result.relation);
                        }
                        // Any non-zero relation marks the scid as subscribed. For example, 2 gives
                        // 1, and only 0 gives 0.
                        if (result.relation == 0) {
                            StatisticsCollection.getInstance().setSubscribed(channel.scid, 0);
                        } else {
                            StatisticsCollection.getInstance().setSubscribed(channel.scid, 1);
                        }

                        if (callback != null) {
                            // The first two arguments are fixed at 1 and 0; only relation and text
                            // come from the response.
                            callback.onRelationResult(1, 0, result.relation, result.text);
                        }
                        // Keyed by suid, so every observer of that suid gets the new relation, not
                        // only this button.
                        RelationObservable.getInstance().notifyRelationChanged(channel.suid, result.relation);
                        // Set before posting, so event receivers see the response relation, not
                        // the preset 1.
                        user.relation = result.relation;
                        FeedViewHelper.postPraiseUserEvent(UUID.randomUUID().toString(), user);
                    } else {
                        if (StringUtils.isEmpty(result.msg)) {
                            ToastUtil.showShort(R.string.private_message_follow_fail);
                        } else {
                            ToastUtil.showShortText(result.msg);
                        }
                    }
                }
            }

        }.execute();
    }


    /**
     * Returns for a null context. Unfollows (1 or 3) go straight to the request. A follow is
     * blocked when the local store holds 10 or more users; a dialog then offers cancel or login.
     */
    public static void checkAndFollowUser(
            final RelationCallback callback, final int relation,
            final String suid, final Context context, final POUser user) {
        Logger2.error("LiveInfoDialogrelationUser");
        if (context == null) {
            return;
        }
        Logger2.error("LiveInfoDialogrelationUser 111");
        if (relation == 1 || relation == 3) {
            sendUserFollowRequest(callback, relation, suid, context, user);
        } else {
            List<POUser> list = UserManager.getInstance().getAllUsers();
            if (list != null && list.size() >= 10) {
                new AlertDialogBuilder(context)
                        .setTitle(R.string.hint)
                        .setMessage(R.string.relation_follow_nologin_tips)
                        .setNegativeButton(R.string.dialog_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(R.string.follow_login_text,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The dialog is dismissed before login starts. No follow
                                        // request is sent from this branch.
                                        LoginHelper.checkLoginWithType(
                                                context,
                                                -10101);
                                    }
                                }).create().show();
            } else {
                sendUserFollowRequest(callback, relation, suid, context, user);
            }

        }
    }


    /**
     * Sends directly, skipping the null-context check and the 10-user limit. It still takes
     * whatever relationListener is set at that moment.
     */
    public static void followUser(RelationCallback callback, int relation,
                                  String suid, Context context, POUser user) {
        sendUserFollowRequest(callback, relation, suid, context, user);
    }

    /**
     * On success callback is called without a null check, so callers of this path must pass a
     * non-null one.
     */
    private static void sendUserFollowRequest(final RelationCallback callback, final int relation, final String suid, final Context context, final POUser user) {
        // Copying the listener to a local and clearing the field before the task starts ties this
        // result to the tap that set it. A tap on another button while this request is running can
        // set its own listener without it being used here.
        final RelationListener listener = relationListener;
        relationListener = null;
        new AsyncTask<Void, Void, RelationResult>() {
            @Override
            protected RelationResult doInBackground(Void... params) {
                return requestRelation(params);
            }

            @Override
            protected void onPostExecute(RelationResult result) {
                handleResult(result);
            }

            protected RelationResult requestRelation(Void... params) {
                Logger2.error("LiveInfoDialogdo backgrount relation=" + relation);
                RelationResult result = null;
                // Same mapping as the channel request: 0, 2 and 5 follow, 1 and 3 unfollow, 7
                // follows with the source recommend, and anything else gives a null result.
                switch (relation) {
                    case 0:
                        result = UserFollowApi.followUser(suid, VideoApplication.getToken(), user);
                        break;
                    case 1:
                        result = UserFollowApi.unfollowUser(suid, VideoApplication.getToken(), user);
                        break;
                    case 2:
                        result = UserFollowApi.followUser(suid, VideoApplication.getToken(), user);
                        break;
                    case 3:
                        result = UserFollowApi.unfollowUser(suid, VideoApplication.getToken(), user);
                        break;
                    case 5:
                        result = UserFollowApi.followUser(suid, VideoApplication.getToken(), user);
                        break;
                    case 7:
                        result = UserFollowApi.followUserWithSource(suid, VideoApplication.getToken(), "recommend", user);
                        break;
                }
                return result;
            }

            protected void handleResult(RelationResult result) {
                super.onPostExecute(result);
                Logger2.error("LiveInfoDialogonPostExecute");
                if (result != null) {
                    if (result.status == 200) {
                        Logger2.error("LiveInfoDialogresult relation=" + result.relation);
                        // Written on the passed object, so a caller holding that POUser, such as
                        // the copy in bindChannelRelationLayout, sees the new relation.
                        user.relation = result.relation;

                        if (UserManager.getInstance().isLoggedIn()) {
                            updateFollowCount(result.relation);
                        }
                        // The first two arguments are fixed; only relation and text come from the
                        // response.
                        callback.onRelationResult(1, 0, result.relation, result.text);
                        RelationObservable.getInstance().notifyRelationChanged(user.suid, result.relation);
                        // The listener call and the BROADCAST_ACTION broadcast, which carries the
                        // user and the new relation, happen only for taps bound with a listener.
                        if (listener != null) {
                            listener.onRelationChanged(user, result.relation);
                            Intent intent = new Intent();
                            intent.setAction("BROADCAST_ACTION");
                            intent.putExtra("user", user);
                            intent.putExtra("relation", result.relation);
                            context.sendBroadcast(intent);
                        }

                        // Posted after the relation is updated, with a new random UUID string on
                        // each call.
                        FeedViewHelper.postPraiseUserEvent(UUID.randomUUID().toString(), user);
                    } else {
                        // A failed status shows the server's msg when present, and the default
                        // failure text otherwise. A null result shows nothing.
                        if (StringUtils.isEmpty(result.msg)) {
                            ToastUtil.showShort(R.string.private_message_follow_fail);
                        } else {
                            ToastUtil.showShortText(result.msg);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Adjusts the cached follow count after a change and stores it both in UserManager and on the
     * user object. Worked numbers: with a count of 5, relation 0 or 2 gives 4 and relation 1 or 3
     * gives 6. With a count of 0, an unfollow stays 0 and never goes negative. Any other relation
     * writes 0, because followCount starts at 0.
     */
    private static void updateFollowCount(int relation) {
        long followCount = 0;
        // 0 and 2 (only followed by them) are the results of an unfollow, 1 and 3 (mutual) of a follow
        if (0 == relation || 2 == relation) {
            //降低关注数
            if (UserManager.getInstance().getUser().event_cnt_follow > 0) {
                followCount = UserManager.getInstance().getUser().event_cnt_follow - 1;
            }
        } else if (1 == relation || 3 == relation) {
            //升高关注数
            followCount = UserManager.getInstance().getUser().event_cnt_follow + 1;
        }
        // Stored in UserManager first and then copied onto its user object, so later reads of
        // event_cnt_follow in this method start from the new value.
        UserManager.getInstance().putFollowCnt(followCount);
        // Only the two result handlers call this, after a 200 status and only while UserManager
        // reports a login.
        UserManager.getInstance().getUser().event_cnt_follow = followCount;
    }
}
