/*
 * Asks the server whether a video, given by its scid, is still available. It sends the id to
 * channelAvailability.json and reads a "result" flag that marks removal. An empty reply or any
 * exception counts as unavailable.
 */
package com.yixia.videoeditor.cachevideo.api;

import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 检查影片在服务器端的当前状态
 */
public class ChannelAvailability extends HttpUtils{
	
	/**
	 * 检测此channel在服务器是否可用
	 * @param id 影片的scid
	 * @return 未被移除时返回true,请求失败或返回为空时返回false
	 */
	public static boolean isChannelAvailable(String id){
		
			String sresult ="";
			Map<String,String> params = new HashMap<String,String>();
			String scid = "";
			boolean isremove =false;
			
			// A null or empty id is not rejected; it is sent as an empty scid.
			if(StringUtils.isNotEmpty(id)){
				scid=id;
			}
			params.put("scid",scid);
			
			
			
			//判断返回的json是否为空进而处理
			try {	
				sresult =  request(getBaseUrl()+"channelAvailability.json", params);
				Logger2.errorTagged("sundu", "获取json  = "+sresult);
				if(StringUtils.isNotEmpty(sresult)){
					
					JSONObject json = new JSONObject(sresult);
					// The result flag is read only when status is 200; otherwise isremove stays
					// false and the method reports the video as available.
					if(json.optInt("status")==200){
						isremove = json.optBoolean("result");
					}
				} else {
					return false;
				}
				
				Logger2.errorTagged("sundu", " isremove= "+isremove);
				if(isremove){
					return false;
				}else{
					return true;
				}
			} catch (Exception e) {
				return false;
			}
		
	
	}

}
