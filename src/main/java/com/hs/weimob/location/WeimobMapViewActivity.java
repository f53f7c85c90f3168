/*
 * Shows the platform's office on a Baidu map and, from the navigation button, offers the office
 * address to any app that can handle a geo query.
 */
package com.hs.weimob.location;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;

/**
 * 查看位置信息: the platform's office on the map, with a button that hands the address to a
 * navigation app.
 */
public class WeimobMapViewActivity extends WeimobBaseActivity implements View.OnClickListener {

	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weimob_mapview_layout);
		((TextView) findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.fanhui));
		((TextView) findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.chakanweizhixinxi));
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		findViewById(R.id.mapview_daohang).setOnClickListener(this);
		mapView = (MapView) findViewById(R.id.bmapView);
	}

	@Override
	protected void onResume() {
		// The map view is resumed and paused along with the activity, and destroyed before the
		// activity goes.
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_toplayout_left:
			ifinish();
			break;
		case R.id.mapview_daohang:
			// A geo URI with 0,0 and a q parameter asks the handling app to search for the address
			// text rather than a coordinate. Encoding the address keeps its spaces and commas from
			// breaking the query.
			Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(getResources().getString(R.string.mapview_dizhi)));
			startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri),
					getResources().getString(R.string.daohang)));
			break;
		default:
			break;
		}
	}
}
