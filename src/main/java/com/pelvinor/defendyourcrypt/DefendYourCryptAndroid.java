/*
 * Android entry point that sets the ad unit ID on SpiG and turns on Google Play game services,
 * cloud storage and ads in a SpiAndroidConfig. It then passes that config to the inherited
 * onCreate. startGame returns a 480 by 320 SpiGame that begins with Preloader.
 */
package com.pelvinor.defendyourcrypt;

import android.os.Bundle;

import com.pelvinor.defendyourcrypt.states.Preloader;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiGame;
import com.pelvinor.spiller.app.SpiAndroid;
import com.pelvinor.spiller.app.config.SpiAndroidConfig;

public class DefendYourCryptAndroid extends SpiAndroid
{
   @Override
   public void onCreate(Bundle savedInstanceState) 
   {
	  // Call to set ID
      SpiG.UID = "ca-app-pub-0000000000000000/0000000000";
      
      // Create configuration
      SpiAndroidConfig cfg = new SpiAndroidConfig();
      
      // Set configuration properties
      cfg.withGooglePlayGameService = true;
      cfg.useGooglePlayCloud = true;
      cfg.withAds = true;
      
      // Start with the configuration
      this.onCreate(savedInstanceState, cfg);
   }
   
   @Override
   public SpiGame startGame()
   {
      return new SpiGame(480, 320, Preloader.class);
   }
}
