/*
 * Writes a byte array to a named file in the app's internal files directory and returns that File;
 * FileOutputStream truncates, so any file already there is replaced.
 */
package com.peldania.peldania.main.utils;

import com.peldania.peldania.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    /** 把图片数据存到应用目录下的 fileName，返回该文件 */
    public static File saveImageToDisk(byte[] data, String fileName) throws IOException {
        File file = new File(App.getInstance().getFilesDir(), fileName);
        FileOutputStream out = new FileOutputStream(file);
        // Closing in finally releases the stream even when write throws, and the IOException still
        // reaches the caller.
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return file;
    }
}
