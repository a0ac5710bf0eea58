/*
 * Binds each product to a recycled row showing its title, short description, date and view count.
 * Items are read from a public list that the caller fills.
 */
package com.evdatix.zhufensuper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdatix.zhufensuper.bean.Product;
import com.weishang.momo.R;

import java.util.List;

/** 商机列表：标题、简介、时间、浏览数 */
public class ProductAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Public so the owner can change the contents directly; it must then call
	 * notifyDataSetChanged.
	 */
	public List<Product> list;

	public ProductAdapter(Context context, List<Product> list) {
		this.context = context;
		this.list = list;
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
		// An existing row is reused when the list offers one, otherwise item_product is inflated
		// without being attached to the parent.
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_product, parent, false);
		// The view count is an int, so a count of 12 shows as "浏览 12".
		Product product = list.get(position);
		((TextView) view.findViewById(R.id.product_title)).setText(product.getTitle());
		((TextView) view.findViewById(R.id.product_description)).setText(product.getDescription());
		((TextView) view.findViewById(R.id.product_date)).setText(product.getDate());
		((TextView) view.findViewById(R.id.product_look)).setText("浏览 " + product.getLookNum());
		return view;
	}
}
