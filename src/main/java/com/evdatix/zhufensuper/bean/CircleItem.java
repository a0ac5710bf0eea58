/*
 * Holds one moment: its text, time, photos, the users who liked it, its comments and the posting
 * user. It is serializable, so it can travel in intents and bundles.
 */
package com.evdatix.zhufensuper.bean;

import java.io.Serializable;
import java.util.List;

/** 圈子里的一条动态 */
public class CircleItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String content;
	private String createTime;
	private String type;
	private boolean care;
	private boolean store;
	private boolean zan;
	private int followerNum;
	/**
	 * Photo URLs are handed to ImageUtil.showPhotos for the row's photo strip.
	 */
	private List<String> photos;
	/**
	 * CircleAdapter iterates this list without a null check, so it should be set, even if empty.
	 */
	private List<FavortItem> favorters;
	/**
	 * Must be a modifiable list: CirclePublicCommentContral appends a newly posted comment here
	 * before redrawing.
	 */
	private List<CommentItem> comments;
	/**
	 * May be null; the adapter then skips the head image and nickname.
	 */
	private User user;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCare(boolean care) {
		this.care = care;
	}

	public void setStore(boolean store) {
		this.store = store;
	}

	public void setZan(boolean zan) {
		this.zan = zan;
	}

	public void setFollowerNum(int followerNum) {
		this.followerNum = followerNum;
	}

	public List<String> getPhotos() {
		return photos;
	}

	public void setPhotos(List<String> photos) {
		this.photos = photos;
	}

	public List<FavortItem> getFavorters() {
		return favorters;
	}

	public void setFavorters(List<FavortItem> favorters) {
		this.favorters = favorters;
	}

	public List<CommentItem> getComments() {
		return comments;
	}

	public void setComments(List<CommentItem> comments) {
		this.comments = comments;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
