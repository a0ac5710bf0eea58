/*
 * Declares the single click callback a dialog button forwards its View to.
 */
package com.evdatix.zhufensuper.connect;

import android.view.View;

/** MyDialog 按钮的点击回调 */
public interface MyDialogListener {
	void onClick(View view);
}
