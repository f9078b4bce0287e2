/*
 * Drives the composer through Robolectric, from signing in on the home screen to publishing and
 * seeing the result on the screen that opened it. Each step follows one chain: an activity is
 * built and set up, StandIn.settle runs the pending work, opened checks the next started intent
 * and turns it into the next screen, and returnResult hands a finished screen's result back to its
 * caller. All four tests share one StandIn, started before the first test and stopped after the
 * last. They also share the app.family system property, which some tests set to false and the
 * @After method clears. Gallery photos, microphone frames and camera files are written to disk by
 * the tests themselves before the app reads them.
 */
package com.bralanor.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralanor.amr.AmrRecorder;
import com.bralanor.home.activity.DTimeLineActivity;
import com.bralanor.home.activity.FeedActivity;
import com.bralanor.home.activity.HomeActivity;
import com.bralanor.home.activity.HomeWorkActivity;
import com.bralanor.home.activity.MultiPhotoBucketActivity;
import com.bralanor.home.activity.NewContainerActivity;
import com.bralanor.home.activity.SelectContacterActivity;
import com.bralanor.home.activity.StayWithActivity;
import com.bralanor.home.activity.VideoCaptureActivity;
import com.bralanor.utils.UpLoadQingNiuUtil;
import com.bralanor.view.RecorderVoiceDialog;
import com.cylavo.dto.v2.HomeResponseData;
import com.cylavo.network.sync.SyncService;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import org.apmem.tools.layouts.FlowLayout;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.imageio.ImageIO;

/** The composer (FeedActivity), its pickers and recorders, the media uploads, publishing. */
@RunWith(RobolectricTestRunner.class)
public class ComposerTest {

	/**
	 * StandIn.start runs once before the class's first test and stop once after its last, so
	 * whatever StandIn keeps lasts across all four tests.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		StandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		StandIn.stop();
	}

	/**
	 * Clears app.family after each test, so a test that sets it to false does not carry that into
	 * the next; tests that never set it run with it unset.
	 */
	@After
	public void parentApp() {
		System.clearProperty("app.family");
	}

	/**
	 * Settles StandIn once after setup, so work started while the activity was created has run
	 * before the caller inspects the screen.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		StandIn.settle();
		return screen;
	}

	/**
	 * getNextStartedActivity consumes the intent, so successive calls walk the started activities
	 * in order; when nothing was started it returns null and the call fails before the type check.
	 */
	private static <T extends Activity> T opened(Activity from, Class<T> type) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/**
	 * Delivers from's result to the caller: the request is from's own intent, and the code and
	 * data are what from set, so to's onActivityResult sees them.
	 */
	private static void returnResult(Activity to, Activity from) throws Exception {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		StandIn.settle();
	}

	/** Taps the menu item: its click listener, else onOptionsItemSelected. */
	private static void tapMenu(Activity activity, int id) throws Exception {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		RoboMenuItem item = (RoboMenuItem) menu.findItem(id);
		item.click();
		// peekNextStartedActivity does not consume the intent, so opened can still take it; when
		// the listener started nothing, the item is dispatched to onMenuItemSelected instead.
		if (shadowOf(activity).peekNextStartedActivity() == null) {
			activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		}
		StandIn.settle();
	}

	/** Signs in, taps the tile on the board of the home tab and opens the screen it leads to. */
	private static <T extends Activity> T tile(String user, int tab, String tileId, Class<T> type) throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, StandIn.signIn(user, "123456")).setup().get();
		StandIn.settle();
		// The tag follows FragmentPagerAdapter's naming, android:switcher:<pager id>:<position>,
		// so tab 1 is the pager's second page.
		ListView list = (ListView) home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.home_pager + ":" + tab).getView()
				.findViewById(android.R.id.list);
		// Every row whose HomeResponseData id matches is clicked and rows of other types are
		// skipped; if none match, nothing starts and opened fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof HomeResponseData && tileId.equals(((HomeResponseData) item).getId())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		return opened(home, type);
	}

	private static DTimeLineActivity timeline(String user) throws Exception {
		return tile(user, 1, "classTimeline", DTimeLineActivity.class);
	}

	private static FeedActivity compose(Activity timeline) throws Exception {
		tapMenu(timeline, R.id.home_action);
		return opened(timeline, FeedActivity.class);
	}

	private static void type(Activity activity, String text) {
		((EditText) activity.findViewById(R.id.input_text)).setText(text);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Looks the id up in either an activity or a view; the view found must be a TextView.
	 */
	private static String text(Object parent, int id) {
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/**
	 * Builds each row afresh with no recycled view and returns the first whose fav_text equals
	 * content, or null when none does; rows without fav_text are skipped.
	 */
	private static View row(Activity timeline, int listId, String content) {
		ListView list = (ListView) timeline.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.fav_text) != null && content.equals(text(row, R.id.fav_text))) {
				return row;
			}
		}
		return null;
	}

	/**
	 * The row view is built anew, not taken from the screen, so the click only counts through
	 * whatever the box's listener stores.
	 */
	private static void tick(Activity screen, int row, int box) {
		ListView list = (ListView) screen.findViewById(R.id.listview_select_contacter);
		list.getAdapter().getView(row, null, list).findViewById(box).performClick();
	}

	/** n photos in the phone's gallery (the media store). */
	private static void gallery(int n) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (int i = 0; i < n; i++) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + i + ".jpg");
			// Querying the inserted row's DATA column gives the path the media store assigned; no
			// file exists there until it is written below, hence the mkdirs.
			Cursor row = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			row.moveToFirst();
			File file = new File(row.getString(0));
			file.getParentFile().mkdirs();
			// Widths of 40 + i make each picture differ: with n = 10 they run from 40x30 to 49x30.
			ImageIO.write(new BufferedImage(40 + i, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
		}
	}

	private static void pickPhotos(FeedActivity feed, int n) throws Exception {
		// Item 0 of the attach sheet opens the multi-photo picker.
		feed.findViewById(R.id.action_send_camera).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		MultiPhotoBucketActivity picker = opened(feed, MultiPhotoBucketActivity.class);
		GridView grid = (GridView) picker.findViewById(R.id.photo_grid);
		// The first n grid cells are clicked in order, so n must not exceed the cells the gallery
		// provides.
		for (int i = 0; i < n; i++) {
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		}
		tapMenu(picker, R.id.m_ok);
		FlowLayout photos = (FlowLayout) feed.findViewById(R.id.attached_grid_images);
		// Settles up to 20 times, stopping as soon as the layout reports that every attachment has
		// finished loading.
		for (int i = 0; i < 20 && !photos.isFinishLoad(); i++) {
			StandIn.settle(); // the uploads
		}
	}

	@Test
	public void teacherPublishesNinePhotosFromTheClassTimeline() throws Exception {
		System.setProperty("app.family", "false");
		gallery(10);
		DTimeLineActivity timeline = timeline("teacher01");
		FeedActivity feed = compose(timeline);
		// Saving with no text and no attachments is refused with a toast.
		tapMenu(feed, R.id.action_save);
		assertEquals("消息内容不能为空.", toast());

		// Seeds the stored image token under the UpLoadQingNiuUtil preferences with a value the
		// assertion below expects to be replaced, so the two uploads must succeed with a new
		// token.
		feed.getSharedPreferences("UpLoadQingNiuUtil", 0).edit().putString("image", "expired").commit();
		pickPhotos(feed, 2);
		FlowLayout photos = (FlowLayout) feed.findViewById(R.id.attached_grid_images);
		assertEquals("uploaded with a new token", 2, photos.getAttachments().size());
		// Waits three seconds of wall-clock time before the second pick.
		Thread.sleep(3000);
		// With 2 photos attached, 9 - 2 = 7 more are allowed, so picking 8 shows the limit toast
		// and leaves 9 attachments in total.
		pickPhotos(feed, 8);
		assertEquals("最多只能选择7张照片", toast());
		assertEquals(9, photos.getAttachments().size());
		// With 9 attached, even the camera button is refused with a toast.
		feed.findViewById(R.id.action_send_camera).performClick();
		assertEquals("最多只能选择9张照片上传.", toast());
		type(feed, "今天的手工课");
		tapMenu(feed, R.id.action_save);
		assertEquals("发送成功", toast());
		returnResult(timeline, feed);
		// album_img_8 is the ninth image slot of the moment row, visible only when all nine photos
		// came through.
		View moment = row(timeline, R.id.favorite_lv, "今天的手工课");
		assertEquals("nine photos", View.VISIBLE, moment.findViewById(R.id.album_img_8).getVisibility());

		// the media URL serves the uploaded file
		File file = new File(photos.getAttachments().get(0).getLocalUrl());
		// Runs SyncService's upload directly with the first attachment's local file, key n1.jpg
		// and the image token now stored, then reads that key back from the media host and
		// compares the bytes with the file.
		Robolectric.buildIntentService(SyncService.class, new Intent(SyncService.FILE_UPLOAD)
				.putExtra("fileUrl", file.getPath()).putExtra("mediaType", "image").putExtra("key", "n1.jpg")
				.putExtra("token", UpLoadQingNiuUtil.getInstance(feed).getQingNiuToken("image"))).handleIntent();
		StandIn.settle();
		assertArrayEquals(Files.toByteArray(file), ByteStreams.toByteArray(new URL("http://media.example/n1.jpg")
				.openStream()));
	}

	@Test
	public void parentRepliesToAMomentAndMentionsTheTeacher() throws Exception {
		DTimeLineActivity timeline = timeline("parent01");
		ListView list = (ListView) timeline.findViewById(R.id.favorite_lv);
		// Position 1 of the timeline's list is taken as the moment; its text and comment count are
		// read first so the count after the reply can be compared.
		View item = list.getAdapter().getView(1, null, list);
		String moment = text(item, R.id.fav_text);
		int comments = Integer.parseInt(text(item, R.id.moment_action_comments_txt_num));
		item.findViewById(R.id.fav_listitem_image_top_review).performClick();
		FeedActivity reply = opened(timeline, FeedActivity.class);
		// new char[600] holds 600 NUL characters, each replaced by the same character, so 600 are
		// typed and the input keeps only its first 500.
		type(reply, new String(new char[600]).replace('\0', '好'));
		assertEquals("a reply holds 500 characters", 500, text(reply, R.id.input_text).length());

		type(reply, "谢谢老师");
		reply.findViewById(R.id.sns_tag_range).performClick();
		SelectContacterActivity contacts = opened(reply, SelectContacterActivity.class);
		ListView people = (ListView) contacts.findViewById(R.id.listview_select_contacter);
		assertEquals("the class's teacher and parents", 3, people.getCount());
		((EditText) contacts.findViewById(R.id.query)).setText("李");
		StandIn.settle();
		assertEquals(1, people.getCount());
		tick(contacts, 0, R.id.contactitem_select_cb);
		tapMenu(contacts, R.id.m_ok);
		returnResult(reply, contacts);
		// Returning from the contact picker inserts an @ mention of the ticked person into the
		// reply text.
		assertTrue(text(reply, R.id.input_text).contains("@李老师"));
		tapMenu(reply, R.id.action_save);
		assertEquals("发送成功", toast());
		// The timeline is rebuilt from its own intent so its list loads anew and the moment's
		// count includes the reply.
		timeline = start(DTimeLineActivity.class, timeline.getIntent());
		assertEquals(String.valueOf(comments + 1),
				text(row(timeline, R.id.favorite_lv, moment), R.id.moment_action_comments_txt_num));
	}

	/**
	 * Sets the chosen row's date to the start date currently shown plus days, so each call counts
	 * from the latest start: with start S, a call on the end row with 14 gives S + 14.
	 */
	private static void pickDate(Activity topic, int row, int days) throws Exception {
		Calendar day = Calendar.getInstance();
		day.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(text(topic, R.id.select_start_time_content)));
		day.add(Calendar.DAY_OF_MONTH, days);
		topic.findViewById(row).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the dialog's listener and any toast it posts have run before
		// the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void teacherPicksAHomeworkPeriodWithinItsRulesAndPublishesItToTwoClasses() throws Exception {
		System.setProperty("app.family", "false");
		Activity work = tile("teacher01", 1, "homework", HomeWorkActivity.class);
		tapMenu(work, R.id.home_action);
		NewContainerActivity topic = opened(work, NewContainerActivity.class);
		// An end one day before the start is refused, as is a start one day before the shown start
		// and a start 190 days after it.
		pickDate(topic, R.id.select_end_time, -1);
		assertEquals("结束时间不能早于开始时间", toast());
		pickDate(topic, R.id.select_start_time, -1);
		assertEquals("开始时间不能早于当天", toast());
		pickDate(topic, R.id.select_start_time, 190);
		assertEquals("开始时间往后不能超过6个月", toast());
		// Dates chain from the shown start S: start +10 gives S+10, end +14 gives S+24, and start
		// -10 brings the start back to S, so saving the 24-day range is refused; end +15 then
		// gives exactly 15 days, 1,296,000,000 ms, which is accepted.
		pickDate(topic, R.id.select_start_time, 10);
		pickDate(topic, R.id.select_end_time, 14);
		pickDate(topic, R.id.select_start_time, -10);
		tapMenu(topic, R.id.home_action);
		assertEquals("时间范围的选择不能超过半个月", toast());
		pickDate(topic, R.id.select_end_time, 15);
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals("fifteen days are allowed", 15 * 86400000L, date.parse(text(topic, R.id.select_end_time_content)).getTime()
				- date.parse(text(topic, R.id.select_start_time_content)).getTime());
		// End +7 leaves a 7-day range, which reaches the composer as startTime and endTime extras
		// 604,800 apart, that is, seconds.
		pickDate(topic, R.id.select_end_time, 7);
		tapMenu(topic, R.id.home_action);

		FeedActivity feed = opened(topic, FeedActivity.class);
		assertEquals(7 * 86400, Long.parseLong(feed.getIntent().getStringExtra("endTime"))
				- Long.parseLong(feed.getIntent().getStringExtra("startTime")));
		type(feed, "观察月亮的变化");
		// Homework with text but no scope is refused until a scope is picked.
		tapMenu(feed, R.id.action_save);
		assertEquals("请选择可选范围", toast());
		feed.findViewById(R.id.add_contact).performClick();
		StayWithActivity scope = opened(feed, StayWithActivity.class);
		// The scope screen lists 3 entries; ticking rows 0 and 1 brings back the two class names
		// joined by a comma and a space.
		assertEquals("not the only-@ circle", 3,
				((ListView) scope.findViewById(R.id.listview_select_contacter)).getCount());
		tick(scope, 0, R.id.chk_stay_with_contacter);
		tick(scope, 1, R.id.chk_stay_with_contacter);
		tapMenu(scope, R.id.m_ok);
		returnResult(feed, scope);
		assertEquals("大一班, 中二班", text(feed, R.id.with_who_tv));
		tapMenu(feed, R.id.action_save);
		assertEquals("发送成功", toast());
		// The homework list is read on the screen that started the flow, and position 1 must carry
		// the new title.
		ListView list = (ListView) work.findViewById(R.id.list_lv);
		assertEquals("观察月亮的变化", text(list.getAdapter().getView(1, null, list), R.id.home_work_title));
	}

	@Test
	public void parentPostsAVoiceClipThenAVideo() throws Exception {
		// External storage is reported as mounted, and StatFs on its directory sees 9999 blocks in
		// total, free and available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 9999, 9999, 9999);
		DTimeLineActivity timeline = timeline("parent01");
		FeedActivity feed = compose(timeline);
		feed.findViewById(R.id.action_send_audio).performClick();
		RecorderVoiceDialog dialog = (RecorderVoiceDialog) ShadowDialog.getLatestDialog();
		View hold = dialog.findViewById(R.id.voice_search_start_btn);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// ACTION_DOWN on the hold button starts recording; the private recorder field is read by
		// reflection to learn which file it writes.
		Field recorder = RecorderVoiceDialog.class.getDeclaredField("recorder");
		recorder.setAccessible(true);
		// the microphone: 3 s of AMR frames (mode 0, 13 bytes, 20 ms each)
		FileOutputStream amr = new FileOutputStream(((AmrRecorder) recorder.get(dialog)).outputFileName());
		// At the comment's 13 bytes a frame, 2000 bytes are 153 whole frames, 3.06 s at 20 ms
		// each, which the label expects to show as 3".
		amr.write(new byte[2000]);
		amr.close();
		// The press is held for 2.1 s of wall-clock time before ACTION_UP releases it.
		Thread.sleep(2100);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		StandIn.settle();
		assertEquals("3\"", text(feed, R.id.audio_paly));
		tapMenu(feed, R.id.action_save);
		assertEquals("发送成功", toast());

		// A second composer is opened from the same timeline for the video post.
		feed = compose(timeline);
		feed.findViewById(R.id.action_send_video).performClick();
		// Item 1 of the video sheet opens VideoCaptureActivity; the file named by its EXTRA_OUTPUT
		// extra is filled between the two taps on the record control, and recorder_next then
		// finishes the capture.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		VideoCaptureActivity camera = opened(feed, VideoCaptureActivity.class);
		camera.findViewById(R.id.recorder_surface_state).performClick();
		FileOutputStream mp4 = new FileOutputStream(camera.getIntent().getStringExtra(MediaStore.EXTRA_OUTPUT));
		mp4.write(new byte[2048]); // the camera
		mp4.close();
		camera.findViewById(R.id.recorder_surface_state).performClick();
		camera.findViewById(R.id.recorder_next).performClick();
		returnResult(feed, camera);
		type(feed, "运动会的录像");
		tapMenu(feed, R.id.action_save);
		// The composer's result goes back to the timeline, whose row for the post must show the
		// video marker.
		returnResult(timeline, feed);
		assertEquals(View.VISIBLE, row(timeline, R.id.favorite_lv, "运动会的录像").findViewById(R.id.image_video)
				.getVisibility());
	}
}
