/*
 * Declares the single click callback a version dialog button forwards its View to.
 */
package com.evdatix.zhufensuper.connect;

import android.view.View;

/** MyVersonDialog 按钮的点击回调 */
public interface MyVersionListener {
	void onClick(View view);
}
