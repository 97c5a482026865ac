/*
 * A checked Throwable with a fixed message: every instance reads "403", carries no cause and holds
 * no state, so callers can only tell it apart by its type or that message.
 */
package com.yixia.videoeditor.ui.find;

/**
 * Thrown by ChannelTopicApi#getTopicInfo and #getTopicList when the server answers status 403,
 * meaning the topic does not exist (or was removed). Its message is "403": TopicListFragment keeps
 * the message and closes the screen when it reads "403".
 * <p>
 * It extends Throwable rather than Exception: TopicActivity3 catches Exception before it, which
 * compiles only when this type is not an Exception. It stays a checked type, so every caller of
 * those two methods handles it explicitly.
 */
public class TopicNotExistException extends Throwable {

    private static final long serialVersionUID = 1L;

    public TopicNotExistException() {
        super("403");
    }
}
