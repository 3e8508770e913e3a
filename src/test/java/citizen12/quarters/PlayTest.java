/*
 * Plays whole turns through Game and reads the outcome from the saved bundle. playerAttempts has
 * seven slots, one per player, and playersTurn[0] holds the current player's index. The sound
 * tests inspect QuartersAudio directly: gChannels holds the AudioTracks, gChannelsEffect holds the
 * effect on each channel, and soundMaint reports which channels are still busy. AudioTrack's end
 * marker is faked through its private static event method.
 */
package citizen12.quarters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Play by touch, sound effects and background music. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest
{
	/** The frame of the end marker, as AudioTrack's native side posts it. */
	static void reachEndMarker(AudioTrack track) throws Exception
	{
		// The method is private and static, so it is reached by reflection and invoked with a null
		// receiver.
		Method post = AudioTrack.class.getDeclaredMethod("postEventFromNative", Object.class, int.class, int.class, int.class, Object.class);
		post.setAccessible(true);
		post.invoke(null, new WeakReference<>(track), 3, 0, 0, null);
		// The event is delivered through a handler on the main looper, so the looper must be
		// drained before the track's state changes.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void flickCountsAttemptAndPassesTurn() throws Exception
	{
		Game game = new Game(null);
		game.choosePlayers(2);
		game.flick();
		Bundle state = game.saved();
		// One flick counts one attempt for player 0, and the turn passes to player 1.
		assertArrayEquals(new int[] { 1, 0, 0, 0, 0, 0, 0 }, state.getIntArray("playerAttempts"));
		assertEquals(1, state.getIntArray("playersTurn")[0]);
	}

	@Test
	public void liftDuringReplayWaitsForNextFrame() throws Exception
	{
		Game game = new Game(null);
		game.choosePlayers(2);
		// The lift comes from another thread while the frame replays the press, and true means the
		// lift was held until the frame ended.
		assertTrue(game.pressWhile(() -> game.touch(MotionEvent.ACTION_UP)));
		// The held lift is played only now, completing a single flick for player 0.
		game.frame();
		assertArrayEquals(new int[] { 1, 0, 0, 0, 0, 0, 0 }, game.saved().getIntArray("playerAttempts"));
	}

	@Test
	public void fullTouchQueueKeepsLiftAndEmptiesEachFrame() throws Exception
	{
		Game game = new Game(null);
		game.choosePlayers(2);
		// Ten events fill the queue; a lift then overwrites every queued move but keeps the
		// presses, so this frame plays both flicks.
		game.touch(MotionEvent.ACTION_DOWN);
		game.touch(MotionEvent.ACTION_UP);
		game.touch(MotionEvent.ACTION_DOWN);
		for(int i = 0; i < 7; ++i)
			game.touch(MotionEvent.ACTION_MOVE);
		game.touch(MotionEvent.ACTION_UP);
		game.frame();
		// The first frame played two flicks, for players 0 and 1. This third one counts for player
		// 0, which shows the queue was emptied. The result is {2, 1}.
		game.flick();
		assertArrayEquals(new int[] { 2, 1, 0, 0, 0, 0, 0 }, game.saved().getIntArray("playerAttempts"));
	}

	@Test
	public void coinSoundPlaysOnFreeChannelUntilEndMarker() throws Exception
	{
		Game game = new Game(null);
		QuartersAudio audio = game.view.qAudio;
		game.choosePlayers(2);
		// Before any sound has played, soundMaint gives null.
		assertNull(audio.soundMaint());
		game.flick();
		AudioTrack track = audio.gChannels[0];
		assertEquals(8, audio.gChannelsEffect[0]);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		game.flick();
		// Channel 0 is still playing, so the second sound takes channel 1.
		assertEquals(9, audio.gChannelsEffect[1]);

		reachEndMarker(track);
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());
		boolean[] status = audio.soundMaint();
		// Each entry is a channel's busy flag. Channel 0 was stopped by its marker and reads
		// false, while channel 1 still plays.
		assertFalse(status[0]);
		assertTrue(status[1]);
		// A frame hands the stopped channel back to the game, so the next coin sound takes it.
		game.frame();
		game.flick();
		// The freed channel 0 is taken again, and the effect number goes on to 10.
		assertEquals(10, audio.gChannelsEffect[0]);
	}

	@Test
	public void stopSoundsFreesEveryChannelOncePerSurfaceStart() throws Exception
	{
		Game game = new Game(null);
		QuartersAudio audio = game.view.qAudio;
		game.choosePlayers(2);
		game.flick();
		game.view.stopSounds();
		game.flick();
		// After stopSounds the next sound takes channel 0 again.
		assertEquals(9, audio.gChannelsEffect[0]);
		// A second call within the same surface start frees nothing: channel 0 stays taken, so the
		// third sound goes to channel 1.
		game.view.stopSounds();
		game.flick();
		assertEquals(10, audio.gChannelsEffect[1]);
	}

	@Test
	public void wavHeaderIsParsedAndChunksBeforeDataSkipped() throws Exception
	{
		// Slot 8 holds the quarter_hits_table1 sound.
		QuartersAudio.wavData wav = new Game(null).view.qAudio.rawSoundFiles[8];
		byte[] file = Files.readAllBytes(new File("src/main/res/raw/quarter_hits_table1.wav").toPath());
		assertEquals(1, wav.format);
		assertEquals(1, wav.channel);
		assertEquals(8000, wav.rate);
		assertEquals(16, wav.bits);
		// The PCM bytes are the last size bytes of the file, so every chunk before data was
		// skipped.
		assertArrayEquals(Arrays.copyOfRange(file, file.length - wav.size, file.length), wav.PCMdata);
	}

	@Test
	public void backgroundSongLoopsPausesResumesAndStopsOnPause() throws Exception
	{
		Game game = new Game(null);
		// The player is a private field, so it is read by reflection.
		Field field = QuartersAudio.class.getDeclaredField("backgroundMusic");
		field.setAccessible(true);
		MediaPlayer song = (MediaPlayer) field.get(game.view.qAudio);
		assertTrue(song.isLooping());
		assertTrue(song.isPlaying());
		game.view.qAudio.pauseSong();
		assertFalse(song.isPlaying());
		game.view.qAudio.resumeSong();
		assertTrue(song.isPlaying());
		// Pausing the activity stops the song without a call to pauseSong.
		game.controller.pause();
		assertFalse(song.isPlaying());
	}
}
