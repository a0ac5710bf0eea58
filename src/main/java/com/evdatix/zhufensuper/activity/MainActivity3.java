/*
 * Home screen that starts three network requests on creation: a login with the saved credentials,
 * a version check and a banner fetch. It sends taps on six tiles and on the avatar to other
 * screens. Login results are cached in the "User" preferences and posted to the hander Handler,
 * which either shows the avatar or sets LoginState to "false". The version check fills qqList and
 * the static version fields, then a background thread posts an arg1 code to versionHandler, which
 * shows an optional or a forced update dialog. banList and qqList fill asynchronously, so a tap
 * before a response arrives passes the list as filled so far.
 */
package com.evdatix.zhufensuper.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weishang.momo.R;
import com.evdatix.zhufensuper.bean.Banner;
import com.evdatix.zhufensuper.bean.QQMassNum;
import com.evdatix.zhufensuper.connect.MyDialogListener;
import com.evdatix.zhufensuper.connect.MyVersionListener;
import com.evdatix.zhufensuper.connect.ServicePort;
import com.evdatix.zhufensuper.utils.ApiClientUtil;
import com.evdatix.zhufensuper.utils.DatasUtil;
import com.evdatix.zhufensuper.utils.DownLoadUtil;
import com.evdatix.zhufensuper.utils.LogUtils;
import com.evdatix.zhufensuper.utils.ToolsUtil;
import com.evdatix.zhufensuper.utils.Util;
import com.evdatix.zhufensuper.view.MyDialog;
import com.evdatix.zhufensuper.view.MyVersonDialog;
import com.evdatix.zhufensuper.view.RoundImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity3 extends Activity implements View.OnClickListener {
	private ImageView main_cell_bt_1;
	private ImageView main_cell_bt_2;
	private ImageView main_cell_bt_3;
	private ImageView main_cell_bt_4;
	private ImageView main_cell_bt_5;
	private ImageView main_cell_bt_6;
	private RoundImageView main_login_bt;
	private TextView main_login_text_tip;
	private MyVersonDialog myVersonDialog;
	private MyDialog verDialog;
	private SharedPreferences sharedPreferences;
	/**
	 * arg1 codes read by versionHandler: 3 opens the optional update dialog, -1 opens the one
	 * whose buttons both close this activity.
	 */
	private int CHECK_VERSION = 3;
	private int UPDATA_IMEMIDETIALY = -1;

	/**
	 * Only ever appended to: getVison adds one entry per QQGroupList element and getHeaderInfo
	 * adds one Banner per Items element; the avatar tap and the sixth tile pass them on as intent
	 * extras.
	 */
	private List<QQMassNum> qqList = new ArrayList<QQMassNum>();
	private List<Banner> banList = new ArrayList<Banner>();
	/**
	 * Static so the dialog built inside versionHandler can read them; getVison assigns both before
	 * it starts the comparison thread that posts CHECK_VERSION.
	 */
	public static String newVersionName;
	public static String versionDiscrible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main3);
		// init must come first, because a login result handled by hander writes to main_login_bt
		// and main_login_text_tip.
		init();
		autoLogin();
		if (qqList != null || qqList.size() > 0) {
			qqList.clear();
		}
		// Records in DatasUtil that the main screen is open; onDestroy sets the same state back to
		// false.
		DatasUtil.changeMainActivityExitState(this, true);
		getVison();
		getHeaderInfo();
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen. The "?temp=" suffix with the current milliseconds
		// makes each request URL unique, so ImageLoader does not reuse a copy cached under an
		// earlier URL.
		if (DatasUtil.isLogin(this)) {
			String userImgurl = DatasUtil.getUserInfo(this, "HeadImageUrl");
			if (!TextUtils.isEmpty(userImgurl)) {
				ImageLoader.getInstance().displayImage(
						DatasUtil.getUserInfo(this, "HeadImageUrl")+"?temp="+System.currentTimeMillis(),
						main_login_bt);
				main_login_text_tip.setVisibility(View.INVISIBLE);
			}

		} else {
			// When logged in but with an empty image URL, neither branch runs, so the tip keeps
			// whatever visibility it already had.
			main_login_text_tip.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	private void init() {
		main_cell_bt_1 = (ImageView) findViewById(R.id.main_cell_bt_1);
		main_cell_bt_2 = (ImageView) findViewById(R.id.main_cell_bt_2);
		main_cell_bt_3 = (ImageView) findViewById(R.id.main_cell_bt_3);
		main_cell_bt_4 = (ImageView) findViewById(R.id.main_cell_bt_4);
		main_cell_bt_5 = (ImageView) findViewById(R.id.main_cell_bt_5);
		main_cell_bt_6 = (ImageView) findViewById(R.id.main_cell_bt_6);
		main_login_bt = (RoundImageView) findViewById(R.id.main_login_bt);
		main_login_text_tip = (TextView) findViewById(R.id.main_login_text_tip);
		main_login_bt.setOnClickListener(this);
		main_cell_bt_1.setOnClickListener(this);
		main_cell_bt_2.setOnClickListener(this);
		main_cell_bt_3.setOnClickListener(this);
		main_cell_bt_4.setOnClickListener(this);
		main_cell_bt_5.setOnClickListener(this);
		main_cell_bt_6.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The ArrayList is cast to Serializable to pick the putExtra overload for serializable
		// values; MineActivity2 reads it under "qqnums".
		case R.id.main_login_bt:
			if (DatasUtil.isLogin(this)) {
				Intent i2 = new Intent(this, MineActivity2.class);
				i2.putExtra("qqnums", (Serializable) qqList);
				startActivity(i2);

			} else {
				ToolsUtil.activitySkip(this, LoginActivity.class, false);
			}

			break;

		case R.id.main_cell_bt_1:

			ToolsUtil
					.activitySkip(this, PersonalCardActivity.class, false);
			break;

		case R.id.main_cell_bt_2:

			ToolsUtil.activitySkip(this, WxAddFenActivity.class,false);

			break;

		// requires login
		case R.id.main_cell_bt_3:
			if (DatasUtil.isLogin(this)) {

				ToolsUtil.activitySkip(this,WxHuFenActivity.class,false);
			} else {

				ToolsUtil.activitySkip(this, LoginActivity.class,false);
			}

			break;

		case R.id.main_cell_bt_4:

			ToolsUtil.activitySkip(this, MassCardActivity.class,false);

			
			break;

		case R.id.main_cell_bt_5:

			ToolsUtil.activitySkip(this, AccurateAddFenActivity.class,false);
			break;

		// Like the third tile, this one needs a login; the banners loaded by getHeaderInfo travel
		// under "banners".
		case R.id.main_cell_bt_6:
			if (DatasUtil.isLogin(this)) {
				Intent i = new Intent(this, InteractionActivity3.class);
				i.putExtra("banners", (Serializable) banList);
				startActivity(i);
			} else {
				ToolsUtil.activitySkip(this, LoginActivity.class,false);
			}

			break;
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An existing instance that receives a new intent repeats the saved-credential login, so
		// the avatar and LoginState match what is stored now.
		autoLogin();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DatasUtil.changeMainActivityExitState(this, false);
		DatasUtil.cleanUserData(this, false);
	}
	/**
	 * Shows the update dialogs
	 */
	private Handler versionHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// This Handler is created with the activity on the main thread, so messages posted
			// from the comparison thread in getVison are handled here, where dialogs can be shown.
			if (msg.arg1 == CHECK_VERSION) {
				// Optional update: the first button toasts, dismisses and starts a background APK
				// download, and the second only dismisses; the activity stays open either way.
				myVersonDialog = new MyVersonDialog(MainActivity3.this,
						newVersionName, versionDiscrible,
						new MyVersionListener() {

							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.version_button1:
									LogUtils.showCenterToast(MainActivity3.this,
											"开始后台下载，请稍后！");
									myVersonDialog.dismiss();
									DownLoadUtil
											.downloadVersionApk(MainActivity3.this,
													"https://download.example/Download/Android?App=ZFSQ");
									break;
								case R.id.version_button2:
									myVersonDialog.dismiss();
									break;

								default:
									break;

								}

							}
						}, MainActivity3.this);
				myVersonDialog.show();

			} else if (msg.arg1 == UPDATA_IMEMIDETIALY) {
				// Forced update: both buttons dismiss the dialog and call finish(). The first
				// starts the download before closing, so the old version cannot be used past this
				// dialog.
				verDialog = new MyDialog(MainActivity3.this,
						R.style.verThreme, new MyDialogListener() {

							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.dialog_button1:
									LogUtils.showCenterToast(MainActivity3.this,
											"开始后台下载，请稍后！");
									DownLoadUtil
											.downloadVersionApk(MainActivity3.this,
													"https://download.example/Download/Android?App=ZFSQ");
									verDialog.dismiss();
									finish();
									break;

								case R.id.dialog_button2:
									verDialog.dismiss();
									finish();
									break;

								default:
									break;
								}
							}
						}, "当前版本过低，请更新后再使用！", "立即更新", "取消");
				verDialog.show();
			}

		}

	};

	/**
	 * Checks the server version
	 */

	public void getVison() {

		// Fetches version data with a GET. The response also carries the share link and the QQ
		// group list, which are stored as a side effect.
		String url = ServicePort.VISON_STATE;
		ApiClientUtil api = new ApiClientUtil();
		api.Get(this, url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.i("Main2", "--错误信息：" + "errorNo:" + errorNo + "--" + "strMsg:"
						+ strMsg + "--" + "trowable:" + t);
				// Only an HTTP 404 failure triggers the forced update dialog; any other failure is
				// just logged and the screen stays usable.
				if (errorNo == 404) {
					Message msg = new Message();
					msg.arg1 = UPDATA_IMEMIDETIALY;
					versionHandler.sendMessage(msg);
				}
			}

			@Override
			public void onSuccess(Object t) {
				Log.i("Vison", "--获取服务器版本信息--" + t.toString());
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					if (jsonObject != null && jsonObject.length() > 0) {
						String code = jsonObject.getString("Code");
						// Code "0" marks success; any other code shows the server's Message text
						// as a toast and skips the version comparison.
						if (code.equals("0")) {
							JSONObject data = jsonObject.getJSONObject("Data");
							if (data != null && data.length() > 0) {
								String version = data.getString("Version");
								String discrible = data.getString("UpdateLog");
								final String lowestVersion = data
										.getString("LowestVersion");
								final String this_version = Util.getVersionName(MainActivity3.this);
								String shareLink = data
										.getString("ShareLink");
										Log.i("Vison","--获取分享连接：" +shareLink);
										// Stored through DatasUtil under "UnLoaderShareLink",
										// before the list and version steps, so it is saved even
										// if a later step throws.
										DatasUtil.changeUserInfo(MainActivity3.this, "UnLoaderShareLink", shareLink);
								newVersionName = version;
								versionDiscrible = discrible;

								Log.i("Vison", "获取的服务器版本信息："
										+ version
										+ "--" + "本地版本信息：" + this_version);

								// QQ group list
								JSONArray qqjson = data.getJSONArray("QQGroupList");
								// A missing QQGroupList or a non-numeric Num throws JSONException,
								// which skips the comparison thread below. Each element becomes a
								// QQMassNum with Num as text, e.g. {"Name":"A","Num":5} gives
								// QQMassNum("A", "5").
								if(qqjson != null && !qqjson.equals("") && qqjson.length() > 0){
									for(int i = 0; i < qqjson.length(); i ++){
										JSONObject j = qqjson.getJSONObject(i);
										if(j != null && !j.equals("") && j.length() > 0){
											String qqname = j.getString("Name");
											int qqnum = j.getInt("Num");
											QQMassNum qq = new QQMassNum(qqname, qqnum+"");
											qqList.add(qq);
											Log.i("QQ群","---qq群数据封装完成："+qqname+"："+qqnum);
										}
									}
								}

								// The comparison runs off the main thread and only reports through
								// versionHandler. Nothing is posted unless Util.isNewer ranks the
								// server version above the installed one. An installed version
								// textually equal to LowestVersion (e.g. "1.8" and "1.8") always
								// gets the optional dialog; otherwise a second isNewer call
								// between installed and lowest picks CHECK_VERSION or
								// UPDATA_IMEMIDETIALY.
								new Thread() {
									public void run() {
										Log.i("Vison", "--33--启动线程");
										Message msg = new Message();
										if (Util.isNewer(
												Util.versionNumbers(version),
												Util.versionNumbers(this_version))) {
											if (this_version
													.equals(lowestVersion)) {
												msg.arg1 = CHECK_VERSION;
												versionHandler
														.sendMessage(msg);
											} else {
												if (Util.isNewer(
														Util.versionNumbers(this_version),
														Util.versionNumbers(lowestVersion))) {
													Log.i("Vison",
															"--22--需要更新");
													msg.arg1 = CHECK_VERSION;
													versionHandler
															.sendMessage(msg);
												} else {
													Log.i("Vison",
															"--22--版本号过低");
													msg.arg1 = UPDATA_IMEMIDETIALY;
													versionHandler
															.sendMessage(msg);
												}
											}

										}
									};
								}.start();

							} else {
								LogUtils.showCenterToast(MainActivity3.this,
										"数据加载异常，请稍后再试！");
							}

						} else {
							String message = jsonObject.getString("Message");
							LogUtils.showCenterToast(MainActivity3.this, message);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Logs in with the saved account
	 */

	private void autoLogin() {
		// Needs both Phone and UserPass stored. A missing phone toasts that the user is not logged
		// in and a missing password toasts a timeout; both post message 1 so LoginState becomes
		// "false".
		String userId = DatasUtil.getUserInfo(this, "Phone");
		String userPass = DatasUtil.getUserInfo(this, "UserPass");
		String url = ServicePort.LOGIN;
		if (!userId.equals("")) {
			if (!userPass.equals("")) {
				AjaxParams params = new AjaxParams();
				params.put("LoginId", userId);
				params.put("LoginPwd", userPass);

				ApiClientUtil api = new ApiClientUtil();
				// The callback runs after the request finishes, so the avatar updates later
				// through hander rather than during onCreate.
				api.Post(this, url, params, new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Log.i("Main2","--错误信息：" + "errorNo:" + errorNo
										+ "--" + "strMsg:" + strMsg
										+ "--" + "trowable:" + t);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);

						String resp = t.toString();
						Log.v("Main2", "自动登录返回结果：" + resp);
						// An empty body posts message 1 and asks for a manual login. A
						// JSONException from parsing or a missing key is only printed, so nothing
						// is posted and LoginState keeps its old value.
						if(resp != null && !resp.equals(null) && !resp.equals("") && resp.length() > 0){
							try {
								JSONObject object = new JSONObject(resp);
								if(object != null && object.length() > 0){
									String code = object.getString("Code");
									String message = object.getString("Message");
									if (code.equals("0")) {
										JSONObject data = object
												.getJSONObject("Data");
										if (data != null && !data.equals("null") && !data.equals("") && data.length() > 0) {
											// All profile fields go into the "User" file in one
											// commit. The password stored is the one just sent,
											// not a value from the response. Province, City and
											// Industry are nested objects, each split into an _Id
											// key and a name key; if any key is missing the
											// exception skips the commit.
											sharedPreferences = getSharedPreferences(
													"User", MODE_PRIVATE);
											SharedPreferences.Editor editor = sharedPreferences.edit();

											editor.putString("Id",
													data.getString("Id"));
											editor.putString("ShareLink", data.getString("ShareLink"));
											editor.putString("Phone",
													data.getString("Phone"));
											editor.putString("UserPass",
													userPass);
											editor.putString("LoginState",
													"true");

											editor.putString("HeadImageUrl",
													data.getString("HeadImageUrl"));
											editor.putString("NickName",
													data.getString("NickName"));
											editor.putString("Sex",
													data.getString("Sex"));
											editor.putString("CompanyName",
													data.getString("CompanyName"));
											editor.putString("Province_Id", data
													.getJSONObject("Province")
													.getString("Id"));
											editor.putString("Province", data
													.getJSONObject("Province")
													.getString("Name"));

											editor.putString("City_Id", data
													.getJSONObject("City")
													.getString("Id"));
											editor.putString("City", data
													.getJSONObject("City")
													.getString("Name"));

											editor.putString("Industry_Id",
													data.getJSONObject(
															"Industry").getString(
															"Id"));
											editor.putString("Industry",
													data.getJSONObject(
															"Industry").getString(
															"Name"));
											editor.putString("AddFans", data
													.getString("AddFans"));

											// Replacing "T" with a space turns
											// "YYYY-MM-DDThh:mm:ss" into "YYYY-MM-DD hh:mm:ss".
											editor.putString(
													"RegisterDate",
													data.getString("RegisterDate")
															.replace("T", " ")
															.trim());

											editor.commit();

											// Posted only after commit(), so hander reads the
											// HeadImageUrl just written.
											hander.sendEmptyMessage(0);

										}
									} else {
										// A non-zero Code marks the login as failed and shows the
										// server's Message text.
										hander.sendEmptyMessage(1);
										LogUtils.showCenterToast(MainActivity3.this,
												message);
									}
								}else{
									hander.sendEmptyMessage(1);
									LogUtils.showCenterToast(MainActivity3.this,
											"自定登录失败，请手动登陆！");
									Log.e("Main2","请求响应失败，返回数据JSONObject is null");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							hander.sendEmptyMessage(1);
							LogUtils.showCenterToast(MainActivity3.this,
									"自定登录失败，请手动登陆！");
							Log.e("Main2","请求响应失败，返回数据resp is null");
						}
					}
				});
			} else {
				hander.sendEmptyMessage(1);
				LogUtils.showCenterToast(MainActivity3.this,
						"登录超时，请重新登录！");

			}
		} else {
			hander.sendEmptyMessage(1);
			LogUtils.showCenterToast(this, "您还未登录！");
		}

	}
	/**
	 * what 0 loads the stored avatar with the same cache-busting suffix as onResume and hides the
	 * login tip; what 1 records LoginState "false" through DatasUtil.
	 */
	private Handler hander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				String userImgUrl = DatasUtil.getUserInfo(MainActivity3.this,
						"HeadImageUrl")+"?temp="+System.currentTimeMillis();
				if (!TextUtils.isEmpty(userImgUrl)) {
					ImageLoader.getInstance().displayImage(userImgUrl,
							main_login_bt);
					main_login_text_tip.setVisibility(View.INVISIBLE);

				}
			} else if(msg.what == 1) {
				DatasUtil.changeUserInfo(MainActivity3.this, "LoginState", "false");
			}
		};
	};
	
	/**
	 * Loads banner items for the interaction screen. Each item maps Url to the image, Link to the
	 * target and Title to the caption; every failure is only logged and leaves banList as it was.
	 */
	private void getHeaderInfo(){
		final String url = ServicePort.GET_HUDONG_HEADER_INFO;
		ApiClientUtil api = new ApiClientUtil();
		api.Get(this, url, new AjaxCallBack<Object>() {
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e("Main", "网络请求失败。错误码:"+errorNo+",错误信息："+strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String resp = t.toString();
				Log.i("Main", "请求返回结果："+resp);
				if(resp != null && !resp.equals("") && !resp.equals("null") && resp.length() > 0){
					try {
						JSONObject object = new JSONObject(resp);
						if(object != null && object.length() > 0){
							String code = object.getString("Code");
							String message = object.getString("Message");
							if(code.equals("0")){
								JSONObject data = object.getJSONObject("Data");
								if(data != null && !data.equals("") && !data.equals("null") && data.length() > 0){
									JSONArray items = data.getJSONArray("Items");
									if(items != null && !items.equals("") && !items.equals("null") && items.length() > 0){
										for(int i = 0; i < items.length(); i ++){
											JSONObject item = items.getJSONObject(i);
											// Items with the needed keys become Banners in server
											// order; a missing key throws and stops the loop,
											// leaving the banners added so far in banList.
											if(item != null && !item.equals("") && !items.equals("null") && items.length() > 0){
												Banner ban = new Banner();
												
												String link = item.getString("Link");
												String url = item.getString("Url");
												String title = item.getString("Title");
												
												ban.setImgUrl(url);
												ban.setLinkUrl(link);
												ban.setTitle(title);
												
												banList.add(ban);
											}
										}
										Log.i("Main", "头信息封装成功！");
										
									}else{
										Log.e("Main", "数据加失败,返回的Items is null");
									}
								}else{
									Log.e("Main", "数据加失败,返回的data is null");
								}
							}else{
								Log.e("Main", "数据加失败,code is "+code+",message is "+message);
							}
						}else{
							Log.e("Main", "数据加失败，返回 json null");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Log.e("Main", "数据加失败，返回null");
				}
			}
		});
		
	}

}
