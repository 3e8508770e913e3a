/*
 * Drives the app in tests as a device would. It builds the Quarters activity with Robolectric,
 * stands in for the GL thread by calling the renderer itself, and feeds MotionEvents to the view.
 * A frame is the unit of progress: one draw, then the main looper is drained so that anything the
 * frame posted to the UI thread runs too. The other helpers build on frame: introToDialog repeats
 * it until the dialog shows, flick queues a gesture for the next frame, and pressWhile swaps in a
 * QuartersLib that pauses inside a frame.
 */
package citizen12.quarters;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the host's part, as the start does: builds the activity, then gives the renderer the
 * GL thread's calls and the view its touches.
 */
class Game
{
	final ActivityController<Quarters> controller;
	final Quarters activity;
	final QuartersView view;
	final GLSurfaceView.Renderer renderer;

	Game(Bundle savedState)
	{
		// Robolectric's media player only plays sources that it knows the length of.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// The touch queue is static: each game starts, as a new process would, with it empty.
		QuartersView.currentTouchEvents = 0;
		// With a bundle the activity is restored from it; without one it starts fresh.
		controller = savedState == null ? Robolectric.buildActivity(Quarters.class).setup()
				: Robolectric.buildActivity(Quarters.class).setup(savedState);
		activity = controller.get();
		view = activity._qView;
		renderer = view.renderer;
		// Called once with the view's laid-out size because there is no real surface. The GL
		// argument is null here and in every frame.
		renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
	}

	void frame()
	{
		renderer.onDrawFrame(null);
		// Runs what the frame posted to the main thread, such as showing the dialog, before the
		// caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the intro, a frame about every 16 ms, until the player dialog shows (10 s at most). */
	Dialog introToDialog() throws InterruptedException
	{
		Dialog dialog;
		// Uses real time and real sleeps, because the intro is timed by the wall clock.
		long end = System.currentTimeMillis() + 10000;
		// A dialog that was dismissed earlier may still be the latest one, so it must also be
		// showing.
		while((dialog = ShadowDialog.getLatestDialog()) == null || !dialog.isShowing())
		{
			if(System.currentTimeMillis() > end)
				throw new AssertionError("no player dialog");
			frame();
			Thread.sleep(16);
		}
		return dialog;
	}

	static ViewGroup buttons(Dialog dialog)
	{
		// Takes the first child of the dialog's content as the row of buttons, one per player
		// count, in order.
		return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	static Button button(Dialog dialog, int players)
	{
		// Player counts start at 1, so 3 players is child index 2.
		return (Button) buttons(dialog).getChildAt(players - 1);
	}

	void choosePlayers(int players) throws InterruptedException
	{
		button(introToDialog(), players).performClick();
		frame();
	}

	void touch(int action)
	{
		// Every touch is at (100, 200) with event time 0, so a flick is a press, move and lift at
		// one spot.
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, 100, 200, 0));
	}

	/**
	 * Replays a press, and while the frame is in it makes call from another thread, as the UI
	 * thread would. Returns whether call was still waiting for the frame 200 ms later.
	 */
	boolean pressWhile(Runnable call) throws InterruptedException
	{
		Thread other = new Thread(call);
		boolean[] waiting = new boolean[1];
		// touchesBegan runs while the frame replays the press. It starts the other thread there
		// and waits up to 200 ms; if the thread is still alive, the call was blocked by the frame.
		view.q = new QuartersLib()
		{
			@Override
			public void touchesBegan(long id, int xPos, int yPos)
			{
				super.touchesBegan(id, xPos, yPos);
				other.start();
				try
				{
					other.join(200);
				}
				catch(InterruptedException e)
				{
					throw new AssertionError(e);
				}
				waiting[0] = other.isAlive();
			}
		};
		// The replacement lib has to be linked back to the view, as the original was.
		view.q.setQuartersView(view);
		touch(MotionEvent.ACTION_DOWN);
		frame();
		// Waits for the call to finish once the frame has ended, so it cannot leak into the next
		// step.
		other.join();
		return waiting[0];
	}

	/** A flick, replayed by the next frame. */
	void flick()
	{
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_MOVE);
		touch(MotionEvent.ACTION_UP);
		frame();
	}

	/** The game's state as SaveState stores it. */
	Bundle saved()
	{
		return view.SaveState(null);
	}
}
