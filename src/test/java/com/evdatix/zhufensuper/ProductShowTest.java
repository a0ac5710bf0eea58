/*
 * Checks the business-opportunity list in both forms. setUp puts two items in the canned answer,
 * opens the screen and waits for both rows, so every test starts from that page. Tests then tap
 * the industry header, pull the list down or up with real touch events, or tap rows and the
 * publish button. list() replaces the canned /Product/List answer before each step, last() and
 * assertNow() read the request the screen sent, and rows() flattens the visible rows to text for
 * comparison.
 */
package com.evdatix.zhufensuper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdatix.zhufensuper.activity.*;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weishang.momo.R;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameter;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The business-opportunity list in both forms: ProductShowActivity2 and ProductShowFragment on MainActivity's second tab. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ProductShowTest {
	@Parameters(name = "fragment={0}")
	public static List<Object[]> forms() {
		return Arrays.asList(new Object[][] { { false }, { true } });
	}

	/**
	 * Filled by the runner from forms(); true runs the fragment on MainActivity's product tab.
	 */
	@Parameter
	public boolean fragment;
	Activity a;
	PullToRefreshListView plv;

	@Before
	public void setUp() {
		FakeApi.reset();
		list(item(1), item(2));
		a = Robolectric.buildActivity((Class<? extends Activity>) (fragment ? MainActivity.class : ProductShowActivity2.class)).setup().get();
		if (fragment)
			a.findViewById(R.id.main_tab_product).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		plv = a.findViewById(R.id.proudct_show_listview);
		// Waits for a count of 4 with two products, because the list also counts two entries that
		// are not products. rows() skips those by looking for a product title.
		FakeApi.waitUntil(() -> plv.getRefreshableView().getCount() == 4);
	}

	/**
	 * The month is 6 minus n, so a higher n is an older product. Pull-up relies on item 4 being
	 * older than item 3.
	 */
	static String date(int n) {
		return "2024-0" + (6 - n) + "-01T10:20:30";
	}

	static String item(int n) {
		return "{'Id':'" + n + "','Title':'t" + n + "','Description':'d" + n + "','Content':'c" + n + "','Date':'" + date(n)
				+ "','ClickNum':" + n * 7 + ",'User':{'Id':'u','NickName':'n','HeadImageUrl':'h','QRCodeImageUrl':'q'},"
				+ "'Category':{'Id':'1','Name':'x'},'PhotoList':['" + FakeApi.BASE + "p" + n + ".png']}";
	}

	static String row(int n) {
		// Expected text of one row: title, description, the date with its T replaced by a space,
		// and a click count of n*7, so item 2 shows 浏览 14.
		return "t" + n + "|d" + n + "|" + date(n).replace('T', ' ') + "|浏览 " + n * 7 + "|;";
	}

	static void list(String... items) {
		// Count stays 9 whatever items are given.
		FakeApi.answer("/Product/List", "{'Code':'0','Data':{'Count':9,'Items':[" + String.join(",", items) + "]}}");
	}

	static String last() {
		List<String> r = FakeApi.requestsTo("/Product/List");
		// Returns the most recent request, trimmed of the trailing space left by the empty body.
		return r.get(r.size() - 1).trim();
	}

	static void assertNow(String category) {
		String r = last();
		assertTrue(r, r.startsWith("GET /Product/List?category=" + category + "&ts="));
		// ts must be within 3 seconds of now, so a fresh load asks for the newest page.
		assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(r.replaceAll(".*ts=", "")), 3);
	}

	String rows() {
		// Idling 100 ms lets the list lay out new rows. Each row's text is prefixed with its child
		// index, so the first product row is "1".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView lv = plv.getRefreshableView();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++)
			if (lv.getChildAt(i).findViewById(R.id.product_title) != null)
				texts(lv.getChildAt(i), s.append(i)).append(";");
		return s.toString();
	}

	static StringBuilder texts(View v, StringBuilder s) {
		if (v instanceof TextView)
			s.append(((TextView) v).getText()).append("|");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			texts(((ViewGroup) v).getChildAt(i), s);
		return s;
	}

	/** A finger's DOWN, MOVEs and UP at x along ys. */
	static void drag(View v, float x, float... ys) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? 0 : i == ys.length - 1 ? 1 : 2, x, ys[i], 0));
	}

	/** Pulls the list down (or up) by a real gesture and waits until the answer stopped the indicator. */
	void pull(boolean down) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int f = down ? 50 : 300, t = down ? 300 : 50;
		// Pulling down drags through 50, 75, 100 and 300; pulling up goes through 300, 275, 250
		// and 50. The repeated last point puts the UP at the end position.
		drag(plv, 100, f, f + (t - f) / 10, f + (t - f) / 5, t, t);
		assertTrue(plv.isRefreshing());
		FakeApi.waitUntil(() -> !plv.isRefreshing());
	}

	ViewGroup tap(int industry) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tap of its own, not a double tap
		ViewGroup h = a.findViewById(R.id.product_show_title_view);
		// DOWN and UP at the same point, 5 px inside the chosen header child.
		drag(h, h.getChildAt(industry).getLeft() + 5, 10, 10);
		shadowOf(Looper.getMainLooper()).idle();
		return h;
	}

	Intent next(Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void industryTapHighlightsItAndReplacesTheRowsWithItsProducts() {
		// The first load asks for category 0 with the current time.
		assertNow("0");
		assertEquals("1" + row(1) + "2" + row(2), rows());
		list(item(3));
		ViewGroup h = tap(2);
		// Tapping industry 2 replaces both rows with item 3 and requests category 2. The header
		// then marks that child selected, with a text color unlike the first child's.
		FakeApi.waitUntil(() -> rows().equals("1" + row(3)));
		assertNow("2");
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < h.getChildCount(); i++)
			s.append(((TextView) h.getChildAt(i)).getText()).append(h.getChildAt(i).isSelected() ? "* " : " ");
		assertEquals("全部 服装 美妆* 食品 母婴 数码 ", s.toString());
		assertNotEquals(((TextView) h.getChildAt(0)).getCurrentTextColor(), ((TextView) h.getChildAt(2)).getCurrentTextColor());
		// An empty answer for industry 4 leaves no product rows.
		FakeApi.answer("/Product/List", "{'Code':'0','Data':{'Count':0,'Items':[]}}");
		tap(4);
		assertEquals("", rows());
	}

	@Test
	public void aLateAnswerForTheIndustryLeftBehindIsDropped() throws InterruptedException {
		list(item(1));
		// Industry 1 is answered after 500 ms, industry 3 at once. Once the late answer is due,
		// the rows must still hold industry 3's item.
		FakeApi.delay = 500;
		tap(1);
		FakeApi.waitUntil(() -> last().contains("category=1"));
		FakeApi.delay = 0;
		list(item(2));
		tap(3);
		FakeApi.waitUntil(() -> rows().equals("1" + row(2)));
		Thread.sleep(700);
		assertEquals("1" + row(2), rows());
	}

	@Test
	public void pullDownReloadsTheSelectedIndustryAndPullUpAppendsTheOlderPage() {
		// Mode BOTH lets the list be pulled down and up.
		assertEquals(Mode.BOTH, plv.getMode());
		list(item(2));
		tap(3);
		FakeApi.waitUntil(() -> rows().equals("1" + row(2)));
		list(item(3));
		// Pulling down reloads industry 3 with the current time and replaces the rows.
		pull(true);
		assertNow("3");
		assertEquals("1" + row(3), rows());
		list(item(4));
		pull(false);
		// Pulling up sends the oldest shown row's date as epoch seconds in the system zone, and
		// the older item is appended as row 2.
		assertEquals("GET /Product/List?category=3&ts="
				+ LocalDateTime.parse(date(3)).atZone(ZoneId.systemDefault()).toEpochSecond(), last());
		assertEquals("1" + row(3) + "2" + row(4), rows());
	}

	@Test
	public void answersWithoutItemsKeepTheRowsAndEveryAnswerOrFailureStopsTheIndicator() {
		String kept = rows(), done = "数据已加载完毕";
		// Each case holds the answer, the toast expected on pull-down and the toast expected on
		// pull-up. Empty Data toasts "all loaded" both ways, a single empty item toasts only on
		// pull-down, and an error Code or no answer toasts nothing. In every case the rows stay as
		// they were and pull() sees the indicator stop.
		String[][] cases = { { "{'Code':'0','Data':{}}", done, done }, { "{'Code':'0','Data':{'Count':1,'Items':[{}]}}", done, null },
				{ "{'Code':'1','Message':'m'}", null, null }, { null, null, null } };
		for (String[] c : cases)
			for (boolean down : new boolean[] { true, false }) {
				ShadowToast.reset();
				FakeApi.reset();
				if (c[0] != null)
					FakeApi.answer("/Product/List", c[0]);
				pull(down);
				assertEquals(kept, rows());
				assertEquals(c[0] + down, c[down ? 1 : 2], ShadowToast.getTextOfLatestToast());
			}
	}

	@Test
	public void rowTapOpensTheDetailOfThatProduct() {
		ListView lv = plv.getRefreshableView();
		// Position 2 is the second product, since position 0 is not a product entry.
		lv.performItemClick(lv.getChildAt(2), 2, 0);
		Activity d = Robolectric.buildActivity(ProductDetailedActivity.class, next(ProductDetailedActivity.class)).setup().get();
		// The detail screen shows the title, the date, the click count 14 and the content, plus
		// one photo view whose image is fetched.
		assertEquals("t2|" + date(2).replace('T', ' ') + "|浏览 14|c2|", texts(d.findViewById(android.R.id.content), new StringBuilder()).toString());
		ViewGroup photos = d.findViewById(R.id.detail_photos);
		assertTrue(photos.getChildCount() == 1 && photos.getChildAt(0) instanceof ImageView && photos.isShown());
		FakeApi.waitUntil(() -> !FakeApi.requestsTo("/p2.png").isEmpty());
	}

	@Test
	public void publishButtonGatesOnLoginThenOnTheProfile() {
		View bt = a.findViewById(R.id.product_show_issue_bt);
		// Logged out, publish opens Login. Logged in with an empty profile, it opens nothing but a
		// dialog, whose first button opens PersonalInformation. Once all six profile fields are
		// filled, publish opens IssueProductShowActivity.
		bt.performClick();
		next(LoginActivity.class);
		SharedPreferences.Editor user = a.getSharedPreferences("User", 0).edit().putString("LoginState", "true");
		user.commit();
		bt.performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button1).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		next(PersonalInformationActivity.class);
		for (String k : new String[] { "NickName", "Sex", "CompanyName", "Province", "City", "Industry" })
			user.putString(k, "x");
		user.commit();
		bt.performClick();
		next(IssueProductShowActivity.class);
	}
}
