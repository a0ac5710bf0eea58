/*
 * Builds the user's profile tab from the "User" shared preferences and from server calls, and
 * routes every tap through one click listener. On each resume it reloads name, industry, city, sex
 * and avatar from preferences. It also fetches the points, collection and follow counts; each
 * callback stores its value in a field and posts a code to topHanlder, which sets the text. The
 * avatar flow goes from a popup to the camera or gallery, then the system crop screen, then an
 * AsyncTask multipart upload whose returned URL is saved and shown. Version checks run on
 * background threads and post arg1 codes to handler (badge only) or versionHandler (dialogs).
 */
package com.evdatix.zhufensuper.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weishang.momo.R;
import com.evdatix.zhufensuper.activity.CheckInRecordActivity;
import com.evdatix.zhufensuper.activity.FeedBackActivity;
import com.evdatix.zhufensuper.activity.HelpActivity;
import com.evdatix.zhufensuper.activity.LoginActivity;
import com.evdatix.zhufensuper.activity.MyAttentionActivity;
import com.evdatix.zhufensuper.activity.MyCollectionActivity;
import com.evdatix.zhufensuper.activity.MyHuDongActivity;
import com.evdatix.zhufensuper.activity.NewMsgActivity;
import com.evdatix.zhufensuper.activity.PassWordChangedActivity;
import com.evdatix.zhufensuper.activity.PersonalInformationActivity;
import com.evdatix.zhufensuper.bean.QQMassNum;
import com.evdatix.zhufensuper.broadcast.NetCheckUtil;
import com.evdatix.zhufensuper.connect.MyDialogListener;
import com.evdatix.zhufensuper.connect.MyVersionListener;
import com.evdatix.zhufensuper.connect.ServicePort;
import com.evdatix.zhufensuper.utils.ApiClientUtil;
import com.evdatix.zhufensuper.utils.DatasUtil;
import com.evdatix.zhufensuper.utils.DownLoadUtil;
import com.evdatix.zhufensuper.utils.ImageUtil;
import com.evdatix.zhufensuper.utils.LogUtils;
import com.evdatix.zhufensuper.utils.MD5Utils;
import com.evdatix.zhufensuper.utils.PictureManageUtil;
import com.evdatix.zhufensuper.utils.SysApplication;
import com.evdatix.zhufensuper.utils.SystemMsgUtil;
import com.evdatix.zhufensuper.utils.ToolsUtil;
import com.evdatix.zhufensuper.utils.Util;
import com.evdatix.zhufensuper.view.MyDialog;
import com.evdatix.zhufensuper.view.MyVersonDialog;
import com.evdatix.zhufensuper.view.RoundImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**我的页面*/

public class MineFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Log tag shared by the FAQ click and the three count requests.
	 */
	private String tag="mine";
	
	private RelativeLayout mine_title_bg_layout;
	private LinearLayout mine_right;
	private LinearLayout mine_my_collection_bt;
	private LinearLayout mine_my_attention_bt;
	private LinearLayout mine_rest_jifen;
	private RelativeLayout mine_signIn_record;
	private RelativeLayout mine_value_news;
	private RelativeLayout mine_product_show;
	private RelativeLayout mine_hudong;
	private RelativeLayout mine_using_state;
	private RelativeLayout mine_my_information;
	private RelativeLayout mine_commen_question;
	private RelativeLayout mine_change_password;
	private RelativeLayout mine_feedback;
	private RelativeLayout mine_version_update;
	private TextView app_versionName;
	private ImageView vison_view;
	private Button mine_user_exit_bt;
	private MyDialog myDialog;
	private Intent intent;
	private TextView mine_qq_mass_t;
	private SharedPreferences preferences;
	
	private TextView my_remine_jifen;//剩余积分
	private TextView mine_my_collecttion;// 收藏数量
	private TextView mine_my_attention;// 关注数量
	/**
	 * Shown until a count request succeeds; a reply whose Data is empty or the text "null" keeps
	 * the previous value rather than resetting it.
	 */
	private String myCollecttionCount = "0";
	private String myJiFen = "0";
	private String myFollowCount = "0";
	
	private RoundImageView mine_user_header_img;//用户头像图片
	private ImageView sex_img;//性别
	private TextView mine_industry;//行业
	private TextView mine_loction;//所在地
	private TextView mine_user_name;//用户名
	private LinearLayout mine_freame_jcly;
	
	/**弹出图片选择窗口的变量*/
	private Button take_photos_bt;//拍照按钮
	private Button getpic_from_sd;//从存储卡选择照片
	private Button change_head_cancle_bt;//取消按钮
	private PopupWindow headChangePopupWindow;
	private LinearLayout change_head_dimiss;//退出窗口
	
	// 使用照相机拍照获取图片
	private static final int PHOTO_REQUEST_CAREMA = 1;
	// 使用相册中的图片
	private static final int PHOTO_REQUEST_GALLERY = 2;
	// 裁剪结果
	private static final int PHOTO_REQUEST_CUT = 3;
	// 临时照片路径
	private File tempFile;
	// 照片名称
	private static final String PHOTO_FILE_NAME = "header_img" + ".png";
	/**
	 * Codes carried in Message.arg1, not in request codes, so NEW_VISON sharing the value 3 with
	 * PHOTO_REQUEST_CUT never collides.
	 */
	private int NEW_VISON = 3;//有新版本
	private int IS_NEWEST_VERSION = 4;//是新版本
	private int CHECK_VERSION = 5;//检查版本信息
	/**
	 * Sent both when the server says the installed version is below the lowest allowed and when
	 * the version request fails with 404; versionHandler then shows a dialog whose buttons both
	 * end the app.
	 */
	private int UPDATA_IMEMIDETIALY = -1;
	
	/**
	 * Receives the result posted by the checkVison thread on the main thread. A newer server
	 * version shows the badge and makes the update row clickable. An up-to-date result hides the
	 * badge and makes the row unclickable, so getVison cannot be started from it.
	 */
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == NEW_VISON) {
				mine_version_update.setClickable(true);
				vison_view.setVisibility(View.VISIBLE);
			} else if (msg.arg1 == IS_NEWEST_VERSION) {
				mine_version_update.setClickable(false);
				vison_view.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Runs on the main thread and only reads the field the sending callback has already assigned:
	 * what 1 is points, 2 is collections, 3 is follows. For example, myCollecttionCount "12" is
	 * shown as "12篇".
	 */
	private Handler topHanlder = new Handler(){// 个人积分，收藏，关注
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				my_remine_jifen.setText(myJiFen);
				
				break;

			case 2:
				mine_my_collecttion.setText(myCollecttionCount+"篇");
				break;
			case 3:
				mine_my_attention.setText(myFollowCount+"人");
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// mineView must run before checkVison because the version handler touches vison_view and
		// mine_version_update. User data is loaded in onResume, not here, so it refreshes each
		// time the tab returns.
		View view = inflater.inflate(R.layout.fragment_mine, null);
		mineView(view);
		checkVison();
		return view;
	}
	
	private void mineView(View view) {
		//积分布局
		mine_title_bg_layout = (RelativeLayout) view.findViewById(R.id.mine_title_bg_layout);//topLayout
		// The header spans the screen width, and its height comes from ImageUtil.getMineHeight,
		// the same value that sizes the avatar below.
		mine_title_bg_layout.getLayoutParams().width = ImageUtil.getScreenWidth(getActivity());
		mine_title_bg_layout.getLayoutParams().height = ImageUtil.getMineHeight(getActivity());
		
		mine_user_header_img = (RoundImageView) view.findViewById(R.id.mine_user_header_img);
		// The avatar is a square whose side is the header height divided by 1.8, truncated to int;
		// a 360 px header gives a 200 px avatar. The 10 margin is in raw pixels.
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams((int)(ImageUtil.getMineHeight(getActivity())/1.8), (int)(ImageUtil.getMineHeight(getActivity())/1.8));
		lParams.addRule(RelativeLayout.CENTER_VERTICAL);
		lParams.setMargins(10, 0, 0, 0);
		mine_user_header_img.setLayoutParams(lParams);
		mine_freame_jcly = (LinearLayout) view.findViewById(R.id.mine_freame_jcly);
		mine_freame_jcly.getLayoutParams().height = ImageUtil.getImageHeight(getActivity(), 5);
		mine_user_name = (TextView) view.findViewById(R.id.mine_user_name);
		mine_industry = (TextView) view.findViewById(R.id.mine_industry);
		mine_loction = (TextView) view.findViewById(R.id.mine_loction);
		sex_img = (ImageView) view.findViewById(R.id.sex_img);
		
		mine_right = (LinearLayout) view.findViewById(R.id.mine_right);//右上角
		mine_my_collection_bt = (LinearLayout) view.findViewById(R.id.mine_my_collection_bt);//我的收藏
		mine_my_attention_bt = (LinearLayout) view.findViewById(R.id.mine_my_attention_bt);//我的关注
		mine_rest_jifen = (LinearLayout) view.findViewById(R.id.mine_rest_jifen);//剩余积分
		
		my_remine_jifen = (TextView) view.findViewById(R.id.my_remine_jifen);
		mine_my_collecttion = (TextView) view.findViewById(R.id.mine_my_collecttion);
		mine_my_attention = (TextView) view.findViewById(R.id.mine_my_attention);
		
		mine_signIn_record = (RelativeLayout) view.findViewById(R.id.mine_signIn_record);//签到记录
		mine_value_news = (RelativeLayout) view.findViewById(R.id.mine_value_news);//最新消息
		mine_hudong = (RelativeLayout) view.findViewById(R.id.mine_hudong);//我的互动
		mine_product_show = (RelativeLayout) view.findViewById(R.id.mine_product_show);//我的商机
		mine_using_state = (RelativeLayout) view.findViewById(R.id.mine_using_state);//使用状态
		
		mine_my_information = (RelativeLayout) view.findViewById(R.id.mine_my_information);//我的资料		
		mine_commen_question = (RelativeLayout) view.findViewById(R.id.mine_commen_question);//常见问题
		mine_change_password = (RelativeLayout) view.findViewById(R.id.mine_change_password);//修改密码
		mine_feedback = (RelativeLayout) view.findViewById(R.id.mine_feedback);//意见反馈
		mine_version_update = (RelativeLayout) view.findViewById(R.id.mine_version_update);//版本更新
		vison_view = (ImageView) view.findViewById(R.id.vison_view);
		app_versionName = (TextView) view.findViewById(R.id.app_versionName);
		// Label shows the installed version name, the same value the version checks compare
		// against the server.
		app_versionName.setText("当前版本："+Util.getVersionName(getActivity()));
		
		mine_user_exit_bt = (Button) view.findViewById(R.id.mine_user_exit_bt);// 退出
		
		mine_qq_mass_t = (TextView) view.findViewById(R.id.mine_qq_mass_t);
		
		// This fragment is the listener for these rows and also for the popup buttons created in
		// headChagePopup, so onClick handles both sets of ids.
		mine_user_header_img.setOnClickListener(this);//设置头像
		mine_right.setOnClickListener(this);
		mine_my_collection_bt.setOnClickListener(this);
		mine_my_attention_bt.setOnClickListener(this);
		
		mine_signIn_record.setOnClickListener(this);
		mine_value_news.setOnClickListener(this);
		mine_product_show.setOnClickListener(this);
		mine_hudong.setOnClickListener(this);
		mine_using_state.setOnClickListener(this);
		
		mine_my_information.setOnClickListener(this);
		mine_commen_question.setOnClickListener(this);
		mine_change_password.setOnClickListener(this);
		mine_feedback.setOnClickListener(this);
		mine_version_update.setOnClickListener(this);
		mine_user_exit_bt.setOnClickListener(this);
		mine_rest_jifen.setOnClickListener(this);
	}
	
	/**点击事件*/
	@Override
	public void onClick(View v) {
		// Rows that need no login or network check open their activity directly; only the avatar,
		// points and logout rows test login first.
		switch (v.getId()) {
		case R.id.mine_user_header_img://设置头像
			// Changing the avatar needs both a network connection and a logged-in user; without
			// login the user is sent to LoginActivity and no popup is built.
			if (NetCheckUtil.isOpenNetwork(getActivity())) {
				if (DatasUtil.isLogin(getActivity())) {
					getHeadPopup();
					// getHeadPopup guarantees headChangePopupWindow is non-null before it is shown
					// anchored below the avatar.
					headChangePopupWindow.showAsDropDown(v);
				} else {
					ToolsUtil.activitySkip(getActivity(), LoginActivity.class,false);
				}
			} else {
				LogUtils.showCenterToast(getActivity(), getResources().getString(R.string.network_condition));
			}
			
			break;
		case R.id.mine_right://右上角我的资料
			ToolsUtil.activitySkip2(getActivity(), PersonalInformationActivity.class, false);
			
			break;
		case R.id.mine_rest_jifen://我的积分
			if (DatasUtil.isLogin(getActivity())) {
				Intent intent = new Intent(getActivity(),HelpActivity.class);
				intent.putExtra("Title","积分说明");
				// The help page URL carries the stored user Id as userId, so the page is specific
				// to this user.
				intent.putExtra("Url","http://api.vendor.example/Help/Jifen?app=zfsq&userId="+DatasUtil.getUserInfo(getActivity(), "Id"));
				startActivity(intent);
			} else {
				ToolsUtil.activitySkip(getActivity(), LoginActivity.class,false);
			}
			
			break;
		case R.id.mine_my_collection_bt://我的收藏
				ToolsUtil.activitySkip2(getActivity(), MyCollectionActivity.class, false);
			
			break;
		case R.id.mine_my_attention_bt://我的关注
				ToolsUtil.activitySkip2(getActivity(), MyAttentionActivity.class, false);
			
			break;
		case R.id.mine_my_information://我的资料
			ToolsUtil.activitySkip2(getActivity(), PersonalInformationActivity.class, false);
			
			break;
		case R.id.mine_hudong://我的互动
				ToolsUtil.activitySkip2(getActivity(), MyHuDongActivity.class, false);
			
			break;
		case R.id.mine_signIn_record:// 签到记录
				ToolsUtil.activitySkip2(getActivity(), CheckInRecordActivity.class, false);
			
			break;
		case R.id.mine_value_news:// 价值消息
				ToolsUtil.activitySkip3(getActivity(), NewMsgActivity.class, false);
			
			break;
			
		case R.id.mine_commen_question:// 常见问题
			String url2 = "http://api.vendor.example/QA?f=m";
			intent = new Intent();
			intent.putExtra("Title", "常见问题");
			intent.putExtra("Url",url2); 
			intent.setClass(getActivity(), HelpActivity.class);
			Log.i(tag,"点击了常见问题：" + url2);
			startActivity(intent);
			
			
			break;
		case R.id.mine_feedback:// 意见反馈
				 intent = new Intent();
				intent.setClass(getActivity(), FeedBackActivity.class);

				// The feedback screen always receives the "QQList" key with a null value.
				Bundle bunlde = new Bundle();
				bunlde.putSerializable("QQList", null);
				
				intent.putExtras(bunlde);
				startActivity(intent);
			
			break;
		case R.id.mine_change_password://修改密码
				ToolsUtil.activitySkip(getActivity(), PassWordChangedActivity.class, false);
			
			break;
		case R.id.mine_version_update:// 更新版本
			if (NetCheckUtil.isOpenNetwork(getActivity())) {
				// Reached only while the row is clickable, which handler controls after
				// checkVison; getVison can show the optional or the forced update dialog.
				getVison();
			} else {
				LogUtils.showCenterToast(getActivity(), getResources().getString(R.string.network_condition));
			}
			
			break;
			
		case R.id.mine_user_exit_bt:// 退出当前用户
			if (NetCheckUtil.isOpenNetwork(getActivity())) {
				if (DatasUtil.isLogin(getActivity())) {
					// Only the confirm button logs out. It clears stored data through userExit,
					// resets the main activity exit state and opens LoginActivity; the other
					// button just closes the dialog.
					myDialog = new MyDialog(getActivity(),getResources().getString(R.string.make_sure_exit), R.style.Mydialog,new MyDialogListener() {
						@Override
						public void onClick(View view) {
							switch (view.getId()) {
							case R.id.dialog_button1:
								userExit();
								LogUtils.showCenterToast(getActivity(), "退出成功");
								DatasUtil.changeMainActivityExitState(getActivity(), false);
								ToolsUtil.activitySkip(getActivity(), LoginActivity.class,true);
								myDialog.dismiss();
								break;
							case R.id.dialog_button2:
								myDialog.dismiss();
								break;
							}
						}
					});
					myDialog.show();
				} else {
					LogUtils.showCenterToast(getActivity(), "您还没有登录,请登录");
					ToolsUtil.activitySkip(getActivity(), LoginActivity.class,false);
				}
			} else {
				LogUtils.showCenterToast(getActivity(), getResources().getString(R.string.network_condition));
			}
			
			
			break;
		// The ids below belong to the popup. Picking a source launches the camera or gallery first
		// and then dismisses the popup.
		case R.id.change_head_dimiss:
			headChangePopupWindow.dismiss();
			break;
		case R.id.take_photos_bt:
			takePhotos();
			headChangePopupWindow.dismiss();
			break;
		case R.id.getpic_from_sd:
			getFromCd();
			headChangePopupWindow.dismiss();
			break;
		case R.id.change_head_cancle_bt:
			headChangePopupWindow.dismiss();
			break;

		default:
			break;
		}
	}
	/*****************************************************设置头像**************************************************/
	//更改头像的弹出选择框（拍照，从内存中选择，和取消按钮）
	private void getHeadPopup() {
		// The popup is built once and reused. Later calls dismiss any showing instance so the
		// caller's showAsDropDown opens it again without inflating a new layout.
		if (headChangePopupWindow!=null) {
			headChangePopupWindow.dismiss();
		}else {
			headChagePopup();
		}
	}
	public void headChagePopup(){
		View headPopup = LayoutInflater.from(getActivity()).inflate(R.layout.popup_change_headimg,null);
		
		take_photos_bt = (Button)headPopup.findViewById(R.id.take_photos_bt);
		getpic_from_sd = (Button)headPopup.findViewById(R.id.getpic_from_sd);
		change_head_cancle_bt = (Button)headPopup.findViewById(R.id.change_head_cancle_bt);
		change_head_dimiss = (LinearLayout) headPopup.findViewById(R.id.change_head_dimiss);
		
		take_photos_bt.setOnClickListener(this);
		getpic_from_sd.setOnClickListener(this);
		change_head_cancle_bt.setOnClickListener(this);
		change_head_dimiss.setOnClickListener(this);
		
		// The window fills the parent and is focusable. A background drawable is set so that
		// touches outside it and the back key can dismiss the PopupWindow.
		headChangePopupWindow = new PopupWindow(headPopup,LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		headChangePopupWindow.setFocusable(true);
		headChangePopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	/**
	 * The camera writes its full image to tempFile in the external storage root, not into the
	 * result intent. Because of this tempFile is kept in a field for the crop step, and nothing
	 * happens without mounted storage.
	 */
	private void takePhotos() {
		// 调用照相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {// 如果存在SD卡，存储到SD卡中
			tempFile = new File(Environment.getExternalStorageDirectory(),
					PHOTO_FILE_NAME);
			Uri uri = Uri.fromFile(tempFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
		} else {
			Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void getFromCd() {// 从内存中获取照片
		// 调用系统相册
				Intent intent = new Intent(Intent.ACTION_PICK);
				// Any image type may be picked; the chosen Uri comes back in onActivityResult
				// under PHOTO_REQUEST_GALLERY.
				intent.setType("image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}
	
	/**
	 * Chains camera or gallery into crop and crop into upload. A gallery result is cropped
	 * whenever data is non-null, whatever the resultCode. A camera result is cropped only on
	 * RESULT_OK, so a cancelled capture stops here.
	 */
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PHOTO_REQUEST_GALLERY) {// 相册
			if (data != null) {
				// 得到图片的Uri
				Uri uri = data.getData();
				Log.e("图片路径？？",""+data.getData());
				crop(uri);// 系统相册需要调用系统裁剪
			}
		} else if (requestCode == PHOTO_REQUEST_CAREMA && resultCode == Activity.RESULT_OK) {// 相机，取消时不裁剪
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// Crops the file the camera wrote, because the capture intent returns no image
				// data when EXTRA_OUTPUT is set.
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) {// 系统裁剪
			// A cancelled crop returns null data, so no upload starts, but the temp photo is still
			// removed below.
			if (data != null) {
				// 获取返回数据
				Bitmap bitmap = data.getParcelableExtra("data");
				// 上传图片到服务器
				upload(PictureManageUtil.resizeBitmap(bitmap, 160, 160),headUrl());//上传头像
			}
			// Runs after every crop result so the camera file on external storage never lingers;
			// it is absent when the image came from the gallery.
			try {
				// 系统裁剪完成后删除拍照时候生成的tempFile文件
				if (tempFile != null && tempFile.exists()) {
					tempFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	// 调用系统裁剪
	private void crop(Uri uri) {
		// Asks for a square crop of 200 by 200. With return-data true the bitmap comes back in the
		// result intent's "data" extra, which is what onActivityResult reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	
	/**
	 * Header values are computed on the calling thread before the task starts. The ts header and
	 * the sign input share the same millisecond timestamp, so the receiver can pair them.
	 */
	private void upload(Bitmap bitmap,final String path) {
		String temp = System.currentTimeMillis()+"";
		// sign is the MD5 of the fixed prefix joined with the timestamp; for timestamp T the input
		// is that prefix, a hyphen, then T.
		String sign = MD5Utils.toMd5("SIGN_SECRET_PLACEHOLDER-"+temp);
		String deviceId = SystemMsgUtil.getSingleKey(getActivity());
		
		// Parallel arrays: headerName[i] is sent with headerValue[i], so both must keep the same
		// length and order, five entries each.
		final String[] headerName = {
				"ZFSQAndroid",
				"ts",
				"sign",
				"DeviceId",
				"debug"
		};
		
		final String[] headerValue = {
				"Android",
				temp,
				sign,
				deviceId,
				"true"
		};
		new AsyncTask<Bitmap,Void,String>() {
			
			ProgressDialog progressDialog;
			
			@Override
			protected void onPreExecute() {
			// The dialog cannot be dismissed by an outside touch; it stays up until onPostExecute.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("正在和服务器通信中……");
			progressDialog.show();
			};

			@Override
			protected String doInBackground(Bitmap... params) {

			try {

			// The bitmap is written as a PNG to a fixed cache path, so each upload overwrites the
			// same photo.png. The file is deleted only after a 200 reply.
			File dirFile = new File("/mnt/sdcard/android/cache");
			if (!dirFile.exists()) {
			dirFile.mkdirs();
			}
			File file = new File(dirFile,"photo.png");

			FileOutputStream out = new FileOutputStream(file);
			// If compression fails, no request is made and the task returns null, which
			// onPostExecute reports as an upload failure.
			boolean b = params[0].compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();

			if(b){
			System.out.println("保存图片成功");

			HttpClient client = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(path);

			MultipartEntity entity = new MultipartEntity();

			// Sent unchanged as the acc form part with every upload.
			String miUserName = "GuKDdJVZXBpjrX3JmumCDkgIzjlGcEfpy9ty+Gpwt5fNDopuM1KqNMTmMy0eflplRoJFj8A0tw4e66ib+wfPB7YXxSk836s+yk7MvrmF289u5o2nBzb+roEGZhEjlmCGheXgC4EBWcHqR2Sp+lVzQLE/yELJE9uXG1YKQuYqvpY=";
			entity.addPart("acc", new StringBody(miUserName));

			entity.addPart("ext", new StringBody("png"));

			entity.addPart("img", new FileBody(file));

			// Headers are set on the POST before the entity; the order of setting does not matter
			// to HttpPost.
			for(int i = 0; i < headerName.length; i++) {
			httpPost.setHeader(headerName[i], headerValue[i]);
			}

			httpPost.setEntity(entity);

			HttpResponse response = client.execute(httpPost);

			// Any status other than 200 skips reading the body. The connection manager is shut
			// down after this block and the method returns null.
			if (response.getStatusLine().getStatusCode() == 200) {

			InputStream in = response.getEntity().getContent();

			byte[] buffer = new byte[1024];

			int len = 0;

			// 读完整个响应再按 UTF-8 解码，多字节字符不会被截断
			ByteArrayOutputStream stringBuffer = new ByteArrayOutputStream();

			while(true){

			len = in.read(buffer);

			if(len == -1){
			break;
			}

			stringBuffer.write(buffer, 0, len);

			}
			in.close();
			// Shutting down the manager releases the connection created for this single upload; a
			// new client is made per call.
			client.getConnectionManager().shutdown();

			System.out.println("stringBuffer = " + stringBuffer.toString("utf-8").trim());

			file.delete();

			// The returned body is trimmed so that surrounding whitespace does not break the JSON
			// parsing in onPostExecute.
			return stringBuffer.toString("utf-8").trim();

			}
			client.getConnectionManager().shutdown();

			}

			} catch (Exception e) {
			e.printStackTrace();
			}

			return null;

			}
			@Override
			protected void onPostExecute(String result) {
			// The dialog is dismissed before the detach check so it never stays on screen when the
			// fragment is gone.
			progressDialog.dismiss();
			if (getActivity() == null) {// 页面已离开
			return;
			}
			if(!TextUtils.isEmpty(result)){
			try {
			JSONObject jsonObject = new JSONObject(result);
			Log.i("upload", "上传头像返回对象"+jsonObject);
			// The reply is expected as {Code, Data, Message}. Code "0" with a non-empty Data path
			// updates the avatar everywhere; Code "0" with an empty path does nothing. A missing
			// key throws JSONException and shows the failure toast.
			if (jsonObject!=null&&jsonObject.length()>0) {
				String code = jsonObject.getString("Code");
				String imagePath = jsonObject.getString("Data");
				if (code!=null&&code.equals("0")) {
					if (imagePath!=null&&!imagePath.equals("")) {
						// Appending the current time as temp gives ImageLoader a new URI, so it
						// loads the new picture instead of the cached one even if the server path
						// is unchanged.
						ImageLoader.getInstance().displayImage(imagePath+"?temp="+System.currentTimeMillis(), mine_user_header_img);
						uploadImageUrl(imagePath);
						LogUtils.showCenterToast(getActivity(), jsonObject.getString("Message"));
						// Passes the same path to AddFansFragment so its header image matches this
						// one.
						AddFansFragment.showHeaderImg(imagePath);
					}
				} else {
					LogUtils.showCenterToast(getActivity(), jsonObject.getString("Message"));
				}
				
			} else {
				LogUtils.showCenterToast(getActivity(), "头像上传失败，请稍后再试！");

			}
			
			} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.showCenterToast(getActivity(), "头像上传失败，请稍后再试！");
			}
			} else {
			Toast.makeText(getActivity(),"上传失败",Toast.LENGTH_SHORT).show();
			}

			}
		}.execute(bitmap);
	}
	
	public String headUrl(){//上传头像的带用户id的地址
		// The user Id is appended directly to the upload base; an Id of "42" makes the path end in
		// "42".
		String path = ServicePort.UPLOAD_HEADIMAGE+DatasUtil.getUserInfo(getActivity(), "Id");
		Log.i("Mine", "图片上传地址--->>"+path);
		return path;
	}
	
	/********************保存头像地址***********************/
	private void uploadImageUrl(String imagePath){
		// Written to the HeadImageUrl key that getDataUpdate reads, so the new avatar survives the
		// next resume.
		preferences = getActivity().getSharedPreferences("User", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("HeadImageUrl", imagePath);
		editor.commit();
	}
	
	/**
	 * Empty preference values fall back to fixed placeholder texts and a default avatar. Sex "1"
	 * and "2" pick the icons; any other value leaves sex_img as it was.
	 */
	private void getDataUpdate(){//获取登录后用户的资料信息
		preferences = getActivity().getSharedPreferences("User", Activity.MODE_PRIVATE);
		String nickName = preferences.getString("NickName", "");
		String industry = preferences.getString("Industry", "");
		String location = preferences.getString("City", "");
		String headerUrl = preferences.getString("HeadImageUrl", "");
		String sex = preferences.getString("Sex", "");//1：男，2女
		
		Log.i("Mine", "nickName"+nickName+"---industry"+industry+"----location"+location+"---sex"+sex);
		
		if (headerUrl.equals("")) {//填充头像信息
			mine_user_header_img.setImageResource(R.drawable.lutpi2);
		} else {
			// The time from Util.getCurrentTimeTop10 is added as temp so the image cache does not
			// serve a stale avatar.
			ImageLoader.getInstance().displayImage(headerUrl+"?temp="+Util.getCurrentTimeTop10(), mine_user_header_img);
		}
		if (!nickName.equals("")&&!nickName.equals(null)) {//昵称
			mine_user_name.setText(nickName);
		} else {
			mine_user_name.setText("爆粉粉丝");
		}
		if (!industry.equals("")&&!industry.equals(null)) {//行业
			mine_industry.setText(industry);
		} else {
			mine_industry.setText("运营  | 淘宝");
		}
		if (!location.equals("")&&!location.equals(null)) {
			mine_loction.setText(location);
		} else {
			mine_loction.setText("北京");
		}
		if (sex.equals("1")) {
			sex_img.setImageResource(R.drawable.sex_man);
		} else if(sex.equals("2")) {
			sex_img.setImageResource(R.drawable.sex_woman);
		}
		
		List<QQMassNum> qqlist = null;
		if (qqlist!=null&&qqlist.size()>0) {
			mine_qq_mass_t.setText("交流:"+qqlist.get(qqlist.size()-1).getName()+qqlist.get(qqlist.size()-1).getNum());
		}
	}
	
	/** 版本更新*/
	private void checkVison(){
		// Runs once per view creation and only drives the badge through handler. A failed request
		// is ignored. It also stores the server version name and update log, which the dialogs
		// built in versionHandler display.
		String url = ServicePort.VISON_STATE;
		ApiClientUtil api = new ApiClientUtil();
		api.Get(getActivity(), url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
			@Override
			public void onSuccess(Object t) {
				Log.i("Vison", "--获取服务器版本信息--"+t.toString());
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(t.toString());
					if (jsonObject!=null&&jsonObject.length()>0) {
						if (jsonObject.getString("Code").equals("0")) {//Code为0，返回结果正确
							JSONObject data = jsonObject.getJSONObject("Data");
							if (data!=null&&data.length()>0) {
								final String version = data.getString("Version");
								final String this_version = Util.getVersionName(getActivity());
								final String discrible = data.getString("UpdateLog");
								newVersionName = version;
								versionDiscrible = discrible;
								// The comparison runs on a new thread and reports through handler,
								// which was created on the main thread, so the view changes happen
								// there.
								new Thread(){
									public void run() {
										Log.i("Vison", "--33--启动线程");
										Message msg=new Message();
										if(Util.isNewer(Util.versionNumbers(version), Util.versionNumbers(this_version))){
											Log.i("Vison", "--22--版本号不同");
											msg.arg1=NEW_VISON;
											handler.sendMessage(msg);
										}else{
											Log.i("Vison", "--11--版本号相同");
											msg.arg1=IS_NEWEST_VERSION;
											handler.sendMessage(msg);
										}
										
										Log.i("Vison", "--33--启动线程");
									};
								}.start();
							} else {
								LogUtils.showCenterToast(getActivity(), "数据加载异常，请稍后再试！");
							}
							
						} else {//其他情况信息提示
							LogUtils.showCenterToast(getActivity(), jsonObject.getString("Message"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Shared by checkVison and getVison: both write newVersionName and versionDiscrible before
	 * posting, and versionHandler reads them when building the dialog.
	 */
	private MyVersonDialog myVersonDialog ;
	private String newVersionName;
	private String versionDiscrible;
	
	private MyDialog verDialog;

	/**
	 * CHECK_VERSION shows the optional update dialog, where download and close both just dismiss.
	 * UPDATA_IMEMIDETIALY shows a dialog where either button ends the app through SysApplication,
	 * after starting the download if chosen.
	 */
	private Handler versionHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == CHECK_VERSION) {
				// 版本信息对话框
				myVersonDialog = new MyVersonDialog(getActivity(), newVersionName, versionDiscrible, new MyVersionListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.version_button1:
							LogUtils.showCenterToast(getActivity(), "开始后台下载，请稍后！");
							myVersonDialog.dismiss();
							DownLoadUtil.downloadVersionApk(getActivity(),"https://api.vendor.example/Download/Android?App=ZFSQ");
							
							break;
							
						case R.id.version_button2:
							myVersonDialog.dismiss();
							break;
						}
					}
				},getActivity());
				myVersonDialog.show();
			} else if (msg.arg1 == UPDATA_IMEMIDETIALY) {
				verDialog = new MyDialog(getActivity(), R.style.verThreme, new MyDialogListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.dialog_button1:
							LogUtils.showCenterToast(getActivity(), "开始后台下载，请稍后！");
							DownLoadUtil.downloadVersionApk(getActivity(),"https://api.vendor.example/Download/Android?App=ZFSQ");
							verDialog.dismiss();
							SysApplication.getInstance().exit();
							break;
						case R.id.dialog_button2:
							verDialog.dismiss();
							SysApplication.getInstance().exit();
							break;
						}
					}
				},"当前版本过低，请更新后再使用！","立即更新","取消");
				verDialog.show();
			}
		}
	};
	
	/**
	 * A 404 failure is treated as a forced update. On success, nothing is posted unless isNewer
	 * reports the server version above the installed one. When it does, an installed version equal
	 * to LowestVersion, or one isNewer places above it, gets the optional dialog, and anything
	 * else gets the forced one.
	 */
	public void getVison(){
		final String url = ServicePort.VISON_STATE;
		ApiClientUtil api = new ApiClientUtil();
		api.Get(getActivity(), url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.i("Main2", "--错误信息：errorNo:"+errorNo+"--strMsg:"+strMsg+"--trowable:"+t);
				if (errorNo == 404) {
					Message msg=new Message();
					msg.arg1=UPDATA_IMEMIDETIALY;
					versionHandler.sendMessage(msg);
				}
				
			}
			@Override
			public void onSuccess(Object t) {
				Log.i("Vison", "--获取服务器版本信息--"+t.toString());
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(t.toString());
					if (jsonObject!=null&&jsonObject.length()>0) {
						if (jsonObject.getString("Code").equals("0")) {//Code为0，返回结果正确
							JSONObject data = jsonObject.getJSONObject("Data");
							if (data!=null&&data.length()>0) {
								final String version = data.getString("Version");
								final String discrible = data.getString("UpdateLog");
								final String lowestVersion = data.getString("LowestVersion");
								final String this_version = Util.getVersionName(getActivity());
								newVersionName = version;
								versionDiscrible = discrible;
								Log.i("Vison", "获取的服务器版本信息："+version+"--本地版本信息："+this_version);
								new Thread(){
									public void run() {
										Log.i("Vison", "--33--启动线程");
										Message msg=new Message();
										if(Util.isNewer(Util.versionNumbers(version), Util.versionNumbers(this_version))){
											//需要更新
											if (this_version.equals(lowestVersion)) {
												msg.arg1=CHECK_VERSION;
												versionHandler.sendMessage(msg);
											} else {
												if(Util.isNewer(Util.versionNumbers(this_version), Util.versionNumbers(lowestVersion))){
													Log.i("Vison", "--22--需要更新");
													msg.arg1=CHECK_VERSION;
													versionHandler.sendMessage(msg);
												}else{
													Log.i("Vison", "--22--版本号过低");
													msg.arg1=UPDATA_IMEMIDETIALY;
													versionHandler.sendMessage(msg);
												}
											}
										}
										
									};
								}.start();
							} else {
								LogUtils.showCenterToast(getActivity(), "数据加载异常，请稍后再试！");
							}
							
						} else {//其他情况信息提示
							LogUtils.showCenterToast(getActivity(), jsonObject.getString("Message"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void getMyCollectCount(String userId){
		// The count endpoint receives the id as a userId query value appended to the ServicePort
		// prefix.
		String url = ServicePort.GET_COLLECTTION_COUNT+ "userId="+userId;
		ApiClientUtil api = new ApiClientUtil();
		api.Get(getActivity(), url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e(tag, "网络请求失败。错误码："+errorNo+"，错误信息："+strMsg);
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String resp = t.toString();
				Log.v(tag,"请求网络返回结果："+resp);
				// The body must be non-empty and not the text "null" before parsing. Only Code "0"
				// posts message 2, and it does so even when Data is blank, so the text shows the
				// kept value.
				if (resp!=null&&!resp.equals("null")&&!resp.equals("")&&resp.length()>0) {
					JSONObject object;
					try {
						object = new JSONObject(resp);
						String code = object.getString("Code");
						if(code.equals("0")){
							String count = object.getString("Data");
							Log.v(tag,"--返回的 Data is "+count);
							if (count!=null&&!count.equals("")&&!count.equals("null")&&count.length()>0) {
								myCollecttionCount = count;
							}
							topHanlder.sendEmptyMessage(2);
						}else {
							Log.e(tag, "Data 不存在,code is "+code+",error mssage is "+object.getString("Message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					Log.e(tag, "返回结果为null");
				}
			}
		});
	}
	
	/**
	 * Same flow as getMyCollectCount, but the result is stored in myFollowCount and posted as
	 * message 3.
	 */
	private void getMyFollowsCount(String userId){
		String url = ServicePort.GET_FOLLOWS_COUNT + "userId="+userId;
		ApiClientUtil api = new ApiClientUtil();
		api.Get(getActivity(), url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e(tag, "网络请求失败。错误码："+errorNo+"，错误信息："+strMsg);
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String resp = t.toString();
				if (resp!=null&&!resp.equals("null")&&!resp.equals("")&&resp.length()>0) {
					JSONObject object;
					try {
						object = new JSONObject(resp);
						
						String code = object.getString("Code");
						if(code.equals("0")){
							String count = object.getString("Data");
							if (count!=null&&!count.equals("")&&!count.equals("null")&&count.length()>0) {
								myFollowCount = count;
							}
							topHanlder.sendEmptyMessage(3);
						}else {
							Log.e(tag, "Data 不存在,code is "+code+",error mssage is "+object.getString("Message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					Log.e(tag, "返回结果为null");
				}
			}
		});
	}
	
	private void getAccountPoint(String userId){
		// Unlike the two count requests, the id is appended with no "userId=" name, so the points
		// prefix must already end where the id belongs.
		String url = ServicePort.GET_ACCOUNT_POINTS + userId;
		ApiClientUtil api = new ApiClientUtil();
		api.Get(getActivity(), url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e(tag, "网络请求失败。错误码："+errorNo+"，错误信息："+strMsg);
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String resp = t.toString();
				if (resp!=null&&!resp.equals("null")&&!resp.equals("")&&resp.length()>0) {
					JSONObject object;
					try {
						object = new JSONObject(resp);
						
						String code = object.getString("Code");
						if(code.equals("0")){
							String count = object.getString("Data");
							if (count!=null&&!count.equals("")&&!count.equals("null")&&count.length()>0) {
								myJiFen = count;
							}
							// Posted even when Data is blank, in which case the previous myJiFen,
							// "0" at first, is shown again.
							topHanlder.sendEmptyMessage(1);
						}else {
							Log.e(tag, "Data 不存在,code is "+code+",error mssage is "+object.getString("Message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					Log.e(tag, "返回结果为null");
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The preference-backed fields are filled first. The three requests then run independently
		// and may finish in any order, since each writes its own field and its own topHanlder
		// code.
		getDataUpdate();//获取用户资料更新
		getAccountPoint(DatasUtil.getUserInfo(getActivity(),"Id"));
		getMyCollectCount(DatasUtil.getUserInfo(getActivity(),"Id"));
		getMyFollowsCount(DatasUtil.getUserInfo(getActivity(),"Id"));
	}
	
	/**
	 * Called from the logout dialog before LoginActivity opens. It clears stored user data, fans
	 * load info and limit info, then sets the avatar background to the default picture.
	 */
	public void userExit() {// 退出登录，清除个人数据
		DatasUtil.cleanUserData(getActivity(),true);
		DatasUtil.clearFensLoadInfo(getActivity()); 
		DatasUtil.clearLimitInfo(getActivity());
		mine_user_header_img.setBackgroundResource(R.drawable.user);
	}
}
