package com.telnorix.saymeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telnorix.saymeet.activity.GiftActivity;
import com.telnorix.saymeet.activity.GoldActivity;
import com.telnorix.saymeet.activity.InstallApkActivity;
import com.telnorix.saymeet.activity.PaypalActivity;
import com.telnorix.saymeet.activity.TypeActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class PaymentTest {
	private static int seq;
	private String id;

	/** Registers and logs in a new user, then opens the menu entry (upgrade or get gold) of the main screen. */
	private Activity type(int menuEntry) {
		String name = "pay" + (++seq) + "x";
		id = Ui.register(name, 1, "1990-1-1");
		Activity main = Ui.login(name, "secret");
		main.findViewById(menuEntry).performClick();
		Activity type = Ui.next();
		assertEquals(TypeActivity.class, type.getClass());
		return type;
	}

	/** Taps a row, confirms the dialog and returns the intent it starts. */
	private static Intent choose(Activity type, int row) {
		type.findViewById(row).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_ok).performClick();
		Intent pay = shadowOf(type).peekNextStartedActivityForResult().intent;
		assertEquals(PaypalActivity.class.getName(), pay.getComponent().getClassName());
		return pay;
	}

	@Test
	public void upgradeCrownSixMonthsPassesPriceTierMonthsAndIntSign() {
		Intent pay = choose(type(R.id.menu_upgrade), R.id.rl_type5);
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
		assertEquals(1, pay.getIntExtra("SIGN", 3));
	}

	@Test
	public void paypalPageLoadsAmountUserAndTier() {
		Activity type = type(R.id.menu_upgrade);
		choose(type, R.id.rl_type1);
		Activity paypal = Ui.next();
		WebView web = (WebView) paypal.findViewById(R.id.wb_paypal);
		assertEquals(Contants.SERVER_PAYPAL + "?income=120&userId=" + id + "&type=2&membership="
				+ Contants.DIAMOND + "&month=6&customId=" + id, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void returningFromPaypalChecksGoldWhichThePageNeverCredits() {
		Activity type = type(R.id.menu_getgold);
		AppRunner.SERVER.setGold(id, 25);
		Intent pay = choose(type, R.id.select_gole_one);
		Activity paypal = Ui.next();
		paypal.findViewById(R.id.bt_back_mean).performClick();
		assertTrue(paypal.isFinishing());
		shadowOf(type).receiveResult(pay, shadowOf(paypal).getResultCode(), shadowOf(paypal).getResultIntent());
		ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_ok).performClick();
		assertTrue(Ui.idle(10000, () -> Contants.userGold == 25f));
		assertTrue(((TextView) type.findViewById(R.id.user_gold)).getText().toString().startsWith("25"));
	}

	@Test
	public void goldScreenRowsOpenGoldPaneAndGifts() {
		String name = "gold" + (++seq) + "x";
		Ui.register(name, 2, "1990-1-1");
		Ui.login(name, "secret");
		Activity gold = Robolectric.buildActivity(GoldActivity.class).setup().get();
		assertEquals("100", ((TextView) gold.findViewById(R.id.tv_gold_type)).getText().toString());
		gold.findViewById(R.id.rl_select_gold_type).performClick();
		Activity type = Ui.next();
		assertEquals(TypeActivity.class, type.getClass());
		assertEquals(View.VISIBLE, type.findViewById(R.id.sl_getgold).getVisibility());
		gold.findViewById(R.id.btn_gold).performClick();
		Intent gift = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GiftActivity.class.getName(), gift.getComponent().getClassName());
	}

	@Test
	public void finishedDownloadOfTheAppOpensInstallOnlyWhenTheFileIsThere() throws Exception {
		String name = "apk" + (++seq) + "x";
		Ui.register(name, 1, "1990-1-1");
		Ui.login(name, "secret");
		Application app = RuntimeEnvironment.getApplication();
		File apk = new File(Environment.getExternalStorageDirectory(), "download/" + Contants.apkName);
		apk.delete();
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L);
		app.sendBroadcast(done);
		Ui.idle(1000, () -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.downloadFailed), ShadowToast.getTextOfLatestToast());
		assertNull(Ui.follow(200));
		apk.getParentFile().mkdirs();
		assertTrue(apk.createNewFile() || apk.exists());
		app.sendBroadcast(done);
		assertEquals(InstallApkActivity.class, Ui.next().getClass());
		ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_ok).performClick();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
