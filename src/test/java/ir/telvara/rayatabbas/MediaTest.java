/*
 * Exercises the media screens and two FanoosHelper calls against stub media files: the full-image
 * viewers, the audio and video players, saving every attachment, and sharing an image. Each test
 * mounts external storage first, and saved files are looked for under RayatAbbas/ there. keep
 * copies a stub file into that place, so a screen treats it as already saved. Playback runs on
 * ShadowMediaPlayer media info registered per data source, and time passes only when the main
 * looper's clock is advanced, so elapsed times are exact. toasted accepts a plain toast or one
 * built on the custom toast layout.
 */
package ir.telvara.rayatabbas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import ir.telvara.rayatabbas.help.FanoosHelper;
import ir.telvara.rayatabbas.help.ImagesCache;
import ir.telvara.rayatabbas.items.AttachmentItems;

/** Jobs 14 to 18 and FanoosHelper.ShareImage of job 20. */
public class MediaTest extends ScreenTest {
	static final String UPLOADS = BrowseTest.UPLOADS;

	@Before
	public void mountStorage() {
		// Saving and the saved-file checks need external storage to report as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// players fall into their error state on a wrong call, as on a device
		System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
	}

	File saved(String name) {
		// Where a screen writes a saved file: RayatAbbas/<name> under external storage.
		return new File(Environment.getExternalStorageDirectory(), "RayatAbbas/" + name);
	}

	File keep(String name) throws Exception {
		File file = saved(name);
		// The folder may not exist yet. Files.copy also throws if the target file is already
		// there.
		file.getParentFile().mkdirs();
		Files.copy(new File("stubs/media/" + name).toPath(), file.toPath());
		return file;
	}

	/** Whether any toast so far, plain or FanoosToast's, showed the text. */
	boolean toasted(int text) {
		// showedToast sees plain text toasts. The loop also checks toasts with a custom view
		// through their toast_text_1 field, and |= keeps any earlier match.
		boolean shown = ShadowToast.showedToast(string(text));
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			shown |= toast.getView() != null && string(text).equals(
					((TextView) toast.getView().findViewById(R.id.toast_text_1)).getText().toString());
		}
		return shown;
	}

	/** The intent inside the chooser that the screen started last. */
	Intent chosen() {
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Unwraps the chooser so the real share or view intent can be checked.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Taps save, checks the progress dialog, and lets the download finish. */
	void save(Activity screen, int button) throws InterruptedException {
		screen.findViewById(button).performClick();
		// A progress dialog shows during the download and is hidden once settle lets the download
		// finish.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Share says save_pls until save has written the file; then it offers the saved file. */
	void saveThenShare(Activity screen, String name) throws InterruptedException {
		// Sharing before the file is saved only gives the save_pls toast.
		screen.findViewById(R.id.btnshre).performClick();
		assertTrue(toasted(R.string.save_pls));
		save(screen, R.id.btnsave);
		assertTrue(toasted(R.string.file_down_comp));
		// The saved file must be as long as the stub it was downloaded from.
		assertTrue(saved(name).length() == new File("stubs/media/" + name).length());
		screen.findViewById(R.id.btnshre).performClick();
		Intent share = chosen();
		assertEquals("image/*", share.getType());
		assertEquals(Uri.fromFile(saved(name)), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	Bitmap shown(ImageView view) {
		// null while nothing is shown yet, which is what the settle conditions wait on.
		return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void fullImageIsDownloadedScaledCachedSavedAndShared() throws Exception {
		String url = UPLOADS + "tall.jpg";
		ImageFullActivity screen = open(ImageFullActivity.class, extras("url", url));
		ImageView image = (ImageView) screen.findViewById(R.id.imgDisplay);
		settle(() -> shown(image) != null);
		// Checks the shown size after the screen's scaling, 512 by 2560. The same bitmap is also
		// stored in ImagesCache under the image URL.
		assertEquals(512, shown(image).getWidth());
		assertEquals(2560, shown(image).getHeight());
		assertEquals(shown(image), ImagesCache.getInstance().getImageFromWarehouse(url));
		saveThenShare(screen, "tall.jpg");

		ImageFullActivity again = open(ImageFullActivity.class, extras("url", url));
		// On a second open the cached bitmap is shown at once, and task1 stays null because no
		// download is started.
		assertNull(again.task1);
		assertEquals(shown(image), shown((ImageView) again.findViewById(R.id.imgDisplay)));
	}

	@Test
	public void picassoCopyShowsSavesAndShares() throws Exception {
		CopyOfImageFullActivity screen = open(CopyOfImageFullActivity.class, extras("url", UPLOADS + "ceremony.jpg"));
		ImageView image = (ImageView) screen.findViewById(R.id.imgDisplay);
		settle(() -> shown(image) != null);
		// 320x200 fits inside 800x600 as 800x500
		assertEquals(800, shown(image).getWidth());
		assertEquals(500, shown(image).getHeight());
		saveThenShare(screen, "ceremony.jpg");
	}

	@Test
	public void audioStreamsPlaysPausesAndShowsItsTimes() throws Exception {
		String url = UPLOADS + "noha.mp3";
		// Registers a 125000 ms track for the remote URL. Without media info, preparing this
		// source would fail.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(125000, 0));
		PlayMp3Activity screen = open(PlayMp3Activity.class, extras("url", url));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.button2).getVisibility());
		// While the file is unsaved, save is shown and share is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.btnshre).getVisibility());
		Button play = (Button) screen.findViewById(R.id.button1);
		play.performClick();
		// The label switches to pause as soon as play is pressed, before preparing finishes.
		assertEquals(string(R.string.pause_audio), play.getText().toString());
		settle();
		// The seek bar's maximum is the duration in milliseconds. 125000 ms is 125 seconds, so the
		// total shows as 02:05.
		assertEquals(125000, ((SeekBar) screen.findViewById(R.id.seekBar1)).getMax());
		assertEquals("02:05", ((TextView) screen.findViewById(R.id.textTotalTime)).getText().toString());
		assertEquals("00:00", elapsedAfter(screen, 0));
		// Elapsed time shows whole seconds, so 3100 ms reads 00:03.
		assertEquals("00:03", elapsedAfter(screen, 3100));
		play.performClick();
		assertEquals(string(R.string.play_audio), play.getText().toString());
		// While paused, another 3000 ms leaves the elapsed time at 00:03.
		assertEquals("00:03", elapsedAfter(screen, 3000));

		save(screen, R.id.button2);
		assertTrue(saved("noha.mp3").exists());
		PlayMp3Activity again = open(PlayMp3Activity.class, extras("url", url));
		assertTrue(toasted(R.string.file_exist));
		// Once saved, reopening gives the file_exist toast and hides save. The local copy has its
		// own media info, a 61000 ms track, which shows as 01:01.
		assertEquals(View.GONE, again.findViewById(R.id.button2).getVisibility());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(again, Uri.fromFile(saved("noha.mp3"))),
				new ShadowMediaPlayer.MediaInfo(61000, 0));
		again.findViewById(R.id.button1).performClick();
		settle();
		assertEquals("01:01", ((TextView) again.findViewById(R.id.textTotalTime)).getText().toString());
		again.findViewById(R.id.btnshre).performClick();
		assertEquals(Uri.fromFile(saved("noha.mp3")), chosen().getParcelableExtra(Intent.EXTRA_STREAM));
	}

	String elapsedAfter(PlayMp3Activity screen, int millis) {
		// Advances the main looper's clock, so the screen's timed updates run, and then reads the
		// elapsed text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return ((TextView) screen.findViewById(R.id.textElapsedTime)).getText().toString();
	}

	@Test
	public void audioPlaysAgainAfterLeavingTheScreenOrReachingTheEnd() throws Exception {
		String url = UPLOADS + "noha.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// A controller is used so the test can drive pause and resume on the screen.
		ActivityController<PlayMp3Activity> controller = Robolectric.buildActivity(PlayMp3Activity.class, extras("url", url)).setup();
		PlayMp3Activity screen = controller.get();
		Button play = (Button) screen.findViewById(R.id.button1);
		play.performClick();
		settle();
		// A 5000 ms track is used so that playing to the end fits in one test.
		assertEquals("00:02", elapsedAfter(screen, 2100));
		controller.pause().resume();
		// After pause and resume, the button is back to play.
		assertEquals(string(R.string.play_audio), play.getText().toString());
		play.performClick();
		settle();
		// Playing again restarts from the beginning: 1100 ms reads 00:01.
		assertEquals("00:01", elapsedAfter(screen, 1100));
		elapsedAfter(screen, 6000);
		// 6000 ms passes the end of the 5 second track, and the label returns to play on its own.
		assertEquals(string(R.string.play_audio), play.getText().toString());
		play.performClick();
		settle();
		assertEquals(string(R.string.pause_audio), play.getText().toString());
		// A play after reaching the end starts from 00:00 again.
		assertEquals("00:02", elapsedAfter(screen, 2100));
	}

	@Test
	public void audioThatCannotBePreparedGoesBackToPlay() throws Exception {
		keep("noha.mp3");
		// the saved copy has no media info, so it can't be played
		PlayMp3Activity screen = open(PlayMp3Activity.class, extras("url", UPLOADS + "noha.mp3"));
		Button play = (Button) screen.findViewById(R.id.button1);
		play.performClick();
		settle();
		// A saved copy that cannot be prepared gives try_later and sets the label back to play.
		assertEquals(string(R.string.try_later), toast());
		assertEquals(string(R.string.play_audio), play.getText().toString());

		// Offline, with no saved copy of majlis.mp3, pressing play also ends with the play label.
		offline();
		screen = open(PlayMp3Activity.class, extras("url", UPLOADS + "majlis.mp3"));
		play = (Button) screen.findViewById(R.id.button1);
		play.performClick();
		settle();
		assertEquals(string(R.string.play_audio), play.getText().toString());
	}

	@Test
	public void savedVideoPlaysInTheScreenElseDownloadAndPlayWith() throws Exception {
		String url = UPLOADS + "majlis.mp4";
		PlayMovieActivity screen = open(PlayMovieActivity.class, extras("url", url));
		// An unsaved video hides the VideoView and shows the download button. Play offers an
		// ACTION_VIEW chooser on the remote URL with the video/mp4 type.
		assertEquals(View.GONE, screen.findViewById(R.id.videoView1).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.button2).getVisibility());
		screen.findViewById(R.id.btn_playvideo).performClick();
		Intent playWith = chosen();
		assertEquals(Intent.ACTION_VIEW, playWith.getAction());
		assertEquals(url + " video/mp4", playWith.getDataString() + " " + playWith.getType());

		keep("majlis.mp4");
		// With a saved copy, the video plays in the screen from the local file URI, download is
		// hidden, and share offers that file.
		screen = open(PlayMovieActivity.class, extras("url", url));
		VideoView video = (VideoView) screen.findViewById(R.id.videoView1);
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.button2).getVisibility());
		assertEquals(Uri.fromFile(saved("majlis.mp4")).toString(), shadowOf(video).getVideoURIString());
		screen.findViewById(R.id.btnshre).performClick();
		assertEquals(Uri.fromFile(saved("majlis.mp4")), chosen().getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void offlineVideoOffersNoDownload() {
		offline();
		PlayMovieActivity screen = open(PlayMovieActivity.class, extras("url", UPLOADS + "majlis.mp4"));
		// Offline, an unsaved video offers no download button.
		assertEquals(View.GONE, screen.findViewById(R.id.button2).getVisibility());
	}

	/**
	 * Only the URL is set on each item.
	 */
	ArrayList<AttachmentItems> attachments(String... names) {
		ArrayList<AttachmentItems> list = new ArrayList<>();
		for (String name : names) {
			AttachmentItems item = new AttachmentItems();
			item.setUrl(UPLOADS + name);
			list.add(item);
		}
		return list;
	}

	@Test
	public void saveAllWritesEachFileAndTellsDoneSavedOrError() throws Exception {
		// AboutActivity serves only as a host screen for the two-argument FanoosHelper.
		Activity screen = open(AboutActivity.class, extras("type", "app"));
		keep("noha.mp3");
		// noha.mp3 is already saved and gets the file_exist toast. majlis.mp4 is downloaded, gets
		// file_down_comp, and matches the stub byte for byte.
		new FanoosHelper(screen, screen).SaveAllAttaches(attachments("noha.mp3", "majlis.mp4"));
		settle();
		assertTrue(toasted(R.string.file_exist));
		assertTrue(toasted(R.string.file_down_comp));
		assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/media/majlis.mp4").toPath()),
				Files.readAllBytes(saved("majlis.mp4").toPath())));
		new FanoosHelper(screen, screen).SaveAllAttaches(attachments("missing.mp3"));
		settle();
		// A missing file adds the HTTP 404 status line to the download_error text and leaves no
		// file behind.
		assertEquals(string(R.string.download_error) + "Server returned HTTP 404 Not Found", toast());
		assertFalse(saved("missing.mp3").exists());
	}

	@Test
	public void shareImageWritesTheShownBitmapAndOffersIt() {
		Activity screen = open(AboutActivity.class, extras("type", "app"));
		ImageView image = new ImageView(screen);
		// A blank 40 by 30 bitmap is enough, since only the written file and the share intent are
		// checked.
		image.setImageBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		new FanoosHelper(screen).ShareImage(image);
		File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "toshare.jpg");
		assertTrue(file.length() > 0);
		Intent share = chosen();
		assertEquals("image/*", share.getType());
		assertEquals("file://" + file, share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
	}
}
