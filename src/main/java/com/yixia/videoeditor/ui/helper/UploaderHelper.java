/*
 * Keeps a local queue of video uploads in the provider table behind UploaderProvider.CONTENT_URI.
 * Rows are keyed by the video file path in _data and grouped by user id in col_upload_suid. The
 * read methods turn cursor rows into POUpload objects for the UI. insertUploadRecord creates a
 * row, and uploadVideoCheck later fills in its publishing options. After upload,
 * checkUploadStatusOnStart collects unfinished paths and hands them to sendWeiboTasks, which runs
 * sendPendingWeibo off the UI thread. That method submits the publish info, may post to Weibo, and
 * deletes the row once both steps succeed; otherwise it stores retry flags on the row.
 */
package com.yixia.videoeditor.ui.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.yixia.upload.VUpload;
import com.yixia.upload.model.MissionResponse;
import com.yixia.upload.provider.UploaderProvider;
import com.yixia.upload.slice.UploadTask;
import com.yixia.upload.util.UploaderLauncher;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.VideoApplication;
import com.yixia.videoeditor.base.common.tasks.UploadedVideoReportTask;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.FileLogger;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.os.ThreadTask;
import com.yixia.videoeditor.commom.utils.ArrayUtils;
import com.yixia.videoeditor.commom.utils.FileUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.po.POChannel;
import com.yixia.videoeditor.po.PODrafts;
import com.yixia.videoeditor.po.POUpload;
import com.yixia.videoeditor.recorder.po.ThemeObject;
import com.yixia.videoeditor.share.utils.FeedUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UploaderHelper {
	/**
	 * Monitor taken by sendPendingWeibo for its whole body. That method is also static
	 * synchronized, so the class monitor is held as well while a row is read, sent, updated or
	 * deleted.
	 */
	private final static Object lock = new Object();
	
	/**
	 * Returns the first row whose _data equals path exactly, or null when the resolver is null,
	 * the path is empty or nothing matches. Later duplicate rows are ignored. The theme id, theme
	 * title, duration, content and desc fields are not read here, so they keep whatever POUpload
	 * starts with.
	 */
	public static POUpload findUploadByPath(Context context,String path) {
		ContentResolver resolver = context.getContentResolver();
		POUpload upload = null;
		if(resolver != null && StringUtils.isNotEmpty(path)){
			// Column indexes stay fixed for the whole result set, so they are looked up once
			// before the cursor moves.
			Cursor cursor = resolver.query(UploaderProvider.CONTENT_URI, null, "_data = ? ", new String[]{path}, null);
			int idIndex = cursor.getColumnIndex("_id");
			int _dataIndex = cursor.getColumnIndex("_data");
			int thumbIndex = cursor.getColumnIndex("thumb");
			int percentIndex = cursor.getColumnIndex("percent");
			int scIdIndex = cursor.getColumnIndex("upload_scid");
			int uploadRateIndex = cursor.getColumnIndex("upload_rate");
			int columnUploadStatusIndex = cursor.getColumnIndex("col_upload_status");
			int uploadThumbIndex = cursor.getColumnIndex("upload_thumb");
			int statusIndex = cursor.getColumnIndex("status");
			int uploadSendWeiboSinaIndex = cursor.getColumnIndex("upload_send_weibo_sina");
			int colUploadTargetStatusIndex = cursor.getColumnIndex("col_upload_target_status");
			int uploadCompleteShowDialogIndex = cursor.getColumnIndex("upload_complate_show_dialog");
			int keyIndex = cursor.getColumnIndex("key");
			int uploadLocationIndex = cursor.getColumnIndex("upload_location");
			int uploadLocationTextIndex = cursor.getColumnIndex("upload_location_text");
			int uploadThemeIndex = cursor.getColumnIndex("upload_theme");
			int uploadTopicIndex = cursor.getColumnIndex("upload_topic");
			int uploadThemeTopicIndex = cursor.getColumnIndex("upload_theme_topic");
			int titleIndex = cursor.getColumnIndex("title");
			int uploadSendWeiboTencentIndex = cursor.getColumnIndex("upload_send_weibo_tencent");
			int uploadSendWeiboQqZoneIndex = cursor.getColumnIndex("upload_send_weibo_qqzone");
			int uploadSendWeiboMomoIndex = cursor.getColumnIndex("upload_send_weibo_momo");
			int isMvIndex = cursor.getColumnIndex("mv");
			int isPasterIndex = cursor.getColumnIndex("paster");
			int isFilterIndex = cursor.getColumnIndex("filter");
			int isMusicIndex = cursor.getColumnIndex("music");
			int isCamerMusicIndex = cursor.getColumnIndex("camermusic");
			int isShadeIndex = cursor.getColumnIndex("weibo_shade");
			int isVoiceChangeHIndex = cursor.getColumnIndex("voice_changer");
			int isFastVideoIndex = cursor.getColumnIndex("voice_fast");
			// A fresh cursor sits before the first row, so moveToNext reaches row one. It returns
			// false on an empty result, which leaves upload null.
			if (cursor.moveToNext()) {
				upload = new POUpload();
				upload._id = cursor.getLong(idIndex);
				upload._data = cursor.getString(_dataIndex);
				upload.thumb = cursor.getString(thumbIndex);
				upload.status = cursor.getInt(statusIndex);
				upload.percent = cursor.getInt(percentIndex);
				upload.targetStauts = cursor.getInt(colUploadTargetStatusIndex);
				upload.upload_rate = cursor.getInt(uploadRateIndex);
				upload.upload_thumb = cursor.getString(uploadThumbIndex);
				upload.upload_scid = cursor.getString(scIdIndex);
				upload.uploadStauts = cursor.getInt(columnUploadStatusIndex);
				// Flags are stored as integers, and only exactly 1 reads as true. A sina column
				// holding 2, which shareVideoToWeibo writes before posting, therefore reads as
				// false.
				upload.sendWeibo = cursor.getInt(uploadSendWeiboSinaIndex) == 1;
				upload.showComplateDialog = cursor
						.getInt(uploadCompleteShowDialogIndex) == 1;
				upload.key = cursor.getString(keyIndex);
				upload.location = cursor.getString(uploadLocationIndex);
				upload.locationText = cursor.getString(uploadLocationTextIndex);
				upload.themeInfo = cursor.getString(uploadThemeIndex);
				upload.topic = cursor.getString(uploadTopicIndex);
				upload.themeTopic = cursor.getString(uploadThemeTopicIndex);
				upload.title = cursor.getString(titleIndex);
				upload.sendWeixin = cursor.getInt(uploadSendWeiboTencentIndex)==1;
				upload.sendQQ_Zone = cursor.getInt(uploadSendWeiboQqZoneIndex)==1;
				upload.sendMomo = cursor.getInt(uploadSendWeiboMomoIndex)==1;
				upload.isMv = cursor.getInt(isMvIndex)==1;
				upload.isPaster = cursor.getInt(isPasterIndex)==1;
				upload.isFilter = cursor.getInt(isFilterIndex)==1;
				upload.isMusic = cursor.getInt(isMusicIndex)==1;
				upload.isCamerMusic = cursor.getInt(isCamerMusicIndex)==1;
				upload.isShade= cursor.getInt(isShadeIndex)==1;
				upload.isVoiceChange = cursor.getInt(isVoiceChangeHIndex)==1;
				upload.isFastVideo = cursor.getInt(isFastVideoIndex)==1;
			}
			// Reached whether or not a row matched, so the cursor is closed on both paths.
			cursor.close();
		}
		return upload;
	}
	
	/**
	 * 获取上传失败的列表
	 */
	public static List<POUpload> getUploadListBySuid(Context context,String content,String suid) {
		// An empty list is returned rather than null on every early exit, so callers can iterate
		// without a check.
		ArrayList<POUpload> uploads = new ArrayList<POUpload>();
		if (context == null)
			return uploads;
		ContentResolver resolver = context.getContentResolver();
		if (resolver == null||StringUtils.isEmpty(suid)) {
			return uploads;
		}
		POUpload upload=null;
		// Keeps this user's rows with upload_faild_show_dialog 0, upload_really 1 and status 3 or
		// 2, oldest created_time first. Rows stay at upload_really 0 until uploadVideoCheck marks
		// them real, so they are hidden from this list until then.
		Cursor cursor = resolver.query(UploaderProvider.CONTENT_URI, null,
				"col_upload_suid =? AND upload_faild_show_dialog =0 AND upload_really=1 AND status in (3,2) ",
				new String[] {suid}, "created_time ASC");
		if (cursor != null) {
			com.yixia.videoeditor.commom.log.Logger2.debug("UploadActivity faith count = "+cursor.getCount());
			try {
				// On an empty cursor moveToFirst fails and isAfterLast is already true, so the
				// loop body never runs.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					upload = new POUpload();
					// Indexes are fetched again on every row. They give the same values each time
					// because the result set's columns do not change.
					int idIndex = cursor.getColumnIndex("_id");
					int _dataIndex = cursor.getColumnIndex("_data");
					int thumbIndex = cursor.getColumnIndex("thumb");
					int percentIndex = cursor.getColumnIndex("percent");
					int scIdIndex = cursor.getColumnIndex("upload_scid");
					int uploadRateIndex = cursor.getColumnIndex("upload_rate");
					int columnUploadStatusIndex = cursor.getColumnIndex("col_upload_status");
					int uploadThumbIndex = cursor.getColumnIndex("upload_thumb");
					int statusIndex = cursor.getColumnIndex("status");
					int uploadSendWeiboSinaIndex = cursor.getColumnIndex("upload_send_weibo_sina");
					int colUploadTargetStatusIndex = cursor.getColumnIndex("col_upload_target_status");
					int uploadCompleteShowDialogIndex = cursor.getColumnIndex("upload_complate_show_dialog");
					int keyIndex = cursor.getColumnIndex("key");
					int uploadLocationIndex = cursor.getColumnIndex("upload_location");
					int uploadLocationTextIndex = cursor.getColumnIndex("upload_location_text");
					int uploadThemeIndex = cursor.getColumnIndex("upload_theme");
					int uploadTopicIndex = cursor.getColumnIndex("upload_topic");
					int uploadThemeTopicIndex = cursor.getColumnIndex("upload_theme_topic");
					int titleIndex = cursor.getColumnIndex("title");
					int uploadSendWeiboTencentIndex = cursor.getColumnIndex("upload_send_weibo_tencent");
					int uploadSendWeiboQqZoneIndex = cursor.getColumnIndex("upload_send_weibo_qqzone");
					int uploadSendWeiboMomoIndex = cursor.getColumnIndex("upload_send_weibo_momo");
					int isMvIndex = cursor.getColumnIndex("mv");
					int isPasterIndex = cursor.getColumnIndex("paster");
					int isFilterIndex = cursor.getColumnIndex("filter");
					int isMusicIndex = cursor.getColumnIndex("music");
					int isCamerMusicIndex = cursor.getColumnIndex("camermusic");
					int isShadeIndex = cursor.getColumnIndex("weibo_shade");
					int isVoiceChangeHIndex = cursor.getColumnIndex("voice_changer");
					int isFastVideoIndex = cursor.getColumnIndex("voice_fast");
					upload._id = cursor.getLong(idIndex);
					upload._data = cursor.getString(_dataIndex);
					upload.thumb = cursor.getString(thumbIndex);
					upload.status = cursor.getInt(statusIndex);
					upload.percent = cursor.getInt(percentIndex);
					upload.targetStauts = cursor.getInt(colUploadTargetStatusIndex);
					upload.upload_rate = cursor.getInt(uploadRateIndex);
					upload.upload_thumb = cursor.getString(uploadThumbIndex);
					upload.upload_scid = cursor.getString(scIdIndex);
					upload.uploadStauts = cursor
							.getInt(columnUploadStatusIndex);
					upload.sendWeibo = cursor.getInt(uploadSendWeiboSinaIndex) == 1;
					upload.showComplateDialog = cursor
							.getInt(uploadCompleteShowDialogIndex) == 1;
					upload.key = cursor.getString(keyIndex);
					upload.location = cursor.getString(uploadLocationIndex);
					upload.locationText = cursor.getString(uploadLocationTextIndex);
					upload.themeInfo = cursor.getString(uploadThemeIndex);
					upload.topic = cursor.getString(uploadTopicIndex);
					upload.themeTopic = cursor.getString(uploadThemeTopicIndex);
					upload.title = cursor.getString(titleIndex);
					upload.sendWeixin = cursor.getInt(uploadSendWeiboTencentIndex)==1;
					upload.sendQQ_Zone = cursor.getInt(uploadSendWeiboQqZoneIndex)==1;
					upload.sendMomo = cursor.getInt(uploadSendWeiboMomoIndex)==1;
					upload.isMv = cursor.getInt(isMvIndex)==1;
					upload.isPaster = cursor.getInt(isPasterIndex)==1;
					upload.isFilter = cursor.getInt(isFilterIndex)==1;
					upload.isMusic = cursor.getInt(isMusicIndex)==1;
					upload.isCamerMusic = cursor.getInt(isCamerMusicIndex)==1;
					upload.isShade = cursor.getInt(isShadeIndex)==1;
					upload.isVoiceChange = cursor.getInt(isVoiceChangeHIndex)==1;
					upload.isFastVideo = cursor.getInt(isFastVideoIndex)==1;
					// The list keeps the created_time ASC order from the query.
					uploads.add(upload);
					
					com.yixia.videoeditor.commom.log.Logger2.debug("UploadActivityfaith upload:"+upload.sendWeibo+" upload_rate:"+upload.upload_rate+" percent:"+upload.percent+" videoStauts:"+upload.uploadStauts+" targetStauts:"+upload.targetStauts+" status:"+upload.status+" "+upload._data+" des :"+upload.title);
					
					cursor.moveToNext();
				}
			} finally {
				// The finally block closes the cursor even when a getter throws partway through a
				// row.
				cursor.close();
			}
		}
		return uploads;
	}
	
	
	/**
	 * Lists this user's real rows whose target status is neither 0 nor 3, whose status is 4 or 1,
	 * and whose upload status differs from the target, in _id order. The rows are then filtered
	 * again in memory. A null context, null resolver or empty suid gives an empty list.
	 */
	public static ArrayList<POUpload> getUploadingTasks(Context context,String content,int videoStauts,String suid) {
		ArrayList<POUpload> uploads = new ArrayList<POUpload>();
		if (context != null) {
			ContentResolver resolver = context.getContentResolver();
			if (resolver != null && StringUtils.isNotEmpty(suid)) {
				// The SQL inequality between col_upload_status and col_upload_target_status is
				// what keeps already-finished rows out of the list.
				Cursor cursor = resolver.query(UploaderProvider.CONTENT_URI, null, "col_upload_suid = ? AND upload_really=1 AND col_upload_target_status not in ( 0,3) AND status in (4,1) AND col_upload_status <> col_upload_target_status", new String[]{suid}, "_id ASC");
				if (cursor == null) {
					return uploads;
				}
				int idIndex = cursor.getColumnIndex("_id");
				int _dataIndex = cursor.getColumnIndex("_data");
				int thumbIndex = cursor.getColumnIndex("thumb");
				int percentIndex = cursor.getColumnIndex("percent");
				int scIdIndex = cursor.getColumnIndex("upload_scid");
				int uploadRateIndex = cursor.getColumnIndex("upload_rate");
				int columnUploadStatusIndex = cursor.getColumnIndex("col_upload_status");
				int uploadThumbIndex = cursor.getColumnIndex("upload_thumb");
				int statusIndex = cursor.getColumnIndex("status");
				int uploadSendWeiboSinaIndex = cursor.getColumnIndex("upload_send_weibo_sina");
				int colUploadTargetStatusIndex = cursor.getColumnIndex("col_upload_target_status");
				int uploadCompleteShowDialogIndex = cursor.getColumnIndex("upload_complate_show_dialog");
				int keyIndex = cursor.getColumnIndex("key");
				int uploadLocationIndex = cursor.getColumnIndex("upload_location");
				int uploadLocationTextIndex = cursor.getColumnIndex("upload_location_text");
				int uploadThemeIndex = cursor.getColumnIndex("upload_theme");
				int uploadTopicIndex = cursor.getColumnIndex("upload_topic");
				int uploadThemeTopicIndex = cursor.getColumnIndex("upload_theme_topic");
				int titleIndex = cursor.getColumnIndex("title");
				// Only the two "uploading" readers load upload_themeId and upload_theme_title.
				// findUploadByPath and getUploadListBySuid leave those fields unset.
				int uploadThemeId = cursor.getColumnIndex("upload_themeId");
				int uploadThemeTitleIndex = cursor.getColumnIndex("upload_theme_title");
				int uploadSendWeiboTencentIndex = cursor.getColumnIndex("upload_send_weibo_tencent");
				int uploadSendWeiboQqZoneIndex = cursor.getColumnIndex("upload_send_weibo_qqzone");
				int uploadSendWeiboMomoIndex = cursor.getColumnIndex("upload_send_weibo_momo");
				int isMvIndex = cursor.getColumnIndex("mv");
				int isPasterIndex = cursor.getColumnIndex("paster");
				int isFilterIndex = cursor.getColumnIndex("filter");
				int isMusicIndex = cursor.getColumnIndex("music");
				int isCamerMusicIndex = cursor.getColumnIndex("camermusic");
				int isShadeIndex = cursor.getColumnIndex("weibo_shade");
				int isVoiceChangeHIndex = cursor.getColumnIndex("voice_changer");
				int isFastVideoIndex = cursor.getColumnIndex("voice_fast");
				// The cursor starts before the first row, so moveToNext walks every row, including
				// the first.
				while (cursor.moveToNext()) {
					POUpload upload = new POUpload();
					
					upload._id = cursor.getLong(idIndex);
					upload._data = cursor.getString(_dataIndex);
					upload.thumb = cursor.getString(thumbIndex);
					upload.status = cursor.getInt(statusIndex);
					upload.percent = cursor.getInt(percentIndex);
					upload.targetStauts = cursor.getInt(colUploadTargetStatusIndex);
					upload.upload_rate = cursor.getInt(uploadRateIndex);
					upload.upload_thumb = cursor.getString(uploadThumbIndex);
					upload.upload_scid = cursor.getString(scIdIndex);
					upload.uploadStauts = cursor.getInt(columnUploadStatusIndex);
					upload.sendWeibo = cursor.getInt(uploadSendWeiboSinaIndex) == 1;
					upload.showComplateDialog = cursor.getInt(uploadCompleteShowDialogIndex) == 1;
					upload.key = cursor.getString(keyIndex);
					upload.location = cursor.getString(uploadLocationIndex);
					upload.locationText = cursor.getString(uploadLocationTextIndex);
					upload.themeInfo = cursor.getString(uploadThemeIndex);
					upload.topic = cursor.getString(uploadTopicIndex);
					upload.themeTopic = cursor.getString(uploadThemeTopicIndex);
					upload.title = cursor.getString(titleIndex);
					upload.themeId= cursor.getString(uploadThemeId);
					upload.themeTitle=cursor.getString(uploadThemeTitleIndex);
					// The stored duration is multiplied by 1000, so a stored 15 becomes 15000. Its
					// index is looked up per row, unlike the other columns.
					upload.duration = cursor.getInt(cursor.getColumnIndex("duration")) * 1000;
					upload.sendWeixin = cursor.getInt(uploadSendWeiboTencentIndex) == 1;
					upload.sendQQ_Zone = cursor.getInt(uploadSendWeiboQqZoneIndex) == 1;
					upload.sendMomo = cursor.getInt(uploadSendWeiboMomoIndex)==1;
					upload.isMv = cursor.getInt(isMvIndex)==1;
					upload.isPaster = cursor.getInt(isPasterIndex)==1;
					upload.isFilter = cursor.getInt(isFilterIndex)==1;
					upload.isMusic = cursor.getInt(isMusicIndex)==1;
					upload.isCamerMusic = cursor.getInt(isCamerMusicIndex)==1;
					upload.isShade = cursor.getInt(isShadeIndex)==1;
					upload.isVoiceChange = cursor.getInt(isVoiceChangeHIndex)==1;
					upload.isFastVideo = cursor.getInt(isFastVideoIndex)==1;
					com.yixia.videoeditor.commom.log.Logger2.infoTagged("[UploaderHelper]getUploading...sendWeibo:"+upload.sendWeibo+" upload_rate:"+upload.upload_rate+" percent:"+upload.percent+" videoStauts:"+upload.uploadStauts+" targetStauts:"+upload.targetStauts+" "+upload._data+"scid = "+upload.upload_scid);
					// A row whose thumbnail or video file is gone from disk is skipped. It is not
					// deleted, so it is found again on the next call.
					if (!FileUtils.fileExists(upload.thumb)||!FileUtils.fileExists(upload._data)) {
							continue;
					}
					// The query already keeps only rows whose two status columns differ, so this
					// test admits every row read back with distinct values. sendWeibo only matters
					// if that SQL filter is loosened.
					if(upload.sendWeibo||upload.uploadStauts!=upload.targetStauts){
						uploads.add(upload);
					}
				}
				// The cursor is closed only after the loop, so an exception inside the loop skips
				// the close.
				cursor.close();
			}
		}
		// The logged size counts only rows that passed both the file check and the send/status
		// check.
		com.yixia.videoeditor.commom.log.Logger2.infoTagged("[UploaderHelper]getUploading2..."+uploads.size());
		return uploads;
	}
	
	
/**
 * Works like getUploadingTasks, but status 3 is also accepted. It also loads the Weibo text into
 * content and the desc column into desc, and it does not read duration.
 */
public static ArrayList<POUpload> getUploadingTasksWithDesc(Context context,String content,int videoStauts,String suid) {
		
		ArrayList<POUpload> uploads = new ArrayList<POUpload>();
		if (context != null) {
			ContentResolver resolver = context.getContentResolver();
			if (resolver != null && StringUtils.isNotEmpty(suid)) {
				// Adding 3 to the status list is the only difference in row selection from
				// getUploadingTasks.
				Cursor cursor = resolver.query(UploaderProvider.CONTENT_URI, null, "col_upload_suid = ? AND upload_really=1 AND col_upload_target_status not in ( 0,3) AND status in (4,1,3) AND col_upload_status <> col_upload_target_status", new String[]{suid}, "_id ASC");
				if (cursor == null) {
					return uploads;
				}
				int idIndex = cursor.getColumnIndex("_id");
				int _dataIndex = cursor.getColumnIndex("_data");
				int thumbIndex = cursor.getColumnIndex("thumb");
				int percentIndex = cursor.getColumnIndex("percent");
				int scIdIndex = cursor.getColumnIndex("upload_scid");
				int uploadRateIndex = cursor.getColumnIndex("upload_rate");
				int columnUploadStatusIndex = cursor.getColumnIndex("col_upload_status");
				int uploadThumbIndex = cursor.getColumnIndex("upload_thumb");
				int statusIndex = cursor.getColumnIndex("status");
				int uploadSendWeiboSinaIndex = cursor.getColumnIndex("upload_send_weibo_sina");
				int colUploadTargetStatusIndex = cursor.getColumnIndex("col_upload_target_status");
				int uploadCompleteShowDialogIndex = cursor.getColumnIndex("upload_complate_show_dialog");
				int keyIndex = cursor.getColumnIndex("key");
				int uploadLocationIndex = cursor.getColumnIndex("upload_location");
				int uploadLocationTextIndex = cursor.getColumnIndex("upload_location_text");
				int uploadThemeIndex = cursor.getColumnIndex("upload_theme");
				int uploadTopicIndex = cursor.getColumnIndex("upload_topic");
				int uploadThemeTopicIndex = cursor.getColumnIndex("upload_theme_topic");
				int titleIndex = cursor.getColumnIndex("title");
				int uploadThemeId = cursor.getColumnIndex("upload_themeId");
				int uploadThemeTitleIndex = cursor.getColumnIndex("upload_theme_title");
				int uploadSendWeiboTencentIndex = cursor.getColumnIndex("upload_send_weibo_tencent");
				int uploadSendWeiboContent = cursor.getColumnIndex("upload_send_weibo_content");
				int uploadSendWeiboQqZoneIndex = cursor.getColumnIndex("upload_send_weibo_qqzone");
				int uploadSendWeiboMomoIndex = cursor.getColumnIndex("upload_send_weibo_momo");
				int isMvIndex = cursor.getColumnIndex("mv");
				int isPasterIndex = cursor.getColumnIndex("paster");
				int isFilterIndex = cursor.getColumnIndex("filter");
				int isMusicIndex = cursor.getColumnIndex("music");
				int isCamerMusicIndex = cursor.getColumnIndex("camermusic");
				int isShadeIndex = cursor.getColumnIndex("weibo_shade");
				int isVoiceChangeHIndex = cursor.getColumnIndex("voice_changer");
				int isFastVideoIndex = cursor.getColumnIndex("voice_fast");
				//添加描述
				int desIndex = cursor.getColumnIndex("desc");
				while (cursor.moveToNext()) {
					POUpload upload = new POUpload();
					
					upload._id = cursor.getLong(idIndex);
					upload._data = cursor.getString(_dataIndex);
					upload.thumb = cursor.getString(thumbIndex);
					upload.status = cursor.getInt(statusIndex);
					upload.percent = cursor.getInt(percentIndex);
					upload.targetStauts = cursor.getInt(colUploadTargetStatusIndex);
					upload.upload_rate = cursor.getInt(uploadRateIndex);
					upload.upload_thumb = cursor.getString(uploadThumbIndex);
					upload.upload_scid = cursor.getString(scIdIndex);
					upload.uploadStauts = cursor.getInt(columnUploadStatusIndex);
					upload.sendWeibo = cursor.getInt(uploadSendWeiboSinaIndex) == 1;
					upload.showComplateDialog = cursor.getInt(uploadCompleteShowDialogIndex) == 1;
					upload.key = cursor.getString(keyIndex);
					upload.location = cursor.getString(uploadLocationIndex);
					upload.locationText = cursor.getString(uploadLocationTextIndex);
					upload.themeInfo = cursor.getString(uploadThemeIndex);
					upload.topic = cursor.getString(uploadTopicIndex);
					upload.themeTopic = cursor.getString(uploadThemeTopicIndex);
					upload.title = cursor.getString(titleIndex);
					upload.themeId= cursor.getString(uploadThemeId);
					upload.themeTitle=cursor.getString(uploadThemeTitleIndex);
					upload.sendWeixin = cursor.getInt(uploadSendWeiboTencentIndex) == 1;
					// The Weibo text that uploadVideoCheck stores in upload_send_weibo_content is
					// exposed here as content.
					upload.content = cursor.getString(uploadSendWeiboContent);
					upload.sendQQ_Zone = cursor.getInt(uploadSendWeiboQqZoneIndex) == 1;
					upload.sendMomo = cursor.getInt(uploadSendWeiboMomoIndex)==1;
					upload.isMv = cursor.getInt(isMvIndex)==1;
					upload.isPaster = cursor.getInt(isPasterIndex)==1;
					upload.isFilter = cursor.getInt(isFilterIndex)==1;
					upload.isMusic = cursor.getInt(isMusicIndex)==1;
					upload.isCamerMusic = cursor.getInt(isCamerMusicIndex)==1;
					upload.isShade = cursor.getInt(isShadeIndex)==1;
					upload.isVoiceChange = cursor.getInt(isVoiceChangeHIndex)==1;
					upload.isFastVideo = cursor.getInt(isFastVideoIndex)==1;
					//描述
					upload.desc = cursor.getString(desIndex);
					com.yixia.videoeditor.commom.log.Logger2.infoTagged("[UploaderHelper]getUploading...sendWeibo:"+upload.sendWeibo+" upload_rate:"+upload.upload_rate+" percent:"+upload.percent+" videoStauts:"+upload.uploadStauts+" targetStauts:"+upload.targetStauts+" "+upload._data+"scid = "+upload.upload_scid);
					// Missing thumbnail or video files drop the row from the result, exactly as in
					// getUploadingTasks.
					if (!FileUtils.fileExists(upload.thumb)||!FileUtils.fileExists(upload._data)) {
							continue;
					}
					if(upload.sendWeibo||upload.uploadStauts!=upload.targetStauts){
						uploads.add(upload);
					}
				}
				cursor.close();
			}
		}
		com.yixia.videoeditor.commom.log.Logger2.infoTagged("[UploaderHelper]getUploading2..."+uploads.size());
		return uploads;
	}
	
	public synchronized static void checkUploadStatusOnStart(final Activity activity,String content,String suid,Context context) {
		// Runs at startup to find this user's rows with status 0 whose upload status is not 2 and
		// has not reached its target, then sends them. The queries go through
		// VideoApplication.getContext(). The context parameter is used only to rebuild the table
		// after an exception.
		com.yixia.videoeditor.commom.log.Logger2.errorTagged("videoupload", "程序启动检测是否有上传已经完成，但还没有发送的微博");
		
		if (VideoApplication.getContext() == null) return;
		if(StringUtils.isEmpty(suid))return;
		ContentResolver resolver = VideoApplication.getContext().getContentResolver();
		if(resolver == null) return ;
		try {
			// The cursor's columns are looked up once here and read per row below.
			Cursor cursor = resolver.query(UploaderProvider.CONTENT_URI, null, "col_upload_suid = ? AND status = 0 AND col_upload_status not in (2)", new String[]{suid}, null);
			com.yixia.videoeditor.commom.log.Logger2.errorTagged("videoupload","[UploaderHelper]checkUploaderStatus...count:"+cursor.getCount());
			if(cursor != null){
					ArrayList<String> paths = new ArrayList<String>();
					int idIndex = cursor.getColumnIndex("_id");
					int _dataIndex = cursor.getColumnIndex("_data");
					int sinaIndex = cursor.getColumnIndex("upload_send_weibo_sina");
					int columnUploadStatusIndex = cursor.getColumnIndex("col_upload_status");
					int statusIndex = cursor.getColumnIndex("status");
					int colUploadTargetStatusIndex = cursor.getColumnIndex("col_upload_target_status");
					while (cursor.moveToNext()) {
						String path = cursor.getString(_dataIndex);
						
						if(cursor.getInt(sinaIndex) == 1){
						}
						// Only the comparison of upload status with target status decides whether
						// a path is queued. The sina flag and status values read here do not
						// affect that choice.
						int videoStatus = cursor.getInt(columnUploadStatusIndex);
						int status = cursor.getInt(statusIndex);
						int videoTargetStatus = cursor.getInt(colUploadTargetStatusIndex);
						if(videoStatus != videoTargetStatus){
							com.yixia.videoeditor.commom.log.Logger2.errorTagged("videoupload", "程序启动检测是否有上传已经完成，但还没有发送的微博paths.add(path);");
							paths.add(path);
						}
						
					}
					cursor.close();
					// Nothing is started when no row qualifies. Otherwise every collected path
					// goes to one background task, in cursor order.
					if(paths.size() > 0){
						com.yixia.videoeditor.commom.log.Logger2.errorTagged("videoupload", "程序启动检测是否有上传已经完成，但还没有发送的微博paths.size() > 0");
						// The list is turned into a String array so it can fill the varargs
						// parameter.
						sendWeiboTasks(activity, false, (String[])ArrayUtils.toTypedArray(String.class, paths));
					}
				}
		} catch (Exception e) {
			// Any exception in the query or the loop ends in recreateUploadTable. That drops every
			// queued upload row for all users.
			com.yixia.videoeditor.commom.log.Logger2.errorTagged("videoupload", "程序启动检测是否有上传已经完成，但还没有发送的微博Exception");
			// The passed context is used here, while the query above used the application context.
			recreateUploadTable(context);
		}
		
	}
	
	/**
	 * Created lazily by the first recreateUploadTable call and reused afterwards. It opens the
	 * provider's database directly, bypassing the ContentResolver.
	 */
	private static com.yixia.upload.provider.UploaderProvider.DatabaseHelper dbHelper;
	
	/**
	 * Drops the videos table, creates it again with the provider's own CREATE_TABLE_SQL, and adds
	 * an index on _data for the path lookups used throughout this class. All rows are lost. In
	 * SQLite, dropping a table also drops its indexes, so the index name is free when it is
	 * created again.
	 */
	public synchronized static void recreateUploadTable(Context context){
		if(dbHelper == null)
			dbHelper = new com.yixia.upload.provider.UploaderProvider.DatabaseHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		database.execSQL("DROP TABLE IF EXISTS videos");
		database.execSQL(UploaderProvider.CREATE_TABLE_SQL);
		database.execSQL("CREATE INDEX index_videos_data ON videos(_data);");
	}
	
	/**
	 * 启新线程发送微博
	 */
	public static void sendWeiboTasks(final Activity activity,final boolean isForceSend,final String... uploadIds){
		// Each path is handed to sendPendingWeibo in argument order on a single ThreadTask. An
		// exception on one path is logged and the loop moves on to the next. The isForceSend flag
		// is not read in this body.
		com.yixia.videoeditor.commom.log.Logger2.errorTagged("videoupload","发送任务 sendWeiboTask()");
		new ThreadTask<Void, Void, Void>(){
			
			@Override
			protected Void doInBackground(Void... params) {
				// A null varargs array means nothing is sent.
				if(uploadIds != null){
					for (String videoPath : uploadIds) {
						try{
							sendPendingWeibo(videoPath, activity);
						}catch(Exception e){
							com.yixia.videoeditor.commom.log.Logger2.logStackTrace(e);	
						}
					}
				}
				return null;
			}
			
		}.execute();

	}
	
	/**
	 * 更新已有上传记录的发布信息
	 */
	public synchronized static boolean uploadVideoCheck(final Context cx, final String videoPath, String content, final boolean isShareSina, final boolean sendTencent, final boolean isShareWeRen, final boolean isShareZone,
			final boolean isShareMomo, String location, String locationText, final boolean ext2,final int videoType,final int isImage,String topic,final boolean isReally,String themeId,String theme,String themeTopic,final boolean isMv,final boolean isPaster,final boolean isFilter,final boolean isMusic,final boolean isCamerMusic,final boolean isShade,final boolean isVoiceChange,final boolean isFastVideo){
		// Updates the publishing options on the row whose _data equals videoPath and returns
		// whether the update touched a row. If no row exists, _id stays 0 and the method returns
		// false without inserting, so insertUploadRecord must run first for the same path.
		if (cx != null) {
			com.yixia.videoeditor.commom.log.Logger2.errorTagged("UploaderService", "context != null");
			ContentResolver resolver = cx.getContentResolver();
			if (resolver != null) {
				long _id = 0;
				// Only the first matching row's id and upload status are kept. The status is used
				// only in the file log below.
				Cursor c = resolver.query(UploaderProvider.CONTENT_URI,
						new String[] { "_id", "col_upload_status" }, "_data=?",
						new String[] { videoPath }, null);
				int uploadStatus=0;
				if (c.moveToNext()) {
					_id = c.getLong(0);
					uploadStatus=c.getInt(1);
				}
				c.close();
				// Provider row ids are positive, so 0 can mean that no row matched.
				if (_id > 0) {
					com.yixia.videoeditor.commom.log.Logger2.errorTagged("UploaderService", "_id > 0");
					ContentValues cv = new ContentValues();
					// Null or empty text becomes an empty string so the columns are never stored
					// as null.
					if (StringUtils.isEmpty(content)) {
						content = "";
					}
					
					cv.put("upload_send_weibo_content", content);
					// The same text fills both the Weibo content column and title. The list
					// readers show title.
					cv.put("title", content);
					// Flags are written as 1 or 0, which matches the "== 1" tests used when rows
					// are read back.
					cv.put("upload_send_weibo_sina", isShareSina ? 1 : 0);
					cv.put("upload_send_weibo_tencent", sendTencent ? 1 : 0);
					cv.put("upload_send_weibo_renren", isShareWeRen ? 1 : 0);
					cv.put("upload_send_weibo_qqzone", isShareZone ? 1 : 0);
					cv.put("upload_send_weibo_momo", isShareMomo ? 1 : 0);
					cv.put("mv", isMv ? 1 : 0);
					cv.put("paster", isPaster ? 1 : 0);
					cv.put("filter", isFilter ? 1 : 0);
					cv.put("music", isMusic ? 1 : 0);
					cv.put("camermusic", isCamerMusic ? 1 : 0);
					cv.put("weibo_shade", isShade ? 1 : 0);
					cv.put("voice_changer", isVoiceChange ? 1 : 0);
					cv.put("voice_fast", isFastVideo ? 1 : 0);
					if (StringUtils.isEmpty(location)) {
						location = "";
					}
					cv.put("upload_location", location);
					if (StringUtils.isEmpty(locationText)) {
						locationText = "";
					}
					cv.put("upload_location_text", locationText);
					// ext2 is stored as the text "true" or "false", not as 0 or 1.
					cv.put("upload_ext2", String.valueOf(ext2));
					cv.put("upload_media_type", isImage);
					com.yixia.videoeditor.commom.log.Logger2.errorTagged("UploaderService", "saveUploaderStatus() videoType="+videoType);
					// The target status comes from videoType and is compared against
					// col_upload_status by every reader and by sendPendingWeibo.
					cv.put("col_upload_target_status",videoType);
					if (StringUtils.isEmpty(topic)) {
						topic = "";
					}
					cv.put("upload_topic", topic);
					if (StringUtils.isEmpty(themeTopic)) {
						themeTopic = "";
					}
					cv.put("upload_theme_topic", themeTopic);
					// The list queries require upload_really = 1. insertUploadRecord writes 0, so
					// a row becomes visible only after this call with isReally true.
					cv.put("upload_really", isReally?1:0);
					// Theme id and title are written only when non-empty. Otherwise the values
					// already on the row are kept.
					if(StringUtils.isNotEmpty(themeId)){
						cv.put("upload_themeId", themeId);
					}
					if(StringUtils.isNotEmpty(theme)){
						cv.put("upload_theme_title", theme);
					}
					boolean success = resolver.update(
							ContentUris.withAppendedId(UploaderProvider.CONTENT_URI, _id), cv,
							null, null) > 0;
					
					// A log file is opened, written and rotated on every successful lookup.
					FileLogger	fileLogger=	new FileLogger("log_upload.log");
					fileLogger.open();
					fileLogger.writeUploadEntry("[UploaderHelper]saveUploaderStatus...videoType:"+videoType+" isShareSina:"+isShareSina+" videoStatus:"+uploadStatus);
					fileLogger.closeAndRotate();
					
					return success;
				} else {
					com.yixia.videoeditor.commom.log.Logger2.errorTagged("UploaderService", "_id == 0");
				}
			}
			return false;
		} else {
			return false;
		}

	}
	
	public synchronized static void insertUploadRecord(Context ctx,String key,
			String path, String absolutePath, int duration, String scId,final int videoType,String location,String locationText,String theme,String topic,boolean isRelyTopic,String themeTopic,String desc){
		// Inserts a new row for path unless one already exists. An existing row is left completely
		// untouched, so a second call for the same path does nothing. A null context or null
		// resolver also does nothing.
		if(ctx != null){
			ContentResolver resolver = ctx.getContentResolver();
			if(resolver != null){
				long _id = 0;
				Cursor c = resolver.query(UploaderProvider.CONTENT_URI,
						new String[] { "_id", "col_upload_status" }, "_data=?",
						new String[] { path }, null);
				// Only the presence of a matching row matters here. Its status column is fetched
				// but not used.
				if (c.moveToNext()) {
					_id = c.getLong(0);
				}
				c.close();
				
				if (_id <= 0) {
					ContentValues cv = new ContentValues();
					cv.put("key", key);
					cv.put("duration", duration);
					cv.put("_data", path);
					// Null location values are stored as empty strings. The theme and desc values
					// are stored exactly as given.
					cv.put("upload_location", location == null ? "":location);
					cv.put("upload_location_text", locationText == null ? "" : locationText);
					cv.put("thumb", absolutePath);
					// The scId argument fills col_upload_suid, the column the list queries filter
					// by suid.
					cv.put("col_upload_suid", scId);
					// The Sina access token is captured when the row is created, not when it is
					// later sent.
					cv.put("access_token", VUpload.getSinaAccessToken());
					cv.put("upload_number", 0);
					// Upload status starts at 0 and the target comes from videoType. The row
					// remains pending until col_upload_status reaches col_upload_target_status.
					cv.put("col_upload_status", 0);
					cv.put("upload_complate_show_dialog", 0);
					cv.put("upload_faild_show_dialog",0);
					cv.put("col_upload_target_status",videoType);
					// New rows start as not real, which hides them from the list queries until
					// uploadVideoCheck sets upload_really.
					cv.put("upload_really",0);
					cv.put("upload_theme", theme);
					cv.put("upload_first", 0);
					cv.put("image_upload_status", 0);
					cv.put("desc", desc);
					try {
						// A failed insert is swallowed, so the caller gets no signal that the row
						// is missing.
						resolver.insert(UploaderProvider.CONTENT_URI, cv);
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	/**
	 * 删除已完成的上传记录
	 */
	public static void clearFinishedUploads(final Context context,String suid,final UploaderLauncher service) {
		// Cleanup runs on a background ThreadTask. suid only decides whether the task starts. The
		// query itself covers every user's rows that are either finished with status 0 or have
		// target status 3.
		com.yixia.videoeditor.commom.log.Logger2.errorTagged("videoupload", "删除已经上传完成的队列");
		if(context == null || StringUtils.isEmpty(suid)){
			return;
		}
		
		new ThreadTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				ContentResolver resolver = context.getContentResolver();
				if (resolver != null) {
					Cursor cursor = resolver.query(
							UploaderProvider.CONTENT_URI,
							null,
							"(status = 0 AND col_upload_status = col_upload_target_status) OR (col_upload_target_status=3)",null,null);
					com.yixia.videoeditor.commom.log.Logger2.errorTagged("videoupload","[UploaderHelper]clearUploaderFinishRecord..."+cursor.getCount());
					
					// Every index is looked up per row. The loop reads the id, target status,
					// complete-dialog flag, video path and thumbnail.
					while (cursor.moveToNext()) {
						long id = cursor
								.getLong(cursor.getColumnIndex("_id"));
						int videoTargetStauts = cursor.getInt(cursor
								.getColumnIndex("col_upload_target_status"));
						boolean showComplateDialog = cursor.getInt(cursor
								.getColumnIndex("upload_complate_show_dialog")) == 1;
						String videoPath = cursor.getString(cursor
								.getColumnIndex("_data"));
						String thumb = cursor.getString(cursor.getColumnIndex("thumb"));
						
						// Rows with target 3 are not deleted here. Their video path is passed to
						// the launcher's startTask, and only when a launcher was supplied.
						if(videoTargetStauts==3){
							com.yixia.videoeditor.commom.log.Logger2.errorTagged("videoupload", "标记要删除的 videoTargetStauts="+videoTargetStauts);
							if(service != null){
								com.yixia.videoeditor.commom.log.Logger2.errorTagged("videoupload", "service.remove");
								service.startTask(context, videoPath);
							}
						}else if (showComplateDialog) {
							// Finished rows are deleted only if their complete-dialog flag is 1.
							// Deleting removes the row and then the thumbnail file, while the
							// video file stays on disk. Finished rows with the flag at 0 stay in
							// the table.
							if (resolver != null) {
								resolver.delete(ContentUris.withAppendedId(UploaderProvider.CONTENT_URI, id),null,null);
							}
							FileUtils.deleteFile(thumb);
						}
					}
					// The cursor is closed only after all rows are handled, because each deletion
					// uses an id read from it.
					cursor.close();
				}
					return null;
			}
			
		}.execute();
					
	}
	
	/**
	 * 提交已上传视频的发布信息
	 */
	public static boolean uploadVideo(Context cx, String key, String suid,
			int duration, String video_path, String upload_theme,
			String location, String locationText, String upload_theme_title,
			String ext1, String ext2) {
		// Forwards every argument to UploadTask.modifyStatus, which blocks on the network. It
		// returns true only when a response came back and reports success. A null response counts
		// as failure.
		MissionResponse response = UploadTask.modifyStatus(
				1000L, cx, key, suid,
				duration, video_path, upload_theme, location, locationText,
				upload_theme_title, ext1, ext2);
		if (response != null && response.isSuccess()) {
			return true;
		} else {
			return false;
		}

	}
	public static String getScidByPath(String videoPath){
		// Returns the upload_scid of the first row whose _data equals videoPath. It returns ""
		// when there is no application context, no matching row, or an exception. A matching row
		// with a null column yields null.
		if(VideoApplication.getContext() == null)
			return "";
		String scid = "";
		try {
			ContentResolver resolver = VideoApplication.getContext().getContentResolver();
			if(resolver != null){
				Cursor cursor = resolver.query(UploaderProvider.CONTENT_URI, new String[] { "upload_scid" }, "_data=?", new String[] { videoPath }, null);
				// The cursor is closed only on the match path, just before returning.
				if(cursor.moveToFirst()){					
					scid = cursor.getString(cursor.getColumnIndex("upload_scid"));					
					cursor.close();
					return scid;
				}
			}
		} catch (Exception e) {
			com.yixia.videoeditor.commom.log.Logger2.logStackTrace(e);	
			return scid;
		}
		return "";
	}
	
	
	//从数据库取出需要发布到微博的进行发送，发送后从数据库删除
	public synchronized static void sendPendingWeibo(String videoPath,final Activity activity){
		// Processes one queued path end to end: read the row, submit the publish info, optionally
		// post to Weibo, then delete the row or save retry state. Holding the lock makes calls
		// from several background tasks run one at a time.
		synchronized (lock) {
			
			if(VideoApplication.getContext() == null)
				return;
			try {
				ContentResolver resolver = VideoApplication.getContext().getContentResolver();
				if(resolver != null){
					// Only rows for this path with status 0 are processed. Any other path, or a
					// path with no such row, returns without doing anything.
					Cursor cursor = resolver.query(UploaderProvider.CONTENT_URI, null, "_data=? AND status = 0", new String[] { videoPath }, null);
					if(cursor.moveToFirst()){
						long id = cursor.getLong(cursor.getColumnIndex("_id"));
						String key = cursor.getString(cursor.getColumnIndex("key"));
						long created_time = cursor.getLong(cursor.getColumnIndex("created_time"));
						String scid = cursor.getString(cursor.getColumnIndex("upload_scid"));
						String content = cursor.getString(cursor.getColumnIndex("upload_send_weibo_content"));
						int sendweibo = cursor.getInt(cursor.getColumnIndex("upload_send_weibo_sina"));
						String location = cursor.getString(cursor.getColumnIndex("upload_location"));
						String upload_location_text = cursor.getString(cursor.getColumnIndex("upload_location_text"));
						String upload_theme = cursor.getString(cursor.getColumnIndex("upload_theme"));
						// col_upload_status is read into videoType and used only in the log entry
						// below.
						int videoType = cursor.getInt(cursor.getColumnIndex("col_upload_status"));
						int videoTargetStatus = cursor.getInt(cursor.getColumnIndex("col_upload_target_status"));
						String upload_topic = cursor.getString(cursor.getColumnIndex("upload_topic"));
						int upload_media_type = cursor.getInt(cursor.getColumnIndex("upload_media_type"));
						// sendweibosize counts failed Weibo attempts. ismodify records that
						// uploadVideo already succeeded, so later calls skip resubmitting.
						int size=cursor.getInt(cursor.getColumnIndex("sendweibosize"));
						boolean ismodify = cursor.getInt(cursor.getColumnIndex("ismodify"))==1;
						String desc=cursor.getString(cursor.getColumnIndex("desc"));
						// The cursor is closed before any network work begins.
						cursor.close();
						
						// Rows with target 3 or 0, or with no scid yet, are left unchanged so a
						// later call can handle them.
						if(videoTargetStatus==3||videoTargetStatus==0||StringUtils.isEmpty(scid)){
							
						}else{
							com.yixia.videoeditor.commom.log.FileLogger fileLogger = new com.yixia.videoeditor.commom.log.FileLogger(VideoApplication.getInstance().getLogDir(), "log_upload.log");
							fileLogger.open();
							fileLogger.writeUploadEntry("sendWeibo()...videoStatus:"+videoType+" videoTargetStatus:"+videoTargetStatus+" scid:"+scid+" sendSina:"+sendweibo);
							
							ContentValues values = new ContentValues();
							boolean isSendWeibo = false;
							FeedUtils item = new FeedUtils(activity);
							POChannel channel = new POChannel();
							channel.scid = scid;
							channel.isOriginal = 1;
							boolean isModify = false;
							// The draft key is the video path with ".mp4" removed, so "/v/abc.mp4"
							// becomes "/v/abc". replace removes every occurrence in the path, not
							// just the suffix.
							PODrafts draft=DraftsHelper.findDraft(videoPath.replace(".mp4",""));
							String channelFormatJson = "";
							String extraInfo="";
							if(draft!=null){
								// The draft JSON may carry channelformatjson and xindongfang
								// strings, and a missing key leaves "". Malformed JSON throws into
								// the outer catch, so nothing is sent and the row is left
								// unchanged.
								if(draft.json!=null&&!"".equals(draft.json)){
									JSONObject jsonValue = new JSONObject(draft.json);
									if(jsonValue.has("channelformatjson"))
										channelFormatJson = jsonValue.getString("channelformatjson");
									if(jsonValue.has("xindongfang"))
										extraInfo = jsonValue.getString("xindongfang");
								}
							}
							if(!ismodify){
								com.yixia.videoeditor.commom.log.Logger2.errorTagged("videoupload", "没有modify topic="+upload_topic);
								// Arguments bind by position: scid fills suid, videoTargetStatus
								// fills duration and content fills video_path. location, location
								// text and topic fill upload_theme, location and locationText.
								// channelFormatJson, extraInfo and desc fill upload_theme_title,
								// ext1 and ext2.
								isModify = uploadVideo(activity, key, scid, videoTargetStatus, content, location, upload_location_text, upload_topic,channelFormatJson,extraInfo,desc);							
								if(isModify){
									// Storing ismodify means a retry after a Weibo failure skips
									// straight to the Weibo step.
									values.put("ismodify",1);
								}
							}else{
								com.yixia.videoeditor.commom.log.Logger2.errorTagged("videoupload", "已经modify 不走已经modify");
								isModify = true;
							}


							// The draft is removed as soon as the publish info is accepted,
							// whatever the Weibo outcome.
							if(isModify){
								DraftsHelper.removeDraft(videoPath.replace(".mp4", ""));
							}

							// At most two Weibo attempts are made. With size 0 a failure stores 1,
							// and with size 1 a failure stores 2. At size 2 the last branch counts
							// the step as done. A sina flag of 0 also counts as done.
							if (sendweibo == 1&&size<=1) {
								// shareVideoToWeibo returns false without posting when no Weibo
								// account is bound. That still counts as a failed attempt and
								// raises sendweibosize.
								isSendWeibo = shareVideoToWeibo(activity, item, values, content, sendweibo, videoPath, scid, location, upload_location_text, upload_topic, channel.isOriginal);
								fileLogger.writeUploadEntry("发微博返回值:"+isSendWeibo+"  ,sendweiboSize="+size);
								if(isSendWeibo){
									values.put("issendweibo",1);
								}else{
									values.put("sendweibosize", size+1);
								}
								
							}else if(sendweibo==0){
								fileLogger.writeUploadEntry("不需要发微博");
								//相当于已经发送成功了
								isSendWeibo = true;
							}else{
								fileLogger.writeUploadEntry("不发,已发次数="+size);
								isSendWeibo = true;
							}
							
							// Only when both steps succeed are the draft directory and the row
							// deleted. Otherwise the row is updated with ismodify, sendweibosize
							// or the sina flag so the next run can resume.
							if((isSendWeibo && isModify)){
								com.yixia.videoeditor.commom.log.Logger2.errorTagged("videoupload", "都OK了");
								try {
									FileUtils.deleteDir(new File(videoPath.replace(".mp4", "")));
									resolver.delete(ContentUris.withAppendedId(UploaderProvider.CONTENT_URI, id),null,null);
								} catch (Exception e) {
									com.yixia.videoeditor.commom.log.Logger2.logStackTrace(e);
								}
							}else{
								com.yixia.videoeditor.commom.log.Logger2.errorTagged("videoupload", "isModify && isSendWeibo videoTargetStatus="+videoTargetStatus);
								resolver.update(ContentUris.withAppendedId(UploaderProvider.CONTENT_URI, id),values, null, null);
							}
							
							fileLogger.writeUploadEntry("sendweibo  end isSendWeibo:"+isSendWeibo+" isModify:"+isModify+" scid:"+scid+" sendSina:"+sendweibo);
							fileLogger.closeAndRotate();
							// The rotated upload log is moved once this row's entries are written.
							FileLogger.moveUploadLog();
							//特效解锁接口 begin
							ThemeObject themeObject = null;
							// upload_theme holds Gson JSON for a ThemeObject. A parse failure is
							// logged and themeObject stays null, which skips the unlock flag
							// below.
							if(StringUtils.isNotEmpty(upload_theme)){
							try {
								themeObject = new Gson().fromJson(upload_theme,
										ThemeObject.class); 
							} catch (Exception e) {
								com.yixia.videoeditor.commom.log.Logger2.logStackTrace(e);
							}
							}
							// The upload report task starts for every processed row, whether or
							// not either step succeeded.
							new UploadedVideoReportTask(activity).execute(scid);
							// Publishing with a real MV theme sets the theme_unlock_publish
							// preference. A theme named "Empty" does not count.
							if(themeObject!=null&&StringUtils.isNotEmpty(themeObject.mMVThemeName)&&!StringUtils.equals(themeObject.mMVThemeName, "Empty")){
								com.yixia.videoeditor.commom.preferences.PreferenceUtils.putBoolean("theme_unlock_publish", true);
							}
							
							//特效结束
							if(videoTargetStatus==2){
								if(StringUtils.isNotEmpty(content)){
									content="\""+content +" \"";
								}else{
									content="";
								}
								if(StringUtils.isNotEmpty(upload_topic)){
									String[]names=upload_topic.split("#");
									if(names!=null&&names.length>0){
										for (String name : names) {
											content=content+"#"+name+"#";
										}
									}
								}
							}
							if(resolver!=null){
								// If the row was deleted above, this update matches nothing.
								// Otherwise it writes the same values again.
								resolver.update(ContentUris.withAppendedId(UploaderProvider.CONTENT_URI, id),values, null, null);	
							}
							// The event report is skipped when no activity was supplied, for
							// example when this runs from a context without one.
							if(activity!=null){
								EventReporter.reportUploadNew(activity, themeObject,content,upload_media_type);
									
							}
							
						}
					}
				}
			} catch (Exception e) {
				// Any exception, including a JSON or network failure, is logged and the row keeps
				// its last stored state.
				com.yixia.videoeditor.commom.log.Logger2.logStackTrace(e);
			}
		}
	}
	
	//分享视频到微博
	public static boolean shareVideoToWeibo(final Activity activity,final FeedUtils item,ContentValues values,
			String content,int uploadSendWeiboSina,String path,String scid,String upload_location,String upload_location_text,
			String upload_topic,int originType){
		
			// Posts only when a Weibo account is bound and the flag passed in is 1. Otherwise it
			// returns false and leaves values untouched. Returns true only when a real Weibo id
			// comes back.
			if(VideoApplication.isWeiboBound()){
				if(uploadSendWeiboSina==1){
					// The share link is the public show-page address built from scid. It is used
					// in the text and to locate the tail when shortening.
					final String url="http://www.video.example/show/"+scid+".htm";
					// The flag is set to 2 before posting. It is rewritten below for every
					// outcome, so 2 stays only if sendWeibo throws.
					uploadSendWeiboSina = 2;
					values.put("upload_send_weibo_sina",
							uploadSendWeiboSina);
					String share_text = "";
					if(StringUtils.isNotEmpty(upload_topic)){
						// Only the first three '#' segments are kept, each wrapped in '#'. The
						// topic "a#b#c#d" gives "#a##b##c#". A topic without '#' is used as-is.
						if(upload_topic.contains("#")){
							String[]names=upload_topic.split("#");
							if(names!=null&&names.length>0){
								for (int i = 0; i < names.length; i++) {
									if(i==3){
										break;
									}
									share_text =share_text+"#"+names[i]+"#";
								}
							}
						}else{
							share_text=upload_topic;
						}
					}
					// Content comes after the topics. An empty result falls back to the default
					// video title inside the share_weibo_upload string.
					share_text=share_text+content;
					share_text = activity.getString(R.string.share_weibo_upload, 
							StringUtils.isNotEmpty(share_text) ? share_text : activity.getString(R.string.sns_share_weibo_video_title).toString(),
							url);
					
					if(!StringUtils.isEmpty(share_text)) {
						// The length counts each Chinese character as one and two English
						// characters as one. For example, 100 Chinese and 90 English characters
						// give 100 + 45 = 145.
						int textLength = StringUtils.getChineseCharCount(share_text) + StringUtils.getEnglishCount(share_text) / 2;
						if(textLength > 140) {
							int index = share_text.lastIndexOf(url);
							String share_text_url = share_text.substring(index, share_text.length());
							// Shortening keeps the URL tail and cuts the text before it. With a
							// 40-character tail, the first 100 characters are kept, giving 140
							// characters in total.
							share_text = share_text.substring(0, 140 - share_text_url.length()) + share_text_url;
						}
					}
					String weiboId = item.sendWeibo(scid, true, share_text, activity, 
							upload_location, upload_location_text, originType);
					// The share event is reported on every attempt, before the result is known.
					EventReporter.reportPlanShare(activity, "weibo_upload_video");
					Logger2.infoTagged("[UploaderHelper]weiboId...  "+weiboId);
					if(!StringUtils.isEmpty(weiboId)){
						// A returned "0" resets the flag to 1 so the post is attempted again. "-1"
						// clears the flag to 0, and both return false.
						if(weiboId.equalsIgnoreCase("0")){
							uploadSendWeiboSina = 1;
							values.put("upload_send_weibo_sina",
									uploadSendWeiboSina);
						}else if(weiboId.equalsIgnoreCase("-1")){
							uploadSendWeiboSina = 0;
							values.put("upload_send_weibo_sina",
									uploadSendWeiboSina);
							
							
						}else{
							Logger2.infoTagged("[UploaderHelper]sendWeibo...  sina success!");
							// Any other non-empty id counts as success. The id is reported to the
							// server in the background, and the flag is cleared.
							sendWeiboIdToServer(activity, VideoApplication.getToken(), scid, weiboId);
							uploadSendWeiboSina = 0;
							values.put("upload_send_weibo_sina",
									uploadSendWeiboSina);
							return true;
						}
					}else{
						Logger2.infoTagged("[UploaderHelper]sendWeibo...  sina faild!");
						// A null or empty id counts as failure, and the flag goes back to 1 so the
						// post is attempted again.
						uploadSendWeiboSina = 1;
						values.put("upload_send_weibo_sina",
								uploadSendWeiboSina);
						
					
					}
				}
			}
			return false;
	}
	
	/**
	 * 把微博id发送到服务器
	 */
	public static void sendWeiboIdToServer(Activity activity,
			String... args) {
		// Posts the Weibo id on an AsyncTask and does not wait for the result. The arguments must
		// be token, scid and weiboId in that order. Fewer than three means nothing is sent.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... args) {
				return doWork(args);
			}
			protected String doWork(String... args) {
				if (args == null || args.length <= 2)
					return null;
				String token = args[0];
				String scid = args[1];
				String weiboId = args[2];
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", token);
				params.put("scid", scid);
				params.put("weiboid", weiboId);
				params.put("othertype", String.valueOf(3));
				try {
					// The response is only logged, and network errors are printed. The caller
					// learns nothing either way.
					String response = HttpUtils.request(HttpUtils.getApiHost()+ "share_weibo_id.json", params);
					Logger2.errorMessage("sendWeiboIdToServerTask " + response);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute(args);
	}

	public static void scanVideoToMediaStore(Context context,String title,String path){
		// Adds the video at path to the MediaStore only if no entry with the same DATA path
		// exists. It then broadcasts a scan request for the new uri. A null context or any
		// exception means nothing is added.
		if(context != null){
			try{
				ContentResolver resolver = context.getContentResolver();
				Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media.DATA + "=?",	new String[]{path}, null);
				boolean exist = cursor.moveToFirst();
				cursor.close();
				if(!exist){
					ContentValues values = new ContentValues(4);
					values.put(MediaStore.Video.Media.TITLE, title);
					// DATE_ADDED is in seconds, so 12345678 ms gives 12345. The cast to int keeps
					// the value as an integer column.
					values.put(MediaStore.Video.Media.DATE_ADDED, (int) (System.currentTimeMillis() / 1000));
					values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
					values.put(MediaStore.Video.Media.DATA, path);
					Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
					context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
				}
			} catch(Exception e){
				com.yixia.videoeditor.commom.log.Logger2.logStackTrace(e);
			}
		}
	}
}
