package com.evdatix.zhufensuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.evdatix.zhufensuper.activity.MainActivity3;
import com.evdatix.zhufensuper.activity.MyApplication;
import com.evdatix.zhufensuper.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.weishang.momo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() {
		FakeApi.reset();
	}

	@Test
	public void startShowsSixCellsAndTheAvatar() {
		MainActivity3 activity = Robolectric.setupActivity(MainActivity3.class);
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		assertTrue(ImageLoader.getInstance().isInited());
		int[] cells = { R.id.main_cell_bt_1, R.id.main_cell_bt_2, R.id.main_cell_bt_3, R.id.main_cell_bt_4,
				R.id.main_cell_bt_5, R.id.main_cell_bt_6 };
		for (int cell : cells) {
			assertTrue(activity.findViewById(cell) instanceof ImageView);
		}
		assertTrue(activity.findViewById(R.id.main_login_bt) instanceof RoundImageView);
		FakeApi.waitUntil(() -> FakeApi.requests.size() >= 2);
		assertEquals(1, FakeApi.requestsTo("/App/Version").size());
	}
}
