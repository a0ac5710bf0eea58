/*
 * Shows a dialog with a text and two buttons; clicks on both buttons go to one MyDialogListener,
 * which tells them apart by the view it receives. The shorter constructor keeps the layout's own
 * button labels and the usual back-key behaviour; the longer one also sets both labels and makes
 * the dialog not cancelable. Labels take effect in onCreate, so they must be set before the dialog
 * is first shown.
 */
package com.evdatix.zhufensuper.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdatix.zhufensuper.connect.MyDialogListener;
import com.weishang.momo.R;

/** 提示框：一段文字和两个按钮，点击交给 MyDialogListener */
public class MyDialog extends Dialog implements View.OnClickListener {

	private final MyDialogListener listener;
	private final String content;
	/**
	 * Both labels stay null with the shorter constructor.
	 */
	private String button1Text;
	private String button2Text;

	public MyDialog(Context context, String content, int theme, MyDialogListener listener) {
		super(context, theme);
		this.content = content;
		this.listener = listener;
	}

	public MyDialog(Context context, int theme, MyDialogListener listener, String content,
			String button1Text, String button2Text) {
		this(context, content, theme, listener);
		this.button1Text = button1Text;
		this.button2Text = button2Text;
		// 只有强制更新用这个构造：返回键不能关掉
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_my);
		((TextView) findViewById(R.id.dialog_content)).setText(content);
		Button button1 = (Button) findViewById(R.id.dialog_button1);
		Button button2 = (Button) findViewById(R.id.dialog_button2);
		// Only button1Text is checked, since the longer constructor sets both labels together.
		if (button1Text != null) {
			button1.setText(button1Text);
			button2.setText(button2Text);
		}
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Nothing here dismisses the dialog; the listener decides.
		listener.onClick(v);
	}
}
