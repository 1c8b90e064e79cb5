/*
 * Covers the purchase flows that start from the main menu. These are the upgrade and gold panes of
 * TypeActivity, the extras and URL passed to the payment screen, the gold refresh after returning
 * from it, the gold screen's rows and the offered app update with its download and install. type()
 * registers and logs in a new user, opens a menu entry and records the user's id in the field id.
 * choose() then taps a row, confirms and returns the intent started for a result. A later
 * Ui.next() can still build that screen, because choose() only peeks at it.
 */
package com.telnorix.saymeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telnorix.saymeet.activity.GiftActivity;
import com.telnorix.saymeet.activity.GoldActivity;
import com.telnorix.saymeet.activity.InstallApkActivity;
import com.telnorix.saymeet.activity.MainActivity;
import com.telnorix.saymeet.activity.PaypalActivity;
import com.telnorix.saymeet.activity.TypeActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class PaymentTest {
	/**
	 * Counter for unique user names across all tests in the class ("pay1x", "gold2x", "apk3x",
	 * ...).
	 */
	private static int seq;
	/**
	 * Set by type() to the newly registered user; later read to build the expected payment URL and
	 * to set gold.
	 */
	private String id;

	/** Registers and logs in a new user, then opens the menu entry (upgrade or get gold) of the main screen. */
	private Activity type(int menuEntry) {
		String name = "pay" + (++seq) + "x";
		id = Ui.register(name, 1, "1990-1-1");
		Activity main = Ui.login(name, "secret");
		main.findViewById(menuEntry).performClick();
		// The menu entry opens TypeActivity; Ui.next() builds that started activity so its views
		// can be used.
		Activity type = Ui.next();
		assertEquals(TypeActivity.class, type.getClass());
		return type;
	}

	/** Taps a row, confirms the dialog and returns the intent it starts. */
	private static Intent choose(Activity type, int row) {
		type.findViewById(row).performClick();
		// Each priced row asks for confirmation in the app's dialog before anything starts.
		ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_ok).performClick();
		// Peeking does not consume the intent, so callers can still build PaypalActivity with
		// Ui.next().
		Intent pay = shadowOf(type).peekNextStartedActivityForResult().intent;
		assertEquals(PaypalActivity.class.getName(), pay.getComponent().getClassName());
		return pay;
	}

	@Test
	public void upgradeCrownSixMonthsPassesPriceTierMonthsAndIntSign() {
		Intent pay = choose(type(R.id.menu_upgrade), R.id.rl_type5);
		// All extras are strings except SIGN. Its default of 3 makes a missing SIGN fail instead
		// of passing as 0.
		assertEquals("699", pay.getStringExtra("MONEY"));
		assertEquals(String.valueOf(Contants.CROWN), pay.getStringExtra("TYPE"));
		assertEquals("6", pay.getStringExtra("LONG"));
		assertEquals(2, pay.getIntExtra("SIGN", 3));
	}

	@Test
	public void buyGoldShowsGoldPaneAndPassesAmount() {
		Activity type = type(R.id.menu_getgold);
		assertEquals(View.VISIBLE, type.findViewById(R.id.sl_getgold).getVisibility());
		assertEquals(View.GONE, type.findViewById(R.id.sl_update).getVisibility());
		Intent pay = choose(type, R.id.select_gole_two);
		assertEquals("70", pay.getStringExtra("MONEY"));
		// Gold purchases carry SIGN 1, while the upgrade rows carry SIGN 2.
		assertEquals(1, pay.getIntExtra("SIGN", 3));
	}

	@Test
	public void paypalPageLoadsAmountUserAndTier() {
		choose(type(R.id.menu_upgrade), R.id.rl_type1);
		Activity paypal = Ui.next();
		WebView web = (WebView) paypal.findViewById(R.id.wb_paypal);
		// Row rl_type1 yields income 120 for DIAMOND over 6 months, and the user id appears both
		// as userId and as customId.
		assertEquals(Contants.SERVER_PAYPAL + "?income=120&userId=" + id + "&type=2&membership="
				+ Contants.DIAMOND + "&month=6&customId=" + id, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void returningFromPaypalChecksGoldWhichThePageNeverCredits() {
		Activity type = type(R.id.menu_getgold);
		// The gold is raised on the server after the screen has opened, so only a refresh after
		// the return can show 25.
		AppRunner.SERVER.setGold(id, 25);
		Intent pay = choose(type, R.id.select_gole_one);
		Activity paypal = Ui.next();
		paypal.findViewById(R.id.bt_back_mean).performClick();
		assertTrue(paypal.isFinishing());
		// The result the payment screen set when it finished is handed to TypeActivity, as the
		// system would.
		shadowOf(type).receiveResult(pay, shadowOf(paypal).getResultCode(), shadowOf(paypal).getResultIntent());
		// After the return TypeActivity asks for confirmation; OK starts the gold check against
		// the server.
		ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_ok).performClick();
		// 25 is the value set directly on the server, so this proves the refresh, not any credit
		// from the payment page.
		assertTrue(Ui.idle(10000, () -> Contants.userGold == 25f));
		assertTrue(((TextView) type.findViewById(R.id.user_gold)).getText().toString().startsWith("25"));
	}

	@Test
	public void goldScreenRowsOpenGoldPaneAndGifts() {
		String name = "gold" + (++seq) + "x";
		Ui.register(name, 2, "1990-1-1");
		Ui.login(name, "secret");
		Activity gold = Robolectric.buildActivity(GoldActivity.class).setup().get();
		// The gold screen opens with the amount 100 selected.
		assertEquals("100", ((TextView) gold.findViewById(R.id.tv_gold_type)).getText().toString());
		gold.findViewById(R.id.rl_select_gold_type).performClick();
		Activity type = Ui.next();
		assertEquals(TypeActivity.class, type.getClass());
		assertEquals(View.VISIBLE, type.findViewById(R.id.sl_getgold).getVisibility());
		gold.findViewById(R.id.btn_gold).performClick();
		Intent gift = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GiftActivity.class.getName(), gift.getComponent().getClassName());
	}

	/** Logs in while the server offers a newer version and answers the offer; returns the screen reached. */
	private static Activity answerUpdate(String name, boolean accept) {
		// A higher version on the server makes the login offer an update.
		AppRunner.SERVER.setVersion("2.0");
		try {
			Ui.typeLogin(name, "secret");
			assertTrue(Ui.idle(10000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_msg) != null));
		} finally {
			// The version is reset even if the wait fails, so later logins in the same run get no
			// offer.
			AppRunner.SERVER.setVersion(null);
		}
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals(Contants.context.getString(R.string.updateversion),
				((TextView) offer.findViewById(R.id.diy_dialog_msg)).getText().toString());
		offer.findViewById(accept ? R.id.diy_dialog_ok : R.id.diy_dialog_cancle).performClick();
		// Either answer goes on to the next screen; the caller checks that it is MainActivity.
		return Ui.next();
	}

	@Test
	public void offeredUpdateIsDeclinedOrDownloadedAndInstalled() throws Exception {
		String name = "apk" + (++seq) + "x";
		Ui.register(name, 1, "1990-1-1");
		// External storage is marked mounted, so the download has a destination it can use.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("download", Context.MODE_PRIVATE);
		assertEquals(MainActivity.class, answerUpdate(name, false).getClass());
		// Declining must not start a download, so no downloadId is stored.
		assertTrue(!prefs.contains("downloadId"));
		assertEquals(MainActivity.class, answerUpdate(name, true).getClass());
		// Accepting stores the DownloadManager id under "downloadId", and the request is found
		// through that id.
		DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE))
				.getRequest(prefs.getLong("downloadId", -1));
		assertEquals(AppRunner.SERVER.baseUrl() + "download/saymeet.apk", shadowOf(request).getUri().toString());
		File apk = new File(shadowOf(request).getDestination().getPath());
		// With the file removed, the first completion broadcast finds no apk, shows downloadFailed
		// and starts nothing.
		apk.delete();
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L);
		app.sendBroadcast(done);
		Ui.idle(1000, () -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.downloadFailed), ShadowToast.getTextOfLatestToast());
		// Ui.follow(200) returning null means no activity followed the failed download.
		assertNull(Ui.follow(200));
		// the download writes the stand-in's apk to its path, then the system announces it
		apk.getParentFile().mkdirs();
		// The apk is fetched from the server URL the request names and written to the request's
		// destination.
		try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
			Files.copy(in, apk.toPath());
		}
		app.sendBroadcast(done);
		// This time the file exists, so the same broadcast opens InstallApkActivity, whose
		// confirmation starts the package installer view.
		assertEquals(InstallApkActivity.class, Ui.next().getClass());
		ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_ok).performClick();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
