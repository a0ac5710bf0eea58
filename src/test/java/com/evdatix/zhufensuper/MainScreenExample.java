package com.evdatix.zhufensuper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: the README's start example. Robolectric is the host: it starts the activity named by -Dscreen
 * (MainActivity3 when not given) against the backend named by -Dzfsq.api, lets the answers arrive and prints
 * what the screen shows, on a screen tall enough for a whole page of a list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MainScreenExample {

	@Test
	public void run() throws Exception {
		String screen = "com.evdatix.zhufensuper.activity." + System.getProperty("screen", "MainActivity3");
		Activity activity = Robolectric.setupActivity(Class.forName(screen).asSubclass(Activity.class));
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		print(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog ==");
			print(dialog.getWindow().getDecorView());
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
