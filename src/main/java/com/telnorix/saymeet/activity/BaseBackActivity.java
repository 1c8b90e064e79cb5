/*
 * Back presses call the subclass's backActivity instead of finishing the screen.
 */
package com.telnorix.saymeet.activity;

public abstract class BaseBackActivity extends BaseActivity {

	@Override public void onBackPressed() {
		backActivity();
	}

	abstract public void backActivity();

}
