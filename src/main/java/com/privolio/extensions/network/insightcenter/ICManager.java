/*
 * Connects the game to an embedded overlay view backed by a background service and reports overlay
 * events back through native methods. initialize reads the saved level and support id from shared
 * preferences, fills the shared values provider, starts and binds the service, adds the overlay to
 * the main layout and registers the module. shutdown reverses those steps and writes both values
 * back. Callers reach the manager through getInstance and the ic* methods, most of which hop onto
 * the UI thread through the ExtensionsManager activity. The manager and values provider are static
 * singletons that shutdown clears, so a later getInstance(true) builds a fresh manager.
 */
package com.privolio.extensions.network.insightcenter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.common.PlayerInfo;
import com.elravo.fzmobile.common.Settings;
import com.elravo.fzmobile.fzview.FzView;
import com.elravo.fzmobile.fzview.observer.FzObserver;
import com.elravo.fzmobile.service.FzService;
import com.elravo.fzmobile.service.FzServiceInterface;
import com.privolio.extensions.ExtensionsManager;
import com.privolio.extensions.ExtensionsModule;
import com.privolio.extensions.appinfo.ApplicationInfo;
import com.privolio.extensions.gui.webview.WebViewWindow;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ICManager extends ExtensionsModule implements FzObserver
{
	private final Logger logger = Logger.getLogger(getClass().getName());
	private Context mContext = null;
    /**
     * Published by the constructor and cleared by shutdown; getInstance polls it while waiting for
     * the UI thread to construct an instance.
     */
    private static ICManager mICManager = null;
    public static final String IC_PREFS_NAME = "IC:Settings";
    public static final String IC_PREF_CURRENT_LEVEL = "level";
    private static final String IC_PREF_SUPPORT_ID = "support_id";
    private static final String IC_MODULE_NAME = "ICModule";
    private static final String KEY_CURRENTLY_USED_SERVER_ADDRESS = "KEY_CURRENTLY_USED_SERVER_ADDRESS";
    
    /**
     * Written only by the service connection callbacks.
     */
    private volatile FzServiceInterface fzService;
    /**
     * Holds the bindService result, so shutdown unbinds only after a successful bind and only
     * once.
     */
    private boolean mBound = false;
    
    private FzView mFzView = null;
    private static ICValuesProvider mICValuesProvider = null;

    
    /**
     * Index-to-page table for getLocationByIndex; mLocationsCount must equal its length, which is
     * 7.
     */
    static final Constants.Location [] mLocationsArray =
    {
    Constants.Location.PAGE_EMPTY,
    Constants.Location.PAGE_SUPPORT_FAQ,
    Constants.Location.PAGE_SUPPORT_NEW,
    Constants.Location.PAGE_SUPPORT_HISTORY,
    Constants.Location.PAGE_GAMES,
    Constants.Location.PAGE_NEWS_FEED,
    Constants.Location.PAGE_PROFILE
    };
    
    static final int mLocationsCount = 7;
    private String mSupportId = "";
    /**
     * Default 1 matches the preference default in initialize and the reset in shutdown.
     */
    private int mPlayerLevel = 1;
    
    SharedPreferences mPrefs = null;
    
    /**
     * Only stores the context and publishes the instance; preferences, the overlay and the service
     * exist only after initialize.
     */
    public ICManager(Context _context)
    {
    	mContext = _context;
    	mICManager = this;
        mFzIsShown = false;
    }

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
		if(mFzView != null)
		{
			mFzView.onResume();
		}
	}

	public void onDestroy() {
        // Runs shutdown before the optional unregister; the unregister flag is set by icRelease.
        shutdown();
        if(getUnregister())
        {
			ExtensionsManager em = ExtensionsManager.sharedInstance();
			if(em != null)
				em.unregisterModule(IC_MODULE_NAME);
        }
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(mFzView != null)
		{
			mFzView.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns false when there is no overlay, so the key is treated as unhandled.
		return mFzView != null && mFzView.onKeyDown(keyCode, event);
	}

	@Override
	public void initialize() 
	{
		mPrefs = mContext.getSharedPreferences(IC_PREFS_NAME, Context.MODE_PRIVATE);
		mPlayerLevel = mPrefs.getInt(IC_PREF_CURRENT_LEVEL, 1);
		
	    ICValuesProvider icValProv = sharedValuesProvider(mContext);
		// The provider is filled before it is wrapped in Settings and sent to the service in the
		// start intent.
		icValProv.setPlayerLevel(String.valueOf(mPlayerLevel));
		icValProv.setGameVersion(ApplicationInfo.getAppVersionString());
	    Settings settings = new Settings(icValProv);
	    Intent intent = new Intent(mContext, FzService.class);
		intent.putExtra("KEY_SETTINGS", settings);
		mContext.startService(intent);
		
		RelativeLayout mainLayout = ExtensionsManager.sharedInstance().getMainLayout();
		
		// With no main layout there is no overlay and no bind, but the module is still registered
		// below.
		if(mainLayout != null)
		{
			mFzView = new FzView(mContext);
	        mainLayout.addView(mFzView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	        mFzView.addObserver(this);

	        mSupportId = mPrefs.getString(IC_PREF_SUPPORT_ID, "");
	        
	        // An empty string means no support id was saved, so the controller is not told one.
	        if(!"".equals(mSupportId))
	        	mFzView.getController().setSupportId(mSupportId);
	        mFzView.getController().setPlayerLevel(mPlayerLevel);
		    mBound = mContext.bindService(new Intent(mContext, FzService.class), mConnection, Context.BIND_AUTO_CREATE);
		} else {
			logger.log(Level.WARNING, "FzView id need to added into ResourceMap.");
		}
		
		ExtensionsManager em = ExtensionsManager.sharedInstance();
		// Registers the static instance under the module name; onDestroy removes it under the same
		// name.
		if(em != null)
			em.registerModule(IC_MODULE_NAME, mICManager);
	}

	@Override
	public void shutdown() 
	{
		// Clearing the flag first stops the polling thread started in onShow and turns later
		// onHide calls into no-ops.
		mFzIsShown = false;
		if(mContext != null)
		{
			// Unbound once only: icRelease and the later onDestroy both come here.
			if(mConnection != null && mBound)
				mContext.unbindService(mConnection);
			mBound = false;
			mContext.stopService(new Intent(mContext, FzService.class));
		}
		// The overlay leaves the layout with this manager, so a later instance adds its own alone.
		if(mFzView != null && mFzView.getParent() != null)
			((ViewGroup)mFzView.getParent()).removeView(mFzView);
		mFzView = null;
		
		// mPrefs is null if initialize never ran or shutdown already ran, so a second shutdown
		// writes nothing.
		if(mPrefs != null)
		{
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(IC_PREF_SUPPORT_ID, mSupportId);
			editor.putInt(IC_PREF_CURRENT_LEVEL, mPlayerLevel);
			editor.commit();
		}

        // Resets to defaults; clearing the static provider means its consumer key and secret must
        // be set again through icInit.
        mPrefs = null;
        mPlayerLevel = 1;
        mSupportId = "";
		mICManager = null;
		mICValuesProvider = null;
	}

    private ServiceConnection mConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			fzService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			fzService = FzServiceInterface.Stub.asInterface(service);
		}
	};

	@Override
	public void onUserReward(String item, int amount) 
	{
		logger.log(Level.FINE, MessageFormat.format("User reward got: amount {0}, currency {1}", amount, item));
		
		// Forwards the reward to native code unchanged.
		ICManager.nativeICOnUserReward(item, amount);
	}

	@Override
	public void onOfferShow() {
		logger.log(Level.FINE, "onOfferShow()");
	}
	
	@Override
	public void onOfferHide() {
		logger.log(Level.FINE, "onOfferHide()");
	}
	
	@Override
	public void onNewsUpdate(int newsCount) {
	}
	
	@Override
	public void onEventsCountChange(int eventsCount) 
	{
		logger.log(Level.FINE, "onEventsCountChange() Count = " + eventsCount);
	}

	@Override
	public void onUserData(String data)
	{
		logger.log(Level.FINE, "onUserData() - " + data);
	}
	
	@Override
	public void didReceiveUnknownJSMessage(String method, String params) {
	}

	@Override
	public void onHide()
	{
		// The guard makes onHide run once per show, because the polling thread and the overlay can
		// both call it.
		if(mFzIsShown)
		{
			logger.log(Level.FINE, "onHide()");
			mFzIsShown = false;
			nativeICOnHide();
			WebViewWindow.onUrlClose();
			// Hands focus back to the main GL view after the overlay closes.
			ExtensionsManager.sharedInstance().getMainGLView().setFocusable(true);
			ExtensionsManager.sharedInstance().getMainGLView().requestFocusFromTouch();
		}
	}

	@Override
	public void onShow()
	{
		logger.log(Level.FINE, "onShow()");
		mFzIsShown = true;
		nativeICOnShow();
		WebViewWindow.onUrlOpen();
		
		// Polls while the view is visible and reports the hide once it disappears
		new Thread() {
            public void run() {
            	
                // Each pass sleeps 1 ms; while shown and the view is visible it continues, when
                // the view stops being shown it posts onHide and breaks, and if the flag is
                // cleared or the view is null it falls through to break. An interrupt or a
                // NullPointerException also ends the loop. interrupted() here is the static Thread
                // method and clears the flag on the polling thread.
                while (!this.interrupted()) 
                {
                	try{
	                    sleep(1);
	
	                    if (mFzIsShown && mFzView != null)
	                    	if (!(mFzIsShown && ICManager.this.mFzView.isShown()))
	                        {
		            			Activity a = ExtensionsManager.sharedInstance();
	                            if(a != null)
	                            {
	                                a.runOnUiThread(new Runnable() {
	                                    @Override
	                                    public void run()
	                                    {
	                                    	ICManager ic = ICManager.getInstance(false);
	                                    	// The flag is checked again on the UI thread because
	                                    	// onHide may already have run there.
	                                    	if(ic != null && mFzIsShown)
	                                    		ic.onHide();
	                                    }
	                                });
	                            }
	                        }
	                    	else
	                    		continue;
                	} catch (InterruptedException e) {
                    }catch(NullPointerException npe) {
                    	npe.printStackTrace();
                    }
                	break;
                }
            }
		}.start();
	}
	
	@Override
	public PlayerInfo getPlayerInfo() 
	{
		// No player info is supplied.
		return null;
	}
		
	private boolean mFzIsShown = false;

	/**
	 * Lazily created and shared by all managers; after shutdown the next call makes a new provider
	 * with default values.
	 */
	public static ICValuesProvider sharedValuesProvider(Context _context)
	{
		if(mICValuesProvider == null)
			mICValuesProvider = new ICValuesProvider(_context);
		return mICValuesProvider;
	}
	
 	public Constants.Location getLocationByIndex(int index)
 	{
 		// Out-of-range indexes fall back to 0; for example 7 or -1 give PAGE_EMPTY, while 4 gives
 		// PAGE_GAMES.
 		if(index >= mLocationsCount || index < 0)
 			index = 0;
 		return mLocationsArray[index];
 	}
 	
 	/**
 	 * With create true and no instance, construction is posted to the UI thread and this waits up
 	 * to 10 × 20 ms = 200 ms. It returns null if there is no activity or construction has not
 	 * finished in time. Called on the UI thread, runOnUiThread runs the action at once, so the
 	 * instance exists before the loop.
 	 */
 	public static ICManager getInstance(boolean create)
 	{
 		if(create && mICManager == null)
 		{
 			Activity a = ExtensionsManager.sharedInstance();
            if(a != null)
            {
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                    	new ICManager(ExtensionsManager.sharedInstance());
                    }
                });
             
                int waitCount = 10;
                do
                {
                	if(mICManager != null) break;
                	try
					{
						Thread.sleep(20);
					} catch (InterruptedException e) 
					{
					}
                } while(--waitCount != 0);                 
            }
 		}
 		return mICManager;
 	}
 	
 	public void icInit(final String consumerKey, final String consumerSecret)
 	{
		// Credentials are stored synchronously, before the posted initialize builds Settings from
		// the provider.
		ICValuesProvider icValProv = sharedValuesProvider(mContext);
		if(icValProv != null)
		{
			icValProv.setConsumerKey(consumerKey);
			icValProv.setConsumerSecret(consumerSecret);
		}
		
		Activity a = ExtensionsManager.sharedInstance();
        if(a != null)
        {
            a.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                	// initialize runs on whichever instance exists when the runnable runs; with
                	// none, nothing is initialized.
                	ICManager ic = ICManager.getInstance(false);
                	if(ic != null)
                		ic.initialize();
                }
            });

        }
 	}

 	public boolean icShowFz(int page)
 	{
 		// true means only that the controller call did not throw; actual visibility is reported
 		// later through onShow.
 		boolean res = false;
 		if(mFzView != null)
 		{
			try {
					mFzView.getController().showFunzay(getLocationByIndex(page));
					res = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
 		}
 		return res;
 	}

 	public void icSetPlayerLevel(int playerLevel)
 	{
 		// The level is pushed to the provider, the overlay controller and preferences, each only
 		// if it exists; commit writes synchronously.
 		mPlayerLevel = playerLevel;
 		if(mICValuesProvider != null)
 			mICValuesProvider.setPlayerLevel(String.valueOf(mPlayerLevel));
 		
 		if(mFzView != null)
 			mFzView.getController().setPlayerLevel(mPlayerLevel);

 		if(mPrefs != null)
 		{
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt(IC_PREF_CURRENT_LEVEL, mPlayerLevel);
			editor.commit();
 		}
 	}

 	public void icSetSupportId(String supportId)
 	{
 		// Stored even without an overlay, so a later shutdown still persists it when preferences
 		// exist.
 		mSupportId = supportId;
 		if(mFzView != null)
 		{
 			mFzView.getController().setSupportId(mSupportId);
 		}

 		if(mPrefs != null)
 		{
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString(IC_PREF_SUPPORT_ID, mSupportId);
			editor.commit();
 		}
 	}

 	public void icSavePaymentInfo(final String paymentId, final String purchaseCurrencyIso, final double purchaseAmount, final String gameCurrencyIso, final double gameAmount)
 	{
 		// Payment details are dropped when no overlay exists.
 		if(mFzView != null)
 		{
 			mFzView.getController().savePayment(paymentId, purchaseCurrencyIso, purchaseAmount, gameCurrencyIso, gameAmount);
 		}
 	}
 	
 	public void icSetNotification(boolean on)
 	{
 		if(mFzView != null)
 		{
 			// One switch drives both notification and push permission.
 			mFzView.getController().setNotificationsAllowed(on);
 			mFzView.getController().setPushesAllowed(on);
 		}
 	}
 	
 	public void icRelease()
 	{
		Activity a = ExtensionsManager.sharedInstance();
        if(a != null)
        {
            a.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                	ICManager ic = ICManager.getInstance(false);
                	if(ic != null)
                	{
                		// Setting the flag first makes a later onDestroy also unregister the
                		// module.
                		ic.setUnregister(true);
                		ic.shutdown();
                	}
                }
            });
        }
 	}

	/**
	 * The three native methods carry overlay hide, show and reward events out of Java.
	 */
	private static native void nativeICOnHide();
	private static native void nativeICOnShow();	
	private static native void nativeICOnUserReward(String item, int amount);
}
