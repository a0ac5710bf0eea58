/*
 * Shows a product list filtered by the industry chosen in a horizontal strip, with pull-down
 * refresh, pull-up paging, and a publish button that first checks login and profile completeness.
 * Every load goes through getProductData: it sends a GET with the industry id and a timestamp
 * cursor, and its callback turns the JSON items into Product objects. The batch then either
 * replaces or extends the shared list that backs ProductAdapter. The fields industryId and
 * lastTemp carry the selection and cursor between requests, and lastTemp is reset whenever the
 * industry changes.
 */
package com.evdatix.zhufensuper.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weishang.momo.R;
import com.evdatix.zhufensuper.activity.IssueProductShowActivity;
import com.evdatix.zhufensuper.activity.LoginActivity;
import com.evdatix.zhufensuper.activity.PersonalInformationActivity;
import com.evdatix.zhufensuper.activity.ProductDetailedActivity;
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

public class ProductShowFragment extends Fragment{
	
	private String tag ="Product";
	private HorizontalListView product_show_title_view;
	private IndustryAdapter inAdapter;
	private ProductAdapter productAdapter;
	private PullToRefreshListView proudct_show_listview;
	private ImageButton product_show_issue_bt;//发布产品信息按钮
	private MyDialog myDialog;//自定义对话框
	/**
	 * This is the list handed to ProductAdapter; every change made to it here is followed by
	 * notifyDataSetChanged so the rows on screen follow it.
	 */
	private List<Product> list = new ArrayList<Product>();//产品信息列表
	/**
	 * Sent as category on the first load and replaced by the Iuty_Id of a tapped industry;
	 * onSuccess compares responses against it.
	 */
	private String industryId = "0";//默认选择的行业id
	/**
	 * Paging cursor: the timestamp of the last item in the most recent parsed batch. It is null
	 * until a batch arrives and after an industry change, and pull-up sends it as ts.
	 */
	private String lastTemp;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// With a null root, the layout's own layout_* attributes are not applied against the
		// container.
		View view =inflater.inflate(R.layout.fragment_product_show, null);
		initView(view);
		
		return view;
	}

	/**
	 * The first request is issued last, after productAdapter exists, because the response handler
	 * calls productAdapter.notifyDataSetChanged.
	 */
	private void initView(View view) {
		
		product_show_title_view = (HorizontalListView) view.findViewById(R.id.product_show_title_view);
		inAdapter = new IndustryAdapter(getActivity(), IndustryArray.getIndustryList());
		product_show_title_view.setAdapter(inAdapter);
		product_show_title_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
				inAdapter.changeSelected(position);//修改点击位置背景颜色
				Log.v(tag, "点击了："+inAdapter.list.get(position).getIuty_Name());
				inAdapter.notifyDataSetChanged();//更新listview
				
				//行业选择改变后需要重新请求当前接口数据
				industryId = inAdapter.list.get(position).getIuty_Id();
				// The previous industry's rows and paging cursor go at once, so an industry without
				// products shows none of them; the new rows arrive in onSuccess.
				list.clear();
				lastTemp = null;
				// Current time as ts with isFresh true, so a non-empty answer replaces the list.
				getProductData(industryId, Util.getCurrentTimeTop10(), true);
				// Refreshes at once so the cleared list shows empty while the request is still in
				// flight.
				productAdapter.notifyDataSetChanged();
			}
		});
		
		proudct_show_listview = (PullToRefreshListView) view.findViewById(R.id.proudct_show_listview);
		productAdapter = new ProductAdapter(getActivity(), list);
		proudct_show_listview.setAdapter(productAdapter);
		// BOTH enables both callbacks of OnRefreshListener2: pull-down reloads from now, pull-up
		// continues from lastTemp.
		proudct_show_listview.setMode(PullToRefreshBase.Mode.BOTH);
		proudct_show_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				//刷新
				getProductData(industryId, Util.getCurrentTimeTop10(), true);
				productAdapter.notifyDataSetChanged();
				
			}

			// Pull-up sends isFresh false, so the items that come back are appended after the
			// existing rows instead of replacing them.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				//加载更多，还没有数据时从当前时间开始
				getProductData(industryId, lastTemp == null ? Util.getCurrentTimeTop10() : lastTemp, false);
				productAdapter.notifyDataSetChanged();
			}
		});
		
		
		product_show_issue_bt = (ImageButton) view.findViewById(R.id.product_show_issue_bt);
		// There are three outcomes: not logged in opens LoginActivity; logged in with a complete
		// profile opens the publish screen; otherwise a dialog asks the user to complete the
		// profile.
		product_show_issue_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判断是否登录，以及登录信息是否完整
				if(DatasUtil.isLogin(getActivity())){
					if(DatasUtil.isInfoOk(getActivity())){//信息完整，直接跳转到发布状态页面
						ToolsUtil.activitySkip(getActivity(), IssueProductShowActivity.class, false);
					}else{//信息不完整 提示完善信息，完善信息后再发布信息
						// The dialog is kept in a field so its own listener can dismiss it.
						// button1 opens PersonalInformationActivity and then dismisses; button2
						// only dismisses.
						myDialog = new MyDialog(getActivity(), getResources().getString(R.string.dialog_info), R.style.Mydialog,
								new MyDialogListener() {

									@Override
									public void onClick(View v) {
										switch(v.getId()){
										case R.id.dialog_button1:
											ToolsUtil.activitySkip(getActivity(), PersonalInformationActivity.class, false);
											myDialog.dismiss();
											break;
										case R.id.dialog_button2:
											myDialog.dismiss();
											break;
										}	
									}
								});
						myDialog.show();
					}
				}else{//未登录
					//跳转到登录界面
					ToolsUtil.activitySkip(getActivity(), LoginActivity.class, false);
				}
			}
		});
		
		proudct_show_listview.setOnItemClickListener(new thisItemClickListener());
		
		//进入页面首先请求一次数据
		getProductData(industryId, Util.getCurrentTimeTop10(), true);
	}
	
	/**
	 * 数据项点击监听
	 */
	private class thisItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			Log.i(tag, "点击位置position is "+position);
			// The pull-to-refresh list puts its header at position 0, so adapter rows start at 1.
			// Tapping the first product gives position 1, which maps to list index 0.
			Product product = productAdapter.list.get(position-1);
			Intent intent = new Intent(getActivity(), ProductDetailedActivity.class);
			// The tapped Product goes to the detail screen under the key "product".
			intent.putExtra("product", product);
			startActivity(intent);
		}
	}
	
	/**
	 * 请求产品信息数据
	 */
	private void getProductData(final String industryId,String temp,final boolean isFresh){
		
		// Each request collects into its own list, so a late response cannot mix its items into
		// another request's batch; an answer for an industry no longer selected is dropped.
		final List<Product> listTemp = new ArrayList<Product>();
		// category carries the industry id and ts carries the timestamp cursor. For example,
		// industry "0" with cursor X gives "...category=0&ts=X".
		String url = ServicePort.GET_PRODUCTS_FOR_TEMP+"category="+industryId+"&ts="+temp;
		ApiClientUtil api = new ApiClientUtil();
		api.Get(getActivity(), url, new AjaxCallBack<Object>(){
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e(tag, "请求失败，错误信息："+strMsg+",错误码："+errorNo);
				// On failure only the pull indicator is stopped; the rows on screen stay as they
				// were.
				proudct_show_listview.onRefreshComplete();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// The id captured at request time is compared with the current selection. A
				// request for industry "3" that returns after the user tapped "5" is ignored.
				if(!industryId.equals(ProductShowFragment.this.industryId)){
					return;
				}
				final String resp=t.toString();
				Log.i(tag, "请求返回结果："+resp);
				// An empty reply or the literal text "null" only stops the refresh indicator and
				// leaves the list untouched.
				if(resp==null || resp.equals("null") || resp.equals("")){
					proudct_show_listview.onRefreshComplete();
					return;
				}
				int length = resp.length();
				try {
					if(length>0){
						JSONObject object = new JSONObject(resp);
						if(object!=null && !object.equals("null") && !object.equals("") && object.length()>0){
							String code = object.getString("Code");
							// Any other Code goes to the else branch, which logs the server
							// Message and adds nothing.
							if(code.equals("0")){//请求数据成功
								JSONObject data = object.getJSONObject("Data");
								// An empty Data object is treated as the end of the data and shows
								// the "all loaded" toast.
								if(data==null || data.equals("null") || data.equals("") || data.length()<=0){
									Log.e(tag, "data is null");
									LogUtils.showCenterToast(getActivity(), "数据已加载完毕");
								}else{
									int count = data.getInt("Count");
									JSONArray Items = data.getJSONArray("Items");
									Log.v(tag, "返回数据count："+count+"--返回数据"+Items);
									if(Items!=null && !Items.equals("null") && !Items.equals("") && Items.length()>0){
										for (int i = 0; i < Items.length(); i++) {
											JSONObject item = Items.getJSONObject(i);
											// Empty item objects are skipped and produce no
											// Product.
											if(item==null||item.equals("null")||item.equals("")||item.length()<=0){
												continue;
											}
											Product product = new Product();
											// getString and getInt throw when a key is missing. A
											// single item without Id, Title, Description, Content,
											// Date, ClickNum or PhotoList aborts the whole batch
											// in the catch below.
											String id = item.getString("Id");
											String title = item.getString("Title");
											String descirption = item.getString("Description");
											String content = item.getString("Content");
											// An ISO-style "yyyy-MM-ddTHH:mm:ss" value becomes
											// "yyyy-MM-dd HH:mm:ss", the form given to
											// date2TimeStamp.
											String date = item.getString("Date").replace("T", " ").trim();
											int lookNum = item.getInt("ClickNum");
											
											product.setId(id);
											product.setTitle(title);
											product.setDescription(descirption);
											product.setContent(content);
											product.setDate(date);
											product.setLookNum(lookNum);
											
											// Only the array's final element sets the cursor. With
											// 3 items, i == 2 sets it. If that element was skipped
											// as empty, lastTemp keeps its earlier value.
											if(i==Items.length()-1){
												//如果是最后一条数据记录时间
												lastTemp = Util.date2TimeStamp(date, Util.TEMP_ONE);
												Log.v(tag, "最后一条数据时间："+date+"，对应的时间戳是："+lastTemp);
											}
											
											// User and Category may be absent; the item is kept
											// without them.
											JSONObject userObject = item.optJSONObject("User");
											// Only a non-empty User object gives the product a
											// User; otherwise the product has none.
											if(userObject!=null && !userObject.equals("null") && !userObject.equals("") && userObject.length()>0){
												String userid = userObject.getString("Id");
												String nickName = userObject.getString("NickName");
												String headerUrl = userObject.getString("HeadImageUrl");
												String qrImgUrl = userObject.getString("QRCodeImageUrl");
												
												User user = new User(userid, nickName, headerUrl, qrImgUrl);  
												Log.v(tag, "用户数据封装完毕");
												product.setUser(user);
											}
											
											JSONObject category = item.optJSONObject("Category");
											if(category!=null && !category.equals("null") && !category.equals("") && category.length()>0){
												Industry industry = new Industry();
												String industry_id = category.getString("Id");
												String industry_name = category.getString("Name");
												
												industry.setIuty_Id(industry_id);
												industry.setIuty_Name(industry_name);
												product.setIndustry(industry);
												Log.v(tag, "行业数据封装完毕");
											}
											
											// The PhotoList string is parsed by
											// StringUtil.getPhoto and split into a list by
											// getListString.
											String photosList = item.getString("PhotoList");//包含图片集合的字符串
											Log.i("photosList", "--photosList is :"+photosList);
											List<String> photos = StringUtil.getListString(StringUtil.getPhoto(photosList));
											product.setImgList(photos);
											listTemp.add(product);
										}
										
										// A pull-down that returns items clears the old rows
										// first. A pull-down that returns nothing keeps them and
										// shows the "all loaded" toast.
										if(isFresh){//是下拉刷新
											if(listTemp.size()<=0){//数据为空
												//如果加载的数据为空，保留界面数据，同时提示全部加载完毕
												if(list!=null){
													LogUtils.showCenterToast(getActivity(), "数据已加载完毕");
												}
											}else{
												list.clear();//清空数据
												productAdapter.notifyDataSetChanged();
											}
										}
										// Without usable items nothing is added; otherwise the batch is
										// appended, which after the clear above gives a full replacement.
										if(listTemp.size()<=0){
											if(isFresh){//下拉刷新
												//如果加载的数据为空，保留界面数据，同时提示全部加载完毕
												if(list!=null){
													LogUtils.showCenterToast(getActivity(), "数据已加载完毕");
												}
											}
										}else{
											// Items are appended in the order the server sent
											// them.
											list.addAll(listTemp);
											productAdapter.notifyDataSetChanged();
										}
									}
								}
							}else{
								//请求数据失败
								Log.e(tag, "数据加载失败，错误码："+code+"，错误信息："+object.getString("Message"));
							}
						}
						// Reached after every parsed outcome, including a non-zero Code or an
						// empty Data object, so the indicator always stops.
						proudct_show_listview.onRefreshComplete();
					}
				} catch (JSONException e) {
					// When parsing fails, nothing from this batch reaches list; listTemp is simply
					// discarded.
					e.printStackTrace();
					proudct_show_listview.onRefreshComplete();
				}
			}
		});
	}
}
