/*
 * Shows a full-screen web page of other games, built from values passed in the launching intent's
 * extras. onCreate reads an optional platform id and base URL, then either shows a toast and stops
 * or loads the page in a WebView with a centred progress bar. The inner client shows and hides
 * that bar as pages load, and sends every clicked link out through SpiU.openURL instead of the web
 * view. onDestroy releases the WebView only if one was created.
 */
package com.pelvinor.spiller.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvinor.spiller.SpiU;

/**
 * Activity window for more games Web View
 */
public class SpiMoreGamesView extends Activity {
	/**
	 * Extra keys looked up in the intent bundle; the platform value is read as an int, the URL as
	 * a string.
	 */
	public final static String PLATFORM_KEY = "SpiMoreGames.PlatformKey";
	public static String MORE_GAMES_URL = "SpiMoreGames.Url";
	private WebView _webView;
	private ProgressBar _progressBar;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		RelativeLayout view = new RelativeLayout(this);
		
		Bundle extras = getIntent().getExtras();
		String platform = "android";
		String url = "";
		
		// A platform id of 1 selects "amazon"; any other id, or no extra at all, keeps "android".
		if(extras != null && extras.containsKey(PLATFORM_KEY)) {
			int pid = extras.getInt(PLATFORM_KEY);
			if(pid == 1)
				platform = "amazon";
		}
		
		if(extras != null && extras.containsKey(MORE_GAMES_URL)) {
			url = extras.getString(MORE_GAMES_URL);
		}
		
		//Check if there is url. If not, tell the user
		if(url.equals("")){
			Toast.makeText(this, "Other games cannot currently be viewed.  Please try again later.", Toast.LENGTH_SHORT).show();
		} else {
			
			//Otherwise continue
			_webView = new WebView(this);
	        
        	_webView.setWebViewClient(new SpiMoreGamesWebViewClient());
	      	_webView.getSettings().setJavaScriptEnabled(true);

	        _progressBar = new ProgressBar(this, null); 
	        _progressBar.setVisibility(View.VISIBLE); 
	        
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
	        params.addRule(RelativeLayout.CENTER_IN_PARENT);  
	
	        _progressBar.setLayoutParams(params);  
	        
			view.addView(_webView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			view.addView(_progressBar);
	        
			this.setContentView(view);
			// Query parameters are appended to the base: a base of "B" in package "p.q" gives
			// "B/?bundle_id=p.q&platform=android".
			_webView.loadUrl(url + "/?bundle_id=" + getPackageName() + "&platform=" + platform);
		}
	}
	
	private class SpiMoreGamesWebViewClient extends WebViewClient
	{ 
		@Override 
		public void onPageFinished(WebView view, String url) {
			_progressBar.setVisibility(View.GONE); 
			super.onPageFinished(view, url);
		}

		@Override 
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			_progressBar.setVisibility(View.VISIBLE); 
			_progressBar.bringToFront();  
			super.onPageStarted(view, url, favicon);
		}
		
		@Override 
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Toast.makeText(SpiMoreGamesView.this, "Other games cannot currently be viewed.  Please try again later.", Toast.LENGTH_SHORT).show();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
	    @Override 
	    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
	        //Every link is opened outside the web view; market links are flagged as such.
	        if(url != null && url.startsWith("market://")) {
	        	SpiU.openURL(url, true);
	        }
	        else {
	           	SpiU.openURL(url, false);
	        }
	        
	        return true;
	    }
	    
	}
	
	@Override
	public void onDestroy() {	
		super.onDestroy();
		
		// Null when onCreate took the empty-URL branch.
		if(_webView != null) {
			_webView.clearCache(true);
			_webView.destroyDrawingCache();
			_webView.destroy();			
		}
	}
}
