/*
 * Holds the activity set in FuseActivity.onCreate, and openURL opens a link through it with an
 * ACTION_VIEW intent, so that field must be set first.
 */
package com.quataro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Platform {
	
	public static Activity mainActivity;
	
	/** Opens an URL in a browser window. */
    
	// ----------------------------------------------------------------------
    
	static void openURL(String url)
    {
		Uri uriUrl = Uri.parse(url);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl); 
		mainActivity.startActivity(launchBrowser);
    }
}
