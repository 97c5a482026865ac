package com.yixia.videoeditor.po.detail;

import java.io.Serializable;

/**
 * Result type of the related videos (1/recommend/relatevideo.json) call of DetailApi, which the API client builds with Gson from the
 * reply's "result" field. Nothing in this tree calls that method or reads the result, so the type
 * declares no fields yet.
 */
public class DetailVideoAboutVideo implements Serializable {
    private static final long serialVersionUID = 1L;
}
