/*
 * Runs ChildSettingActivity inside this fragment through a LocalActivityManager. The manager is
 * created in onCreate, and its activity's decor view becomes the fragment's view. Resume, pause
 * and destroy are passed on so the embedded activity follows the fragment's lifecycle.
 */
package com.hs.weimob.fragment;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hs.weimob.childactivities.ChildSettingActivity;

/**
 * 设置首页（fragment_setting_layout）：显示并运行ChildSettingActivity本身，设置逻辑只写一处
 */
public class WeimobSettingFragment extends WeimobBaseFragment {
	private LocalActivityManager manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// True selects single mode: one running activity at a time.
		manager = new LocalActivityManager(getActivity(), true);
		manager.dispatchCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The decor view may still hang on an old parent when the view is built again. It must be
		// detached before the fragment returns it.
		View view = manager.startActivity("setting", new Intent(getActivity(), ChildSettingActivity.class)).getDecorView();
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		manager.dispatchResume();
	}

	@Override
	public void onPause() {
		manager.dispatchPause(false);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Child activities are finished only when the host activity itself is finishing.
		manager.dispatchDestroy(getActivity().isFinishing());
		super.onDestroy();
	}
}
