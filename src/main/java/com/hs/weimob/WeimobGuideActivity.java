/*
 * Builds the guide pager in code from three full-screen pictures. Only the last page has an enter
 * button, and its click goes through enter(). That method opens login unless the guide was started
 * with flag "about", and it closes the guide in both cases.
 */
package com.hs.weimob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 引导页：最后一页的“进入”打开登录界面；从关于页面（flag=about）进入时只关闭引导页
 */
public class WeimobGuideActivity extends Activity {
	/**
	 * Page order follows this array. getCount and the last-page check both read its length, so
	 * adding a drawable here adds a page and moves the enter button onto the new last page.
	 */
	private static final int[] PAGES = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weimob_guide_layout);
		((ViewPager) findViewById(R.id.guide_viewpager)).setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				FrameLayout page = new FrameLayout(WeimobGuideActivity.this);
				ImageView image = new ImageView(WeimobGuideActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setImageResource(PAGES[position]);
				page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				// With three pages this is true only for position 2.
				if (position == PAGES.length - 1) {
					Button enter = new Button(WeimobGuideActivity.this);
					enter.setText(R.string.jinru);
					enter.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							enter();
						}
					});
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
					// One tenth of the screen height lifts the button off the bottom edge, e.g.
					// 192 px on a 1920 px tall screen.
					params.bottomMargin = getResources().getDisplayMetrics().heightPixels / 10;
					page.addView(enter, params);
				}
				// The pager needs instantiateItem to add the view itself. The returned page is the
				// key that isViewFromObject compares and destroyItem removes.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
	}

	private void enter() {
		// Calling equals on the literal makes a missing extra simply false, so any flag other than
		// "about" opens login.
		if (!"about".equals(getIntent().getStringExtra("flag"))) {
			startActivity(new Intent(this, WeimobLoginActivity.class));
			overridePendingTransition(R.anim.anim_start_slide_enter, R.anim.anim_start_slide_exit);
		}
		// Runs on both paths, so the guide does not stay below the login screen.
		finish();
	}
}
