/*
 * Connects an Android GL surface to the QuartersLib game code, passing it touches, lifecycle
 * changes and audio. The UI thread writes touches into a fixed-size static queue. On the GL
 * thread, the Renderer replays that queue on each frame under the queue's lock, then runs the
 * library heartbeat and audio upkeep. SaveState captures game state into a Bundle and stops
 * rendering. onSurfaceChanged later uses that Bundle to restore the game, or otherwise starts a
 * fresh game behind a five-second startup screen.
 */
package citizen12.quarters;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

	public class QuartersView extends GLSurfaceView
	{
		/**
		 * Capacity of the touch queue. When the queue is full, further events are dropped, except
		 * for the ACTION_UP handling in onTouchEvent.
		 */
		static int maxTouchEvents = 10;
		/**
		 * Number of filled queue slots. onTouchEvent increments it and onDrawFrame resets it to
		 * zero, both under the storedTouchEvents lock.
		 */
		static int currentTouchEvents = 0;
		/**
		 * Static, so every QuartersView shares one queue, and each QuartersInit refills it with
		 * fresh slot objects.
		 */
		static myMotionCaptureEvent[] storedTouchEvents = new myMotionCaptureEvent[QuartersView.maxTouchEvents];
		private static final int MAX_SOUND_CHANNELS = 15;
		private boolean soundsCanBeStopped = true;
		public QuartersLib                 q = new QuartersLib();
		public Quarters                    quartersActivity;
		public Renderer                    renderer;
		private boolean                    setPlayers = false;
		private int                        numPlayers = 1;
		public int                    _width;
		public int                  _height;
		private boolean         startUp = true;
		private long             startTime;
		/**
		 * Static and set through setAM. It is handed to QuartersInitialize, loadGameState and
		 * every heartbeat, so it must be set before the surface is sized.
		 */
		public static AssetManager       assetManager;
		private Bundle                   prevState = null;
		private boolean             doJavaAudio = true;
		public QuartersAudio               qAudio = new QuartersAudio();
		
		/**
		 * One queued touch: the action, its position truncated to int, and the gesture's down
		 * time. -1 marks a slot that has never been written.
		 */
		private class myMotionCaptureEvent
		{
			public int         motion = -1;
			public int          currX = -1;
			public int          currY = -1;
			public long       downTime = -1;
		}

		public QuartersView(Context _context)
		{
			super(_context);
			QuartersInit();
		}
		
		public QuartersView(Context _context, AttributeSet attrs)
		{
			super(_context, attrs);
			QuartersInit();
		}
		
		public QuartersView(Context context, AttributeSet _attrs, int defStyle)
		{
			super(context, _attrs);
			QuartersInit();
		}

		/**
		 * Creates and attaches the Renderer here, so that setNumberOfPlayers, SaveState and
		 * QuartersShutdown, which all use renderer, see a non-null value.
		 */
		private void QuartersInit()
		{
			q.setQuartersView(this);

			renderer = new Renderer();
			setRenderer(renderer);
			for(int i=0; i<maxTouchEvents; i++)
				storedTouchEvents[i] = new myMotionCaptureEvent();

			if (doJavaAudio) {
				qAudio.init(getResources());
			}
		}

		public void setAM(AssetManager _am)
		{
			assetManager = _am;
		}

		/**
		 * Runs on the UI thread. Events are only stored here and replayed by the GL thread in
		 * onDrawFrame, which then empties the queue; both hold the queue's lock.
		 */
		public boolean onTouchEvent(MotionEvent event)
		{
			synchronized(storedTouchEvents)
			{
				//Need to queue up the events for GL thread processing
				if(currentTouchEvents < maxTouchEvents)
				{
					// When there is room, the event is copied into the next free slot, with its
					// float coordinates cast down to int.
					storedTouchEvents[currentTouchEvents].downTime = event.getDownTime();
					storedTouchEvents[currentTouchEvents].motion = event.getAction();
					storedTouchEvents[currentTouchEvents].currX = (int) event.getX();
					storedTouchEvents[currentTouchEvents].currY = (int) event.getY();
					currentTouchEvents++;
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{//Can throw out old movement commands if your "seeing" lifting of finger
					//Drop all movement
					for(int iter=0; iter<currentTouchEvents; iter++)
					{
						// When the queue is full and a finger lifts, each queued MOVE slot is
						// overwritten with the UP. For example, a full queue holding 3 MOVEs
						// replays that UP three times. If the queue holds no MOVE, the UP is lost.
						if(storedTouchEvents[iter].motion == MotionEvent.ACTION_MOVE)
						{// can throw this command out
							storedTouchEvents[iter].downTime = event.getDownTime();
							storedTouchEvents[iter].motion = event.getAction();
							storedTouchEvents[iter].currX = (int) event.getX();
							storedTouchEvents[iter].currY = (int) event.getY();
						}
					}
				}
			}
			
			// Returning true for every event, including ACTION_DOWN, keeps Android delivering the
			// rest of the gesture to this view.
			return true;
		}

		public void displaySelectPlayersDialog()
		{
			// Asks the activity's handler for message 0 only while no player count is waiting to
			// be applied and no dialog is already showing.
			if(setPlayers == false)
			{
				if(!quartersActivity.dialogOut) {
					quartersActivity.handler.sendEmptyMessage(0);
				}
			}
		}

		public void setNumberOfPlayers(int _numPlayers)
		{
			// Locks the renderer, the same monitor as the synchronized onDrawFrame, so a frame
			// reads setPlayers and numPlayers as a consistent pair.
			synchronized(renderer)
			{
				setPlayers = true;
				numPlayers = _numPlayers;
			}
		}

		public void setQuartersActivity(Quarters newQuartersActivity)
		{
			quartersActivity = newQuartersActivity;
		}

		public Bundle SaveState(Bundle in)
		{
			if (in == null) {
				in = new Bundle();
			}
			// Single-element arrays act as out-parameters that q.saveGameState fills in. The keys
			// below must match the ones read back in onSurfaceChanged.
			int[] gameState = new int[1];
			int[] selectedCoin = new int[1];
			int[] players = new int[1];
			// One slot per player each for scores and attempts.
			int[] playerScores = new int[Quarters.MAX_PLAYERS];
			int[] playerAttempts = new int[Quarters.MAX_PLAYERS];
			int[] playersTurn = new int[1];
			float[] drunkenWiggle = new float[1];
			float[] drunkFactor = new float[1];
			int[] coinMode = new int[1];
			float[] cameraInfo = new float[6];
			float[] coinInfo = new float[12];
			int[] fadeMode = new int[1];
			q.saveGameState(gameState, selectedCoin, players, playerScores, playerAttempts, playersTurn, drunkenWiggle, drunkFactor, coinMode, cameraInfo, coinInfo, fadeMode);
			in.putIntArray("gameState", gameState);
			in.putIntArray("selectedCoin", selectedCoin);
			in.putIntArray("players", players);
			in.putIntArray("playerScores", playerScores);
			in.putIntArray("playerAttempts", playerAttempts);
			in.putIntArray("playersTurn", playersTurn);
			in.putFloatArray("drunkenWiggle", drunkenWiggle);
			in.putFloatArray("drunkFactor", drunkFactor);
			in.putIntArray("coinMode", coinMode);
			in.putFloatArray("cameraInfo", cameraInfo);
			in.putFloatArray("coinInfo", coinInfo);
			in.putIntArray("fadeMode", fadeMode);
			// Halts drawing after the snapshot and keeps the Bundle in prevState, so the next
			// onSurfaceChanged takes the restore path.
			renderer.setRun(false);
			prevState = in;
			return in;
		}

		public void setPrevState(Bundle in)
		{
			prevState = in;
		}

		public void stopSounds()
		{
			if (soundsCanBeStopped) {
				// Passes MAX_SOUND_CHANNELS false flags to q.stopSounds. The flag makes this
				// happen once, until onSurfaceChanged sets soundsCanBeStopped again.
				boolean[] channelStatus = new boolean[MAX_SOUND_CHANNELS];
				for (int i = 0; i < MAX_SOUND_CHANNELS; i++) {
					channelStatus[i] = false;
				}
				q.stopSounds(channelStatus);
				soundsCanBeStopped = false;
			}
		}

		public void QuartersShutdown()
		{
			// Clearing mRun first waits for a frame in progress, then makes onDrawFrame do nothing
			// while the library shuts down.
			renderer.setRun(false);
			q.QuartersShutdown();
			qAudio.stopSong();
		}

		private class Renderer implements GLSurfaceView.Renderer
		{
			private boolean mRun = false;

			public synchronized void onDrawFrame(GL10 gl)
			{
				if(mRun)
				{
					if(startUp)
					{
						// Startup timing: glow rises linearly over the first second, stays at 1
						// until 5000 ms, and then ResetFade runs once as the normal game begins.
						// For example, Diff = 250 gives a glow of 0.25.
						long Diff = System.currentTimeMillis() - startTime;
						if(Diff > 5000)
						{
							startUp = false;
							q.ResetFade();
						}
						else
						{
							float glow;
							if(Diff > 1000)
								glow = 1;
							else
								glow = Diff/1000.0f;
							q.DrawStartUp(glow);
						}
					}
					else
					{
						synchronized(storedTouchEvents)
						{
							// Replay the touch events queued by the UI thread
							for(int iter=0; iter<currentTouchEvents; iter++)
							{
								//Move
								if (storedTouchEvents[iter].motion == MotionEvent.ACTION_MOVE)
								{
									q.touchesMoved(storedTouchEvents[iter].downTime, storedTouchEvents[iter].currX, storedTouchEvents[iter].currY);
								}
								else if(storedTouchEvents[iter].motion == MotionEvent.ACTION_UP)
								{
									q.touchesEnded(storedTouchEvents[iter].downTime, storedTouchEvents[iter].currX, storedTouchEvents[iter].currY);
								}
								else if(storedTouchEvents[iter].motion == MotionEvent.ACTION_DOWN)
								{
									q.touchesBegan(storedTouchEvents[iter].downTime, storedTouchEvents[iter].currX, storedTouchEvents[iter].currY);
								}
							}
							// Emptying the queue while still holding the lock frees every slot for
							// the UI thread, with no event replayed twice.
							currentTouchEvents = 0;
						}

						if(setPlayers)
						{
							// Applies a player count chosen on the UI thread here on the GL
							// thread, then clears the pending flag so it is applied only once.
							q.setNumberOfPlayers(numPlayers);
							setPlayers = false;
						}

						q.HeartBeatTimerCallback(assetManager);
						if (doJavaAudio) {
							// A null result from soundMaint skips the call to q.stopSounds.
							boolean[] sounds = qAudio.soundMaint();
							if (sounds != null) {
								q.stopSounds(sounds);
							}
						}
					}
				}
			}

			public void onSurfaceChanged(GL10 gl, int width, int height)
			{
				_width = width;
				_height = height;

				//QuartersInitialize must be here since GLSurface size is changable and must be set
				if(prevState != null && mRun == false)
				{
					// Restores only when a saved Bundle exists and rendering is stopped. A plain
					// resize while running just updates the stored size.
					int[]   gameState = prevState.getIntArray("gameState");
					int[]   selectedCoin = prevState.getIntArray("selectedCoin");
					int[]   players = prevState.getIntArray("players");
					int[]   playerScores = prevState.getIntArray("playerScores");
					int[]   playerAttempts = prevState.getIntArray("playerAttempts");
					int[]   playersTurn = prevState.getIntArray("playersTurn");
					float[] drunkenWiggle = prevState.getFloatArray("drunkenWiggle");
					float[] drunkFactor = prevState.getFloatArray("drunkFactor");
					int[]   coinMode = prevState.getIntArray("coinMode");
					float[] cameraInfo = prevState.getFloatArray("cameraInfo");
					float[] coinInfo = prevState.getFloatArray("coinInfo");
					int[]   fadeMode = prevState.getIntArray("fadeMode");

					// Only restore when the saved state is complete
					if (gameState != null && selectedCoin != null && players != null
                        && playerScores != null && playerAttempts != null && playersTurn != null
                        && drunkenWiggle != null && drunkFactor != null) {
						// Only the first eight arrays are checked. coinMode, cameraInfo, coinInfo
						// and fadeMode are passed on exactly as read. Setting startUp to false
						// skips the splash on restore.
						q.QuartersInitialize(_width, _height, assetManager, true);
						q.loadGameState(assetManager, gameState, selectedCoin, players, playerScores, playerAttempts, playersTurn, drunkenWiggle, drunkFactor, coinMode, cameraInfo, coinInfo, fadeMode, false);
						soundsCanBeStopped = true;
						mRun = true;
						startUp = false;
					}
				}
				// Reached when there is no saved state or it was incomplete. The library
				// initializes without restored data, and startTime starts the startup timer.
				if(mRun == false)
				{
					q.QuartersInitialize(_width, _height, assetManager, false);
					startTime = System.currentTimeMillis();
					soundsCanBeStopped = true;
					mRun = true;
				}
			}

			public void onSurfaceCreated(GL10 gl, EGLConfig _config) {}

			/**
			 * Synchronized with onDrawFrame, so a call waits for any frame already in progress.
			 */
			public synchronized void setRun(boolean _run)
			{
				mRun = _run;
			}
		}
	}
