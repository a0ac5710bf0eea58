/*
 * Hands a package URL to the system download manager, which fetches it in the background and keeps
 * a notification visible during and after the download.
 */
package com.evdatix.zhufensuper.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

/** 新版本下载 */
public class DownLoadUtil {

	/** 交给系统的 DownloadManager 在后台下载安装包 */
	public static void downloadVersionApk(Context context, String url) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle("新版本下载");
		// The package MIME type lets the system treat the finished file as an installable Android
		// package.
		request.setMimeType("application/vnd.android.package-archive");
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		manager.enqueue(request);
	}
}
