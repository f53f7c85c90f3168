package com.hs.weimob.aboutus;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;

/**
 * 版权声明: shows the copyright note.
 */
public class WeimobStipulationActivity extends WeimobBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus_stipulation_layout);
		((TextView) findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.fanhui));
		((TextView) findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.aboutus_copy_contact_info_1));
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		// The resource text is inserted as is, so any HTML tags in it are rendered rather than
		// shown literally.
		String html = "<p>" + getResources().getString(R.string.aboutus_copy_info) + "</p>";
		((WebView) findViewById(R.id.stipulation_webview)).loadDataWithBaseURL(null, html,
				"text/html", "utf-8", null);
	}

	@Override
	public void onClick(View v) {
		// Only the top-left back button is registered, so this is the one action.
		if (v.getId() == R.id.common_toplayout_left) {
			ifinish();
		}
	}
}
