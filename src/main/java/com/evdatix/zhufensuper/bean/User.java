/*
 * Holds a user's id, nickname, head image URL and QR code image URL; only the nickname and head
 * image URL can be read.
 */
package com.evdatix.zhufensuper.bean;

import java.io.Serializable;

/** 发布者、点赞者、评论者 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String nickName;
	private String headImageUrl;
	private String qrCodeImageUrl;

	/**
	 * All four values are fixed here; the comment controller passes "" for the QR code URL.
	 */
	public User(String id, String nickName, String headImageUrl, String qrCodeImageUrl) {
		this.id = id;
		this.nickName = nickName;
		this.headImageUrl = headImageUrl;
		this.qrCodeImageUrl = qrCodeImageUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public String getHeadImageUrl() {
		return headImageUrl;
	}
}
