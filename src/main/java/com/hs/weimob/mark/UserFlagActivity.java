/*
 * Lets the agent pick one of five mark colours. The choice goes back as the activity's result
 * code, and a tick is shown beside the current one.
 */
package com.hs.weimob.mark;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;

/**
 * 选择标记颜色: 1 red, 2 orange, 3 yellow, 4 green, 5 blue. The result code is the flag.
 */
public class UserFlagActivity extends WeimobBaseActivity implements View.OnClickListener {

	/**
	 * Index i in both arrays belongs to flag i + 1.
	 */
	private static final int[] LAYOUTS = { R.id.flag_1_layout, R.id.flag_2_layout,
			R.id.flag_3_layout, R.id.flag_4_layout, R.id.flag_5_layout };
	private static final int[] CHECKS = { R.id.flag_check_1, R.id.flag_check_2,
			R.id.flag_check_3, R.id.flag_check_4, R.id.flag_check_5 };

	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_flag_layout);
		((TextView) findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.fanhui));
		((TextView) findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.biaoji));
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		for (int id : LAYOUTS) {
			findViewById(id).setOnClickListener(this);
		}
		flag = getIntent().getIntExtra("flag", 1);
		// An intent flag outside 1..5 is treated as 1, so exactly one tick is shown.
		if (flag < 1 || flag > 5) {
			flag = 1;
		}
		// Leaving with Back or the top button keeps the flag the caller passed in.
		setFlag(flag);
	}

	private void setFlag(int flag) {
		this.flag = flag;
		for (int i = 0; i < CHECKS.length; i++) {
			findViewById(CHECKS[i]).setVisibility(i == flag - 1 ? View.VISIBLE : View.INVISIBLE);
		}
		// Result codes 1 to 5 stay clear of RESULT_OK (-1) and RESULT_CANCELED (0).
		setResult(flag);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.common_toplayout_left) {
			ifinish();
			return;
		}
		for (int i = 0; i < LAYOUTS.length; i++) {
			if (v.getId() == LAYOUTS[i]) {
				// Tapping the third row gives i = 2, so flag 3 is ticked and returned before the
				// screen closes.
				setFlag(i + 1);
				ifinish();
			}
		}
	}
}
