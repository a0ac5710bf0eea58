/*
 * Shows a single product passed in under the intent extra "product": its title, date, view count,
 * full content and image list.
 */
package com.evdatix.zhufensuper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdatix.zhufensuper.bean.Product;
import com.evdatix.zhufensuper.utils.ImageUtil;
import com.weishang.momo.R;

/** 商机详情 */
public class ProductDetailedActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detailed);
		// The caller must put a Product here; its getters are called directly below with no null
		// check.
		Product product = (Product) getIntent().getSerializableExtra("product");
		((TextView) findViewById(R.id.detail_title)).setText(product.getTitle());
		((TextView) findViewById(R.id.detail_date)).setText(product.getDate());
		((TextView) findViewById(R.id.detail_look)).setText("浏览 " + product.getLookNum());
		((TextView) findViewById(R.id.detail_content)).setText(product.getContent());
		// The image list is handed to ImageUtil.showPhotos along with the container that will hold
		// the pictures.
		ImageUtil.showPhotos((LinearLayout) findViewById(R.id.detail_photos), product.getImgList());
	}
}
