/*
 * Keeps the signed-in user's profile as string entries in the private "User" preferences file, and
 * clears that file and two other preference files. Login state, profile completeness and logout
 * all go through getUserInfo and changeUserInfo on the same file, so a key written by one method
 * is what the others read back.
 */
package com.evdatix.zhufensuper.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/** 用户资料（偏好设置 "User"）的读写 */
public class DatasUtil {

	private static final String USER = "User";
	/** 资料完善需要填写的项 */
	private static final String[] INFO_KEYS = { "NickName", "Sex", "CompanyName", "Province", "City", "Industry" };

	private static SharedPreferences user(Context context) {
		return context.getSharedPreferences(USER, Context.MODE_PRIVATE);
	}

	/** 没有时返回 "" */
	public static String getUserInfo(Context context, String key) {
		return user(context).getString(key, "");
	}

	public static void changeUserInfo(Context context, String key, String value) {
		// commit writes before returning, so the value is already stored when this call ends.
		user(context).edit().putString(key, value).commit();
	}

	public static boolean isLogin(Context context) {
		// Only the exact string "true" counts as logged in; a missing key reads as "" and so as
		// logged out.
		return "true".equals(getUserInfo(context, "LoginState"));
	}

	/** 发布之前要求的个人资料是否都已填写 */
	public static boolean isInfoOk(Context context) {
		for (String key : INFO_KEYS) {
			// A missing key and an empty value both fail, since getUserInfo gives "" for a missing
			// key.
			if (TextUtils.isEmpty(getUserInfo(context, key))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 清除登录信息；all 为 true 时连保存的帐号（Phone、UserPass）一起清除，否则留给自动登录
	 */
	public static void cleanUserData(Context context, boolean all) {
		// Phone and password are read before clear(), which wipes them too; with all false they
		// are put back in the same commit, so the file never holds only half of it.
		String phone = getUserInfo(context, "Phone");
		String pass = getUserInfo(context, "UserPass");
		SharedPreferences.Editor editor = user(context).edit().clear();
		if (!all) {
			editor.putString("Phone", phone).putString("UserPass", pass);
		}
		editor.commit();
	}

	/** 记录主界面是否在运行 */
	public static void changeMainActivityExitState(Context context, boolean state) {
		context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
				.putBoolean("ExitState", state).commit();
	}

	/** 清除加粉记录 */
	public static void clearFensLoadInfo(Context context) {
		context.getSharedPreferences("FensLoadInfo", Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** 清除使用限制记录 */
	public static void clearLimitInfo(Context context) {
		context.getSharedPreferences("LimitInfo", Context.MODE_PRIVATE).edit().clear().commit();
	}
}
