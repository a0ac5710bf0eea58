/*
 * Hosts one MassQrCodeFragment in mass_card_frame under a title bar whose back button closes the
 * screen. On recreation the restored fragment is shown rather than a second one added.
 */
package com.evdatix.zhufensuper.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.weishang.momo.R;
import com.evdatix.zhufensuper.fragment.MassQrCodeFragment;

public class MassCardActivity extends FragmentActivity implements View.OnClickListener {
	private ImageButton include_title_lb;
	private TextView include_title;
	private FragmentManager manager;
	private FragmentTransaction transaction;
	
	private MassQrCodeFragment massFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mass_card);
		initView();
	}

	private void initView() {

		/* 标题栏初始化 */
		include_title_lb = (ImageButton) findViewById(R.id.include_title_lb);
		include_title = (TextView) findViewById(R.id.include_title);
		include_title.setText(getResources().getString(R.string._mass_card));

		// Fragment初始化
		manager = getSupportFragmentManager();
		transaction = manager.beginTransaction();
		// 重建时取回已恢复的 Fragment，不再重复添加
		massFragment = (MassQrCodeFragment) manager.findFragmentById(R.id.mass_card_frame);
		if (massFragment == null) {
			massFragment = new MassQrCodeFragment();
			transaction.add(R.id.mass_card_frame, massFragment);
		}else{
			transaction.show(massFragment);
		}
		// Committed in both branches: either the first add of the fragment or the show of the
		// restored one.
		transaction.commit();
		/* 点击事件 */
		include_title_lb.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.include_title_lb:
			// Closing the activity also removes the hosted fragment; no result is returned to the
			// caller.
			finish();
			break;
		}

	}
}
