/*
 * Tests of the gift flow: the gift grid and its category dialog, sending with and without enough
 * gold, real gifts with a detail screen, the receiver's gift box, and the shutdown of request
 * threads when screens close. pair registers a sender and a receiver, sets the sender's gold on
 * the server and logs the sender in; open starts a screen directly with the receiver's id as its
 * ID extra, and list waits for an exact row count. Gold is checked both on the server's effect and
 * in Contants.userGold, which the app updates after a send.
 */
package com.telnorix.saymeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.telnorix.saymeet.activity.GiftActivity;
import com.telnorix.saymeet.activity.GoldActivity;
import com.telnorix.saymeet.activity.PageActivity;
import com.telnorix.saymeet.activity.RealGiftActivity;
import com.telnorix.saymeet.activity.RealGiftInfoActivity;
import com.telnorix.saymeet.activity.ReciveGiftActivity;
import com.telnorix.saymeet.activity.TypeActivity;
import com.telnorix.saymeet.widget.MainTopRightDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class GiftTest {
	/**
	 * Counter behind the name prefix; each pair call takes the next value, so prefixes gf1, gf2
	 * and so on do not repeat between calls.
	 */
	private static int seq;

	/** Registers a sender with this gold and a receiver, logs the sender in; returns the receiver's id. */
	private static String[] pair(int gold) {
		String n = "gf" + (++seq);
		String me = Ui.register(n + "a", 1, "1990-1-1"), friend = Ui.register(n + "b", 2, "1991-1-1");
		AppRunner.SERVER.setGold(me, gold);
		Ui.login(n + "a", "secret");
		// Index 0 is the sender's id, 1 the receiver's id and 2 the prefix; the receiver's name is
		// the prefix plus "b".
		return new String[] { me, friend, n };
	}

	private static <T extends Activity> T open(Class<T> type, String friendId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
		i.putExtra("ID", friendId);
		return Robolectric.buildActivity(type, i).setup().get();
	}

	private static AdapterView<?> list(Activity a, int id, int count) {
		AdapterView<?> v = (AdapterView<?>) a.findViewById(id);
		// Waits until the adapter exists and holds exactly count rows; count 0 passes as soon as
		// an empty adapter is set.
		assertTrue(Ui.idle(10000, () -> v.getAdapter() != null && v.getAdapter().getCount() == count));
		return v;
	}

	/** Logs the receiver in and opens the gift box from the menu; waits for count gifts. */
	private static AdapterView<?> inbox(String name, int count) {
		Ui.login(name, "secret").findViewById(R.id.menu_giftbox).performClick();
		Activity inbox = Ui.next();
		assertEquals(ReciveGiftActivity.class, inbox.getClass());
		return list(inbox, R.id.gd_gift, count);
	}

	/** Taps a row and confirms the dialog it opens. */
	private static void tapAndConfirm(AdapterView<?> v, int position) {
		v.performItemClick(null, position, position);
		ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_ok).performClick();
	}

	/** Drags the list up past its end, as a person does to load more. */
	private static void pullUp(View v) {
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 300 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, -300 }, { MotionEvent.ACTION_UP, -300 } }) {
			// All four events use time t at x 100, with y going 300, 200, -300, -300, an upward
			// drag of 600 pixels ending above the view.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
	}

	@Test
	public void giftsByCategoryThenLoadMoreAddsNoRepeats() {
		GiftActivity gift = open(GiftActivity.class, pair(0)[1]);
		AdapterView<?> grid = list(gift, R.id.gd_gift, 10);
		gift.findViewById(R.id.iv_gift_center).performClick();
		// The category dialog is started for a result, so it is built from that intent and its
		// result intent is handed back to the gift screen.
		Intent pick = shadowOf(gift).getNextStartedActivityForResult().intent;
		MainTopRightDialog dialog = Robolectric.buildActivity(MainTopRightDialog.class, pick).setup().get();
		dialog.findViewById(R.id.ll_gift_love).performClick();
		assertTrue(dialog.isFinishing());
		shadowOf(gift).receiveResult(pick, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
		list(gift, R.id.gd_gift, 2);
		assertEquals("Love", ((TextView) gift.findViewById(R.id.tv_gift_back_title)).getText().toString());
		// Only the first row of the Love category is checked, priced "50 G".
		assertEquals("50 G", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_gift_gold)).getText().toString());
		pullUp(gift.findViewById(R.id.gift_foot_pull_refresh));
		// The wait of 1.5 seconds lets a load-more request finish; the count must stay 2, so no
		// row is added twice.
		Ui.idle(1500, () -> false);
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void sendWithoutGoldOpensThePayDialogAndNoGiftIsSent() {
		String[] p = pair(0);
		GiftActivity gift = open(GiftActivity.class, p[1]);
		tapAndConfirm(list(gift, R.id.gd_gift, 10), 0);
		// A second dialog follows when gold is short; confirming it starts TypeActivity with TYPE
		// 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_ok).performClick();
		Intent pay = shadowOf(gift).getNextStartedActivity();
		assertEquals(TypeActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(1, pay.getIntExtra("TYPE", 0));
		// The receiver's box must be empty, so nothing was sent.
		inbox(p[2] + "b", 0);
	}

	@Test
	public void sentGiftCostsGoldAndTheReceiverOpensTheSendersPage() {
		String[] p = pair(100);
		GiftActivity gift = open(GiftActivity.class, p[1]);
		tapAndConfirm(list(gift, R.id.gd_gift, 10), 2);
		assertTrue(Ui.idle(10000, () -> "Gift sent.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
		// The sender had 100 gold and has 70, so the gift in row 2 cost 30.
		assertEquals(70f, Contants.userGold, 0);
		AdapterView<?> box = inbox(p[2] + "b", 1);
		// In the gift box the tv_gift_gold view of a row shows the sender's name, here the prefix
		// plus "a".
		assertEquals(p[2] + "a", ((TextView) box.getAdapter().getView(0, null, box).findViewById(R.id.tv_gift_gold)).getText().toString());
		box.performItemClick(null, 0, 0);
		Activity page = Ui.next();
		assertEquals(PageActivity.class, page.getClass());
		assertEquals(p[0], page.getIntent().getStringExtra("ID"));
	}

	/** From the gift screen to a real gift's detail, for a sender with this gold. */
	private static RealGiftInfoActivity realGift(int gold) {
		open(GiftActivity.class, pair(gold)[1]).findViewById(R.id.bt_gift_news).performClick();
		Activity real = Ui.next();
		assertEquals(RealGiftActivity.class, real.getClass());
		// The real-gift list must hold three rows; the first opens its detail screen.
		list(real, R.id.lv_real_gift, 3).performItemClick(null, 0, 0);
		RealGiftInfoActivity info = (RealGiftInfoActivity) Ui.next();
		TextView money = (TextView) info.findViewById(R.id.tv_real_info_money);
		assertTrue(Ui.idle(10000, () -> money.getText().length() > 0));
		assertEquals("Roses", ((TextView) info.findViewById(R.id.tv_gift_back_title)).getText().toString());
		assertEquals("silk ribbon", ((TextView) info.findViewById(R.id.tv_real_info_style)).getText().toString());
		assertEquals("300 Gold", money.getText().toString());
		info.findViewById(R.id.btn_send_real_gift).performClick();
		// The confirmation is sent; what follows depends on the gold given, so callers check it.
		ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_ok).performClick();
		return info;
	}

	@Test
	public void realGiftListDetailAndSendCostsGold() {
		realGift(350);
		assertTrue(Ui.idle(10000, () -> "Gift sent.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
		// 350 minus 300, the price shown on the detail screen, leaves 50.
		assertEquals(50f, Contants.userGold, 0);
	}

	@Test
	public void realGiftWithoutGoldOpensThePayDialog() {
		// 299 is one short of the 300 price, so a pay dialog follows the confirmation.
		RealGiftInfoActivity info = realGift(299);
		ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_ok).performClick();
		assertEquals(TypeActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void giftScreenFromTheGoldScreenShowsTheGifts() {
		pair(0);
		// pair has logged the sender in; the gold screen's button must lead to the gift grid with
		// its 10 rows.
		Robolectric.buildActivity(GoldActivity.class).setup().get().findViewById(R.id.btn_gold).performClick();
		list(Ui.next(), R.id.gd_gift, 10);
	}

	private static long dispatchers() {
		// Counts live Volley NetworkDispatcher threads in the whole JVM, so the count is compared
		// to a baseline and not to zero.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
	}

	/** Closes a screen as a person leaves it. */
	private static void leave(ActivityController<?> c) {
		c.pause().stop().destroy();
	}

	@Test
	public void leftGiftScreensStopTheirRequestQueues() {
		String[] p = pair(400);
		// The baseline is taken before any gift screen opens its queue.
		long before = dispatchers();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GiftActivity.class).putExtra("ID", p[1]);
		ActivityController<GiftActivity> gift = Robolectric.buildActivity(GiftActivity.class, i).setup();
		list(gift.get(), R.id.gd_gift, 10);
		ActivityController<RealGiftActivity> real = Robolectric.buildActivity(RealGiftActivity.class).setup();
		list(real.get(), R.id.lv_real_gift, 3).performItemClick(null, 0, 0);
		// The detail screen is built from the intent the real-gift row click started.
		ActivityController<RealGiftInfoActivity> info = Robolectric.buildActivity(RealGiftInfoActivity.class, Ui.started()).setup();
		ActivityController<ReciveGiftActivity> box = Robolectric.buildActivity(ReciveGiftActivity.class).setup();
		list(box.get(), R.id.gd_gift, 0);
		leave(info);
		leave(real);
		leave(gift);
		leave(box);
		// After all four screens are destroyed, the dispatcher count must fall back to the
		// baseline or below within 10 seconds.
		assertTrue(Ui.idle(10000, () -> dispatchers() <= before));
	}
}
