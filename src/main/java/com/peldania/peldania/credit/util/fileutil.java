/*
 * Writes a Bitmap as a full-quality JPEG into the fixed folder /sdcard/temp_photo, creating the
 * folder when it is absent.
 */
package com.peldania.peldania.credit.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class fileutil {
	public static void saveFile(Bitmap bm,  String Name) {
		File sdCardDir = new File("/sdcard/temp_photo" );
		if (!sdCardDir.exists()) {
			sdCardDir.mkdirs();
		}
		// Name is used as given, and FileOutputStream overwrites any existing file with the same
		// name.
		String filePath = sdCardDir.getAbsolutePath() + "/" + Name;
		FileOutputStream fos = null;
		try {

			fos = new FileOutputStream(filePath);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			Log.i("tag","图片保存到sd卡成功"+filePath);
		} catch (FileNotFoundException e) {
			// Failures are only printed; the caller gets no signal that nothing was saved.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
