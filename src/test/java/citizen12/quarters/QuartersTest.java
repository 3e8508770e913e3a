/*
 * Checks the start-up layout with and without the ad banner, the intro's timing, the player
 * dialog, and how a chosen player count reaches the game. The count travels from the dialog's
 * click through a message on the activity's handler and is applied on a frame, so the tests check
 * handler.hasMessages(0) and the saved players value after frames.
 */
package citizen12.quarters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;

import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Start, intro, choosing the number of players, and the ad banner. */
@RunWith(RobolectricTestRunner.class)
public class QuartersTest
{
	@Test
	public void startLeavesBannerRoomBelowGameView() throws Exception
	{
		Game game = new Game(null);
		DisplayMetrics metrics = game.activity.getResources().getDisplayMetrics();
		AdView ad = (AdView) game.activity.findViewById(R.id.ad);
		// The game view is the screen height minus a 48 dp banner. At density 2, for example, it
		// is 96 pixels shorter.
		assertEquals(metrics.heightPixels - Math.round(48 * metrics.density), game.view.getLayoutParams().height);
		assertEquals(View.VISIBLE, ad.getVisibility());
		// The listener is private, so the test reads it by reflection.
		Field listener = AdView.class.getDeclaredField("listener");
		listener.setAccessible(true);
		assertTrue(listener.get(ad) instanceof SimpleAdListener);
		assertEquals(game.activity, game.view.quartersActivity);
		// assetManager is static and comes from the activity.
		assertEquals(game.activity.getAssets(), QuartersView.assetManager);
	}

	@Test
	public void withoutAdsBannerIsGoneAndGameViewTakesWholeHeight() throws Exception
	{
		ActivityController<Quarters> controller = Robolectric.buildActivity(Quarters.class);
		Field showAds = Quarters.class.getDeclaredField("showAds");
		showAds.setAccessible(true);
		// Set before setup, so that onCreate already reads false.
		showAds.set(controller.get(), false);
		Quarters activity = controller.setup().get();
		assertEquals(View.GONE, activity.findViewById(R.id.ad).getVisibility());
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, activity._qView.getLayoutParams().height);
	}

	@Test
	public void introRunsFiveSecondsThenAsksForPlayers() throws Exception
	{
		Game game = new Game(null);
		long start = System.currentTimeMillis();
		Dialog dialog = game.introToDialog();
		// The intro lasts at least 5000 ms of wall-clock time.
		assertTrue(System.currentTimeMillis() - start >= 5000);
		assertEquals("How Many Players?", dialog.getWindow().getAttributes().getTitle());
		assertEquals(Quarters.MAX_PLAYERS, Game.buttons(dialog).getChildCount());
		assertEquals("7", Game.button(dialog, 7).getText());
		// Not cancelable, so the dialog can only be left by choosing a count.
		assertFalse(shadowOf(dialog).isCancelable());
	}

	@Test
	public void chosenCountReachesGameOnNextFrameOnce() throws Exception
	{
		Game game = new Game(null);
		Dialog dialog = game.introToDialog();
		// A repeated request while the dialog is out asks for nothing more.
		game.view.displaySelectPlayersDialog();
		// Calling displaySelectPlayersDialog again while the dialog is out posts no message.
		assertFalse(game.activity.handler.hasMessages(0));

		Game.button(dialog, 3).performClick();
		assertFalse(dialog.isShowing());
		// The dialog is already dismissed, so this click must have no effect: the count stays 3.
		Game.button(dialog, 5).performClick();
		game.frame();
		// The second frame shows that the count is not applied again.
		game.frame();
		assertEquals(3, game.saved().getIntArray("players")[0]);
		// The game used the message, and none is left pending.
		assertFalse(game.activity.handler.hasMessages(0));
	}
}
