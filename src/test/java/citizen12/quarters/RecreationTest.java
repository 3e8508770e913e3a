/*
 * Checks what survives when the activity is recreated, paused or restarted. A bundle from
 * saveInstanceState restores a game in progress and skips the intro, but a bundle that lacks a key
 * starts a fresh game. Pausing stops sounds and frames, and shutdown from another thread waits for
 * a frame that is running. A pending player dialog comes back after a restart, and the activity
 * stays in portrait.
 */
package citizen12.quarters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioTrack;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Keeping the game across recreation, pausing and restarting. */
@RunWith(RobolectricTestRunner.class)
public class RecreationTest
{
	@Test
	public void recreatedActivityGoesOnWithSameGame() throws Exception
	{
		Game game = new Game(null);
		game.choosePlayers(3);
		game.flick();
		Bundle bundle = new Bundle();
		// The activity writes the game's state into the bundle.
		game.controller.saveInstanceState(bundle);

		// No intro: the first frame already plays the next flick.
		Game restored = new Game(bundle);
		restored.flick();
		Bundle state = restored.saved();
		assertEquals(3, state.getIntArray("players")[0]);
		assertArrayEquals(new int[] { 1, 1, 0, 0, 0, 0, 0 }, state.getIntArray("playerAttempts"));
		assertEquals(2, state.getIntArray("playersTurn")[0]);
	}

	@Test
	public void incompleteBundleStartsFreshGame() throws Exception
	{
		Game game = new Game(null);
		game.choosePlayers(3);
		Bundle bundle = new Bundle();
		game.controller.saveInstanceState(bundle);
		// Without drunkFactor the bundle counts as incomplete, so the game starts again with the
		// intro and 0 players.
		bundle.remove("drunkFactor");

		Game fresh = new Game(bundle);
		assertTrue(fresh.introToDialog().isShowing());
		assertEquals(0, fresh.saved().getIntArray("players")[0]);
	}

	@Test
	public void pauseStopsRenderingSoundsAndSong() throws Exception
	{
		Game game = new Game(null);
		game.choosePlayers(2);
		game.flick();
		AudioTrack coin = game.view.qAudio.gChannels[0];
		game.controller.pause();
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, coin.getPlayState());
		game.flick();
		// The flick after pause is never played, so the count stays at 1.
		assertArrayEquals(new int[] { 1, 0, 0, 0, 0, 0, 0 }, game.saved().getIntArray("playerAttempts"));
	}

	@Test
	public void shutdownWaitsForFrameInProgress() throws Exception
	{
		Game game = new Game(null);
		game.choosePlayers(2);
		// QuartersShutdown, called from another thread, is held until the frame that is replaying
		// the press ends.
		assertTrue(game.pressWhile(game.view::QuartersShutdown));
	}

	@Test
	public void pendingDialogIsShownAgainAfterRestart() throws Exception
	{
		Game game = new Game(null);
		Dialog dialog = game.introToDialog();
		game.controller.pause();
		assertFalse(dialog.isShowing());
		// The dialog was hidden by pause and is shown again after the restart.
		game.controller.stop().restart().start().resume();
		assertTrue(dialog.isShowing());

		game.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		Configuration landscape = new Configuration(game.activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		game.controller.configurationChange(landscape);
		// After the change the requested orientation is portrait again, overriding the landscape
		// request.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.activity.getRequestedOrientation());
	}
}
