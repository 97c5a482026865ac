/*
 * Serializable so it can travel as one value between components; callers set the public fields
 * directly, and nothing here parses or checks them.
 */
package com.yixia.videoeditor.po;

import java.io.Serializable;

/**
 * What is shared for a user's page: link, picture, title and text.
 */
public class POShare implements Serializable {

    private static final long serialVersionUID = 1L;

    public String link_url;
    public String img;
    public String title;
    public String desc;
    public String nickname;
    /** Whether the page is the viewer's own. */
    public boolean isMy;

    public POShare() {
    }
}
