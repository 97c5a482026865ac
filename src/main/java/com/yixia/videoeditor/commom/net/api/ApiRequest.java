/*
 * Declares one request that can be tagged, executed with a parser, cancelled, or set to yield null
 * on error.
 */
package com.yixia.videoeditor.commom.net.api;

public interface ApiRequest {

    ApiRequest tag(String path);

    <Res> Object execute(ResultParser<Res> resultParser);

    void cancel();

    ApiRequest returnNullOnError();

}
