/*
 * Reads the device's ANDROID_ID setting as a string identifying this device.
 */
package com.evdatix.zhufensuper.utils;

import android.content.Context;
import android.provider.Settings;

/** 设备信息 */
public class SystemMsgUtil {

	/** 设备唯一 ID */
	public static String getSingleKey(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
