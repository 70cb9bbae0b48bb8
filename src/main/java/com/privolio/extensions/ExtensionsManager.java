/*
 * Hosts the game's Android activity. At creation it loads the native library, resolves storage
 * paths and hands them to native code, constructs the bundled feature modules, and records whether
 * the keyguard can be dismissed. Modules live in a name-keyed map, and each lifecycle,
 * activity-result, state-saving and key callback is passed to every module with its exceptions
 * caught, so one failing module does not block the rest. A ScreenReceiver tracks screen and unlock
 * broadcasts. While it marks the screen locked, onResume and onPause leave the GL view and modules
 * alone, and the user-present broadcast brings the activity back to the front. The live instance
 * is reachable through sharedInstance between onCreate and onDestroy, and finalizeIt tears down
 * the receiver, the modules and the maps.
 */
package com.privolio.extensions;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.privolio.extensions.appinfo.ApplicationInfo;
import com.privolio.extensions.device.DeviceInfo;
import com.privolio.extensions.helpers.notifications.LocalNotification;
import com.privolio.extensions.network.advertisements.FyberManager;
import com.privolio.extensions.network.billing.BillingActivity;
import com.privolio.extensions.network.gamecenter.GCManager;
import com.privolio.extensions.network.social.fb.FacebookManager;
import com.privolio.extensions.nodes.VideoLayerView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class ExtensionsManager extends BillingActivity {


    /**
     * Set in onCreate and cleared in onDestroy, so sharedInstance callers and ScreenReceiver see
     * null outside that span.
     */
    private static ExtensionsManager mInstance = null;
    /**
     * Registered modules by name. A value may be null, and every dispatch loop skips it.
     * finalizeIt sets the map itself to null.
     */
    private Map<String, ExtensionsModule> mModulesMap;
    private Cocos2dxGLSurfaceView mGLView;
    private RelativeLayout        mLayout;
    private Map<String, Integer>   mResourceMap;
    /**
     * Starts true and becomes false when disableKeyguard throws, after which onAttachedToWindow
     * skips the keyguard-dismiss and show-when-locked flags.
     */
    private boolean                mCanUnlock;
    private ScreenReceiver         mScreenReceiver                  = null;
    /**
     * SharedPreferences int key for the asset storage choice: 1 is internal, 0 is external, and a
     * missing entry reads as -1.
     */
    private static final String    ASSETS_PATH_IN_MEM_PREF          = "assets_in_mem";
    /**
     * String key that fillProgramDirectories reads as a previously chosen asset path; it reads as
     * empty when absent.
     */
    private static final String    ASSETS_PATH_PREF                 = "assets_path";
    //native part
    private static native void nativeConfigurationChanged();
	private static native void nativeHandleOpenUrl(String url);
    private static native void nativeSetWritablePaths(String dataPath, String filesPath, String cachePath, String extPath, String obbPath);
    private native void setUpBreakpad(String minVersion);
	
	///
	/// Overrides
	///

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
		// The instance and both maps are set before initialize, so any registerModule or
		// setResource call made while the modules are being constructed finds them in place.
		mInstance          = this;
		//
		// setup resource map
		mResourceMap       = new HashMap<String, Integer>();
		//
		// setup modules map
		mModulesMap  = new HashMap<String, ExtensionsModule>();
        mCanUnlock         = true;

        

        Log.i("ExtansionManager", "App package name: "+getPackageName());

        initialize();


        // super.onCreate(savedInstanceState) should be always executed after all of our initialize method
        super.onCreate(savedInstanceState);

        mGLView = getMainGLView();
        mLayout = getMainLayout();


		// Modules receive onCreate only after the base activity has been created. An exception
		// from one module is printed and the loop moves on to the next.
		for(ExtensionsModule module : mModulesMap.values()) { if(module != null) { try { module.onCreate(savedInstanceState); } catch(Exception e) { e.printStackTrace(); } } }
	}


	/** CALL BACK HANDLING
	 *
	 */
    protected void processHandleOpenUrl(Intent iIntent)
    {
		if(iIntent == null) { return; }

		String iActionSt = iIntent.getAction();
		// Only view intents that carry a data URI reach native code. A launcher intent
		// (ACTION_MAIN) stops here, and so does ScreenReceiver's restart intent, which has no
		// action.
		if((iActionSt != null) && Intent.ACTION_VIEW.equals(iActionSt))
		{
			Uri iUri = iIntent.getData();
			if(iUri != null)
			{
				Log.d("HandleOpenUrl uri =  ", iUri.toString());
				nativeHandleOpenUrl(iUri.toString());
			}
		}
	}

    @Override
    protected void onNewIntent(Intent iIntent)
    {
		super.onNewIntent(iIntent);

		// Handles intents delivered to an already running instance, while initialize handles the
		// launching intent.
		processHandleOpenUrl(iIntent);
    }

    protected void hideSystemUi() {
        // Below KitKat (API 19) nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)  {
            View v = getWindow().getDecorView();
            // With IMMERSIVE rather than IMMERSIVE_STICKY, the bars stay visible after a user
            // swipe until they are hidden again, which registerSystemUiAutoHide does.
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    protected void registerSystemUiAutoHide() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)  {
            View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    final int MASK = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN;

                    // Fires only when the system has cleared both bits, for example after a swipe
                    // reveals the bars. If either bit is still set, nothing is scheduled.
                    if ((visibility & MASK) == 0) {
                        // hide the system UI again after a short delay
                        Handler h = new Handler();

                        // Re-hides the bars 2000 ms later. Each qualifying change posts its own
                        // runnable, so several quick changes lead to several re-hides.
                        h.postDelayed(new Runnable() {
                            public void run() {
                                hideSystemUi();
                            }
                        }, 2000);
                    }
                }
            });
        }
    }

    private void initialize() {

        // Comes first because fillProgramDirectories below asks DeviceInfo for the device class
        // and for free memory.
        DeviceInfo.getInstance().initialize(this);
        initializePlatform();
        // Must run before processHandleOpenUrl and fillProgramDirectories, whose native calls
        // would otherwise fail with UnsatisfiedLinkError.
        System.loadLibrary("bak");

        processHandleOpenUrl(getIntent());

        // Auto hide system UI
        registerSystemUiAutoHide();

        // init directories
        fillProgramDirectories();

        final String appName = ApplicationInfo.getAppNameString();
        Log.i(appName,
                "Version: "+ApplicationInfo.getAppVersionString() +
                        "("+ApplicationInfo.getAppVersionCode()+")");

        new VideoLayerView(this);
        // register all modules here
        new FacebookManager(this).initialize();
		new GCManager(this);
		new FyberManager(this).initialize();
		GCManager.getInstance().initialize();
		new LocalNotification(this);
		LocalNotification.getInstance(false).initialize();
		initHockeyApp();
		checkForUpdates();


        KeyguardManager km = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("keyguard");
        try {
            // disableKeyguard requires the DISABLE_KEYGUARD permission and throws
            // SecurityException without it.
            kl.disableKeyguard();
        } catch (SecurityException se) {
            Log.d("ExtensionManager", "KeyguardLock is not supported on this device.");
            // Set before onAttachedToWindow runs, so the window will not request keyguard
            // dismissal.
            mCanUnlock = false;

            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            mScreenReceiver = new ScreenReceiver();
            // Registered early in this branch; the null check further down then sees a receiver
            // and does not register a second one.
            registerReceiver(mScreenReceiver, filter);
        }



		try {
			// Logs a Base64 SHA digest of each signing certificate, read from the signatures field
			// that GET_SIGNATURES fills. Any failure is only logged, and startup continues.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),	PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// Base64.DEFAULT appends a line break to the encoded text.
				String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
				Log.e("Program Hash key", keyHash);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Name not found", e.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("No such an algorithm", e.toString());
		} catch (Exception e) {
			Log.e("Exception", e.toString());
		}


        // Registered on every launch, unless the keyguard failure above already did, so
        // mScreenReceiver is non-null from here until finalizeIt, and onResume and onPause always
        // consult its ScreenLocked flag.
        if (mScreenReceiver == null) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            mScreenReceiver = new ScreenReceiver();
            registerReceiver(mScreenReceiver, filter);
        }

    }

    @Override
    public void onAttachedToWindow() {
        try {
            final Window window = getWindow();
            // An exception while adding flags is printed and ignored, and any flags already added
            // stay set.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            if(mCanUnlock)
            {
                window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Native code is told after the framework has applied the new configuration.
        nativeConfigurationChanged();
    }


	@Override
    protected void onDestroy() {

		super.onDestroy();

		// Clearing the static reference stops ScreenReceiver from relaunching the activity and
		// makes sharedInstance return null. The receiver and the modules are released only by
		// finalizeIt.
		mInstance = null;
    }

	/**
	 * Tears down in order: device info, the broadcast receiver, the modules, then the maps. Both
	 * maps end up null, so this must be the last call that touches them; a later lifecycle
	 * dispatch, registerModule or setResource would hit a null map.
	 */
	public void finalizeIt() {
		DeviceInfo.getInstance().finalize(this);

        if (mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
            mScreenReceiver = null;
        }

        // Each module gets setUnregister(false) before shutdown, and a module that throws does not
        // stop the others from shutting down.
        for(ExtensionsModule module : mModulesMap.values()) { if(module != null) { try { module.setUnregister(false); module.shutdown(); } catch(Exception e) { e.printStackTrace(); } } }

        mResourceMap.clear();
        mResourceMap = null;

		mModulesMap.clear();
		mModulesMap  = null;
	}
	
	@Override
	protected void onStart() { // Starting the activity  
		super.onStart();
        // The system bars are hidden again each time the activity becomes visible.
        hideSystemUi();
        for(ExtensionsModule module : mModulesMap.values()) { if(module != null) { try { module.onStart(); } catch(Exception e) { e.printStackTrace(); } } }
	}
	

	@Override
	protected void onStop() {  
		super.onStop();
        for(ExtensionsModule module : mModulesMap.values()) { if(module != null) { try { module.onStop(); } catch(Exception e) { e.printStackTrace(); } } }
	}

	@Override
	protected void onRestart() { // Restarting the activity  
		super.onRestart();  
	}
	
	@Override
	protected void onResume() {

		super.onResume();

        // The receiver is always registered by now, so this branch runs only while ScreenLocked is
        // false. While the screen is locked, the GL view, the modules and checkForCrashes are left
        // untouched until a resume that comes after unlock.
        if ((mScreenReceiver == null) || (mScreenReceiver.ScreenLocked == false)) {
		    resumeGLView(false);
            for(ExtensionsModule module : mModulesMap.values()) { if(module != null) { try { module.onResume(); } catch(Exception e) { e.printStackTrace(); } } }
            checkForCrashes();
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        // The same flag gates pausing, so while the screen is locked the GL view and the modules
        // keep their current state.
        if ((mScreenReceiver == null) || (mScreenReceiver.ScreenLocked == false)) {
		    pauseGLView(false);
		    for(ExtensionsModule module : mModulesMap.values()) { if(module != null) { try { module.onPause(); } catch(Exception e) { e.printStackTrace(); } } }
        }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);
        for(ExtensionsModule module : mModulesMap.values()) { if(module != null) { try { module.onActivityResult(requestCode, resultCode, data); } catch(Exception e) { e.printStackTrace(); } } }
	}

	@Override
	public void onSaveInstanceState(Bundle pOutState) {
		super.onSaveInstanceState(pOutState);
        for(ExtensionsModule module : mModulesMap.values()) { if(module != null) { try { module.onSaveInstanceState(pOutState); } catch(Exception e) { e.printStackTrace(); } } }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean             ret          = false;

        // HashMap order is unspecified, so which module sees a key first is not fixed. The first
        // module to return true consumes the key, and the rest are skipped.
        for (ExtensionsModule module : mModulesMap.values()) {
            if (module == null) {
                continue;
            }
            try {
                if (module.onKeyDown(keyCode, event)) {
                    ret = true;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The GL view and then the framework get the key only if no earlier handler consumed it.
        // For example, a back press that no module or GL view handles reaches Activity.onKeyDown.
        if (!ret) {
            if (mGLView != null) {
                ret = mGLView.onKeyDown(keyCode, event);
            }
        }

        if(!ret) {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
	}


	private void initHockeyApp() {
    }

    private void checkForCrashes() {
    }

    private void checkForUpdates() {

    }

    public void setGlViewVisible(boolean visible) {
        try {
            if (mLayout != null) {
                // Toggles every child of the layout, including views added through
                // addViewToMainLayout, not just the GL view. INVISIBLE keeps their layout space.
                for (int iidx = 0; iidx < mLayout.getChildCount(); iidx++) {
                    View child = mLayout.getChildAt(iidx);
                    child.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                }
            } else {
                // Without a layout, only the GL view itself is toggled.
                if (mGLView != null) {
                    mGLView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public void addViewToMainLayout(View v) {
		try {
			// Each added view fills its parent and is centred vertically. A null layout, or a view
			// that already has a parent, throws; the exception is printed and ignored.
			RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lpp.addRule(RelativeLayout.CENTER_VERTICAL);
            mLayout.addView(v, lpp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void removeViewFromMainLayout(View v) {
		try {
            mLayout.removeView(v);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Forwards to the GL view's onPause when a GL view exists; exceptions are printed and
     * swallowed.
     */
    public void pauseGLView(boolean bOnPause) {
        if (mGLView != null)
        {
            try {
                mGLView.onPause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Forwards to the GL view's onResume when a GL view exists; exceptions are printed and
     * swallowed.
     */
    public void resumeGLView(boolean bOnResume) {
        if (mGLView != null) {
            try {
                mGLView.onResume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

	/**
	 * The first registration for a name wins. A duplicate returns false and leaves the existing
	 * module in place. A null module may be stored, and the dispatch loops skip it.
	 */
	public boolean registerModule(String classname, ExtensionsModule module)
	{
		boolean bRet = false;
		
		if(mModulesMap.containsKey(classname) == false)
		{
			mModulesMap.put(classname, module);
			bRet = true;
		}
		
		return bRet;
	}
	
	/**
	 * Returns false when the name was not registered. Removing a module does not call its
	 * shutdown.
	 */
	public boolean unregisterModule(String classname)
	{
		boolean bRet = false;
		
		if(mModulesMap.containsKey(classname) == true) 
		{
			mModulesMap.remove(classname);
			bRet = true;
		}
		
		return bRet;
	}

	public void setResource(String key, Integer resource)
	{
		//
		// should never replace an already set resource, unless for some reason this link is destroyed.
		if(mResourceMap.containsKey(key) == false)
		{
			// For example, setResource("AppIcon", 5) followed by setResource("AppIcon", 7) keeps
			// 5. To replace a value, call removeResource first.
			mResourceMap.put(key, resource);
		}
	}

	public Integer getResource(String key)
	{
		// Returns null for a missing key, and also for a key stored with a null value.
		if(mResourceMap.containsKey(key) == true) { return mResourceMap.get(key); }
		return null;
	}
	
	public void removeResource(String key)
	{
		if(mResourceMap.containsKey(key) == true) { mResourceMap.remove(key); }
	}
	
	/**
	 * Null before the first onCreate and after onDestroy.
	 */
	public static ExtensionsManager sharedInstance() 
	{
		return mInstance;
	}

    public void setKeepScreenOn(boolean keep)
    {
        // Does nothing when there is no main layout.
        if(mLayout != null) { mLayout.setKeepScreenOn(keep); }
    }

    protected void fillProgramDirectories() {

        String packageName = getApplication().getPackageName();
        PackageManager packMgmr = getApplication().getPackageManager();
        android.content.pm.ApplicationInfo applicationInfo = null;
        try {
            // If the app's own package cannot be found, startup aborts with a RuntimeException.
            applicationInfo = packMgmr.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            throw new RuntimeException("Unable to locate assets, aborting...");
        }
        String internalDataPath = applicationInfo.dataDir;
        long needFreeSpace = ExtensionsSettings.NEED_FREESPACE_SD;
        // HD devices use the larger threshold: 650 instead of 250.
        if (DeviceInfo.isHDDevice()) {
            needFreeSpace = ExtensionsSettings.NEED_FREESPACE_HD;
        }

        String externalDataPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
        // -1 means no choice has been saved yet. Any value other than -1, 0 or 1 leaves the path
        // as it was read from preferences.
        int isStoredInternal = sharedPref.getInt(ASSETS_PATH_IN_MEM_PREF, -1);
        String obbMainFilePath = sharedPref.getString(ASSETS_PATH_PREF, "");
        if (isStoredInternal == -1) {
            if (obbMainFilePath == "") {
                //choose path for MainFile (obb)
                //internal memory have a priority
                //if internal < needFreeSpace (650M for HD and 250M otherwise) and external >= needFreeSpace - use external directory

                long intFreeSize = DeviceInfo.getFreeInternalMemory();
                long externalFreeSize = DeviceInfo.getFreeExternalMemory();

                // External storage is chosen only if every test passes. For example, on an HD
                // device with internal free 400 and external free 2000 against 650, and the app
                // not installed on external storage, the path becomes the package's files
                // directory on external storage and the flag becomes 0. If internal free were 700,
                // internal storage would be kept.
                if ( !externalDataPath.isEmpty() && (intFreeSize < needFreeSpace) && (externalFreeSize > 0) && (externalFreeSize >= needFreeSpace) && !ApplicationInfo.getAppInExtStorage(this)) {
                    obbMainFilePath = externalDataPath + "/Android/data/" + packageName + "/files";
                    isStoredInternal = 0;
                } else {
                    obbMainFilePath = getFilesDir().getAbsolutePath();
                    isStoredInternal = 1;
                }
            } else {
                // A previously saved path is classified by whether it contains the external
                // storage root. Only the flag is written back.
                if (!obbMainFilePath.contains(externalDataPath)) {
                    isStoredInternal = 1;
                } else {
                    isStoredInternal = 0;
                }
            }
            //save storage choice in shared preferences
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt(ASSETS_PATH_IN_MEM_PREF, isStoredInternal);
            // commit writes synchronously, so the choice is stored before startup continues.
            editor.commit();
        } else if (isStoredInternal == 0) { //external storage
            // Later launches rebuild the path from the saved flag instead of re-checking free
            // space.
            obbMainFilePath = externalDataPath + "/Android/data/" + packageName + "/files";
        } else if (isStoredInternal == 1) { //internal storage
            obbMainFilePath = getFilesDir().getAbsolutePath();
        }

        String internalCachePath = getCacheDir().getAbsolutePath();
        String externalDataPathWithPackage = externalDataPath + "/Android/data/" + packageName;
        // The external data and OBB paths under the package name are built and passed on even when
        // the assets stay internal.
        String externalObbPathWithPackage = externalDataPath + "/Android/obb/" + packageName;
        //for cocos2dx
        nativeSetWritablePaths(internalDataPath, obbMainFilePath, internalCachePath, externalDataPathWithPackage, externalObbPathWithPackage);
    }

    /**
     * Broadcasts registered without a handler are delivered on the main thread, so onReceive,
     * onResume and onPause all touch ScreenLocked on that same thread.
     */
    private class ScreenReceiver extends BroadcastReceiver {
        public boolean ScreenLocked = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-off and screen-on both set the flag. Only ACTION_USER_PRESENT, sent once the
            // keyguard is passed, clears it.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.e("ScreenReceiver", "ActionState ScreenReceiver - ACTION_SCREEN_OFF");
                ScreenLocked = true;

            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.e("ScreenReceiver", "ActionState ScreenReceiver - ACTION_SCREEN_ON");
                ScreenLocked = true;

            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                Log.e("ScreenReceiver", "ActionState ScreenReceiver - ACTION_USER_PRESENT");
                ScreenLocked = false;

                if (mInstance != null) {
                    // Targets the running instance's own class. CLEAR_TOP together with SINGLE_TOP
                    // reuses that instance when it is on top and delivers the intent to
                    // onNewIntent, where processHandleOpenUrl ignores it because it has no action.
                    Intent restartIntent = new Intent(context, mInstance.getClass());
                    restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(restartIntent);
                }
            }
        }

    }

}
