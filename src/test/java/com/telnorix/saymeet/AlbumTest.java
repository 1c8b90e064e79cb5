/*
 * Drives the album screens under Robolectric against the shared test server. Each test registers
 * fresh users, seeds albums or photos through the server's HTTP API, logs in, then opens
 * AblumActivity and taps its grids the way a person would. It then checks both the screen and what
 * the server reports afterwards. The helpers build on each other: albumsOf starts the screen and
 * waits for the album grid to fill, tap lays a grid out so its children exist before clicking, and
 * viewer chains both to reach ViewImageActivity on the first photo of the default album.
 */
package com.telnorix.saymeet;

import static com.telnorix.saymeet.ProfileTest.api;
import static com.telnorix.saymeet.ProfileTest.login;
import static com.telnorix.saymeet.ProfileTest.picture;
import static com.telnorix.saymeet.ProfileTest.result;
import static com.telnorix.saymeet.Ui.started;
import static com.telnorix.saymeet.Ui.text;
import static com.telnorix.saymeet.Ui.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.telnorix.saymeet.activity.AblumActivity;
import com.telnorix.saymeet.activity.AddAblumActivity;
import com.telnorix.saymeet.activity.PreviewActivity;
import com.telnorix.saymeet.activity.ViewImageActivity;
import com.telnorix.saymeet.widget.PageMoreDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppRunner.class)
public class AlbumTest {
	/**
	 * Incremented at the start of every test and appended to the name prefixes, so registrations
	 * never collide with users left by earlier tests on the server, which lives for the whole JVM.
	 */
	private static int n;

	/** Uploads a picture into the user's album as another device would. */
	static void upload(String userId, String albumId) throws Exception {
		// Posts straight to the server's album/upload2 endpoint rather than through the app, so
		// the photo already exists when the app first loads the album.
		HttpURLConnection c = (HttpURLConnection) new URL(AppRunner.SERVER.baseUrl() + "album/upload2").openConnection();
		c.setDoOutput(true);
		// The boundary XyZ declared here must match the delimiters written in head and in the
		// closing line. The body carries three parts: userId, albumId and the file part pic.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		String head = "--XyZ\r\nContent-Disposition: form-data; name=\"userId\"\r\n\r\n" + userId
				+ "\r\n--XyZ\r\nContent-Disposition: form-data; name=\"albumId\"\r\n\r\n" + albumId
				+ "\r\n--XyZ\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"p.png\"\r\n"
				+ "Content-Type: image/png\r\n\r\n";
		// The body is written in order: the text head, the raw bytes of up.png, then the closing
		// delimiter ending in two dashes. Try-with-resources closes the stream before the response
		// is read.
		try (OutputStream out = c.getOutputStream()) {
			out.write(head.getBytes("UTF-8"));
			out.write(Files.readAllBytes(picture("up.png").toPath()));
			out.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
		}
		// Reading the response is what completes the request. HttpURLConnection throws an
		// IOException here on an error status, so a refused upload fails the test at this point.
		c.getInputStream().close();
	}

	/**
	 * The album list as the server sees it, used to confirm that changes made on the screen really
	 * reached the server.
	 */
	static JSONArray albums(String id) throws Exception {
		return api("album/get", "friendId=" + id).getJSONArray("data");
	}

	/**
	 * Starts AblumActivity for the given user id and page extra. It then waits, with a limit of
	 * 10000, until the album grid has at least one entry; the assertion fails if no albums ever
	 * load.
	 */
	static Activity albumsOf(String id, int page) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AblumActivity.class).putExtra("id", id)
				.putExtra("page", page);
		Activity a = Robolectric.buildActivity(AblumActivity.class, i).setup().get();
		assertTrue(Ui.idle(10000, () -> grid(a, R.id.lv_ablum).getCount() > 0));
		return a;
	}

	static GridView grid(Activity a, int id) {
		return (GridView) a.findViewById(id);
	}

	/** Taps the album or photo at position, with the layout a person would see. */
	static void tap(Activity a, int grid, int position) {
		GridView g = grid(a, grid);
		// A GridView has no child views until it is measured and laid out. A 1000 by 1000 area is
		// enough for getChildAt to return a real view at the positions the tests use.
		g.measure(1000, 1000);
		g.layout(0, 0, 1000, 1000);
		// The position is also passed as the row id. The child view is passed too, so listeners
		// that read the clicked view see the item.
		g.performItemClick(g.getChildAt(position), position, position);
	}

	/** My first photo of the default album, full screen, opened from my albums. */
	static Activity viewer(String id) {
		// Page 0 shows the viewer's own albums. In the owner's photo grid, position 0 opens the
		// add-photo choice (see photoUploadedIntoAnAlbumIsShownInIt), so position 1 is the first
		// real photo.
		Activity a = albumsOf(id, 0);
		tap(a, R.id.lv_ablum, 0);
		tap(a, R.id.gd_ablum_photoes, 1);
		// Ui.next yields the activity started by the last tap; the class check guards against the
		// add-photo choice opening instead.
		Activity v = Ui.next();
		assertEquals(ViewImageActivity.class, v.getClass());
		return v;
	}

	@Test
	public void anotherUsersAlbumShowsItsPhotosAndOpensOneFullScreen() throws Exception {
		// Another user's album is browsed: that user has one photo uploaded into album 1, and the
		// viewer is a different member.
		String me = "aa" + (++n);
		Ui.register(me, 1, "1990-1-1");
		String other = Ui.register("ab" + n, 2, "1990-1-1");
		upload(other, "1");
		login(me);
		Activity a = albumsOf(other, 1);
		// A fresh user with one upload lists two albums. The add button stays INVISIBLE when
		// browsing someone else's albums.
		assertEquals(2, grid(a, R.id.lv_ablum).getCount());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.add_ablum).getVisibility());
		tap(a, R.id.lv_ablum, 0);
		// Only the uploaded photo is listed, with no add tile, so in another user's album position
		// 0 is the photo itself.
		assertEquals(1, grid(a, R.id.gd_ablum_photoes).getCount());
		tap(a, R.id.gd_ablum_photoes, 0);
		Intent view = started();
		assertEquals(ViewImageActivity.class.getName(), view.getComponent().getClassName());
		assertTrue(view.getStringArrayListExtra("images").get(0).endsWith("_p0.jpg"));
		// Besides the images list, the viewer is started with the note extra set to 1 in this
		// case.
		assertEquals(1, view.getIntExtra("note", -1));
	}

	@Test
	public void createdAlbumAppearsInMyAlbums() throws Exception {
		String me = "ac" + (++n);
		String id = Ui.register(me, 1, "1990-1-1");
		login(me);
		Activity a = albumsOf(id, 0);
		a.findViewById(R.id.add_ablum).performClick();
		Activity add = Ui.next();
		assertEquals(AddAblumActivity.class, add.getClass());
		add.findViewById(R.id.btn_create_album).performClick();
		// Pressing create with an empty name only raises the ablumnameerror toast and leaves the
		// screen open.
		assertEquals(add.getString(R.string.ablumnameerror), toast());
		((EditText) add.findViewById(R.id.et_ablum_name)).setText("Trips");
		add.findViewById(R.id.btn_create_album).performClick();
		assertTrue(Ui.idle(10000, add::isFinishing));
		// Feeds the finished screen's result back to the album list, which reloads. The grid grows
		// from the two albums of a fresh user to three.
		result(a, add, 200, new Intent());
		assertTrue(Ui.idle(10000, () -> grid(a, R.id.lv_ablum).getCount() == 3));
		assertTrue(Ui.describe(a).contains("Trips"));
	}

	@Test
	public void selectedAlbumsAreDeletedButNotTheFirstTwo() throws Exception {
		String me = "ad" + (++n);
		String id = Ui.register(me, 1, "1990-1-1");
		login(me);
		// Adds a third album through the API, so position 2 exists and is the only one the test
		// expects to be deletable.
		api("album/add", "userId=" + id + "&name=Old");
		Activity a = albumsOf(id, 0);
		GridView g = grid(a, R.id.lv_ablum);
		// The long press is invoked on the listener directly, since no touch sequence is replayed
		// here.
		g.getOnItemLongClickListener().onItemLongClick(g, null, 2, 2);
		tap(a, R.id.lv_ablum, 2); // the click that ends the long press
		// The long press switches the screen into delete mode, which shows the delete button.
		assertEquals(View.VISIBLE, a.findViewById(R.id.delete_ablum).getVisibility());
		// Position 0 is tapped as well, yet after the delete the server still lists two albums, so
		// the first two albums are never removed.
		tap(a, R.id.lv_ablum, 0);
		tap(a, R.id.lv_ablum, 2);
		for (int i = 0; i < 2; i++) { // marked, and still marked after the screen goes off and on
			HomeTest.layout();
			assertEquals(View.VISIBLE, g.getChildAt(2).findViewById(R.id.deleteablum).getVisibility());
			// Pausing and resuming the same activity must not lose the marks, which the loop's
			// second pass checks.
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		}
		a.findViewById(R.id.delete_ablum).performClick();
		// Waits for the infosuccess toast, then confirms with the server and checks that delete
		// mode has ended.
		assertTrue(Ui.idle(10000, () -> a.getString(R.string.infosuccess).equals(toast())));
		assertEquals(2, albums(id).length());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.delete_ablum).getVisibility());
	}

	@Test
	public void photoUploadedIntoAnAlbumIsShownInIt() throws Exception {
		String me = "ae" + (++n);
		String id = Ui.register(me, 1, "1990-1-1");
		login(me);
		Activity a = albumsOf(id, 0);
		tap(a, R.id.lv_ablum, 0);
		// In the owner's album, position 0 of the photo grid opens PageMoreDialog rather than the
		// viewer.
		tap(a, R.id.gd_ablum_photoes, 0);
		Activity more = Ui.next();
		assertEquals(PageMoreDialog.class, more.getClass());
		// Picking the album source closes the dialog; feeding its cancelled result back lets the
		// album screen start PreviewActivity.
		more.findViewById(R.id.tv_dialog_album).performClick();
		result(a, more, Activity.RESULT_CANCELED, null);
		Activity preview = Ui.next();
		assertEquals(PreviewActivity.class, preview.getClass());
		ProfileTest.pickAndUpload(preview);
		// Handing back the preview's end refreshes the grid to the add tile plus one photo, and
		// the server lists exactly one photo in the first album.
		result(a, preview, Activity.RESULT_CANCELED, null);
		assertEquals(2, grid(a, R.id.gd_ablum_photoes).getCount());
		assertEquals(1, albums(id).getJSONObject(0).getJSONArray("photos").length());
	}

	@Test
	public void mySingleAlbumOpensAPhotoAndTakesANewOne() throws Exception {
		String me = "ai" + (++n);
		String id = Ui.register(me, 1, "1990-1-1");
		upload(id, "1");
		login(me);
		// With no id extra, the screen opens the user's default album directly, so the photo grid
		// fills without tapping an album.
		Activity a = Robolectric.buildActivity(AblumActivity.class).setup().get(); // no id: my default album alone
		// The count is the add tile plus the one uploaded photo.
		assertTrue(Ui.idle(10000, () -> grid(a, R.id.gd_ablum_photoes).getCount() == 2));
		tap(a, R.id.gd_ablum_photoes, 1);
		assertEquals(ViewImageActivity.class.getName(), started().getComponent().getClassName());
		tap(a, R.id.gd_ablum_photoes, 0);
		Activity more = Ui.next();
		more.findViewById(R.id.tv_dialog_album).performClick();
		result(a, more, Activity.RESULT_CANCELED, null);
		Activity preview = Ui.next();
		ProfileTest.pickAndUpload(preview);
		result(a, preview, Activity.RESULT_CANCELED, null);
		// A second photo added through the preview makes three entries: the add tile and two
		// photos.
		assertEquals(3, grid(a, R.id.gd_ablum_photoes).getCount());
		assertEquals(a.getString(R.string.defaultalbum), text(a, R.id.tv_back_title));
	}

	@Test
	public void albumsOfAnUnknownUserShowTheLoadFailure() {
		String me = "aj" + (++n);
		Ui.register(me, 1, "1990-1-1");
		login(me);
		// An id the server does not know, so the album load fails.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AblumActivity.class).putExtra("id", "99999999");
		Activity a = Robolectric.buildActivity(AblumActivity.class, i).setup().get();
		// The failure shows the loadalumerror toast, and the progress dialog shown last must be
		// closed, not left spinning.
		assertTrue(Ui.idle(10000, () -> a.getString(R.string.loadalumerror).equals(toast())));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void photosSwipeAndATapTogglesMyPhotoPanel() throws Exception {
		String me = "af" + (++n);
		String id = Ui.register(me, 1, "1990-1-1");
		// Two photos are uploaded so the viewer has a second page to swipe to.
		upload(id, "1");
		upload(id, "1");
		login(me);
		Activity v = viewer(id);
		// The page label counts from 1, and the total is shown separately with a leading slash.
		assertEquals("1", text(v, R.id.zoom_photos_item_page));
		assertEquals("/2", text(v, R.id.zoom_photos_count));
		ViewPager pager = (ViewPager) v.findViewById(R.id.imageviewpager);
		// Changing the pager's item stands in for a swipe and must update the page label to "2".
		pager.setCurrentItem(1);
		assertEquals("2", text(v, R.id.zoom_photos_item_page));
		// On the owner's own photo the action panel starts VISIBLE; tapping the page toggles it.
		assertEquals(View.VISIBLE, v.findViewById(R.id.setphoto).getVisibility());
		pager.getChildAt(0).performClick();
		// The result of this wait is ignored; the assertion below decides.
		Ui.idle(1000, () -> v.findViewById(R.id.setphoto).getVisibility() != View.VISIBLE);
		assertEquals(View.INVISIBLE, v.findViewById(R.id.setphoto).getVisibility());
	}

	@Test
	public void myPhotoIsDeleted() throws Exception {
		String me = "ag" + (++n);
		String id = Ui.register(me, 1, "1990-1-1");
		upload(id, "1");
		upload(id, "1");
		login(me);
		Activity v = viewer(id);
		v.findViewById(R.id.deletephoto).performClick();
		// After the delete the total drops from "/2" to "/1", then the toast and the server's
		// count of one photo are checked.
		assertTrue(Ui.idle(10000, () -> "/1".equals(text(v, R.id.zoom_photos_count))));
		assertEquals(v.getString(R.string.photosuccess), toast());
		assertEquals(1, albums(id).getJSONObject(0).getJSONArray("photos").length());
	}

	@Test
	public void myPhotoBecomesMyIcon() throws Exception {
		String me = "ah" + (++n);
		String id = Ui.register(me, 1, "1990-1-1");
		upload(id, "1");
		login(me);
		Activity v = viewer(id);
		// Rewrites the first photo's URL so its _p part is _p0, the form the viewer loads. It then
		// builds the path where the app's HTTP cache keeps that URL: a folder named by the URL's
		// second-to-last character, and a file named cache_ followed by the URL-encoded URL.
		String url = albums(id).getJSONObject(0).getJSONArray("photos").getJSONObject(0).getString("url").replaceAll("_p\\d+", "_p0");
		File cached = new File(android.os.Environment.getExternalStorageDirectory(), "Android/data/" + v.getPackageName() + "/cache/http/"
				+ url.charAt(url.length() - 2) + "/cache_" + java.net.URLEncoder.encode(url, "UTF-8"));
		// The icon action is only pressed once the full image is on disk.
		assertTrue(Ui.idle(20000, cached::isFile));
		// Setting the icon starts the system crop action, whose OK result is then delivered back
		// to the viewer.
		v.findViewById(R.id.setphototoicon).performClick();
		Intent crop = started();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		picture("icon.jpg");
		shadowOf(v).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// Success is reported with the addfriend string, and the server's user/base record must
		// then point the icon under /img/icon/ followed by the user's id.
		assertTrue(Ui.idle(10000, () -> v.getString(R.string.addfriend).equals(toast())));
		assertTrue(api("user/base", "friendId=" + id).getJSONObject("data").getString("icon").contains("/img/icon/" + id));
	}
}
