/*
 * Typed reply holding POAttendTopic items, parsed entirely by DataResult; neither constructor
 * fills header, so it stays null until the caller sets it.
 */
package com.yixia.videoeditor.api.result;

import com.yixia.videoeditor.commom.net.response.DataResult;
import com.yixia.videoeditor.po.POAttendTopic;
import com.yixia.videoeditor.po.POUser;

import java.io.Serializable;

import org.json.JSONObject;

public class AttendTopicResult extends DataResult<POAttendTopic> implements Serializable {
	private static final long serialVersionUID = 1L;

	public POUser header;

	public AttendTopicResult(JSONObject objs) {
		super(objs);
	}

	public AttendTopicResult() {
		super();
	}
}
