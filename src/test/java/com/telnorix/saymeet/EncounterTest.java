/*
 * Robolectric tests of the encounter screen, where the user likes or skips candidates one at a
 * time, and of its three list tabs, run against the in-process server in AppRunner.SERVER. The
 * helpers build each scene: people registers users, like writes a like straight to the server,
 * open registers and logs in the caller and clicks a left-menu entry, and encounter waits until
 * the pager holds candidates. Each test drives the views with clicks, waits with Ui.idle for
 * asynchronous loads, and then checks both the screen text and the server's data through post.
 * FavoriteVisitorTest reuses rows, popup and pullAfterAFailedPull.
 */
package com.telnorix.saymeet;

import static com.telnorix.saymeet.Ui.post;
import static com.telnorix.saymeet.Ui.started;
import static com.telnorix.saymeet.Ui.text;
import static com.telnorix.saymeet.Ui.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telnorix.saymeet.activity.ChatActivity;
import com.telnorix.saymeet.activity.EncounterActivity;
import com.telnorix.saymeet.activity.EncounterList;
import com.telnorix.saymeet.activity.GiftActivity;
import com.telnorix.saymeet.activity.MainActivity;
import com.telnorix.saymeet.activity.PageActivity;
import com.telnorix.saymeet.activity.TypeActivity;
import com.telnorix.saymeet.widget.PageMoreDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(AppRunner.class)
public class EncounterTest {

	static void people(String... names) {
		for (String n : names) {
			// Each name is registered with second argument 2 and birth date 1995-1-1; nobody is
			// logged in by this call.
			Ui.register(n, 2, "1995-1-1");
		}
	}

	static void like(String from, String to) {
		// The like bypasses the UI, so tests can build a graph of likes before any screen opens;
		// both names must already be registered for idOf to resolve them.
		post("client/encounter/add", "likeId=" + AppRunner.SERVER.idOf(to) + "&userId=" + AppRunner.SERVER.idOf(from));
	}

	/** Registers me and the others, logs me in and opens an entry of the home screen's left menu. */
	static Activity open(String me, int menuId, String... others) {
		// The caller gets second argument 1 and a 1990 birth date; Ui.login later uses the
		// password "secret".
		Ui.register(me, 1, "1990-1-1");
		people(others);
		Activity main = Ui.login(me, "secret");
		// The menu entry must be clicked on the home screen, so a failed login stops the test here
		// and not at a missing view.
		assertEquals(MainActivity.class, main.getClass());
		main.findViewById(menuId).performClick();
		return Ui.next();
	}

	/** Opens the encounter screen with five others registered, so the candidate queue never runs short. */
	static Activity encounter(String me) {
		Activity a = open(me, R.id.menu_encounter, me + "a", me + "b", me + "c", me + "d", me + "e");
		assertEquals(EncounterActivity.class, a.getClass());
		final ViewPager pager = (ViewPager) a.findViewById(R.id.viewphoto);
		// More than four pages means all five others are loaded; the test fails if that takes
		// longer than 10 seconds.
		assertTrue(Ui.idle(10000, () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 4));
		return a;
	}

	@Test
	public void swipeMovesToTheNextCandidateWhoseProfileOpens() {
		Activity a = encounter("swp");
		((ViewPager) a.findViewById(R.id.viewphoto)).setCurrentItem(1, false);
		String shown = text(a, R.id.encounter_people_msg);
		a.findViewById(R.id.encounter_no).performClick();
		String next = text(a, R.id.encounter_people_msg);
		// The skip must change the shown text, and the text must not be empty to begin with, or an
		// unloaded screen would pass.
		assertTrue(shown + " / " + next, !shown.isEmpty() && !next.equals(shown));
		a.findViewById(R.id.encounter_info).performClick();
		Intent page = started();
		assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
		// The message begins with the candidate's name up to the first comma, for example
		// "swpc,..." gives "swpc", whose server id must be the page's ID extra.
		assertEquals(AppRunner.SERVER.idOf(next.substring(0, next.indexOf(','))), page.getStringExtra("ID"));
	}

	@Test
	public void likeWithoutIconRunsTheIconFlowThenLikes() throws Exception {
		Activity a = encounter("lik");
		// The user has no icon, so this click asks for one instead of liking; confirming starts
		// the picker screen, which is built here from its intent because Robolectric does not
		// launch it.
		a.findViewById(R.id.encounter_yes).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.diy_dialog_ok).performClick();
		Intent pick = started();
		Activity source = Robolectric.buildActivity(PageMoreDialog.class, pick).setup().get();
		source.findViewById(R.id.tv_dialog_album).performClick();
		// Returning OK from the picker to the encounter screen makes it start the gallery pick.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, null);
		Intent gallery = started();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = started();
		// The crop intent names its output file Uri; four bytes are written there so the later
		// upload has a file to read.
		try (OutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra("output")).getPath())) {
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		}
		String photos = Contants.SERVER_PHTOT;
		// Pointing the photo upload at a page that is not JSON makes the first upload fail; the
		// test then requires the loading dialog to close.
		Contants.SERVER_PHTOT = AppRunner.SERVER.baseUrl() + "?"; // a page, not JSON
		try {
			shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(Ui.idle(10000, () -> !loading.isShowing()));
		} finally {
			// The URL is restored in finally so a failing assertion does not leave other tests
			// uploading to the wrong address.
			Contants.SERVER_PHTOT = photos;
		}
		// The same crop result is fed again, now with the real URL, and must set
		// Contants.userIcon.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertTrue(Ui.idle(10000, () -> Contants.userIcon != null && !Contants.userIcon.isEmpty()));

		a.findViewById(R.id.encounter_yes).performClick();
		String infosuccess = a.getString(R.string.infosuccess);
		assertTrue(Ui.idle(10000, () -> infosuccess.equals(toast())));
		// Once the icon exists the like goes through, so the server's list of the user's own likes
		// must hold a record with a bindId field.
		assertTrue(post("client/encounter/initiative", "userId=" + AppRunner.SERVER.idOf("lik")).contains("\"bindId\""));
	}

	@Test
	public void likesDoNotSkipAPageOfCandidates() throws Exception {
		// Uploading an icon first keeps the like button from entering the icon flow.
		HomeTest.uploadIcon(Ui.register("pgn", 1, "1990-1-1"));
		for (int i = 0; i < 25; i++) {
			people("pgn" + (char) ('a' + i));
		}
		// Page 2 with size 20 starts with the candidate that follows the first 20; the comma is
		// added so startsWith matches a whole name.
		String second = new JSONObject(post("client/global/active", "no=2&size=20&userId=" + AppRunner.SERVER.idOf("pgn")))
				.getJSONArray("data").getJSONObject(0).getString("name") + ",";
		Ui.login("pgn", "secret").findViewById(R.id.menu_encounter).performClick();
		Activity a = Ui.next();
		assertTrue(Ui.idle(10000, () -> !text(a, R.id.encounter_people_msg).isEmpty()));
		// Likes the first two candidates and skips the rest, waiting after each click for the text
		// to change, for at most 25 clicks or until the first candidate of page 2 is shown.
		for (int i = 0; i < 25 && !text(a, R.id.encounter_people_msg).startsWith(second); i++) {
			String shown = text(a, R.id.encounter_people_msg);
			a.findViewById(i < 2 ? R.id.encounter_yes : R.id.encounter_no).performClick();
			assertTrue(Ui.idle(10000, () -> !text(a, R.id.encounter_people_msg).equals(shown)));
		}
		assertTrue(text(a, R.id.encounter_people_msg), text(a, R.id.encounter_people_msg).startsWith(second));
	}

	@Test
	public void withNobodyToMeetInfoOpensNothingAndLoadingStops() throws Exception {
		String me = Ui.register("nbm", 1, "1990-1-1");
		JSONArray left;
		// Stops every user the server lists as active for this user and repeats until a fetch
		// returns an empty data array, so the encounter queue is empty.
		while ((left = new JSONObject(post("client/global/active", "userId=" + me)).getJSONArray("data")).length() > 0) {
			for (int i = 0; i < left.length(); i++) {
				post("client/manage/Stop", "friendId=" + left.getJSONObject(i).getString("id") + "&userId=" + me);
			}
		}
		Activity a = open("nbm", R.id.menu_encounter);
		assertTrue(Ui.idle(10000, () -> !ShadowDialog.getLatestDialog().isShowing()));
		a.findViewById(R.id.encounter_info).performClick();
		a.findViewById(R.id.encounter_no).performClick();
		assertTrue(Ui.idle(10000, () -> !ShadowDialog.getLatestDialog().isShowing()));
		Dialog last = ShadowDialog.getLatestDialog();
		// The condition is never true, so this is a plain one-second wait in which any late dialog
		// or activity start would appear.
		Ui.idle(1000, () -> false);
		// The same dialog must still be the latest one and stay hidden, so neither click reopened
		// the loading dialog.
		assertTrue(last == ShadowDialog.getLatestDialog() && !last.isShowing());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aLikeThatFailsIsToldAndLeavesNoUsable() throws Exception {
		// An icon is uploaded first so the like click sends a request instead of asking for an
		// icon.
		HomeTest.uploadIcon(Ui.register("lkf", 1, "1990-1-1"));
		Activity a = encounter("lkf");
		Ui.offline(() -> a.findViewById(R.id.encounter_yes).performClick());
		assertTrue(Ui.idle(10000, () -> a.getString(R.string.infofailure).equals(toast())));
		// After the failure toast the skip button still takes clicks, so the screen is not left
		// locked.
		assertTrue(a.findViewById(R.id.encounter_no).isClickable());
	}

	@Test
	public void silentUserCannotLike() {
		Ui.register("sil", 1, "1990-1-1");
		// The role is set on the server before encounter logs the user in.
		AppRunner.SERVER.setRole(AppRunner.SERVER.idOf("sil"), Contants.SILENT);
		Activity a = encounter("sil");
		a.findViewById(R.id.encounter_yes).performClick();
		// No wait is used, so the silent-user toast must appear during the click itself.
		assertEquals(a.getString(R.string.silentUser), toast());
	}

	@Test
	public void infoButtonOpensTheEncounterLists() {
		Activity a = encounter("inf");
		a.findViewById(R.id.encounter_title_info).performClick();
		Activity list = Ui.next();
		assertEquals(EncounterList.class, list.getClass());
		assertEquals(list.getString(R.string.whoilike), text(list, R.id.tv_back_title));
	}

	/** The names on a tab's rows once the list shows the expected count. */
	static String rows(Activity a, int listId, int msgId, int count) {
		final ListView lv = (ListView) a.findViewById(listId);
		// Both counts must match, because rows are read from laid-out child views, which can lag
		// behind the adapter.
		assertTrue(Ui.idle(10000, () -> lv.getAdapter().getCount() == count && lv.getChildCount() == count));
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < count; i++) {
			String row = ((TextView) lv.getChildAt(i).findViewById(msgId)).getText().toString();
			// Keeps each row's text up to its first comma, the name; a row without a comma makes
			// substring throw. Two rows "ilb,..." and "ila,..." give "ilb ila".
			out.append(row.substring(0, row.indexOf(','))).append(' ');
		}
		return out.toString().trim();
	}

	@Test
	public void iLikeTabListsThePeopleILiked() {
		people("ilm", "ila", "ilb");
		like("ilm", "ila");
		like("ilm", "ilb");
		Activity a = open("ilm", R.id.menu_ilike);
		assertEquals(a.getString(R.string.whoilike), text(a, R.id.tv_back_title));
		// The rows appear in the reverse order of the likes: ilb, liked last, comes first.
		assertEquals("ilb ila", rows(a, R.id.encounter_ilike_list, R.id.ilike_msg, 2));
	}

	@Test
	public void likesMeTabListsWhoLikedMe() {
		people("lmm", "lma", "lmb");
		like("lma", "lmm");
		like("lmb", "lmm");
		Activity a = open("lmm", R.id.menu_likeme);
		assertEquals(a.getString(R.string.wholikeme), text(a, R.id.tv_back_title));
		assertEquals("lmb lma", rows(a, R.id.encounter_likeme_list, R.id.likeme_msg, 2));
	}

	@Test
	public void matchTabListsOnlyMutualLikes() {
		people("mtm", "mta", "mtb", "mtc");
		// mtm likes mta and mtb, and mtb and mtc like mtm, so mtb is the only mutual pair.
		like("mtm", "mta");
		like("mtm", "mtb");
		like("mtb", "mtm");
		like("mtc", "mtm");
		Activity a = open("mtm", R.id.menu_matchlist);
		assertEquals(a.getString(R.string.matchlist), text(a, R.id.tv_back_title));
		assertEquals("mtb", rows(a, R.id.encounter_match_list, R.id.match_msg, 1));
		for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
			// No log line may contain the session token or a userId= parameter.
			assertTrue(l.msg, !l.msg.contains(Contants.token) && !l.msg.contains("userId="));
		}
	}

	/**
	 * Pulls the list's footer once while the server can't be reached and, once failed says that
	 * failed (or wait ms passed), once more: that pull must bring the 21st row.
	 */
	static void pullAfterAFailedPull(Activity a, int listId, int pullId, long wait, BooleanSupplier failed) {
		ListView lv = (ListView) a.findViewById(listId);
		// The first load must bring exactly one page of 20 rows.
		assertTrue(Ui.idle(10000, () -> lv.getAdapter().getCount() == 20));
		Ui.offline(() -> {
			// Selecting the last row puts the list at its end, where the footer pull asks for the
			// next page.
			lv.setSelection(19);
			HomeTest.pull(a.findViewById(pullId), false);
		});
		// With a condition that is never true this waits the full wait milliseconds; otherwise it
		// ends as soon as the failure shows.
		Ui.idle(wait, failed);
		// Advances the main looper clock by one second so tasks posted with a delay, such as
		// resetting the pull footer, run before the second pull.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		lv.setSelection(19);
		HomeTest.pull(a.findViewById(pullId), false);
		assertTrue(Ui.idle(10000, () -> lv.getAdapter().getCount() == 21));
	}

	@Test
	public void aFailedFooterLoadComesWithTheNextPull() {
		people("ftme");
		// Each of the 21 others and ftme like each other, so each tab holds 21 rows, one more than
		// a first page of 20.
		for (int i = 0; i < 21; i++) {
			people("ft" + (char) ('a' + i));
			like("ftme", "ft" + (char) ('a' + i));
			like("ft" + (char) ('a' + i), "ftme");
		}
		Activity a = open("ftme", R.id.menu_likeme);
		pullAfterAFailedPull(a, R.id.encounter_likeme_list, R.id.likeme_foot_pull_refresh, 2000, () -> false);
		pullAfterAFailedPull(a, R.id.encounter_ilike_list, R.id.ilike_foot_pull_refresh, 2000, () -> false);
		pullAfterAFailedPull(a, R.id.encounter_match_list, R.id.match_foot_pull_refresh, 2000, () -> false);
	}

	/** Clicks an entry of the "more" popup a row opened. */
	static void popup(Activity a, int id) {
		// The row's popup is added through the activity's window manager, so the last view
		// registered there is the popup whose entry is clicked.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
		views.get(views.size() - 1).findViewById(id).performClick();
	}

	@Test
	public void rowActionsChatGiftAndRemove() {
		people("ram", "raa", "rab");
		// Membership 1 lets the chat button open chat; chatFromARowNeedsMembership shows the gate
		// without it.
		AppRunner.SERVER.setMembership(AppRunner.SERVER.idOf("ram"), 1);
		like("ram", "raa");
		like("ram", "rab");
		Activity a = open("ram", R.id.menu_ilike);
		assertEquals("rab raa", rows(a, R.id.encounter_ilike_list, R.id.ilike_msg, 2));
		ListView lv = (ListView) a.findViewById(R.id.encounter_ilike_list);
		lv.getChildAt(0).findViewById(R.id.ilike_im).performClick();
		assertEquals(ChatActivity.class.getName(), started().getComponent().getClassName());
		assertEquals(AppRunner.SERVER.idOf("rab"), Contants.friendId);
		lv.getChildAt(1).findViewById(R.id.ilike_more).performClick();
		popup(a, R.id.encounter_gift);
		Intent gift = started();
		assertEquals(GiftActivity.class.getName(), gift.getComponent().getClassName());
		assertEquals(AppRunner.SERVER.idOf("raa"), gift.getStringExtra("ID"));
		// Row 0 is rab, so deleting it leaves only raa, and the server's list of ram's likes must
		// no longer name rab.
		lv.getChildAt(0).findViewById(R.id.ilike_more).performClick();
		popup(a, R.id.encounter_delete);
		assertEquals("raa", rows(a, R.id.encounter_ilike_list, R.id.ilike_msg, 1));
		assertEquals(a.getString(R.string.photosuccess), toast());
		assertTrue(!post("client/encounter/initiative", "userId=" + AppRunner.SERVER.idOf("ram")).contains("rab"));
	}

	@Test
	public void chatFromARowNeedsMembership() {
		people("gtm", "gta");
		like("gta", "gtm");
		Activity a = open("gtm", R.id.menu_likeme);
		rows(a, R.id.encounter_likeme_list, R.id.likeme_msg, 1);
		((ListView) a.findViewById(R.id.encounter_likeme_list)).getChildAt(0).findViewById(R.id.likeme_im).performClick();
		// Without membership the chat button shows the upgrade toast and starts TypeActivity
		// instead of chat.
		assertEquals(a.getString(R.string.updateerror), toast());
		assertEquals(TypeActivity.class.getName(), started().getComponent().getClassName());
	}
}
