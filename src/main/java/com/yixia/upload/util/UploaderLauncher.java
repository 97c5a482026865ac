/*
 * Starts UploaderService through intents and relays its broadcasts to a listener. startUpload
 * sends every upload parameter as an extra, startTask sends only a key, and createReceiver stores
 * the listener and returns a BroadcastReceiver that forwards intents carrying UPLOAD_ACTION to
 * whatever listener is set when each one arrives. The returned receiver does nothing until the
 * caller registers it.
 */
package com.yixia.upload.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yixia.upload.service.UploaderService;

public class UploaderLauncher {
    
    /**
     * Public and read on each broadcast, so replacing it through setListener or direct assignment
     * redirects receivers already created.
     */
    public UploadListener listener;
    private final static String UPLOAD_ACTION = "com.yixia.vcamera.upload.broadcast";

    public void startUpload(Context context, String key, String videoPath, String coverPath, int duration, String suid, int targetStatus,
                            String location, String locationText, String themeInfo, String title, boolean isImportVideo, String importVideoSrcPath,
                            String topic, int width, int height, String channelformatjson, String xindongfang, boolean weiboweika, String desc){
        // dotype 0 distinguishes this intent from the one startTask sends with 1; each argument
        // goes out as an extra under its parameter name.
        Intent intent = new Intent(context , UploaderService.class);
        intent.putExtra("dotype", 0);
        intent.putExtra("key", key);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("coverPath", coverPath);
        intent.putExtra("duration", duration);
        intent.putExtra("suid", suid);
        intent.putExtra("targetStatus", targetStatus);
        intent.putExtra("location", location);
        intent.putExtra("locationText", locationText);
        intent.putExtra("themeInfo", themeInfo);
        intent.putExtra("title", title);
        intent.putExtra("isImportVideo", isImportVideo);
        intent.putExtra("importVideoSrcPath", importVideoSrcPath);
        intent.putExtra("topic", topic);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("channelformatjson", channelformatjson);
        intent.putExtra("xindongfang", xindongfang);
        intent.putExtra("weiboweika", weiboweika);
        intent.putExtra("desc", desc);
        context.startService(intent);
    }

    public void startTask(Context context, String key){
        Intent intent = new Intent(context , UploaderService.class);
        intent.putExtra("dotype", 1);
        // The key travels under the videoPath extra, not under key as in startUpload.
        intent.putExtra("videoPath", key);
        context.startService(intent);
    }

    public BroadcastReceiver createReceiver(UploadListener listener){
        setListener(listener);
        return new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                if(UPLOAD_ACTION.equals(intent.getAction())){
                    // With a null listener, matching broadcasts are dropped silently.
                    if(UploaderLauncher.this.listener != null){
                        UploaderLauncher.this.listener.onBroadcast(intent);
                    }
                }
            }
        };
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }


    public interface UploadListener{
        public void onBroadcast(Intent intent);
    }
}
