/*
 * Brings local drafts and upload records in line with the server's video status, on a background
 * thread. syncUploads loads the drafts and the pending uploads for the current user. It removes
 * drafts whose path matches no upload, then asks VideoStatusApi about all upload scids in one
 * request. For each status of 200 it calls UploaderHelper.uploadVideo, and on success it removes
 * the draft and deletes or updates the upload row through UploaderProvider. doInBackground runs
 * this via runSync, and onPostExecute forwards to the empty onSyncDone hook for subclasses.
 */
package com.yixia.videoeditor.base.common.tasks;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;

import com.yixia.upload.provider.UploaderProvider;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.api.VideoStatusApi;
import com.yixia.videoeditor.commom.log.FileLogger;
import com.yixia.videoeditor.commom.os.ThreadTask;
import com.yixia.videoeditor.po.PODrafts;
import com.yixia.videoeditor.po.POUpload;
import com.yixia.videoeditor.po.POUploadVideoStatus;
import com.yixia.videoeditor.ui.helper.DraftsHelper;
import com.yixia.videoeditor.ui.helper.UploaderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步上传任务与草稿的状态
 */
public class UploadSyncTask extends ThreadTask {

    private Context context;

    public UploadSyncTask(Context context) {
        this.context = context;
    }

    public void syncUploads() {
    	
    	FileLogger logger = new FileLogger(VideoApplication.getInstance().getLogDir(), "log_upload.log");
    	logger.open();
    	
    	List<PODrafts> drafts = DraftsHelper.listDrafts(1);
    	ArrayList<POUpload> uploads = null;
    	
    	try{
    		// An exception here is treated like having no uploads.
    		uploads = UploaderHelper.getUploadingTasksWithDesc(context,VideoApplication.getUploadDesc() , 0,VideoApplication.getSuid());	
    	}
    	catch (Exception e){
    		
    	}
    	
    	// With no pending uploads the method returns before touching drafts, so no draft is
    	// removed.
    	if (uploads==null || uploads.size()==0){
    		return;
    	}
    	
    	
    	// A draft is kept only if some upload's _data, with ".mp4" removed, equals its videoPath;
    	// for example "/v/a.mp4" keeps the draft "/v/a".
    	for (int i = 0; i < drafts.size(); i++){
    		String videoPath = drafts.get(i).videoPath;
    		if (!containsPath(videoPath, uploads)){
    			DraftsHelper.removeDraft(videoPath);
    		}
    	}
    	

    	if (uploads.size() > 0){
    		StringBuffer scids = new StringBuffer();
    		String scidStr = null;
    		// Joins the scids with commas and drops the trailing one: "s1","s2" gives "s1,s2," and
    		// then "s1,s2". A single upload gives just "s1".
    		if (uploads.size() >= 2){
    			for (int i = 0; i < uploads.size(); i ++){
    				scids.append(uploads.get(i).upload_scid).append(",");
    			}
    			String tempScidStr = scids.toString();
    			scidStr = tempScidStr.substring(0, tempScidStr.length()-1);
    		}
    		else{
    			StringBuffer temp = new StringBuffer();
    			for (int i = 0; i < uploads.size(); i ++){
    				temp.append(uploads.get(i).upload_scid);
    			}
    			scidStr = temp.toString();
    		}
    		ArrayList<POUploadVideoStatus> upLoadVideoStatusList = VideoStatusApi.getVideoStatus(scidStr);
    		
    		if (upLoadVideoStatusList == null || upLoadVideoStatusList.size() == 0){
    			return;
    		}
    		
    		// Statuses are matched to uploads by position, so the i-th status must belong to the
    		// i-th upload sent in scidStr.
    		for (int i = 0; i < upLoadVideoStatusList.size(); i++){
    			// Only status 200 triggers the upload call; every other status leaves the upload
    			// and its draft unchanged.
    			if (upLoadVideoStatusList.get(i).video_status == 200){
    				boolean isUploadSuccess = UploaderHelper.uploadVideo(context, uploads.get(i).key, uploads.get(i).upload_scid,
        					uploads.get(i).status, uploads.get(i).title, uploads.get(i).location, uploads.get(i).locationText, uploads.get(i).topic, "", "",
        					uploads.get(i).desc);
    				
    				String path =uploads.get(i)._data;
    				
    				boolean isSendWeibo = uploads.get(i).sendWeibo;
    				if (isUploadSuccess) {

    					// Drafts are keyed by the video path without ".mp4", the same form
    					// containsPath compares.
    					DraftsHelper.removeDraft(path.replace(".mp4", ""));
    					
    					ContentResolver rl = VideoApplication.getAppContext().getContentResolver();
    					ContentValues cv = new ContentValues();
    					// Without sendWeibo the upload row is deleted outright; with it the row is
    					// kept and updated to ismodify 1 and status 0.
    					if (!isSendWeibo){
    						cv.put("col_upload_status", 2);
        					cv.put("ismodify",1);
        					cv.put("status", 0);
        					rl.delete(
        							ContentUris.withAppendedId(UploaderProvider.CONTENT_URI,
        									uploads.get(i)._id), null, null);
    					}
    					else{
    						cv.put("ismodify",1);
    						cv.put("status", 0);
    						rl.update(
        							ContentUris.withAppendedId(
        									UploaderProvider.CONTENT_URI, uploads.get(i)._id),
        							cv, null, null);
    					}
    					
    					
    				}
    			}
    		}
    	}
    	
    }
    
    /**
     * A linear scan that stops at the first upload whose _data without ".mp4" equals videoPath.
     */
    private boolean containsPath(String videoPath , ArrayList<POUpload> uploads){
    	for (int i = 0; i < uploads.size(); i++){
    		String path = uploads.get(i)._data;
    		if (videoPath.equals(path.replace(".mp4", ""))){
    			return true;
    		}
    	}
    	return false;
    }

    @Override
    protected void onPostExecute(Object objects) {
    	onSyncDone((Void) objects);
    }
    
    protected void onSyncDone(Void objects){
        
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
    	// runSync ignores its arguments, so an array of nulls of the same length is enough.
    	return runSync(params == null ? null : new Void[params.length]);
    }
    
    /**
     * 后台执行上传状态同步
     * @param params
     * @return
     */
    protected Void runSync(Void... params){
    	syncUploads();
    	return null;
    	

    }
}
