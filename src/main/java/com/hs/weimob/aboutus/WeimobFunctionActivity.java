/*
 * Shows a fixed help layout whose only action is a back button that closes the page through
 * ifinish.
 */
package com.hs.weimob.aboutus;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;

/**
 * 功能介绍: a static help page.
 */
public class WeimobFunctionActivity extends WeimobBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus_function_layout);
		((TextView) findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.fanhui));
		((TextView) findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.gongnengjieshao));
		// Only the back button gets this listener; the title is text only.
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.common_toplayout_left) {
			ifinish();
		}
	}
}
