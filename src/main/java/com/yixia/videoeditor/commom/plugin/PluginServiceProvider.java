/*
 * Serves as RePlugin's callback object, as the PluginLoader handed to PluginManager, and as the
 * listener of its own DownloadManager. requestConfig sends the installed plugins' names and
 * versions to the check endpoint and passes the "result" object to the ConfigCallback.
 * downloadPlugin queues a file whose DownloadInfo tag is a Pair of the plugin map and its
 * DownloadCallback, and the download callbacks read that tag back. Install state arrives through
 * onPluginState and loadPlugin, which preloads installed plugins on PluginExecutor. Outcomes go to
 * an optional PluginListener, and for the live plugin also go out as LoadOptions events on the
 * default EventBus.
 */
package com.yixia.videoeditor.commom.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import com.qihoo360.replugin.PluginDexClassLoader;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.RePluginCallbacks;
import com.qihoo360.replugin.RePluginClassLoader;
import com.qihoo360.replugin.model.PluginInfo;
import com.yixia.plugin.PluginExecutor;
import com.yixia.plugin.PluginLoader;
import com.yixia.plugin.PluginManager;
import com.yixia.plugin.PluginRequest;
import com.yixia.plugin.cache.PluginDataHolder.LoadOptions;
import com.yixia.plugin.cache.PluginDataHolder.NameHolder;
import com.yixia.plugin.face.FaceModelPlugin;
import com.yixia.plugin.live.FakeYZBLoader;
import com.yixia.plugin.live.FixClassLoader;
import com.yixia.plugin.player.PlayerManager;
import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.commom.download.DownloadError;
import com.yixia.videoeditor.commom.download.DownloadInfo;
import com.yixia.videoeditor.commom.download.DownloadListener2;
import com.yixia.videoeditor.commom.download.DownloadManager;
import com.yixia.videoeditor.commom.json.GsonUtils;
import com.yixia.videoeditor.commom.utils.AnalyticsUtils;
import com.yixia.videoeditor.commom.utils.DeviceUtils;
import com.yixia.videoeditor.commom.utils.DeviceUuid;
import com.yixia.videoeditor.commom.utils.Md5Utils;
import com.yixia.videoeditor.commom.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PluginServiceProvider extends RePluginCallbacks implements PluginLoader,DownloadListener2 {
    /**
     * Keyed by dex path; entries stay for the life of this provider.
     */
    private HashMap<String, PluginDexClassLoader> classLoaders = new HashMap<>();
    /**
     * Last value, on a 0–90 scale, accepted by onProgress for the live plugin. It is shared by all
     * downloads and only changed inside onProgress.
     */
    private  int lastProgress = 0;//记录上一次加载好的进度
    private final OkHttpClient httpClient ;
    private final  DownloadManager downloadManager;
    private  String channel;
    private PluginListener listener;
    private android.content.Context context;
    public PluginServiceProvider(Context context) {
        super(context);
        // From here on requestDownloadLargePlugins receives NameHolder events, and EventBus keeps
        // a reference to this instance while it is registered.
        EventBus.getDefault().register(this);
        this.context = context;
        httpClient = new OkHttpClient();
        downloadManager = new DownloadManager(context);
        downloadManager.setListener(this);
        downloadManager.initThreadPool(1);
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The channel comes from a manifest meta-data key and is "yixia" when package info or
        // meta-data is missing. If meta-data exists without the key, channel is null and the check
        // URL carries "channel=null".
        if (packageInfo != null && packageInfo.applicationInfo != null && packageInfo.applicationInfo.metaData != null) {
            channel = packageInfo.applicationInfo.metaData.getString("UMENG_CHANNEL");
        } else {
            channel = "yixia";
        }
    }

    @Override
    public RePluginClassLoader createClassLoader(ClassLoader hostClassLoader, ClassLoader baseClassLoader) {
        // RePlugin gets a FixClassLoader built from both the host and base loaders in place of its
        // default host loader.
        return new FixClassLoader(hostClassLoader, baseClassLoader);
    }

    @Override
    public PluginDexClassLoader createPluginClassLoader(PluginInfo piPluginInfo, String piDexPath, String piLibPath, String piOptDir, ClassLoader piBaseClassLoader) {
        // 每个dex路径只创建一次ClassLoader，之后复用缓存
       PluginDexClassLoader classLoader;
        // A later load with the same dex path gets the cached loader, even when libPath or optDir
        // differ.
        if(!classLoaders.containsKey(piDexPath)){
            classLoader = super.createPluginClassLoader(piPluginInfo, piDexPath, piLibPath, piOptDir, piBaseClassLoader);
            classLoaders.put(piDexPath,classLoader);
        }else{
            classLoader = classLoaders.get(piDexPath);
        }
        return classLoader;
    }


    /**
     * With BACKGROUND mode, EventBus runs this on a background thread when the event is posted
     * from the main thread, and otherwise on the posting thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void requestDownloadLargePlugins(NameHolder holder) {
        PluginManager.startPlugin(this, holder.getName());
    }


    public void loadAllPlugins(boolean isWifiAvailable){
        PluginManager.start(this);
    }
    /**
     * Only pluginInfo is URL-encoded; the other values are appended as they are. The uptime value
     * makes each check URL differ from the previous one.
     */
    public String buildCheckUrl(String pluginInfo){
        return "https://plugins.example/m/plugin.json?plugininfo="+URLEncoder.encode(pluginInfo)+"&AndroidId="+ DeviceUtils.getAndroidId(context)+"&version="+ ProxyApplication.getInstance().appVersion
                +"&unique_id="+ new DeviceUuid(ProxyApplication.getContext()).getUuid()+"&udid="+AnalyticsUtils.getUdid(context) +"&channel="+channel
                +"&t="+ SystemClock.uptimeMillis();
    }
    @Override
    public void onStart(DownloadInfo info) {
        Log.e("plugin","download onStart"+info.getUrl());
    }
    @Override
    public void onProgress(DownloadInfo info, long downloadSize, long fileSize) {
        PluginRequest request = parsePluginInfo(info);

        // Only the live plugin reports progress. Multiplying before dividing keeps precision in
        // long arithmetic: 500 of 1000 bytes gives 500*90/1000 = 45. A fileSize of 0 throws
        // ArithmeticException.
        if(request!=null && "com.yixia.livepluginnew".equals(request.getName())){
            int cur = (int)(downloadSize*90/ fileSize) ;
            Log.e("onProgress","cur = "+cur+", last = "+lastProgress);
            // Posts only when the value moved by more than 5 and the last value is below 90. The
            // event carries lastProgress, the value before this update, and cur then becomes the
            // new last. Example: last 0, cur 6 posts 0 and stores 6; cur 10 posts nothing.
            if(Math.abs(lastProgress - cur)>5){
               if(lastProgress<90){
                   LoadOptions options = new LoadOptions(lastProgress,false, 0);
                   EventBus.getDefault().post(
                           options);
                   this.lastProgress = cur;
               }
            }
        }

    }
    /**
     * Returns null when the tag is missing or is not a Pair, or when the version cannot be parsed,
     * which is caught. A missing name becomes the string "null". The wifi flag is set only when
     * the map holds Boolean.TRUE, not the string "true".
     */
    private PluginRequest parsePluginInfo(DownloadInfo info){
        if(info!=null&& info.getTag()!=null){
            Object tag = info.getTag();
            if(tag instanceof Pair){
                try {
                    Pair<Map<String,Object>,PluginLoader.DownloadCallback> pluginInfo =(Pair<Map<String,Object>,PluginLoader.DownloadCallback>)tag;
                    Map<String,Object> maps = pluginInfo.first;
                    String pluginName = String.valueOf(maps.get("name"));
                    int version = Integer.valueOf(String.valueOf(maps.get("version")));
                    PluginRequest request = new PluginRequest(pluginName,version);
                    if(maps.containsKey("isWifiAvailable")&&Boolean.TRUE.equals(maps.get("isWifiAvailable"))){
                        request.setDownloadByWifi(true);
                    }
                    return request;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public void onInterrupted(DownloadInfo info) {
        // The task is removed before any event is posted; only the live plugin triggers
        // postLoadEvent, carrying the request's wifi flag.
        downloadManager.remove(info);
        PluginRequest request = parsePluginInfo(info);
        if(request!=null){
            if("com.yixia.livepluginnew".equals(request.getName())){
                postLoadEvent(request.isDownloadByWifi());
            }
        }
    }

    @Override
    public void onComplete(DownloadInfo info) {
        if (info != null) {
            if (info != null && info.getTag() != null) {
                Object tag = info.getTag();
                if (tag instanceof Pair) {
                    Pair<Map<String, Object>, PluginLoader.DownloadCallback> pluginInfo = (Pair<Map<String, Object>, PluginLoader.DownloadCallback>) tag;
                    Map<String, Object> maps = pluginInfo.first;
                    // The callback receives the file path and the original map. An exception from
                    // onDownloaded is not caught here and would skip the removal below; a bad
                    // version is caught only around notifyDownload.
                    String path = new File(info.getPath(), info.getName()).getPath();

                    ((PluginLoader.DownloadCallback) pluginInfo.second).onDownloaded(path, maps);
                    try{
                        notifyDownload(String.valueOf(maps.get("name")),
                                Integer.valueOf(String.valueOf(maps.get("version")))
                                ,true);
                    }catch (Exception e){
                      e.printStackTrace();
                    }
                }
            }
            // The task is removed whether or not the tag could be used.
            downloadManager.remove(info);
        }
    }

    /**
     * Each notify method does nothing for the listener when none is set; the methods that log
     * still log.
     */
    public void notifyPreloaded(String pluginName,int version){
        if(listener!=null){
            listener.onPreloaded(pluginName,version);
        }
    }
    public void notifyCheckFinish(boolean successful){
        if(listener!=null){
            listener.onCheckFinish(successful);
        }
        Log.e("PluginServiceProvider", "onCheckFinish: "+successful );
    }
    public void notifyDownload(String pluginName,int version,boolean successful){
        if(listener!=null){
            listener.onDownload(pluginName, version, successful);
        }
        Log.e("PluginServiceProvider", "onDownload: "+successful );
    }
    public void notifyAppCreateLoaded(String pluginName,int version,boolean successful){
        if(listener!=null){
            listener.onAppCreateLoaded(pluginName,version,successful);
        }
        Log.e("PluginServiceProvider", "onAppCreateLoaded: "+successful );
    }
    @Override
    public void onCancelled(DownloadInfo info) {
        // 清理下载任务
        downloadManager.prepareFile(info);
    }

    @Override
    public void onError2(DownloadInfo info,DownloadError error) {
        if(info!=null){
            // 清理下载任务
            downloadManager.prepareFile(info);
            if (info.getTag() != null) {
                Object tag = info.getTag();
                if (tag instanceof Pair) {
                    Pair<Map<String, Object>, PluginLoader.DownloadCallback> pluginInfo = (Pair<Map<String, Object>, PluginLoader.DownloadCallback>) tag;
                    Map<String, Object> maps = pluginInfo.first;
                    try{
                        notifyDownload(String.valueOf(maps.get("name")),
                                Integer.valueOf(String.valueOf(maps.get("version")))
                                ,false);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
        PluginRequest request = parsePluginInfo(info);
        if(request!=null){
            if("com.yixia.livepluginnew".equals(request.getName())){
                postLoadEvent(request.isDownloadByWifi());
            }
        }
    }
    private void postLoadEvent(boolean isDownloadByWifi){
        // Posts LoadOptions built with 0, false and 2, plus the given wifi flag.
        LoadOptions loadOptions = new LoadOptions(0,false, 2);
        loadOptions.setDownloadByWifi(isDownloadByWifi);
        EventBus.getDefault().post(loadOptions);
    }
    @Override
    public void onPending(DownloadInfo info) {
    }

    public PluginListener getListener() {
        return listener;
    }

    public void setListener(PluginListener listener) {
        this.listener = listener;
    }
    /**
     * Without a listener nothing happens at all, not even the preload.
     */
    public void loadPlugin(final String pluginName,final int version , final boolean isInstalled){
        if(null!=listener) {
            if (isInstalled) {
                listener.onPluginInstall(pluginName,version,true);
                PluginExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The preload runs on PluginExecutor, off the caller's thread, and
                        // notifyPreloaded fires only after it returns.
                        RePlugin.preload(pluginName);
                        notifyPreloaded(pluginName,version);
                    }
                });
            } else {
                listener.onPluginInstall(pluginName,version,false);
            }
        }
    }
    public void initPlugins() {
        final Context context = ProxyApplication.getContext();
        // Runs only in the process named "com.yixia.videoeditor"; other processes skip all plugin
        // start-up. The live plugin loads only when installed and usable. A load exception is
        // logged, and the notify still reports isYZBinit.
        if ("com.yixia.videoeditor".equals(ProxyApplication.getCurProcessName(context))) {
            //创建直播的fake
            if(FakeYZBLoader.isYzbInstalled(mContext)&&FakeYZBLoader.isYZBCanUse(mContext)) {
                try {
                    FakeYZBLoader.loadYizhiBo(mContext,false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                notifyAppCreateLoaded("com.yixia.livepluginnew", FakeYZBLoader.getCurrentVersion(),FakeYZBLoader.isYZBinit());
            }
            //创建人脸追踪插件Application

            try {
                // Catching Throwable also covers class-loading errors, so a missing stub class
                // still leads to the face plugin's notify call below.
                FaceModelPlugin.preloadFaceFragment(Class.forName("com.yixia.extra.MpRecordFaceViewStub"));
            } catch (Throwable e){
                e.printStackTrace();
            }
            notifyAppCreateLoaded(FaceModelPlugin.pluginName,FaceModelPlugin.getFacePluginVersion(),FaceModelPlugin.isFacePluginInstalled());
            // The player is initialised and reported only when its version is supported.
            if(PlayerManager.getInstance().isVersionSupported()){
                PlayerManager.getInstance().initPlayer();
                notifyAppCreateLoaded("com.yixia.plugin.yxplayer",PlayerManager.getInstance().getPluginVersion(),PlayerManager.getInstance().isFactoryReady());
            }
        }
    }
    @Override
    public void onPluginState(String pluginName, int version, boolean isInstalled) {
        loadPlugin(pluginName, version, isInstalled);
    }
    @Override
    public void requestConfig(Map extra,Map pluginInfo,final PluginLoader.ConfigCallback callback) {
        Request.Builder builder = new Request.Builder();
        Request.Builder httpBuilder = null;
        // Each installed plugin becomes a map of name, version and packageName. The JSON array of
        // these maps is the plugininfo query value.
        List<PluginInfo> infos = RePlugin.getPluginInfoList();
        PluginInfo curInfo ;
        List<Object> entrys = new LinkedList<>();
        for (int index = 0;index<infos.size();index++){
            curInfo = infos.get(index);
            String name = curInfo.getName();
            int version = curInfo.getVersion();
            String packageName = curInfo.getPackageName();
            Map<String,Object> map = new HashMap<>();
            map.put("name",name);
            map.put("version",version);
            map.put("packageName",packageName);
            entrys.add(map);
        }
        httpBuilder= builder
                .url(buildCheckUrl(GsonUtils.getGson().toJson(entrys)))
                .addHeader("User-Agent", DeviceUtils.getUserAgentDeviceInfo())
                .addHeader("appid", "APP_ID_PLACEHOLDER")
                .get();
        okhttp3.Call call = httpClient.newCall(httpBuilder.build());
        // enqueue is asynchronous: both callbacks run on an OkHttp worker thread, so listener and
        // EventBus calls also happen there.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.e("plugin","check update fail");
                notifyCheckFinish(false);
                // A LoadOptions event is posted only when a pluginInfo map was supplied, with
                // current network availability as its wifi flag.
                if(pluginInfo!=null){
                    postLoadEvent(NetworkUtils.isNetworkAvailable(mContext));
                }
            }
            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.e("plugin","get response"+jsonObject.toString());
                    int status = jsonObject.getInt("status");
                    // Success requires a parseable body with status 200. The ConfigCallback then
                    // gets "result" and pluginInfo, and the return skips the failure path. Any
                    // other status, a parse error, a missing result or an exception thrown by
                    // onConfigReceived falls through to the failure steps.
                    if(200==status){
                        callback.onConfigReceived(jsonObject.getJSONObject("result"), pluginInfo);
                        notifyCheckFinish(true);
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(pluginInfo!=null){
                    postLoadEvent(NetworkUtils.isNetworkAvailable(mContext));
                }

                notifyCheckFinish(false);
            }
        });
    }
    @Override
    public void downloadPlugin(String url, String name, Map obj, PluginLoader.DownloadCallback callback) {
            // The id is the MD5 of the URL, so the same URL maps to the same task, and
            // isDownloading keeps a second request for it from starting a parallel download.
            DownloadInfo downloadInfo = new DownloadInfo(Md5Utils.md5(url), url, name, Md5Utils.md5(url));
            downloadInfo.setTag(new Pair<>(obj, callback));
            if (!downloadManager.isDownloading(downloadInfo)) {
                downloadManager.start(downloadInfo);
            }
    }
}
