/*
 * Lets the user take or pick an avatar image, copies it into a fresh JPEG in the app's "ico"
 * directory, and sends it through a square crop screen. For crops started with code 3, it then
 * reports that file's path through PathCallback. The host activity must forward its
 * onActivityResult calls to handleActivityResult, which routes on the request codes launched here:
 * mode 0 uses camera 2, picker 1 and crop 3, and any other mode uses 5, 4 and 6. The imageFile
 * field is the shared target that the launch, copy, crop and result steps all read. Separate
 * static helpers shrink a bitmap into a file and upload one as a multipart POST.
 */
package com.yixia.videoeditor.base.common.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.videoeditor.cropmageview.CropImage;
import com.yixia.permission.PermissionActivity;
import com.yixia.permission.PermissionUtils;
import com.yixia.videoeditor.R;
import com.yixia.videoeditor.commom.api.HttpUtils;
import com.yixia.videoeditor.commom.log.Logger2;
import com.yixia.videoeditor.commom.utils.FileUtils;
import com.yixia.videoeditor.commom.utils.ResponseParser;
import com.yixia.videoeditor.commom.utils.StringUtils;
import com.yixia.videoeditor.ui.base.BaseActivity;
import com.yixia.videoeditor.ui.view.SelectIconDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class IconSelector {

    /**
     * Used to launch every intent and resolve content URIs, and cast to BaseActivity for the
     * camera permission flow.
     */
    private Activity activity;
    /**
     * 更换头像
     */
    public SelectIconDialog dialog;
    /**
     * Target JPEG of the current selection. prepareIconFile and each picker result replace it with
     * a new random name, and startCrop and the crop result then read it.
     */
    public File imageFile;

    private File iconDir;
    /**
     * Camera output target: a file Uri for imageFile when storage is mounted, otherwise a content
     * Uri built from the package name; otherwise keeps its earlier value.
     */
    public Uri outputUri = null;
    /**
     * Decoded from imageFile when a code-3 crop result arrives.
     */
    public Bitmap bitmap = null;
    /**
     * Records the code of the last picker or camera launch; 111 until one happens.
     */
    public int requestCode = 111;
    /**
     * Must be set through setCallback before a code-3 crop result arrives.
     */
    public PathCallback callback;

    public IconSelector(Activity activity) {
        this.activity = activity;
    }

    /**
     * resultCode is not read; the branches decide on requestCode and on whether data is null.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        //拍照返回
        if (requestCode == 2 || requestCode == 5) {
            // With storage mounted, the camera already wrote into imageFile through the file Uri,
            // so only the unmounted case copies the returned content into it.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // 拷贝图片到目标地址
                try {
                    InputStream in = activity.getContentResolver().openInputStream(data.getData());
                    FileOutputStream out = new FileOutputStream(imageFile);
                    copyStream(in, out);
                    out.close();
                    in.close();
                } catch (Exception e) {
                    // A failed copy is only printed; the crop below still starts on whatever
                    // imageFile holds.
                    e.printStackTrace();
                }
            }
            // Code 2 came from mode 0 and crops with 3; code 5 crops with 6.
            startCrop(requestCode == 2 ? 3 : 6);
        }

        //相册选取返回
        if (requestCode == 1 || requestCode == 4) {
            // A null intent, as from a cancelled picker, ends handling here.
            if (data == null) {
                return;
            }
            try {
                // Each picked image goes to a new random file name, so earlier selections are not
                // overwritten.
                imageFile = new File(FileUtils.getDirectory(activity, "ico"), UUID.randomUUID().toString().concat(".jpg"));
                // Copying through the ContentResolver turns the picker's Uri into a local file
                // that the crop screen can open by path.
                InputStream in = activity.getContentResolver().openInputStream(data.getData());
                FileOutputStream out = new FileOutputStream(imageFile);
                copyStream(in, out);
                out.close();
                in.close();
                // Reached only if the copy succeeded; any exception skips the crop silently.
                startCrop(requestCode == 1 ? 3 : 6);
            } catch (Exception e) {
            }
        }

        // Any exception here, including one from an unset callback, is printed rather than thrown
        // back to the activity.
        try {
            //裁剪返回
            if (requestCode == 3) {
                // The returned path is only tested for null; the bitmap and the reported path both
                // come from imageFile.
                String filePath = data.getStringExtra("image-path");
                if (filePath != null) {
                    bitmap = BitmapFactory.decodeFile(imageFile.getPath());
                    if (imageFile != null && StringUtils.isNotEmpty(imageFile.getPath())) {
                        onPathReady(imageFile.getPath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes bitmap to file as JPEG at the highest quality, stepping down by 10 from 100, whose
     * output is at most 102400 bytes, and returns the same bitmap unchanged. For example, if
     * quality 100 gives 180 KB and 90 gives 95 KB, the loop runs once and the quality-90 bytes are
     * written.
     */
    public Bitmap compressToFile(File file, Bitmap bitmap) {
        // 质量从100开始逐次降低，直到不超过100K
        ByteArrayOutputStream baos = null;
        FileOutputStream out = null;
        int size = 100;
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // If even quality 0 stays above the limit, the next pass asks for -10, which
            // Bitmap.compress rejects with an IllegalArgumentException; the catch prints it and no
            // file is written.
            while (baos.toByteArray().length > 100 * 1024) { //大于100K
                baos.reset();//重置baos即清空baos
                size -= 10;
                bitmap.compress(Bitmap.CompressFormat.JPEG, size, baos);//这里压缩10%，把压缩后的数据存放到baos中
            }
            // The file is opened only after the loop, so a compression failure leaves it
            // untouched.
            out = new FileOutputStream(file);
            baos.writeTo(out);
            baos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {

            }
        }
        return bitmap;
    }

    /**
     * Copies until read returns -1, at most 1024 bytes per pass; neither stream is closed here, so
     * callers close both.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * Opens the crop screen on imageFile with a 1:1 aspect and scaling enabled. Its result comes
     * back to handleActivityResult under the given code, and launch failures are swallowed.
     */
    private void startCrop(int requestCode) {
        try {
            Intent intent = new Intent(activity, CropImage.class);
            intent.putExtra("image-path", imageFile.getPath());
            intent.putExtra("scale", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scaleUpIfNeeded", true);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
        }
    }

    /**
     * Calls callback without a null check, so setCallback must come first.
     */
    private void onPathReady(String path) {
        callback.onPathReady(path);
    }

    public interface PathCallback {
        void onPathReady(String path);
    }

    public void setCallback(PathCallback callback) {
        this.callback = callback;
    }


    /**
     * 弹出选择图片对话框
     * @param mode 为0时与其他值使用不同的请求码
     */
    public void showSelectDialog(final int mode) {
        Logger2.error("SelectIcoDialog:" + dialog);
        // One dialog is reused across calls, but a fresh listener is installed each time, so the
        // mode from the latest call decides the request codes.
        if (dialog == null) {
            dialog = new SelectIconDialog(activity, R.style.ListDialog);
        }
        dialog.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // 拍照
                    case R.id.reset_capture:
                        //检查该权限是否启用
                        if (!PermissionUtils.hasPermissions(activity, ((BaseActivity) activity).permissions)) {
                            ((BaseActivity) activity).requestPermissions(new PermissionActivity.GrantCallback() {
                                @Override
                                public void onGranted() {
                                    // Runs once the permissions listed by BaseActivity are
                                    // granted; the casts above require the host activity to be a
                                    // BaseActivity.
                                    if (mode == 0) {
                                        captureFromCamera(2);
                                    } else {
                                        captureFromCamera(5);
                                    }
                                }
                            }, R.string.ask_again, ((BaseActivity) activity).permissions);
                        } else {
                            // Permissions are already held, so the camera starts at once.
                            if (mode == 0) {
                                captureFromCamera(2);
                            } else {
                                captureFromCamera(5);
                            }
                        }
                        break;
                    // 从相册选取
                    case R.id.reset_abum:
                        // The picker opens without a permission check.
                        if (mode == 0) {
                            pickFromGallery(1);
                        } else {
                            pickFromGallery(4);
                        }
                        break;
                    // 取消
                    default:
                        // Any other clicked view, such as cancel, closes the dialog.
                        dialog.dismiss();
                        break;
                }
            }
        });
        if (dialog != null) {
            dialog.showWithGravity(Gravity.BOTTOM);
        }
    }

    /**
     * Makes sure the ico directory exists and picks a new random .jpg name; the file itself is not
     * created here.
     */
    public void prepareIconFile(){
        //准备头像文件
        iconDir = FileUtils.getDirectory(activity, "ico");
        if (!iconDir.exists()) {
            iconDir.mkdirs();
        }
        imageFile = new File(iconDir, UUID.randomUUID().toString().concat(".jpg"));
    }

    /**
     * 相册
     */
    public void pickFromGallery(int requestCode) {
        // Sets imageFile before launching, though a picker result replaces it with another new
        // file.
        prepareIconFile();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        this.requestCode = requestCode;
        // If no app handles the intent, the exception is swallowed and nothing opens.
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
        }
    }

    /**
     * 拍照
     */
    public void captureFromCamera(int requestCode) {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Only ActivityNotFoundException is caught below; any other exception from this block
        // reaches the caller.
        try {
            prepareIconFile();
            // When external storage is mounted, the camera writes straight into imageFile via a
            // file Uri.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                outputUri = Uri.fromFile(imageFile);
            } else {
                // Without mounted storage, the target becomes a content Uri made only of the
                // scheme and package name, and a separate new file is created in the ico
                // directory.
                StringBuffer authority = new StringBuffer();
                authority.append(ContentResolver.SCHEME_CONTENT).append("://").append(activity.getPackageName()).append("/");
                Uri uri = Uri.parse(authority.toString());
                File file = new File(FileUtils.getDirectory(activity, "ico"), UUID.randomUUID().toString().concat(".jpg"));
                // outputUri is set only if that file was new and createNewFile did not throw.
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                        activity.getContentResolver().notifyChange(uri, null);//刷新
                        outputUri = uri;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The user is told no storage card is present, yet the capture still launches.
                Toast.makeText(activity, R.string.no_storage_card, Toast.LENGTH_LONG).show();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.putExtra("return-data", true);
            this.requestCode = requestCode;
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {

        }
    }

    /**
     * Re-encodes bitmap as a quality-100 JPEG and POSTs it with token as multipart form data to
     * HttpUtils.getBaseUrl() plus uploadIconUrl, blocking the calling thread. Returns what
     * ResponseParser.getNewIcon makes of the response text, or null when bitmap is null, token is
     * empty or any step throws.
     */
    public static String uploadIcon(Bitmap bitmap, String token, String uploadIconUrl) {
        String result = null;
        if (bitmap != null && !StringUtils.isEmpty(token)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            try {
                if (baos != null && baos.size() != 0) {
                    URL url = new URL(HttpUtils.getBaseUrl() + uploadIconUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");

                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("Charset", "UTF-8");
                    // Every part below opens with two dashes plus this same boundary, and the body
                    // ends with the boundary followed by two dashes.
                    connection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + "-----------------7db2f712200f8");
                    DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                    // Token
                    StringBuilder sbToken = new StringBuilder();
                    sbToken.append("--").append("-----------------7db2f712200f8").append("\r\n");
                    sbToken.append("Content-Disposition: form-data; name=\"token\"");
                    sbToken.append("\r\n").append("\r\n");
                    dos.writeBytes(sbToken.toString());
                    // writeBytes keeps only the low byte of each char, so the token goes out
                    // intact only if it is ASCII.
                    dos.writeBytes(token + "\r\n");

                    // Big
                    StringBuilder sbBig = new StringBuilder();
                    sbBig.append("--").append("-----------------7db2f712200f8").append("\r\n");
                    sbBig.append("Content-Disposition: form-data; name=\"big\"");
                    sbBig.append("\r\n").append("\r\n");
                    dos.writeBytes(sbBig.toString());
                    // Sends the field big with the value 1.
                    dos.writeBytes("1" + "\r\n");


                    // Icon
                    StringBuilder sbIcon = new StringBuilder();
                    sbIcon.append("--").append("-----------------7db2f712200f8").append("\r\n");
                    // The file part carries the JPEG bytes under the field name icon.
                    sbIcon.append("Content-Disposition: form-data; name=\"icon\";filename=\"a.jpg\"")
                            .append("\r\n").append("Content-Type: image/x-png").append("\r\n");
                    dos.writeBytes(sbIcon.toString());
                    // This blank line ends the part headers; the raw bytes follow.
                    dos.writeBytes("\r\n");
                    dos.write(baos.toByteArray(), 0, baos.size());

                    StringBuilder sbDone = new StringBuilder();
                    // The closing boundary starts on a new line so the image bytes end before it.
                    sbDone.append("\r\n").append("--").append("-----------------7db2f712200f8").append("--").append("\r\n");
                    dos.writeBytes(sbDone.toString());
                    dos.flush();

                    InputStream is = connection.getInputStream();
                    int i = -1;
                    StringBuffer sb = new StringBuffer();
                    // Each response byte becomes one char, so the text reads correctly only for
                    // single-byte characters.
                    while ((i = is.read()) != -1) {
                        sb.append((char) i);
                    }
                    is.close();
                    dos.close();
                    connection.disconnect();

                    return ResponseParser.getNewIcon(sb.toString().trim());
                }
            } catch (Exception e) {
            }
        }
        return result;
    }


}
