/*
 * Gives a face grid one page of the small-face set. The constructor copies that page's slice of
 * FaceUtil.getJDList's values into faces, and the other methods read only that slice. The count
 * never changes, so the delete key stays in the same cell on every page.
 */
package com.hs.weimob.face;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hs.weimob.R;
import com.hs.weimob.utils.FaceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the small faces (FaceUtil.getJDList): 21 cells, the faces page * 20 .. page * 20 + 19
 * and the delete key in cell 20. On the last page the cells past the last face are blank and
 * cannot be tapped.
 */
public class Tab1FaceAdapter extends BaseAdapter {

	public static final int PAGE_SIZE = 20;

	private Context context;
	private List<Integer> faces = new ArrayList<Integer>();

	/**
	 * pageIndex counts from 0.
	 */
	public Tab1FaceAdapter(Context context, int pageIndex) {
		this.context = context;
		List<Integer> all = new ArrayList<Integer>(FaceUtil.getJDList().values());
		int start = pageIndex * PAGE_SIZE;
		// Both ends are clamped to the list size, so a page past the end gets an empty slice
		// instead of throwing; e.g. with 25 faces, page 1 takes indices 20..24 and page 2 takes
		// none.
		faces.addAll(all.subList(Math.min(start, all.size()), Math.min(start + PAGE_SIZE, all.size())));
	}

	@Override
	public int getCount() {
		// Always 20 face cells plus the delete key, even when faces holds fewer.
		return PAGE_SIZE + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < faces.size() ? faces.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the grid ask isEnabled for each cell, so blank cells ignore taps.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return position == PAGE_SIZE || position < faces.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.face, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.face_iv);
		if (position == PAGE_SIZE) {
			iv.setImageResource(R.drawable.emotion_del_selector);
		} else if (position < faces.size()) {
			iv.setImageResource(faces.get(position));
		} else {
			// A recycled view may still show an earlier face, so a blank cell must clear its
			// image.
			iv.setImageDrawable(null);
		}
		return convertView;
	}
}
