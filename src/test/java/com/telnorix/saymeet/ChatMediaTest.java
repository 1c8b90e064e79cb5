/*
 * Exercises sending stickers and pictures in a chat under Robolectric. Each test registers a
 * member and a partner with ChatTest.users, logs in, opens the chat through the home screen, and
 * drives the face panel or the function page. It then checks the messages stored locally with
 * ChatTest.stored. Gold, membership and the photo server address are switched between steps to
 * force refusals and retries. The After method reuses ChatTest's reset of the shared statics, so
 * one test's chat state does not leak into the next.
 */
package com.telnorix.saymeet;

import static com.telnorix.saymeet.Ui.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.telnorix.saymeet.activity.ChatActivity;
import com.telnorix.saymeet.activity.PageActivity;
import com.telnorix.saymeet.activity.PreviewActivity;
import com.telnorix.saymeet.activity.ViewImageActivity;
import com.telnorix.saymeet.bean.MessageInfo;
import com.telnorix.saymeet.db.UserDao;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(AppRunner.class)
public class ChatMediaTest {

	@After
	public void leaveChat() {
		// Same reset as ChatTest: clears Contants.sendLanguage and Contants.noteChat.
		new ChatTest().leaveChat();
	}

	@Test
	public void purchasedStickerIsSentAndTheReceiverDownloadsIt() throws Exception {
		// Storage is marked mounted before login so the sticker set bought below can be written to
		// files, as the dirFiles check expects.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String[] u = ChatTest.users("ska", "skb");
		// Gives the member gold before buying sticker 202 in category 1 through the API.
		AppRunner.SERVER.setGold(u[0], 50);
		ProfileTest.api("client/sticker/buy", "stickerId=202&category=1&userId=" + u[0]);
		Activity main = Ui.login(u[2], "secret");
		// After login the app fetches the bought set. Waits until exactly one folder is listed in
		// Contants.dirFiles and it holds an icon file.
		assertTrue(Ui.idle(20000, () -> Contants.dirFiles.size() == 1 && new File(Contants.dirFiles.get(0), "icon").exists()));
		ChatActivity chat = ChatTest.open(main, u[1]);
		chat.findViewById(R.id.btn_chat_face).performClick();
		ViewGroup tabs = (ViewGroup) chat.findViewById(R.id.facebtnmap2);
		// The bought set appears as the single tab in facebtnmap2.
		assertTrue(Ui.idle(3000, () -> tabs.getChildCount() == 1));
		tabs.getChildAt(0).performClick();
		// A condition that never holds just lets the looper run for 100, so the pager fills its
		// pages.
		Ui.idle(100, () -> false);
		ViewGroup pager = (ViewGroup) chat.findViewById(R.id.facepager);
		// Clicks item 0 of the first GridView page found and stops, so exactly one sticker is
		// sent.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof GridView) {
				((GridView) pager.getChildAt(i)).performItemClick(null, 0, 0);
				break;
			}
		}
		assertTrue(Ui.idle(10000, () -> ChatTest.stored(u[1]).size() == 1));
		MessageInfo m = ChatTest.stored(u[1]).get(0);
		// The content must be a bracketed name from [dog_0] to [dog_5], and it is flagged as an
		// image with "1".
		assertTrue(m.getContent(), m.getContent().matches("\\[dog_[0-5]\\]"));
		assertEquals("1", m.getIsImage());

		// The partner is made a member before logging in as them, so their side can take part.
		AppRunner.SERVER.setMembership(u[1], 1);
		Activity bobMain = Ui.login(u[3], "secret");
		// The partner's device only learns of the sticker through its poll.
		assertTrue(ChatTest.poll(() -> ChatTest.stored(u[0]).size() == 1));
		ChatTest.open(bobMain, u[0]);
		// Drops the brackets to get the frame name. The receiver must download that file into
		// fileReceivePath under dog/.
		String frame = m.getContent().substring(1, m.getContent().length() - 1);
		assertTrue(Ui.idle(10000, () -> new File(Contants.fileReceivePath + "dog/" + frame).length() > 0));
	}

	@Test
	public void pictureIsSentThroughPreviewAndOpensLikeTheProfile() throws Exception {
		String[] u = ChatTest.users("pca", "pcb");
		ChatActivity chat = ChatTest.open(Ui.login(u[2], "secret"), u[1]);
		// The Album button of the function page opens PreviewActivity.
		ChatTest.function(chat, "Album");
		Activity preview = Ui.next();
		assertEquals(PreviewActivity.class, preview.getClass());
		ProfileTest.pickAndUpload(preview);
		// Hands the finished preview's own result intent back to the chat with 10, which sends the
		// picture.
		ProfileTest.result(chat, preview, 10, shadowOf(preview).getResultIntent());
		assertTrue(Ui.idle(10000, () -> ChatTest.stored(u[1]).size() == 1));
		String url = ChatTest.stored(u[1]).get(0).getUrl();
		// The stored message carries the uploaded picture's http URL rather than a local path.
		assertTrue(url, url.startsWith("http"));

		// Tapping the sent image opens the viewer with the same URL, and tapping the title opens
		// the partner's PageActivity with their ID.
		ChatTest.row(chat, R.id.im_image_send, null).performClick();
		Intent view = started();
		assertEquals(ViewImageActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(url, view.getStringArrayListExtra("images").get(0));
		chat.findViewById(R.id.tv_im_back_title).performClick();
		Intent page = started();
		assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(u[1], page.getStringExtra("ID"));
	}

	@Test
	public void failedUploadClosesItsDialogAndRefusedStickerAndPictureAreSentAgainAsSuch() throws Exception {
		String[] u = ChatTest.users("rsa", "rsb");
		ChatActivity chat = ChatTest.open(Ui.login(u[2], "secret"), u[1]);
		// With membership 0 the server refuses the member's sends, so both the sticker and the
		// picture below are stored as failed.
		AppRunner.SERVER.setMembership(u[0], 0);
		chat.findViewById(R.id.btn_chat_face).performClick();
		chat.findViewById(R.id.facebutton2).performClick();
		Ui.idle(100, () -> false);
		ChatTest.grid(chat, R.drawable.dada0).performItemClick(null, 3, 3);
		ChatTest.function(chat, "Album");
		Activity preview = Ui.next();
		// Registers a media content provider at authority "media" and points it at pick.png. The
		// preview then receives a content URI as if the user had picked an image.
		Robolectric.setupContentProvider(ProfileTest.Media.class, "media");
		ProfileTest.Media.path = ProfileTest.picture("pick.png").getPath();
		shadowOf(preview).receiveResult(started(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		String server = Contants.SERVER_PHTOT;
		// SERVER_PHTOT is a static that outlives the test. The finally block restores it even when
		// the wait fails, or later tests would upload to an unreachable address.
		Contants.SERVER_PHTOT = Ui.unreachable();
		try {
			preview.findViewById(R.id.btn_head_sure).performClick();
			// A failed upload must close its progress dialog instead of leaving it showing.
			assertTrue(Ui.idle(10000, () -> !ShadowDialog.getLatestDialog().isShowing()));
		} finally {
			Contants.SERVER_PHTOT = server;
		}
		// The second press uses the real photo server and succeeds, so the preview finishes.
		preview.findViewById(R.id.btn_head_sure).performClick();
		assertTrue(Ui.idle(10000, preview::isFinishing));
		ProfileTest.result(chat, preview, 10, shadowOf(preview).getResultIntent());
		// Two messages are stored: the refused sticker and the refused picture.
		assertTrue(Ui.idle(10000, () -> ChatTest.stored(u[1]).size() == 2));

		AppRunner.SERVER.setMembership(u[0], 1);
		ListView lv = (ListView) chat.findViewById(R.id.chat_list_view);
		// Both rows must be laid out before their retry links can be found. Only retry links that
		// are shown are clicked.
		assertTrue(Ui.idle(3000, () -> lv.getChildCount() == 2));
		for (int i = 0; i < lv.getChildCount(); i++) {
			View retry = lv.getChildAt(i).findViewById(R.id.tv_send_again);
			if (retry.isShown()) {
				retry.performClick();
			}
		}
		// Each retry stores a new message, making four in all.
		assertTrue(Ui.idle(10000, () -> ChatTest.stored(u[1]).size() == 4));
		int stickers = 0, pictures = 0;
		for (MessageInfo m : ChatTest.stored(u[1])) {
			stickers += "[DADA_3]".equals(m.getContent()) && "1".equals(m.getIsImage()) ? 1 : 0;
			pictures += m.getUrl() != null && m.getUrl().startsWith("http") ? 1 : 0;
		}
		// A resent sticker is still the [DADA_3] image, so the sticker is counted twice. Only one
		// stored message has an http URL.
		assertEquals(2, stickers);
		assertEquals(1, pictures);
		// The first user in the recent-user list must have its online field set to "1".
		assertEquals("1", new UserDao(chat).selectLeastUser().get(0).getOnline());
	}
}
