package com.evdatix.zhufensuper.utils;

import android.content.Context;

/** 按屏幕宽度算出的控件尺寸 */
public class ImageUtil {

	public static int setScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** "我的"页顶部的高度 */
	public static int setMineHeight(Context context) {
		return setScreenWidth(context) * 2 / 5;
	}

	/** 互动页头图的高度 */
	public static int setHeaderHeight(Context context) {
		return setScreenWidth(context) / 2;
	}

	/** 屏幕宽度的 1/n */
	public static int setImageHeight2(Context context, int n) {
		return setScreenWidth(context) / n;
	}
}
