/*
 * Declares the getters a list item supplies: a title, several string ids and one int.
 */
package com.yixia.videoeditor.commom.cache;

/**
 * 数据模型
 */

public interface ListBean {
    String getTitle();

    String getHeId();

    String getContentId();

    String getconid();

    int getconType();

    String getImpressionId();
}
