/*
 * Scales a bitmap to an exact width and height with filtering on, ignoring its aspect ratio.
 */
package com.evdatix.zhufensuper.utils;

import android.graphics.Bitmap;

/** 图片处理 */
public class PictureManageUtil {

	/** 缩放到 width x height */
	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
