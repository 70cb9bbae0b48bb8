/*
 * Connects a Cocos2d-x game to Google Play Games for sign-in, achievements and leaderboards,
 * through a GCHelper that owns the GoogleApiClient. The constructor stores the context, which must
 * be an Activity, makes this object the static instance and creates a helper. initialize() then
 * checks Play Services, builds a new helper with a GCListener and registers the module with
 * ExtensionsManager. Activity lifecycle calls and activity results are forwarded to the helper.
 * GCListener records the player's name and id and reports sign-in to native code on the GL thread,
 * while update and show calls post their work to the UI thread and act only when signed in.
 */
package com.privolio.extensions.network.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.privolio.extensions.ExtensionsManager;
import com.privolio.extensions.ExtensionsModule;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The single live instance is kept in mGCManager: the constructor sets it, shutdown() clears it
 * and getInstance() returns it or null.
 */
public class GCManager extends ExtensionsModule {

	/**
	 * Serves as the log tag, the debug tag passed to the helper and the ExtensionsManager
	 * registration name, so registration in initialize() and unregistration in onDestroy() use the
	 * same key.
	 */
	private static final String GAME_CENTER_MODULE_NAME = "GCModule";
	private static GCManager mGCManager = null;

	/**
	 * Request codes for startActivityForResult; their results come back through onActivityResult,
	 * which hands them to the helper.
	 */
	final static int RC_SELECT_PLAYERS = 10000;
    final static int RC_LOOK_AT_MATCHES = 10001;
    final static int REQUEST_ACHIEVEMENTS = 10002;
	
	/**
	 * Client flags combine by bitwise OR; CLIENT_ALL is 15, which sets the bits 1, 2, 4 and 8.
	 */
	public static final int CLIENT_GAMES = 1;
    public static final int CLIENT_APPSTATE = 4;
    public static final int CLIENT_PLUS = 2;
    public static final int CLIENT_ALL = 15;

    /**
     * RC_UNUSED is the request code for both the Play Services error dialog and the leaderboards
     * screen.
     */
    final int RC_RESOLVE = 5000;
    final int RC_UNUSED = 5001;

    GCListener mGCHelperListener;
    String mGreeting = "Hello, anonymous user (not signed in)";
    /**
     * Checked in onSignInSucceeded; a non-empty outbox triggers pushAccomplishments().
     */
    AccomplishmentsOutbox mOutbox = new AccomplishmentsOutbox();

    protected GCHelper mHelper = null;

    // What clients we want to request (e.g. CLIENT_GAMES for games only)
    protected int mRequestedClients = CLIENT_GAMES;
	/**
	 * Both stay empty until a sign-in succeeds with a current player, and onSignInFailed resets
	 * them to empty.
	 */
	private String mPlayerName = "";
	private String mPlayerId = "";

  /**
   * Gates only info-level output in gcLog; errors are logged whatever its value.
   */
  private boolean mDebugLog = true;
  private final int GC_LOG_ERROR = 1;
  private final int GC_LOG_DEBUG = 2;

  private Context mContext;
  
  /**
   * GC_LOG_ERROR goes to Log.e every time; any other type, GC_LOG_DEBUG included, goes to Log.i
   * only while mDebugLog is true.
   */
  private void gcLog(int errType, String msg){
	  switch(errType){
	  case GC_LOG_ERROR:
		  Log.e(GAME_CENTER_MODULE_NAME, msg);
		  break;
	  default:
		  if(mDebugLog){
			  Log.i(GAME_CENTER_MODULE_NAME, msg );
		  }
	  }
  }
  
  /**
   * Get whether network is available.
   * @return true if a network is connected or connecting
   */
  public boolean isOnline()
	  {
	  	gcLog(GC_LOG_DEBUG,"isOnline");
		
		ConnectivityManager cm =
			     (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, and the null check
		// counts that case as offline.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting())
		{
		   gcLog(GC_LOG_DEBUG,"isOnline true");
		   return true;
		}
		else
		{
			gcLog(GC_LOG_DEBUG,"isOnline false");
		    return false;
		}
	}

  /**
   * getUnregister() reports the flag that gameServicesRelease sets through setUnregister(true);
   * while it is false, the module stays registered with ExtensionsManager.
   */
  public void onDestroy(){
	  
	  shutdown();
	  if( getUnregister() ){
		  ExtensionsManager em = ExtensionsManager.sharedInstance();
		  if(em != null) em.unregisterModule(GAME_CENTER_MODULE_NAME);
	  }
  }
  
  /**
   * Only a SUCCESS result creates the listener-backed helper and registers the module; a
   * recoverable error shows Google's dialog, and any other error shows a toast.
   */
  @Override
  public void initialize(){
	  
	  gcLog(GC_LOG_DEBUG,"initialize");
	  boolean resolved = false;
      int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
      if (resultCode == ConnectionResult.SUCCESS) {
         Log.e(GAME_CENTER_MODULE_NAME, "isGooglePlayServicesAvailable SUCCESS");
         resolved = true;
      } else {
         if (mContext != null){ 
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
             GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity)mContext, RC_UNUSED).show();
            } else {
             Toast.makeText(mContext, "This device is not supported.", Toast.LENGTH_LONG).show();
            }
         }
         Log.e(GAME_CENTER_MODULE_NAME, "isGooglePlayServicesAvailable ERROR: " + GooglePlayServicesUtil.getErrorString(resultCode));
      }
      if (resolved) {
         if(mContext != null) {
           // Replaces the helper from the constructor; in this class setup() is called only on
           // this new helper, so GCListener receives callbacks only after initialize() succeeds.
           mHelper = new GCHelper((Activity)mContext, mRequestedClients);
           if (mDebugLog) mHelper.enableDebugLog(mDebugLog, GAME_CENTER_MODULE_NAME);

           // create the callbacks listener:
           mGCHelperListener = new GCListener();
           mHelper.setup(mGCHelperListener);
           gcLog(GC_LOG_DEBUG,"initialize : mHelper.setup");

           ExtensionsManager em = ExtensionsManager.sharedInstance();
	       if(em != null){
	        // Registers the static instance, which is this object unless shutdown() has cleared it
	        // in the meantime.
	        Boolean ok = em.registerModule(GAME_CENTER_MODULE_NAME, mGCManager);
            gcLog(GC_LOG_DEBUG,"initialize : ExtensionsManager.sharedInstance.registerModule OK: " + ok );
	       }
         }//if(mContext != null)
      }//if (resolved)
  }
  
  @Override
  public void shutdown()
  {
	  gcLog(GC_LOG_DEBUG,"shutdown");
	  // Only the static reference is cleared; mHelper and the cached player fields are left as
	  // they are, and getInstance() returns null afterwards.
	  mGCManager = null;
  }
  
    @Override
    public void onStart() {
    	gcLog(GC_LOG_DEBUG,"onStart");
    	// mHelper is created in the constructor, so it is non-null here even if initialize() never
    	// ran.
    	mHelper.onStart((Activity)mContext);
    }
    
    @Override
    public void onStop() {
    	gcLog(GC_LOG_DEBUG,"onStop");
    	mHelper.onStop();
    }
    
    @Override
    public void onPause() {
    	gcLog(GC_LOG_DEBUG,"onPause");
    }

    @Override
    public void onResume () {
    	gcLog(GC_LOG_DEBUG,"onResume : chk isSignedIn");
    	if(isSignedIn()){
	    	gcLog(GC_LOG_DEBUG,"onResume: isSignedIn OK");
    	}
    	else{
	    	gcLog(GC_LOG_DEBUG,"onResume: NOT isSignedIn => mHelper.connect");
		}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	gcLog(GC_LOG_DEBUG,"onActivityResult : requestCode(" + requestCode + ") resultCode(" + resultCode + ") (data)" );
    	// Every result is passed on unfiltered; the helper decides which request codes it acts on.
    	mHelper.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
    @Override
    public boolean onKeyDown(int nKeyCode,KeyEvent event) {
    	// Returning false leaves every key event unconsumed.
    	return false;
    }

	/**
	 * Receives sign-in results from the helper; the native callbacks are queued on the GL view so
	 * they run on the renderer thread, not on the thread that delivered the callback.
	 */
	private class GCListener implements GCHelper.GCHelperListener{
	
	  @Override
	  public void onSignInFailed() {
		    gcLog(GC_LOG_DEBUG,"onSignInFailed");
	    mPlayerName = "";
	    mPlayerId = "";
	    getMainGLView().queueEvent(new Runnable() {
	        @Override
	        public void run() {
	          // Call native JNI
	          GCManager.nativeOnGCNotAuthorized();
	        }
	        });
	  }

	  @Override
	  public void onSignInSucceeded() {
	    gcLog(GC_LOG_DEBUG,"onSignInSucceeded");

	    // getCurrentPlayer can return null; in that case the name and id keep their previous
	    // values, empty unless an earlier sign-in set them.
	    GoogleApiClient client = GCManager.this.getApiClient();
	    Player p = Games.Players.getCurrentPlayer(client);
	    if (p != null) {
	      mPlayerName = p.getDisplayName();
	      mPlayerId = p.getPlayerId();
	    }
	    // The authorized notification is queued even when no current player was returned.
	    getMainGLView().queueEvent(new Runnable() {
	        @Override
	        public void run() {
	          GCManager.nativeOnGCAuthorized();
	        }
	      });

	    if (p == null) {
	      Log.w(GAME_CENTER_MODULE_NAME, "mGamesClient.getCurrentPlayer() is NULL!");
	      Toast.makeText(mContext, "Hello " + mPlayerName, Toast.LENGTH_LONG).show();
	    } else {
	      Toast.makeText(mContext, "Hello " + mPlayerName, Toast.LENGTH_LONG).show();
	    }
	    if (!mOutbox.isEmpty()) {
	      pushAccomplishments();
            Toast.makeText(mContext, "Your existing achievements and score will be uploaded shortly.",
    	    	      Toast.LENGTH_LONG).show();
	    }
	  }
	}
	  
   /**
    * Holds achievements and scores not yet sent; -1 marks a score as absent, so a score of 0
    * counts as real data.
    */
   class AccomplishmentsOutbox {
	    boolean mPrimeAchievement = false;
	    boolean mHumbleAchievement = false;
	    boolean mLeetAchievement = false;
	    boolean mArrogantAchievement = false;
	    int mBoredSteps = 0;
	    int mEasyModeScore = -1;
	    int mHardModeScore = -1;

	    /**
	     * Empty only when all four flags are false, mBoredSteps is 0 and both scores are negative;
	     * for example, mEasyModeScore = 0 alone makes it non-empty.
	     */
	    boolean isEmpty() {
	      return !mPrimeAchievement && !mHumbleAchievement && !mLeetAchievement &&
	          !mArrogantAchievement && mBoredSteps == 0 && mEasyModeScore < 0 &&
	          mHardModeScore < 0;
	    }

	    public void saveLocal(Context ctx) {
	    }

	    public void loadLocal(Context ctx) {
	    }
	  }

    /**
     * Null before any construction and after shutdown().
     */
    public static GCManager getInstance(){
    	return mGCManager;
    }

    /**
     * The context is cast to Activity here and to Cocos2dxActivity in getMainGLView, so any other
     * context type throws ClassCastException.
     */
    public GCManager(Context context) {
    	gcLog(GC_LOG_DEBUG,"GCManager construct");
        mContext = context;
        mGCManager = this;

        mHelper = new GCHelper((Activity)mContext, mRequestedClients);
    }

    /**
     * The instance is fetched again inside the Runnable, so if shutdown() ran first, nothing
     * happens; otherwise the unregister flag is set before shutdown().
     */
    public void gameServicesRelease() {
        gcLog(GC_LOG_DEBUG,"gameCenterRelease");
        // With no activity from ExtensionsManager nothing is posted, and the release is dropped
        // without a log.
        Activity activity = ExtensionsManager.sharedInstance();
        if( activity != null )
        {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
		          GCManager gc = GCManager.getInstance();              
              if( gc != null)
              {
                gc.setUnregister(true);
                gc.shutdown();
              }
            }
          });
        }                
    }
    
    // Native functions
    private static native void nativeOnGCAuthorized();
    private static native void nativeOnGCNotAuthorized();


  public Cocos2dxGLSurfaceView getMainGLView() {
    return ((Cocos2dxActivity) mContext).getMainGLView();
  }
  /**
   * Getter for the {@link GoogleApiClient} held by the helper.
   */
  protected GoogleApiClient getApiClient() {
	  gcLog(GC_LOG_DEBUG,"getApiClient");
	  
	  return mHelper.getApiClient();
  }
 
    public boolean isSignedIn() {
    	gcLog(GC_LOG_DEBUG,"isSignedIn");
        return mHelper.isSignedIn();
    }

      public String getPlayerName(){
        return mPlayerName;
      }

      public String getPlayerId(){
        return mPlayerId;
      }
      
      /**
       * Starts the helper's interactive sign-in; the outcome arrives later through GCListener, not
       * as a return value.
       */
      protected void authenticateLocalPlayer() {
    	  gcLog(GC_LOG_DEBUG,"authenticateLocalPlayer");
        if (mHelper != null) {
          mHelper.beginUserInitiatedSignIn();
      }
    }

      protected void signOut(){
    	  gcLog(GC_LOG_DEBUG,"signOut");

      // Calls the Games API directly, without checking whether the client is connected.
      Games.signOut(mHelper.getApiClient());
      }
    
    protected void showAlert(String title, String message) {
    	gcLog(GC_LOG_DEBUG,"showAlert title: " + title + " message: " + message);
    	mHelper.makeSimpleDialog(title, message).show();
    }

    protected void showAlert(String message) {
    	gcLog(GC_LOG_DEBUG,"showAlert message: " + message );
    	mHelper.makeSimpleDialog(message).show();
    }
    
    /**
     * The tag argument is only logged; the helper always receives GAME_CENTER_MODULE_NAME as its
     * tag.
     */
    protected void enableDebugLog(boolean enabled, String tag) {
    	gcLog(GC_LOG_DEBUG,"enableDebugLog enabled: " + enabled + " tag: " + tag );
    	mDebugLog = enabled;
    	if( mHelper != null ){
    		mHelper.enableDebugLog(enabled, GAME_CENTER_MODULE_NAME);
    	}
    }

    protected void reconnectClient() {
    	gcLog(GC_LOG_DEBUG,"reconnectClients");
    	mHelper.reconnectClient();
    }
    
    protected boolean hasSignInError() {
    	gcLog(GC_LOG_DEBUG,"hasSignInError");
    	return mHelper.hasSignInError();
    }

    protected GCHelper.SignInFailureReason getSignInError() {
    	gcLog(GC_LOG_DEBUG,"getSignInError");
    	return mHelper.getSignInError();
    }


    /**
     * The arguments are copied into Runnable fields and used later on the UI thread; a null id
     * throws in length() and is caught and printed by the catch block.
     */
    public void updateAchievement(final String id,final int percentage) {
        Activity activity = ExtensionsManager.sharedInstance();
        if( activity != null )
        {
          activity.runOnUiThread(new Runnable() {
             private String mAchievementId=id;
             private int mPercent=percentage;
             @Override
            public void run() {
                gcLog(GC_LOG_DEBUG,"updateAchievement: id: " + mAchievementId + " percentage: " + mPercent);
                try {
                    if (isSignedIn()) {
                        // An empty id or a percentage of zero or less sends nothing. At 100 or
                        // more the achievement is unlocked and then also set: for 100, unlock
                        // plus steps set to 100. For 40, only steps set to 40 are sent; the
                        // percentage is the progress so far, not an increment.
                        if(mAchievementId.length() > 0 && mPercent>0){
                            if(mPercent >= 100)
                            {
                                Games.Achievements.unlock(getApiClient(), mAchievementId);
                            }
                            Games.Achievements.setSteps(getApiClient(), mAchievementId, mPercent);
                        }else{
                            gcLog(GC_LOG_DEBUG,"updateAchievement: id(" + mAchievementId + ") OR percentage(" + mPercent + ") is 0");
                        }
                    } else {
                        gcLog(GC_LOG_DEBUG,"updateAchievement: NOT isSignedIn");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }//run
          });//runOnUiThread
        }//if( activity != null )
    }   


    /**
     * The score is submitted as given, with no range check; a call made while signed out is logged
     * and dropped.
     */
    public void updateLeaderboard(final String id,final int score) {
        Activity activity = ExtensionsManager.sharedInstance();
        if( activity != null )
        {
          activity.runOnUiThread(new Runnable()
          {
            private String mLeaderboardId=id;
            private int mScore=score;
            @Override
            public void run() {
                try {
                    gcLog(GC_LOG_DEBUG,"updateLeaderboard: " + mLeaderboardId + " : " + mScore);
                    if (isSignedIn()) {
                        // Runs on the UI thread, and any exception from the client is caught below
                        // and only printed.
                        Games.Leaderboards.submitScore(mHelper.getApiClient(), mLeaderboardId, mScore);
                    } else {
                        gcLog(GC_LOG_DEBUG,"updateLeaderboard: NOT isSignedIn");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
          });
       }
    }

    /**
     * When signed out, the user sees an alert built by the helper instead of the achievements
     * screen.
     */
    public void showAchievements() {
        Activity activity = ExtensionsManager.sharedInstance();
        if( activity != null )
        {
          activity.runOnUiThread(new Runnable()
          {
            @Override
            public void run() {
                gcLog(GC_LOG_DEBUG,"showAchievements");
                if (isSignedIn()) {
                    if(mContext != null) {
                        ((Activity)mContext).startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), REQUEST_ACHIEVEMENTS);
                    }else{
                        gcLog(GC_LOG_DEBUG,"showAchievements: mContext is NULL");
                    }
                } else {
                    showAlert("Please sign in to view achievements.");
                }
            }
          });
       }
    }
    /**
     * Unlike showAchievements, this runs on the calling thread rather than being posted to the UI
     * thread.
     */
    public void onShowLeaderboardsRequested() {
        if (isSignedIn()) {
            if(mContext != null) {
              ((Activity)mContext).startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), RC_UNUSED);
            }else{
              gcLog(GC_LOG_DEBUG,"onShowLeaderboardsRequested: mContext is NULL");
            }
        } else {
            showAlert("Please sign in to view leaderboards.");

        }
    }
    /**
     * Runs the same Play Services check as initialize() but shows no dialog or toast; only SUCCESS
     * returns true.
     */
    public boolean checkReady() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        gcLog(GC_LOG_DEBUG, "checkReady : " + ((resultCode == ConnectionResult.SUCCESS) ? "SUCCESS" : "ERROR") );
        return resultCode == ConnectionResult.SUCCESS;
    }
    
// core hooks:

      void achievementToast(String achievement) {
          // Only show toast if not signed in. If signed in, the standard Google Play
          // toasts will appear, so we don't need to show our own.
          if (!isSignedIn()) {
            Toast.makeText(mContext, "Achievement: " + achievement, Toast.LENGTH_LONG).show();
          }
      }

      /**
       * Called from onSignInSucceeded when the outbox holds data.
       */
      void pushAccomplishments() {
          if (!isSignedIn()) {
            // can't push to the cloud, so save locally
            mOutbox.saveLocal(mContext);
          } else {
            mOutbox.saveLocal(mContext);
          }
      }
    }
