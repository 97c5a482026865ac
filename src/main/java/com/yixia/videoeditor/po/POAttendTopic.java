/*
 * Empty serializable placeholder with a fixed serialVersionUID; it carries no data and has no
 * behaviour.
 */
package com.yixia.videoeditor.po;

import java.io.Serializable;

/**
 * Item type of AttendTopicResult (the topics a user follows). That result only parses the reply
 * head and no caller adds or reads items, so the type has no fields yet.
 */
public class POAttendTopic implements Serializable {
    private static final long serialVersionUID = 1L;
}
