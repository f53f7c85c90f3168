package com.hs.weimob.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.hs.weimob.R;

/**
 * A choice sheet at the bottom of the screen. Type 1: a message and one confirm button (second);
 * type 2: two actions (frist, second); type 3: three actions (frist, second, thrid) reported to
 * ConfirmCallback2. Every type has the cancel button (dismiss). A tap closes the sheet first.
 */
public class ConfirmDialog implements View.OnClickListener {

	private Dialog dialog;
	private int type;
	private ConfirmCallback callback;
	private ConfirmCallback2 callback2;
	private TextView fristText, secondText, thridText, dismissText;

	public ConfirmDialog(Context context, int type, ConfirmCallback callback) {
		this.type = type;
		this.callback = callback;
		View view = LayoutInflater.from(context).inflate(R.layout.common_confirm_layout, null);
		fristText = (TextView) view.findViewById(R.id.common_confirm_frist);
		secondText = (TextView) view.findViewById(R.id.common_confirm_second);
		thridText = (TextView) view.findViewById(R.id.common_confirm_thrid);
		dismissText = (TextView) view.findViewById(R.id.common_confirm_dismiss);
		if (type != 1) {
			fristText.setOnClickListener(this);
		}
		if (type != 3) {
			thridText.setVisibility(View.GONE);
			view.findViewById(R.id.common_confirm_line2).setVisibility(View.GONE);
		}
		secondText.setOnClickListener(this);
		thridText.setOnClickListener(this);
		dismissText.setOnClickListener(this);
		dialog = new Dialog(context, R.style.Dialog);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.common_confirm_anim_style);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setCallback(ConfirmCallback callback) {
		this.callback = callback;
	}

	public void setCallback2(ConfirmCallback2 callback2) {
		this.callback2 = callback2;
	}

	/** Types 1 and 2: the message or first action, the second action, the cancel text. */
	public void setText(String frist, String second, String dismiss) {
		fristText.setText(frist);
		secondText.setText(second);
		dismissText.setText(dismiss);
	}

	/** Type 3: the three actions and the cancel text. */
	public void setText(String frist, String second, String thrid, String dismiss) {
		setText(frist, second, dismiss);
		thridText.setText(thrid);
	}

	public void show() {
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		int id = v.getId();
		if (type == 3) {
			if (id == R.id.common_confirm_frist) {
				callback2.frist();
			} else if (id == R.id.common_confirm_second) {
				callback2.second();
			} else if (id == R.id.common_confirm_thrid) {
				callback2.thrid();
			} else {
				callback2.dismiss();
			}
		} else if (id == R.id.common_confirm_frist) {
			callback.frist();
		} else if (id == R.id.common_confirm_second) {
			callback.second();
		} else {
			callback.dismiss();
		}
	}
}
