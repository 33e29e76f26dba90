/*
 * Reports whether Android external storage is currently mounted by comparing its state with
 * MEDIA_MOUNTED.
 */
package com.peldania.peldania.credit.util;

/**
 * 内存卡读写的Tool
 */
public class Momeryutil {
	/** 判断外部内存是否可用 */
	public static boolean externalMemoryAvailable() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);

	}

}
