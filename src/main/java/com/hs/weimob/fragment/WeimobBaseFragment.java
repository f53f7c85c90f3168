/*
 * Base fragment whose iStartActivity starts an activity with the app's slide transition and
 * ignores a null intent.
 */
package com.hs.weimob.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.hs.weimob.R;

/**
 * Fragment父类，实现页面间跳转动画
 */
public class WeimobBaseFragment extends Fragment {

	/**
	 * 友好页面跳转
	 * 
	 * @param intent
	 */
	public void iStartActivity(Intent intent) {
		if (intent != null) {
			startActivity(intent);
			// Must come right after startActivity to apply to that transition.
			getActivity().overridePendingTransition(R.anim.anim_start_slide_enter,
					R.anim.anim_start_slide_exit);
		}
	}
}
