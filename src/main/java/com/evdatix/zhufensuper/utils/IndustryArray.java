/*
 * Builds a fresh list of industry choices with string ids: "0" first as the all-industries entry,
 * then ids "1" to "5" in that order.
 */
package com.evdatix.zhufensuper.utils;

import com.evdatix.zhufensuper.bean.Industry;

import java.util.ArrayList;
import java.util.List;

/** 商机的行业，"0" 为全部 */
public class IndustryArray {

	public static List<Industry> getIndustryList() {
		List<Industry> list = new ArrayList<Industry>();
		list.add(new Industry("0", "全部"));
		list.add(new Industry("1", "服装"));
		list.add(new Industry("2", "美妆"));
		list.add(new Industry("3", "食品"));
		list.add(new Industry("4", "母婴"));
		list.add(new Industry("5", "数码"));
		return list;
	}
}
