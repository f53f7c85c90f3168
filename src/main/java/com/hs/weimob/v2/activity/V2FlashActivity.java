/*
 * Splash screen that shows its layout and starts the main tab activity five seconds after it is
 * created. onDestroy clears the handler's pending callbacks, so the delayed start does not fire
 * after the screen has been destroyed.
 */
package com.hs.weimob.v2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.hs.weimob.R;
import com.hs.weimob.v2.V2BaseActivity;
import com.hs.weimob.v2.main.V2MainTabActivity;

public class V2FlashActivity extends V2BaseActivity {
	
	private Handler handler=new Handler(){
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_flash_activity_layout);
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				startActivity(new Intent(V2FlashActivity.this, V2MainTabActivity.class));
			}
		}, 5000L);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
