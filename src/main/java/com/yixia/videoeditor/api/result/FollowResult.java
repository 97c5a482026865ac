/*
 * Follow list reply of POUser items; relation comes from the top-level relation key and is 0 when
 * absent, while header is left for the caller to set.
 */
package com.yixia.videoeditor.api.result;

import com.yixia.videoeditor.commom.net.response.DataResult;
import com.yixia.videoeditor.po.POUser;

import java.io.Serializable;

import org.json.JSONObject;

public class FollowResult extends DataResult<POUser> implements Serializable {

	private static final long serialVersionUID = 1L;

	public int relation;

	public POUser header;

	public FollowResult(JSONObject objs) {
		super(objs);
		relation = objs.optInt("relation");
	}

	public FollowResult() {
		super();
	}

}
