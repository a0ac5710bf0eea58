/*
 * Tells whether the device has a connected active network.
 */
package com.evdatix.zhufensuper.broadcast;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 网络状态 */
public class NetCheckUtil {

	/** 是否有可用的网络 */
	public static boolean isOpenNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which the next line
		// handles.
		NetworkInfo info = manager.getActiveNetworkInfo();
		// An active network that is still connecting counts as offline.
		return info != null && info.isConnected();
	}
}
