/*
 * Robolectric tests for two host activities, with FakeApi as the backend. One checks that the
 * group card screen keeps a single fragment across recreation, shows its title and closes from the
 * title's back button. The other walks the main tabs and checks that each tab's fragment is shown
 * alone, that fragments are created once and survive recreation, and that header images are
 * fetched from the fake server.
 */
package com.evdatix.zhufensuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.evdatix.zhufensuper.activity.MainActivity;
import com.evdatix.zhufensuper.activity.MassCardActivity;
import com.evdatix.zhufensuper.fragment.AddFansFragment;
import com.evdatix.zhufensuper.fragment.MassQrCodeFragment;
import com.evdatix.zhufensuper.fragment.MineFragment;
import com.evdatix.zhufensuper.fragment.ProductShowFragment;
import com.evdatix.zhufensuper.utils.DatasUtil;
import com.weishang.momo.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HostTest {

	@Before
	public void setUp() {
		FakeApi.reset();
	}

	@Test
	public void massCardShowsItsTitleAndFragmentAndGoesBack() {
		// recreate() rebuilds the activity as after a configuration change; a count of 1 shows the
		// fragment was not added a second time.
		MassCardActivity activity = Robolectric.buildActivity(MassCardActivity.class).setup().recreate().get();
		assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
		assertEquals("群名片", ((TextView) activity.findViewById(R.id.include_title)).getText().toString());
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.mass_card_frame);
		assertTrue(fragment instanceof MassQrCodeFragment && fragment.getView().isShown());
		activity.findViewById(R.id.include_title_lb).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tabsShowOneFragmentEachCreatedOnce() {
		// Stored before setup so the main screen has a header image to fetch, which shows up as a
		// request to the fake server.
		DatasUtil.changeUserInfo(RuntimeEnvironment.getApplication(), "HeadImageUrl", FakeApi.BASE + "Images/old.png");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// A second tab is opened before recreate, so the recreated activity already holds the two
		// fragments the first loop step expects.
		controller.get().findViewById(R.id.main_tab_product).performClick();
		MainActivity activity = controller.recreate().get();
		FakeApi.waitUntil(() -> !FakeApi.requestsTo("/Images/old.png").isEmpty());
		int[] tabs = { R.id.main_tab_product, R.id.main_tab_mine, R.id.main_tab_add_fans, R.id.main_tab_product };
		Class<?>[] shown = { ProductShowFragment.class, MineFragment.class, AddFansFragment.class, ProductShowFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			activity.getSupportFragmentManager().executePendingTransactions();
			List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
			// Two fragments after recreation and the first product click; the mine tab adds a
			// third, and later clicks add none, e.g. the final product click still counts 3.
			assertEquals(i == 0 ? 2 : 3, fragments.size());
			for (Fragment fragment : fragments) {
				// Exactly the clicked tab's fragment is visible and every other one is hidden.
				assertEquals(shown[i] == fragment.getClass(), !fragment.isHidden());
			}
		}
		// A static call changes the header image; the test checks only that the new address is
		// fetched.
		AddFansFragment.showHeaderImg(FakeApi.BASE + "Images/new.png");
		FakeApi.waitUntil(() -> !FakeApi.requestsTo("/Images/new.png").isEmpty());
	}
}
