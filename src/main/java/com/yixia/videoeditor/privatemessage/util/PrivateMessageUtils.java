/*
 * Static helpers for private messaging: they order conversation and message lists by timestamp,
 * scale timestamps to milliseconds by their digit count, map server error codes to localized
 * strings, check the network and show a toast when it is down, and cap unread-count text. The
 * methods share no state and can be called in any order. Both sort helpers reorder the list passed
 * in and return that same list.
 */
package com.yixia.videoeditor.privatemessage.util;

import android.content.Context;

import com.yixia.videoeditor.R;
import com.yixia.videoeditor.base.common.helper.ToastUtils;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POMessageTalk;
import com.yixia.videoeditor.po.POPrivateMessage;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 私信模块工具类
 */
public class PrivateMessageUtils {

    /**
     * 对私信会话列表按时间排序（升序）
     */
    public static List<POMessageTalk> sortTalksByTime(List<POMessageTalk> talks) {
        // Sorts the caller's list in place, so talks must be a modifiable list. Equal times
        // compare as 0, and Collections.sort is stable, so talks with the same time keep their
        // existing order.
        Collections.sort(talks, new Comparator<POMessageTalk>() {
            public int compare(POMessageTalk o1, POMessageTalk o2) {
                long test0 = o1.messageTime;
                long test1 = o2.messageTime;
                // Gives -1, 0 or 1 without subtracting, so the long difference cannot overflow.
                // Example: times 5 and 3 return 1, and the result is ordered 3 then 5.
                return test0 >= test1 ? (test0 == test1 ? 0 : 1) : -1;
            }
        });
        return talks;
    }

    /**
     * 对私信消息列表按时间排序（倒序）
     */
    public static List<POPrivateMessage> sortMessagesByTimeDesc(List<POPrivateMessage> messages) {
        Collections.sort(messages, new Comparator<POPrivateMessage>() {
            public int compare(POPrivateMessage o1, POPrivateMessage o2) {
                long test0 = o1.sendTime;
                long test1 = o2.sendTime;
                // The signs are flipped from the talk comparator, so the newest message comes
                // first. Example: times 3 and 5 return 1, and the result is ordered 5 then 3.
                return test0 >= test1 ? (test0 == test1 ? 0 : -1) : 1;
            }
        });
        return messages;
    }

    /**
     * 统一时间戳单位为毫秒
     */
    public static long normalizeTimestamp(long time) {
        String timeNumStr = "" + time;
        if (StringUtils.isNotEmpty("" + timeNumStr)) {
            // The unit is chosen only by the decimal length, and a minus sign counts toward that
            // length.
            int len = timeNumStr.length();
            if (len == 11) {
                // An 11-digit value is multiplied by 100, not 1000.
                time = time * 100L;
            } else if (len == 10) {
                // 秒
                time = time * 1000L;
            } else if (len == 13) {
                // 毫秒, 不需修改
            } else {
                // Any other length, such as 0 (one digit), is replaced by the current time, so the
                // result no longer depends on the input.
                time = System.currentTimeMillis();
            }
        } else {
            time = 0;
        }
        return time;
    }

    /**
     * 根据错误码获取对应错误信息字符串
     */
    public static String getErrorMessage(String errorCode, Context context) {
        if (context != null) {
            // errorCode must be non-null whenever context is non-null, because equals is called on
            // it directly.
            if (errorCode.equals("341000")) {
                return context.getResources().getString(R.string.private_message_talk_error);
            } else if (errorCode.equals("341001")) {
                return context.getResources().getString(R.string.private_message_create_talk_error);
            } else if (errorCode.equals("341002")) {
                return context.getResources().getString(R.string.private_message_send_error);
            } else if (errorCode.equals("341003")) {
                return context.getResources().getString(R.string.private_message_make_send_more_later);
            } else if (errorCode.equals("400001")) {
                return context.getResources().getString(R.string.private_message_not_person);
            } else if (errorCode.equals("400002")) {
                return context.getResources().getString(R.string.private_message_not_phone);
            } else if (errorCode.equals("400003")) {
                return context.getResources().getString(R.string.private_message_user_set_not_send);
            } else if (errorCode.equals("400004")) {
                return context.getResources().getString(R.string.private_message_chat_follow);
            } else if (errorCode.equals("400010")) {
                return context.getResources().getString(R.string.private_message_make_send_more_error);
            } else if (errorCode.equals("401")) {
                return context.getResources().getString(R.string.private_message_add_blacklist);
            } else if (errorCode.equals("406")) {
                return context.getResources().getString(R.string.private_message_add_hei);
            } else if (errorCode.equals("0")) {
                // "0" and every unknown code give the same generic send-error resource.
                return context.getResources().getString(R.string.private_message_send_error);
            } else {
                return context.getResources().getString(R.string.private_message_send_error);
            }
        }
        // With no context, resources can't be read, so a fixed literal is returned whatever the
        // code is.
        return "消息发送失败";
    }

    /**
     * 检测网络
     */
    public static boolean checkNetworkAvailable(Context context) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // The toast is shown as a side effect before returning false, so callers don't need to
            // show their own message.
            ToastUtils.showNetworkErrorToast();
            return false;
        }
        return true;
    }

    /**
     * 格式化未读消息数字显示（超过99显示为99+）
     */
    public static String formatUnreadCount(int count) {
        // Example: 100 becomes "99+" and 99 stays "99". Negative counts are not clamped and print
        // as they are.
        return count > 99 ? "99+" : "" + count;
    }

}
