/*
 * Turns each incoming push into a system notification. The "body" extra is parsed into a UMessage,
 * its custom JSON is read into a POPushObject, and the task id is reported. For builder_id 2 on
 * API 24 and up with a media attachment, the image is fetched through Fresco and the notification
 * is shown from the subscriber callbacks. Otherwise a text notification is shown at once.
 * showNotification picks the tap target by whether the app is in the foreground, copies the push
 * fields into extras, and uses custom RemoteViews only when a bitmap is present.
 */
package com.yixia.videoeditor.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.login.ui.SplashActivity;
import com.yixia.videoeditor.po.POPushObject;
import com.yixia.videoeditor.ui.FragmentTabsActivity;
import com.yixia.videoeditor.ui.helper.PushStatReporter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

public class UMengPushIntentService extends UmengMessageService {
    /**
     * Reassigned for every message. The image path copies it into imagePush so that a delayed
     * callback still uses this message's object.
     */
    POPushObject push;

    /**
     * Created when the service is constructed, so posted runnables run on that thread's looper
     * rather than on the thread that delivers the image.
     */
    private Handler handler = new Handler();

    @Override
    public void onMessage(final Context context, final Intent intent) {
        try {
            String message = intent.getStringExtra("body");
            // A missing or non-JSON body throws and is caught at the bottom of the method, so no
            // notification appears.
            final UMessage msg = new UMessage(new JSONObject(message));
            Gson gson = new Gson();

            try {
                push = gson.fromJson(msg.custom, POPushObject.class);
            } catch (Exception e) {
            }
            if (push != null) {
                push.init(push.action);
                Logger2.errorTagged("MM", "push=" + push.toString());
                // 上报
                PushStatReporter.sendStatTaskId(push.taskid);

                // Only builder_id 2 on API 24 and up tries the image path. In that path an empty
                // media_attachment leads to no notification at all, because the empty check has no
                // else branch.
                if (msg.builder_id == 2 && Build.VERSION.SDK_INT >= 24) {
                    Logger2.errorTagged("MM", "大图模式");
                    if (StringUtils.isNotEmpty(push.media_attachment)) {
                        Uri uri = Uri.parse(push.media_attachment);
                        if (uri != null) {
                            final POPushObject imagePush = push;
                            final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                                    .setProgressiveRenderingEnabled(true)
                                    .build();

                            //Set up the data source
                            DataSource<CloseableReference<CloseableImage>>
                                    dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context);

                            //Create a data subscriber.
                            DataSubscriber dataSubscriber =
                                    new BaseBitmapDataSubscriber() {
                                        @Override
                                        public void onNewResultImpl(@Nullable final Bitmap bitmap) {
                                            //Check if bitmap is not null; process the Bitmap.
                                            Logger2.errorTagged(
                                                    "MM", "bitmap即为下载所得图片");
                                            // CallerThreadExecutor runs this callback on whatever
                                            // thread delivers the result. A null bitmap still
                                            // produces a notification, but with isBitmapNotNull
                                            // false, so the text layout is used.
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (bitmap == null) {
                                                        showNotification(msg, imagePush, bitmap, false);
                                                    } else {
                                                        showNotification(msg, imagePush, bitmap, true);
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailureImpl(DataSource dataSource) {
                                            //图片下载失败 显示文字
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showNotification(msg, imagePush, null, false);
                                                }
                                            });
                                        }
                                    };

                            //Subscribe
                            dataSource.subscribe(dataSubscriber, CallerThreadExecutor.getInstance());

                            DraweeHolder draweeHolder;
                            GenericDraweeHierarchyBuilder builder =
                                    new GenericDraweeHierarchyBuilder(context.getResources());
                            GenericDraweeHierarchy hierarchy = builder
                                    .setFadeDuration(300)
                                    .setProgressBarImage(new ProgressBarDrawable())
                                    .build();
                            draweeHolder = DraweeHolder.create(hierarchy, context);
                            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                            PipelineDraweeController controller = (PipelineDraweeController) controllerBuilder
                                    .setOldController(draweeHolder.getController())
                                    .setImageRequest(imageRequest)
                                    .build();

                            controller.onClick();
                        } else {
                            showNotification(msg, push, null, false);
                        }
                    }
                } else {
                    Logger2.errorTagged("MM", "普通模式");
                    showNotification(msg, push, null, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once when msg or push is null. The isBitmapNotNull flag, not large_icon_bitmap
     * itself, decides whether the custom layouts are built.
     */
    private void showNotification(UMessage msg, POPushObject push, final Bitmap large_icon_bitmap, boolean isBitmapNotNull) {
        if (null == msg || null == push) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;
        //1.当应用未运行时
        if (!isRunningForeground(UMengPushIntentService.this)) {
            intent = new Intent(this.getApplicationContext(), SplashActivity.class);
            //必须设置这个，不然无法打开界面
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // setFlags overwrites the flags, leaving only FLAG_ACTIVITY_NEW_TASK, which is
            // required to start an activity from a service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(this.getApplicationContext(), FragmentTabsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        //处理推送
        intent.putExtra("type", push.type);
        intent.putExtra("taskid", push.taskid);
        intent.putExtra("notifyId", push.notifyId);
        intent.putExtra("action", push.action);
        intent.putExtra("isServerPush", true);
        // A random request code makes each PendingIntent distinct except on a rare collision.
        // FLAG_UPDATE_CURRENT therefore does not overwrite the extras of another notification that
        // is still showing.
        int requestCode = new Random(System.nanoTime()).nextInt();
        PendingIntent pIntent = PendingIntent.getActivity(this.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        final NotificationCompat.Builder builder2 = new NotificationCompat.Builder(this.getApplicationContext());
        //默认的声音
        builder2.setDefaults(Notification.DEFAULT_SOUND);
        //图标
        builder2.setSmallIcon(R.drawable.app_icon);
        builder2.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.app_icon));
        // An empty title falls back to the app name, the same value that later selects the
        // title-less custom layout.
        if (StringUtils.isNotEmpty(msg.title)) {
            builder2.setContentTitle(msg.title);
        } else {
            builder2.setContentTitle(getString(R.string.app_name));
        }

        //设置通知的内容
        builder2.setContentText(msg.text);

        //消息自动取消
        builder2.setAutoCancel(true);
        //在顶部通知中提示
        builder2.setTicker(msg.text);
        // 2 is the highest priority level NotificationCompat accepts.
        builder2.setPriority(2);
        //点击跳转的intent
        builder2.setContentIntent(pIntent);

        // The collapsed custom layout is used only on API 24 and up when a bitmap exists. The
        // title-less variant is chosen when the title is empty or equals the app name.
        if (Build.VERSION.SDK_INT >= 24 && isBitmapNotNull) { //根据API版本创建布局不同
            final RemoteViews contentView;
            if (StringUtils.isEmpty(msg.title) || getString(R.string.app_name).equals(msg.title)) {
                contentView = new RemoteViews(getPackageName(), R.layout.remote_view1_notitle_bobo);
                contentView.setImageViewBitmap(R.id.notification_large_icon, large_icon_bitmap);
                contentView.setTextViewText(R.id.notification_text, msg.text);
                // Only type 12 keeps the img_play view visible. Every other type hides it, in both
                // collapsed layouts and in the expanded one.
                if (push.type != 12) {
                    contentView.setViewVisibility(R.id.img_play, View.GONE);
                }
            } else {
                contentView = new RemoteViews(getPackageName(), R.layout.remote_view1_title_bobo);
                contentView.setTextViewText(R.id.notification_title, msg.title);
                contentView.setImageViewBitmap(R.id.notification_large_icon, large_icon_bitmap);
                contentView.setTextViewText(R.id.notification_text, msg.text);
                if (push.type != 12) {
                    contentView.setViewVisibility(R.id.img_play, View.GONE);
                }
            }

            Date date = new Date();
            // The time shown is the device's local time when the notification is built, formatted
            // 24-hour, for example "14:05".
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            String sdftime = sdf.format(date);
            contentView.setTextViewText(R.id.time, sdftime);
            builder2.setContent(contentView);
            builder2.setCustomContentView(contentView);
        }
        // On API 17 and up, the expanded view uses the bitmap layout when an image exists and
        // BigTextStyle with the full text otherwise. On API 16 and below neither is set.
        if (Build.VERSION.SDK_INT > 16 && isBitmapNotNull) {
            final RemoteViews contentView2 = new RemoteViews(getPackageName(), R.layout.remote_view2_bobo);
            contentView2.setImageViewBitmap(R.id.bg, large_icon_bitmap);
            contentView2.setTextViewText(R.id.content, msg.text);
            if (push.type != 12) {
                contentView2.setViewVisibility(R.id.img_play, View.GONE);
            }
            builder2.setCustomBigContentView(contentView2);
        } else if (Build.VERSION.SDK_INT > 16 && !isBitmapNotNull) {
            builder2.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(msg.text)
                    .setBigContentTitle(msg.title));
        }
        // notifyId must parse as an integer. A bad value shows no notification. A push with the
        // same id replaces the earlier notification.
        try {
            notificationManager.notify(Integer.parseInt(push.notifyId), builder2.build());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    // 应用是否处于前台
    private boolean isRunningForeground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the package of the top activity in the most recent task is compared. An empty
            // task list or a failing call throws and is read as not in the foreground.
            String currentPackageName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
            if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(this.getPackageName())) {
                return true;
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    }
}
