/*
 * Pairs two channels for one row of a two-column grid. The pair is a non-static inner class, so
 * building it needs an outer instance.
 */
package com.yixia.videoeditor.po;

/**
 * One row of a two-column channel list: poChannel1 is the left video and poChannel2 the right one.
 */
public class PODoubleChannel {

    public ChannelDouble channleDouble;

    public class ChannelDouble {
        public POChannel poChannel1;
        public POChannel poChannel2;
    }
}
