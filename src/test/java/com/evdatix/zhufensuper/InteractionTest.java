/*
 * Robolectric tests of the interaction feed screen against FakeApi: loading and showing moments
 * under a header row, pull-to-refresh and load-more paging, the comment box and sending a comment,
 * and the profile check before publishing. The static helpers build the JSON for users, moments,
 * likes and comments with single quotes, which FakeApi.answer turns into double quotes. start()
 * answers the list request, opens the activity, waits until the list holds the items plus the
 * header, and then counts adapter change notifications, so reload() can wait for the next one.
 */
package com.evdatix.zhufensuper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdatix.zhufensuper.activity.InteractionActivity3;
import com.evdatix.zhufensuper.activity.IssueHuDongActivity;
import com.evdatix.zhufensuper.activity.MyApplication;
import com.evdatix.zhufensuper.activity.PersonalInformationActivity;
import com.evdatix.zhufensuper.utils.DatasUtil;
import com.evdatix.zhufensuper.view.RefreshLayout;
import com.weishang.momo.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InteractionTest {
	InteractionActivity3 a;
	ListView lv;
	/**
	 * Adapter onChanged calls seen since start(); reload compares it to know a new answer was
	 * shown.
	 */
	int changes;

	@Before
	public void setUp() {
		FakeApi.reset();
		// Every list request sends this as currentUserId, and comments send it as UserId.
		DatasUtil.changeUserInfo(getApplication(), "Id", "u1");
	}

	static String user(String nick) {
		// The head image points at the fake server, so fetching it shows up in FakeApi.requestsTo.
		return "{'Id':'x','NickName':'" + nick + "','HeadImageUrl':'" + FakeApi.BASE + "h/" + nick + ".png','QRCodeImageUrl':''}";
	}

	static String item(String id, String date, String likes, String comments) {
		// likes and comments are raw JSON fragments placed inside the two arrays; the author is
		// always Ann.
		return "{'Id':'" + id + "','Content':'text " + id + "','PublishDate':'" + date + "','Follows':false,'Collects':false,'Likes':false,"
				+ "'FollowerNum':'1','PhotoList':[],'LikeList':[" + likes + "],'CommentList':[" + comments + "],'User':" + user("Ann") + "}";
	}

	static String day(int d) {
		// d must be one digit, since it is appended to a fixed prefix that ends in 0.
		return item("m" + d, "2024-01-0" + d + "T10:00:00", "", "");
	}

	static String page(String... items) {
		// Count stays 9 whatever the items; Code "0" is the success answer in these tests.
		return "{'Code':'0','Data':{'Count':9,'Items':[" + String.join(",", items) + "]}}";
	}

	void start(String... items) {
		FakeApi.answer("/Moment/List", page(items));
		a = Robolectric.buildActivity(InteractionActivity3.class).setup().get();
		lv = a.findViewById(R.id.circleLv);
		// One more than the items, for the header row that comes before the moments.
		FakeApi.waitUntil(() -> lv.getCount() == items.length + 1);
		lv.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changes++;
			}
		});
		idle();
	}

	void idle() {
		shadowOf(getMainLooper()).idle();
	}

	/** Runs act, lets the 2 s delay pass and waits for the answer. */
	void reload(Runnable act) {
		int c = changes;
		act.run();
		// idle() alone runs only tasks already due, so the clock is moved on 2 s for a delayed
		// request to go out.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		FakeApi.waitUntil(() -> changes > c);
		idle();
	}

	View row(int pos) {
		// Turns an adapter position into a child index, since only visible rows have child views.
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	String text(int pos, int id) {
		return ((TextView) row(pos).findViewById(id)).getText().toString();
	}

	boolean keyboard() {
		return shadowOf((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
	}

	void drag(View v) {
		// Down at y 300 and up at y 100 make a 200 px upward drag, beyond the touch slop
		// RefreshLayout checks.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 9, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 9, 100, 0));
	}

	static String like(String nick) {
		return "{'MomentId':'m1','Type':1,'Date':'','User':" + user(nick) + "}";
	}

	static String cmt(String from, String to, String content) {
		// to is "{}" for a plain comment or a user object for a reply.
		return "{'Id':'c','MomentId':'m1','Content':'" + content + "','PublishDate':'','FromUser':" + user(from) + ",'ToUser':" + to + "}";
	}

	@Test
	public void loadShowsMomentsUnderTheHeader() {
		// Three hours and one minute ago, so the label is 181 / 60 = 3 hours, "3小时前".
		String ago = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() - 3 * 3600_000L - 60_000));
		String photos = "'PhotoList':['" + FakeApi.BASE + "p/1.png','" + FakeApi.BASE + "p/2.png']";
		// The day-1 moment lands at position 1 and m1 at position 2, after the header; m1 gets two
		// likes, a comment and a reply.
		start(day(1), item("m1", ago, like("Bob") + "," + like("Cy"), cmt("Bob", "{}", "hi") + "," + cmt("Ann", user("Bob"), "ok"))
				.replace("'PhotoList':[]", photos));
		String req = FakeApi.requestsTo("/Moment/List").get(0);
		// The list request is a GET carrying app, the stored user id and a ten-digit seconds
		// timestamp, with an empty body.
		assertTrue(req, req.matches("GET /Moment/List\\?app=zfsq&currentUserId=u1&ts=\\d{10} "));
		// The timestamp must be within 60 seconds of the test's clock.
		assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(req.substring(req.indexOf("ts=") + 3).trim()), 60);
		assertTrue(lv.getChildAt(0) instanceof ImageView);
		assertEquals("Ann", text(2, R.id.circle_name));
		assertEquals("3小时前", text(2, R.id.circle_time));
		assertEquals("text m1", text(2, R.id.circle_content));
		assertEquals("赞：Bob，Cy", text(2, R.id.circle_favort));
		ViewGroup comments = row(2).findViewById(R.id.circle_comments);
		assertEquals("Bob: hi", ((TextView) comments.getChildAt(0)).getText().toString());
		// A reply reads "from 回复 to: text"; an empty ToUser object gives just "from: text".
		assertEquals("Ann 回复 Bob: ok", ((TextView) comments.getChildAt(1)).getText().toString());
		assertTrue(row(2).findViewById(R.id.circle_comment_bt).isShown());
		// An old moment shows its date part instead of a relative age.
		assertEquals("2024-01-01", text(1, R.id.circle_time));
		// No likes means a hidden like line.
		assertFalse(row(1).findViewById(R.id.circle_favort).isShown());
		ViewGroup shown = row(2).findViewById(R.id.circle_photos);
		assertTrue(shown.getChildCount() == 2 && shown.getChildAt(1) instanceof ImageView && shown.isShown());
		// A moment without photos has an empty, hidden photo box.
		assertEquals(0, ((ViewGroup) row(1).findViewById(R.id.circle_photos)).getChildCount());
		assertFalse(row(1).findViewById(R.id.circle_photos).isShown());
		// Images load on other threads, so the test waits for requests for the avatar and both
		// photos.
		FakeApi.waitUntil(() -> !FakeApi.requestsTo("/h/Ann.png").isEmpty() && !FakeApi.requestsTo("/p/1.png").isEmpty()
				&& !FakeApi.requestsTo("/p/2.png").isEmpty());
	}

	@Test
	public void refreshReloadsAndDragUpAtTheLastRowLoadsOlderOnce() throws Exception {
		start(day(3), day(2), day(1));
		RefreshLayout rl = a.findViewById(R.id.mRefreshLayout);
		reload(() -> drag(rl)); // onCreate's onRefresh; a drag above the last row loads nothing
		assertEquals(2, FakeApi.requestsTo("/Moment/List").size());
		// A refresh sends the current time as its timestamp.
		assertTrue(FakeApi.requestsTo("/Moment/List").get(1).matches(".*&ts=\\d{10} "));
		assertEquals(4, lv.getCount());
		// The refresh gesture is on while the list is at its top; selecting the last row turns it
		// off.
		assertTrue(rl.isEnabled());
		lv.setSelection(3);
		idle();
		assertFalse(rl.isEnabled());
		// The next page holds one moment older than all shown ones.
		FakeApi.answer("/Moment/List", page(item("m0", "2023-12-31T10:00:00", "", "")));
		reload(() -> {
			// Two drags at the last row send one request: the first marks loading and the second
			// is ignored until the answer arrives.
			drag(rl);
			drag(rl);
		});
		// Load-more sends the publish time of the last shown moment, parsed in the default time
		// zone to seconds, instead of the current time.
		long ts = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-01-01 10:00").getTime() / 1000;
		assertEquals(3, FakeApi.requestsTo("/Moment/List").size());
		assertTrue(FakeApi.requestsTo("/Moment/List").get(2).endsWith("&ts=" + ts + " "));
		assertEquals(5, lv.getCount());
		// The older moment is appended at the end, position 4.
		assertEquals("text m0", ((com.evdatix.zhufensuper.bean.CircleItem) lv.getItemAtPosition(4)).getContent());
		// An empty page makes the next load-more show the all-loaded toast.
		FakeApi.answer("/Moment/List", page());
		lv.setSelection(4);
		idle();
		reload(() -> drag(rl));
		assertEquals("数据已加载完毕！", ShadowToast.getTextOfLatestToast());
		// A failed refresh with Code "1" keeps the five rows shown.
		FakeApi.answer("/Moment/List", "{'Code':'1','Message':'x'}");
		reload(a::onRefresh);
		assertEquals(5, lv.getCount());
		lv.setSelection(0);
		idle();
		// Back at the top the refresh gesture is on again.
		assertTrue(rl.isEnabled());
	}

	@Test
	public void commentBoxScrollsTheRowAboveItAndSendsTheComment() {
		// The stored nickname is what the new comment line shows.
		DatasUtil.changeUserInfo(getApplication(), "NickName", "Me");
		start(day(3), day(2), day(1));
		View box = a.findViewById(R.id.editTextBodyLl), send = a.findViewById(R.id.sendTv);
		EditText et = a.findViewById(R.id.circleEt);
		// Row 2 is moment m2; its comment button opens the box and raises the keyboard.
		row(2).findViewById(R.id.circle_comment_bt).performClick();
		assertEquals(View.VISIBLE, box.getVisibility());
		assertTrue(keyboard());
		MyApplication.mKeyBoardH = -1; // the keyboard height changes: the layout listener measures and scrolls
		idle();
		int[] r = new int[2], b = new int[2];
		row(2).getLocationInWindow(r);
		box.getLocationInWindow(b);
		// The row's bottom edge lines up with the top of the comment box.
		assertEquals(b[1], r[1] + row(2).getHeight());
		et.setText("  ");
		// Blank text sends nothing: only two comment requests are recorded below.
		send.performClick();
		// The failing answer is set only after the blank send, which never reached the server.
		FakeApi.answer("/Moment/Comment", "{'Code':'1','Message':'no'}");
		et.setText("Nice");
		send.performClick();
		FakeApi.waitUntil(() -> "no".equals(ShadowToast.getTextOfLatestToast()));
		// A failed send shows the server's Message as a toast and leaves the box open for a retry.
		assertEquals(View.VISIBLE, box.getVisibility());
		FakeApi.answer("/Moment/Comment", "{'Code':'0','Data':{'Id':'c9'}}");
		send.performClick();
		FakeApi.waitUntil(() -> box.getVisibility() == View.GONE);
		// Form-encoded body with the moment id, the stored user id and the text.
		String p = "POST /Moment/Comment MomentId=m2&UserId=u1&Content=Nice";
		assertEquals(Arrays.asList(p, p), FakeApi.requestsTo("/Moment/Comment"));
		// Success clears the text, hides the keyboard and closes the box.
		assertEquals("", et.getText().toString());
		assertFalse(keyboard());
		idle();
		// The new comment appears first in the row's comments, with the stored nickname.
		assertEquals("Me: Nice", ((TextView) ((ViewGroup) row(2).findViewById(R.id.circle_comments)).getChildAt(0)).getText().toString());
		row(2).findViewById(R.id.circle_comment_bt).performClick();
		assertTrue(keyboard());
		// Action 0 is ACTION_DOWN; touching the list closes the box and the keyboard.
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 10, 10, 0));
		assertEquals(View.GONE, box.getVisibility());
		assertFalse(keyboard());
	}

	@Test
	public void publishNeedsTheWholeProfile() {
		// All the profile keys DatasUtil.isInfoOk checks except Industry.
		for (String k : "NickName Sex CompanyName Province City".split(" "))
			DatasUtil.changeUserInfo(getApplication(), k, "v");
		// No moments: the list holds only the header.
		start();
		View bt = a.findViewById(R.id.interaction_title_issue_bt);
		bt.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// An incomplete profile shows a dialog with the dialog_info text instead of opening the
		// publish screen.
		assertEquals(a.getString(R.string.dialog_info), ((TextView) d.findViewById(R.id.dialog_content)).getText().toString());
		d.findViewById(R.id.dialog_button1).performClick();
		assertFalse(d.isShowing());
		// Its first button closes it and opens the personal information screen.
		assertEquals(PersonalInformationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		DatasUtil.changeUserInfo(getApplication(), "Industry", "v");
		bt.performClick();
		// With Industry stored the same button opens the publish screen directly.
		assertEquals(IssueHuDongActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
