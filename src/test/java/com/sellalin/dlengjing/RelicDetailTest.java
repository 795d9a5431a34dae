/*
 * Robolectric tests open relic detail screens by their remote package name and wait until the
 * package has been fetched and shown. They then check the texts, the gallery images, which buttons
 * appear, the audio guide through Music and MediaPlayer, and the intents for the movie, the 3D
 * viewer and the collection list. Every MediaPlayer created during a test is kept in players, so a
 * test can reach the guide or background player the screen made. tearDown undoes the shared state
 * the tests change: it stops Music, sets the default locale back to US and stores music off. open,
 * text, click and open3D are static so MovieAndModelTest can reuse them.
 */
package com.sellalin.dlengjing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalin.dlengjing.application.DataBaseAdapter;
import com.sellalin.dlengjing.utils.ImageCacheManager;
import com.sellalin.dlengjing.utils.Music;
import com.sellalin.dlengjing.utils.MusicService;
import com.sellalin.dlengjing.utils.StoreShareValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import min3d.sampleProject1.ExampleLoadObjFile;

/** J9 relic detail: package, texts, images, audio guide, video, 3D and collect. */
@RunWith(RobolectricTestRunner.class)
public class RelicDetailTest {

	private Application app;
	/**
	 * Filled in creation order by the ShadowMediaPlayer create listener; last() gives the newest.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		TestSupport.setUp();
		TestSupport.setOnline(true);
		app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void tearDown() {
		Music.stop(app);
		// One test switches to a Chinese locale, and the audio guide test expects the English wav,
		// so the default locale is restored.
		Locale.setDefault(Locale.US);
		// One test stores music on; storing it off again keeps that setting from reaching later
		// tests.
		DataBaseAdapter.getInstance(app).insert("setting_elems", new String[] {"music_on", "0"});
	}

	/** Opens the relic as RelicListActivity does and waits until its package is shown. */
	static ActivityController<RelicDetailActivity> open(String remoteFile) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RelicDetailActivity.class);
		i.putExtra("remote_file", remoteFile);
		ActivityController<RelicDetailActivity> c = Robolectric.buildActivity(RelicDetailActivity.class, i).setup();
		// The title is filled only once the package is fetched and unpacked, so a non-empty title
		// marks the screen as ready.
		TestSupport.waitFor(() -> text(c.get(), R.id.tv_relic_title).length() > 0);
		return c;
	}

	static String text(RelicDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(RelicDetailActivity a, int id) {
		// performClick returns true only when a click listener ran, so a button without one fails
		// here; idling then runs whatever the click posted.
		assertTrue(a.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String unpacked(String name) {
		// Builds the file URI of an unpacked file in the image cache, which is what the player's
		// data source is compared against.
		return Uri.fromFile(new File(ImageCacheManager.getCacheDirectory(), name)).toString();
	}

	private static MediaPlayer last(List<MediaPlayer> players) {
		// Throws if no player has been created yet.
		return players.get(players.size() - 1);
	}

	@Test
	public void j9ShowsRelicAndPlaysPausesStopsItsAudioGuide() {
		// Registering the English guide with a 60 s length lets its player prepare; the English
		// file is used because the default locale is US.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(unpacked("ww1001/ww1001_en.wav")),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		RelicDetailActivity a = open("WenwuList/ww1001.zip").get();
		assertEquals("Bronze Tripod", text(a, R.id.tv_relic_title));
		assertEquals("A late Shang ritual bronze.", text(a, R.id.tv_intro_text));
		Gallery gallery = (Gallery) a.findViewById(R.id.viewflow);
		assertEquals(2, gallery.getAdapter().getCount());
		TestSupport.waitFor(() -> {
			ImageView iv = (ImageView) gallery.getChildAt(0).findViewById(R.id.imgView);
			// The first gallery image is awaited until a 320-wide bitmap is shown.
			return ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 320;
		});
		assertEquals(View.GONE, a.findViewById(R.id.btn_video).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btn_3d).getVisibility());

		click(a, R.id.btn_music_play_pause);
		MediaPlayer guide = last(players);
		assertEquals(DataSource.toDataSource(unpacked("ww1001/ww1001_en.wav")), shadowOf(guide).getDataSource());
		assertTrue(Music.isPlaying());
		// Three seconds of looper time move the guide forward.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		click(a, R.id.btn_music_play_pause);
		assertFalse(Music.isPlaying());
		// After a pause at about 3 s, the position must be at least 3000 ms, and resuming must
		// continue from it on the same player.
		int at = Music.getCurrTime();
		assertTrue(at >= 3000);
		click(a, R.id.btn_music_play_pause);
		assertTrue(guide.isPlaying());
		assertEquals(at, guide.getCurrentPosition());
		click(a, R.id.btn_music_stop);
		assertFalse(Music.isPlaying());
		// Stop must release the player, leaving it in END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(guide).getState());
	}

	/** Background music (another screen's MusicService) takes the player from a paused guide. */
	@Test
	public void guideStartsAgainAfterBackgroundMusicTookThePlayer() {
		DataBaseAdapter.getInstance(app).insert("setting_elems", new String[] {"music_on", "1"});
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(unpacked("ww1001/ww1001_en.wav")),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The background music resource gets media info too, since MusicService plays it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.bg_music),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityController<RelicDetailActivity> c = open("WenwuList/ww1001.zip");
		click(c.get(), R.id.btn_music_play_pause);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		click(c.get(), R.id.btn_music_play_pause);
		c.pause();
		// Started while the screen is paused, as another screen's music would be; it creates its
		// own player, which must be playing.
		Robolectric.buildService(MusicService.class).create().startCommand(0, 1);
		MediaPlayer music = last(players);
		assertTrue(music.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		c.resume();

		click(c.get(), R.id.btn_music_play_pause);
		// After the click, the newest player is one made after the music's, set to the guide file,
		// and it must be playing.
		MediaPlayer guide = last(players);
		assertEquals(DataSource.toDataSource(unpacked("ww1001/ww1001_en.wav")), shadowOf(guide).getDataSource());
		assertTrue(guide.isPlaying());
	}

	@Test
	public void j9VideoOpensMovieWithItsUrlAndTitle() {
		RelicDetailActivity a = open("WenwuList/ww1002.zip").get();
		assertEquals(View.GONE, a.findViewById(R.id.btn_music_play_pause).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btn_3d).getVisibility());
		click(a, R.id.btn_video);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MovieDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://app.museum.example/xml/WenwuList/ww1002/ww1002.mp4", next.getStringExtra("video"));
		assertEquals("Blue-and-white Vase", next.getStringExtra("title"));
	}

	/** Opens relic 1003 and its 3D view as a user does; returns the intent for ExampleLoadObjFile. */
	static Intent open3D() {
		RelicDetailActivity a = open("WenwuList/ww1003.zip").get();
		click(a, R.id.btn_3d);
		Application app = RuntimeEnvironment.getApplication();
		// The viewer is started after the click returns, so its intent is awaited rather than read
		// at once.
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void j9ThreeDUnpacksTheModelAndOpensTheViewer() {
		Intent next = open3D();
		assertEquals(ExampleLoadObjFile.class.getName(), next.getComponent().getClassName());
		// The "3D" extra names the model zip, and the model's files are unpacked into a folder
		// named after it without .zip.
		assertEquals("ww1003F1.zip", next.getStringExtra("3D"));
		assertTrue(new File(ImageCacheManager.getCacheDirectory(), "ww1003F1/td").isFile());
	}

	@Test
	public void j9CollectAddsTheRelicOnceAndMyCollectionListsIt() {
		RelicDetailActivity a = open("WenwuList/ww1004.zip").get();
		click(a, R.id.btn_collect);
		click(a, R.id.btn_collect);
		// Two clicks on collect must store the id only once, as "1004," with a trailing comma.
		assertEquals(app.getString(R.string.relic_saved_successful), ShadowToast.getTextOfLatestToast());
		assertEquals("1004,", StoreShareValue.getString("COLLECT", "", app, "MUSEUM_SHARE"));

		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.menuThree).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(RelicListActivity.class.getName(), next.getComponent().getClassName());
		// The collection entry passes the stored ids as grid_ids.
		assertArrayEquals(new String[] {"1004"}, next.getStringArrayExtra("grid_ids"));
	}

	@Test
	public void relicOffersOnlyWhatItHas() {
		RelicDetailActivity a = open("WenwuList/ww1004.zip").get();
		// ww1004 has no audio, video or model, so all their controls must be hidden and only
		// collect shown.
		for (int id : new int[] {R.id.btn_music_play_pause, R.id.btn_music_stop, R.id.seekBarProgress, R.id.btn_video, R.id.btn_3d}) {
			assertEquals(View.GONE, a.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_collect).getVisibility());
	}

	@Test
	public void unfetchablePackageShowsDownloadError() {
		// ww9999 is not on the stub server; the error toast comes only after the failed fetch, so
		// it is awaited.
		Intent i = new Intent(app, RelicDetailActivity.class).putExtra("remote_file", "WenwuList/ww9999.zip");
		Robolectric.buildActivity(RelicDetailActivity.class, i).setup();
		String error = app.getString(R.string.relic_download_error);
		TestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));

		ShadowToast.reset();
		TestSupport.setOnline(false);
		Robolectric.buildActivity(RelicDetailActivity.class, i.putExtra("remote_file", "WenwuList/ww1001.zip")).setup();
		// Offline, the screen must show the error at once, without any wait.
		assertEquals(error, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void secondVisitReadsTheUnpackedCopyOfflineInTheCurrentLanguage() {
		// The first visit, online, fetches and unpacks ww1002, and the screen is then taken down
		// fully.
		open("WenwuList/ww1002.zip").pause().stop().destroy();
		TestSupport.setOnline(false);
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		Intent i = new Intent(app, RelicDetailActivity.class).putExtra("remote_file", "WenwuList/ww1002.zip");
		// Offline with a Chinese default locale, the screen must read the Chinese texts from the
		// unpacked copy and toast nothing.
		RelicDetailActivity a = Robolectric.buildActivity(RelicDetailActivity.class, i).setup().get();
		assertEquals("青花瓷瓶", text(a, R.id.tv_relic_title));
		assertEquals("明代青花瓷瓶。", text(a, R.id.tv_intro_text));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** A package entry that cannot be written (here a folder stands in its way) shows the error. */
	@Test
	public void packageThatFailsToUnpackShowsDownloadError() {
		// The folder occupies the path of a package entry, so writing that entry fails.
		assertTrue(new File(ImageCacheManager.getCacheDirectory(), "ww1002/ww1002_1.png").mkdirs());
		Intent i = new Intent(app, RelicDetailActivity.class).putExtra("remote_file", "WenwuList/ww1002.zip");
		Robolectric.buildActivity(RelicDetailActivity.class, i).setup();
		String error = app.getString(R.string.relic_download_error);
		TestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A model package may hold its files at its root, with no folder in the entry names. */
	@Test
	public void modelPackageWithFilesAtItsRootUnpacksThem() throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(buf);
		zip.putNextEntry(new ZipEntry("td"));
		zip.write("v 0 0 0".getBytes());
		zip.close();
		byte[] data = buf.toByteArray();
		// The entry name "td" has no folder, yet the file must land in a folder named after the
		// zip, m3d.
		assertTrue(ImageCacheManager.loadAndUnZipFileToSdCard3D(data.length, new ByteArrayInputStream(data), "m3d.zip"));
		assertTrue(new File(ImageCacheManager.getCacheDirectory(), "m3d/td").isFile());
	}
}
