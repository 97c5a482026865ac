/*
 * Backs a strip of filter rows. Each row shows either a bundled filter, resolved by resource name,
 * or a network filter with its banner and a download icon or progress ring. A tap on a filter with
 * neither drawableId nor localPath starts a download; otherwise it moves or clears the selection
 * and tells the FilterSelectListener. Download callbacks find their filter by the list position
 * stored in DownloadInfo, update it and rebind that row. On completion the zip is checked and
 * unpacked, its JSON config is read and the filter is saved to the database, so the list must keep
 * its order while downloads run.
 */
package com.yixia.mprecord.record.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yixia.mprecord.R;
import com.yixia.mprecord.common.MpRecordCommonCircularProgressBar;
import com.yixia.mprecord.po.MpRecordNetFilter;
import com.yixia.videoeditor.ProxyApplication;
import com.yixia.videoeditor.commom.db.DbHelper;
import com.yixia.videoeditor.commom.download.DownloadError;
import com.yixia.videoeditor.commom.download.DownloadInfo;
import com.yixia.videoeditor.commom.download.DownloadListener2;
import com.yixia.videoeditor.commom.download.DownloadManager;
import com.yixia.videoeditor.commom.utils.ConvertUtils;
import com.yixia.videoeditor.commom.utils.FileUtils;
import com.yixia.videoeditor.commom.utils.ImageLoader;
import com.yixia.videoeditor.commom.utils.NetworkUtils;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.commom.utils.ZipUtils;
import com.yixia.widget.toast.ToastUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class NetFilterAdapter extends RecyclerView.Adapter implements DownloadListener2{
    private static final String LOG_TAG = NetFilterAdapter.class.getName();
    /**
     * Name text height for the selected row. Other rows use collapsedHeight, and expandItem and
     * collapseItem animate between the two.
     */
    private static final int expandedHeight = ConvertUtils.dpIntToPx(70);
    private static final int collapsedHeight = ConvertUtils.dpIntToPx(20);

    private Context context;
    private List<MpRecordNetFilter> filters;
    /**
     * Row whose name is expanded. It starts at 0 and falls back to 0 when the selected row is
     * tapped again.
     */
    private int selectedPosition = 0;
    /**
     * Only the value 1 changes anything: it recolours the name text in onBindViewHolder.
     */
    private int mode = 0;
    private long lastClickTime = 0;
    private FilterSelectListener listener;

    private DownloadManager downloadManager;

    public NetFilterAdapter(Context context, List<MpRecordNetFilter> filters, FilterSelectListener listener) {
        this.context = context;
        this.filters = filters;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so onBindViewHolder sets the layout params on rootLayout
        // itself.
        View view = LinearLayout.inflate(context, R.layout.mprecord_record_filter_adapter, null);
        FilterViewHolder holder = new FilterViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Margins in dp: the first row gets 15 left and 10 right, the last row 0 and 15, and the
        // others 0 and 10. A single-row list takes the first-row branch.
        if (position == 0) {
            layoutParams.leftMargin = ConvertUtils.dpIntToPx(15);
            layoutParams.rightMargin = ConvertUtils.dpIntToPx(10);
        } else if(position == filters.size() - 1){
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = ConvertUtils.dpIntToPx(15);
        } else {
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = ConvertUtils.dpIntToPx(10);
        }

        if (holder instanceof FilterViewHolder) {
            final FilterViewHolder viewHolder = (FilterViewHolder) holder;
            viewHolder.rootLayout.setLayoutParams(layoutParams);
            final MpRecordNetFilter filter = filters.get(position);
            // Heights are set only here. The click handler itself neither rebinds nor animates
            // rows.
            if (selectedPosition == position) {
                viewHolder.nameView.getLayoutParams().height = expandedHeight;
            } else {
                viewHolder.nameView.getLayoutParams().height = collapsedHeight;
            }
            viewHolder.nameView.requestLayout();
            // position is captured at bind time, so the handler acts on the index the row had when
            // it was last bound.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isClickTooFast()) {
                        // A filter with neither a bundled drawable nor an unpacked folder is
                        // downloaded instead of selected.
                        if (StringUtils.isEmpty(filter.drawableId) && StringUtils.isEmpty(filter.localPath)) {
                            startDownload(filter,position);
                        } else {
                            // Tapping the selected row resets to position 0 and reports
                            // filters.get(0). The listener sees the old selectedPosition because
                            // the field is updated after the calls.
                            if (selectedPosition == position) {
                                if (listener != null) {
                                    listener.onFilterSelected(filters.get(0));
                                    listener.onSelectionChanged(selectedPosition, 0);
                                }
                                selectedPosition = 0;
                            } else {
                                if (listener != null) {
                                    listener.onFilterSelected(filter);
                                    listener.onSelectionChanged(selectedPosition, position);
                                }
                                selectedPosition = position;
                            }
                        }
                    }
                }
            });
            if (mode == 1) {
                viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.mprecord_common_desc));
            }
            // Bundled filters: drawableId and name are looked up as drawable and string resource
            // names. getIdentifier returns 0 when none exists, which leaves the view as it was.
            if (StringUtils.isNotEmpty(filter.drawableId)) {
                viewHolder.downloadIcon.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.GONE);
                int resId = context.getResources().getIdentifier(filter.drawableId, "drawable", context.getPackageName());
                if (resId != 0) {
                    viewHolder.iconView.setImageResource(resId);
                }
                resId = context.getResources().getIdentifier(filter.name, "string", context.getPackageName());
                if (resId != 0) {
                    viewHolder.nameView.setText(resId);
                }
            } else {
                // Network filters load their banner as an expandedHeight square. They show a
                // progress ring, nothing, or the download icon, depending on the filter's download
                // state.
                viewHolder.nameView.setText(filter.name);
                ImageLoader.displayImageFromPathSized(viewHolder.iconView, filter.banner, expandedHeight, expandedHeight);
                if (filter.isDownloading()) {
                    viewHolder.downloadIcon.setVisibility(View.GONE);
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    viewHolder.progressBar.setProgress(filter.percent);
                } else if (filter.isDownloaded()) {
                    viewHolder.downloadIcon.setVisibility(View.GONE);
                    viewHolder.progressBar.setVisibility(View.GONE);
                } else {
                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                    viewHolder.progressBar.setVisibility(View.GONE);
                }
            }
            viewHolder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }


    /**
     * Accepts a click only if more than 1000 ms have passed since the last accepted one; rejected
     * clicks do not move lastClickTime. Example: a click accepted at 5000 means 5800 is rejected
     * and 6100 is accepted.
     */
    private boolean isClickTooFast() {
        Calendar calendar = Calendar.getInstance();
        long time = calendar.getTimeInMillis();
        if (time - lastClickTime > 1000) {
            lastClickTime = time;
            return false;
        }
        return true;
    }

    /**
     * Animates the name height from collapsedHeight to expandedHeight over 200 ms and relays out
     * the view on every frame. collapseItem does the same in reverse.
     */
    public void expandItem(final FilterViewHolder holder) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(collapsedHeight, expandedHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int expandHeight = (int) animation.getAnimatedValue();
                holder.nameView.getLayoutParams().height = expandHeight;
                holder.nameView.requestLayout();
            }
        });
        valueAnimator.setDuration(200);
        valueAnimator.start();
    }

    public void collapseItem(final FilterViewHolder holder) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(expandedHeight, collapsedHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int collapsedHeight = (int) animation.getAnimatedValue();
                holder.nameView.getLayoutParams().height = collapsedHeight;
                holder.nameView.requestLayout();
            }
        });
        valueAnimator.setDuration(200);
        valueAnimator.start();
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rootLayout;
        private SimpleDraweeView iconView;
        private TextView nameView;
        private ImageView downloadIcon;
        private MpRecordCommonCircularProgressBar progressBar;

        public FilterViewHolder(View itemView) {
            super(itemView);
            this.rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_filter_root);
            this.iconView = (SimpleDraweeView) itemView.findViewById(R.id.iv_filter_icon);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_filter_name);
            this.downloadIcon = (ImageView) itemView.findViewById(R.id.downloadIv);
            this.progressBar = (MpRecordCommonCircularProgressBar) itemView.findViewById(R.id.pressBar);
        }
    }

    private void startDownload(MpRecordNetFilter filter, int position) {
        // Without a network a toast is shown and nothing changes.
        if(!NetworkUtils.isNetworkAvailable(context)){
            ToastUtil.showShort(R.string.mprecord_record_net_error);
            return;
        }
        // The manager is created on the first download, with this adapter as listener and four
        // worker threads, and is then reused.
        if(downloadManager==null) {
            downloadManager = new DownloadManager(context);
            downloadManager.setListener(this);
            downloadManager.initThreadPool(4);
        }
        String path = ProxyApplication.getInstance().getStoragePath()+ File.separator+"FilterDownloads";
        // The file is saved as FilterDownloads/<folderName>_<name> under the storage path, with
        // both parts trimmed. installFilter reads the same path and name back from DownloadInfo.
        String name = filter.folderName.trim()+"_"+filter.name.trim();
        // The row position travels in DownloadInfo and is the only link the callbacks have back to
        // the filter.
        DownloadInfo downloadInfo = new DownloadInfo(position,filter.name,filter.downurl, path ,name );
        downloadInfo.setPostion(position);
        downloadManager.start(downloadInfo);
        // Status 1 and percent 0 are written before the row is refreshed. onProgress writes the
        // same status.
        filter.percent = 0;
        filter.status = 1;
        notifyItemChanged(downloadInfo.getPostion());
    }

    @Override
    public void onStart(DownloadInfo info) {

    }

    @Override
    public void onProgress(DownloadInfo info,long soFarBytes,long totalBytes) {
        MpRecordNetFilter filter = filters.get(info.getPostion());
        // Example: 512 of 2048 bytes gives 25. If totalBytes is 0, the float division yields NaN
        // or infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
        filter.percent = (int)(soFarBytes*1f/totalBytes*100);
        filter.status = 1;
        notifyItemChanged(info.getPostion());
    }

    @Override
    public void onInterrupted(DownloadInfo info) {
        Log.e(LOG_TAG,"onPause");
        handleDownloadFailure(info);
    }

    @Override
    public void onComplete(DownloadInfo info) {
        Log.e(LOG_TAG,"download onComplete");
        MpRecordNetFilter filter = filters.get(info.getPostion());
        // The row is refreshed before installFilter runs, and status stays 0 even if installation
        // throws.
        filter.status = 0;
        notifyItemChanged(info.getPostion());
        installFilter(filter, info);
    }

    @Override
    public void onError2(DownloadInfo info,DownloadError e) {
        Log.e(LOG_TAG,"onError");
        handleDownloadFailure(info);
    }

    @Override
    public void onPending(DownloadInfo info) {

    }

    @Override
    public void onCancelled(DownloadInfo info) {
        handleDownloadFailure(info);
    }

    /**
     * Shared by interrupt, error and cancel: the task is stopped and dropped from the manager, and
     * the filter gets status 3 before its row rebinds.
     */
    private void handleDownloadFailure(DownloadInfo downloadInfo) {
        downloadManager.stop(downloadInfo);
        downloadManager.remove(downloadInfo);
        MpRecordNetFilter filter = filters.get(downloadInfo.getPostion());
        filter.status = 3;
        notifyItemChanged(downloadInfo.getPostion());
    }

    private void installFilter(MpRecordNetFilter filter,DownloadInfo downloadInfo) {
        try {
            // An exception in any of these steps is caught and printed, and the steps after it are
            // skipped. If the check or the unzip throws, the zip remains and localPath stays
            // unset.
            File file = new File(downloadInfo.getPath(), downloadInfo.getName());
            // 先解压
            FileUtils.checkFile(file);
            // Entries are checked before unzipping, so an archive with any path leaving the
            // download folder throws and nothing is extracted.
            checkZipEntries(file, downloadInfo.getPath());
            ZipUtils.unzip(file.getPath(), downloadInfo.getPath());
            FileUtils.deleteFile(file);
            // loadFilterConfig depends on the localPath set here, and saveFilter stores the filter
            // with these values.
            filter.localPath = downloadInfo.getPath()+"/";
            filter.useName = filter.folderName;
            loadFilterConfig(filter);
            saveFilter(filter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves every entry against destDir canonically and throws on the first one that is neither
     * the base folder nor under it. The separator-terminated prefix keeps a sibling such as
     * FilterDownloadsX from matching FilterDownloads, and an entry like ../x resolves outside and
     * is rejected. The zip is closed in finally.
     */
    private static void checkZipEntries(File zip, String destDir) throws IOException {
        String baseDir = new File(destDir).getCanonicalPath();
        String basePrefix = baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator;
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String entryName = entries.nextElement().getName();
                String target = new File(destDir, entryName).getCanonicalPath();
                if (!target.equals(baseDir) && !target.startsWith(basePrefix)) {
                    throw new IOException("Zip entry outside target folder: " + entryName);
                }
            }
        } finally {
            zipFile.close();
        }
    }

    private void loadFilterConfig(MpRecordNetFilter filter) {
        try {
            // Reads <localPath><folderName>/<folderName>.json. The lines are joined without
            // newlines before parsing.
            File file = new File(filter.localPath+filter.folderName, filter.folderName+".json");
            FileInputStream fis = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String dataLine = null;
            StringBuilder jsons = new StringBuilder();
            while ((dataLine = br.readLine()) != null) {
                jsons.append(dataLine);
            }
            final JSONObject obj = new JSONObject(jsons.toString());
            // topic and isMvFilter are optional. Missing keys, and IO or JSON errors, leave the
            // filter's previous values in place.
            if (obj.has("topic")) {
                filter.topic = obj.getString("topic");
            }
            if (obj.has("isMvFilter")) {
                filter.isMvFilter = obj.getBoolean("isMvFilter");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveFilter(MpRecordNetFilter mpRecordNetFilter) {
        // createOrUpdate writes the filter, including the localPath and useName set during
        // installation.
        DbHelper<MpRecordNetFilter> filterDbHelper = new DbHelper<MpRecordNetFilter>();
        filterDbHelper.createOrUpdate(mpRecordNetFilter);
    }
}
