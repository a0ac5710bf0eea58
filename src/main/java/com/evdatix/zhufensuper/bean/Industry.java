/*
 * Holds an industry as an id and a display name.
 */
package com.evdatix.zhufensuper.bean;

import java.io.Serializable;

/** 行业 */
public class Industry implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Iuty_Id;
	private String Iuty_Name;

	/**
	 * The no-argument constructor lets the fields be filled through setters; the other constructor
	 * sets both fields at once.
	 */
	public Industry() {
	}

	public Industry(String iuty_Id, String iuty_Name) {
		Iuty_Id = iuty_Id;
		Iuty_Name = iuty_Name;
	}

	public String getIuty_Id() {
		return Iuty_Id;
	}

	public void setIuty_Id(String iuty_Id) {
		Iuty_Id = iuty_Id;
	}

	public String getIuty_Name() {
		return Iuty_Name;
	}

	public void setIuty_Name(String iuty_Name) {
		Iuty_Name = iuty_Name;
	}
}
