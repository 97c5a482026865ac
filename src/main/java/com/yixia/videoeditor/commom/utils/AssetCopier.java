/*
 * Copies one asset from the APK into a file at the given path and returns whether the full copy
 * finished.
 */
package com.yixia.videoeditor.commom.utils;

import android.content.Context;

import com.yixia.videoeditor.commom.log.Logger2;

import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetCopier {

    public static boolean copyAssetToFile(Context context, String assetFileName,
            String sdcardTargetPath) {
        boolean bool = false;
        InputStream localInputStream = null;
        FileOutputStream localFileOutputStream = null;
        try {
            localInputStream = context.getAssets().open(assetFileName);
            // Creates the target file or truncates an existing one.
            localFileOutputStream = new FileOutputStream(sdcardTargetPath);
            byte[] arrayOfByte = new byte[1024];
            while (true) {
                int i = localInputStream.read(arrayOfByte);
                // read returns -1 at end of stream, so any non-positive count ends the copy.
                if (i <= 0) {
                    break;
                }
                localFileOutputStream.write(arrayOfByte, 0, i);
            }
            // Set only after every chunk has been written. Any exception skips this line, gets
            // logged, and makes the method return false, possibly leaving a partial file behind.
            bool = true;
        } catch (Exception localException1) {
            Logger2.logStackTrace(localException1);
        } finally {
            if (localInputStream != null) {
                try {
                    localInputStream.close();
                } catch (Exception localException2) {
                }
            }
            if (localFileOutputStream != null) {
                try {
                    localFileOutputStream.close();
                } catch (Exception localException3) {
                }
            }
        }
        return bool;
    }

}
