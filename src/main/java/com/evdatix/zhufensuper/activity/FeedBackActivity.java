/*
 * Shows the QQ groups passed in by the caller as a plain text list, one line per group, built from
 * the serializable list under the extra "QQList".
 */
package com.evdatix.zhufensuper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evdatix.zhufensuper.bean.QQMassNum;
import com.weishang.momo.R;

import java.util.ArrayList;
import java.util.List;

/** 意见反馈：列出可加入反馈的 QQ 群 */
public class FeedBackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		List<String> groups = new ArrayList<String>();
		// The extra is cast without a type check, so the caller must put a List of QQMassNum under
		// "QQList"; when it is absent the list stays empty and the screen shows no rows.
		List<QQMassNum> qqList = (List<QQMassNum>) getIntent().getSerializableExtra("QQList");
		if (qqList != null) {
			for (QQMassNum qq : qqList) {
				// Each row reads as the group name, a full-width colon and the group number.
				groups.add(qq.getName() + "：" + qq.getNum());
			}
		}
		((ListView) findViewById(R.id.feedback_qq_list))
				.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, groups));
	}
}
