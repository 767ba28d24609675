package com.talrorel.mobilepos.Activity;

import android.app.Activity;

/**
 * Common superclass of the app's screens. The screens use the framework Activity API only,
 * including the framework action bar (getActionBar()), so this adds nothing to it.
 */
public class BaseActivity extends Activity {
}
