/*
 * Shows the signed-in user's profile page. On creation it binds and sizes the views and checks the
 * server version; on each resume it reloads profile fields from the "User" preferences and fetches
 * the points, favourite and follow counts. One onClick handles both the page rows and the avatar
 * popup buttons, opening other activities, a logout dialog or the update check. Changing the
 * avatar chains three activity results: camera or gallery, then the system crop, then an AsyncTask
 * that posts the bitmap as multipart form data and stores the returned URL. Network callbacks and
 * worker threads send their results to the UI through three Handlers keyed by message codes.
 */
package com.evdatix.zhufensuper.activity;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weishang.momo.R;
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
import java.io.Serializable;
import java.util.ArrayList;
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

/**
 * 我的界面
 */
public class MineActivity2 extends Activity implements View.OnClickListener {

	private RelativeLayout mine_my_information, mine_value_news, mine_hudong,
			mine_signIn_record, mine_commen_question, mine_change_password,
			mine_feedback, mine_version_update, mine_title_bg_layout;

	private LinearLayout mine_freame_jcly, mine_right, mine_rest_jifen,
			mine_my_collection_bt, mine_my_attention_bt;

	/**
	 * Reused by the common-question and feedback cases in onClick, which each assign a fresh
	 * Intent before starting it.
	 */
	private Intent intent;

	private RoundImageView mine_user_header_img; // 用户头像

	private TextView mine_user_name, mine_industry, mine_loction; // 用户昵称，行业、地址

	private TextView app_versionName, mine_my_collecttion, mine_my_attention,
			my_remine_jifen,mine_qq_mass_t;

	private ImageView sex_img,vison_view; // 性别

	private Button mine_user_exit_bt;

	/**
	 * Kept in a field so the anonymous listener can dismiss the same dialog instance it was
	 * created with.
	 */
	private MyDialog myDialog; // 退出登录确认框

	/**
	 * Reassigned to the "User" preferences file each time it is used, so it holds no state between
	 * calls.
	 */
	private SharedPreferences preferences; // 偏好设置

	private String tag = "mine"; // 调试标签

	/**
	 * Message codes carried in msg.arg1. Codes 3 and 4 go to handler, and 5 and -1 go to
	 * versionHandler, so each pair only has to stay distinct within its own handler.
	 */
	private int NEW_VISON = 3,IS_NEWEST_VERSION = 4,CHECK_VERSION = 5,UPDATA_IMEMIDETIALY = -1;

	private String newVersionName;

	/**
	 * Counts are kept as display strings that start at "0". A response whose Data is empty or the
	 * literal "null" leaves the previous value in place, and topHanlder copies these fields into
	 * the labels.
	 */
	private String myCollecttionCount = "0", myJiFen = "0", myFollowCount = "0";

	/**
	 * Group entries from the launching intent. onCreate replaces this list with whatever the extra
	 * holds, which may be null; getDataUpdate guards against null and the feedback intent passes
	 * it on unchanged.
	 */
	private List<QQMassNum> qqnums = new ArrayList<QQMassNum>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_mine);
		// Unchecked cast, so the caller must put a List of QQMassNum under "qqnums"; a missing
		// extra leaves qqnums null.
		qqnums = (List<QQMassNum>) getIntent().getSerializableExtra("qqnums");
		mineView(); // 控件初始化
		// Runs once per creation and only toggles the update badge; the dialog-based check runs in
		// getVison when the update row is tapped.
		checkVison();
	}

	/**
	 * 控件初始化
	 */
	private void mineView() {
		mine_title_bg_layout = (RelativeLayout) findViewById(R.id.mine_title_bg_layout);
		 // The header background is stretched to the full screen width and to the height that
		 // ImageUtil computes for this page.
		 mine_title_bg_layout.getLayoutParams().width = ImageUtil.getScreenWidth(this);
		 mine_title_bg_layout.getLayoutParams().height = ImageUtil.getMineHeight(this);

		mine_user_header_img = (RoundImageView) findViewById(R.id.mine_user_header_img);
		// The avatar is a square whose side is the header height divided by 1.8 and truncated. For
		// example, a 360 px header gives 200 px. It is centred vertically with a 10 px left
		// margin.
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
				(int) (ImageUtil.getMineHeight(this) / 1.8),
				(int) (ImageUtil.getMineHeight(this) / 1.8));
		lParams.addRule(RelativeLayout.CENTER_VERTICAL);
		lParams.setMargins(10, 0, 0, 0);

		mine_user_header_img.setLayoutParams(lParams);

		mine_freame_jcly = (LinearLayout) findViewById(R.id.mine_freame_jcly);
		// The layout's height comes from ImageUtil.getImageHeight with argument 5, so it scales
		// with the device rather than being fixed in the XML.
		mine_freame_jcly.getLayoutParams().height = ImageUtil
				.getImageHeight(this, 5);

		mine_user_name = (TextView) findViewById(R.id.mine_user_name); // 用名称
		mine_industry = (TextView) findViewById(R.id.mine_industry); // 行业
		mine_loction = (TextView) findViewById(R.id.mine_loction); // 地址

		sex_img = (ImageView) findViewById(R.id.sex_img); // 性别

		mine_right = (LinearLayout) findViewById(R.id.mine_right);

		mine_my_collection_bt = (LinearLayout) findViewById(R.id.mine_my_collection_bt);
		mine_my_attention_bt = (LinearLayout) findViewById(R.id.mine_my_attention_bt);
		mine_rest_jifen = (LinearLayout) findViewById(R.id.mine_rest_jifen);

		my_remine_jifen = (TextView) findViewById(R.id.my_remine_jifen);
		mine_my_collecttion = (TextView) findViewById(R.id.mine_my_collecttion);

		mine_my_attention = (TextView) findViewById(R.id.mine_my_attention);

		mine_signIn_record = (RelativeLayout) findViewById(R.id.mine_signIn_record);
		mine_value_news = (RelativeLayout) findViewById(R.id.mine_value_news);
		mine_hudong = (RelativeLayout) findViewById(R.id.mine_hudong);
		mine_my_information = (RelativeLayout) findViewById(R.id.mine_my_information);

		mine_commen_question = (RelativeLayout) findViewById(R.id.mine_commen_question);
		mine_change_password = (RelativeLayout) findViewById(R.id.mine_change_password);
		mine_feedback = (RelativeLayout) findViewById(R.id.mine_feedback);
		mine_version_update = (RelativeLayout) findViewById(R.id.mine_version_update);

		vison_view = (ImageView) findViewById(R.id.vison_view);
		app_versionName = (TextView) findViewById(R.id.app_versionName);
		app_versionName.setText("当前版本：" + Util.getVersionName(this));

		mine_user_exit_bt = (Button) findViewById(R.id.mine_user_exit_bt); // 退出当前账号

		mine_qq_mass_t = (TextView) findViewById(R.id.mine_qq_mass_t);

		// The activity is the single listener for every row here and for the popup buttons, so all
		// of their ids are dispatched in onClick.
		mine_user_header_img.setOnClickListener(this);
		mine_right.setOnClickListener(this);
		mine_my_collection_bt.setOnClickListener(this);
		mine_my_attention_bt.setOnClickListener(this);
		mine_signIn_record.setOnClickListener(this);
		mine_value_news.setOnClickListener(this);

		mine_hudong.setOnClickListener(this);
		mine_my_information.setOnClickListener(this);
		mine_commen_question.setOnClickListener(this);
		mine_change_password.setOnClickListener(this);
		mine_feedback.setOnClickListener(this);
		mine_version_update.setOnClickListener(this);
		mine_user_exit_bt.setOnClickListener(this);
		mine_rest_jifen.setOnClickListener(this);// 剩余积分
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the avatar first requires network, then login; a logged-out user is sent to the
		// login screen instead of the popup.
		case R.id.mine_user_header_img:// 用户头像
			if (NetCheckUtil.isOpenNetwork(this)) {
				if (DatasUtil.isLogin(this)) {
					// The first call builds the popup. Later calls dismiss the existing instance,
					// and the next line shows it again anchored below the avatar.
					getHeadPopup();
					headChangePopupWindow.showAsDropDown(v);
				} else {
					ToolsUtil.activitySkip(this, LoginActivity.class, false);
				}
			} else {
				LogUtils.showCenterToast(this,
						getResources().getString(R.string.network_condition));
			}

			break;

		case R.id.mine_right:
			ToolsUtil.activitySkip2(this, PersonalInformationActivity.class,
					false);
			break;

		// Opens the points help page in HelpActivity with the user's Id appended as a query
		// parameter; only logged-in users get there.
		case R.id.mine_rest_jifen:
			if (DatasUtil.isLogin(this)) {
				Intent intent = new Intent(this, HelpActivity.class);
				intent.putExtra("Title", "积分说明");
				intent.putExtra("Url", "http://api.example/Help/Jifen?app=zfsq&userId="
						+ DatasUtil.getUserInfo(this, "Id"));
				startActivity(intent);
			} else {
				ToolsUtil.activitySkip(this, LoginActivity.class, false);
			}
			break;
		case R.id.mine_my_collection_bt:
			ToolsUtil.activitySkip2(this, MyCollectionActivity.class, false);
			break;

		case R.id.mine_my_attention_bt:
			ToolsUtil.activitySkip2(this, MyAttentionActivity.class, false);
			break;

		case R.id.mine_my_information: // 个人资料
			ToolsUtil.activitySkip2(this, PersonalInformationActivity.class,
					false);
			break;

		case R.id.mine_hudong:
			ToolsUtil.activitySkip2(this, MyHuDongActivity.class, false);
			break;

		case R.id.mine_signIn_record:
			ToolsUtil.activitySkip2(this, CheckInRecordActivity.class, false);
			break;

		case R.id.mine_value_news:
			ToolsUtil.activitySkip3(this, NewMsgActivity.class, false);
			break;

		case R.id.mine_commen_question: // 常见问题

			String url = "http://api.example/QA?f=m";
			intent = new Intent();
			intent.putExtra("Title", "常见问题");
			intent.putExtra("Url", url);
			intent.setClass(this, HelpActivity.class);
			Log.i(tag, "点击了常见问题：" + url);
			startActivity(intent);
			break;

		case R.id.mine_feedback: // 意见反馈
			intent = new Intent();
			intent.setClass(this, FeedBackActivity.class);

			Bundle bunlde = new Bundle();
			// The list goes out under "QQList" and may be null when the launching intent lacked
			// the extra.
			bunlde.putSerializable("QQList", (Serializable) qqnums);
			intent.putExtras(bunlde);

			startActivity(intent);
			break;

		case R.id.mine_change_password: // 密码修改
			ToolsUtil.activitySkip(this, PassWordChangedActivity.class, false);
			break;

		case R.id.mine_version_update: // 版本更新
			if (NetCheckUtil.isOpenNetwork(this)) {
				getVison();
			} else {
				LogUtils.showCenterToast(this,
						getResources().getString(R.string.network_condition));
			}
			break;

		// Logout needs both network and login. The confirm button clears local user data before
		// the toast, resets the main activity's exit state, moves to login and then dismisses the
		// dialog.
		case R.id.mine_user_exit_bt:
			if (NetCheckUtil.isOpenNetwork(this)) {
				if (DatasUtil.isLogin(this)) {
					myDialog = new MyDialog(MineActivity2.this, getResources()
							.getString(R.string.make_sure_exit),
							R.style.Mydialog, new MyDialogListener() {

								@Override
								public void onClick(View view) {
									switch (view.getId()) {
									case R.id.dialog_button1:
										// 退出登录
										userExit();
										LogUtils.showCenterToast(
												MineActivity2.this, "退出成功");
										DatasUtil
												.changeMainActivityExitState(
														MineActivity2.this,
														false);
										ToolsUtil.activitySkip(
												MineActivity2.this,
												LoginActivity.class, true);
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
					LogUtils.showCenterToast(this, "您还没有登录,请登录");
					ToolsUtil
							.activitySkip(this, LoginActivity.class, false);
				}
			} else {
				LogUtils.showCenterToast(this,
						getResources().getString(R.string.network_condition));
			}
			break;
		// This id and the next three belong to views inside the popup registered in
		// headChagePopup. The photo buttons start their activity before closing the popup.
		case R.id.change_head_dimiss: // 点击空白处收起弹出框
			headChangePopupWindow.dismiss();
			break;
		case R.id.take_photos_bt: // 调用照相机
			takePhotos();
			headChangePopupWindow.dismiss();
			break;
		case R.id.getpic_from_sd: // 从本地选择
			getFromCd();
			headChangePopupWindow.dismiss();
			break;
		case R.id.change_head_cancle_bt: // 取消
			headChangePopupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	// 拍照上传头像
	private PopupWindow headChangePopupWindow; // 拍照上传弹出框
	private Button take_photos_bt, getpic_from_sd, change_head_cancle_bt; // 拍照/从sd卡获取图像/取消
	private LinearLayout change_head_dimiss;

	/**
	 * The popup window is created lazily and kept for reuse; only the first call inflates it.
	 */
	private void getHeadPopup() {
		if (headChangePopupWindow != null) {
			headChangePopupWindow.dismiss();
		} else {
			headChagePopup();
		}
	}

	/**
	 * 拍照上传弹出框
	 */
	public void headChagePopup() {
		View headPopup = LayoutInflater.from(this).inflate(
				R.layout.popup_change_headimg, null);
		take_photos_bt = (Button) headPopup.findViewById(R.id.take_photos_bt);
		getpic_from_sd = (Button) headPopup.findViewById(R.id.getpic_from_sd);
		change_head_cancle_bt = (Button) headPopup
				.findViewById(R.id.change_head_cancle_bt);
		change_head_dimiss = (LinearLayout) headPopup
				.findViewById(R.id.change_head_dimiss);

		take_photos_bt.setOnClickListener(this);
		getpic_from_sd.setOnClickListener(this);
		change_head_cancle_bt.setOnClickListener(this);
		change_head_dimiss.setOnClickListener(this);

		// The popup is full-screen and focusable. Setting a background drawable is what older
		// platform versions need before back-key and outside-touch dismissal work, and taps on
		// change_head_dimiss also close it through onClick.
		headChangePopupWindow = new PopupWindow(headPopup,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		headChangePopupWindow.setFocusable(true);
		headChangePopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * These request codes link each startActivityForResult call to its branch in onActivityResult.
	 */
	private static final int PHOTO_REQUEST_CAREMA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private static final String PHOTO_FILE_NAME = "header_img.png";
	/**
	 * Set by takePhotos to the camera output file and read again when the camera and crop results
	 * arrive; it stays null if only the gallery was used.
	 */
	private File tempFile;

	/**
	 * 拍照启动
	 */
	private void takePhotos() {
		// The camera writes the full-size picture to tempFile through EXTRA_OUTPUT, so its result
		// carries no image and onActivityResult crops the file instead. Without mounted external
		// storage nothing is launched.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 判断存储卡是否可以用，可用进行存储
			tempFile = new File(Environment.getExternalStorageDirectory(),
					PHOTO_FILE_NAME);
			Uri uri = Uri.fromFile(tempFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

			startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
		} else {
			Toast.makeText(MineActivity2.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 从相册中取图片
	 */
	private void getFromCd() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery results are cropped whenever data is present, whatever resultCode says; a
		// cancelled pick that returns no data is skipped.
		if (requestCode == PHOTO_REQUEST_GALLERY) {// 相册中取照片
			// 从相册返回的数据
			if (data != null) {
				// 得到了图片的uri
				Uri uri = data.getData();
				Log.e("图片路径？？", data.getData() + "");
				// 到裁剪
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAREMA && resultCode == RESULT_OK) {// 照相机拍摄照片，取消时不裁剪
			// Only RESULT_OK reaches this branch, and storage is checked again because tempFile
			// lives on external storage.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(MineActivity2.this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			// 从剪切的图片返回的数据
			if (data != null) {
				// Because crop sets return-data, the cropped bitmap arrives as the "data" extra.
				// It is scaled to 160x160 before upload, and the camera temp file is removed
				// afterwards whether or not a bitmap came back.
				Bitmap bitmap = data.getParcelableExtra("data");
				bitmap = PictureManageUtil.resizeBitmap(bitmap, 160, 160);
				upload(bitmap, headUrl());
			}
			try {
				// 将临时文件删除
				if (tempFile != null && tempFile.exists()) {
					tempFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 裁剪
	 * 
	 * @uri 图片的uri
	 */
	private void crop(Uri uri) {
		// 裁剪
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The system crop activity is asked for a 1:1 region scaled to 200x200 and returned inline
		// as a bitmap rather than a file, which is exactly what the PHOTO_REQUEST_CUT branch
		// reads.
		intent.setDataAndType(uri, "image/*");
		// crop true证明可以进行裁剪
		intent.putExtra("crop", "true");
		// 得到的图片的高宽比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 得到的图片的高宽
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		// 返回的数据
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);

	}

	/**
	 * 上传头像
	 * 
	 * @param bm
	 * @param url
	 */
	private void upload(Bitmap bm, final String url) {

		// The sign header is the MD5 of a fixed prefix joined with this millisecond timestamp, so
		// ts and sign must come from the same value.
		String time = System.currentTimeMillis() + "";
		String md5Str = MD5Utils.toMd5("APP_SIGN_SALT-" + time);
		String deviceId = SystemMsgUtil.getSingleKey(this);

		// 提交数据
		final String[] nameValuePairs = { "AppId", // APP ID
				"ts", // 10当前时间戳
				"sign", // 32签名
				"DeviceId", // 64设备 ID
				"debug" // true debug 状态
		};

		// Parallel to nameValuePairs: the header loop pairs the two arrays by index, so both must
		// keep the same length and order.
		final String[] valuePairs = { "YOUR_APP_ID",// APPID
				time, // 时间戳
				md5Str, // MD5后的签名字符串
				deviceId, // 设备唯一 ID
				"true"// 是否调试状态
		};
		// The upload runs off the UI thread. The progress dialog opened in onPreExecute is closed
		// in onPostExecute on every path, because doInBackground catches its exceptions and
		// returns null instead of throwing.
		AsyncTask<Bitmap, Void, String> task = new AsyncTask<Bitmap, Void, String>() {

			private ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(MineActivity2.this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("正在和服务器通信中……");
				progressDialog.show();
			}

			@Override
			protected String doInBackground(Bitmap... params) {
				try {
					// The bitmap is first written as a lossless PNG to a fixed cache file,
					// overwritten on each upload, because the multipart body sends it as a
					// FileBody.
					File dirFile = new File("/mnt/sdcard/android/cache");
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					File file = new File(dirFile, "photo.png");

					FileOutputStream out = new FileOutputStream(file);
					boolean saved = params[0].compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					if (saved) {
						System.out.println("保存图片成功");
						// The request is sent only when compress reported success; otherwise the
						// method falls through to return null.
						HttpClient client = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost(url);

						MultipartEntity entity = new MultipartEntity();

						// Constant value sent as the "acc" form part, alongside the "png"
						// extension and the image file.
						String miUserName = "GuKDdJVZXBpjrX3JmumCDkgIzjlGcEfpy9ty+Gpwt5fNDopuM1KqNMTmMy0eflplRoJFj8A0tw4e66ib+wfPB7YXxSk836s+yk7MvrmF289u5o2nBzb+roEGZhEjlmCGheXgC4EBWcHqR2Sp+lVzQLE/yELJE9uXG1YKQuYqvpY=";
						entity.addPart("acc", new StringBody(miUserName));
						entity.addPart("ext", new StringBody("png"));
						entity.addPart("img", new FileBody(file));
						// 设置请求头
						for (int i = 0; i < nameValuePairs.length; i++) {
							httpPost.setHeader(nameValuePairs[i], valuePairs[i]);
						}
						httpPost.setEntity(entity);
						HttpResponse response = client.execute(httpPost);
						// Only status 200 is read. Any other status shuts the client down and
						// returns null, which onPostExecute reports as a failed upload.
						if (response.getStatusLine().getStatusCode() == 200) {
							InputStream in = response.getEntity().getContent();
							byte[] buffer = new byte[1024];

							int len;

							// 读完整个响应再按 UTF-8 解码，多字节字符不会被截断
							ByteArrayOutputStream stringBuffer = new ByteArrayOutputStream();
							while ((len = in.read(buffer)) != -1) {
								stringBuffer.write(buffer, 0, len);
							}
							in.close();
							client.getConnectionManager().shutdown();
							System.out.println("stringBuffer = "
									+ stringBuffer.toString("utf-8").trim());
							// The cached PNG is deleted only after a 200 response; otherwise it
							// stays until the next upload overwrites it.
							file.delete();
							return stringBuffer.toString("utf-8").trim(); // 返回服务器响应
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
				progressDialog.dismiss();

				// Success needs Code "0" and a non-empty Data URL. The image is then reloaded with
				// a timestamp query to bypass the loader cache, the URL is saved for
				// getDataUpdate, and the server Message is shown. A missing key makes getString
				// throw, which ends in the failure toast.
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						Log.i("upload", "上传头像返回对象" + jsonObject);
						if (jsonObject != null && jsonObject.length() > 0) {
							String code = jsonObject.getString("Code");
							String imagePath = jsonObject.getString("Data");
							if (code != null) {
								if (code.equals("0")) {
									// A Code of "0" with an empty Data shows nothing and stores
									// nothing.
									if (imagePath != null
											&& !imagePath.equals("")) {
										ImageLoader.getInstance().displayImage(
												imagePath + "?temp="
														+ System.currentTimeMillis(),
												mine_user_header_img);
										uploadImageUrl(imagePath);
										LogUtils.showCenterToast(
												MineActivity2.this,
												jsonObject.getString("Message"));
									}
								} else {
									LogUtils.showCenterToast(MineActivity2.this,
											jsonObject.getString("Message"));
								}
							}
						} else {
							LogUtils.showCenterToast(MineActivity2.this,
									"头像上传失败，请稍后再试！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						LogUtils.showCenterToast(MineActivity2.this,
								"头像上传失败，请稍后再试！");
					}
				} else {
					Toast.makeText(MineActivity2.this, "上传失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		task.execute(bm); // 调用doBackground()方法
	}

	/**
	 * 上传头像的url
	 * 
	 * @return
	 */
	public String headUrl() {
		// The upload endpoint takes the user's Id appended directly to the base path.
		String path = ServicePort.UPLOAD_HEADIMAGE
				+ DatasUtil.getUserInfo(this, "Id");
		Log.i("Mine", "图片上传地址--->>" + path);
		return path;
	}

	private void uploadImageUrl(String imagePath) {
		// Writes to the same "User" file that getDataUpdate reads, so the new avatar is still
		// shown after the next resume; commit writes synchronously.
		preferences = getSharedPreferences("User", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("HeadImageUrl", imagePath);
		editor.commit();
	}

	/**
	 * 获取并显示用户资料
	 */
	private void getDataUpdate() {
		preferences = getSharedPreferences("User", MODE_PRIVATE);
		String nickName = preferences.getString("NickName", "");
		String industry = preferences.getString("Industry", "");
		String location = preferences.getString("City", "");
		String headerUrl = preferences.getString("HeadImageUrl", "");
		String sex = preferences.getString("Sex", "");

		Log.i("Mine", "nickName" + nickName + "---industry" + industry
				+ "----location" + location + "---sex" + sex);
		// An empty stored URL falls back to the bundled image. Otherwise a time-based query string
		// makes ImageLoader treat each load as a new URL instead of serving a cached one.
		if (headerUrl.equals("")) {
			mine_user_header_img.setImageResource(R.drawable.lutpi2);
		} else {
			ImageLoader.getInstance().displayImage(
					headerUrl + "?temp=" + Util.getCurrentTimeTop10(),
					mine_user_header_img);
		}

		// Each empty profile field falls back to fixed placeholder text.
		if (!nickName.equals("") && !nickName.equals(null)) {
			mine_user_name.setText(nickName);
		} else {
			mine_user_name.setText("爆粉粉丝");
		}

		if (!industry.equals("") && !industry.equals(null)) {
			mine_industry.setText(industry);
		} else {
			mine_industry.setText("运营  | 淘宝");
		}

		if (!location.equals("") && !location.equals(null)) {
			mine_loction.setText(location);
		} else {
			mine_loction.setText("北京");
		}

		// Sex "1" and "2" select the icons; any other value leaves whatever image the layout set.
		if (sex.equals("1")) {
			sex_img.setImageResource(R.drawable.sex_man);
		} else if (sex.equals("2")) {
			sex_img.setImageResource(R.drawable.sex_woman);
		}
		
		// Only the last entry of the list is shown, as its name followed by its number.
		if (qqnums!=null&&qqnums.size()>0) {
			mine_qq_mass_t.setText("交流:"+qqnums.get(qqnums.size() - 1).getName()+qqnums.get(qqnums.size() - 1).getNum());
		}
	}

	/**
	 * 检查版本信息
	 */
	private void checkVison() {
		// Uses the same endpoint as getVison but only updates the badge. A newer server Version
		// sends NEW_VISON and anything else sends IS_NEWEST_VERSION; request failures send no
		// message, and a non-zero Code only shows its Message.
		String url = ServicePort.VISON_STATE;
		ApiClientUtil api = new ApiClientUtil();
		api.Get(this, url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				Log.i("Vison", "--获取服务器版本信息--" + t.toString());
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					if (jsonObject != null && jsonObject.length() > 0) {
						String code = jsonObject.getString("Code");
						if (code != null) {
							if (code.equals("0")) {
								JSONObject data = jsonObject
										.getJSONObject("Data");
								if (data != null && data.length() > 0) {
									final String version = data
											.getString("Version");
									final String this_version = Util
											.getVersionName(MineActivity2.this);
									String discrible = data
											.getString("UpdateLog");
									// Stored in fields so that a later CHECK_VERSION dialog, built
									// inside versionHandler, can show the version name and update
									// log.
									newVersionName = version;
									versionDiscrible = discrible;
									// The comparison runs on a plain thread, and only the result
									// returns through handler. That handler is created as a field
									// with the activity, so handleMessage runs on the main thread.
									new Thread() {
										public void run() {
											Log.i("Vison", "--33--启动线程");
											Message msg = new Message();
											if (Util.isNewer(
													Util.versionNumbers(version),
													Util.versionNumbers(this_version))) {
												Log.i("Vison", "--22--版本号不同");
												msg.arg1 = NEW_VISON;
												handler.sendMessage(msg);
											} else {
												Log.i("Vison", "--11--版本号相同");
												msg.arg1 = IS_NEWEST_VERSION;
												handler.sendMessage(msg);
											}
											Log.i("Vison", "--33--启动线程");
										};
									}.start();

								} else {
									LogUtils.showCenterToast(MineActivity2.this,
											"数据加载异常，请稍后再试！");
								}
							} else {
								LogUtils.showCenterToast(MineActivity2.this,
										jsonObject.getString("Message"));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * NEW_VISON makes the update row tappable and shows the badge. IS_NEWEST_VERSION disables the
	 * row and hides the badge, so the update check cannot be started when the app is already
	 * current.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == NEW_VISON) {
				mine_version_update.setClickable(true);
				vison_view.setVisibility(View.VISIBLE);
			} else if (msg.arg1 == IS_NEWEST_VERSION) {
				mine_version_update.setClickable(false);
				vison_view.setVisibility(View.GONE);
			}
		};
	};

	private String versionDiscrible;
	/**
	 * CHECK_VERSION shows the optional dialog, whose confirm button starts the APK download.
	 * UPDATA_IMEMIDETIALY shows a dialog where both buttons end with SysApplication exit, so the
	 * app closes whichever choice is made.
	 */
	private Handler versionHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.arg1 == CHECK_VERSION) {
				myVersonDialog = new MyVersonDialog(MineActivity2.this,
						newVersionName, versionDiscrible,
						new MyVersionListener() {

							@Override
							public void onClick(View view) {
								switch (view.getId()) {
								case R.id.version_button1:
									LogUtils.showCenterToast(MineActivity2.this,
											"开始后台下载，请稍后！");
									myVersonDialog.dismiss();
									DownLoadUtil
											.downloadVersionApk(
													MineActivity2.this,
													"https://api.example/Download/Android?App=ZFSQ");
									break;
								case R.id.version_button2:
									myVersonDialog.dismiss();
									break;
								default:
									break;
								}
							}

						}, MineActivity2.this);
				myVersonDialog.show();
			} else if(msg.arg1 == UPDATA_IMEMIDETIALY) {
				verDialog = new MyDialog(MineActivity2.this,R.style.verThreme, new MyDialogListener() {
					
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.dialog_button1:
							LogUtils.showCenterToast(MineActivity2.this,
									"开始后台下载，请稍后！");
							DownLoadUtil
							.downloadVersionApk(
									MineActivity2.this,
									"https://api.example/Download/Android?App=ZFSQ");
							verDialog.dismiss();
							SysApplication.getInstance().exit();
							break;
						case R.id.dialog_button2:
							verDialog.dismiss();
							SysApplication.getInstance().exit();
							break;
						}
					}
				}, "当前版本过低，请更新后再使用！", "立即更新","取消");
				verDialog.show();
			}
		};
	};

	private MyDialog verDialog;
	private MyVersonDialog myVersonDialog;

	/**
	 * 获取最新版本
	 */
	public void getVison() {
		// For a newer server Version, a local version equal to or newer than LowestVersion gets
		// the optional dialog, and anything else gets the forced one. For example, local 2.0.0
		// with LowestVersion 2.0.0 matches the equality test and gets the optional dialog. When
		// the server version is not newer, no message is sent and nothing is shown.
		String url = ServicePort.VISON_STATE;
		ApiClientUtil api = new ApiClientUtil();
		api.Get(this, url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.i("Main2", "--错误信息：errorNo:" + errorNo + "--strMsg:" + strMsg
						+ "--trowable:" + t);
				// A 404 from the version endpoint is handled like a version below the minimum and
				// opens the forced-update dialog; other failures are only logged.
				if(errorNo == 404) {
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
						if (code != null) {
							if (code.equals("0")) {
								JSONObject data = jsonObject
										.getJSONObject("Data");
								if (data != null && data.length() > 0) {
									final String version = data
											.getString("Version");
									String discrible = data
											.getString("UpdateLog");
									final String lowestVersion = data
											.getString("LowestVersion");
									final String this_version = Util
											.getVersionName(MineActivity2.this);
									newVersionName = version;
									versionDiscrible = discrible;

									Log.i("Vison", "获取的服务器版本信息：" + version
											+ "--本地版本信息：" + this_version);

									new Thread() {
										public void run() {
											Log.i("Vison", "--33--启动线程");
											Message msg = new Message();
											if (Util.isNewer(
													Util.versionNumbers(version),
													Util.versionNumbers(this_version))) {
												// The plain string equality test runs first, so an
												// exact match to LowestVersion takes the optional
												// path without the numeric comparison.
												if (this_version
														.equals(lowestVersion)) {
													msg.arg1 = CHECK_VERSION;
													versionHandler
															.sendMessage(msg);
												} else if (Util.isNewer(
														Util.versionNumbers(this_version),
														Util.versionNumbers(lowestVersion))) {
													Log.i("Vison", "--22--需要更新");
													msg.arg1 = CHECK_VERSION;
													versionHandler
															.sendMessage(msg);
												} else {
													Log.i("Vison", "--22--版本号过低");
													msg.arg1 = UPDATA_IMEMIDETIALY;
													versionHandler
															.sendMessage(msg);
												}
											}
										};
									}.start();

								} else {
									LogUtils.showCenterToast(MineActivity2.this,
											"数据加载异常，请稍后再试！");
								}
							} else {
								LogUtils.showCenterToast(MineActivity2.this,
										jsonObject.getString("Message"));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Fetches the favourite count for userId. On Code "0" it keeps a usable Data value and posts
	 * message 2 even when the value was unusable, so the label is redrawn with the previous count;
	 * failures and other codes are only logged.
	 */
	private void getMyCollectCount(String userId) {
		String url = ServicePort.GET_COLLECTTION_COUNT + "userId=" + userId;
		ApiClientUtil api = new ApiClientUtil();
		api.Get(this, url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e(tag, "网络请求失败。错误码：" + errorNo + "，错误信息：" + strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				String resp = t.toString();
				Log.v(tag, "请求网络返回结果：" + resp);
				// Responses that are empty or the literal "null" are rejected before JSON parsing,
				// so they never reach the label.
				if (resp != null && !resp.equals("null") && !resp.equals("")
						&& resp.length() > 0) {
					try {
						JSONObject object = new JSONObject(resp);
						String code = object.getString("Code");
						if (code.equals("0")) {
							String count = object.getString("Data");
							Log.v(tag, "--返回的 Data is " + count);
							if (count != null && !count.equals("")
									&& !count.equals("null") && count.length() > 0) {
								myCollecttionCount = count;
							}
							topHanlder.sendEmptyMessage(2);
						} else {
							Log.e(tag, "Data 不存在,code is " + code
									+ ",error mssage is "
									+ object.getString("Message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Log.e(tag, "返回结果为null");
				}
			}
		});
	}

	/**
	 * Same flow as getMyCollectCount, but for the follow count, stored in myFollowCount and
	 * announced with message 3.
	 */
	private void getMyFollowsCount(String userId) {
		String url = ServicePort.GET_FOLLOWS_COUNT + "userId=" + userId;
		ApiClientUtil api = new ApiClientUtil();
		api.Get(this, url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e(tag, "网络请求失败。错误码：" + errorNo + "，错误信息：" + strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				String resp = t.toString();

				if (resp != null && !resp.equals("null") && !resp.equals("")
						&& resp.length() > 0) {
					try {
						JSONObject object = new JSONObject(resp);
						String code = object.getString("Code");
						if (code.equals("0")) {
							String count = object.getString("Data");
							if (count != null && !count.equals("")
									&& !count.equals("null") && count.length() > 0) {
								myFollowCount = count;
							}
							topHanlder.sendEmptyMessage(3);
						} else {
							Log.e(tag, "Data 不存在,code is " + code
									+ ",error mssage is "
									+ object.getString("Message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Log.e(tag, "返回结果为null");
				}
			}
		});
	}

	/**
	 * Same flow again for the points balance, except that userId is appended to the endpoint with
	 * no parameter name; the result goes to myJiFen and message 1.
	 */
	private void getAccountPoint(String userId) {
		String url = ServicePort.GET_ACCOUNT_POINTS + userId;
		ApiClientUtil api = new ApiClientUtil();
		api.Get(this, url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e(tag, "网络请求失败。错误码：" + errorNo + "，错误信息：" + strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				String resp = t.toString();
				if (resp != null && !resp.equals("null") && !resp.equals("")
						&& resp.length() > 0) {
					try {
						JSONObject object = new JSONObject(resp);
						String code = object.getString("Code");
						if (code.equals("0")) {
							String count = object.getString("Data");
							if (count != null && !count.equals("")
									&& !count.equals("null") && count.length() > 0) {
								myJiFen = count;
							}
							topHanlder.sendEmptyMessage(1);
						} else {
							Log.e(tag, "Data 不存在,code is " + code
									+ ",error mssage is "
									+ object.getString("Message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Log.e(tag, "返回结果为null");
				}
			}
		});
	}

	/**
	 * Message what codes 1, 2 and 3 select the points, favourite and follow labels. The counts are
	 * read from the fields when the message is handled, so the most recently stored value is the
	 * one shown.
	 */
	private Handler topHanlder = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				my_remine_jifen.setText(myJiFen);
				break;

			case 2:
				mine_my_collecttion.setText(myCollecttionCount + "篇");

				break;

			case 3:
				mine_my_attention.setText(myFollowCount + "人");

				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so edits made in other screens, such as profile
		// data or a new avatar URL, show up here. The three requests then run concurrently, and
		// each updates its own label when it finishes.
		getDataUpdate();

		getAccountPoint(DatasUtil.getUserInfo(this, "Id"));
		//获取我的收藏数
		getMyCollectCount(DatasUtil.getUserInfo(this, "Id"));
		//获取关注数
		getMyFollowsCount(DatasUtil.getUserInfo(this, "Id"));
	}

	/**
	 * 退出当前帐号
	 */
	public void userExit() {
		// Clears the stored user data and the load and limit records, then resets the avatar
		// background; the logout dialog handles navigation afterwards.
		DatasUtil.cleanUserData(this, true);
		DatasUtil.clearFensLoadInfo(this);
		DatasUtil.clearLimitInfo(this);
		mine_user_header_img.setBackgroundResource(R.drawable.user);
	}
}
