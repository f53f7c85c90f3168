/*
 * Empty FragmentActivity base for v2 screens that host fragments.
 */
package com.hs.weimob.v2;

import android.support.v4.app.FragmentActivity;

public class V2BaseFragmentActivity extends FragmentActivity {
}
