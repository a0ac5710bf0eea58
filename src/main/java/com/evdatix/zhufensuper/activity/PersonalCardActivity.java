package com.evdatix.zhufensuper.activity;

import android.app.Activity;

/** 已注册的界面，内容不在本工程中 */
public class PersonalCardActivity extends Activity {
}
