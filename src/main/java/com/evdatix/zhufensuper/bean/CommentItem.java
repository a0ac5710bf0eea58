/*
 * Holds one comment on a moment, with the id of the moment it belongs to, its text, date, the
 * author and an optional reply target.
 */
package com.evdatix.zhufensuper.bean;

import java.io.Serializable;

/** 一条评论，toReplyUser 为被回复的人（没有时为 null） */
public class CommentItem implements Serializable {
	/**
	 * Must stay Serializable, together with User, because it is held in CircleItem's comment list.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String momentId;
	private String content;
	private String date;
	/**
	 * The adapter shows an empty name when this is null.
	 */
	private User user;
	private User toReplyUser;

	public void setId(String id) {
		this.id = id;
	}

	public void setMomentId(String momentId) {
		this.momentId = momentId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getToReplyUser() {
		return toReplyUser;
	}

	public void setToReplyUser(User toReplyUser) {
		this.toReplyUser = toReplyUser;
	}
}
