/*
 * Shows a pull-to-refresh list of products filtered by the industry picked in a horizontal tab
 * row, and opens a product's detail screen when one is tapped. initView wires the tabs, the list,
 * the publish button and the item listener, then makes the first request for industry "0". Every
 * load goes through getProductData, which requests one page by category and a timestamp cursor and
 * fills the list that ProductAdapter displays. The listeners and the response callback share the
 * fields industryId and lastTemp. A tab tap or a pull-down restarts from the current time, while a
 * pull-up continues from lastTemp.
 */
package com.evdatix.zhufensuper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weishang.momo.R;
import com.evdatix.zhufensuper.adapter.IndustryAdapter;
import com.evdatix.zhufensuper.adapter.ProductAdapter;
import com.evdatix.zhufensuper.bean.Industry;
import com.evdatix.zhufensuper.bean.Product;
import com.evdatix.zhufensuper.bean.User;
import com.evdatix.zhufensuper.connect.MyDialogListener;
import com.evdatix.zhufensuper.connect.ServicePort;
import com.evdatix.zhufensuper.utils.ApiClientUtil;
import com.evdatix.zhufensuper.utils.DatasUtil;
import com.evdatix.zhufensuper.utils.IndustryArray;
import com.evdatix.zhufensuper.utils.LogUtils;
import com.evdatix.zhufensuper.utils.StringUtil;
import com.evdatix.zhufensuper.utils.ToolsUtil;
import com.evdatix.zhufensuper.utils.Util;
import com.evdatix.zhufensuper.view.HorizontalListView;
import com.evdatix.zhufensuper.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductShowActivity2  extends Activity{
	/**
	 * Set only from the last item of a page when that item parsed as a non-empty object, and reset
	 * to null on each industry change.
	 */
	private String lastTemp;		// 记录上次刷新的最后一条数据的时间，然后转化为时间戳【获取接口为 ts=其值】	
	/**
	 * industryId starts as "0", so the first request sends category=0. The response callback
	 * compares its own argument against this field to drop stale answers.
	 */
	private String tag="Product",industryId="0";			//Log打印用的TAG 和 所属商机的id
	private ProductAdapter productAdapter;			//商机列表的Adapter
	private IndustryAdapter inAdapter;				//行业列表的Adapter
	/**
	 * ProductAdapter is built on this same list. The list is changed only in place with clear and
	 * addAll, and each change is followed by notifyDataSetChanged.
	 */
	private List<Product> list=new ArrayList<Product>();			//商机列表的数据源
	private PullToRefreshListView proudct_show_listview;			//商机ListView
	private ImageButton product_show_issue_bt;		//发布商机的按钮
	private HorizontalListView product_show_title_view;		//行业列表
	private MyDialog myDialog;					//自定义的Dialog
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
	    setContentView(R.layout.fragment_product_show);   
	    // initView looks its views up with findViewById, so it must run after setContentView.
	    initView();
	}  	
	
	//初始化View
	private void initView(){
		// 设置Title的HorizontalListView行业数据适配
		product_show_title_view = (HorizontalListView)findViewById(R.id.product_show_title_view);  
	    // The click handler reads each tab's id and name back through inAdapter.list, so the
	    // position it receives indexes this same industry list.
	    inAdapter=new IndustryAdapter(this,IndustryArray.getIndustryList());  
	    product_show_title_view.setAdapter(inAdapter); 
	    
	    // 设置每个Title的HorizontalListView的Item点击事件
		product_show_title_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
	        @Override  
	        public void onItemClick(android.widget.AdapterView<?> parent, View view,  
	                int position, long id) {  
	        	// 点击后直接修改之前的数据源，不需再刷新dataArray，修改选择的position
	        	inAdapter.changeSelected(position);
	        	
	            Log.v(tag, "点击了："+inAdapter.list.get(position).getIuty_Name()); 

	        	inAdapter.notifyDataSetChanged();  
	        	
	        	// The field is updated before the request, so an answer still arriving for the
	        	// previous industry fails the check in onSuccess and is ignored.
	        	industryId=inAdapter.list.get(position).getIuty_Id();	//修改选择的行业ID
	        	// The previous industry's rows and paging cursor go at once, so an industry without
	        	// products shows none of them.
	        	list.clear();
	        	lastTemp=null;
	        	
	        	getProductData(industryId, Util.getCurrentTimeTop10(), true); //点击Title，刷新获取当前最新的商机内容
		        // This notify shows the emptied list at once. getProductData adds rows and
		        // notifies again itself when data comes back.
		        productAdapter.notifyDataSetChanged();
	        }  
	    }); 
		
		
		proudct_show_listview= (PullToRefreshListView) findViewById(R.id.proudct_show_listview);//初始化商机列表ListView
		productAdapter=new ProductAdapter(this,list);	//初始化商城列表的适配器
		proudct_show_listview.setAdapter(productAdapter);//添加ListView的适配器
		// BOTH enables the two pull directions handled by the OnRefreshListener2 below.
		proudct_show_listview.setMode(PullToRefreshBase.Mode.BOTH);		//设置刷新为上下同时刷新
		
		//获取数据同时
		proudct_show_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {//下拉为刷新，获取最新的数据
				// Old rows stay visible here; the callback clears them only once a refresh page
				// with at least one parsed item arrives.
				getProductData(industryId, Util.getCurrentTimeTop10(), true); 
		        productAdapter.notifyDataSetChanged();
				
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//上拉为加载，不清空数据，在原来数据基础上添加获取的数据
				// Pull-up reuses lastTemp from the latest non-empty page and appends, so rows are
				// never cleared here; before any page it starts from the current time.
				getProductData(industryId, lastTemp==null ? Util.getCurrentTimeTop10() : lastTemp, false);
		        productAdapter.notifyDataSetChanged();
			}
		});
		
		
		//设置点击发布商机的点击事件
		product_show_issue_bt = (ImageButton) findViewById(R.id.product_show_issue_bt);
		// The user is sent to LoginActivity when not logged in. With incomplete profile data, a
		// dialog offers the personal information screen; only a complete profile opens
		// IssueProductShowActivity.
		product_show_issue_bt.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				//首先判断是否登陆
				if (DatasUtil.isLogin(ProductShowActivity2.this)) {
					//然后再判断资料是否完善，资料完善就跳转到发布商机Activity，资料不完善就提示，是否去完善资料
					if (DatasUtil.isInfoOk(ProductShowActivity2.this)) {
						ToolsUtil.activitySkip(ProductShowActivity2.this,IssueProductShowActivity.class, false);
					}else {
						myDialog=new MyDialog(ProductShowActivity2.this, getResources().getString(R.string.dialog_info), R.style.Mydialog, new MyDialogListener() {
							
							@Override
							public void onClick(View v) {
								// dialog_button1 opens the profile editor and closes the dialog;
								// dialog_button2 only closes it. Other ids do nothing.
								switch (v.getId()) {
								case R.id.dialog_button1:					
									//去修改个人信息的Activity
									ToolsUtil.activitySkip(ProductShowActivity2.this,PersonalInformationActivity.class, false);
									myDialog.dismiss();
									break;
								case R.id.dialog_button2:				
									myDialog.dismiss();
									break;

								default:
									break;
								}				
							}
						});
						myDialog.show();
					}
				}else{
					ToolsUtil.activitySkip(ProductShowActivity2.this, LoginActivity.class, false);
				}						
			}
		});
		//设置商机列表的Item的点击事件
		proudct_show_listview.setOnItemClickListener(new thisItemClickListener());
		
		
		// The first load is a refresh from the current time, so the list starts with the newest
		// page for industry "0".
		getProductData(industryId, Util.getCurrentTimeTop10(), true);		//获取当前最新的商机内容
	}
	
	
	/**
	 * 获取商机的数据；
	 * @param industryId  商机行业的id
	 * @param temp 数据排序的时间戳；起始获取默认的当前时间的时间戳(Util.getCurrentTimeTop10())
	 * @param isFresh 标识是刷新还是加载，true 表示刷新，即点进行业项或者刷新，false表示加载
	 */
	private void getProductData(final String industryId,String temp,final boolean isFresh){
		// Items are collected here first, so the shared list changes only after the whole page has
		// parsed. A JSONException partway through leaves it as it was.
		final List<Product> listTemp=new ArrayList<Product>();//临时的数据源
		// For industryId "0" and a cursor value T, the query ends with "category=0&ts=T".
		String url=ServicePort.GET_PRODUCTS_FOR_TEMP+"category="+industryId+"&ts="+temp;
		ApiClientUtil api = new ApiClientUtil();
		api.Get(ProductShowActivity2.this, url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
				Log.e(tag, "请求失败，错误信息："+strMsg+",错误码："+errorNo);
				proudct_show_listview.onRefreshComplete();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// An answer for an industry that is no longer selected is dropped.
				if (!industryId.equals(ProductShowActivity2.this.industryId)) {
					return;
				}
				String resp=t.toString();
				Log.i(tag, "请求返回结果："+resp);
				// Any value that fails these checks or the Code check still ends in
				// onRefreshComplete.
				if (resp != null && !resp.equals("null") && !resp.equals("")) {
					int length = resp.length();
					try{
						if (length > 0) {
							JSONObject respJson=new JSONObject(resp);
							if (respJson != null && !respJson.equals("null") && !respJson.equals("")&&respJson.length()>0) {	
								String code=respJson.getString("Code");
								// Any Code other than "0" is only logged with the server Message.
								// The list is left alone.
								if (code.equals("0")) {//如果code==0，说明数据加载成功	
									JSONObject data=respJson.getJSONObject("Data");
									if(data!=null&&!data.equals("null")&&!data.equals("")&&data.length()>0){
										int count=data.getInt("Count");
										JSONArray Items=data.getJSONArray("Items");
										Log.v(tag, "返回数据count："+count+"--返回数据"+Items );
										// An empty Items array adds nothing and shows no toast.
										// Only the refresh indicator is stopped, which is how a
										// pull-up past the last page ends.
										if (Items != null && !Items.equals("null") && !Items.equals("") && Items.length() > 0) {
											for (int i = 0; i < Items.length(); i++) {
												JSONObject item=Items.getJSONObject(i);
												// Empty item objects are skipped, so listTemp can
												// hold fewer products than Items.length().
												if (item != null && !item.equals("null") && !item.equals("") && item.length() > 0) {
													Product product=new Product();
													//商机基本信息的封装
													String id=item.getString("Id");
													String title=item.getString("Title");
													String descirption=item.getString("Description");
													String content=item.getString("Content");
													// A timestamp with "T" between the date and the time
													// becomes space-separated before it is stored and
													// converted.
													String date=item.getString("Date").replace("T", " ").trim();
													int lookNum=item.getInt("ClickNum");
													product.setId(id);
													product.setTitle(title);
													product.setDescription(descirption);
													product.setContent(content);
													product.setDate(date);
													product.setLookNum(lookNum);
													//获取最后一条数据的时间字符串
													if(i==Items.length()-1){
														lastTemp=Util.date2TimeStamp(date, Util.TEMP_ONE);
														Log.v(tag, "最后一条数据时间："+date+"，对应的时间戳是："+lastTemp);
													}												
													//用户数据的封装
													JSONObject userObject=item.optJSONObject("User");
													if(userObject!=null&&!userObject.equals("null")&&!userObject.equals("")&&userObject.length()>0){
														String userid=userObject.getString("Id");
														String nickName=userObject.getString("NickName");
														String headerUrl=userObject.getString("HeadImageUrl");
														String qrImgUrl=userObject.getString("QRCodeImageUrl");
														User user=new User(userid, nickName, headerUrl, qrImgUrl);
														Log.v(tag, "用户数据封装完毕");
														product.setUser(user);
													}
													
													
													//所属行业的封装
													JSONObject category=item.optJSONObject("Category");
													if(category!=null&&!category.equals("null")&&!category.equals("")&&category.length()>0){
														Industry industry=new Industry();
														String industry_id=category.getString("Id");
														String industry_name=category.getString("Name");
														industry.setIuty_Id(industry_id);
														industry.setIuty_Name(industry_name);
														product.setIndustry(industry);
														Log.v(tag, "行业数据封装完毕");
													}
													
													
													//图片列表的封装    将图片列表的URL存储在List里面
													String photosList=item.getString("PhotoList");
													Log.i("photosList", "--photosList is :"+photosList);
													photosList=StringUtil.getPhoto(photosList);
													List<String> photos=StringUtil.getListString(photosList);
													
													product.setImgList(photos);		//存储商机图片列表URL数据	
													listTemp.add(product);			//将商机添加到临时数据源中
												}
											}
											//标识是否是刷新列表，true 表示是，false表示不是    
											if (isFresh) {
												if(listTemp.size()<=0){//当临时数据源没数据了，提示数据已加载完毕
													if(list!=null){
														LogUtils.showCenterToast(ProductShowActivity2.this, "数据已加载完毕");
													}
													
												}else {//当临时数据源有数据了，清空数据源，
													list.clear();
													productAdapter.notifyDataSetChanged();
												}
												
											}
											// Reached with an empty listTemp only when every item
											// object was empty. On a refresh, this shows the toast
											// a second time after the block above.
											if(listTemp.size()<=0){//当临时数据源没数据了，刷新时提示数据已加载完毕
												if (isFresh) {
													if(list!=null){
														LogUtils.showCenterToast(ProductShowActivity2.this, "数据已加载完毕");
													}													
												}
											}else {//当临时数据源有数据了，添加到数据源
												// Refresh pages land in the cleared list, and
												// pull-up pages are appended after the rows already
												// shown.
												list.addAll(listTemp);
												productAdapter.notifyDataSetChanged();
											}	
										}	 
									}else {
										Log.e(tag, "data is null");
										LogUtils.showCenterToast(ProductShowActivity2.this, "数据已加载完毕");
									}								
								}else {
									Log.e(tag, "数据加载失败，错误码："+code+"，错误信息："+respJson.getString("Message"));
								}
							}
							// This stops the pull indicator for every parsed response, whatever
							// its Code.
							proudct_show_listview.onRefreshComplete();
						}								
					}catch(JSONException e){
						e.printStackTrace();
						// A parse failure still stops the indicator, so the list can be pulled
						// again.
						proudct_show_listview.onRefreshComplete();
					}	
				} else {
					proudct_show_listview.onRefreshComplete();
				}									
			}
		});		
	}	
	/**
	 *	点击单个商机的，事件监听 
	 */
	private class thisItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Log.i(tag, "点击位置position is "+position);
			//将点击的实体类，传递到详情的activity
			Product product=productAdapter.list.get(position-1);
			Intent intent=new Intent(ProductShowActivity2.this,ProductDetailedActivity.class);
			// Passing the product as an extra requires Product to be Serializable or Parcelable.
			// ProductDetailedActivity reads it under the key "product".
			intent.putExtra("product", product);
			startActivity(intent);
		}				
	}
}
