/*
 * Fills the help screen from two intent extras, the title text and the page the WebView loads.
 */
package com.evdatix.zhufensuper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.weishang.momo.R;

/** 帮助页：标题为 Title，网页为 Url */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_help);
		((TextView) findViewById(R.id.help_title)).setText(getIntent().getStringExtra("Title"));
		((WebView) findViewById(R.id.help_webview)).loadUrl(getIntent().getStringExtra("Url"));
	}
}
