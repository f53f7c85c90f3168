/*
 * Hosts WeimobGroupFragment as the whole content of this activity.
 */
package com.hs.weimob.childactivities;

import android.os.Bundle;

import com.hs.weimob.WeimobFragmentBaseActivity;
import com.hs.weimob.fragment.WeimobGroupFragment;

/**
 * 主界面下的分组子Activity：承载分组列表WeimobGroupFragment（ActivityGroup不能直接承载Fragment）
 */
public class ChildGroupActivity extends WeimobFragmentBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This adds the fragment only on first creation, because after a recreation the fragment
		// manager restores the one it had and a second add would stack a copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WeimobGroupFragment()).commit();
		}
	}
}
