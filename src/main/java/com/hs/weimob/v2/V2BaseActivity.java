/*
 * Empty Activity base shared by the v2 screens.
 */
package com.hs.weimob.v2;

import android.app.Activity;

public class V2BaseActivity extends Activity {
}
