package com.telnorix.saymeet;

import static com.telnorix.saymeet.Ui.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;

import com.telnorix.saymeet.activity.ChatActivity;
import com.telnorix.saymeet.activity.PageActivity;
import com.telnorix.saymeet.activity.PreviewActivity;
import com.telnorix.saymeet.activity.ViewImageActivity;
import com.telnorix.saymeet.bean.MessageInfo;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(AppRunner.class)
public class ChatMediaTest {

	@After
	public void leaveChat() {
		new ChatTest().leaveChat();
	}

	@Test
	public void purchasedStickerIsSentAndTheReceiverDownloadsIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String[] u = ChatTest.users("ska", "skb");
		AppRunner.SERVER.setGold(u[0], 50);
		ProfileTest.api("client/sticker/buy", "stickerId=202&category=1&userId=" + u[0]);
		Activity main = Ui.login(u[2], "secret");
		assertTrue(Ui.idle(20000, () -> Contants.dirFiles.size() == 1 && new File(Contants.dirFiles.get(0), "icon").exists()));
		ChatActivity chat = ChatTest.open(main, u[1]);
		chat.findViewById(R.id.btn_chat_face).performClick();
		ViewGroup tabs = (ViewGroup) chat.findViewById(R.id.facebtnmap2);
		assertTrue(Ui.idle(3000, () -> tabs.getChildCount() == 1));
		tabs.getChildAt(0).performClick();
		Ui.idle(100, () -> false);
		ViewGroup pager = (ViewGroup) chat.findViewById(R.id.facepager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof GridView) {
				((GridView) pager.getChildAt(i)).performItemClick(null, 0, 0);
				break;
			}
		}
		assertTrue(Ui.idle(10000, () -> ChatTest.stored(u[1]).size() == 1));
		MessageInfo m = ChatTest.stored(u[1]).get(0);
		assertTrue(m.getContent(), m.getContent().matches("\\[dog_[0-5]\\]"));
		assertEquals("1", m.getIsImage());

		AppRunner.SERVER.setMembership(u[1], 1);
		Activity bobMain = Ui.login(u[3], "secret");
		assertTrue(ChatTest.poll(() -> ChatTest.stored(u[0]).size() == 1));
		ChatTest.open(bobMain, u[0]);
		String frame = m.getContent().substring(1, m.getContent().length() - 1);
		assertTrue(Ui.idle(10000, () -> new File(Contants.fileReceivePath + "dog/" + frame).length() > 0));
	}

	@Test
	public void pictureIsSentThroughPreviewAndOpensLikeTheProfile() throws Exception {
		String[] u = ChatTest.users("pca", "pcb");
		ChatActivity chat = ChatTest.open(Ui.login(u[2], "secret"), u[1]);
		ChatTest.function(chat, "Album");
		Activity preview = Ui.next();
		assertEquals(PreviewActivity.class, preview.getClass());
		ProfileTest.pickAndUpload(preview);
		ProfileTest.result(chat, preview, 10, shadowOf(preview).getResultIntent());
		assertTrue(Ui.idle(10000, () -> ChatTest.stored(u[1]).size() == 1));
		String url = ChatTest.stored(u[1]).get(0).getUrl();
		assertTrue(url, url.startsWith("http"));

		ChatTest.row(chat, R.id.im_image_send, null).performClick();
		Intent view = started();
		assertEquals(ViewImageActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(url, view.getStringArrayListExtra("images").get(0));
		chat.findViewById(R.id.tv_im_back_title).performClick();
		Intent page = started();
		assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(u[1], page.getStringExtra("ID"));
	}
}
