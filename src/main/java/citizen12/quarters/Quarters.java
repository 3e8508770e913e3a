/*
 * Hosts the game in a full-screen, portrait-locked activity. It finds the QuartersView surface in
 * the layout and gives it the audio context, the asset manager and a reference back to this
 * activity. When ads are shown, the view's height is the screen height minus a 48dp banner. A
 * non-cancelable dialog of seven numbered buttons picks the player count: the public handler sets
 * dialogOut and shows the dialog, a button press clears the flag and passes its number to the
 * view, and onRestart shows the dialog again while the flag is still set. Game state goes through
 * the view into the instance bundle and is read back in onCreate.
 */
package citizen12.quarters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;

public class Quarters extends Activity implements AdListener
{
	public static final int MAX_PLAYERS = 7;
	private static final int PLAYERS_DIALOG = 0;

	QuartersView _qView;
	private Button[] players = new Button[MAX_PLAYERS];
	private Dialog playersDialog;

	/**
	 * True from the moment the handler asks for the players dialog until a button is pressed;
	 * onCreateDialog and onRestart both check it, so the dialog survives a stop and restart.
	 */
	public boolean dialogOut = false;

	private boolean testAds = false;
	private boolean showAds = true;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Remove the title bar. The window feature must be requested before setContentView below,
		// or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 

		// The dialog must exist before initDialogLayout, which adds the buttons to it.
		playersDialog = new Dialog(this);
		initDialogLayout();

		setContentView(R.layout.main);

		_qView = (QuartersView) findViewById(R.id.glSurface);
		_qView.qAudio.setContext(this.getApplicationContext());
		
		 float height;
		 // Metrics come from the application context; heightPixels is the full display height in
		 // pixels.
		 DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
         height = metrics.heightPixels;
         
         
         if(showAds)
         {
 	         float density = getContext().getResources().getDisplayMetrics().density;
 	         // 48dp reserved for the ad banner
 	         int fortyeightpix = (int) ((48.0f * density) + 0.5f);
 	         
 	         int whateversLeft = (int) (height - fortyeightpix);
 	         _qView.setLayoutParams
 	         (
 	         new LinearLayout.LayoutParams
 	         (
 	         LinearLayout.LayoutParams.FILL_PARENT,
 	         whateversLeft
 	         ));
         }
         else
         {
        	 _qView.setLayoutParams
 	         (
 	         new LinearLayout.LayoutParams
 	         (
 	         LinearLayout.LayoutParams.FILL_PARENT,
 	         (int) height
 	         ));
         }

		// A bundle is only passed when the activity is being recreated, so the view reloads the
		// saved game and any song that was playing starts again.
		if (savedInstanceState != null)
		{
			_qView.setPrevState(savedInstanceState);
			_qView.qAudio.resumeSong();
		}

		_qView.setAM(getAssets());
		_qView.setQuartersActivity(this);

		// Test devices must be registered before the first ad request below.
		if(testAds == true)
		{
			AdManager.setTestDevices( new String[] 
			          {
			                "YOUR_TEST_DEVICE_ID",
			                "emulator",             // Android emulator
			                } );
		}

		
		AdView ad = (AdView) findViewById(R.id.ad);
		if(showAds)
		{
			ad.setAdListener(new QuartersListener());
			ad.setVisibility(View.VISIBLE);
			ad.requestFreshAd();
		}
		else
		{
			ad.setVisibility(View.GONE);
		}
		
		dialogOut = false;
	}	
	
	@Override
	public void onPause()
	{
		try
        {
	        // Dismissing here does not clear dialogOut, so onRestart can bring the dialog back;
	        // each block catches NullPointerException only to print it, so super.onPause is still
	        // reached.
	        if( playersDialog != null && playersDialog.isShowing() )
	        	dismissDialog(PLAYERS_DIALOG);
	        
	        if(_qView != null)
	        	_qView.QuartersShutdown();
        }
        catch(NullPointerException e)
        {
        	e.printStackTrace();
        }
        
        try
        {
        	super.onPause();
        }
        catch(NullPointerException e)
        {
        	e.printStackTrace();
        }
	}
	@Override
	public void onResume()
	{
		super.onResume();
	}
	@Override
	public void onStop()
	{
		super.onStop();
	}
	@Override
	public void onRestart()
	{
		super.onRestart();
		if(dialogOut)
			displaySelectPlayersDialog();
	}
	@Override
	public void onStart()
	{
		super.onStart();
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Portrait is forced again on every configuration change.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onConfigurationChanged(newConfig);
	}

	//Saves game state
	@Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The view writes its state into the bundle and returns it; with no view, the bundle is
        // passed through unchanged.
        super.onSaveInstanceState(_qView != null ? _qView.SaveState(outState) : outState);
    }

	//DIALOG HANDLING
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// The method returns null unless dialogOut is set, and it calls show() itself when the
		// dialog is wanted.
		Dialog qDialog = null;

		switch( id )
		{
			case PLAYERS_DIALOG:
			{
				if(dialogOut)
				{
					if(playersDialog != null)
						playersDialog.show();
					qDialog = playersDialog;		
				}
				break;
			}
		}

		return qDialog;
	}	

	private void initDialogLayout()
	{
		LinearLayout playersLayout = new LinearLayout(this);
		playersLayout.setOrientation(LinearLayout.VERTICAL);

		// Button labels run from "1" for iter 0 to "7" for iter 6; the click handler reads the
		// label back as the player count.
		for(int iter = 0; iter < MAX_PLAYERS; ++iter)
		{
			players[iter] = new Button(this);
			players[iter].setText(String.valueOf((iter + 1)));
			players[iter].setOnClickListener
			(
				new OnClickListener()
				{
					public void onClick(View v)
					{
						// The dialogOut check makes only the first tap count until the dialog is
						// raised again; a tap on the button labelled 3 sends 3 to the view.
						if( dialogOut )
						{
							dialogOut = false;
							dismissDialog( PLAYERS_DIALOG );
							_qView.setNumberOfPlayers( Integer.valueOf(((Button) v).getText().toString()) );
						}
					}
				}
			);
			playersLayout.addView(players[iter], new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}

		playersDialog.setTitle("How Many Players?");
		playersDialog.addContentView(playersLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// With cancel disabled, the back key cannot close the dialog, so a player count must be
		// chosen.
		playersDialog.setCancelable(false);
	}

	public void displaySelectPlayersDialog()
	{
		showDialog(PLAYERS_DIALOG);
	}

	/**
	 * Returns the application context, not the activity; it is used for display metrics here and
	 * for resource loading in QuartersLib.
	 */
	public Context getContext()
    {
		return getApplicationContext();
    }

	/**
	 * These four activity callbacks do nothing; the banner is given a QuartersListener instead.
	 */
	@Override
	public void onFailedToReceiveAd(AdView adView)
	{
	}

	@Override
	public void onFailedToReceiveRefreshedAd(AdView adView)
	{
	}

	@Override
	public void onReceiveAd(AdView adView)
	{
	}

	@Override
	public void onReceiveRefreshedAd(AdView adView)
	{
	}
	
	/**
	 * Each override only calls the SimpleAdListener behaviour.
	 */
	private class QuartersListener extends SimpleAdListener
	{
		@Override 
		public void onFailedToReceiveAd(AdView adView)
		{
			super.onFailedToReceiveAd(adView);
		}
		
		@Override 
		public void onFailedToReceiveRefreshedAd(AdView adView)
		{
			super.onFailedToReceiveRefreshedAd(adView);
		}
		
		@Override 
		public void onReceiveAd(AdView adView)
		{
			super.onReceiveAd(adView);
		}
		
		@Override 
		public void onReceiveRefreshedAd(AdView adView)
		{
			super.onReceiveRefreshedAd(adView);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////

	public Handler handler = new Handler()
	{
		// Any message, whatever its content, marks the dialog as wanted and shows it; the handler
		// is created during construction on the activity's thread, so this runs on the UI thread
		// even when the message comes from another thread.
		@Override
		public void handleMessage(Message msg)
		{
			dialogOut = true;
			displaySelectPlayersDialog();
		}
	};

}
