/*
 * Hosts three tab fragments in one frame and switches between them with show and hide, never
 * replace. Each fragment is created lazily the first time its tab is chosen and tagged "tab0" to
 * "tab2". Those tags let a recreated activity find the fragments the system restored instead of
 * adding duplicates.
 */
package com.evdatix.zhufensuper.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.evdatix.zhufensuper.fragment.AddFansFragment;
import com.evdatix.zhufensuper.fragment.MineFragment;
import com.evdatix.zhufensuper.fragment.ProductShowFragment;
import com.weishang.momo.R;

/** 各页面的 Fragment 宿主：加粉、商机、我的三个标签 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Slot i holds the fragment for tab i (0 add fans, 1 products, 2 mine); a null slot means that
	 * tab has not been created yet.
	 */
	private final Fragment[] fragments = new Fragment[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.main_tab_add_fans).setOnClickListener(this);
		findViewById(R.id.main_tab_product).setOnClickListener(this);
		findViewById(R.id.main_tab_mine).setOnClickListener(this);
		// 重建时取回已恢复的页面，不再重复添加
		for (int i = 0; i < fragments.length; i++) {
			// After a configuration change the fragment manager has already restored the tagged
			// fragments, so this refills the array; on a first start every lookup returns null.
			fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
		}
		// The first tab is always shown on create, even when the activity is restored.
		showTab(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_add_fans:
			showTab(0);
			break;
		case R.id.main_tab_product:
			showTab(1);
			break;
		case R.id.main_tab_mine:
			showTab(2);
			break;
		}
	}

	/** 显示第 index 个标签的页面，其它隐藏；每个页面只创建一次 */
	private void showTab(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			// Example: calling showTab(1) when only tab 0 exists hides tab 0, then creates the
			// product fragment and adds it to the frame with the tag "tab1".
			if (i == index && fragments[i] == null) {
				fragments[i] = i == 0 ? new AddFansFragment() : i == 1 ? new ProductShowFragment() : new MineFragment();
				transaction.add(R.id.main_frame, fragments[i], "tab" + i);
			} else if (i == index) {
				transaction.show(fragments[i]);
			} else if (fragments[i] != null) {
				transaction.hide(fragments[i]);
			}
		}
		// commit is asynchronous, so the fragments are added or shown when the transaction runs,
		// not at this call.
		transaction.commit();
	}
}
