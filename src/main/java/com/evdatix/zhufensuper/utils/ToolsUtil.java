/*
 * Opens activities behind three levels of checks, each calling the one below: plain, login
 * required, and network plus login required.
 */
package com.evdatix.zhufensuper.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evdatix.zhufensuper.activity.LoginActivity;
import com.evdatix.zhufensuper.broadcast.NetCheckUtil;
import com.weishang.momo.R;

/** 界面跳转 */
public class ToolsUtil {

	/** 打开 cls，finishThis 为 true 时关闭当前界面 */
	public static void activitySkip(Context context, Class<?> cls, boolean finishThis) {
		context.startActivity(new Intent(context, cls));
		// Only an Activity can be finished; with another context the new screen opens and nothing
		// closes.
		if (finishThis && context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	/** 需要登录：未登录时去登录界面 */
	public static void activitySkip2(Context context, Class<?> cls, boolean finishThis) {
		if (DatasUtil.isLogin(context)) {
			activitySkip(context, cls, finishThis);
		} else {
			// The current screen stays open under the login screen, whatever finishThis says.
			activitySkip(context, LoginActivity.class, false);
		}
	}

	/** 需要网络和登录 */
	public static void activitySkip3(Context context, Class<?> cls, boolean finishThis) {
		if (NetCheckUtil.isOpenNetwork(context)) {
			activitySkip2(context, cls, finishThis);
		} else {
			// Without network nothing opens; only a toast with the network_condition string shows.
			LogUtils.showCenterToast(context, context.getResources().getString(R.string.network_condition));
		}
	}
}
