package com.hs.weimob.view;

/**
 * Buttons of a ConfirmDialog of type 1 or 2: frist and second are the two actions (in type 1 the
 * first line is the message and second the confirm button), dismiss the cancel button.
 */
public interface ConfirmCallback {

	void frist();

	void second();

	void dismiss();
}
