package com.telnorix.saymeet;

import static com.telnorix.saymeet.AccountTest.str;
import static com.telnorix.saymeet.AccountTest.toastAfter;
import static com.telnorix.saymeet.AccountTest.type;
import static com.telnorix.saymeet.Ui.typeLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telnorix.saymeet.activity.AboutActivity;
import com.telnorix.saymeet.activity.AccountActivity;
import com.telnorix.saymeet.activity.AlertPwdActivity;
import com.telnorix.saymeet.activity.LoginActivity;
import com.telnorix.saymeet.activity.MainActivity;
import com.telnorix.saymeet.activity.SetActivity;
import com.telnorix.saymeet.activity.TypeActivity;
import com.telnorix.saymeet.activity.WelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Settings: sound and vibration, About, the static pages, change password, log out; the account screen. */
@RunWith(AppRunner.class)
public class AccountSettingsTest {

	static SetActivity settings(String name) {
		Ui.register(name, 1, "1990-1-1");
		Ui.login(name, "secret");
		return Robolectric.buildActivity(SetActivity.class, new Intent().putExtra("activity", "main")).setup().get();
	}

	@Test
	public void soundAndVibrationTogglesAreKept() {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo());
		SetActivity set = settings("setsound");
		set.findViewById(R.id.llset1).performClick();
		set.findViewById(R.id.llset2).performClick();
		assertEquals("false", Contants.getPerferencesKV("RING", ""));
		assertEquals("false", Contants.getPerferencesKV("VIBRATE", ""));
		SetActivity again = Robolectric.buildActivity(SetActivity.class).setup().get();
		assertFalse(((CheckBox) again.findViewById(R.id.cb_set1)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.cb_set2)).isChecked());
		again.findViewById(R.id.llset1).performClick();
		again.findViewById(R.id.llset2).performClick();
		assertEquals("true", Contants.getPerferencesKV("RING", ""));
		assertEquals("true", Contants.getPerferencesKV("VIBRATE", ""));
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void aboutAndTheStaticPagesOpenFromSettings() {
		SetActivity set = settings("setabout");
		set.findViewById(R.id.llset4).performClick();
		Activity about = Ui.next();
		assertEquals(AboutActivity.class, about.getClass());
		assertEquals(Contants.versionOld, ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		about.findViewById(R.id.tv_www).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		for (int row : new int[] { R.id.llset6, R.id.llset7, R.id.llset8 }) {
			set.findViewById(row).performClick();
			String page = Ui.describe(Ui.next());
			assertTrue(page, page.matches("(?s)(Jyaq|Sytk|Yszc)Activity\n  .+"));
		}
	}

	@Test
	public void changedPasswordLogsInAndTheOldOneIsRefused() {
		SetActivity set = settings("setpwd");
		set.findViewById(R.id.llset5).performClick();
		Activity alert = Ui.next();
		assertEquals(AlertPwdActivity.class, alert.getClass());
		type(alert, R.id.et_alter_password_new, "newpass1");
		type(alert, R.id.et_alter_password_confirm, "newpass2");
		alert.findViewById(R.id.btn_alter_sure).performClick();
		assertEquals(str(R.string.alertpassword2), ShadowToast.getTextOfLatestToast());
		type(alert, R.id.et_alter_password_confirm, "newpass1");
		alert.findViewById(R.id.btn_alter_sure).performClick();
		Activity login = Ui.next();
		assertEquals(LoginActivity.class, login.getClass());
		assertEquals(str(R.string.alertpassword), ShadowToast.getTextOfLatestToast());
		assertTrue(set.isFinishing());
		login.findViewById(R.id.btnlogin).performClick(); // filled with the name and the new password
		assertEquals(MainActivity.class, Ui.next().getClass());
		ShadowToast.reset();
		typeLogin("setpwd", "secret");
		assertEquals(str(R.string.errorloginpwd), toastAfter(10000));
	}

	@Test
	public void logOutReachesWelcomeAndTheStartNoLongerLogsIn() {
		SetActivity set = settings("setout");
		set.findViewById(R.id.btn_logout_account).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_ok).performClick();
		assertEquals(WelActivity.class, Ui.next().getClass());
		assertTrue(set.isFinishing());
		Contants.userID = null; // the next start of the app
		assertEquals(WelActivity.class, Ui.launch().getClass());
	}

	@Test
	public void registerAfterAPromoterLogsOutKeepsNothingOfTheirSession() {
		String promoter = Ui.register("setpromo", 1, "1990-1-1");
		AppRunner.SERVER.setRole(promoter, Contants.PROMOTER);
		AppRunner.SERVER.setGold(promoter, 50);
		Ui.login("setpromo", "secret");
		Robolectric.buildActivity(SetActivity.class).setup().get().findViewById(R.id.btn_logout_account).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_ok).performClick();
		assertEquals(WelActivity.class, Ui.next().getClass());
		AccountTest.fillRegist("setnewbie", "setnewbie@mail.example").findViewById(R.id.btnrigst_next).performClick();
		assertEquals(MainActivity.class, Ui.next().getClass());
		assertEquals(0, (int) Contants.userGold);
		ProfileTest.page(promoter).findViewById(R.id.llo4).performClick();
		assertEquals(TypeActivity.class.getName(), Ui.started().getComponent().getClassName());
	}

	@Test
	public void accountScreenChangesPasswordOrSwitchesAccount() {
		Ui.register("setacc", 2, "1990-1-1");
		Ui.login("setacc", "secret");
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		account.findViewById(R.id.rl_alter_password).performClick();
		assertEquals(AlertPwdActivity.class, Ui.next().getClass());
		account.findViewById(R.id.tv_alter_account).performClick();
		assertEquals(WelActivity.class, Ui.next().getClass());
	}
}
