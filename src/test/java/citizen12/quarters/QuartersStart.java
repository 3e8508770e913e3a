/*
 * Prints rather than asserts: it starts the game, runs the intro, lists the player dialog's
 * buttons and pauses.
 */
package citizen12.quarters;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric hosts the activity, and Game plays the GL thread's part through the
 * intro until the player dialog shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class QuartersStart
{
	@Test
	public void start() throws Exception
	{
		// Sends the app's Log output to standard output, so it appears with the printed lines.
		ShadowLog.stream = System.out;
		Game game = new Game(null);
		System.out.println("Quarters started: game view " + game.view.getWidth() + "x" + game.view.getHeight());
		long start = System.currentTimeMillis();
		Dialog dialog = game.introToDialog();
		System.out.println("Intro over after " + (System.currentTimeMillis() - start) + " ms");
		System.out.println("Dialog: " + dialog.getWindow().getAttributes().getTitle());
		ViewGroup buttons = Game.buttons(dialog);
		for(int i = 0; i < buttons.getChildCount(); ++i)
			System.out.println("  [" + ((Button) buttons.getChildAt(i)).getText() + "]");
		// Pausing stops the song and sounds before the run ends.
		game.controller.pause();
		System.out.println("Paused");
	}
}
