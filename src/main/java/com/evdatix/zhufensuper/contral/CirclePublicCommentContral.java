/*
 * Runs the comment box under the moments list. CircleAdapter opens it with a row index that counts
 * header rows. The box then gets focus, the keyboard opens and the list scrolls that row above the
 * box. Send posts the text, appends the new comment to that moment on success, redraws and closes
 * the box. setmListView must be called before the box is opened or a comment is sent.
 */
package com.evdatix.zhufensuper.contral;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.evdatix.zhufensuper.activity.InteractionActivity3;
import com.evdatix.zhufensuper.activity.MyApplication;
import com.evdatix.zhufensuper.bean.CircleItem;
import com.evdatix.zhufensuper.bean.CommentItem;
import com.evdatix.zhufensuper.bean.User;
import com.evdatix.zhufensuper.connect.ServicePort;
import com.evdatix.zhufensuper.utils.ApiClientUtil;
import com.evdatix.zhufensuper.utils.CommonUtils;
import com.evdatix.zhufensuper.utils.DatasUtil;
import com.evdatix.zhufensuper.utils.LogUtils;
import com.evdatix.zhufensuper.utils.Util;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/** 圈子的评论框：打开、把评论的那一行滚到评论框上方、发送评论并显示在那一行下 */
public class CirclePublicCommentContral {

	private final InteractionActivity3 mActivity;
	private final View mEditTextBody;
	private final EditText mEditText;
	private ListView mListView;
	/**
	 * Set on every open or close; sendComment reads it later to find which moment to comment on.
	 */
	private int mCirclePosition; // 正在评论的一行在列表中的位置（含头部）

	public CirclePublicCommentContral(InteractionActivity3 activity, View editTextBody, EditText editText, View sendTv) {
		mActivity = activity;
		mEditTextBody = editTextBody;
		mEditText = editText;
		// The send view is wired once, when the controller is built.
		sendTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
	}

	public void setmListView(ListView listView) {
		mListView = listView;
	}

	/** 打开（VISIBLE）或收起评论框，circlePosition 为评论的那一行 */
	public void editTextBodyVisible(int visibility, int circlePosition) {
		// The row index is stored even when closing, so it is never cleared.
		mCirclePosition = circlePosition;
		mEditTextBody.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			// Focus must be on the EditText before showSoftInput, or the keyboard does not open
			// for it.
			mEditText.requestFocus();
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
			handleListViewScroll();
		} else {
			// Hiding the box also hides the keyboard through CommonUtils.
			CommonUtils.hideSoftInput(mActivity, mEditText);
		}
	}

	/** 把评论的那一行滚到评论框（和软键盘）的正上方 */
	public void handleListViewScroll() {
		// getChildAt uses the offset among visible children; an off-screen row gives null, and its
		// height then counts as 0.
		View row = mListView.getChildAt(mCirclePosition - mListView.getFirstVisiblePosition());
		int rowHeight = row == null ? 0 : row.getHeight();
		// 屏幕高减键盘高（含状态栏）是可见区域的高，列表的位置也从可见区域的顶上算
		Rect frame = new Rect();
		mListView.getWindowVisibleDisplayFrame(frame);
		int[] listLocation = new int[2];
		mListView.getLocationOnScreen(listLocation);
		// Example: with screen 1920, keyboard 800, box 120, row 300, list top on screen 250 and
		// visible frame top 75, the result is 1920-800-120-300-175 = 525.
		int top = mActivity.getScreenHeight() - MyApplication.mKeyBoardH - mActivity.getEditTextBodyHeight()
				- rowHeight - (listLocation[1] - frame.top);
		// Puts the row's top that many pixels below the list's top, so its bottom meets the
		// comment box.
		mListView.setSelectionFromTop(mCirclePosition, top);
	}

	private void sendComment() {
		final String content = mEditText.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			LogUtils.showCenterToast(mActivity, "评论内容不能为空");
			return;
		}
		// getItemAtPosition counts header rows the same way as the stored index, so it returns the
		// CircleItem behind the tapped row.
		final CircleItem circle = (CircleItem) mListView.getItemAtPosition(mCirclePosition);
		AjaxParams params = new AjaxParams();
		params.put("MomentId", circle.getId());
		params.put("UserId", DatasUtil.getUserInfo(mActivity, "Id"));
		params.put("Content", content);
		new ApiClientUtil().Post(mActivity, ServicePort.PUBLISH_COMMENT, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject object = new JSONObject(t.toString());
					// Code "0" is the success reply; the new comment id comes from Data.Id.
					if (object.getString("Code").equals("0")) {
						CommentItem comment = new CommentItem();
						comment.setId(object.getJSONObject("Data").getString("Id"));
						comment.setMomentId(circle.getId());
						comment.setContent(content);
						comment.setDate(Util.getCurrentTime(Util.TEMP_ONE));
						comment.setUser(new User(DatasUtil.getUserInfo(mActivity, "Id"),
								DatasUtil.getUserInfo(mActivity, "NickName"),
								DatasUtil.getUserInfo(mActivity, "HeadImageUrl"), ""));
						// The comment is built locally from the stored user info and appended
						// without reloading the list from the server.
						circle.getComments().add(comment);
						((BaseAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter())
								.notifyDataSetChanged();
						mEditText.setText("");
						// The box is closed only after a successful post; on an error reply the
						// typed text stays.
						editTextBodyVisible(View.GONE, mCirclePosition);
					} else {
						LogUtils.showCenterToast(mActivity, object.getString("Message"));
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, with no toast, and the box stays open.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				LogUtils.showCenterToast(mActivity, "评论失败，请稍后再试！");
			}
		});
	}
}
