/*
 * Builds each row of the moments list: the poster's head image and nickname, time, text, photos,
 * the names of users who liked it, and the comment lines. The row's comment button opens the
 * shared CirclePublicCommentContral. It passes the row's index in the ListView, header rows
 * included, so the controller can scroll to that row and later find its item.
 */
package com.evdatix.zhufensuper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdatix.zhufensuper.bean.CircleItem;
import com.evdatix.zhufensuper.bean.CommentItem;
import com.evdatix.zhufensuper.bean.FavortItem;
import com.evdatix.zhufensuper.contral.CirclePublicCommentContral;
import com.evdatix.zhufensuper.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.weishang.momo.R;

import java.util.ArrayList;
import java.util.List;

/** 圈子列表：头像、昵称、时间、内容、图片、点赞的人、评论和评论按钮 */
public class CircleAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Starts empty so getCount returns 0 before data arrives; setDatas replaces the reference and
	 * does not refresh the list.
	 */
	private List<CircleItem> datas = new ArrayList<CircleItem>();
	/**
	 * This field and mParentListView must both be set before any comment button is tapped, because
	 * the click handler uses them.
	 */
	private CirclePublicCommentContral mCirclePublicCommentContral;
	private ListView mParentListView;

	public CircleAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The caller must call notifyDataSetChanged after this for the list to redraw.
	 */
	public void setDatas(List<CircleItem> datas) {
		this.datas = datas;
	}

	public void setmCirclePublicCommentContral(CirclePublicCommentContral contral) {
		mCirclePublicCommentContral = contral;
	}

	public void setmParentListView(ListView listView) {
		mParentListView = listView;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, so every field below is written again for each position.
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_circle, parent, false);
		CircleItem item = datas.get(position);
		// With no user, the head image and nickname are left as they are.
		if (item.getUser() != null) {
			ImageLoader.getInstance().displayImage(item.getUser().getHeadImageUrl(),
					(ImageView) view.findViewById(R.id.circle_head));
			((TextView) view.findViewById(R.id.circle_name)).setText(item.getUser().getNickName());
		}
		((TextView) view.findViewById(R.id.circle_time)).setText(item.getCreateTime());
		((TextView) view.findViewById(R.id.circle_content)).setText(item.getContent());
		ImageUtil.showPhotos((LinearLayout) view.findViewById(R.id.circle_photos), item.getPhotos());

		// getFavorters and getComments are iterated directly, so each item needs non-null lists,
		// even if they are empty.
		StringBuilder names = new StringBuilder();
		for (FavortItem favort : item.getFavorters()) {
			if (favort.getUser() != null) {
				// Names are joined with a full-width comma; likers A and B give "赞：A，B", and
				// likers with no user are skipped.
				names.append(names.length() > 0 ? "，" : "").append(favort.getUser().getNickName());
			}
		}
		TextView favortTv = (TextView) view.findViewById(R.id.circle_favort);
		favortTv.setText("赞：" + names);
		// The likes line is hidden when no named liker exists, so an item with no likes shows no
		// empty label.
		favortTv.setVisibility(names.length() > 0 ? View.VISIBLE : View.GONE);

		LinearLayout comments = (LinearLayout) view.findViewById(R.id.circle_comments);
		// A recycled row still holds the previous item's comment views, so they are cleared before
		// this item's comments are added.
		comments.removeAllViews();
		for (CommentItem comment : item.getComments()) {
			TextView commentTv = new TextView(context);
			// A comment with no user starts with an empty name; a reply reads "from 回复 to:
			// content".
			String from = comment.getUser() == null ? "" : comment.getUser().getNickName();
			if (comment.getToReplyUser() != null) {
				from += " 回复 " + comment.getToReplyUser().getNickName();
			}
			commentTv.setText(from + ": " + comment.getContent());
			comments.addView(commentTv);
		}

		// The listener is set again on each bind so that the captured position matches the item
		// now shown in a recycled row.
		view.findViewById(R.id.circle_comment_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 评论框对应列表中的这一行（含头部）
				mCirclePublicCommentContral.editTextBodyVisible(View.VISIBLE,
						position + mParentListView.getHeaderViewsCount());
			}
		});
		return view;
	}
}
