/*
 * Keeps one process-wide list of registered activities, so exit() can finish every activity still
 * held.
 */
package com.evdatix.zhufensuper.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** 记下打开着的界面，exit() 全部关闭 */
public class SysApplication {

	private static final SysApplication INSTANCE = new SysApplication();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static SysApplication getInstance() {
		return INSTANCE;
	}

	public void addActivity(Activity activity) {
		// The same activity can be added twice; remove takes out one occurrence.
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void exit() {
		// Loops over a copy, so removeActivity calls made while finishing cannot disturb the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}
}
