/*
 * Launches the app from the splash screen with no user logged in, follows the started screens to
 * the welcome screen, and checks that its two buttons start the login and registration screens.
 */
package com.telnorix.saymeet;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.telnorix.saymeet.activity.LoginActivity;
import com.telnorix.saymeet.activity.RegistActivity;
import com.telnorix.saymeet.activity.WelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class WelcomeTest {

	@Test
	public void freshStartReachesWelcomeWhoseButtonsOpenLoginAndRegister() {
		Activity wel = Ui.launch();
		assertEquals(WelActivity.class, wel.getClass());
		wel.findViewById(R.id.btn_login).performClick();
		assertEquals(LoginActivity.class, Ui.next().getClass());
		// The welcome screen stays usable after the login screen starts, so its second button is
		// pressed on the same instance.
		wel.findViewById(R.id.btn_regist).performClick();
		assertEquals(RegistActivity.class, Ui.next().getClass());
	}
}
