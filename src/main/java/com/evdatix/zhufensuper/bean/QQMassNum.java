/*
 * Holds a QQ group's name and number; both are fixed once it is built.
 */
package com.evdatix.zhufensuper.bean;

import java.io.Serializable;

/** QQ交流群：群名和群号 */
public class QQMassNum implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String num;

	/**
	 * FeedBackActivity shows these two values as "name：num".
	 */
	public QQMassNum(String name, String num) {
		this.name = name;
		this.num = num;
	}

	public String getName() {
		return name;
	}

	public String getNum() {
		return num;
	}
}
