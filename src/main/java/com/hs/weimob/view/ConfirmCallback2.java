package com.hs.weimob.view;

/**
 * Buttons of a ConfirmDialog of type 3: three actions and the cancel button.
 */
public interface ConfirmCallback2 {

	void frist();

	void second();

	void thrid();

	void dismiss();
}
