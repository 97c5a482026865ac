/*
 * Turns a JSON string into a Res, or fails with IOException.
 */
package com.yixia.videoeditor.commom.net.api;

import java.io.IOException;

/**
 * @name 解析器
 */

public interface ResultParser<Res> {

    Res parse(String resultJson) throws IOException;

}
