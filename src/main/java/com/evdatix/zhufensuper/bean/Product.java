/*
 * Holds one product listing with its text, date, view count, author, industry and image URLs.
 * ProductDetailedActivity receives it as a serializable intent extra.
 */
package com.evdatix.zhufensuper.bean;

import java.io.Serializable;
import java.util.List;

/** 商机 */
public class Product implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String description;
	private String content;
	private String date;
	/**
	 * A plain int, shown after the "浏览 " prefix in the list and on the detail screen.
	 */
	private int lookNum;
	/**
	 * User and Industry are both Serializable, which the intent extra needs, since every field is
	 * serialized with the product.
	 */
	private User user;
	private Industry industry;
	/**
	 * Passed to ImageUtil.showPhotos to lay out the detail images.
	 */
	private List<String> imgList;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getLookNum() {
		return lookNum;
	}

	public void setLookNum(int lookNum) {
		this.lookNum = lookNum;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setIndustry(Industry industry) {
		this.industry = industry;
	}

	public List<String> getImgList() {
		return imgList;
	}

	public void setImgList(List<String> imgList) {
		this.imgList = imgList;
	}
}
