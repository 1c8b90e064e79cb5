package com.telnorix.saymeet;

import static com.telnorix.saymeet.EncounterTest.open;
import static com.telnorix.saymeet.EncounterTest.people;
import static com.telnorix.saymeet.EncounterTest.popup;
import static com.telnorix.saymeet.EncounterTest.rows;
import static com.telnorix.saymeet.Ui.post;
import static com.telnorix.saymeet.Ui.started;
import static com.telnorix.saymeet.Ui.text;
import static com.telnorix.saymeet.Ui.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.telnorix.saymeet.activity.ChatActivity;
import com.telnorix.saymeet.activity.GiftActivity;
import com.telnorix.saymeet.activity.VisitorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class FavoriteVisitorTest {

	static String id(String name) {
		return AppRunner.SERVER.idOf(name);
	}

	/** Chats with the first row, sends the second a gift and removes the first; checks the list left. */
	static void actions(Activity a, String me, String first, String second, String query) {
		// first must be on row 0 and second on row 1; deleting row 0 leaves only second.
		ListView lv = (ListView) a.findViewById(R.id.encounter_ilike_list);
		lv.getChildAt(0).findViewById(R.id.ilike_im).performClick();
		assertEquals(ChatActivity.class.getName(), started().getComponent().getClassName());
		assertEquals(id(first), Contants.friendId);
		lv.getChildAt(1).findViewById(R.id.ilike_more).performClick();
		popup(a, R.id.encounter_gift);
		Intent gift = started();
		assertEquals(GiftActivity.class.getName(), gift.getComponent().getClassName());
		assertEquals(id(second), gift.getStringExtra("ID"));
		lv.getChildAt(0).findViewById(R.id.ilike_more).performClick();
		popup(a, R.id.encounter_delete);
		assertEquals(second, rows(a, R.id.encounter_ilike_list, R.id.ilike_msg, 1));
		assertEquals(a.getString(R.string.photosuccess), toast());
		// The screen's query endpoint must no longer return first's name as a quoted JSON string.
		assertTrue(!post(query, "userId=" + id(me)).contains("\"" + first + "\""));
	}

	@Test
	public void favouritesListChatGiftAndRemove() {
		people("fvm", "fva", "fvb");
		// Membership makes the chat button open chat directly.
		AppRunner.SERVER.setMembership(id("fvm"), 1);
		post("client/favor/add", "favorId=" + id("fva") + "&userId=" + id("fvm"));
		post("client/favor/add", "favorId=" + id("fvb") + "&userId=" + id("fvm"));
		Activity a = open("fvm", R.id.menu_favorite);
		assertEquals(a.getString(R.string.favorite), text(a, R.id.tv_mean_title));
		// fvb was added last and is listed first.
		assertEquals("fvb fva", rows(a, R.id.encounter_ilike_list, R.id.ilike_msg, 2));
		actions(a, "fvm", "fvb", "fva", "client/favor/query");
	}

	@Test
	public void visitorsListChatGiftAndRemove() {
		people("vim", "via", "vib");
		AppRunner.SERVER.setMembership(id("vim"), 1);
		// via and then vib request vim's base data; the list below shows both as visitors, newest
		// first.
		post("client/user/base", "friendId=" + id("vim") + "&userId=" + id("via"));
		post("client/user/base", "friendId=" + id("vim") + "&userId=" + id("vib"));
		Activity a = open("vim", R.id.menu_visiter);
		assertEquals(a.getString(R.string.visiter), text(a, R.id.tv_mean_title));
		assertEquals("vib via", rows(a, R.id.encounter_ilike_list, R.id.ilike_msg, 2));
		actions(a, "vim", "vib", "via", "client/visitor/query");
	}

	@Test
	public void aFailedPageIsToldAndComesWithTheNextPull() {
		people("fwme");
		// Each of the 21 others is both a favourite and a visitor, so both lists run one row past
		// a 20-row page.
		for (int i = 0; i < 21; i++) {
			people("fw" + (char) ('a' + i));
			post("client/favor/add", "favorId=" + id("fw" + (char) ('a' + i)) + "&userId=" + id("fwme"));
			post("client/user/base", "friendId=" + id("fwme") + "&userId=" + id("fw" + (char) ('a' + i)));
		}
		for (int menu : new int[] { R.id.menu_favorite, R.id.menu_visiter }) {
			Activity a = open("fwme", menu);
			String failed = a.getString(R.string.infofailure);
			// Clearing old toasts means the wait below only ends on a toast from this screen's
			// failed pull.
			ShadowToast.reset();
			EncounterTest.pullAfterAFailedPull(a, R.id.encounter_ilike_list, R.id.ilike_foot_pull_refresh, 10000,
					() -> failed.equals(toast()));
			// The failure toast is still the latest after the successful pull, so that pull showed
			// no toast of its own.
			assertEquals(failed, toast());
		}
	}

	@Test
	public void visitorsScreenStopsAgainAfterTheUserIsGone() {
		Ui.register("vgm", 1, "1990-1-1");
		Ui.login("vgm", "secret").findViewById(R.id.menu_visiter).performClick();
		// The visitors screen is built from the intent the menu click started.
		ActivityController<VisitorActivity> c = Robolectric.buildActivity(VisitorActivity.class, started()).setup();
		c.pause().stop();
		String me = Contants.userID;
		// With Contants.userID cleared, restarting the stopped screen must make it finish; the id
		// is put back in finally so later tests still have a logged-in user.
		Contants.userID = null;
		try {
			c.restart().stop();
		} finally {
			Contants.userID = me;
		}
		assertTrue(c.get().isFinishing());
	}
}
