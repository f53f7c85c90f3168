package com.hs.weimob.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs.weimob.R;

/**
 * The top label of the main screen: a left/right switch for tab 1 (messages / flags) and tab 2
 * (groups / contacts), a plain title for tab 3. Positions: 1 tab 1 left, 2 tab 1 right, 3 tab 2
 * left, 4 tab 2 right, 5 the settings title. A tap on a half reports left() or right(); the
 * listener then sets the position.
 */
public class LabelView extends LinearLayout implements View.OnClickListener {

	public interface OnLabelChangeListener {
		void left();

		void right();
	}

	private TextView text, left, right;
	private View lrLayout;
	private OnLabelChangeListener onLabelChangeListener;

	public LabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.labelview_layout, this);
		text = (TextView) findViewById(R.id.labelview_text);
		lrLayout = findViewById(R.id.labelview_lr_layout);
		left = (TextView) findViewById(R.id.labelview_left);
		right = (TextView) findViewById(R.id.labelview_right);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
	}

	public void setOnLabelChangeListener(OnLabelChangeListener onLabelChangeListener) {
		this.onLabelChangeListener = onLabelChangeListener;
	}

	public void setPosition(int position) {
		if (position == 5) {
			text.setText(R.string.shezhi);
			text.setVisibility(View.VISIBLE);
			lrLayout.setVisibility(View.GONE);
			return;
		}
		text.setVisibility(View.GONE);
		lrLayout.setVisibility(View.VISIBLE);
		left.setText(position <= 2 ? R.string.xiaoxi : R.string.fenzu);
		right.setText(position <= 2 ? R.string.biaoji : R.string.contact);
		boolean isLeft = position % 2 == 1;
		left.setSelected(isLeft);
		right.setSelected(!isLeft);
		left.setBackgroundResource(isLeft ? R.drawable.labelview_left_pressed : R.drawable.labelview_left);
		right.setBackgroundResource(isLeft ? R.drawable.labelview_right : R.drawable.labelview_right_pressed);
		left.setTextColor(getResources().getColor(isLeft ? R.color.label_selected : R.color.label_normal));
		right.setTextColor(getResources().getColor(isLeft ? R.color.label_normal : R.color.label_selected));
	}

	@Override
	public void onClick(View v) {
		if (onLabelChangeListener == null) {
			return;
		}
		if (v == left) {
			onLabelChangeListener.left();
		} else {
			onLabelChangeListener.right();
		}
	}
}
