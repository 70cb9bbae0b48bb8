/*
 * Opens a URL in one of two ways. Store links go to an external app through an `ACTION_VIEW`
 * intent. All other links, or a store link that no app can handle, go to an in-app `WebViewWindow`
 * on the UI thread. The URL is passed through the static `mUrl`.
 */
package com.privolio.extensions.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.privolio.extensions.ExtensionsManager;
import com.privolio.extensions.gui.webview.WebViewWindow;

public class UrlOpenHelper {
	
	private static String mUrl = "";
	
	private static void openUrlInWebView()
	{

		Activity aActivity = ExtensionsManager.sharedInstance();
		if (aActivity == null) {
			return;
		}
		
		aActivity.runOnUiThread(new Runnable() {
	         		        
	        public void run() {
            	WebViewWindow dialog = new WebViewWindow(ExtensionsManager.sharedInstance(), mUrl);
            	dialog.show();   
            }
		});
	}	
	
	public static void openUrl(final String url) 
	{
		mUrl = url;
		// The scheme text is matched anywhere in the string, not only as a prefix.
		if (mUrl.contains("market://") || mUrl.contains("amzn://")) {			
			Activity aActivity = ExtensionsManager.sharedInstance();
			if (aActivity == null)
				return;
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
			try {					
				aActivity.startActivity(intent);
			} catch (ActivityNotFoundException anfe) {		
				Log.w("OpenURL", "Android Market is not installed");
				openUrlInWebView();
			}
		}
		else {
			openUrlInWebView();
		}
	}

}
