/*
 * Sets up the global image loader and keeps SysApplication's record of live activities in step
 * with their lifecycle. It also holds the keyboard height that the comment box code reads.
 */
package com.evdatix.zhufensuper.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evdatix.zhufensuper.utils.SysApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** 应用：初始化 ImageLoader，记下打开着的界面 */
public class MyApplication extends Application {

	/** 软键盘高度，由互动页的布局监听算出 */
	public static int mKeyBoardH;

	@Override
	public void onCreate() {
		super.onCreate();
		// This must run before any displayImage call, which the adapters and the add-fans page
		// make.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// Only the created and destroyed callbacks do anything; the other five are required by the
		// interface and left empty.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// Every activity is recorded as soon as it is created and removed when it is
				// destroyed, so SysApplication holds only activities that are still alive.
				SysApplication.getInstance().addActivity(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				SysApplication.getInstance().removeActivity(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}
}
