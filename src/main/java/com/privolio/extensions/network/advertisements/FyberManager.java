/*
 * Connects the SponsorPay offerwall and rewarded-video SDK to native game code, as a module
 * registered with ExtensionsManager. The native side calls fyberInit to start the SDK, then
 * fyberRequestVideo to fetch an offer. The request listener stores the returned video intent in
 * mIntent, and fyberPlayVideo launches it. onActivityResult turns the finished activity's status
 * into native callbacks. SDK and activity calls run on the UI thread, while every native callback
 * is queued onto the Cocos2d GL thread.
 */
package com.privolio.extensions.network.advertisements;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.privolio.extensions.ExtensionsManager;
import com.privolio.extensions.ExtensionsModule;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;
import com.sponsorpay.utils.SponsorPayLogger;

import java.util.HashMap;

public class FyberManager extends ExtensionsModule
{

	/**
	 * Used both as the key for registering and unregistering with ExtensionsManager and as the log
	 * tag.
	 */
	private static final String FYBER_MODULE_NAME = "FyberModule";

	/**
	 * onActivityResult uses these codes to tell offerwall results from video results, so the two
	 * values must stay distinct.
	 */
	private static final int OFFERWALL_REQUEST_CODE = 873549;
	private static final int VIDEO_REQUEST_CODE = 873548;

	/**
	 * The constructor sets this static handle, initialize registers it, and shutdown clears it, so
	 * getInstance returns null before construction or after shutdown.
	 */
	private static FyberManager mFyber = null;
	private Context mContext = null;
	private Intent mIntent = null;
	private SPCurrencyServerSuccessfulResponse mResponse = null;
	private String mAppId;
	private String mUserId;
	private String mSecurityToken;
	private String mOfferwallCurrencyName;
	/**
	 * These maps are reused between calls and are cleared and refilled on each show or request.
	 */
	private HashMap<String,String> mOfferwallCustomData = new HashMap<String,String>();
	private String mVideoCurrencyName;
	private HashMap<String,String> mVideoCustomData = new HashMap<String,String>();

	public FyberManager(Context context) 
	{
		mContext = context;
		mFyber = this;
	}

	/**
	 * shutdown runs first and clears the static handle; the module is unregistered only when the
	 * inherited getUnregister() flag is true.
	 */
	public void onDestroy() 
	{
		shutdown();

		if(getUnregister())
		{
			ExtensionsManager em = ExtensionsManager.sharedInstance();
			if(em != null)
			{
				em.unregisterModule(FYBER_MODULE_NAME);
			}
		}
	}

	@Override
	public void initialize()
	{
		SponsorPayLogger.enableLogging(true);

		ExtensionsManager em = ExtensionsManager.sharedInstance();
		if(em != null)
		{
			// Registers the static handle, which points at the most recently constructed instance.
			em.registerModule(FYBER_MODULE_NAME, mFyber);
		}
	}

	@Override
	public void shutdown() 
	{
		mFyber = null;
	}

	@Override
	public void onStart() 
	{

	}

	@Override
	public void onStop() 
	{

	}

	@Override
	public void onPause() 
	{

	}

	@Override
	public void onResume() 
	{
	}

	/**
	 * Results are passed to native code through queueEvent so the callbacks run on the GL thread.
	 * Missing video data is treated as a user abort (true); any other status string produces no
	 * callback. The offerwall always reports completion, whatever resultCode is.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == VIDEO_REQUEST_CODE) 
		{
			if(data != null) {
				String engagementResult = data.getStringExtra("ENGAGEMENT_STATUS");
				if(engagementResult.equals("CLOSE_FINISHED")) {
					getMainGLView().queueEvent(new Runnable() {
						public void run() { nativeFyberOnVideoComplete(); }
					});
				}
				else if(engagementResult.equals("CLOSE_ABORTED")) {
					getMainGLView().queueEvent(new Runnable() {
						public void run() { nativeFyberOnVideoFail(true); }
					});
				}
				else if(engagementResult.equals("ERROR")) {
					getMainGLView().queueEvent(new Runnable() {
						public void run() { nativeFyberOnVideoFail(false); }
					});
				}
			}
			else
			{
				getMainGLView().queueEvent(new Runnable() {
					public void run() { nativeFyberOnVideoFail(true); }
				});
			}

		}
		else if(requestCode == OFFERWALL_REQUEST_CODE)
		{
			getMainGLView().queueEvent(new Runnable() {
				public void run() { nativeFyberOnOfferwallComplete(); }
			});
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) 
	{

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{		
		return false;
	}

	public org.cocos2dx.lib.Cocos2dxGLSurfaceView getMainGLView()
	{
		// Requires mContext to be a Cocos2dxActivity; the cast throws ClassCastException
		// otherwise.
		return ((org.cocos2dx.lib.Cocos2dxActivity)mContext).getMainGLView();
	}

	public static FyberManager getInstance()
	{
		return mFyber;
	}

	////////////////////////////////////////////////
	///////////////// INTERFACE ////////////////////
	////////////////////////////////////////////////

	public void fyberInit(String appId, String userId, String securityToken)
	{
		// The credentials are stored in fields because the UI-thread runnable reads them later,
		// not the arguments.
		mAppId =  appId;
		mUserId = userId;
		mSecurityToken = securityToken;

		Activity activity = ExtensionsManager.sharedInstance();
		if(activity != null)
		{
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try 
					{
						SponsorPay.start(mAppId, mUserId, mSecurityToken, (Activity)mContext);
					}
					catch(RuntimeException e) {
						// A RuntimeException is only logged, so the native side gets no signal
						// that start failed.
						Log.d(FYBER_MODULE_NAME, "SponsorPay.start failed", e);
					}
				}
			});
		}
	}

	public void fyberShowOfferwall(final String currencyName, final String pub1, final String pub2, final String pub3)
	{
		Activity activity = ExtensionsManager.sharedInstance();
		if(activity != null)
		{
			// These fields are written on the calling thread and read by the UI runnable, so a
			// second call made before the runnable runs replaces the first call's values. Nothing
			// is stored when there is no activity.
			mOfferwallCurrencyName = currencyName;
			mOfferwallCustomData.clear();
			mOfferwallCustomData.put("pub1",pub1);
			mOfferwallCustomData.put("pub2",pub2);
			mOfferwallCustomData.put("pub3",pub3);

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Activity activity = ExtensionsManager.sharedInstance();

					Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity(mContext, false, mOfferwallCurrencyName, mOfferwallCustomData);
					activity.startActivityForResult(offerWallIntent, OFFERWALL_REQUEST_CODE);
				}
			});
		}
	}

	/**
	 * Always returns true, even when no activity exists. The real outcome arrives later. Available
	 * offers give RequestComplete(true), and no offers or an SDK error give
	 * RequestComplete(false). A false result or a thrown exception gives RequestFail.
	 */
	public boolean fyberRequestVideo(final String currencyName, final String pub1, final String pub2, final String pub3)
	{
		Activity activity = ExtensionsManager.sharedInstance();
		if(activity != null)
		{
			mVideoCurrencyName = currencyName;
			mVideoCustomData.clear();
			mVideoCustomData.put("pub1",pub1);
			mVideoCustomData.put("pub2",pub2);
			mVideoCustomData.put("pub3",pub3);

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try 
					{
						String credentialsToken = SponsorPay.getCurrentCredentials().getCredentialsToken();
						// mRequestListener receives the asynchronous offer result and sets mIntent
						// for fyberPlayVideo.
						boolean result = SponsorPayPublisher.getIntentForMBEActivity(credentialsToken, (Activity)mContext, mRequestListener, mVideoCurrencyName, mVideoCustomData, null);
						if(!result)
						{
							getMainGLView().queueEvent(new Runnable() {
								public void run() { nativeFyberOnRequestFail(); }

							});
						}
					} 
					catch (RuntimeException ex) 
					{
						ex.printStackTrace();
						// A request that throws is reported as a failure, like a false result.
						getMainGLView().queueEvent(new Runnable() {
							public void run() { nativeFyberOnRequestFail(); }
						});
					}
				}
			});
		}

		return true;
	}

	public void fyberPlayVideo()
	{
		Activity activity = ExtensionsManager. sharedInstance();
		if(activity != null)
		{
			// Plays only if an earlier request stored an intent, and otherwise does nothing
			// silently. mIntent is not cleared here, so a second call launches the same intent
			// again.
			if(mIntent != null)
			{
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Activity activity = ExtensionsManager. sharedInstance();

						// Show the video:
						activity.startActivityForResult(mIntent, VIDEO_REQUEST_CODE);

					}
				});
			}
		}
	}

	/**
	 * Implemented in native code; this class calls them only from GL-thread runnables.
	 */
	private static native void nativeFyberOnRequestComplete(boolean result);
	private static native void nativeFyberOnRequestFail();
	private static native void nativeFyberOnVideoComplete();
	private static native void nativeFyberOnVideoFail(boolean userFailed);

	private static native void nativeFyberOnOfferwallComplete();

	private SPBrandEngageRequestListener mRequestListener = new SPBrandEngageRequestListener() 
	{		  
		public void onSPBrandEngageOffersAvailable(Intent spBrandEngageActivity) 
		{
			// You received the available engagements and can now start
			// the Brand Engage activity containing the video you want to play.
			Log.d(FYBER_MODULE_NAME, "SPBrandEngage - intent available");
			// Stored for fyberPlayVideo, then success is reported to native code.
			mIntent = spBrandEngageActivity;
			getMainGLView().queueEvent(new Runnable() {
				public void run() { nativeFyberOnRequestComplete(true); }
			});
		}

		public void onSPBrandEngageOffersNotAvailable() 
		{
			// No engagements available

			Log.d(FYBER_MODULE_NAME, "SPBrandEngage - no offers for the moment");
			// Clearing the intent stops fyberPlayVideo from launching an offer from an earlier
			// request.
			mIntent = null;
			getMainGLView().queueEvent(new Runnable() {
				public void run() { nativeFyberOnRequestComplete(false); }
			});
		}

		public void onSPBrandEngageError(String errorMessage) 
		{
			//An error occurred

			Log.d(FYBER_MODULE_NAME, "SPBrandEngage - an error occurred:\n" + errorMessage);
			mIntent = null;
			getMainGLView().queueEvent(new Runnable() {
				public void run() { nativeFyberOnRequestComplete(false); }
			});
		}
	};


}
