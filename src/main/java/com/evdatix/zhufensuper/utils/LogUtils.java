/*
 * Shows a short toast centred on the screen rather than at its default position.
 */
package com.evdatix.zhufensuper.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/** 提示 */
public class LogUtils {

	/** 屏幕中间的 Toast */
	public static void showCenterToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
