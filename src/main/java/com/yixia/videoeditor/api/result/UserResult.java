/*
 * User page reply of POChannel items, with relation read from the top-level relation key and 0
 * when absent. timeflag, header and listTopic are not filled by these constructors and are left
 * for the caller to set.
 */
package com.yixia.videoeditor.api.result;

import com.yixia.videoeditor.commom.net.response.DataResult;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.POTopic;
import com.yixia.videoeditor.po.POUser;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class UserResult extends DataResult<POChannel> implements Serializable {
	private static final long serialVersionUID = 1L;

	public int relation;

	public long timeflag;

	public POUser header;
	
	public ArrayList<POTopic> listTopic = new ArrayList<POTopic>();

	public UserResult(JSONObject objs) {
		super(objs);
		relation = objs.optInt("relation");
	}

	public UserResult() {
		super();
	}

}
