/*
 * Static bridge methods, driven from both sides of a native bridge: native code calls in here, and
 * the `native` methods report user actions back. The methods save raw pixels to the gallery, leave
 * the app, and switch GL rendering between continuous and on-demand. They also build an alert in
 * steps: `nativeCreateAlert`, any `nativeAddAlertButton` calls, then `nativeShowAlert`, and
 * finally `nativeCancelAlert`. The alert steps share static builder, dialog and button-count
 * fields. Most UI work is posted to the UI thread through the shared `ExtensionsManager` activity,
 * and methods return early when there is none.
 */
package com.privolio.extensions.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.privolio.extensions.ExtensionsManager;
import com.privolio.extensions.gui.loading.NativeLoading;
import com.privolio.extensions.gui.textview.TextViewWindow;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class NativeHelper
{        
	/**
	 * Hold the pending bitmap and its title from `saveImageToGallery` until the UI-thread runnable
	 * clears them.
	 */
	private static Bitmap mPhoto = null;
	private static String mTitle = null;
	
	/**
	 * Lets pause and resume act only on a real change of state, so a repeated call does nothing.
	 */
	private static boolean mPaused = false;
		
	/**
	 * Builds an ARGB_8888 bitmap from raw pixel bytes and saves it to the gallery on the UI
	 * thread. Only the first length bytes of data are used, and they must cover w*h*4 bytes; for
	 * example, 100x50 needs 20000.
	 */
	public static void saveImageToGallery(String title, int w, int h, byte[] data, int length)
	{
		ExtensionsManager aMgr = ExtensionsManager.sharedInstance();
		if (aMgr == null) {
			return;
		}
						
		mTitle = title;
		mPhoto = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		
		if (mPhoto == null) {
			return;
		}
					
		// Wraps the bytes without copying, and native byte order matches how
		// `copyPixelsFromBuffer` reads ARGB_8888 memory.
		ByteBuffer buf = ByteBuffer.wrap(data, 0, length);
		buf.order(ByteOrder.nativeOrder());
		mPhoto.copyPixelsFromBuffer(buf);
		
		Activity aActivity = ExtensionsManager.sharedInstance();
		if (aActivity == null) {
			return;
		}
        	
		// The runnable keeps its own copies, as a second save may replace the static fields before
		// it runs.
		final Bitmap photo = mPhoto;
		final String photoTitle = mTitle;
		aActivity.runOnUiThread(new Runnable() {
	         		        
	        @Override
	        public void run() {
	        	
	        	Context cntx = ExtensionsManager.sharedInstance();
	        	if (cntx != null) {
	        		String imageURL = null;
	        		try {
	        			// A failed insert gives null, which Uri.parse throws on; the fields below are
	        			// cleared either way.
	        			imageURL = MediaStore.Images.Media.insertImage(cntx.getContentResolver(), photo, photoTitle, "Mirror Of Albion for Android");
	        			Uri.parse(imageURL);
	        		}
	        		catch (Exception ex) {
	        			ex.printStackTrace();
	        		}
	        	} 
	        		           	
	        	mPhoto = null;
	        	mTitle = null;	        		        	
	        	
	        } 
		});
		
	}
	
	/**
	 * Sends the home screen to the front, then runs the manager's `finalizeIt`, finishes the
	 * activity and kills the process; `System.exit` runs only if the kill has not yet ended it.
	 */
	public static void closeApplication() 
	{	    
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);			
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		ExtensionsManager.sharedInstance().startActivity(intent);
		
		ExtensionsManager.sharedInstance().finalizeIt();
		ExtensionsManager.sharedInstance().finish();
		
		int pid = android.os.Process.myPid();		
		android.os.Process.killProcess(pid);
		
		System.exit(0);
	}	
	
	/**
	 * Switching to `RENDERMODE_WHEN_DIRTY` stops continuous frames, so the GL view draws only on
	 * request; the flag is set even when no view exists.
	 */
	public static void pauseApplication() 
	{
		if (mPaused)
			return;
		
		ExtensionsManager em = ExtensionsManager.sharedInstance();
		if (em != null) {
			Cocos2dxGLSurfaceView glView = em.getMainGLView();

			if (glView != null) {
				glView.setRenderMode(Cocos2dxGLSurfaceView.RENDERMODE_WHEN_DIRTY);
			}
		}
		
		mPaused = true;
	}
	
	/**
	 * Restores continuous rendering, and only after a matching pause.
	 */
	public static void resumeApplication() 
	{
		if (!mPaused)
			return;
		
		ExtensionsManager em = ExtensionsManager.sharedInstance();
		if (em != null) {
			Cocos2dxGLSurfaceView glView = em.getMainGLView();

			if (glView != null) {
				glView.setRenderMode(Cocos2dxGLSurfaceView.RENDERMODE_CONTINUOUSLY);
			}
		}
        
		mPaused = false;
	}
	
	//alert dialog
		
	static native void nativeAlertBtnClicked(int buttonIndex);
	
	/**
	 * Counts the buttons added so far and chooses the next slot: 0 is positive, 1 negative and 2
	 * neutral. Zero also means `nativeShowAlert` and `nativeCancelAlert` use the progress dialog
	 * instead. Only `nativeCancelAlert` resets it.
	 */
	private static int mBtnCnt = 0;
	private static String mAlertTitle = "";
	private static String mAlertMessage = "";
	private static AlertDialog.Builder mAlertDialogBuilder = null;
	private static AlertDialog mAlertDialog = null;
	
	/**
	 * Each of the three listeners dismisses the dialog, then reports its slot index to native
	 * code: positive 0, negative 1, neutral 2.
	 */
	private static DialogInterface.OnClickListener mBtnPosClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int id) {			  
			dialog.dismiss();
			nativeAlertBtnClicked(0);	    
		}
	};
	
	private static DialogInterface.OnClickListener mBtnNegClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int id) {			  
			dialog.dismiss();
			nativeAlertBtnClicked(1);	    
		}
	};
	
	private static DialogInterface.OnClickListener mBtnNeuClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int id) {			  
			dialog.dismiss();
			nativeAlertBtnClicked(2);	    
		}
	};
	/**
	 * Starts a fresh builder, and a non-empty `button` becomes the positive button and counts as
	 * the first one. The title and message are kept so that `nativeShowAlert` can fall back to a
	 * progress dialog when there are no buttons.
	 */
	public static void nativeCreateAlert(String title, String message, String button)
	{
		mAlertTitle = title;
		mAlertMessage = message;
				
		Context cntx = ExtensionsManager.sharedInstance();
    	if (cntx != null) {
    		try {
    			mAlertDialogBuilder = new AlertDialog.Builder(cntx);
        		mAlertDialogBuilder.setTitle(title);
        		mAlertDialogBuilder.setMessage(message);
    		    mAlertDialogBuilder.setCancelable(false);
        		if (!button.isEmpty()) {
        			mAlertDialogBuilder.setPositiveButton(button, mBtnPosClickListener);
            		mBtnCnt++;
        		}
    		} catch (Exception e) { }
    		
    	}  
		
	}
	
	/**
	 * Fills the next free slot and returns its index, or -1 for an empty title, which is not
	 * counted. For example, after a create with one button, mBtnCnt is 1, so the title goes to the
	 * negative slot and 1 is returned. From the fourth title on, no button is set but the count
	 * still grows.
	 */
	public static int nativeAddAlertButton(String title)
	{
		int ret = -1;
		if (!title.isEmpty()) {
		
			switch (mBtnCnt) {
	    		case 0:
	    			mAlertDialogBuilder.setPositiveButton(title, mBtnPosClickListener);
	        		break;
	    		case 1:
	    			mAlertDialogBuilder.setNegativeButton(title, mBtnNegClickListener);
	        		break;    		
	    		case 2:
	    			mAlertDialogBuilder.setNeutralButton(title, mBtnNeuClickListener);
	        		break;
	    		default:
	    		    break;
			}	
			mBtnCnt++;
			ret = mBtnCnt - 1;
		    
		}
		return ret;
	}
	
	/**
	 * With no buttons there is nothing to dismiss the dialog, so a progress dialog is shown
	 * instead, using the stored message when it is non-empty.
	 */
	public static void nativeShowAlert()
	{
		if( mBtnCnt == 0) {			
				if (mAlertMessage != null && !mAlertMessage.isEmpty()){
					NativeLoading.showProgressDialog(mAlertMessage);
				}else {
					NativeLoading.showProgressDialog();
				}
			
		}else {
			Activity aActivity = ExtensionsManager.sharedInstance();
			if (aActivity == null) {
				return;
			}
	    	
			aActivity.runOnUiThread(new Runnable() {
			         		        
				public void run() {
					Context cntx = ExtensionsManager.sharedInstance();
		        	if (cntx != null) {
		        		try {
		        			// The dialog is created and shown on the UI thread, and kept so that
		        			// `nativeCancelAlert` can dismiss it.
		        			mAlertDialog = mAlertDialogBuilder.create();
		        			mAlertDialog.show();
		        			   		    
		        		} catch (Exception ex) {
		        			ex.printStackTrace();
		        		}
		        	   	
		        	}
				} 
			});
		}
		
	}
	
	/**
	 * Hides the progress dialog only in the zero-button case, then clears all alert state so the
	 * next `nativeCreateAlert` starts counting from slot 0.
	 */
	public static void nativeCancelAlert() 
	{		
		if ( mBtnCnt == 0 ) {			
			NativeLoading.hideProgressDialog();
		}
	    mAlertTitle = "";
	    mAlertMessage = "";
	    mBtnCnt = 0;
	    mAlertDialogBuilder = null;
	    if (mAlertDialog != null) {
	    	 mAlertDialog.dismiss();
	    	 mAlertDialog = null;
	    }	   
	}
	
	//open file in text view
	public static void openFileInTextView(final String url, final String title)
	{  
		// The text window is built and shown on the UI thread; without an activity the call does
		// nothing.
		Activity aActivity = ExtensionsManager.sharedInstance();
		if (aActivity == null) {
			return;
		}
		
		aActivity.runOnUiThread(new Runnable() {

			public void run() {
    				TextViewWindow dialog = new TextViewWindow(ExtensionsManager.sharedInstance(), url, title);
    				dialog.show();
            }
         });
    }
	//rate application
	public static void rateApp()
	{		
		// Opens this package's store page.
		Activity activity = ExtensionsManager.sharedInstance();
		if (activity == null) 
			return;
		
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() 
				{
					final Activity activity = ExtensionsManager.sharedInstance();
					Uri uri = Uri.parse("market://details?id=" + activity.getApplicationContext().getPackageName());
					Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
	                if (activity.getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0) 
	                {
	                    activity.startActivity(rateAppIntent);
	                }
				}
			});
	}
	
	/**
	 * Forwards the text view's button press to native code.
	 */
	public static void onTextViewBtnClicked() 
	{		
		nativeTextViewBtnClicked();
	}
	
	
	static native void nativeTextViewBtnClicked();
}
