/*
 * Holds one like on a moment, with the liking user, its id, date and type.
 */
package com.evdatix.zhufensuper.bean;

import java.io.Serializable;

/** 一个赞 */
public class FavortItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String date;
	private int type;
	/**
	 * The adapter skips likes whose user is null.
	 */
	private User user;

	public void setId(String id) {
		this.id = id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setType(int type) {
		this.type = type;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
