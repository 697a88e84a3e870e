package com.pelvinor.spiller.app;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiGame;
import com.pelvinor.spiller.app.config.SpiAndroidConfig;
import com.pelvinor.spiller.event.ASpiAdmob;
import com.pelvinor.spiller.plugin.SpiRotationAndroid;
import com.pelvinor.spiller.plugin.ads.SpiAdmob;
import com.pelvinor.spiller.plugin.ads.SpiNewAdmob;
import com.pelvinor.spiller.plugin.api.SpiAlertAndroid;
import com.pelvinor.spiller.plugin.api.SpiGoogleGamesAndroid;
import com.pelvinor.spiller.plugin.api.SpiLicenseCheck;
import com.pelvinor.spiller.plugin.api.SpiMoreGamesAndroid;
import com.pelvinor.spiller.system.SpiNativeLoader;
import com.pelvinor.spiller.system.utils.SpiAndroidUtils;

/**
 * This class represents the main entrance on your android game.
 * 
 * You should create a class that extends this class returning your
 * game class from <code>startGame()</code>.
 *
 *
 * {@code
 * public class AndroidLauncher extends SpiAndroid {
 * 
 * 	@Override
 *	protected SpiGame startGame() {
 *		return new BirdApp();
 *	}
 * }
 * }
 *
 */
public abstract class SpiAndroid extends AndroidApplication {
	public static String APP_ID = "";
	private SpiLicenseCheck _licenseChecker;
	private ASpiAdmob _admobCallback;
	private RelativeLayout relative;
	private SpiGoogleGamesAndroid _googleGames;
	private View _view;
	private boolean _canLoadAds;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, new SpiAndroidConfig());
	}

	/**
	 * Window features must be requested before setContentView, which runs last in this method.
	 */
	protected void onCreate(Bundle savedInstanceState, SpiAndroidConfig spillerCfg) {
		super.onCreate(savedInstanceState);
		
		// Disabling title bar for better full screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Native libraries are loaded before the game object is created and initialized.
		SpiNativeLoader.load();
	
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useWakelock = true; //Keep the screen awake while the game runs
		cfg.hideStatusBar = true; //Make the player full-screen!  Take that status bar!
		// startGame() is called once per onCreate. The returned view is placed into the layout
		// below.
		_view = super.initializeForView(startGame(), cfg); //initialize our new game object

		//initialize more engine stuff
		SpiG.systemName = SpiAndroidUtils.getSystemName();
		SpiG.model = Build.MODEL;
        SpiG.isInternetActive = SpiAndroidUtils.isInternetActive(this);
        SpiG.adManager = new SpiAdmob();
        SpiG.rotationManager = new SpiRotationAndroid(this);
        SpiG.openMoreGames = new SpiMoreGamesAndroid(getContext());
        SpiG.alertManager = new SpiAlertAndroid(getContext()).getCallback();
		
        if(spillerCfg.withGooglePlayGameService)
        	SpiG.googleGames = _googleGames = new SpiGoogleGamesAndroid(this, spillerCfg.useGooglePlayCloud);
        
        ViewGroup view = new RelativeLayout(this);
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//DEVICE_ID
		SpiG.DEVICE_ID = Settings.Secure.getString (getContentResolver(), Settings.Secure.ANDROID_ID);
		
		//Licence check
		SpiG.checkLicense = spillerCfg.checkLicense;
		if(spillerCfg.checkLicense) {
			_licenseChecker = new SpiLicenseCheck(this);
			_licenseChecker.checkLicense();			
		}

		//ADS
		SpiG.withAds = spillerCfg.withAds;
		// Ads require SpiG.UID to be set before onCreate. Without it, start-up throws.
		if(spillerCfg.withAds) {
			if (SpiG.UID == null)
				throw new AndroidRuntimeException("Unable to add admob, set the SpiG.UID parameter first!!");
						
	        relative = new RelativeLayout(this);
	        // The game view is wrapped in a RelativeLayout so an ad view can be layered over it.
	        relative.addView(_view);
	        
	        _canLoadAds = checkPlayServices();
	        
	        //use the new admob backend when the UID has the new format and play services are available
	        if(SpiG.UID.contains("-") && _canLoadAds) {
	        	SpiNewAdmob na = new SpiNewAdmob(this, relative);
	        	_admobCallback = na.getAdmobCallback();
	        	SpiG.log("SpiAdmob", "New Admob backend created: " + SpiG.withAds + " or " + _admobCallback);
	        }
	        
	        // Always assigned, even when null.
	        SpiAdmob.admobCallback = _admobCallback;
	        
	        view.addView(relative);     
		} else {
			view.addView(_view);
		}
	
		setContentView(view);
	}

	@Override
	protected void onResume() {
		//Refresh the status of the google play services to allow the user to enable them when he opened the app the first time.
		_canLoadAds = checkPlayServices();
		
		if(_admobCallback != null)
			_admobCallback.resume();
		
		super.onResume();
	}
	
	/** Check to see that the Google Play services packages are installed.
	 * 
	 * @return true if the Google Play services are available
	 */
	private boolean checkPlayServices() {
		int statusCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);

		if (statusCode != ConnectionResult.SUCCESS) {

			if (GooglePlayServicesUtil.isUserRecoverableError(statusCode)) {
				showErrorDialog(statusCode);
			} else {
				Toast.makeText(this,"This device do not support ads, please consider making a donation to the game.", Toast.LENGTH_LONG).show();
			}

			return false;
		}

		return true;
	}

	/**
	 * Display the error pop-up dialog using the Android GooglePlayServicesUtil
	 * helper. This is called when no Google Play Services packages were found
	 * on the device.
	 * 
	 * @param errorCode
	 *            Status code returned by
	 *            GooglePlayServicesUtil.isGooglePlayServicesAvailable()
	 */
	private void showErrorDialog(int errorCode) {
		// 1001 is the request code for installing the Google Play services
		GooglePlayServicesUtil.getErrorDialog(errorCode, this,
				1001).show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(_admobCallback != null)
			_admobCallback.pause();
	}
	
     /**
     * Pauses the game when the activity is no longer visible.
     */
    @Override
    protected void onStop() {
    	super.onStop();
        // The game stays paused while the activity is not visible. onRestart reverses this.
        if(!SpiG.getPause()) {
        	SpiG.setPause(true);
        }
        
        if(_googleGames != null)
        	_googleGames.onStop();
    }

    @Override
    public void onStart() {
    	super.onStart();
    	
    	if(_googleGames != null)
        	_googleGames.onStart(this);
    }
    
    /**
     * The user must have returned to the game, un-pause it.
     */
    @Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs only when returning from the stopped state, not on the first start.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if(SpiG.getPause()) SpiG.setPause(false);
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(_licenseChecker != null)
			_licenseChecker.onDestroy();

		if(_admobCallback != null)
			_admobCallback.destroy();
		
		// Ending the process also discards static SpiG state, so the next launch starts fresh.
		System.exit(0); //Forces the application process to end
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // This result is consumed here and passed neither to the games service nor to super.
            case 1001: // Google Play services install request
                if (resultCode == RESULT_CANCELED) {
                	Toast.makeText(this,"If you cancel the process the device won't support ads, please consider making a donation to the game.", Toast.LENGTH_LONG).show();
                }
                
                return;
            default:
            	if(_googleGames != null)
            		_googleGames.onActivityResult(requestCode, resultCode, data);
            	
        		super.onActivityResult(requestCode, resultCode, data);       		
        }
    }
	
	/**
	 * Supplies the game instance that is attached to the view in onCreate.
	 */
	protected abstract SpiGame startGame();

}
