/*
 * Lists the industries shown at the top of the product page. It marks one position as selected
 * through the view's selected state.
 */
package com.evdatix.zhufensuper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdatix.zhufensuper.bean.Industry;
import com.weishang.momo.R;

import java.util.List;

/** 商机页顶部的行业列表，选中的一项另有颜色 */
public class IndustryAdapter extends BaseAdapter {

	private final Context context;
	public List<Industry> list;
	/**
	 * Starts at 0, so the first industry is selected until changeSelected is called.
	 */
	private int selected;

	public IndustryAdapter(Context context, List<Industry> list) {
		this.context = context;
		this.list = list;
	}

	/** 修改选中的位置 */
	public void changeSelected(int position) {
		// Only stores the index; the list redraws with the new selection once the caller calls
		// notifyDataSetChanged.
		selected = position;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh TextView is inflated for every call, and convertView is not reused.
		TextView name = (TextView) LayoutInflater.from(context).inflate(R.layout.item_industry, parent, false);
		name.setText(list.get(position).getIuty_Name());
		// setSelected switches the view to its selected-state appearance for exactly one position.
		name.setSelected(position == selected);
		return name;
	}
}
