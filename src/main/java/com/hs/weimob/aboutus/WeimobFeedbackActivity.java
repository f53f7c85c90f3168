/*
 * Checks the three fields in a fixed order and toasts only the first problem. A valid entry is
 * appended as one tab-separated line to the private file and the screen closes. A write error
 * keeps the screen open and shows a failure toast.
 */
package com.hs.weimob.aboutus;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hs.weimob.R;
import com.hs.weimob.WeimobBaseActivity;
import com.hs.weimob.utils.ToastUtil;
import com.hs.weimob.utils.Util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 意见反馈: checks the name, mail and text and keeps the feedback in the app's private file
 * "feedback.txt", one line per message (no server call takes it).
 */
public class WeimobFeedbackActivity extends WeimobBaseActivity implements View.OnClickListener {

	public static final String FEEDBACK_FILE = "feedback.txt";

	private EditText name, mail, text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus_feedback_layout);
		((TextView) findViewById(R.id.common_toplayout_left)).setText(getResources().getString(R.string.fanhui));
		((TextView) findViewById(R.id.common_toplayout_title)).setText(getResources().getString(R.string.aboutus_feedback));
		((TextView) findViewById(R.id.common_toplayout_right)).setText(getResources().getString(R.string.fasong));
		findViewById(R.id.common_toplayout_left).setOnClickListener(this);
		findViewById(R.id.common_toplayout_right).setOnClickListener(this);
		name = (EditText) findViewById(R.id.feedback_name);
		mail = (EditText) findViewById(R.id.feedback_mail);
		text = (EditText) findViewById(R.id.feedback_text);
	}

	private void send() {
		String nameText = name.getText().toString().trim();
		String mailText = mail.getText().toString().trim();
		String feedback = text.getText().toString().trim();
		// Zero means no error. Otherwise it holds the string resource of the first failed check:
		// empty name, empty mail, bad mail format, then empty text.
		int error = 0;
		if (nameText.length() == 0) {
			error = R.string.qing_shuruxingm;
		} else if (mailText.length() == 0) {
			error = R.string.qing_shuruyoux;
		} else if (!Util.emailFormat(mailText)) {
			error = R.string.youxianggeshibuzq;
		} else if (feedback.length() == 0) {
			error = R.string.qing_shurufanklr;
		}
		if (error != 0) {
			ToastUtil.showShort(this, getResources().getString(error));
			return;
		}
		// Fields are the time in milliseconds, the name, the mail and the text. Newlines in the
		// text become spaces so each message stays on one line, e.g. "hi\nthere" is stored as "hi
		// there".
		String line = System.currentTimeMillis() + "\t" + nameText + "\t" + mailText + "\t"
				+ feedback.replace('\n', ' ') + "\n";
		try {
			// MODE_APPEND adds to the existing file rather than replacing earlier feedback.
			OutputStream out = openFileOutput(FEEDBACK_FILE, Context.MODE_APPEND);
			out.write(line.getBytes("UTF-8"));
			out.close();
			ToastUtil.showShort(this, getResources().getString(R.string.fankuichengg));
			// The screen closes only after the write and close succeed.
			ifinish();
		} catch (IOException e) {
			ToastUtil.showShort(this, getResources().getString(R.string.fankuishibai));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_toplayout_left:
			ifinish();
			break;
		case R.id.common_toplayout_right:
			send();
			break;
		default:
			break;
		}
	}
}
