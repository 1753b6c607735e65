/*
 * Exercises the game view's media calls under Robolectric: sound ranges cut from the audio pack, a
 * movie played in its own activity with timed subtitles, and a wallpaper unpacked from its pack
 * and installed. Each test first registers pack byte ranges with ShadowMediaPlayer, so that a
 * MediaPlayer opened on that file range reports a known duration. It then advances the shadow main
 * looper so that completion and subtitle timers fire. The setup starts a fresh record of native
 * calls, launches the game activity and takes its view, and every test builds on those three
 * steps.
 */
package com.welberex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.TextView;

import com.azakh.zge.AssetsFileDescriptorData;
import com.welberex.mediaplayer.MoviePlayerActivity;
import com.welberex.mediaplayer.MoviesSubtitleItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MediaTest
{
	private GameActivity mActivity;
	private GameView mView;

	@Before
	public void start() throws Exception
	{
		Engine.listen();
		mActivity = Launch.game();
		mView = Launch.view(mActivity);
	}

	/** Registers the range offset..offset+size of a pack as a media of that many milliseconds. */
	private void media(String pack, int offset, int size, int millis)
	{
		// The offset is relative to the pack, so the pack's own Offset inside its file is added. A
		// sound played at pack offset 3 must match this DataSource exactly: the same descriptor,
		// absolute offset and size.
		AssetsFileDescriptorData data = mView.GetAssetsFileDescriptorData(pack);
		// The second MediaInfo argument is the preparation delay; 0 lets the player become
		// prepared without waiting.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(data.FD, data.Offset + offset, size), new MediaInfo(millis, 0));
	}

	private static void idle(int millis)
	{
		// Moves the main looper's clock forward by millis and runs every task due by then.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void soundsPlayRangesOfTheAudioPackSideBySide()
	{
		// Two 1000 ms ranges of the same pack. The second is started with a first argument of 1,
		// and the later checks show that sound is looping.
		media("dataAudio", 3, 5, 1000);
		media("dataAudio", 8, 4, 1000);
		mView.PlaySound(0, 3, 5);
		mView.PlaySound(1, 8, 4);
		// Players are keyed by pack offset, the same key that IsSoundPlaying, SetSoundVolume and
		// SetSoundLoop take, so the looping player is fetched with key 8.
		Map<Integer, MediaPlayer> players = ReflectionHelpers.getField(GameApp.getAudioSystem(), "mPlayers");
		MediaPlayer looped = players.get(8);
		assertTrue(mView.IsSoundPlaying(3) && mView.IsSoundPlaying(8));
		mView.SetSoundVolume(8, 0.5);
		assertEquals(0.5f, shadowOf(looped).getLeftVolume(), 0);
		// After 1500 ms the 1000 ms sound at offset 3 has completed, while the looping one at
		// offset 8 still plays.
		idle(1500);
		assertFalse(mView.IsSoundPlaying(3));
		assertTrue(mView.IsSoundPlaying(8));
		mView.SetSoundLoop(8, false);
		assertFalse(looped.isLooping());

		AudioManager audio = (AudioManager)mActivity.getSystemService(Context.AUDIO_SERVICE);
		// Resuming the game requested full focus gain. Pausing must abandon focus with that same
		// listener, and regaining window focus must make a new request.
		ShadowAudioManager.AudioFocusRequest resumed = shadowOf(audio).getLastAudioFocusRequest();
		assertEquals(AudioManager.AUDIOFOCUS_GAIN, resumed.durationHint);
		Launch.controller.pause();
		assertSame(resumed.listener, shadowOf(audio).getLastAbandonedAudioFocusListener());
		mActivity.onWindowFocusChanged(true);
		assertNotSame(resumed, shadowOf(audio).getLastAudioFocusRequest());
		// Destroying the activity releases its players, which leaves the looped one in the END
		// state.
		Launch.controller.stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(looped).getState());
	}

	@Test
	public void movieShowsSubtitlesInTheirSpansAndFinishes()
	{
		// A 3000 ms movie; both subtitle spans, 500–1000 ms and 2000–2500 ms, lie inside it.
		media("data", 2, 6, 3000);
		ArrayList<MoviesSubtitleItem> subtitles = new ArrayList<MoviesSubtitleItem>();
		subtitles.add(new MoviesSubtitleItem("Hello", 500, 1000));
		subtitles.add(new MoviesSubtitleItem("Bye", 2000, 2500));
		mView.PlayMovieFromPack("data", 2, 6, subtitles, 0.5f);
		// Runs the posted work that starts the movie activity.
		shadowOf(getMainLooper()).idle();
		assertTrue(mView.IsMoviePlaying());
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(MoviePlayerActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records the started intent, so the game is paused by hand and the movie
		// activity is built from that intent.
		Launch.controller.pause();
		MoviePlayerActivity movie = Robolectric.buildActivity(MoviePlayerActivity.class, intent).setup().get();
		TextView text = movie.findViewById(R.id.movie_subtitle);
		MediaPlayer player = ReflectionHelpers.getField(movie, "mPlayer");
		// The 0.5f passed to PlayMovieFromPack reaches the player as its volume.
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0);
		// Timeline: at 0 ms the subtitle is empty, at 700 ms "Hello" shows, at 1300 ms it is
		// cleared, at 2200 ms "Bye" shows, and at 3200 ms the 3000 ms movie has completed and the
		// activity is finishing.
		assertEquals("", text.getText().toString());
		idle(700);
		assertEquals("Hello", text.getText().toString());
		idle(600);
		assertEquals("", text.getText().toString());
		idle(900);
		assertEquals("Bye", text.getText().toString());
		assertFalse(movie.isFinishing());
		idle(1000);
		assertTrue(movie.isFinishing());
		// Once the movie activity has finished, resuming the game reports that no movie is
		// playing.
		Launch.controller.resume();
		assertFalse(mView.IsMoviePlaying());
	}

	@Test
	public void wallpaperIsUnpackedByteForByteAndInstalled() throws Exception
	{
		mView.GetAssetsFileDescriptorData("dataWallpapers");
		byte[] apk = "wallpaper apk bytes".getBytes();
		// The pack is a zip with one entry named sea. It is closed before unpacking, because the
		// zip's central directory is only written on close.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(Launch.dataFolder(), "dataWallpapers.pack")));
		Launch.store(zip, "sea", apk);
		zip.close();

		// The entry is copied to sea.apk in the data folder and opened with a VIEW intent. A name
		// the pack lacks, lake, writes no file.
		mView.UnpackAndInstallWallpaper("sea");
		File out = new File(Launch.dataFolder(), "sea.apk");
		assertArrayEquals(apk, Files.readAllBytes(out.toPath()));
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(out), intent.getData());
		mView.UnpackAndInstallWallpaper("lake");
		assertFalse(new File(Launch.dataFolder(), "lake.apk").exists());
	}
}
