/*
 * Drives MainActivity3 under Robolectric against FakeApi. Each test sets canned answers with
 * FakeApi.answer, launches the screen through start() or startWithVersion(), then uses
 * FakeApi.waitUntil to wait for the requests or stored values it expects before asserting. State
 * passes through the "User" values written by DatasUtil, which the activity reads at launch and
 * fills after auto login, and through the request lines that FakeApi.requestsTo returns. The tests
 * cover auto login, the version check and its dialogs, the login gates on the six cells and the
 * avatar, and the hand-over from LoginActivity back to the main screen.
 */
package com.evdatix.zhufensuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdatix.zhufensuper.activity.AccurateAddFenActivity;
import com.evdatix.zhufensuper.activity.InteractionActivity3;
import com.evdatix.zhufensuper.activity.LoginActivity;
import com.evdatix.zhufensuper.activity.MainActivity3;
import com.evdatix.zhufensuper.activity.MassCardActivity;
import com.evdatix.zhufensuper.activity.MineActivity2;
import com.evdatix.zhufensuper.activity.MyApplication;
import com.evdatix.zhufensuper.activity.PersonalCardActivity;
import com.evdatix.zhufensuper.activity.WxAddFenActivity;
import com.evdatix.zhufensuper.activity.WxHuFenActivity;
import com.evdatix.zhufensuper.bean.Banner;
import com.evdatix.zhufensuper.bean.QQMassNum;
import com.evdatix.zhufensuper.utils.DatasUtil;
import com.evdatix.zhufensuper.view.MyDialog;
import com.evdatix.zhufensuper.view.MyVersonDialog;
import com.evdatix.zhufensuper.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.weishang.momo.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Login answer whose one %s is filled with FakeApi.BASE, so the avatar URL points at the fake
	 * server and its fetch shows up in requestsTo. The nested Province, City and Industry objects
	 * end up stored under flat keys such as "Province" and "City_Id", as autoLogin... checks.
	 */
	static final String PROFILE = "{'Code':'0','Message':'ok','Data':{'Id':'u1','ShareLink':'http://s/u1','Phone':'13800000001',"
			+ "'HeadImageUrl':'" + "%sImages/u1.png','NickName':'Tom','Sex':'1','CompanyName':'Co','Province':{'Id':'11','Name':'北京'},"
			+ "'City':{'Id':'1101','Name':'北京市'},'Industry':{'Id':'1','Name':'服装'},'AddFans':'3','RegisterDate':'2025-03-01T09:30:00'}}";
	/**
	 * Version answer with two %s slots, first the offered version and then the lowest allowed one.
	 * Its ShareLink is later stored as "UnLoaderShareLink", and its QQGroupList reaches
	 * MineActivity2 as the "qqnums" extra.
	 */
	static final String VERSION = "{'Code':'0','Message':'','Data':{'Version':'%s','UpdateLog':'修复问题','LowestVersion':'%s',"
			+ "'ShareLink':'http://s/app','QQGroupList':[{'Name':'一群','Num':111},{'Name':'二群','Num':222}]}}";

	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Runs before every test, so canned answers and recorded requests from one test can't
		// satisfy the waits of the next.
		FakeApi.reset();
	}

	/**
	 * Counts the header requests before launching and then waits for one more. This lets a single
	 * test call it several times, and the header request marks that the activity has started its
	 * network work.
	 */
	static MainActivity3 start() {
		int before = FakeApi.requestsTo("/Moment/Header").size();
		MainActivity3 activity = Robolectric.setupActivity(MainActivity3.class);
		FakeApi.waitUntil(() -> FakeApi.requestsTo("/Moment/Header").size() > before);
		return activity;
	}

	/**
	 * Writes the stored account that auto login reads at launch. An empty password is the timeout
	 * case in autoLoginErrors.
	 */
	void saveAccount(String phone, String pass) {
		DatasUtil.changeUserInfo(context, "Phone", phone);
		DatasUtil.changeUserInfo(context, "UserPass", pass);
	}

	@Test
	public void startShowsSixCellsAndTheStoredAvatar() {
		// With LoginState "true" and a stored avatar URL, the avatar is loaded from that stored
		// value, so the wait is on the fetch of exactly that image path.
		DatasUtil.changeUserInfo(context, "LoginState", "true");
		DatasUtil.changeUserInfo(context, "HeadImageUrl", FakeApi.BASE + "Images/stored.png");
		MainActivity3 activity = start();
		FakeApi.waitUntil(() -> !FakeApi.requestsTo("/Images/stored.png").isEmpty());
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		assertTrue(ImageLoader.getInstance().isInited());
		int[] cells = { R.id.main_cell_bt_1, R.id.main_cell_bt_2, R.id.main_cell_bt_3, R.id.main_cell_bt_4,
				R.id.main_cell_bt_5, R.id.main_cell_bt_6 };
		for (int cell : cells) {
			assertTrue(activity.findViewById(cell).isShown() && activity.findViewById(cell) instanceof ImageView);
		}
		assertTrue(activity.findViewById(R.id.main_login_bt) instanceof RoundImageView);
	}

	@Test
	public void autoLoginStoresTheProfileAndLoadsTheAvatar() {
		FakeApi.answer("/User/Login", String.format(PROFILE, FakeApi.BASE));
		saveAccount("13800000001", "123456");
		MainActivity3 activity = start();
		// Waits for both the login state and the fetch of the avatar named in the profile, not
		// just the login call.
		FakeApi.waitUntil(() -> DatasUtil.isLogin(context) && !FakeApi.requestsTo("/Images/u1.png").isEmpty());
		// Request lines read "METHOD path body"; the credentials go as a form body with LoginId
		// and LoginPwd.
		assertEquals("POST /User/Login LoginId=13800000001&LoginPwd=123456", FakeApi.requestsTo("/User/Login").get(0));
		assertEquals("u1", DatasUtil.getUserInfo(context, "Id"));
		assertEquals("北京", DatasUtil.getUserInfo(context, "Province"));
		assertEquals("1101", DatasUtil.getUserInfo(context, "City_Id"));
		assertEquals("服装", DatasUtil.getUserInfo(context, "Industry"));
		// RegisterDate arrives in ISO form with a 'T' and is stored with a space in its place.
		assertEquals("2025-03-01 09:30:00", DatasUtil.getUserInfo(context, "RegisterDate"));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_login_text_tip).getVisibility());
	}

	@Test
	public void autoLoginErrors() {
		// With no stored account the screen toasts that the user is not logged in and writes
		// "false" as LoginState.
		start();
		assertEquals("您还未登录！", ShadowToast.getTextOfLatestToast());
		assertEquals("false", DatasUtil.getUserInfo(context, "LoginState"));

		// A phone without a password gives the timeout toast and sends no login request at all.
		saveAccount("13800000001", "");
		start();
		assertEquals("登录超时，请重新登录！", ShadowToast.getTextOfLatestToast());
		assertTrue(FakeApi.requestsTo("/User/Login").isEmpty());

		// A non-zero Code turns the answer's Message into the toast and leaves the user logged
		// out, even though LoginState was "true" before launch.
		FakeApi.answer("/User/Login", "{'Code':'2','Message':'密码错误','Data':{}}");
		saveAccount("13800000001", "bad");
		DatasUtil.changeUserInfo(context, "LoginState", "true");
		start();
		FakeApi.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(DatasUtil.isLogin(context));
	}

	/**
	 * A null version leaves /App/Version unanswered, which the forced-update test uses as its 404
	 * case.
	 */
	static MainActivity3 startWithVersion(String version, String lowest) {
		if (version != null) {
			FakeApi.answer("/App/Version", String.format(VERSION, version, lowest));
		}
		return start();
	}

	@Test
	public void newerVersionOffersTheDownload() {
		// 2.1 with a lowest of 1.0 is an optional update: a MyVersonDialog showing the log and the
		// new version name.
		startWithVersion("2.1", "1.0");
		FakeApi.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MyVersonDialog && dialog.isShowing());
		assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.version_log)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.version_name)).getText().toString().contains("2.1"));
		assertEquals("http://s/app", DatasUtil.getUserInfo(context, "UnLoaderShareLink"));
		// The first button queues exactly one download, with an https URI, and closes the dialog.
		dialog.findViewById(R.id.version_button1).performClick();
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(manager).getRequestCount());
		assertEquals("https", shadowOf(shadowOf(manager).getRequest(0)).getUri().getScheme());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void versionBelowTheLowestOr404ForcesTheUpdateAndTheSameVersionShowsNothing() throws Exception {
		// Paired by index: 2.2 under a lowest of 2.1 is closed with dialog_button1, the unanswered
		// request with dialog_button2. Either way the back key leaves the MyDialog showing, and
		// the button finishes the activity.
		int[] buttons = { R.id.dialog_button1, R.id.dialog_button2 };
		String[] versions = { "2.2", null };
		for (int i = 0; i < 2; i++) {
			MainActivity3 activity = startWithVersion(versions[i], "2.1");
			FakeApi.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof MyDialog && dialog.isShowing());
			dialog.onBackPressed();
			assertTrue(dialog.isShowing());
			dialog.findViewById(buttons[i]).performClick();
			assertTrue(activity.isFinishing());
			// Both are reset between rounds, so the next wait sees only the dialog from the next
			// launch.
			FakeApi.reset();
			ShadowDialog.reset();
		}
		// 2.0 with a lowest of 1.0 must show nothing. The stored share link proves the answer was
		// handled, and the sleep plus a second wait give a late dialog time to appear before the
		// null check.
		startWithVersion("2.0", "1.0");
		FakeApi.waitUntil(() -> !DatasUtil.getUserInfo(context, "UnLoaderShareLink").isEmpty());
		Thread.sleep(200);
		FakeApi.waitUntil(() -> true);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void cellsAndAvatarOpenTheirScreensWithLoginGates() {
		// One banner with the title 活动, which is checked later in the extra handed to
		// InteractionActivity3.
		FakeApi.answer("/Moment/Header", "{'Code':'0','Message':'','Data':{'Items':[{'Link':'l','Url':'u','Title':'活动'}]}}");
		MainActivity3 activity = startWithVersion("2.0", "1.0");
		// Waits for both the version answer and the header log line, so that both extras are
		// filled before any click.
		FakeApi.waitUntil(() -> !DatasUtil.getUserInfo(context, "UnLoaderShareLink").isEmpty()
				&& ShadowLog.getLogsForTag("Main").stream().anyMatch(log -> log.msg.equals("头信息封装成功！")));
		int[] cells = { R.id.main_cell_bt_1, R.id.main_cell_bt_2, R.id.main_cell_bt_3, R.id.main_cell_bt_4,
				R.id.main_cell_bt_5, R.id.main_cell_bt_6, R.id.main_login_bt };
		// Logged out, cells 3 and 6 and the avatar lead to LoginActivity, while the other cells
		// open without a login. The entries pair by index with cells.
		Class<?>[] loggedOut = { PersonalCardActivity.class, WxAddFenActivity.class, LoginActivity.class,
				MassCardActivity.class, AccurateAddFenActivity.class, LoginActivity.class, LoginActivity.class };
		Class<?>[] loggedIn = { PersonalCardActivity.class, WxAddFenActivity.class, WxHuFenActivity.class,
				MassCardActivity.class, AccurateAddFenActivity.class, InteractionActivity3.class, MineActivity2.class };
		for (int i = 0; i < cells.length; i++) {
			activity.findViewById(cells[i]).performClick();
			assertEquals(loggedOut[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		DatasUtil.changeUserInfo(context, "LoginState", "true");
		for (int i = 0; i < cells.length; i++) {
			activity.findViewById(cells[i]).performClick();
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(loggedIn[i].getName(), next.getComponent().getClassName());
			// Index 5 is cell 6, which carries the banner list. Index 6 is the avatar, which
			// carries the QQ groups from the version answer, the second one being 二群.
			if (i == 5) {
				assertEquals("活动", ((List<Banner>) next.getSerializableExtra("banners")).get(0).getTitle());
			} else if (i == 6) {
				assertEquals("二群", ((List<QQMassNum>) next.getSerializableExtra("qqnums")).get(1).getName());
			}
		}
	}

	@Test
	public void loginHandsTheAccountToAutoLogin() {
		// Keeps a controller, so the same MainActivity3 can later receive the login's intent and
		// then be destroyed.
		ActivityController<MainActivity3> main = Robolectric.buildActivity(MainActivity3.class).setup();
		assertFalse(DatasUtil.isLogin(context));
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// Clicking with empty fields only toasts; no phone is stored.
		login.findViewById(R.id.login_bt).performClick();
		assertEquals("请输入手机号和密码！", ShadowToast.getTextOfLatestToast());
		assertEquals("", DatasUtil.getUserInfo(context, "Phone"));
		((EditText) login.findViewById(R.id.login_phone)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_bt).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity3.class.getName(), next.getComponent().getClassName());
		// The test checks that both flags are set on the intent, then delivers it to the existing
		// instance with newIntent, which starts auto login with the account just typed.
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		assertEquals(flags, next.getFlags() & flags);
		FakeApi.answer("/User/Login", String.format(PROFILE, FakeApi.BASE));
		main.newIntent(next);
		FakeApi.waitUntil(() -> DatasUtil.isLogin(context));
		assertEquals("Tom", DatasUtil.getUserInfo(context, "NickName"));

		// Destroying the main screen logs out and clears Id, but keeps Phone and UserPass for the
		// next auto login.
		main.pause().stop().destroy();
		assertFalse(DatasUtil.isLogin(context));
		assertEquals("", DatasUtil.getUserInfo(context, "Id"));
		assertEquals("13800000001", DatasUtil.getUserInfo(context, "Phone"));
		assertEquals("123456", DatasUtil.getUserInfo(context, "UserPass"));
	}
}
