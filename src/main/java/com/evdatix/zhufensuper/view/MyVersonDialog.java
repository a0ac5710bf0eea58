/*
 * Shows a new version's name and update notes in a dialog with the verThreme style, and forwards
 * clicks on both buttons to one MyVersionListener. The owner activity is set at construction, so
 * getOwnerActivity returns it later. Name and notes are fixed at construction and written into the
 * layout in onCreate.
 */
package com.evdatix.zhufensuper.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evdatix.zhufensuper.connect.MyVersionListener;
import com.weishang.momo.R;

/** 新版本提示框：版本名、更新说明，更新与以后再说两个按钮 */
public class MyVersonDialog extends Dialog implements View.OnClickListener {

	private final String versionName;
	private final String updateLog;
	private final MyVersionListener listener;

	public MyVersonDialog(Context context, String versionName, String updateLog,
			MyVersionListener listener, Activity owner) {
		super(context, R.style.verThreme);
		this.versionName = versionName;
		this.updateLog = updateLog;
		this.listener = listener;
		setOwnerActivity(owner);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_version);
		((TextView) findViewById(R.id.version_name)).setText("发现新版本：" + versionName);
		((TextView) findViewById(R.id.version_log)).setText(updateLog);
		findViewById(R.id.version_button1).setOnClickListener(this);
		findViewById(R.id.version_button2).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Nothing here closes the dialog; the listener gets the clicked view and decides.
		listener.onClick(v);
	}
}
