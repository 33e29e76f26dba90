/*
 * Constant paths for one app folder on external storage, with one subfolder per kind of media.
 * Every path is a plain string that is built once, when the class first loads.
 */
package com.peldania.peldania.core;

import android.os.Environment;

/**SD卡存放路径
 * */
public class SDCardStoragePath {
	private static final String DEFAULT_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String DEFAULT_FOLDER_PATH = DEFAULT_ROOT + "/JiXinwangs";
	public static final String DEFAULT_IMAGE_CACHE_PATH = DEFAULT_FOLDER_PATH + "/ImgCache";
	public static final String DEFAULT_IMAGE_PATH = DEFAULT_FOLDER_PATH + "/Image";
	public static final String DEFAULT_HEAD_PATH = DEFAULT_FOLDER_PATH + "/head";
	public static final String DEFAULT_AUDIO_PATH = DEFAULT_FOLDER_PATH + "/Audio";
	public static final String DEFAULT_CAMERA_PATH = DEFAULT_FOLDER_PATH + "/Camera";
}
