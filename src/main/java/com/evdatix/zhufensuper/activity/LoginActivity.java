/*
 * Checks the phone and password fields, saves both through DatasUtil, then hands control back to
 * the main screen and closes itself.
 */
package com.evdatix.zhufensuper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evdatix.zhufensuper.utils.DatasUtil;
import com.evdatix.zhufensuper.utils.LogUtils;
import com.weishang.momo.R;

/** 登录：保存手机号和密码，交给主界面的自动登录 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText login_phone, login_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		login_phone = (EditText) findViewById(R.id.login_phone);
		login_password = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_bt).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both values are trimmed, so an entry of only spaces counts as empty.
		String phone = login_phone.getText().toString().trim();
		String password = login_password.getText().toString().trim();
		// If either field is empty, a centered toast appears and nothing is saved or started.
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
			LogUtils.showCenterToast(this, "请输入手机号和密码！");
			return;
		}
		// The keys "Phone" and "UserPass" are the ones the user-info store is written under; the
		// reader must use the same keys.
		DatasUtil.changeUserInfo(this, "Phone", phone);
		DatasUtil.changeUserInfo(this, "UserPass", password);
		// 回到主界面（已在运行的收到 onNewIntent），由它的自动登录完成登录
		Intent intent = new Intent(this, MainActivity3.class);
		// CLEAR_TOP removes any activities above an existing MainActivity3, and SINGLE_TOP reuses
		// that instance instead of creating a second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		// Finishing removes the login screen from the back stack, so Back from the main screen
		// does not return here.
		finish();
	}
}
