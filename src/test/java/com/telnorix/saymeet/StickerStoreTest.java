package com.telnorix.saymeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telnorix.saymeet.activity.FaceMallActivity;
import com.telnorix.saymeet.activity.FaceMallInfoActivity;
import com.telnorix.saymeet.activity.TypeActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class StickerStoreTest {
	/**
	 * Incremented by each store() call and by the load-failure test, so every test registers a new
	 * name such as "st1x", then "st2x".
	 */
	private static int seq;

	/** Logs in a new user with this gold and opens the store from the menu; waits for its three packs. */
	private static FaceMallActivity store(int gold) {
		// Set before login so that the checks which read pack files from external storage find it
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String name = "st" + (++seq) + "x";
		// Gold is stored on the server against the new user's id. 40 covers the 30-gold cat pack,
		// 20 does not, and 0 is enough for only browsing.
		AppRunner.SERVER.setGold(Ui.register(name, 1, "1990-1-1"), gold);
		Ui.login(name, "secret").findViewById(R.id.menu_stickershop).performClick();
		FaceMallActivity store = (FaceMallActivity) Ui.next();
		ListView list = (ListView) store.findViewById(R.id.facemall_list);
		// Both the adapter's count and the number of laid-out children must reach four before
		// returning, because the tests then click the child views at positions 1 to 3.
		assertTrue(Ui.idle(10000, () -> list.getAdapter().getCount() == 4 && list.getChildCount() == 4));
		return store;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Waits for the download to end; the pack's frames and icon are then where the chat reads them. */
	private static void downloaded(String pack, int capacity) {
		assertTrue(Ui.idle(10000, () -> "Download complete.".equals(ShadowToast.getTextOfLatestToast())));
		File dir = new File(Contants.filePaht + pack);
		// For the 8-frame cat pack the last frame file is "cat_7"; both it and "icon" must be
		// non-empty.
		assertTrue(new File(dir, "icon").length() > 0 && new File(dir, pack + "_" + (capacity - 1)).length() > 0);
		// Contants.dirFiles and noteFaceCount may change only after the toast, so this waits until
		// the pack folder is listed and the count equals the list size.
		assertTrue(Ui.idle(10000, () -> Contants.dirFiles.contains(dir) && Contants.noteFaceCount == Contants.dirFiles.size()));
		// Any broadcast with action "action.face.download" sent since the test began counts.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "action.face.download".equals(i.getAction())));
	}

	@Test
	public void buyFromTheListDownloadsThePack() {
		ListView list = (ListView) store(40).findViewById(R.id.facemall_list);
		View cat = list.getChildAt(1);
		assertEquals("cat stickers", text(cat, R.id.facepkg_name));
		assertEquals("30 Gold", text(cat, R.id.facepkg_price));
		// With 40 gold against a 30-gold price, confirming buys the pack and starts its download.
		cat.findViewById(R.id.facepkg_buy).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_ok).performClick();
		downloaded("cat", 8);
		assertEquals("Download", text(list.getChildAt(1), R.id.facepkg_buy));
	}

	@Test
	public void buyWithoutGoldOpensThePayDialog() {
		// 20 gold is below the cat pack's 30.
		FaceMallActivity store = store(20);
		((ListView) store.findViewById(R.id.facemall_list)).getChildAt(1).findViewById(R.id.facepkg_buy).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_ok).performClick();
		// Confirming without enough gold starts the pay screen instead, with the TYPE extra set to
		// 1.
		Intent pay = shadowOf(store).getNextStartedActivity();
		assertEquals(TypeActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(1, pay.getIntExtra("TYPE", 0));
	}

	@Test
	public void detailShowsThePackAndBuyingThereReloadsTheList() {
		FaceMallActivity store = store(50);
		ListView list = (ListView) store.findViewById(R.id.facemall_list);
		// Row 2 is the 50-gold dog pack. Opening it starts the detail screen for a result, and
		// that screen is built here by hand from the same intent.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent open = shadowOf(store).getNextStartedActivityForResult().intent;
		FaceMallInfoActivity info = Robolectric.buildActivity(FaceMallInfoActivity.class, open).setup().get();
		assertEquals("dog stickers", text(info.getWindow().getDecorView(), R.id.facemallinfo_name));
		assertEquals("50 Gold", text(info.getWindow().getDecorView(), R.id.facemallinfo_price));
		assertEquals(2, ((ListView) info.findViewById(R.id.facemallinfo_grid)).getAdapter().getCount() - 1);
		info.findViewById(R.id.facemallinfo_buy).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_ok).performClick();
		downloaded("dog", 6);
		info.findViewById(R.id.facemall_title_back).performClick();
		// The detail screen's result is handed back to the store by hand, and the store then
		// reloads its list. The wait holds until the reloaded row 2 shows "Download".
		shadowOf(store).receiveResult(open, 0, shadowOf(info).getResultIntent());
		assertTrue(Ui.idle(10000, () -> list.getChildCount() == 4 && "Download".equals(text(list.getChildAt(2), R.id.facepkg_buy))));
	}

	private static List<Dialog> shownSince(int count) {
		return ShadowDialog.getShownDialogs().subList(count, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void storeLoadFailuresCloseTheLoadingDialogAndSaySo() {
		String name = "st" + (++seq) + "x";
		Ui.register(name, 1, "1990-1-1");
		Activity main = Ui.login(name, "secret");
		String server = Contants.SERVER;
		try {
			// No answer at all, then a server that answers every load with status 500.
			for (String broken : new String[] { Ui.unreachable(), server + "gone/" }) {
				Contants.SERVER = broken;
				int shown = ShadowDialog.getShownDialogs().size();
				int toasts = ShadowToast.shownToastCount();
				main.findViewById(R.id.menu_stickershop).performClick();
				Ui.next();
				// The condition never holds, so this runs the main looper for a full second,
				// giving the failed load time to show and dismiss its dialogs.
				Ui.idle(1000, () -> false);
				// Only the dialogs shown since this round began, counted from shown, are checked.
				// All of them must be closed, and at most two may have been opened.
				assertTrue(Ui.idle(10000, () -> shownSince(shown).stream().noneMatch(Dialog::isShowing)));
				assertTrue(shownSince(shown).size() <= 2);
				// A new toast, counted the same way as the dialogs, must carry the failure text.
				assertTrue(Ui.idle(10000, () -> ShadowToast.shownToastCount() > toasts));
				assertEquals("Failed. Please try again.", ShadowToast.getTextOfLatestToast());
			}
		} finally {
			Contants.SERVER = server;
		}
	}

	@Test
	public void failedPackDownloadIsNotToldAsComplete() {
		FaceMallActivity store = store(50);
		ListView list = (ListView) store.findViewById(R.id.facemall_list);
		list.performItemClick(list.getChildAt(2), 2, 2);
		FaceMallInfoActivity info = Robolectric.buildActivity(FaceMallInfoActivity.class,
				shadowOf(store).getNextStartedActivityForResult().intent).setup().get();
		String images = Contants.SERVER_FACEMALL_IMG;
		// Only the pack image address is pointed at a closed port; Contants.SERVER stays live.
		Contants.SERVER_FACEMALL_IMG = Ui.unreachable();
		try {
			info.findViewById(R.id.facemallinfo_buy).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_ok).performClick();
			assertTrue(Ui.idle(10000, () -> "Download failed.".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			Contants.SERVER_FACEMALL_IMG = images;
		}
		// After the failure, no download broadcast may have been sent.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "action.face.download".equals(i.getAction())));
		// The bought pack is offered again and now arrives.
		assertTrue(info.findViewById(R.id.facemallinfo_buy).isClickable());
		// This second press is followed by no confirmation dialog, so the download starts
		// directly.
		info.findViewById(R.id.facemallinfo_buy).performClick();
		downloaded("dog", 6);
	}

	@Test
	public void lastDetailRowShowsItsOneFrameAlone() {
		// No gold is needed just to open the detail screen.
		ListView list = (ListView) store(0).findViewById(R.id.facemall_list);
		list.performItemClick(list.getChildAt(3), 3, 3);
		FaceMallInfoActivity info = (FaceMallInfoActivity) Ui.next();
		ListView rows = (ListView) info.findViewById(R.id.facemallinfo_grid);
		// Row 3 opens a pack whose detail list lays out three rows, and the second image in the
		// last row must be hidden.
		assertTrue(Ui.idle(5000, () -> rows.getChildCount() == 3));
		assertEquals(View.INVISIBLE, rows.getChildAt(2).findViewById(R.id.facemallinfo_item_img2).getVisibility());
	}

	@Test
	public void failedFrameDownloadIsNotReportedComplete() throws Exception {
		ListView list = (ListView) store(40).findViewById(R.id.facemall_list);
		File dir = new File(Environment.getExternalStorageDirectory(), Contants.FACE_PATH + Contants.userID);
		dir.mkdirs();
		assertTrue(new File(dir, "cat").createNewFile()); // a file where the pack's folder goes
		list.getChildAt(1).findViewById(R.id.facepkg_buy).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_ok).performClick();
		// Both "Download complete." and "Download failed." match this prefix, and String.valueOf
		// keeps a null latest toast from throwing. The exact text is checked afterwards.
		assertTrue(Ui.idle(10000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Download ")));
		assertEquals("Download failed.", ShadowToast.getTextOfLatestToast());
		// The row goes back to "Download", so the bought pack can be fetched again.
		assertEquals("Download", text(list.getChildAt(1), R.id.facepkg_buy));
		// Once the folder's place is free, the row fetches the bought pack again.
		assertTrue(new File(dir, "cat").delete());
		View retry = list.getChildAt(1).findViewById(R.id.facepkg_buy);
		assertTrue(retry.isClickable());
		retry.performClick();
		downloaded("cat", 8);
	}
}
