/*
 * Holds one banner as image URL, link URL and title, and can be stored as a serializable value.
 */
package com.evdatix.zhufensuper.bean;

import java.io.Serializable;

/** 互动页的广告 */
public class Banner implements Serializable {
	/**
	 * The fixed serialVersionUID keeps serialized forms compatible while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	private String imgUrl;
	private String linkUrl;
	private String title;

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
