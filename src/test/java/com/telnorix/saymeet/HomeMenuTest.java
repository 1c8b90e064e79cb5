/*
 * Robolectric tests of the home screen's two side menus and of both searches, run with
 * AppRunner.SERVER. Users get fresh names from name(), and conversation() seeds one message from a
 * member to a non-member, which the membership gate tests rely on. poll and layout from HomeTest
 * drive the periodic server fetch and view layout, after which a test waits on the left-menu
 * counters or the recent-conversation list. Shared statics in Contants such as friendId, userLevel
 * and visitorNum carry the results the tests check.
 */
package com.telnorix.saymeet;

import static com.telnorix.saymeet.HomeTest.layout;
import static com.telnorix.saymeet.HomeTest.poll;
import static com.telnorix.saymeet.Ui.post;
import static com.telnorix.saymeet.Ui.started;
import static com.telnorix.saymeet.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.slidingmenu.lib.SlidingMenu;
import com.telnorix.saymeet.activity.ChatActivity;
import com.telnorix.saymeet.activity.EncounterActivity;
import com.telnorix.saymeet.activity.EncounterList;
import com.telnorix.saymeet.activity.FaceMallActivity;
import com.telnorix.saymeet.activity.FavoriteActivity;
import com.telnorix.saymeet.activity.MainActivity;
import com.telnorix.saymeet.activity.PageActivity;
import com.telnorix.saymeet.activity.ReciveGiftActivity;
import com.telnorix.saymeet.activity.SerachUserConditions;
import com.telnorix.saymeet.activity.SetActivity;
import com.telnorix.saymeet.activity.TypeActivity;
import com.telnorix.saymeet.activity.VisitorActivity;
import com.telnorix.saymeet.bean.Encounter;
import com.telnorix.saymeet.bean.User;
import com.telnorix.saymeet.db.UserDao;
import com.telnorix.saymeet.widget.SearchDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Side menus of the home screen (left navigation, right recent conversations) and user search. */
@RunWith(AppRunner.class)
public class HomeMenuTest {
	/**
	 * Running index for name(); it grows by one per call.
	 */
	private static int count;

	@Test
	public void leftMenuShowsMeAndCountersAndOpensEachScreen() throws Exception {
		String a = name(), c = name();
		String aid = Ui.register(a, 1, "1990-1-1");
		String cid = Ui.register(c, 2, "1990-1-1");
		AppRunner.SERVER.setGold(aid, 7);
		AppRunner.SERVER.setMembership(aid, 2);
		// c's request for a's base data counts as one visit, which the left menu's visitor counter
		// then shows as "1".
		post("client/user/base", "category=1&userId=" + cid + "&friendId=" + aid);
		MainActivity main = (MainActivity) Ui.login(a, "secret");
		View left = main.findViewById(R.id.tv_meun_username), right = main.findViewById(R.id.lv_im_contacts);
		// After login only the conversations button shows and both menus are hidden; the two
		// buttons then switch between them.
		assertTrue(main.findViewById(R.id.bt_IM).isShown() && !left.isShown() && !right.isShown());
		main.findViewById(R.id.bt_mean_mean).performClick();
		assertTrue(left.isShown() && !right.isShown());
		main.findViewById(R.id.bt_IM).performClick();
		assertTrue(right.isShown() && !left.isShown());
		assertEquals(a, text(main, R.id.tv_meun_username));
		assertTrue(text(main, R.id.tv_meun_usergold).startsWith("7 "));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_meun_levelimage).getVisibility());
		// Triggers the periodic fetch that fills the counters; the visitor count stays hidden
		// until it arrives.
		poll();
		assertTrue(Ui.idle(5000, () -> main.findViewById(R.id.menu_visiternum).getVisibility() == View.VISIBLE));
		assertEquals("1", text(main, R.id.menu_visiternum));

		// Each entry is {view id, expected activity, extra key or null, expected value}; a null
		// key skips the extra check, and a key with value null requires that extra to be absent,
		// as for menu_upgrade, while menu_getgold must set TYPE 1.
		Object[][] entries = { { R.id.ll_head_personal_page, PageActivity.class, "ID", aid },
				{ R.id.menu_upgrade, TypeActivity.class, "TYPE", null }, { R.id.menu_getgold, TypeActivity.class, "TYPE", 1 },
				{ R.id.menu_stickershop, FaceMallActivity.class, null, null }, { R.id.menu_online, MainActivity.class, "note", null },
				{ R.id.menu_visiter, VisitorActivity.class, null, null }, { R.id.menu_favorite, FavoriteActivity.class, null, null },
				{ R.id.menu_giftbox, ReciveGiftActivity.class, null, null }, { R.id.menu_encounter, EncounterActivity.class, null, null },
				{ R.id.menu_matchlist, EncounterList.class, "select", 2 }, { R.id.menu_ilike, EncounterList.class, "select", 0 },
				{ R.id.menu_likeme, EncounterList.class, "select", 1 }, { R.id.menu_setting, SetActivity.class, "activity", "main" } };
		for (Object[] e : entries) {
			main.findViewById((Integer) e[0]).performClick();
			Intent i = started();
			assertEquals(((Class<?>) e[1]).getName(), i.getComponent().getClassName());
			if (e[2] != null) {
				assertEquals(e[3], i.getExtras() == null ? null : i.getExtras().get((String) e[2]));
			}
		}
		// The shared visitor counter reads 0 after the loop, which opened the visitors screen.
		assertEquals(0, Contants.visitorNum);
		main.findViewById(R.id.menu_chat).performClick();
		// The chat entry opens the SlidingMenu's secondary menu, which menu() finds by walking up
		// from the contacts list.
		assertTrue(menu(main).isSecondaryMenuShowing());
	}

	@Test
	public void recentConversationOpensChatBehindTheMembershipGate() throws Exception {
		String[] ab = conversation();
		MainActivity main = (MainActivity) Ui.login(ab[0], "secret");
		AdapterView<?> lv = (AdapterView<?>) main.findViewById(R.id.lv_im_contacts);
		assertTrue(Ui.idle(5000, () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1));
		lv.performItemClick(null, 0, 0);
		// The first user is not a member, so the row click shows the upgrade toast and starts
		// TypeActivity instead of chat.
		assertEquals(main.getString(R.string.updateerror), ShadowToast.getTextOfLatestToast());
		assertEquals(TypeActivity.class.getName(), started().getComponent().getClassName());
		AppRunner.SERVER.setMembership(AppRunner.SERVER.idOf(ab[0]), 1);
		poll();
		// Membership is granted on the server, and the poll must carry the new level into
		// Contants.userLevel before the row click is tried again.
		assertTrue(Ui.idle(5000, () -> Contants.userLevel == 1));
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_meun_levelimage).getVisibility());
		lv.performItemClick(null, 0, 0);
		assertEquals(ChatActivity.class.getName(), started().getComponent().getClassName());
		assertEquals(AppRunner.SERVER.idOf(ab[1]), Contants.friendId);
		assertEquals(ab[1], Contants.friendName);
	}

	@Test
	public void messagesOfOnePollListEachSenderOnceWithItsUnreadCount() throws Exception {
		String a = name(), b = name(), c = name();
		String aid = Ui.register(a, 1, "1990-1-1"), bid = Ui.register(b, 2, "1990-1-1"), cid = Ui.register(c, 2, "1990-1-1");
		for (String id : new String[] { aid, bid, cid }) {
			AppRunner.SERVER.setMembership(id, 1);
		}
		// a writes to b first, so the recent list already has b's row before the new messages.
		post("chat/server/send", "category=1&userId=" + aid + "&friendId=" + bid + "&content=hi");
		MainActivity main = (MainActivity) Ui.login(a, "secret");
		AdapterView<?> lv = (AdapterView<?>) main.findViewById(R.id.lv_im_contacts);
		assertTrue(Ui.idle(5000, () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1));
		// a new sender writes twice, then the known one once, all within one poll
		post("chat/server/send", "category=1&userId=" + cid + "&friendId=" + aid + "&content=one");
		post("chat/server/send", "category=1&userId=" + cid + "&friendId=" + aid + "&content=two");
		post("chat/server/send", "category=1&userId=" + bid + "&friendId=" + aid + "&content=again");
		poll();
		List<String> rows = new ArrayList<String>();
		// Rebuilds the sorted row list on each check until more than one row exists, so the
		// assertion reads the state after the poll.
		Ui.idle(5000, () -> {
			rows.clear();
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				User u = (User) lv.getAdapter().getItem(i);
				rows.add(u.getName() + " " + u.getLastContent() + " " + u.getMsgCount() + " " + u.getOnline());
			}
			Collections.sort(rows);
			return rows.size() > 1;
		});
		// Each row is "name lastContent unreadCount online": c's two messages merge into one row
		// with count 2 and last content "two", and b's reply gives count 1.
		assertEquals(Arrays.asList(b + " again 1 1", c + " two 2 1"), rows);
		int flags = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0).flags;
		// Only the two flags are compared, so the notification with id 0 may carry other flags
		// too.
		assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR, flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR));
	}

	@Test
	public void swipeThenDeleteRemovesTheRecentConversation() throws Exception {
		String[] ab = conversation();
		MainActivity main = (MainActivity) Ui.login(ab[0], "secret");
		main.findViewById(R.id.bt_IM).performClick();
		AdapterView<?> lv = (AdapterView<?>) main.findViewById(R.id.lv_im_contacts);
		assertTrue(Ui.idle(5000, () -> {
			// Lays views out on each check, since the row must exist as a child view to receive
			// the swipe.
			layout();
			return lv.getChildCount() == 1;
		}));
		View row = lv.getChildAt(0);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A drag from x 20 to x 150 across the middle of the row within 9 milliseconds must reveal
		// its delete button.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_MOVE, 150, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, 150, y, 0));
		View delete = row.findViewById(R.id.btn_im_contant_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertEquals(0, lv.getAdapter().getCount());
		// Deleting also empties the local database's list of recent users, not only the adapter.
		assertTrue(new UserDao(main).selectLeastUser().isEmpty());
	}

	@Test
	public void contactSearchOpensChatWithoutTheGate() throws Exception {
		String[] ab = conversation();
		MainActivity main = (MainActivity) Ui.login(ab[0], "secret");
		main.findViewById(R.id.iv_title_edit).performClick();
		Activity search = Ui.next();
		assertEquals(SearchDialog.class, search.getClass());
		EditText query = (EditText) search.findViewById(R.id.et_serarch);
		View none = search.findViewById(R.id.tv_no_search);
		// The name plus "q" matches no contact, so the empty-result view must appear.
		query.setText(ab[1] + "q");
		assertTrue(Ui.idle(5000, () -> none.getVisibility() == View.VISIBLE));
		query.setText(ab[1]);
		AdapterView<?> lv = (AdapterView<?>) search.findViewById(R.id.lv_serarch_contants);
		assertTrue(Ui.idle(5000, () -> lv.getAdapter().getCount() == 1));
		assertEquals(View.GONE, none.getVisibility());
		lv.performItemClick(null, 0, 0);
		// Chat opens although the first user is not a member, unlike the row click in the recent
		// list.
		assertEquals(ChatActivity.class.getName(), started().getComponent().getClassName());
		assertEquals(AppRunner.SERVER.idOf(ab[1]), Contants.friendId);
	}

	@Test
	public void userSearchByNameAndAgeRangeOpensTheFoundPage() {
		String a = name(), p = name();
		Ui.register(a, 1, "1990-1-1");
		String oldId = Ui.register(p + "x", 2, "1990-1-1");
		// The two candidates share prefix p: p+x is born 1990 and p+y 2004.
		Ui.register(p + "y", 2, "2004-1-1");
		MainActivity main = (MainActivity) Ui.login(a, "secret");
		main.findViewById(R.id.search).performClick();
		Activity search = Ui.next();
		assertEquals(SerachUserConditions.class, search.getClass());
		((EditText) search.findViewById(R.id.search_names)).setText(p);
		layout();
		View bar = search.findViewById(R.id.search_ages);
		Drawable thumb = search.getResources().getDrawable(R.drawable.huaganbt);
		// Half the thumb's width comes from its drawable, or 12 dp when the drawable reports no
		// width.
		float hw = thumb.getIntrinsicWidth() > 0 ? thumb.getIntrinsicWidth() / 2f
				: 12 * search.getResources().getDisplayMetrics().density;
		// left is the thumb's centre at the bar's start, and tick is one seventh of the track
		// between the two thumb centres.
		float left = bar.getPaddingLeft() + hw, tick = (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight() - 2 * hw) / 7;
		float y = bar.getPaddingTop() + (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) / 2f;
		long t = SystemClock.uptimeMillis();
		// Drags the thumb at the bar's left end one tick to the right; the search must then find
		// only p+x, the 1990-born user.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_MOVE, left + tick, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, left + tick, y, 0));
		search.findViewById(R.id.search_button).performClick();
		AdapterView<?> results = (AdapterView<?>) search.findViewById(R.id.search_result_list);
		assertTrue(Ui.idle(5000, () -> results.getVisibility() == View.VISIBLE && results.getAdapter() != null));
		assertEquals(1, results.getAdapter().getCount());
		assertEquals(p + "x", ((Encounter) results.getAdapter().getItem(0)).getName());
		results.performItemClick(null, 0, 0);
		Intent page = started();
		assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(oldId, page.getStringExtra("ID"));
	}

	@Test
	public void userSearchWithoutTheServerSaysSoAndClosesTheDialog() throws Exception {
		String a = name();
		Ui.register(a, 1, "1990-1-1");
		Ui.login(a, "secret").findViewById(R.id.search).performClick();
		Activity search = Ui.next();
		Ui.offline(() -> {
			search.findViewById(R.id.search_button).performClick();
			// The wait runs inside Ui.offline, so the error500 toast comes from the failed
			// request.
			assertTrue(Ui.idle(10000, () -> search.getString(R.string.error500).equals(ShadowToast.getTextOfLatestToast())));
		});
		// After the failure the loading dialog must be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// ------------------------------------------------------------------ helpers

	private static String name() {
		// Two letters from count give "hnaa", "hnab", and so on; count 27 gives "hnbb", and names
		// repeat after 676 calls.
		return "hn" + (char) ('a' + count / 26 % 26) + (char) ('a' + count++ % 26);
	}

	/** Two new users; the second (a member) has written "hi" to the first. Returns their names. */
	private static String[] conversation() throws Exception {
		String a = name(), b = name();
		String aid = Ui.register(a, 1, "1990-1-1");
		String bid = Ui.register(b, 2, "1990-1-1");
		// Only b becomes a member; a stays a non-member, which the gate tests depend on.
		AppRunner.SERVER.setMembership(bid, 1);
		post("chat/server/send", "category=1&userId=" + bid + "&friendId=" + aid + "&content=hi");
		return new String[] { a, b };
	}

	private static SlidingMenu menu(Activity a) {
		ViewParent p = a.findViewById(R.id.lv_im_contacts).getParent();
		// Climbs the view parents from the contacts list until it reaches the SlidingMenu that
		// holds it.
		while (!(p instanceof SlidingMenu)) {
			p = p.getParent();
		}
		return (SlidingMenu) p;
	}
}
