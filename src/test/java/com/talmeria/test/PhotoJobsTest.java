/*
 * Robolectric tests that drive a shop's photo album, its upload screen and two full-screen image
 * viewers through the app's own views, against the test server run by the base steps. Before each
 * test, external storage is mounted, a fake media provider is registered and six pictures are
 * written into the DCIM camera folder. The helpers header, send, list, photos and grid find the
 * shop id, put photos on the server and read back what each album tab shows. The helpers upload,
 * leave and back move one PhotoActivity controller through stop and restart, so pick, shoot and
 * name can visit the picker, the camera and the cut screen. The static Media.data is the only
 * state the camera helper shares with the provider.
 */
package com.talmeria.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.comm.PullListView;
import com.talmeria.dianping.R;
import com.talmeria.main.zmit2.bean.MerchantBean;
import com.talmeria.main.zmit2.bean.PhotoBean;
import com.talmeria.main.zmit2.comment.CutAcitvity;
import com.talmeria.main.zmit2.comment.IconActivity;
import com.talmeria.main.zmit2.comment.ImageDetailsActivity;
import com.talmeria.main.zmit2.comment.MerchantInfoActivity;
import com.talmeria.main.zmit2.comment.PhotoActivity;
import com.talmeria.main.zmit2.comment.WatchIconActivity;
import com.talmeria.main.zmit2.register.LoginActivity;
import com.talmeria.main.zmit2.wt.ImageGridActivity;
import com.talmeria.model.LogicProxy;
import com.talmeria.server.ReplacementServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A merchant's album, uploading photos, the full-screen viewers. */
public class PhotoJobsTest extends ShopSteps {

	/** Stands in for the device's media store: the camera's new picture is the file at {@link #data}. */
	public static class Media extends ContentProvider {
		/**
		 * Set by shoot before the camera result is delivered. Being static, it keeps its last
		 * value across tests until the next shoot overwrites it.
		 */
		static String data;

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Nothing is stored: every insert answers with the given Uri plus a last segment of 1,
			// so each caller receives the same row Uri.
			return Uri.withAppendedPath(uri, "1");
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// The Uri, projection, selection and order are ignored. Every query yields one row
			// whose single DATA column holds data, or null if no shot has been set yet.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {data});
			return c;
		}

		/**
		 * Returning true marks the provider as created. The other operations report no MIME type
		 * and zero rows changed.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	/**
	 * The DCIM/Camera folder under the fake external storage. It is filled in device, is where
	 * shoot's pictures go, and is emptied and deleted by the viewer test.
	 */
	private File camera;

	@Before
	public void device() throws IOException {
		// Mounted first, because later steps resolve folders on external storage, and the refusal
		// test switches the state to removed and back.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// On a device the public folders lie on the external storage.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		// Registered under the authority media, the same authority MediaStore Uris use, so
		// resolver calls on those Uris reach Media.
		Robolectric.setupContentProvider(Media.class, "media");
		camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		// Writes p0.jpg, p1.png, p2.jpg, p3.png, p4.jpg and p5.png, all 300×100. Six pictures are
		// enough for pick(ctl, 6) to ask for one more than the upload screen accepts.
		for (int i = 0; i < 6; i++) {
			picture(new File(camera, "p" + i + (i % 2 == 0 ? ".jpg" : ".png")), 300, 100);
		}
	}

	private static File picture(File f, int w, int h) throws IOException {
		// mkdirs reports false when the folder already exists; the result is ignored, so repeated
		// calls are harmless.
		f.getParentFile().mkdirs();
		// The format follows the extension: .png gives PNG and any other name gives JPEG. The new
		// image is all black because a fresh BufferedImage starts with zeroed pixels.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), f.getName().endsWith(".png") ? "png" : "jpg", f);
		return f;
	}

	/** Taps the merchant's header (its album); returns the shop id that the album's Intent carries. */
	private int header(MerchantInfoActivity m) {
		click(m, R.id.rl_img_top);
		// Peek leaves the Intent queued, so follow or getNextStartedActivity can still take it
		// afterwards, as the tests do after calling header.
		return ((MerchantBean) shadowOf(m).peekNextStartedActivity().getSerializableExtra("bean")).getShop_id();
	}

	/** Puts a photo in the shop's album through the app's own upload call. */
	private static void send(int shop, File pic, String type, String name) throws Exception {
		// The assertion requires the server's result field to be 1. Any other value fails the
		// calling test at this upload.
		JSONObject r = new LogicProxy().wtSendUserImage("uploadPhotos", shop, type, name, "lihai", pic.getPath());
		assertEquals(1, r.getInt("result"));
	}

	private static PullListView list(IconActivity icon, int tab) {
		// The tag has the form android:switcher:<pager id>:<position>, which FragmentPagerAdapter
		// gives its pages. The tests use 0 for all photos, 1 for dishes and 2 for the environment.
		// The page's fragment must already exist, or this call throws.
		return (PullListView) icon.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.icon_pager + ":" + tab).getView().findViewById(R.id.pulllistview);
	}

	private static List<PhotoBean> photos(IconActivity icon, int tab) {
		List<PhotoBean> out = new ArrayList<>();
		// The count is read once at call time, so callers poll with waitUntil until a load fills
		// the adapter.
		ListAdapter a = PersonalJobsTest.cells(list(icon, tab));
		for (int i = 0; i < a.getCount(); i++) {
			out.add((PhotoBean) a.getItem(i));
		}
		return out;
	}

	/** Names of the photos a tab's grid holds. */
	private static List<String> grid(IconActivity icon, int tab) {
		List<String> out = new ArrayList<>();
		for (PhotoBean p : photos(icon, tab)) {
			out.add(p.getImg_name());
		}
		return out;
	}

	/** A finger drags a view's content from right to left. */
	private static void swipeLeft(View v) {
		// For a view 1000 px wide, the finger goes down at x=900, moves eight times 10 ms apart to
		// 800, 700 … 100, and lifts at 100 at t+90. The finger stays at half the view's height
		// throughout.
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f, w = v.getWidth();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
	}

	private static View withText(View root, String text) {
		// Depth-first search in child order: the first TextView whose whole text matches wins. If
		// no view matches, the result is null.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = withText(((ViewGroup) root).getChildAt(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	private ActivityController<PhotoActivity> upload(Activity from) {
		// Taking the Intent removes it from the queue. The same Intent is passed on, so
		// PhotoActivity sees the extras the caller put in it.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), next.getComponent().getClassName());
		// setup runs create, start, resume and makes the screen visible before any helper taps it.
		return Robolectric.buildActivity(PhotoActivity.class, next).setup();
	}

	/** The upload screen goes behind the screen it started. */
	private <T extends Activity> T leave(ActivityController<PhotoActivity> ctl, Class<T> next) {
		// Pause and stop put the upload screen in the state it has when another screen covers it.
		// follow then reads the Intent it started.
		ctl.pause().stop();
		return follow(ctl.get(), next);
	}

	/** The upload screen comes back to the front, with a result when one was asked for. */
	private void back(ActivityController<PhotoActivity> ctl, Intent request, int code, Intent data) {
		// The result is delivered between restart and resume, the same order the platform uses.
		// receiveResult needs the request Intent the screen itself started.
		ctl.restart();
		if (request != null) {
			shadowOf(ctl.get()).receiveResult(request, code, data);
		}
		ctl.resume();
		// Lets the work posted while resuming run, so the gallery reflects the result before the
		// caller checks it.
		idle();
	}

	private static Gallery gallery(PhotoActivity p) {
		return (Gallery) p.findViewById(R.id.gly_img);
	}

	/** Taps the gallery's trailing add cell and returns the popup it opens. */
	private View addCell(PhotoActivity p) {
		Gallery g = gallery(p);
		// The last position is the add cell. A fresh view for it is built and clicked, then
		// pending work runs before the popup is read.
		g.getAdapter().getView(g.getAdapter().getCount() - 1, null, g).performClick();
		idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** 相册: the first folder, its first n pictures, 完成. */
	private void pick(ActivityController<PhotoActivity> ctl, int n) {
		// The pic button in the popup opens the picture picker.
		addCell(ctl.get()).findViewById(R.id.pic).performClick();
		ImageGridActivity grid = leave(ctl, ImageGridActivity.class);
		((ListView) grid.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		GridView g = (GridView) grid.findViewById(R.id.image_grid);
		// Selects cells 0 to n-1 of the first folder. With n=6 this reaches p5.
		for (int i = 0; i < n; i++) {
			g.performItemClick(null, i, i);
		}
		click(grid, R.id.submit);
		// The picker must close itself on submit. No result is delivered because the upload screen
		// is resumed without a request.
		assertTrue(grid.isFinishing());
		back(ctl, null, 0, null);
	}

	/** 拍照: the camera leaves its picture at path. */
	private void shoot(ActivityController<PhotoActivity> ctl, String path) {
		addCell(ctl.get()).findViewById(R.id.photo).performClick();
		// Stopping before reading the Intent matches the camera covering the screen.
		ctl.pause().stop();
		Intent shot = shadowOf(ctl.get()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// Must be set before the result arrives, because the provider query answers with this
		// path.
		Media.data = path;
		back(ctl, shot, Activity.RESULT_OK, null);
	}

	/** Taps a picked photo and gives it a type and a name. */
	private void name(ActivityController<PhotoActivity> ctl, int index, int type, String name) {
		// Opens the cut screen for the photo at that gallery position.
		gallery(ctl.get()).performItemClick(null, index, index);
		CutAcitvity cut = leave(ctl, CutAcitvity.class);
		// type is the view id of a type button, such as R.id.dis or R.id.env.
		click(cut, type);
		((EditText) cut.findViewById(R.id.name_input)).setText(name);
		click(cut, R.id.submit);
		// The cut screen's own Intent serves as the request, and its result code and data are
		// handed back to the upload screen.
		back(ctl, cut.getIntent(), shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
	}

	private static int width(ImageView v) {
		Drawable d = v.getDrawable();
		// Returns -1 until a BitmapDrawable is set, so waits keep polling until a decoded image of
		// the expected width arrives.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	@Test
	public void albumPagesPhotosByTypeAndOpensTheViewer() throws Exception {
		logIn();
		MerchantInfoActivity m = openShop(HUTONG);
		File pic = picture(new File(app().getCacheDir(), "x.jpg"), 300, 100);
		int shop = header(m);
		// Ten dish photos and one environment photo give eleven, one more than the ten the first
		// page shows.
		for (int i = 0; i < 10; i++) {
			send(shop, pic, "dish", "Dish" + i);
		}
		send(shop, pic, "env", "Hall");
		IconActivity icon = follow(m, IconActivity.class);
		waitUntil("first page", () -> grid(icon, 0).size() == 10);
		// Hall, the last upload, is listed first, and the footer's second page brings Dish0, the
		// first upload, as the eleventh entry.
		assertEquals("Hall", grid(icon, 0).get(0));
		list(icon, 0).footerView.performClick();
		waitUntil("second page", () -> grid(icon, 0).size() == 11);
		assertEquals("Dish0", grid(icon, 0).get(10));
		waitUntil("dish tab", () -> grid(icon, 1).size() == 10);
		assertFalse(grid(icon, 1).contains("Hall"));
		// Tapping the tab label creates the environment page, which tab 2 needs before it can be
		// read.
		withText(icon.getWindow().getDecorView(), "环境").performClick();
		waitUntil("environment tab", () -> grid(icon, 2).equals(Arrays.asList("Hall")));

		// The first image cell of the environment tab is Hall's.
		list(icon, 2).findViewById(R.id.image_rela).performClick();
		ImageDetailsActivity viewer = follow(icon, ImageDetailsActivity.class);
		assertEquals("Hall", text(viewer, R.id.name));
	}

	@Test
	public void albumTabsThatFailedToLoadLoadFromTheirFooter() throws Exception {
		MerchantInfoActivity m = openShop(HUTONG);
		int shop = header(m);
		// A one-element array lets the lambda assign the screen that the code after it reads.
		final IconActivity[] icon = new IconActivity[1];
		whileServerDown(() -> {
			icon[0] = follow(m, IconActivity.class);
			withText(icon[0].getWindow().getDecorView(), "环境").performClick();
			// One failure toast is expected from each of the three tabs.
			waitUntil("three tabs failed", () -> ShadowToast.shownToastCount() == 3);
		});
		logIn(); // the restarted server starts without sessions
		File pic = picture(new File(app().getCacheDir(), "x.jpg"), 300, 100);
		send(shop, pic, "dish", "Dumplings");
		send(shop, pic, "env", "Hall");
		// Each failed tab loads again from its footer once the server answers.
		list(icon[0], 1).footerView.performClick();
		waitUntil("dish tab", () -> grid(icon[0], 1).equals(Arrays.asList("Dumplings")));
		list(icon[0], 2).footerView.performClick();
		waitUntil("environment tab", () -> grid(icon[0], 2).equals(Arrays.asList("Hall")));
	}

	@Test
	public void albumLeftWhileLoadingStaysQuiet() throws Exception {
		MerchantInfoActivity m = openShop(HUTONG);
		header(m);
		// This works because header only peeked, leaving the album Intent queued.
		Intent album = shadowOf(m).getNextStartedActivity();
		whileServerHangs(3, () -> {
			ActivityController<IconActivity> ctl = Robolectric.buildActivity(IconActivity.class, album).setup();
			withText(ctl.get().getWindow().getDecorView(), "环境").performClick();
			idle();
			// The screen is destroyed while its requests still hang. The test then expects no
			// toast.
			ctl.pause().stop().destroy();
		});
		assertEquals(null, toast());
	}

	@Test
	public void uploadPhotosFromTheAlbumAndTheCamera() throws Exception {
		logIn();
		MerchantInfoActivity m = openShop(HUTONG);
		click(m, R.id.photo_bottom);
		ActivityController<PhotoActivity> ctl = upload(m);
		PhotoActivity p = ctl.get();
		pick(ctl, 1);
		// A gallery count of 2 means one picked photo plus the add cell.
		waitUntil("picked photo", () -> gallery(p).getAdapter().getCount() == 2);
		// a shot over 1 MiB, which the app shrinks into its image cache first
		File shot = picture(new File(camera, "shot.jpg"), 300, 100);
		// Appends 1 << 20 zero bytes (1,048,576), so the file exceeds 1 MiB whatever the image
		// itself weighs.
		Files.write(shot.toPath(), new byte[1 << 20], StandardOpenOption.APPEND);
		shoot(ctl, shot.getPath());
		// Three cells: the picked photo, the shot and the add cell.
		assertEquals(3, gallery(p).getAdapter().getCount());
		name(ctl, 0, R.id.dis, "Dumplings");
		name(ctl, 1, R.id.env, "Courtyard");
		click(p, R.id.fabu);
		waitUntil("published", () -> p.isFinishing());
		assertTrue(toast(), toast().startsWith("上传图片成功"));

		click(m, R.id.rl_img_top);
		IconActivity icon = follow(m, IconActivity.class);
		waitUntil("album", () -> grid(icon, 0).size() == 2);
		// The expected order puts Courtyard, named for gallery position 1, before Dumplings.
		assertEquals(Arrays.asList("Courtyard", "Dumplings"), grid(icon, 0));
		waitUntil("dish tab", () -> grid(icon, 1).equals(Arrays.asList("Dumplings")));
	}

	@Test
	public void uploadRefusesNoPhotosASixthAndOtherFiles() {
		logIn();
		MerchantInfoActivity m = openShop(HUTONG);
		click(m, R.id.photo_bottom);
		ActivityController<PhotoActivity> ctl = upload(m);
		PhotoActivity p = ctl.get();
		click(p, R.id.fabu);
		assertEquals("您还没有添加过任何照片", toast());
		// The .gif path is never written.
		shoot(ctl, new File(camera, "shot.gif").getPath());
		assertEquals("选择图片文件不正确", toast());
		// With storage removed, the camera button shows a toast instead of starting the camera.
		// Storage is mounted again before the picker is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		addCell(p).findViewById(R.id.photo).performClick();
		assertEquals("内存卡不存在", toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		pick(ctl, 6);
		assertEquals("最多只能选择5张图片！", toast());
		// Five photos were kept plus the add cell, giving six cells.
		waitUntil("five photos", () -> gallery(p).getAdapter().getCount() == 6);
		// Resetting makes the next toast check see only the toast raised by the tap below.
		ShadowToast.reset();
		Gallery g = gallery(p);
		// Position 5 is the add cell once five photos are held.
		g.getAdapter().getView(5, null, g).performClick();
		assertEquals("最多只能选择5张图片！", toast());
	}

	@Test
	public void uploadAsksForLoginAndKeepsPicksUntilLeft() throws Exception {
		// Not logged in yet, so the album's photo button leads to the login screen.
		MerchantInfoActivity m = openShop(HUTONG);
		header(m);
		IconActivity icon = follow(m, IconActivity.class);
		click(icon, R.id.icon_photo);
		follow(icon, LoginActivity.class);
		logIn();

		click(icon, R.id.icon_photo);
		ActivityController<PhotoActivity> ctl = upload(icon);
		pick(ctl, 2);
		waitUntil("two photos", () -> gallery(ctl.get()).getAdapter().getCount() == 3);
		click(ctl.get(), R.id.cancel);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains("是否放弃已选择的照片？"));
		// Declining in the dialog keeps the upload screen open. The back key then closes it.
		ask.findViewById(R.id.dialog_cancel).performClick();
		assertFalse(ctl.get().isFinishing());
		ctl.get().onBackPressed();
		assertTrue(ctl.get().isFinishing());

		click(icon, R.id.icon_photo);
		ActivityController<PhotoActivity> again = upload(icon);
		// A new upload screen shows only its add cell, so the earlier picks were not kept.
		assertEquals(1, gallery(again.get()).getAdapter().getCount());
		pick(again, 1);
		waitUntil("picked again", () -> gallery(again.get()).getAdapter().getCount() == 2);
		// The server restarts on its address and forgets the session.
		int port = server.port();
		server.stop();
		server = ReplacementServer.start(port);
		click(again.get(), R.id.fabu);
		waitUntil("refused", () -> "用户未登录".equals(toast()));
		follow(again.get(), LoginActivity.class);
	}

	@Test
	public void viewerSwipesLoadsTheLargeImageAndSavesIt() throws Exception {
		logIn();
		File noodles = picture(new File(app().getCacheDir(), "a.jpg"), 300, 100);
		MerchantInfoActivity m = openShop(HUTONG);
		int shop = header(m);
		send(shop, noodles, "dish", "Noodles");
		// Garden is uploaded last at 260 px wide, so a width of 260 shows it is the image loaded
		// first.
		send(shop, picture(new File(app().getCacheDir(), "b.jpg"), 260, 120), "env", "Garden");
		IconActivity icon = follow(m, IconActivity.class);
		waitUntil("album", () -> grid(icon, 0).size() == 2);
		list(icon, 0).findViewById(R.id.image_rela).performClick();
		ImageDetailsActivity viewer = follow(icon, ImageDetailsActivity.class);
		ViewGroup pager = (ViewGroup) viewer.findViewById(R.id.view_pager);
		TextView name = (TextView) viewer.findViewById(R.id.name);
		assertEquals("Garden", name.getText().toString());
		// Pages are the pager's children. Page 0 is Garden's and page 1, reached by the swipe, is
		// Noodles'.
		waitUntil("large image", () -> width((ImageView) pager.getChildAt(0).findViewById(R.id.imageView1)) == 260);
		swipeLeft(pager);
		waitUntil("next photo", () -> "Noodles".equals(name.getText().toString()));
		waitUntil("its large image", () -> width((ImageView) pager.getChildAt(1).findViewById(R.id.imageView1)) == 300);

		// Clears the six pictures from device so the saved file is the only one left afterwards.
		for (File f : camera.listFiles()) {
			f.delete();
		}
		camera.delete();
		click(viewer, R.id.down);
		// With the camera folder gone, saving shows a failure toast.
		waitUntil("no folder", () -> "保存失败".equals(toast()));
		camera.mkdirs();
		click(viewer, R.id.down);
		waitUntil("saved", () -> "保存成功".equals(toast()));
		File[] saved = camera.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().startsWith("unknownspace"));
		// The saved file must match the bytes of the uploaded Noodles file exactly.
		assertArrayEquals(Files.readAllBytes(noodles.toPath()), Files.readAllBytes(saved[0].toPath()));
	}

	@Test
	public void watchIconShowsTheImageItIsGiven() throws Exception {
		logIn();
		MerchantInfoActivity m = openShop(HUTONG);
		send(header(m), picture(new File(app().getCacheDir(), "x.jpg"), 300, 100), "dish", "Noodles");
		IconActivity icon = follow(m, IconActivity.class);
		waitUntil("album", () -> grid(icon, 0).size() == 1);
		String url = photos(icon, 0).get(0).getUrl();
		// Nothing in the app starts this viewer; it is opened as its extra says, with a full image URL.
		Intent intent = new Intent(app(), WatchIconActivity.class).putExtra("iconUrl", url.substring(0, url.indexOf("_nail")));
		WatchIconActivity watch = open(WatchIconActivity.class, intent);
		ImageView image = (ImageView) watch.findViewById(R.id.imageView1);
		waitUntil("image", () -> width(image) == 300);
		// Tapping the image closes the viewer.
		image.performClick();
		assertTrue(watch.isFinishing());
	}
}
