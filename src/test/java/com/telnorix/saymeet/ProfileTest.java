/*
 * Tests PageActivity for the user's own page and for another user's page. For another user it
 * checks the shown profile and the recorded visit; for the own page it covers edits through
 * InfoActivity and icon and photo changes through picker, crop and PreviewActivity. It also checks
 * the load failure, albums, gifts, favourites, membership-gated chat, the more menu (album,
 * report, block) and the report screen. Helpers log in through the login screen, open a page by id
 * and wait for its loading dialog, deliver activity results and call the server directly. Media
 * stands in for the gallery's content provider and answers every query with the file in its static
 * path.
 */
package com.telnorix.saymeet;

import static com.telnorix.saymeet.Ui.started;
import static com.telnorix.saymeet.Ui.text;
import static com.telnorix.saymeet.Ui.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.telnorix.saymeet.activity.AblumActivity;
import com.telnorix.saymeet.activity.ChatActivity;
import com.telnorix.saymeet.activity.GiftActivity;
import com.telnorix.saymeet.activity.InfoActivity;
import com.telnorix.saymeet.activity.JuBaoActivity;
import com.telnorix.saymeet.activity.PageActivity;
import com.telnorix.saymeet.activity.PreviewActivity;
import com.telnorix.saymeet.activity.ReciveGiftActivity;
import com.telnorix.saymeet.activity.TypeActivity;
import com.telnorix.saymeet.widget.PageMoreDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppRunner.class)
public class ProfileTest {
	/**
	 * Each test increments n once and builds its user names from two-letter prefixes plus n, so
	 * names stay unique within the run.
	 */
	private static int n;

	/** The media store as the gallery answers it: every picked item is the file in path. */
	public static class Media extends ContentProvider {
		/**
		 * Static so that the provider instance created by setupContentProvider reads the value set
		 * in pickAndUpload; it must be set before the app queries.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			// addRow takes one value per column, so the result has a single row whose only value
			// is path; the uri and selection are ignored.
			MatrixCursor c = new MatrixCursor(cols);
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri is reported as a PNG image.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Nothing is stored; the returned uri just appends "1" to the one given.
			return Uri.withAppendedPath(uri, "1");
		}

		@Override
		public int delete(Uri uri, String sel, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String sel, String[] args) {
			return 0;
		}
	}

	/** Logs in through the login screen and drops the home screen it opens (not needed here). */
	static String login(String name) {
		Ui.typeLogin(name, "secret");
		// Login starts the home screen; taking that intent off the queue keeps later started()
		// calls seeing only this test's intents.
		assertTrue(Ui.idle(10000, () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null));
		// The login fills Contants.userID, so callers get the logged-in id.
		return Contants.userID;
	}

	static Activity page(String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class).putExtra("ID", id);
		Activity p = Robolectric.buildActivity(PageActivity.class, i).setup().get();
		// The page shows a loading dialog while it fetches; the wait ends once it is hidden or
		// after 10000 ms.
		Ui.idle(10000, () -> !ShadowDialog.getLatestDialog().isShowing());
		return p;
	}

	/** Hands the screen's last request the result the system would give. */
	static void result(Activity from, Activity started, int code, Intent data) {
		// The result must be keyed by the very intent that started the child screen, which is why
		// started.getIntent() is used.
		shadowOf(from).receiveResult(started.getIntent(), code, data);
	}

	/** A server call as another device would make it. */
	static JSONObject api(String path, String form) throws Exception {
		// Ui.post returns the reply body, which is parsed as a JSON object.
		return new JSONObject(Ui.post(path, form));
	}

	/** A picture file where the gallery or the crop screen would leave it. */
	static File picture(String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A 60x60 PNG; PNG is lossless, so the quality value has no effect. A name such as
			// "icon.jpg" still gets PNG content.
			Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Picks picture in the gallery PreviewActivity opens, then confirms the upload. */
	static void pickAndUpload(Activity preview) throws Exception {
		Robolectric.setupContentProvider(Media.class, "media");
		Media.path = picture("pick.png").getPath();
		Intent picker = started();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		shadowOf(preview).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		preview.findViewById(R.id.btn_head_sure).performClick();
		// PreviewActivity finishes once the upload is confirmed, so finishing marks the end of the
		// upload.
		assertTrue(Ui.idle(10000, preview::isFinishing));
	}

	@Test
	public void otherUsersPageShowsTheirProfileAndRecordsTheVisit() throws Exception {
		String me = "pa" + (++n), other = "pb" + n;
		Ui.register(me, 1, "1990-1-1");
		String otherId = Ui.register(other, 2, "1990-1-1");
		login(me);
		Activity p = page(otherId);
		assertEquals(p.getString(R.string.woman), text(p, R.id.other_page_text_2));
		// Opening the other user's page makes the server record a visit, which their visitor list
		// then shows by name.
		assertTrue(api("visitor/query", "userId=" + otherId + "&category=1").toString().contains(me));
	}

	@Test
	public void aPageThatCannotLoadShowsTheFailureOnce() throws Exception {
		String me = "pv" + (++n);
		String id = Ui.register(me, 1, "1990-1-1");
		login(me);
		Ui.offline(() -> {
			// The dialog count is taken first, so the assertion below counts only dialogs shown by
			// this page.
			int dialogs = ShadowDialog.getShownDialogs().size();
			Intent i = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class).putExtra("ID", id);
			Activity p = Robolectric.buildActivity(PageActivity.class, i).setup().get();
			assertTrue(Ui.idle(10000, () -> p.getString(R.string.infofailure).equals(toast())));
			// The false condition makes this a plain 500 ms idle, which gives a repeated failure
			// dialog time to appear.
			Ui.idle(500, () -> false);
			assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
		});
	}

	@Test
	public void editingAboutOnMyPageShowsTheNewTextUpTo248Characters() {
		String me = "pc" + (++n);
		String id = Ui.register(me, 1, "1990-1-1");
		login(me);
		Activity p = page(id);
		p.findViewById(R.id.other_page_edit_1).performClick();
		Activity info = Ui.next();
		assertEquals(InfoActivity.class, info.getClass());
		((EditText) info.findViewById(R.id.tv_alert_info)).setText(new String(new char[249]).replace('\0', 'a'));
		info.findViewById(R.id.info_title_edit).performClick();
		assertEquals(info.getString(R.string.textlenght), toast());
		// A text that is too long keeps InfoActivity open after the textlenght toast.
		assertTrue(!info.isFinishing());
		((EditText) info.findViewById(R.id.tv_alert_info)).setText("Tea & jazz, 5+ years of salsa");
		info.findViewById(R.id.info_title_edit).performClick();
		assertTrue(Ui.idle(10000, info::isFinishing));
		// The page gets RESULT_CANCELED and null data, yet the check below still sees the new
		// text.
		result(p, info, Activity.RESULT_CANCELED, null);
		assertTrue(Ui.idle(10000, () -> text(p, R.id.other_page_text_1).equals("Tea & jazz, 5+ years of salsa")));
	}

	@Test
	public void birthdayIsPickedInTheDateDialogAndChangesTheAge() {
		String me = "pd" + (++n);
		String id = Ui.register(me, 1, "1990-1-1");
		login(me);
		Activity p = page(id);
		String age = text(p, R.id.other_page_text_3);
		p.findViewById(R.id.other_page_edit_3).performClick();
		Activity info = Ui.next();
		info.findViewById(R.id.et_alert_regist_brithday).performClick();
		Ui.idle(5000, () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
		android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.dp_birthday)).updateDate(1980, 4, 6);
		d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Ui.idle(10000, info::isFinishing));
		assertEquals("5-6-1980", text(info, R.id.et_alert_regist_brithday));
		result(p, info, Activity.RESULT_CANCELED, null);
		// Both ages are parsed as integers; a birth year ten years earlier should raise the age by
		// 10.
		assertTrue(Ui.idle(10000, () -> Integer.parseInt(text(p, R.id.other_page_text_3)) == Integer.parseInt(age) + 10));
	}

	@Test
	public void myIconIsChangedFromMyPageThroughGalleryAndCrop() throws Exception {
		String me = "pe" + (++n);
		String id = Ui.register(me, 2, "1990-1-1");
		login(me);
		Activity p = page(id);
		p.findViewById(R.id.selfpageicon).performClick();
		Activity more = Ui.next();
		assertEquals(PageMoreDialog.class, more.getClass());
		more.findViewById(R.id.tv_dialog_album).performClick();
		// The page goes on to the picker even though the more dialog's result code is
		// RESULT_CANCELED.
		result(p, more, Activity.RESULT_CANCELED, null);
		Intent pick = started();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("g.png"))));
		Intent crop = started();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries no data, so icon.jpg is written in external storage beforehand,
		// the way the existing doc comment says the crop screen would leave it.
		picture("icon.jpg");
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The new icon URL contains the user's id under /img/icon/, both in the app and in the
		// server's user/base reply.
		assertTrue(Ui.idle(10000, () -> Contants.userIcon.contains("/img/icon/" + id)));
		assertTrue(api("user/base", "friendId=" + id).getJSONObject("data").getString("icon").contains("/img/icon/" + id));
	}

	@Test
	public void photoAddedFromMyPageGoesToTheDefaultAlbum() throws Exception {
		String me = "pf" + (++n);
		String id = Ui.register(me, 1, "1990-1-1");
		login(me);
		Activity p = page(id);
		p.findViewById(R.id.ll4).performClick();
		Activity more = Ui.next();
		more.findViewById(R.id.tv_dialog_album).performClick();
		result(p, more, Activity.RESULT_CANCELED, null);
		Activity preview = Ui.next();
		assertEquals(PreviewActivity.class, preview.getClass());
		pickAndUpload(preview);
		JSONObject albums = api("album/get", "friendId=" + id);
		// A photo added from the page goes to the user's first album, which then holds exactly one
		// photo.
		assertEquals(1, albums.getJSONArray("data").getJSONObject(0).getJSONArray("photos").length());
	}

	@Test
	public void myPageOpensMyAlbumsAndMyReceivedGifts() {
		String me = "pg" + (++n);
		String id = Ui.register(me, 1, "1990-1-1");
		login(me);
		Activity p = page(id);
		p.findViewById(R.id.ll2).performClick();
		Activity albums = Ui.next();
		assertEquals(AblumActivity.class, albums.getClass());
		// Ui.describe renders the screen's text, so the check waits until the default album's name
		// shows.
		assertTrue(Ui.idle(10000, () -> Ui.describe(albums).contains(albums.getString(R.string.defaultalbum))));
		p.findViewById(R.id.ll1).performClick();
		assertEquals(ReciveGiftActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void otherPageOpensTheGiftShopForThem() {
		String me = "ph" + (++n);
		Ui.register(me, 1, "1990-1-1");
		String other = Ui.register("pi" + n, 2, "1990-1-1");
		login(me);
		page(other).findViewById(R.id.llo1).performClick();
		Intent gift = started();
		assertEquals(GiftActivity.class.getName(), gift.getComponent().getClassName());
		// The gift shop gets the page owner's id as the "ID" extra.
		assertEquals(other, gift.getStringExtra("ID"));
	}

	@Test
	public void addedFavouriteIsListedInMyFavourites() throws Exception {
		String me = "pj" + (++n), other = "pk" + n;
		Ui.register(me, 1, "1990-1-1");
		String otherId = Ui.register(other, 2, "1990-1-1");
		login(me);
		page(otherId).findViewById(R.id.page_favorite).performClick();
		// A successful add shows the photosuccess toast; only after it does FavoriteActivity list
		// the other user.
		assertTrue(Ui.idle(10000, () -> RuntimeEnvironment.getApplication().getString(R.string.photosuccess).equals(toast())));
		Activity fav = Robolectric.buildActivity(com.telnorix.saymeet.activity.FavoriteActivity.class).setup().get();
		assertTrue(Ui.idle(10000, () -> Ui.describe(fav).contains(other)));
	}

	@Test
	public void chatFromAPageIsGatedByMembership() {
		String me = "pl" + (++n), paid = "pm" + n;
		Ui.register(me, 1, "1990-1-1");
		// Only paid has a membership set; me stays without one, so me's chat tap is refused.
		AppRunner.SERVER.setMembership(Ui.register(paid, 1, "1990-1-1"), 1);
		String other = Ui.register("pn" + n, 2, "1990-1-1");
		// "pu" is registered only so that paid has a second page to open.
		Ui.register("pu" + n, 2, "1990-1-1");
		login(me);
		page(other).findViewById(R.id.llo4).performClick();
		// Without membership the chat button toasts updateerror and opens TypeActivity instead of
		// ChatActivity.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.updateerror), toast());
		assertEquals(TypeActivity.class.getName(), started().getComponent().getClassName());
		// the paid user opens this page, then another one from the home list, and chats from the first
		ListView lv = (ListView) Ui.login(paid, "secret").findViewById(R.id.lv_online);
		Activity[] pages = new Activity[2];
		for (int i = 0; i < 2; i++) {
			String name = (i == 0 ? "pn" : "pu") + n;
			// The name is looked up in the home list each time, because positions shift as users
			// join.
			assertTrue(Ui.idle(10000, () -> HomeTest.names(lv).contains(name)));
			lv.performItemClick(null, HomeTest.names(lv).indexOf(name), 0);
			pages[i] = Ui.next();
			assertTrue(Ui.idle(10000, () -> !ShadowDialog.getLatestDialog().isShowing()));
		}
		// Chat is started from the first page after the second one was opened, so the friend
		// fields must come from the first page.
		pages[0].findViewById(R.id.llo4).performClick();
		assertEquals(ChatActivity.class.getName(), started().getComponent().getClassName());
		assertEquals(other, Contants.friendId);
		assertEquals("pn" + n, Contants.friendName); // the chat's title
	}

	@Test
	public void moreOnAnotherPageOpensTheirAlbumsAndReportsAndBlocksThem() throws Exception {
		String me = "po" + (++n);
		Ui.register(me, 1, "1990-1-1");
		String other = Ui.register("pp" + n, 2, "1990-1-1");
		login(me);
		Activity p = page(other);
		String[] opened = new String[2];
		// Album and report each open another activity with the user's id in the lowercase "id"
		// extra.
		int[] options = { R.id.tv_dialog_album, R.id.tv_dialog_jubao };
		for (int i = 0; i < 2; i++) {
			p.findViewById(R.id.llo3).performClick();
			Activity more = Ui.next();
			more.findViewById(options[i]).performClick();
			// The more menu's choice takes effect even though the page receives RESULT_CANCELED.
			result(p, more, Activity.RESULT_CANCELED, null);
			Intent to = started();
			opened[i] = to.getComponent().getClassName() + ":" + to.getStringExtra("id");
		}
		assertEquals(AblumActivity.class.getName() + ":" + other, opened[0]);
		assertEquals(JuBaoActivity.class.getName() + ":" + other, opened[1]);
		p.findViewById(R.id.llo3).performClick();
		Activity more = Ui.next();
		more.findViewById(R.id.tv_dialog_zuzhi).performClick();
		result(p, more, Activity.RESULT_CANCELED, null);
		assertTrue(Ui.idle(10000, () -> p.getString(R.string.infosuccess).equals(toast())));
		// After the block, the server's search for that name on behalf of this user returns no
		// rows.
		assertEquals(0, api("user/search", "name=pp" + n + "&userId=" + Contants.userID).getJSONArray("data").length());
	}

	@Test
	public void blockingAUserTheServerDoesNotKnowShowsTheFailure() {
		String me = "pq" + (++n);
		Ui.register(me, 1, "1990-1-1");
		login(me);
		// No user has this id on the server, so the block request fails and the page toasts
		// infofailure.
		Activity p = page("99999999");
		p.findViewById(R.id.llo3).performClick();
		Activity more = Ui.next();
		more.findViewById(R.id.tv_dialog_zuzhi).performClick();
		result(p, more, Activity.RESULT_CANCELED, null);
		assertTrue(Ui.idle(10000, () -> p.getString(R.string.infofailure).equals(toast())));
	}

	@Test
	public void reportPicksAReasonAndIsSent() {
		String me = "pr" + (++n);
		Ui.register(me, 1, "1990-1-1");
		String other = Ui.register("ps" + n, 2, "1990-1-1");
		login(me);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), JuBaoActivity.class).putExtra("id", other);
		Activity j = Robolectric.buildActivity(JuBaoActivity.class, i).setup().get();
		ListView reasons = (ListView) j.findViewById(R.id.testlist);
		// The list has exactly one row for each entry of jubao_array.
		assertEquals(j.getResources().getStringArray(R.array.jubao_array).length, reasons.getCount());
		shadowOf(reasons).performItemClick(1);
		for (int r = 0; r < 2; r++) {
			// Fresh row views show the selection mark only on the picked row 1; row 0 has it
			// INVISIBLE.
			assertEquals(r == 1 ? android.view.View.VISIBLE : android.view.View.INVISIBLE, reasons.getAdapter()
					.getView(r, null, reasons).findViewById(R.id.is_select).getVisibility());
		}
		((EditText) j.findViewById(R.id.input_reason)).setText("spam");
		j.findViewById(R.id.btn_jubao).performClick();
		// The report screen closes after the server accepts the report and then shows infosuccess.
		assertTrue(Ui.idle(10000, j::isFinishing));
		assertEquals(j.getString(R.string.infosuccess), toast());
	}
}
