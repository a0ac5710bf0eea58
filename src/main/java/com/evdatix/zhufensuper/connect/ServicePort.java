/*
 * Builds every server endpoint as a constant string under one root. The root is read once, when
 * the class loads, so the system property must be set before any constant here is first used.
 * Endpoints ending in "?" or "=" expect the caller to append the parameters named in their
 * comments.
 */
package com.evdatix.zhufensuper.connect;

/**
 * 服务器接口地址，都在同一个根地址下。
 * 根地址取系统属性 zfsq.api（例如 http://127.0.0.1:8090/），没有时用默认地址。
 */
public class ServicePort {

	public static final String BASE = withSlash(System.getProperty("zfsq.api", "http://api.example/"));

	/** 登录，POST LoginId、LoginPwd */
	public static final String LOGIN = BASE + "User/Login";
	/** 版本信息 */
	public static final String VISON_STATE = BASE + "App/Version?app=zfsq";
	/** 互动页的广告头信息 */
	public static final String GET_HUDONG_HEADER_INFO = BASE + "Moment/Header?app=zfsq";
	/** 圈子列表，调用方接 &currentUserId=&ts= */
	public static final String GET_MAGURE_CIRCLES = BASE + "Moment/List?app=zfsq";
	/** 发表评论，POST MomentId、UserId、Content */
	public static final String PUBLISH_COMMENT = BASE + "Moment/Comment";
	/** 商机列表，调用方接 category=&ts= */
	public static final String GET_PRODUCTS_FOR_TEMP = BASE + "Product/List?";
	/** 上传头像，调用方接用户ID */
	public static final String UPLOAD_HEADIMAGE = BASE + "User/UploadHeadImage?userId=";
	/** 剩余积分，调用方接用户ID */
	public static final String GET_ACCOUNT_POINTS = BASE + "Account/Points?userId=";
	/** 收藏数，调用方接 userId= */
	public static final String GET_COLLECTTION_COUNT = BASE + "Collection/Count?";
	/** 关注数，调用方接 userId= */
	public static final String GET_FOLLOWS_COUNT = BASE + "Follow/Count?";

	/**
	 * Adds one trailing slash only when it is missing, so paths like "User/Login" never join
	 * without a separator or with two.
	 */
	private static String withSlash(String base) {
		return base.endsWith("/") ? base : base + "/";
	}
}
