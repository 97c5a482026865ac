/*
 * Channel list reply that also parses topic details from the same payload.
 */
package com.yixia.videoeditor.api.result;

import com.yixia.videoeditor.commom.net.response.DataResult;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POFindTopic;

import org.json.JSONObject;

public class TopicResult extends DataResult<POChannel> {
	private static final long serialVersionUID = 1L;
	public int topicType;
	public POFindTopic topic = new POFindTopic();

	public TopicResult(JSONObject payload) {
		super(payload);
		// Field initializers run after super returns, so topic already exists here.
		topic.parseInTopicList(payload);
	}

}
