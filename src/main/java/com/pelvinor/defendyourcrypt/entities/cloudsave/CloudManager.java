/*
 * Builds the cloud-save menu: a back button, a sign-in/sign-off line, an auto-sync toggle, a
 * manual synchronize line and a status line, all as text over two background sprites. Clicks are
 * read by polling the mouse in update, while sign-in results arrive later through a stage LOG_IN
 * listener; both paths keep GamePreferences.usingCloud equal to the sign-in state. A manual sync
 * is a load from the cloud followed by a save, tracked across frames with _forcingSync and the
 * static flags of SaveManager. start sets which lines are visible when the menu is shown, and
 * destroy removes the listener.
 */
package com.pelvinor.defendyourcrypt.entities.cloudsave;

import com.pelvinor.defendyourcrypt.Assets;
import com.pelvinor.defendyourcrypt.GamePreferences;
import com.pelvinor.spiller.SpiButton;
import com.pelvinor.spiller.SpiG;
import com.pelvinor.spiller.SpiGroup;
import com.pelvinor.spiller.SpiSprite;
import com.pelvinor.spiller.SpiText;
import com.pelvinor.spiller.event.ISpiButton;
import com.pelvinor.spiller.plugin.api.SpiGoogleGames;
import com.pelvinor.spiller.plugin.flash.event.Event;
import com.pelvinor.spiller.plugin.flash.event.Listener;

public class CloudManager extends SpiGroup
{
	private SpiText _sign;
	private SpiText _autoSync;
	private SpiText _forceSync;
	private SpiText _cloudInfo;
	/**
	 * True from a click on the synchronize line until SaveManager reports the load finished or
	 * failed; start reads it to keep the synchronize line hidden mid-sync.
	 */
	private boolean _forcingSync;
	
	public CloudManager(ISpiButton backCallback)
	{
		SpiButton back = new SpiButton(36.0f, 236.0f);
		back.loadGraphic(Assets.back);
		back.changeFrame = false;
		back.onUp = backCallback;
		
		SpiText title = new SpiText(36.0f, 50.0f, 408);
		title.setAlignment("center");
		title.setTextField(Assets.fontFile, Assets.fontImage, 2f);
		title.setText(SpiG.getString("CLOUD_SAVE_TITLE"));
		
		_sign = new SpiText(36.0f, 90.0f, 408);
		_sign.setAlignment("left");
		_sign.setTextField(Assets.fontFile, Assets.fontImage, 1f);
		// The label names the action a click will take: sign off when signed in, sign in
		// otherwise.
		if (SpiG.googleGames.isSignedIn()) {
			_sign.setText(SpiG.getString("CLOUD_SAVE_SIGN_OFF"));
		} else {
			_sign.setText(SpiG.getString("CLOUD_SAVE_SIGN_IN"));
		}
		// _loginListener is already set here because instance field initializers run before the
		// constructor body; destroy must run to take it off the stage.
		SpiG.getStage().addEventListener(SpiGoogleGames.LOG_IN, _loginListener);
		
		// Brings the stored usingCloud flag in line with the current sign-in state, saving
		// preferences only when it changed.
		if(SpiG.googleGames.isSignedIn() && !GamePreferences.usingCloud)
		{
			GamePreferences.usingCloud = true;
			GamePreferences.savePreferences();
		}
		else if(!SpiG.googleGames.isSignedIn() && GamePreferences.usingCloud)
		{
			GamePreferences.usingCloud = false;
			GamePreferences.savePreferences();
		}
		
		_autoSync = new SpiText(36.0f, 130.0f, 408);
		_autoSync.setAlignment("left");
		_autoSync.setTextField(Assets.fontFile, Assets.fontImage, 1f);
		if(GamePreferences.autoSync)
			_autoSync.setText(SpiG.getString("CLOUD_SAVE_AUTO_SYNC_ON"));
		else
			_autoSync.setText(SpiG.getString("CLOUD_SAVE_AUTO_SYNC_OFF"));
		
		_forceSync = new SpiText(36.0f, 170.0f, 408);
		_forceSync.setAlignment("left");
		_forceSync.setTextField(Assets.fontFile, Assets.fontImage, 1f);
		_forceSync.setText("SYNCHRONIZE");
		
		_cloudInfo = new SpiText(36.0f, 220.0f, 408);
		_cloudInfo.setAlignment("center");
		_cloudInfo.setTextField(Assets.fontFile, Assets.fontImage, 1f);
		_cloudInfo.setText("System Off");
		// Stays hidden until a sync, a login or an auto-sync load has something to report.
		_cloudInfo.visible = false;
		
		SpiSprite loseBackground = new SpiSprite(0, 0, Assets.loseBackground);
		SpiSprite bg = new SpiSprite(20.0f, 20.0f, Assets.cloudBg);

		add(loseBackground);
		add(bg);
		add(back);	
		add(title);
		add(_sign);
		add(_autoSync);
		add(_forceSync);
		add(_cloudInfo);
	}
	
	@Override
	public void destroy()
	{
		SpiG.getStage().removeEventListener(SpiGoogleGames.LOG_IN, _loginListener);
		super.destroy();
	}
	
	@Override
	public void update()
	{
		super.update();
		
		// A manual sync ends once the load callback has handed the cloud data to GameTracker;
		// saving a new SaveGame then writes that state back. Load is checked before error, so if
		// both flags are set the error text wins.
		if(_forcingSync)
		{
			if(SaveManager.loaded())
			{
				SaveManager.saveToCloud();
				_forcingSync = false;
				_cloudInfo.setText("Game loaded from cloud.");
			}
			
			if(SaveManager.hasError())
			{
				_forcingSync = false;
				_cloudInfo.setText(SaveManager.getErrorMsg());
			}
		}
		
		// _loaded stays true after any finished load, so with auto-sync on this text is set again
		// every frame from then on.
		if(SaveManager.loaded() && GamePreferences.autoSync)
		{
			_cloudInfo.setText("Game loaded from cloud.");
			_cloudInfo.visible = true;
		}
		
		// The two sync lines only answer clicks while signed in; each click test also needs the
		// group visible and a fresh press over the text.
		if(SpiG.googleGames.isSignedIn())
		{
			if(visible && SpiG.mouse.justPressed() && _autoSync.overlapsPoint(SpiG.mouse.getWorldPosition()))
			{
				GamePreferences.autoSync = !GamePreferences.autoSync;
				GamePreferences.savePreferences();
				
				if(GamePreferences.autoSync)
				{
					_autoSync.setText(SpiG.getString("CLOUD_SAVE_AUTO_SYNC_ON"));
					// Auto-sync and the synchronize line are exclusive: auto-sync on hides the
					// line, off shows it.
					_forceSync.visible = false;
				}
				else
				{
					_autoSync.setText(SpiG.getString("CLOUD_SAVE_AUTO_SYNC_OFF"));
					_forceSync.visible = true;
				}
			}
			
			if(visible && SpiG.mouse.justPressed() && _forceSync.visible && _forceSync.overlapsPoint(SpiG.mouse.getWorldPosition()))
			{
				// The load is asynchronous; later frames pick up its result through _forcingSync.
				SaveManager.loadFromCloud();
				_forceSync.visible = false;
				_cloudInfo.setText("Synchronicing...");
				_cloudInfo.visible = true;
				
				_forcingSync = true;
			}
		}
		
		if(visible && SpiG.mouse.justPressed() && _sign.overlapsPoint(SpiG.mouse.getWorldPosition()))
		{
			if(SpiG.googleGames.isSignedIn())
			{
				// Signing off is handled at once, so labels and usingCloud are updated here
				// instead of in the LOG_IN listener.
				SpiG.googleGames.logoff();
				_sign.setText(SpiG.getString("CLOUD_SAVE_SIGN_IN"));
				_forceSync.visible = false;
				_autoSync.visible = false;
				GamePreferences.usingCloud = false;
				GamePreferences.savePreferences();
			}
			else
			{
				// _loginListener updates the labels and hides this status when LOG_IN fires.
				SpiG.googleGames.login();
				_cloudInfo.setText("Login in...");
				_cloudInfo.visible = true;
			}
		}
	}
	
	private Listener _loginListener = new Listener()
	{
		@Override
		public void onEvent(Event e)
		{
			// Runs on every LOG_IN event, and takes the outcome from isSignedIn rather than from
			// the event.
			GamePreferences.usingCloud = SpiG.googleGames.isSignedIn();
			GamePreferences.savePreferences();
			_cloudInfo.visible = false;
			
			if(SpiG.googleGames.isSignedIn())
			{
				_sign.setText(SpiG.getString("CLOUD_SAVE_SIGN_OFF"));
				_autoSync.visible = true;
				_forceSync.visible = !GamePreferences.autoSync;
			}
			else
			{
				_forceSync.visible = false;
				_autoSync.visible = false;
			}
		}
	};

	/**
	 * Sets line visibility from the current sign-in state; a manual sync or auto-sync load still
	 * running keeps the status line shown, with its last text for a manual sync.
	 */
	public void start()
	{
		if(SpiG.googleGames.isSignedIn())
		{
			_autoSync.visible = true;
			_forceSync.visible = !GamePreferences.autoSync;
			
			if (_forcingSync)
			{
				_forceSync.visible = false;
				_cloudInfo.visible = true;
			}
			
			if(SaveManager.isLoading() && GamePreferences.autoSync)
			{
				_cloudInfo.setText("Loading...");
				_cloudInfo.visible = true;
			}
		}
		else
		{
			_forceSync.visible = false;
			_autoSync.visible = false;
			_cloudInfo.visible = false;
		}
	}
}
