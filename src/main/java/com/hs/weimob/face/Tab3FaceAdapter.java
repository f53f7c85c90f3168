package com.hs.weimob.face;

import android.content.Context;

import com.hs.weimob.utils.FaceUtil;

import java.util.ArrayList;

/**
 * One page of the third face set (FaceUtil.getXTList), laid out as Tab2FaceAdapter.
 */
public class Tab3FaceAdapter extends Tab2FaceAdapter {

	public Tab3FaceAdapter(Context context, int pageIndex) {
		super(context, pageIndex, new ArrayList<Integer>(FaceUtil.getXTList().values()));
	}
}
