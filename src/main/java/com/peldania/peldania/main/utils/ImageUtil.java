/*
 * Builds the two intents a page can launch to get an image, a gallery pick or a camera shot, and
 * afterwards turns the result back into a file path. For a camera shot the output file is chosen
 * before launch and stored in the intent's extras, so retrievePath must be given that same
 * launched intent to find the file.
 */
package com.peldania.peldania.main.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.peldania.peldania.core.SDCardStoragePath;

import java.io.File;

/**
 * 网页选图：相册选图、拍照，并取回图片路径
 */
public class ImageUtil {

    /** 拍照图片存放目录 */
    public static String getDirPath() {
        return SDCardStoragePath.DEFAULT_CAMERA_PATH;
    }

    /** 从相册选图 */
    public static Intent choosePicture() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    /** 拍照，原图存到 getDirPath() 下 */
    public static Intent takeBigPicture() {
        File dir = new File(getDirPath());
        // Creates the camera directory if it is absent, so the camera app has somewhere to write
        // the shot.
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    /** 取回图片路径：拍照取 sourceIntent 指定的输出文件，选图取返回的 Uri 对应的文件 */
    public static String retrievePath(Context context, Intent sourceIntent, Intent data) {
        // Camera results are read from the launched intent's EXTRA_OUTPUT rather than from data,
        // which may be null for a full-size capture.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(sourceIntent.getAction())) {
            Uri output = sourceIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            return output == null ? null : output.getPath();
        }
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        // A file: Uri already carries the path; any other Uri is resolved through the MediaStore
        // DATA column, and null comes back when the query returns no cursor or no row.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
