/*
 * Exercises the home screen (MainActivity) end to end against the test server in AppRunner.SERVER.
 * Each test registers fresh users through Ui and logs in. It then drives views by id and asserts
 * on adapter contents, started intents, toasts, dialogs and the static fields in Contants, which
 * the app fills from server replies. Because loading is asynchronous, every check of loaded data
 * waits through Ui.idle. poll() moves the main looper's clock so the app's timed polls run. The
 * helpers simulate pull gestures, answer the app's own dialogs, write small image files and post a
 * multipart icon upload the way another client would.
 */
package com.telnorix.saymeet;

import static com.telnorix.saymeet.Ui.post;
import static com.telnorix.saymeet.Ui.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telnorix.saymeet.activity.MainActivity;
import com.telnorix.saymeet.activity.PageActivity;
import com.telnorix.saymeet.activity.TypeActivity;
import com.telnorix.saymeet.bean.Encounter;
import com.telnorix.saymeet.bean.OnlineInfo;
import com.telnorix.saymeet.bean.User;
import com.telnorix.saymeet.widget.PageMoreDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home screen (MainActivity): online users, wall, icon upload, exit, new-message alerts. */
@RunWith(AppRunner.class)
public class HomeTest {
	/**
	 * Shared by every test in the class through name(), so each call gives a name that no earlier
	 * test registered.
	 */
	private static int count;

	@Test
	public void onlineUsersFillRefreshAndLoadMoreFollowsTheMembershipGate() {
		// Two new accounts for each run, so the users the list shows come only from this test.
		String a = name(), b = name();
		String aid = Ui.register(a, 1, "1990-1-1");
		Ui.register(b, 2, "1990-1-1");
		MainActivity main = (MainActivity) Ui.login(a, "secret");
		AdapterView<?> lv = (AdapterView<?>) main.findViewById(R.id.lv_online);
		// The online list fills asynchronously after login, so the test waits up to 5000 ms
		// instead of reading the adapter at once.
		assertTrue(Ui.idle(5000, () -> names(lv).contains(b)));
		String c = name();
		Ui.register(c, 2, "1990-1-1");
		// c was registered after the first load, so it can only appear once the header pull has
		// reloaded the list.
		pull(main.findViewById(R.id.main_pull_refresh_view), true);
		assertTrue(Ui.idle(5000, () -> names(lv).contains(c)));
		// level 0: no more pages, the upgrade screen instead
		lv.setSelection(lv.getCount() - 1);
		// With the last row selected, an upward pull at the footer asks for the next page; at this
		// level the app toasts and opens TypeActivity instead.
		pull(main.findViewById(R.id.main_pull_refresh_view), false);
		assertEquals(main.getString(R.string.updatemoreerror), ShadowToast.getTextOfLatestToast());
		assertEquals(TypeActivity.class.getName(), started().getComponent().getClassName());
		// crown (set on the server, read by the next message poll): the next page loads
		AppRunner.SERVER.setMembership(aid, 2);
		// The membership change only reaches the app when the message poll runs, and that poll
		// writes Contants.userLevel.
		poll();
		assertTrue(Ui.idle(5000, () -> Contants.userLevel == 2));
		// The page number is captured before the pull, so the wait below proves that exactly one
		// more page loaded.
		int page = main.page;
		pull(main.findViewById(R.id.main_pull_refresh_view), false);
		assertTrue(Ui.idle(5000, () -> main.page == page + 1));
		// started() consumed the earlier TypeActivity intent, so a null here means this pull
		// opened no upgrade screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void gridSwitchAndTapOpensThatUsersPage() {
		String a = name(), b = name();
		Ui.register(a, 1, "1990-1-1");
		String bid = Ui.register(b, 2, "1990-1-1");
		MainActivity main = (MainActivity) Ui.login(a, "secret");
		// bg_change toggles between the list and grid views; the second click below switches back
		// to the list.
		main.findViewById(R.id.bg_change).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.main_pull_refresh_view).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_pull_refresh_gridview).getVisibility());
		AdapterView<?> gv = (AdapterView<?>) main.findViewById(R.id.gv_online);
		assertTrue(Ui.idle(5000, () -> names(gv).contains(b)));
		// The row view is passed as null, because only the position is used to find b's entry in
		// the grid adapter.
		gv.performItemClick(null, names(gv).indexOf(b), 0);
		Intent page = started();
		assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(bid, page.getStringExtra("ID"));
		// Opening a page also records the other user's name in Contants.friendName, besides
		// passing the id as the "ID" extra.
		assertEquals(b, Contants.friendName);
		main.findViewById(R.id.bg_change).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_pull_refresh_view).getVisibility());
	}

	@Test
	public void wallNeedsTenGoldThenShowsMeWithGoldReduced() throws Exception {
		String a = name();
		String aid = Ui.register(a, 1, "1990-1-1");
		// The icon is uploaded straight to the server before login, so the session starts with an
		// icon already set.
		uploadIcon(aid);
		MainActivity main = (MainActivity) Ui.login(a, "secret");
		main.findViewById(R.id.addtop).performClick();
		// The first login has no gold set, so confirming the wall prompt leads to the pay-gold
		// prompt and then to TypeActivity.
		answer(R.string.wall, true);
		answer(R.string.paygold, true);
		Intent pay = started();
		assertEquals(TypeActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(1, pay.getIntExtra("TYPE", 0));

		// 25 gold, less the 10 the wall costs, gives the 15 asserted further down.
		AppRunner.SERVER.setGold(aid, 25);
		String bid = Ui.register(name(), 2, "1990-1-1");
		AppRunner.SERVER.setGold(bid, 10);
		// Another user joins the wall through the server first, so the strip has an entry before
		// a's own.
		post("client/wall/Add", "category=1&userId=" + bid);
		// A new login makes a fresh MainActivity that reads the raised gold and the filled wall.
		main = (MainActivity) Ui.login(a, "secret");
		AdapterView<?> wall = (AdapterView<?>) main.findViewById(R.id.horizon_listview);
		assertTrue(Ui.idle(5000, () -> wallNames(wall).size() > 0));
		// The id of the first entry is kept so the tap during the reload can be checked against
		// it.
		String first = ((Encounter) wall.getAdapter().getItem(0)).getID();
		main.findViewById(R.id.addtop).performClick();
		answer(R.string.wall, true);
		assertTrue(Ui.idle(5000, () -> RuntimeEnvironment.getApplication().getString(R.string.photosuccess).equals(Ui.toast())));
		wall.performItemClick(null, 0, 0); // the strip is tapped while it reloads
		// Even while the strip reloads, the tap opens the entry that was first before the reload.
		assertEquals(first, started().getStringExtra("ID"));
		assertTrue(Ui.idle(5000, () -> wallNames(wall).contains(a)));
		// 25 - 10 = 15: the app lowers its own copy of the gold after a successful wall post.
		assertEquals(15, (int) Contants.userGold);
		// The menu label starts with the number and a space, so "15 " rules out values such as
		// 150.
		assertTrue(((TextView) main.findViewById(R.id.tv_meun_usergold)).getText().toString().startsWith("15 "));
		wall.performItemClick(null, wallNames(wall).indexOf(a), 0);
		assertEquals(aid, started().getStringExtra("ID"));
		main.findViewById(R.id.menu_getgold).performClick();
		Activity type = Ui.next();
		// The get-gold screen reads the same lowered balance, so it also starts with 15.
		assertTrue(Ui.describe(type), ((TextView) type.findViewById(R.id.user_gold)).getText().toString().startsWith("15"));
	}

	@Test
	public void iconUploadFromPickerAndCropKeepsTheNewIconUrl() throws Exception {
		String a = name();
		Ui.register(a, 2, "1990-1-1");
		MainActivity main = (MainActivity) Ui.login(a, "secret");
		main.findViewById(R.id.addtop).performClick();
		answer(R.string.wall, true);
		// Confirming the head-icon prompt opens PageMoreDialog as an activity, which offers album
		// or camera.
		answer(R.string.perfacehead, true);
		Activity sheet = Ui.next();
		assertEquals(PageMoreDialog.class, sheet.getClass());
		sheet.findViewById(R.id.tv_dialog_album).performClick();
		assertTrue(sheet.isFinishing());
		// MainActivity goes on to the picker even though the sheet's result code is
		// RESULT_CANCELED and the data is null.
		shadowOf(main).receiveResult(sheet.getIntent(), Activity.RESULT_CANCELED, null);
		Intent pick = started();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked image must exist on disk, because the app passes its Uri on to the crop step.
		File photo = jpeg(new File(main.getCacheDir(), "picked.jpg"));
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = started();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(photo), crop.getData());
		// A JPEG is written at the crop intent's EXTRA_OUTPUT path, as the crop screen would leave
		// it, before the crop result arrives.
		jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The upload runs in the background; the icon URL in Contants changes only after the
		// server answers, hence the 10000 ms wait.
		assertTrue(Ui.idle(10000, () -> Contants.userIcon != null && Contants.userIcon.contains("/img/icon/")));
		assertTrue(Contants.userIcon, Contants.userIcon.endsWith("_i80.jpg"));
	}

	@Test
	public void backAsksBeforeExitingUnlessAMenuIsOpen() {
		String a = name();
		Ui.register(a, 1, "1990-1-1");
		MainActivity main = (MainActivity) Ui.login(a, "secret");
		// This opens a menu, so the back press below must not raise a new dialog.
		main.findViewById(R.id.bt_mean_mean).performClick();
		Dialog before = ShadowDialog.getLatestDialog();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The same latest dialog before and after the back press shows that no exit prompt
		// appeared.
		assertTrue(before == ShadowDialog.getLatestDialog());
		// Keys other than back are not consumed, so onKeyDown returns false.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		main.findViewById(R.id.menu_online).performClick();
		Activity online = Ui.next(); // no "note" extra on this path
		assertEquals(MainActivity.class, online.getClass());
		online.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Confirming the exit prompt finishes both this MainActivity and the first one.
		answer(R.string.whetherexist, true);
		assertTrue(online.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void newMessageIsStoredBadgedBroadcastAndVibratesPerSettings() throws Exception {
		String a = name(), b = name();
		String aid = Ui.register(a, 1, "1990-1-1");
		String bid = Ui.register(b, 2, "1990-1-1");
		AppRunner.SERVER.setMembership(bid, 1);
		MainActivity main = (MainActivity) Ui.login(a, "secret");
		// The settings are stored as the strings "true" and "false" and must be written before the
		// poll reads them.
		main.getSharedPreferences("userCookie", Context.MODE_PRIVATE).edit().putString("RING", "false").putString("VIBRATE", "true").commit();
		// b sends a message through the server's chat endpoint, as b's own client would.
		post("chat/server/send", "category=1&userId=" + bid + "&friendId=" + aid + "&content=hello");
		poll();
		TextView badge = (TextView) main.findViewById(R.id.tv_main_im_title);
		assertTrue(Ui.idle(5000, () -> badge.getVisibility() == View.VISIBLE));
		assertEquals("1", badge.getText().toString());
		assertEquals("1", ((TextView) main.findViewById(R.id.menu_msgnum)).getText().toString());
		User u = (User) ((AdapterView<?>) main.findViewById(R.id.lv_im_contacts)).getAdapter().getItem(0);
		assertEquals(bid, u.getId());
		assertEquals("hello", u.getLastContent());
		assertEquals(1, u.getMsgCount());
		boolean sent = false;
		// Other broadcasts may have been sent as well, so every recorded intent is checked for the
		// message action.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			sent |= "action.send.msg".equals(i.getAction());
		}
		assertTrue(sent);
		Vibrator vibrator = (Vibrator) main.getSystemService(Activity.VIBRATOR_SERVICE);
		// With VIBRATE "true" and RING "false", the alert vibrates for 500 ms.
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
	}

	// ------------------------------------------------------------------ helpers

	static String name() {
		// "hm" plus count written as two base-26 letters: count 0 gives "hmaa" and 27 gives
		// "hmbb"; the names repeat after 676 calls.
		return "hm" + (char) ('a' + count / 26 % 26) + (char) ('a' + count++ % 26);
	}

	/** Lets the app's clock reach the first run of the message and counter polls (one run each). */
	static void poll() {
		// Idles until the uptime clock reaches 10100 ms; at uptime 3000 it idles 7100 ms. Once the
		// clock is past that, Math.max keeps the span at zero.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, 10100 - SystemClock.uptimeMillis())));
	}

	/** Checks the latest dialog's message and presses OK or Cancel. */
	static void answer(int message, boolean ok) {
		// The wait's result is not checked; the message assertion below fails if no dialog showed
		// up.
		Ui.idle(5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(message),
				((TextView) d.findViewById(R.id.diy_dialog_msg)).getText().toString());
		// The cancel button's id is spelled diy_dialog_cancle in the layout.
		d.findViewById(ok ? R.id.diy_dialog_ok : R.id.diy_dialog_cancle).performClick();
		// Either button must dismiss the dialog.
		assertFalse(d.isShowing());
	}

	/** A finger pull down at the top (header) or up at the end (footer) of a PullToRefreshView. */
	static void pull(View v, boolean down) {
		// The looper is idled first so the view has been laid out and its width and height are not
		// zero.
		layout();
		// The finger starts 5 px inside the top edge for a pull down or the bottom edge for a pull
		// up. dir is the sign of the movement.
		float x = v.getWidth() / 2f, y0 = down ? 5 : v.getHeight() - 5, dir = down ? 1 : -1;
		long t = SystemClock.uptimeMillis();
		// The distances are 40, 200 and 600 px; for a pull up on an 800 px view this gives y =
		// 795, 755, 595 and 195.
		float[] ys = { y0, y0 + dir * 40, y0 + dir * 200, y0 + dir * 600 };
		for (int n = 0; n < ys.length; n++) {
			// The first event is ACTION_DOWN and the rest are ACTION_MOVE, with event times 1 ms
			// apart.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + n, n == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, ys[n], 0));
		}
		// The finger lifts where the last move ended, which completes the gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, x, ys[3], 0));
	}

	static void layout() {
		// 50 ms of looper time lets pending layout and posted work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	static List<String> names(AdapterView<?> v) {
		List<String> out = new ArrayList<String>();
		// A missing adapter ends the loop at once and gives an empty list, so waits can poll
		// before the list exists. Items must be OnlineInfo.
		for (int i = 0; v.getAdapter() != null && i < v.getAdapter().getCount(); i++) {
			out.add(((OnlineInfo) v.getAdapter().getItem(i)).getName());
		}
		return out;
	}

	static List<String> wallNames(AdapterView<?> v) {
		List<String> out = new ArrayList<String>();
		// Same as names(), but for the wall strip, whose items are Encounter objects.
		for (int i = 0; v.getAdapter() != null && i < v.getAdapter().getCount(); i++) {
			out.add(((Encounter) v.getAdapter().getItem(i)).getName());
		}
		return out;
	}

	static File jpeg(File f) throws Exception {
		// The parent directory is created first, because the crop output path may point into a
		// directory that does not exist yet.
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			// A 20x20 bitmap compressed as JPEG at quality 90 gives a small valid image file.
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** Gives the user a profile icon, as the user's other device would upload it. */
	static void uploadIcon(String userId) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(AppRunner.SERVER.baseUrl() + "upload/server/icon/upload2")
				.openConnection();
		c.setDoOutput(true);
		// The boundary XyZ here must match the delimiters written into the body below.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		// The body has a userId text field, then an image part named "image" with file name i.jpg.
		String head = "--XyZ\r\nContent-Disposition: form-data; name=\"userId\"\r\n\r\n" + userId
				+ "\r\n--XyZ\r\nContent-Disposition: form-data; name=\"image\"; filename=\"i.jpg\"\r\n"
				+ "Content-Type: image/jpeg\r\n\r\n";
		try (OutputStream out = c.getOutputStream()) {
			out.write(head.getBytes("UTF-8"));
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
			// The closing delimiter adds two dashes after the boundary to end the multipart body.
			out.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
		}
		// The Scanner with the "\A" delimiter reads the whole reply as one token, which must
		// contain "status":1.
		assertTrue(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"status\":1"));
	}
}
