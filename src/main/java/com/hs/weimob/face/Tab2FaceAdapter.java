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
 * One page of big faces: the faces page * 8 .. page * 8 + 7 of the list; the last page holds only
 * the faces left, so no cell lies past the last face. Tab2FaceAdapter shows FaceUtil.getDLList,
 * Tab3FaceAdapter getXTList.
 */
public class Tab2FaceAdapter extends BaseAdapter {

	public static final int PAGE_SIZE = 8;

	private Context context;
	private List<Integer> faces = new ArrayList<Integer>();

	public Tab2FaceAdapter(Context context, int pageIndex) {
		this(context, pageIndex, new ArrayList<Integer>(FaceUtil.getDLList().values()));
	}

	protected Tab2FaceAdapter(Context context, int pageIndex, List<Integer> all) {
		this.context = context;
		int start = pageIndex * PAGE_SIZE;
		faces.addAll(all.subList(Math.min(start, all.size()), Math.min(start + PAGE_SIZE, all.size())));
	}

	@Override
	public int getCount() {
		return faces.size();
	}

	@Override
	public Object getItem(int position) {
		return faces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.face2, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.face2_iv)).setImageResource(faces.get(position));
		return convertView;
	}
}
