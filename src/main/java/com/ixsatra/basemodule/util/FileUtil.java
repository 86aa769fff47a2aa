/*
 * Resolves and creates an IMAGE folder under a root path set once at startup, and writes bitmaps
 * there as JPEG files named by the current time. initPath must run first, because both URI methods
 * throw a RuntimeException while the root is empty. saveBitmap goes through getFileUri, so it
 * throws as well.
 */
package com.ixsatra.basemodule.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    private static String rootPath = "";

    /**
     * 设置根目录，在 application onCreate 中调用
     */
    public static void initPath(String path) {
        rootPath = path;
    }

    /**
     * 获得当前有用的路径
     */
    public static Uri getImageDirUri() {
        if (TextUtils.isEmpty(rootPath)) {
            throw new RuntimeException("please initPath in application onCreate");
        }
        // The folder is created on demand; the mkdirs result only picks which log line is written,
        // and the URI is returned either way.
        File imageFileDir = new File(rootPath + "/IMAGE");
        if (!imageFileDir.exists()) {
            if (imageFileDir.mkdirs()) {
                Log.i("FileUtil", "正常创建文件夹" + imageFileDir.getAbsolutePath());
            } else {
                Log.i("FileUtil", imageFileDir.getAbsolutePath() + "已存在，无需创建");
            }
        }
        return Uri.fromFile(imageFileDir);
    }

    /**
     * 文件夹加文件
     */
    public static Uri getFileUri(String imageFileName) {
        if (TextUtils.isEmpty(rootPath)) {
            throw new RuntimeException("please initPath in application onCreate");
        }
        File imageFile = new File(getImageDirUri().getPath() + File.separator + imageFileName);
        return Uri.fromFile(imageFile);
    }

    /**
     * bitmap保存本地
     */
    public static void saveBitmap(Bitmap bitmap) {
        long time = System.currentTimeMillis();
        // The file name is the current epoch milliseconds plus .jpg, so two saves in the same
        // millisecond write the same file.
        String jpegName = getFileUri(time + ".jpg").getPath();
        Log.i("FileUtil", "saveBitmap:jpegName = " + jpegName);
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(jpegName))) {
            // Quality 100 is the maximum JPEG quality. IO failures are logged and swallowed, so
            // the caller gets no signal that the save failed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            Log.i("FileUtil", "saveBitmap成功");
        } catch (IOException e) {
            Log.i("FileUtil", "saveBitmap:失败");
            e.printStackTrace();
        }
    }
}
