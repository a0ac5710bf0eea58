/*
 * Runs every test on the me screen twice through the parameter: as MineActivity2 started with two
 * QQ groups, and as MineFragment shown after clicking MainActivity's mine tab. Tests write the
 * "User" preferences directly with put() and call start(). They then read texts, drawable
 * resources and image-loader URIs off the host, or click views and inspect the activity, dialog,
 * popup or download that the click produced. The helpers share the host and last fields, so
 * start() must run before any of them, and each open() or next() overwrites last. FakeApi supplies
 * the count, version and upload answers and records the requests.
 */
package com.evdatix.zhufensuper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdatix.zhufensuper.activity.FeedBackActivity;
import com.evdatix.zhufensuper.activity.HelpActivity;
import com.evdatix.zhufensuper.activity.MainActivity;
import com.evdatix.zhufensuper.activity.MineActivity2;
import com.evdatix.zhufensuper.bean.QQMassNum;
import com.evdatix.zhufensuper.view.MyDialog;
import com.evdatix.zhufensuper.view.MyVersonDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.weishang.momo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The me screen, each case in MineActivity2 (fragment=false) and in MineFragment behind MainActivity's third tab. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MineTest {

	/**
	 * Gives two runs per test, false for MineActivity2 and true for the fragment; the run name
	 * shows which form failed.
	 */
	@Parameters(name = "fragment={0}")
	public static List<Object[]> forms() {
		return Arrays.asList(new Object[][] { { false }, { true } });
	}

	/**
	 * frag picks the form, host is the activity from the latest start(), and last is the intent
	 * most recently taken by next().
	 */
	private final boolean frag;
	private Activity host;
	private Intent last;

	public MineTest(boolean frag) {
		this.frag = frag;
	}

	@Before
	public void setUp() {
		FakeApi.reset();
	}

	/** MineActivity2 with two QQ groups, or MineFragment behind MainActivity's third tab. */
	private void start() {
		if (frag) {
			// The fragment only exists after the tab click, and idle lets its transaction run
			// before any view lookup.
			host = Robolectric.buildActivity(MainActivity.class).setup().get();
			host.findViewById(R.id.main_tab_mine).performClick();
			shadowOf(getMainLooper()).idle();
		} else {
			// Only the activity form gets the QQ groups, which is why the QQ text and the feedback
			// list differ between the forms.
			ArrayList<QQMassNum> qq = new ArrayList<>(Arrays.asList(new QQMassNum("一群", "111"), new QQMassNum("二群", "222")));
			host = Robolectric.buildActivity(MineActivity2.class, new Intent().putExtra("qqnums", qq)).setup().get();
		}
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE);
	}

	/**
	 * Takes key and value pairs in turn; an odd count fails on the missing value. commit writes
	 * them synchronously, so the screen sees them at start.
	 */
	private void put(String... kv) {
		SharedPreferences.Editor e = prefs().edit();
		for (int i = 0; i < kv.length; i += 2) {
			e.putString(kv[i], kv[i + 1]);
		}
		e.commit();
	}

	private View v(int id) {
		return host.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	/**
	 * Returns the drawable resource the ImageView was created from; used for the sex icon and the
	 * default avatar.
	 */
	private int res(int id) {
		return shadowOf(((ImageView) v(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Returns the URI the image loader is fetching for the view. Tests compare prefixes because
	 * the screen appends ?temp= to the URL.
	 */
	private String loading(int id) {
		return ImageLoader.getInstance().getLoadingUriForView((ImageView) v(id));
	}

	/** Clicks the view; the screen it opened (simple name without "Activity"), or "-". */
	private String open(int id) {
		v(id).performClick();
		return next();
	}

	private String next() {
		last = shadowOf(host).getNextStartedActivity();
		// Strips everything up to the last dot and a trailing "Activity", so
		// com.evdatix.zhufensuper.activity.LoginActivity gives "Login". No started activity gives
		// "-".
		return last == null ? "-" : last.getComponent().getClassName().replaceAll(".*\\.|Activity$", "");
	}

	private Dialog dialogAfter(int id) {
		Dialog old = ShadowDialog.getLatestDialog();
		v(id).performClick();
		// Waits for a dialog that is both new and showing; otherwise a stale dialog from an
		// earlier step in the same test could match.
		FakeApi.waitUntil(() -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private void version(String version, String lowest) {
		// Version answer with no share link and no QQ groups.
		FakeApi.answer("/App/Version", "{'Code':'0','Data':{'Version':'" + version + "','UpdateLog':'x','LowestVersion':'" + lowest + "'}}");
	}

	private int downloads() {
		ShadowDownloadManager manager = shadowOf((DownloadManager) host.getSystemService(Context.DOWNLOAD_SERVICE));
		for (int i = 0; i < manager.getRequestCount(); i++) {
			// Asserts that every queued download uses https, then returns the total, so tests can
			// compare counts across clicks.
			assertEquals("https", shadowOf(manager.getRequest(i)).getUri().getScheme());
		}
		return manager.getRequestCount();
	}

	private void noNetwork() {
		// A null active network makes the screen see no connection.
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private PopupWindow popup() {
		v(R.id.mine_user_header_img).performClick();
		PopupWindow p = shadowOf(host.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		return p;
	}

	private void button(PopupWindow p, int id) {
		p.getContentView().findViewById(id).performClick();
		// Each popup button must also dismiss the popup.
		assertFalse(p.isShowing());
	}

	/** Gallery pick, then the crop's bitmap comes back to the screen. */
	private void pickAndCrop() {
		button(popup(), R.id.getpic_from_sd);
		Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery result leads the screen to start a crop. The crop's "data" extra then
		// returns a 300x200 bitmap.
		shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		shadowOf(host).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
	}

	@Test
	public void profileFromPrefsWithDefaults() {
		put("NickName", "老王", "Industry", "服装", "City", "上海", "Sex", "2", "HeadImageUrl", FakeApi.BASE + "h.png");
		start();
		// Stored values are shown as they are, and Sex "2" selects the woman icon.
		assertEquals("老王|服装|上海", text(R.id.mine_user_name) + "|" + text(R.id.mine_industry) + "|" + text(R.id.mine_loction));
		assertEquals(R.drawable.sex_woman, res(R.id.sex_img));
		assertTrue(loading(R.id.mine_user_header_img).startsWith(FakeApi.BASE + "h.png?temp="));
		// The activity form shows the second QQ group with its number; the fragment form gets no
		// groups, so the text is empty.
		assertEquals(frag ? "" : "交流:二群222", text(R.id.mine_qq_mass_t));
		// Clearing everything but Sex "1" brings the defaults: placeholder name, industry and
		// city, the man icon, and the local default avatar in place of a loaded one.
		prefs().edit().clear().putString("Sex", "1").commit();
		start();
		assertEquals("爆粉粉丝|运营  | 淘宝|北京", text(R.id.mine_user_name) + "|" + text(R.id.mine_industry) + "|" + text(R.id.mine_loction));
		assertEquals(R.drawable.sex_man, res(R.id.sex_img));
		assertEquals(R.drawable.lutpi2, res(R.id.mine_user_header_img));
	}

	@Test
	public void countsForTheStoredIdAndOtherCodeKeepsTheFigure() throws InterruptedException {
		put("Id", "u9");
		// Each count is fetched with the stored Id. Follow/Count answers with Code 1, so its Data
		// 7 must not be shown.
		FakeApi.answer("/Account/Points", "{'Code':'0','Data':'88'}");
		FakeApi.answer("/Collection/Count", "{'Code':'0','Data':'5'}");
		FakeApi.answer("/Follow/Count", "{'Code':'1','Message':'无','Data':'7'}");
		start();
		FakeApi.waitUntil(() -> text(R.id.my_remine_jifen).equals("88") && text(R.id.mine_my_collecttion).equals("5篇"));
		// The sleep and idle let the third answer land before the check that the attention count
		// stayed "0".
		Thread.sleep(300);
		shadowOf(getMainLooper()).idle();
		assertEquals("0", text(R.id.mine_my_attention));
		for (String path : new String[] { "/Account/Points", "/Collection/Count", "/Follow/Count" }) {
			// Each request is a GET with the userId query, and nothing follows the trailing space
			// because there is no body.
			assertEquals("GET " + path + "?userId=u9 ", FakeApi.requestsTo(path).get(0));
		}
	}

	@Test
	public void versionDotAndUpdateDialogs() {
		// 2.0 against a lowest of 1.0 shows no dot, and the update row becomes unclickable once
		// the check finishes.
		version("2.0", "1.0");
		start();
		FakeApi.waitUntil(() -> !v(R.id.mine_version_update).isClickable());
		assertEquals(View.GONE, v(R.id.vison_view).getVisibility());
		// 10.0 shows the dot. Clicking the row offers a MyVersonDialog whose first button queues
		// one download.
		version("10.0", "1.0");
		start();
		FakeApi.waitUntil(() -> v(R.id.vison_view).getVisibility() == View.VISIBLE);
		Dialog d = dialogAfter(R.id.mine_version_update);
		assertTrue(d instanceof MyVersonDialog);
		d.findViewById(R.id.version_button1).performClick();
		assertFalse(d.isShowing());
		assertEquals(1, downloads());
		// With no version answer, clicking the row gives a MyDialog instead.
		FakeApi.answers.remove("/App/Version");
		assertTrue(dialogAfter(R.id.mine_version_update) instanceof MyDialog);
		// A lowest of 2.1 forces the update: the dialog shows the low-version message, and its
		// first button queues a second download and finishes the host.
		version("10.0", "2.1");
		d = dialogAfter(R.id.mine_version_update);
		assertEquals("当前版本过低，请更新后再使用！", ((TextView) d.findViewById(R.id.dialog_content)).getText().toString());
		d.findViewById(R.id.dialog_button1).performClick();
		assertEquals(2, downloads());
		assertTrue(host.isFinishing());
	}

	@Test
	public void menuRowsOpenTheirScreensBehindTheGates() {
		// Logged in with an Id, each row opens its own screen; mine_right and mine_my_information
		// both lead to PersonalInformation.
		put("LoginState", "true", "Id", "u9");
		start();
		int[] rows = { R.id.mine_right, R.id.mine_my_collection_bt, R.id.mine_my_attention_bt, R.id.mine_my_information,
				R.id.mine_hudong, R.id.mine_signIn_record, R.id.mine_value_news, R.id.mine_change_password };
		String opened = "";
		for (int row : rows) {
			opened += open(row) + " ";
		}
		assertEquals("PersonalInformation MyCollection MyAttention PersonalInformation MyHuDong CheckInRecord NewMsg PassWordChanged ", opened);
		assertEquals("Help", open(R.id.mine_rest_jifen));
		// The points row opens Help with a Url that carries the user id.
		assertTrue(last.getStringExtra("Url").endsWith("userId=u9"));
		assertEquals("Help", open(R.id.mine_commen_question));
		// Builds HelpActivity from the captured intent to check its title and that its WebView
		// loaded the Url it was passed.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, last).setup().get();
		assertEquals("常见问题", ((TextView) help.findViewById(R.id.help_title)).getText().toString());
		assertEquals(last.getStringExtra("Url"), shadowOf((WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl());
		assertEquals("FeedBack", open(R.id.mine_feedback));
		ListView list = Robolectric.buildActivity(FeedBackActivity.class, last).setup().get().findViewById(R.id.feedback_qq_list);
		// The feedback list shows the QQ groups that were passed in: two in the activity form,
		// none in the fragment form.
		assertEquals(frag ? 0 : 2, list.getAdapter().getCount());
		assertTrue(frag || list.getAdapter().getItem(1).toString().matches("二群\\W*222"));
		prefs().edit().clear().commit();
		opened = "";
		for (int row : rows) {
			opened += open(row) + " ";
		}
		// Logged out, every row except password change leads to Login, and so does the points row.
		assertEquals("Login Login Login Login Login Login Login PassWordChanged Login", opened + open(R.id.mine_rest_jifen));
		noNetwork();
		// Without a network the row opens nothing and shows the network toast.
		assertEquals("-", open(R.id.mine_value_news));
		assertEquals(host.getString(R.string.network_condition), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutConfirmsAndClearsTheUser() {
		put("LoginState", "true", "Id", "u9", "Phone", "13800000001", "UserPass", "123456");
		start();
		Dialog d = dialogAfter(R.id.mine_user_exit_bt);
		assertEquals(host.getString(R.string.make_sure_exit), ((TextView) d.findViewById(R.id.dialog_content)).getText().toString());
		// The second button only closes the dialog, so Id stays stored.
		d.findViewById(R.id.dialog_button2).performClick();
		assertFalse(d.isShowing());
		assertEquals("u9", prefs().getString("Id", ""));
		// The first button clears every preference, opens Login and finishes the host.
		dialogAfter(R.id.mine_user_exit_bt).findViewById(R.id.dialog_button1).performClick();
		assertTrue(prefs().getAll().isEmpty());
		assertEquals("Login", next());
		assertTrue(host.isFinishing());
		start();
		// After logout the exit button opens Login with a not-logged-in toast; without a network
		// it opens nothing.
		assertEquals("Login", open(R.id.mine_user_exit_bt));
		assertEquals("您还没有登录,请登录", ShadowToast.getTextOfLatestToast());
		noNetwork();
		assertEquals("-", open(R.id.mine_user_exit_bt));
		assertEquals(host.getString(R.string.network_condition), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void headImagePopupCropAndUpload() {
		put("LoginState", "true", "Id", "u9");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
		// The camera capture is cancelled with null data, so no crop may start.
		button(popup(), R.id.take_photos_bt);
		Intent camera = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(host).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(host).getNextStartedActivityForResult()); // no crop of a photo never taken
		button(popup(), R.id.change_head_cancle_bt);
		String url = "http://127.0.0.1:1/h.png";
		// Upload answer whose Data is the new avatar URL.
		FakeApi.answer("/User/UploadHeadImage", "{'Code':'0','Message':'上传成功','Data':'" + url + "'}");
		pickAndCrop();
		FakeApi.waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		String request = FakeApi.requestsTo("/User/UploadHeadImage").get(0);
		// The upload carries the userId query and the multipart parts acc, ext and img.
		assertTrue(request.startsWith("POST /User/UploadHeadImage?userId=u9 "));
		for (String part : new String[] { "acc", "ext", "img" }) {
			assertTrue(request.contains("name=\"" + part + "\""));
		}
		assertTrue(request.contains("IHDR\0\0\0\uFFFD\0\0\0\uFFFD")); // 160x160: 0xA0 is no UTF-8, 300 would be "\1,"
		// The Sign header must be 32 lowercase hex digits.
		assertTrue(FakeApi.lastHeaders.get("Sign").get(0).matches("[0-9a-f]{32}"));
		assertEquals(url, prefs().getString("HeadImageUrl", ""));
		assertTrue(loading(R.id.mine_user_header_img).startsWith(url + "?temp="));
		// In the fragment form the add-fans header on MainActivity is refreshed as well.
		assertTrue(!frag || loading(R.id.add_fans_header_img).startsWith(url + "?temp="));
		// A failed upload toasts its Message and leaves the stored avatar URL as it was.
		FakeApi.answer("/User/UploadHeadImage", "{'Code':'3','Message':'图片太大','Data':''}");
		pickAndCrop();
		FakeApi.waitUntil(() -> "图片太大".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(url, prefs().getString("HeadImageUrl", ""));
	}
}
