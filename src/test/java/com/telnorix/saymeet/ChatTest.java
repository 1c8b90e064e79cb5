/*
 * Drives one-to-one chat under Robolectric against the shared test server. Static helpers form the
 * path every test takes: users registers a member and a partner, Ui.login signs in, and open walks
 * from the home online list through the partner's profile into ChatActivity. From there, type,
 * row, function and language operate the chat screen. stored reads the local message table, and
 * poll advances the clock so the app's background poll runs. Messages from another device are
 * injected with send through the server's API. Because the app keeps state in Contants statics,
 * the After method resets two of them after every test.
 */
package com.telnorix.saymeet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnorix.saymeet.activity.ChatActivity;
import com.telnorix.saymeet.activity.FaceMallActivity;
import com.telnorix.saymeet.activity.GiftActivity;
import com.telnorix.saymeet.bean.MessageInfo;
import com.telnorix.saymeet.bean.OnlineInfo;
import com.telnorix.saymeet.db.MessageDao;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class ChatTest {
	/**
	 * Makes user names unique across tests on the server, which lives for the whole JVM.
	 */
	private static int n;

	/** Registers a member and a partner (short unique names); returns their ids. */
	static String[] users(String me, String friend) {
		// One increment per pair, so member and partner share a suffix. The array holds the
		// member's id, the partner's id, then both user names, which tests use to log in.
		n++;
		String id = Ui.register(me + n, 1, "1990-1-1");
		// Only the member is made a member here. Tests that need the partner to send set the
		// partner's membership themselves.
		AppRunner.SERVER.setMembership(id, 1);
		return new String[] { id, Ui.register(friend + n, 2, "1990-1-1"), me + n, friend + n };
	}

	/** Opens the partner's chat as a person does: home's online list, the profile, its chat button. */
	static ChatActivity open(Activity main, String fid) {
		ListView lv = (ListView) main.findViewById(R.id.lv_online);
		Ui.idle(10000, () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		// Every row whose OnlineInfo id matches is clicked, without stopping at the first match;
		// the next started activity is taken to be the partner's profile.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (fid.equals(((OnlineInfo) lv.getAdapter().getItem(i)).getID())) {
				lv.performItemClick(null, i, i);
			}
		}
		// llo4 on the profile screen is the control that starts ChatActivity.
		Ui.next().findViewById(R.id.llo4).performClick();
		return (ChatActivity) Ui.next();
	}

	/** Lets the poll's 5 s pass until done holds. */
	static boolean poll(BooleanSupplier done) {
		// Four rounds, each advancing the main looper by 10 seconds and then idling up to 3000 for
		// done. Returns false after 40 simulated seconds without success.
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			if (Ui.idle(3000, done)) {
				return true;
			}
		}
		return false;
	}

	/** A message sent by another device. */
	static void send(String from, String to, String content) throws Exception {
		// Sent as category 1, type 0 from one user to the other. The app only sees it through its
		// own poll.
		ProfileTest.api("chat/server/send", "category=1&type=0&userId=" + from + "&friendId=" + to + "&content=" + content);
	}

	static List<MessageInfo> stored(String fid) {
		// Reads through MessageDao with the context held in Contants, listing the messages stored
		// for that partner.
		return new MessageDao(Contants.context).selectMessage(fid);
	}

	static int rows(ChatActivity chat) {
		// The adapter count includes rows scrolled out of view, unlike row, which inspects only
		// laid-out children.
		return ((ListView) chat.findViewById(R.id.chat_list_view)).getAdapter().getCount();
	}

	static void type(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.msg_input)).setText(text);
		chat.findViewById(R.id.btn).performClick();
	}

	/** The visible view with this id in the chat's rows that holds text, or any if text is null. */
	static View row(ChatActivity chat, int id, String text) {
		ListView lv = (ListView) chat.findViewById(R.id.chat_list_view);
		// Lets pending layout run first, since only laid-out rows are searched. Returns null when
		// no shown view matches.
		Ui.idle(100, () -> false);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i).findViewById(id);
			if (v.isShown() && (text == null || ((TextView) v).getText().toString().contains(text))) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void conversationShowsTwentyAndPullingShowsOlder() throws Exception {
		String[] u = users("hra", "hrb");
		AppRunner.SERVER.setMembership(u[1], 1);
		// Twenty-five incoming messages, more than the first page holds.
		for (int i = 0; i < 25; i++) {
			send(u[1], u[0], "m" + i);
		}
		Activity main = Ui.login(u[2], "secret");
		assertTrue(poll(() -> stored(u[1]).size() == 25));
		ChatActivity chat = open(main, u[1]);
		// Opening the chat shows only the newest 20.
		assertEquals(20, rows(chat));
		((ListView) chat.findViewById(R.id.chat_list_view)).setSelection(0);
		Ui.idle(100, () -> false);
		long t = SystemClock.uptimeMillis();
		// A synthetic drag at x 50 from y 10 down to 600, with every event stamped at the same
		// time t. Releasing it loads the older messages.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 },
				{ MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
			chat.mPullRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
		Ui.idle(1000, () -> rows(chat) == 25);
		assertEquals(25, rows(chat));
	}

	@Test
	public void sentTextShowsIsStoredAndReachesThePartnerByPoll() throws Exception {
		String[] u = users("sta", "stb");
		ChatActivity chat = open(Ui.login(u[2], "secret"), u[1]);
		// A blank message is not sent, so only "hello there" is stored and shown.
		type(chat, "   ");
		type(chat, "hello there");
		assertTrue(Ui.idle(10000, () -> stored(u[1]).size() == 1));
		assertEquals("hello there", stored(u[1]).get(0).getContent());
		assertTrue(row(chat, R.id.right_context, "hello there") != null);
		assertEquals(1, rows(chat));

		Ui.login(u[3], "secret");
		assertTrue(poll(() -> stored(u[0]).size() == 1));
		// On the partner's device, the polled message carries the member's id as sender.
		assertEquals(u[0], stored(u[0]).get(0).getSendId());
	}

	@Test
	public void refusedSendIsKeptWithRetryThatResends() throws Exception {
		String[] u = users("fsa", "fsb");
		ChatActivity chat = open(Ui.login(u[2], "secret"), u[1]);
		AppRunner.SERVER.setMembership(u[0], 0);
		type(chat, "first try");
		assertTrue(Ui.idle(10000, () -> stored(u[1]).size() == 1));
		// A refused send keeps the message stored and shows the sendfailer toast.
		assertEquals(chat.getString(R.string.sendfailer), ShadowToast.getTextOfLatestToast());
		View retry = row(chat, R.id.tv_send_again, null);
		assertTrue(retry != null);
		AppRunner.SERVER.setMembership(u[0], 1);
		retry.performClick();
		// The retry stores a second message rather than replacing the first. The partner still
		// receives exactly one.
		assertTrue(Ui.idle(10000, () -> stored(u[1]).size() == 2));
		List<com.telnorix.saymeet.bean.User> recent = new com.telnorix.saymeet.db.UserDao(chat).selectLeastUser();
		// The recent-user list holds only this partner.
		assertTrue(recent.size() == 1 && u[1].equals(recent.get(0).getId()));
		Ui.login(u[3], "secret");
		assertTrue(poll(() -> stored(u[0]).size() == 1));
	}

	/** The face grid of the pager whose first face is first. */
	static GridView grid(ChatActivity chat, int first) {
		ViewGroup pager = (ViewGroup) chat.findViewById(R.id.facepager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			if (v instanceof GridView && ((com.telnorix.saymeet.util.ChatEmoji) ((GridView) v).getAdapter().getItem(0)).getId() == first) {
				return (GridView) v;
			}
		}
		throw new AssertionError("no face page");
	}

	@Test
	public void emojiGoesIntoTheTextAndABuiltInFaceIsSent() {
		String[] u = users("ema", "emb");
		ChatActivity chat = open(Ui.login(u[2], "secret"), u[1]);
		chat.findViewById(R.id.btn_chat_face).performClick();
		Ui.idle(100, () -> false);
		GridView small = grid(chat, R.drawable.face1);
		// Item 1 of the small faces inserts "[f2]", drawn with one ImageSpan over its four
		// characters.
		small.performItemClick(null, 1, 1);
		EditText input = (EditText) chat.findViewById(R.id.msg_input);
		assertEquals("[f2]", input.getText().toString());
		assertEquals(1, input.getText().getSpans(0, 4, ImageSpan.class).length);
		// Item 20 of this page deletes the preceding face, leaving the input empty.
		small.performItemClick(null, 20, 20);
		assertEquals("", input.getText().toString());
		small.performItemClick(null, 2, 2);
		chat.findViewById(R.id.btn).performClick();
		assertTrue(Ui.idle(10000, () -> row(chat, R.id.right_context, "[f3]") != null));
		Spanned shown = (Spanned) ((TextView) row(chat, R.id.right_context, "[f3]")).getText();
		assertEquals(1, shown.getSpans(0, 4, ImageSpan.class).length);

		// facebutton2 switches to the dada faces. Tapping one sends it at once as [DADA_3],
		// flagged as an image and shown as a small picture.
		chat.findViewById(R.id.facebutton2).performClick();
		Ui.idle(100, () -> false);
		grid(chat, R.drawable.dada0).performItemClick(null, 3, 3);
		assertTrue(Ui.idle(10000, () -> stored(u[1]).size() == 2));
		assertEquals("[DADA_3]", stored(u[1]).get(1).getContent());
		assertEquals("1", stored(u[1]).get(1).getIsImage());
		assertTrue(row(chat, R.id.send_imge_small, null) != null);
	}

	/** The view under root that shows text. */
	static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Presses a button of the chat's function page. */
	static void function(ChatActivity chat, String button) {
		// Opens the function pager before looking up the button by its label text.
		chat.findViewById(R.id.btn_chat_function).performClick();
		Ui.idle(100, () -> false);
		find(chat.findViewById(R.id.functionpager), button).performClick();
	}

	static void language(ChatActivity chat, int id) {
		// The language choices live in the chat's popup window, not in its main layout.
		chat.popupWindow.getContentView().findViewById(id).performClick();
	}

	/** The app's statics outlive a test; a chat screen that is never stopped would leave noteChat set. */
	@After
	public void leaveChat() {
		Contants.sendLanguage = null;
		Contants.noteChat = 0;
	}

	@Test
	public void autoTranslatedSendNeedsGoldThenCarriesTheTranslation() {
		String[] u = users("ata", "atb");
		ChatActivity chat = open(Ui.login(u[2], "secret"), u[1]);
		function(chat, "Translate");
		// language4 sets the send language to "en".
		language(chat, R.id.language4);
		assertEquals("en", Contants.sendLanguage);
		type(chat, "good day");
		// Without gold, sending with translation asks for payment in a paygold dialog and stores
		// nothing.
		assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(R.string.paygold)) != null);
		assertEquals(0, stored(u[1]).size());

		AppRunner.SERVER.setGold(u[0], 10);
		// Logs in and opens the chat again after gold is given; the stored message then carries
		// the translation prefixed with [en].
		chat = open(Ui.login(u[2], "secret"), u[1]);
		type(chat, "good day");
		assertTrue(Ui.idle(10000, () -> stored(u[1]).size() == 1));
		assertEquals("[en] good day", stored(u[1]).get(0).getTrans());
		assertTrue(row(chat, R.id.right_transcontext, "[en] good day") != null);
	}

	@Test
	public void receivedMessageIsTranslatedOnceGoldIsThere() throws Exception {
		String[] u = users("tra", "trb");
		AppRunner.SERVER.setMembership(u[1], 1);
		send(u[1], u[0], "bonjour");
		Activity main = Ui.login(u[2], "secret");
		assertTrue(poll(() -> stored(u[1]).size() == 1));
		ChatActivity chat = open(main, u[1]);
		// Tapping a received text and choosing a language asks for gold, and the stored
		// translation stays empty.
		row(chat, R.id.im_text_receive, null).performClick();
		language(chat, R.id.language4);
		assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(R.string.paygold)) != null);
		assertEquals("", stored(u[1]).get(0).getTrans());

		AppRunner.SERVER.setGold(u[0], 10);
		ChatActivity paid = open(Ui.login(u[2], "secret"), u[1]);
		row(paid, R.id.im_text_receive, null).performClick();
		language(paid, R.id.language4);
		// Once paid, the translation is shown on the left and saved in the stored message.
		assertTrue(Ui.idle(10000, () -> row(paid, R.id.left_transcontext, "[en] bonjour") != null));
		assertEquals("[en] bonjour", stored(u[1]).get(0).getTrans());
	}

	@Test
	public void giftAndStickerStoreOpenFromTheChat() {
		String[] u = users("gfa", "gfb");
		ChatActivity chat = open(Ui.login(u[2], "secret"), u[1]);
		function(chat, "Gift");
		// The Gift button starts GiftActivity for the partner and records the partner in
		// Contants.sendGiftID.
		Intent gift = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GiftActivity.class.getName(), gift.getComponent().getClassName());
		assertEquals(u[1], gift.getStringExtra("ID"));
		assertEquals(u[1], Contants.sendGiftID);
		chat.findViewById(R.id.btn_chat_face).performClick();
		chat.findViewById(R.id.facemall).performClick();
		// The store is opened for a result, unlike the gift screen.
		assertEquals(FaceMallActivity.class.getName(), shadowOf(chat).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void rightMenuSwitchesPartnerAndLiveMessagesArrive() throws Exception {
		String[] u = users("lva", "lvb");
		// A separate increment gives the third user a fresh suffix; the title check later rebuilds
		// that name from n.
		n++;
		String carl = Ui.register("lvc" + n, 2, "1990-1-1");
		AppRunner.SERVER.setMembership(u[1], 1);
		AppRunner.SERVER.setMembership(carl, 1);
		send(u[1], u[0], "from bob");
		send(carl, u[0], "from carl");
		Activity main = Ui.login(u[2], "secret");
		assertTrue(poll(() -> stored(carl).size() == 1 && stored(u[1]).size() == 1));
		ChatActivity chat = open(main, u[1]);
		chat.findViewById(R.id.bt_im_news).performClick();
		Ui.idle(1000, () -> false);
		// The contacts list opened by bt_im_news is looked up from the window's decor view, not
		// from the chat layout.
		ListView contacts = (ListView) chat.getWindow().getDecorView().findViewById(R.id.lv_im_contacts);
		for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
			if (carl.equals(((com.telnorix.saymeet.bean.User) contacts.getAdapter().getItem(i)).getId())) {
				contacts.performItemClick(null, i, i);
			}
		}
		assertTrue(Ui.idle(3000, () -> row(chat, R.id.left_context, "from carl") != null));
		// Switching partners replaces the shown messages and the title with the third user's name.
		assertEquals("lvc" + n, ((TextView) chat.findViewById(R.id.tv_im_back_title)).getText().toString());

		send(carl, u[0], "live one");
		// A message sent while the chat is open arrives by poll and is added as a second row.
		assertTrue(poll(() -> rows(chat) == 2));
		assertTrue(row(chat, R.id.left_context, "live one") != null);
	}
}
