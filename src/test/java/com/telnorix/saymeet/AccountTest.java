package com.telnorix.saymeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.telnorix.saymeet.activity.ForgotPwdActivity;
import com.telnorix.saymeet.activity.LoginActivity;
import com.telnorix.saymeet.activity.MainActivity;
import com.telnorix.saymeet.activity.RegistActivity;
import com.telnorix.saymeet.util.NetUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Log in, the saved login, forgot password and register, from their screens. */
@RunWith(AppRunner.class)
public class AccountTest {

	/**
	 * Idles the main looper for up to ms until some toast exists, then returns its text, or null
	 * if none came in time.
	 */
	static String toastAfter(long ms) {
		Ui.idle(ms, () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loginSyncsOwnedStickersLoadsContactsAndReachesMain() throws Exception {
		// Ui.register creates the account on the server with the password "secret" and returns the
		// id the server gave it.
		String id = Ui.register("acclog", 2, "1990-1-1");
		String friend = Ui.register("acclogf", 1, "1991-2-3");
		AppRunner.SERVER.setMembership(friend, 1);
		Ui.post("chat/server/send", "userId=" + friend + "&friendId=" + id + "&content=hello&type=0");
		Ui.post("client/sticker/buy", "userId=" + id + "&stickerId=203"); // the free pack "smile", 5 frames
		// The pack files checked below are written under Contants.filePaht, so the storage must
		// report as mounted before logging in.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's card

		Activity main = Ui.login("acclog", "secret");
		assertEquals(MainActivity.class, main.getClass());
		assertEquals(id, Contants.userID);
		// After login, the friend is expected at the head of NetUtil.list.
		assertEquals(friend, NetUtil.list.get(0).getId());
		File pack = new File(Contants.filePaht + "smile");
		// The pack is downloaded in the background, so this waits until both the icon and frame
		// smile_3 exist with content.
		assertTrue(Ui.idle(10000, () -> new File(pack, "icon").length() > 0 && new File(pack, "smile_3").length() > 0));

		// A fresh login screen must come up filled with the name and password that the successful
		// login saved.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("acclog", ((EditText) again.findViewById(R.id.et_username)).getText().toString());
		assertEquals("secret", ((EditText) again.findViewById(R.id.et_pwd)).getText().toString());
	}

	@Test
	public void loginRefusalsShowTheirMessageAndCloseTheDialog() {
		Ui.register("accbad", 1, "1990-1-1");
		Ui.typeLogin("accbad", "");
		// Read without idling, so this toast must already be shown by the click itself.
		assertEquals(str(R.string.currentname), ShadowToast.getTextOfLatestToast());
		// Clears the last toast; otherwise toastAfter would return this one at once.
		ShadowToast.reset();
		Ui.typeLogin("accbad", "wrong1");
		assertEquals(str(R.string.errorloginpwd), toastAfter(10000));
		// The newest dialog is the loading one opened for the request, and it must be dismissed
		// after the refusal.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertFalse(loading.isShowing());
		ShadowToast.reset();
		Ui.typeLogin("accnobody", "secret");
		assertEquals(str(R.string.errorloginname), toastAfter(10000));
	}

	@Test
	public void savedLoginStartsTheAppLoggedIn() {
		Ui.register("accsplash", 1, "1990-1-1");
		Ui.login("accsplash", "secret");
		// Cleared so that the assertion after launch shows the splash screen restoring the id from
		// the saved login.
		Contants.userID = null;
		assertEquals(MainActivity.class, Ui.launch().getClass());
		assertEquals(AppRunner.SERVER.idOf("accsplash"), Contants.userID);
	}

	@Test
	public void forgotPasswordFromLoginAnswersKnownAndUnknownEmailAndNoServer() throws Exception {
		Ui.register("accmail", 1, "1990-1-1");
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.tv_forgetPwd).performClick();
		Activity forgot = Ui.next();
		assertEquals(ForgotPwdActivity.class, forgot.getClass());
		type(forgot, R.id.et_forgotpwd_email, "accmail@mail.example");
		forgot.findViewById(R.id.btn_forgotpwd_btn).performClick();
		assertEquals(str(R.string.forgotpwdsuccess), toastAfter(10000));
		ShadowToast.reset();
		type(forgot, R.id.et_forgotpwd_email, "nobody@mail.example");
		forgot.findViewById(R.id.btn_forgotpwd_btn).performClick();
		assertEquals(str(R.string.error2), toastAfter(10000));
		ShadowToast.reset();
		String server = Contants.SERVER_LOGIN;
		// Restored in finally, so a failed assertion cannot leave later steps pointed at an
		// address where nothing answers.
		Contants.SERVER_LOGIN = Ui.unreachable();
		try {
			// The unknown address is still typed in, so only the missing server changes the
			// answer.
			forgot.findViewById(R.id.btn_forgotpwd_btn).performClick();
			assertEquals(str(R.string.adderror500), toastAfter(10000));
		} finally {
			Contants.SERVER_LOGIN = server;
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Fills the sign-up form: a woman born 17 May 1990, the birthday chosen in the date picker. */
	static RegistActivity fillRegist(String name, String email) {
		// Built directly rather than from the login screen, so each call gets an empty form.
		RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(reg, R.id.et_regist_username, name);
		type(reg, R.id.et_regist_password, "secret1");
		type(reg, R.id.et_regist_email, email);
		reg.findViewById(R.id.rb_woman).performClick();
		reg.findViewById(R.id.et_regist_brithday).performClick();
		// Runs the click's work so the date picker dialog is showing before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.dp_birthday)).updateDate(1990, 4, 17);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the positive button's handler write the chosen date into the field.
		shadowOf(Looper.getMainLooper()).idle();
		return reg;
	}

	@Test
	public void registerReachesMainWithTheUploadIconNote() {
		RegistActivity reg = fillRegist("accnew", "accnew@mail.example");
		assertEquals("5-17-1990", ((TextView) reg.findViewById(R.id.et_regist_brithday)).getText().toString());
		reg.findViewById(R.id.btnrigst_next).performClick();
		assertEquals(MainActivity.class, Ui.next().getClass());
		assertEquals(str(R.string.noteuploadicon), ShadowToast.getTextOfLatestToast());
		assertEquals(AppRunner.SERVER.idOf("accnew"), Contants.userID);
		assertEquals("secret1", Contants.getPerferencesKV("password", ""));
		// No log message may contain the session token or the typed password.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> String.valueOf(l.msg).contains(Contants.token) || String.valueOf(l.msg).contains("secret1")));
	}

	@Test
	public void registerRefusesATakenNameOrEmail() {
		Ui.register("acctaken", 1, "1990-1-1");
		fillRegist("acctaken", "accother@mail.example").findViewById(R.id.btnrigst_next).performClick();
		assertEquals(str(R.string.errorregist2), toastAfter(10000));
		ShadowToast.reset();
		fillRegist("accother", "acctaken@mail.example").findViewById(R.id.btnrigst_next).performClick();
		assertEquals(str(R.string.errorregist3), toastAfter(10000));
		// A null id means the server stored no account for the refused sign-up.
		assertEquals(null, AppRunner.SERVER.idOf("accother"));
	}

	@Test
	public void registerChecksNamePasswordAndEmailBeforeSending() {
		// The checks run in order: name, then password, then email. Each fix below clears one
		// error and exposes the next, all before anything reaches the server.
		RegistActivity reg = fillRegist("a!", "accunsent@mail");
		View send = reg.findViewById(R.id.btnrigst_next);
		send.performClick();
		assertEquals(str(R.string.errorgistusername), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_regist_username, "accunsent");
		// Five characters are refused; the six in "123456" pass.
		type(reg, R.id.et_regist_password, "12345");
		send.performClick();
		assertEquals(str(R.string.errorgistuserpwd), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_regist_password, "123456");
		send.performClick();
		assertEquals(str(R.string.errorgistuseremail), ShadowToast.getTextOfLatestToast());
		assertEquals(null, AppRunner.SERVER.idOf("accunsent"));
	}

	@Test
	public void registerLinksOpenTermsAndPrivacy() {
		RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
		TextView link = (TextView) reg.findViewById(R.id.tv_link);
		// The first span opens the terms screen and the second opens the privacy screen.
		ClickableSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class);
		spans[0].onClick(link);
		// The newline after the class name shows that the name ends there and that the screen
		// shows at least one text.
		assertTrue(Ui.describe(Ui.next()).startsWith("SytkActivity\n"));
		spans[1].onClick(link);
		assertTrue(Ui.describe(Ui.next()).startsWith("YszcActivity\n"));
	}

	/**
	 * setText replaces whatever the field already held.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String str(int id) {
		return Contants.context.getString(id);
	}
}
