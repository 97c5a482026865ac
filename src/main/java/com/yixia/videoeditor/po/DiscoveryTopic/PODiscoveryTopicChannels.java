/*
 * Empty serializable holder; the fixed serialVersionUID keeps the stream identifier from being
 * computed from the class shape.
 */
package com.yixia.videoeditor.po.DiscoveryTopic;

import java.io.Serializable;

/**
 * A sub-channel listed under a discovery topic (PODiscoveryTopic.channels). Serializable because
 * the topic is; no code reads its contents yet.
 */
public class PODiscoveryTopicChannels implements Serializable {
    private static final long serialVersionUID = 1L;
}
