/*
 * Shows a feed of circle posts in a ListView with a fixed image header, pull-to-refresh at the top
 * and load-more at the bottom. Every fetch goes through getCircleMagerData, which sends the
 * current user's Id and a timestamp, parses the JSON reply into CircleItem objects with their
 * likes, comments and author, and merges them into Circlelist before notifying the adapter. A
 * refresh asks from the current time and replaces the list; a load-more asks from the timestamp of
 * the last parsed item and appends. A global layout listener measures the soft keyboard and tells
 * CirclePublicCommentContral to re-scroll the list so the reply box stays in view.
 */
package com.evdatix.zhufensuper.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weishang.momo.R;
import com.evdatix.zhufensuper.adapter.CircleAdapter;
import com.evdatix.zhufensuper.bean.Banner;
import com.evdatix.zhufensuper.bean.CircleItem;
import com.evdatix.zhufensuper.bean.CommentItem;
import com.evdatix.zhufensuper.bean.FavortItem;
import com.evdatix.zhufensuper.bean.User;
import com.evdatix.zhufensuper.connect.MyDialogListener;
import com.evdatix.zhufensuper.connect.ServicePort;
import com.evdatix.zhufensuper.contral.CirclePublicCommentContral;
import com.evdatix.zhufensuper.utils.ApiClientUtil;
import com.evdatix.zhufensuper.utils.CommonUtils;
import com.evdatix.zhufensuper.utils.DatasUtil;
import com.evdatix.zhufensuper.utils.ImageUtil;
import com.evdatix.zhufensuper.utils.LogUtils;
import com.evdatix.zhufensuper.utils.StringUtil;
import com.evdatix.zhufensuper.utils.ToolsUtil;
import com.evdatix.zhufensuper.utils.Util;
import com.evdatix.zhufensuper.view.MyDialog;
import com.evdatix.zhufensuper.view.RefreshLayout;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the refresh and the load-more listener of mSwipeRefreshLayout; initView registers
 * it for both.
 */
public class InteractionActivity3 extends Activity  implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
	
	private CircleAdapter mAdapter;
	private ListView mCircleLv;
	private LinearLayout mEditTextBody;
	private TextView sendTv;
	private EditText mEditText;
	
	/**
	 * Set only inside the global layout listener when the keyboard height changes, so this reads 0
	 * until then.
	 */
	private int mScreenHeight;//屏幕高度
    /**
     * Same as mScreenHeight: 0 until the first keyboard height change is seen.
     */
    private int mEditTextBodyHeight;//回复评论布局的高度
    /**显示，发布互动按钮**/
    private ImageButton interaction_title_issue_bt;
    
    /**
     * Acts as the paging cursor for onLoad; each successful parse overwrites it with the last item
     * of that page.
     */
    private String lastOneTemp;//最后一条数据的时间戳
	
	private CirclePublicCommentContral mCirclePublicCommentContral;
	private RefreshLayout mSwipeRefreshLayout;
	
	/**
	 * Kept in a field so the dialog's own click listener can reach it to dismiss it.
	 */
	private MyDialog myDialog;// 引用我的dialog;
	
	private String TAG = "Interaction2";
	
    /**
     * The list the adapter is given in loadData; fetch callbacks clear and fill this same object
     * instead of replacing it.
     */
    private List<CircleItem> Circlelist = new ArrayList<CircleItem>();
    /**广告**/
    private List<Banner> bans = new ArrayList<Banner>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_interaction);
		// Replaces the empty list above, so bans is null when the Intent carries no "banners"
		// extra.
		bans = (List<Banner>) getIntent().getSerializableExtra("banners");
		initView();
		// Sends the first request at once; the onRefresh call below schedules a second, fresh
		// request two seconds later.
		loadData();
		// Posting defers setRefreshing(true) until the layout has been attached.
		mSwipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
			}
		});
		onRefresh();
	}
	private void initView(){
		mSwipeRefreshLayout = (RefreshLayout) findViewById(R.id.mRefreshLayout);
		mCircleLv = (ListView) findViewById(R.id.circleLv);
		
		// The header is added before setAdapter, which older Android versions require for ListView
		// headers.
		loaderHeader();
		//设置ListView滑动监听器
		mCircleLv.setOnScrollListener(new SwpipeListViewOnScrollListener(mSwipeRefreshLayout));
		// 点击界面其他地方时,隐藏评论按钮,评论框
		mCircleLv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				// 隐藏评论按钮,评论框
				if (mEditTextBody.getVisibility() == View.VISIBLE) {
					mEditTextBody.setVisibility(View.GONE);
					CommonUtils.hideSoftInput(InteractionActivity3.this, mEditText);
					flag = true;
				}
				// Returns true only when the reply box was open, so the touch that closes it is
				// consumed and the list does not scroll or click on it.
				return flag;
			}
		});
		
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setOnLoadListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, 
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mAdapter = new CircleAdapter(this);
		mCircleLv.setAdapter(mAdapter);
		
		mEditTextBody = (LinearLayout) findViewById(R.id.editTextBodyLl);
        mEditText = (EditText) findViewById(R.id.circleEt);
        sendTv = (TextView) findViewById(R.id.sendTv);
        // The comment control gets the reply box views and the list, and the adapter gets the
        // control, so item clicks can open the shared reply box.
        mCirclePublicCommentContral = new CirclePublicCommentContral(this, mEditTextBody, mEditText, sendTv);
        mCirclePublicCommentContral.setmListView(mCircleLv);
        mAdapter.setmCirclePublicCommentContral(mCirclePublicCommentContral);
        mAdapter.setmParentListView(mCircleLv);
        
        interaction_title_issue_bt = (ImageButton) findViewById(R.id.interaction_title_issue_bt);
        interaction_title_issue_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//发布之前，检测是否有必要的用户信息，有，就可以发布，没有就不能发布，提示填写必要的用户信息
				if (DatasUtil.isInfoOk(InteractionActivity3.this)) {
					ToolsUtil.activitySkip(InteractionActivity3.this, IssueHuDongActivity.class, false);
				}else {
					myDialog = new MyDialog(InteractionActivity3.this, getResources().getString(R.string.dialog_info),
							R.style.Mydialog, new MyDialogListener() {

								@Override
								public void onClick(View paramView) {
									switch (paramView.getId()) {
									case R.id.dialog_button1:// 跳转到个人实体资料界面
										ToolsUtil.activitySkip(InteractionActivity3.this, PersonalInformationActivity.class, false);
										myDialog.dismiss();
										break;

									case R.id.dialog_button2:// 取消
										myDialog.dismiss();
										break;
									}
								}
							});
					myDialog.show();
				}
			}
		});
		
        // Registered last, after mEditTextBody and mCirclePublicCommentContral exist, because the
        // listener reads both.
        setViewTreeObserver();
        
	}
	
	
	@Override
	public void onRefresh() {
		Log.v(TAG, "刷新");
		// The spinner is turned off right after the request is sent, not when its response
		// arrives.
		mSwipeRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A refresh always starts from the current time and passes isFresh true, so a
				// non-empty reply replaces the list.
				getCircleMagerData(DatasUtil.getUserInfo(InteractionActivity3.this, "Id"), Util.getCurrentTimeTop10(), true);
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}, 2000);
	}
	@Override
	public void onLoad() {
		Log.v(TAG, "加载更多");
		mSwipeRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				// lastOneTemp stays null until a page with items has been parsed. Before that, the
				// request starts from the current time.
				getCircleMagerData(DatasUtil.getUserInfo(InteractionActivity3.this, "Id"), lastOneTemp == null ? Util.getCurrentTimeTop10() : lastOneTemp, false);
				// Like onRefresh, the loading state ends as soon as the request is sent.
				mSwipeRefreshLayout.setLoading(false);
			}
		}, 2000);
	}
	private void setViewTreeObserver() {
		ViewTreeObserver swipeRefreshLayoutVTO = mSwipeRefreshLayout.getViewTreeObserver();
		swipeRefreshLayoutVTO.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				mSwipeRefreshLayout.getWindowVisibleDisplayFrame(r);
				int screenHeight = mSwipeRefreshLayout.getRootView().getHeight();
				// Keyboard height is the root view height minus the visible frame; with a root of
				// 1920 and a frame from 72 to 1200, keyHeight is 1920 - 1128 = 792. With no
				// keyboard shown it is roughly the status bar height.
				int keyHeight = screenHeight - (r.bottom - r.top);
				// MyApplication.mKeyBoardH is static, so a value stored by another screen also
				// counts; work is done only when the measured height differs from it.
				if(keyHeight != MyApplication.mKeyBoardH) {
					Log.d(TAG, "keyH = " + keyHeight +" &r.bottom=" + r.bottom + " &top=" + r.top);
					MyApplication.mKeyBoardH = keyHeight;
					mScreenHeight = screenHeight;//应用屏幕的高度
                    mEditTextBodyHeight = mEditTextBody.getHeight();
                    if (mCirclePublicCommentContral != null) {   
                    	// The null check covers layout passes that could run before initView has
                    	// built the control.
                    	mCirclePublicCommentContral.handleListViewScroll();
                    }
				}
			}
		});
	}
	private void loadData() {
		// The request is asynchronous, so the list handed to the adapter on the next line is still
		// empty here and is filled by the callback.
		getCircleMagerData(DatasUtil.getUserInfo(this, "Id"), Util.getCurrentTimeTop10(), true);
		mAdapter.setDatas(Circlelist);
	}
	public int getScreenHeight() {
		return mScreenHeight;
	}
	public int getEditTextBodyHeight() {
		return mEditTextBodyHeight;
	}
	public ListView getListView(){
		return mCircleLv;
	}
	private void loaderHeader() {
		ImageView headerImg = new ImageView(this);
		headerImg.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, ImageUtil.getHeaderHeight(this)));
		headerImg.setAdjustViewBounds(true);
		headerImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.hudong_header));
		headerImg.setScaleType(ImageView.ScaleType.FIT_XY);
		mCircleLv.addHeaderView(headerImg);
	}
	
	/**
	 * 网络请求获取圈子内容
	 * @param currentUserId——当前用户的ID
	 * @param temp——时间戳
	 */
	private void getCircleMagerData(String currentUserId, String temp, final boolean isFresh){
		// Items are collected here first and merged into Circlelist only after the whole Items
		// array has been parsed.
		final List<CircleItem> listTemp = new ArrayList<CircleItem>();
		// ts is the timestamp to page from: the current time on refresh, or lastOneTemp on
		// load-more.
		String url = ServicePort.GET_MAGURE_CIRCLES+"&currentUserId="+currentUserId+"&ts="+temp;
		Log.i(TAG, "--请求url："+url);
		ApiClientUtil api = new ApiClientUtil();
		api.Get(InteractionActivity3.this, url, new AjaxCallBack<Object>() {
			// 请求成功的回调函数
			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
				String response = result.toString();
				Log.i(TAG, "请求返回结果："+ response);
				try {
					JSONObject object = new JSONObject(response);
					if (object!=null && !object.equals("") && object.length()>0) {
						// getString, getJSONObject and getJSONArray throw JSONException when a key
						// is missing, which ends parsing in the catch below.
						String code = object.getString("Code");
						// "0" means success; any other code is only logged, together with the
						// server's Message.
						if (code.equals("0")) {
							JSONObject data = object.getJSONObject("Data");
							if (data!=null && !data.equals("") && data.length()>0) {
								int count = data.getInt("Count");
								Log.i(TAG, "返回数据条数："+count);
								JSONArray items = data.getJSONArray("Items");
								if (items!=null && !items.equals("") && items.length()>0) {
									for (int i = 0; i < items.length(); i++) {
										JSONObject item = items.getJSONObject(i);
										if (item!=null && !item.equals("") && item.length()>0) {
											CircleItem circle = new CircleItem();
											String id = item.getString("Id");
											String content = item.getString("Content");
											// Swaps the "T" date-time separator for a space so the
											// text matches the pattern that the Util date helpers
											// are given.
											String createTime = item.getString("PublishDate").replace("T", " ");
											// Every item parsed here gets type "2", whatever the
											// server sends.
											String type = "2";
											boolean isCare = item.getBoolean("Follows");
											boolean isStore = item.getBoolean("Collects");
											boolean isZan = item.getBoolean("Likes");
											//关注数量
											String followerNum = item.getString("FollowerNum");
											//获取最后一条发表时间
											if (i == items.length()-1) {
												lastOneTemp = Util.date2TimeStamp(createTime, Util.TEMP_ONE);
											}
											circle.setId(id);
											circle.setContent(content);
											try {
												// On a ParseException the item keeps no relative
												// time but is still added to the list.
												circle.setCreateTime(Util.getDatePoor(createTime, Util.getCurrentTime(Util.TEMP_ONE)));
											} catch (ParseException e) {
												e.printStackTrace();
											}
											circle.setType(type);
											circle.setCare(isCare);
											circle.setStore(isStore);
											circle.setZan(isZan);
											circle.setFollowerNum(StringUtil.getStrToInt(followerNum));
											String photosList = item.getString("PhotoList");
											Log.i(TAG, "--photosList is :"+photosList);
											List<String> photos = StringUtil.getListString(StringUtil.getPhoto(photosList));
											circle.setPhotos(photos);
											//点赞列表
											List<FavortItem> favorters = new ArrayList<FavortItem>();
											JSONArray favortList = item.getJSONArray("LikeList");
											if (favortList!=null && !favortList.equals("") && favortList.length()>0) {
												for (int j = 0; j < favortList.length(); j++) {
													JSONObject favort = favortList.getJSONObject(j);
													// A like entry that is an empty object is still
													// added, as a FavortItem with no fields set.
													FavortItem favortItem = new FavortItem();
													if (favort!=null && !favort.equals("") && favort.length()>0) {
														String momentId = favort.getString("MomentId");
														int favortType = favort.getInt("Type");
														String date = favort.getString("Date");
														JSONObject userObject = favort.getJSONObject("User");
														if (userObject!=null && !userObject.equals("") && userObject.length()>0) {
															String userId = userObject.getString("Id");
															String nickName = userObject.getString("NickName");
				            				    			String imgUrl = userObject.getString("HeadImageUrl");
				            				    			String qrCodeUrl = userObject.getString("QRCodeImageUrl");
				            				    			// A like whose User object is empty keeps its id,
				            				    			// date and type but has no user.
				            				    			User user = new User(userId, nickName, imgUrl, qrCodeUrl);
				            				    			favortItem.setUser(user);
														}
														favortItem.setId(momentId);
														favortItem.setDate(date);
														favortItem.setType(favortType);
														
													}
													favorters.add(favortItem);
												}
											}
											circle.setFavorters(favorters);
											
											//评论列表
											List<CommentItem> comments = new ArrayList<CommentItem>();
											JSONArray commentList = item.getJSONArray("CommentList");
											if (commentList!=null && !commentList.equals("") && commentList.length()>0) {
												for (int k = 0; k < commentList.length(); k++) {
													JSONObject comment = commentList.getJSONObject(k);
													CommentItem commentItem = new CommentItem();
													
													// 空评论时跳过这一条
													if (comment==null || comment.equals("") || comment.length()<=0) {
														continue;
													}
													String _id = comment.getString("Id");
													String _momentId = comment.getString("MomentId");
													String _content = comment.getString("Content");
													String _date = comment.getString("PublishDate");
													//评论者
													JSONObject fromUser = comment.getJSONObject("FromUser");
													if (fromUser!=null && !fromUser.equals("") && fromUser.length()>0) {
														String userId = fromUser.getString("Id");
														String nickName = fromUser.getString("NickName");
			            				    			String imgUrl = fromUser.getString("HeadImageUrl");
			            				    			String qrCodeUrl = fromUser.getString("QRCodeImageUrl");
			            				    			User user = new User(userId, nickName, imgUrl, qrCodeUrl);
			            				    			commentItem.setUser(user);
													}
													//被回复者
													JSONObject toUser = comment.getJSONObject("ToUser");
													if (toUser!=null && !toUser.equals("") && toUser.length()>0) {
														String userId = toUser.getString("Id");
														String nickName = toUser.getString("NickName");
			            				    			String imgUrl = toUser.getString("HeadImageUrl");
			            				    			String qrCodeUrl = toUser.getString("QRCodeImageUrl");
			            				    			User user = new User(userId, nickName, imgUrl, qrCodeUrl);
			            				    			commentItem.setToReplyUser(user);
													}
													commentItem.setContent(_content);
													commentItem.setDate(_date);
													commentItem.setId(_id);
													commentItem.setMomentId(_momentId);
													comments.add(commentItem);
												}
											}
											circle.setComments(comments);
											JSONObject userObject = item.getJSONObject("User");
											if (userObject!=null && !userObject.equals("") && userObject.length()>0) {
												String userId = userObject.getString("Id");
												String nickName = userObject.getString("NickName");
	    				    			String imgUrl = userObject.getString("HeadImageUrl");
	    				    			String qrCodeUrl = userObject.getString("QRCodeImageUrl");
	    				    			User user = new User(userId, nickName, imgUrl, qrCodeUrl);
	    				    			circle.setUser(user);
											}
											
											listTemp.add(circle);
										}
									}
									//第一次进来，或者刷新的时候处理数据
									if (isFresh) {
										if(listTemp.size() > 0){
											Circlelist.clear();
										}else{
											if(Circlelist!=null){
												LogUtils.showCenterToast(InteractionActivity3.this, "数据已加载完毕");
											}
										}
									}
									
									// On load-more the new page is appended; an empty load-more
									// adds nothing and shows no toast here.
									if(listTemp.size() > 0){
										Circlelist.addAll(listTemp);
									}else if (isFresh) {
										if(Circlelist!=null){
											LogUtils.showCenterToast(InteractionActivity3.this, "数据已加载完毕");
										}
									}
								}else {
									// Reached when the Items array is empty, on refresh and
									// load-more alike.
									LogUtils.showCenterToast(InteractionActivity3.this, "数据已加载完毕！");
									Log.e(TAG, "返回数据items为null");
								}
							}else {
								Log.e(TAG, "返回数据data为null");
							}
						}else {
							Log.e(TAG, "请求返回异常：code:"+code+"--Message:"+object.getString("Message"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after every successful reply, even a failed or empty parse, so the list
				// always redraws from Circlelist's current content.
				mAdapter.notifyDataSetChanged();
			}
			// 请求失败的回调函数
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e(TAG, "网络请求失败。错误码:" + errorNo + ",错误信息：" + strMsg);
			}
		});
	}
}
