package com.velrotor.jftpay.wxapi;

import android.app.Activity;

/** A host app's WeChat entry activity, as WeChat starts it. */
public class WXEntryActivity extends Activity {
}
