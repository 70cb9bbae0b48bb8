/*
 * Bridges native game code to Twitter: native code calls twitterInit, then twitterPostMessage,
 * twitterPostPicture or twitterFollowingUser, and results return through static native callbacks.
 * A post stores the message as mCurMessage; if OAuthHelper holds no access token, a background
 * thread fetches a request token and a WebView dialog shows the authorization page, whose redirect
 * carries a verifier that is exchanged for an access token before the pending message is posted.
 * Network work runs on new threads; authorization results are delivered on the UI thread and post
 * results on the GL thread. One instance is tracked in a static field, set by the constructor and
 * cleared by shutdown.
 */
package com.privolio.extensions.network.social.tw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.privolio.extensions.ExtensionsManager;
import com.privolio.extensions.gui.loading.LoadingDialog;
import com.privolio.extensions.gui.webview.WebViewWindow;
import com.privolio.extensions.network.social.SNMessage;
import com.privolio.extensions.network.social.Social;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

public class TwitterManager extends Social {

	/**
	 * Run once when a post finds or obtains an access token; the reference is cleared after each
	 * call.
	 */
	public interface AuthCallback {
		public void successAuth();
	}
	
	
	private static final FrameLayout.LayoutParams FILL
    	= new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	
	private static final String TW_MODULE_NAME = "TWModule";
	private static final String TW_TEMP_PICTURE_FILE_NAME = "pic.jpg";
	
	/**
	 * Set by the constructor, cleared by shutdown, and returned by getInstance.
	 */
	private static TwitterManager mTwManager = null;
	
	private String mConsumerKey;
	private String mConsumerSecret;
			
	/**
	 * Request token and secret from the first OAuth step, kept so handleOauthVerifier can restore
	 * them on the consumer before exchanging the verifier.
	 */
	private String mRequestToken;
	private String mSecretToken;
	
	private Context mContext;
	
	private Twitter mTwitter = null;
	private CommonsHttpOAuthConsumer mConsumer = null;
	private CommonsHttpOAuthProvider mProvider = null;

	private OAuthHelper mAuthHelper = null;
	private AuthCallback mAuthCallback = null;
	
	/**
	 * mCurMessage is the message waiting to be posted; mPrevMessage is the last one posted,
	 * compared in postMessage so the same message is not sent twice.
	 */
	private TwitterMessage mCurMessage = null;
	private TwitterMessage mPrevMessage = null;
	
	public TwitterManager(Context context) {
		mContext = context;
		mTwManager = this;
	}
	
	public void onDestroy() {
		shutdown();
		// The flag is set by twitterRelease, so only a released manager is unregistered.
		if (getUnregister()) {
			ExtensionsManager em = ExtensionsManager.sharedInstance();
			if (em != null) {
				em.unregisterModule(TW_MODULE_NAME);
			}
		}			
	}
	
	public void setConsumerKey(String key) {
		mConsumerKey = key;
	}
	
	public void setConsumerSecret(String key) {
		mConsumerSecret = key;
	}
	
	@Override
	public void initialize() {
		// Must run after the consumer key and secret are set, because the provider, consumer and
		// Twitter instance capture them here; twitterInit sets them before scheduling this.
		mAuthHelper = new OAuthHelper(mContext);
		
		mProvider = new CommonsHttpOAuthProvider(OAuthHelper.REQUEST_URL, OAuthHelper.ACCESS_URL, OAuthHelper.AUTHORIZE_URL);
		mConsumer = new CommonsHttpOAuthConsumer(mConsumerKey, mConsumerSecret);
		
		ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
		configurationBuilder.setOAuthConsumerKey(mConsumerKey);
		configurationBuilder.setOAuthConsumerSecret(mConsumerSecret);
		configurationBuilder.setUseSSL(true);
		
		twitter4j.conf.Configuration configuration = configurationBuilder.build();
		mTwitter = new TwitterFactory(configuration).getInstance();
		
		ExtensionsManager em = ExtensionsManager.sharedInstance();
		if (em != null) {
			em.registerModule(TW_MODULE_NAME, mTwManager);
		}
	}
	
	@Override
	public void shutdown() {
		mCurMessage = null;
		mPrevMessage = null;
		mTwitter = null;
		mAuthHelper = null;
		mProvider = null;
		mConsumer = null;
		// After this, getInstance(false) returns null until a new manager is constructed.
		mTwManager = null;
	}
	
	//----==== Basic functions ====----
	@Override
	public void onStart() {}
	@Override
	public void onStop() {}
	@Override
	public void onPause() {}
	@Override
	public void onResume() {}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	@Override
	public void onSaveInstanceState(Bundle outState) {}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { return false; }
	
	public Cocos2dxGLSurfaceView getMainGLView() {
		// Requires mContext to be a Cocos2dxActivity; the post result callbacks use this view to
		// queue work on the GL thread.
		return ((Cocos2dxActivity)mContext).getMainGLView();
	}
	
	//isAuthorized
	@Override
	public boolean isAuthorized() {
		// False before initialize and after shutdown, as well as when no token is stored.
		return (mAuthHelper != null) ? mAuthHelper.hasAccessToken() : false;
	}
	
	//----====== Twitte Functions ======----
	@Override
	public void addMessage(SNMessage msg) {
		// Replaces any message still pending; the argument must be a TwitterMessage or the cast
		// throws.
		mCurMessage = (TwitterMessage) msg;
	}
	
	/**
	 * Posts the current message, authorizing first through the web dialog if no access token is stored.
	 */
	@Override
    public void post() {
    	// With a stored token the message is posted at once; otherwise the authorization flow runs
    	// and posts it when it completes.
    	if (!mAuthHelper.hasAccessToken()) {
    		
    		Runnable task = new Runnable() {
    			
				@Override
				public void run() {
		    		try {	    			
						mProvider.setOAuth10a(true);
			            // Network call, which is why this runs on its own thread; on success the
			            // consumer holds the request token and the returned URL is the
			            // authorization page.
			            final String url = mProvider.retrieveRequestToken(mConsumer, OAuthHelper.OAUTH_CALLBACK_URL);
			            mRequestToken = mConsumer.getToken();
			            mSecretToken = mConsumer.getTokenSecret();	            
			            
						Activity activity =  (Activity) mContext;
						// The dialog is a view and must be created and shown on the UI thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								TwitterDialog dialog = new TwitterDialog(mContext, url);
								dialog.show();		            
							}
						});
						
					} catch (OAuthMessageSignerException e) {
						Log.e("TwitterManager", e.toString());
						onNotAuthorized();
					} catch (OAuthNotAuthorizedException e) {
						Log.e("TwitterManager", e.toString());
						onNotAuthorized();
					} catch (OAuthExpectationFailedException e) {
						Log.e("TwitterManager", e.toString());
						onNotAuthorized();
					} catch (OAuthCommunicationException e) {
						Log.e("TwitterManager", e.toString());
						onNotAuthorized();
					} catch (NoSuchMethodError e) {
						Log.e("TwitterManager", e.toString());
						// Each of these failures reports not-authorized to native code and no
						// dialog is shown.
						onNotAuthorized();
					}
				}
			};
			new Thread(task).start();
        } else {
        	if (mAuthCallback != null) {
        		mAuthCallback.successAuth();
        		mAuthCallback = null;
        	}        	
        	// Does nothing when no message is pending.
        	postMessage();
        }
    }
    
    //----==== Internal functions ====----
    /**
	 * Exchanges the request token for an access token using the given verifier.
	 * 
	 * @param verifierToken
	 */
    private void handleOauthVerifier(final String verifierToken) {
    	
    	Runnable r = new Runnable() {
			
			@Override
			public void run() {
				boolean succeeded = false;
				
				try {
					// Restores the request token saved in post on the consumer before the
					// exchange.
					if (mRequestToken != null && mSecretToken != null) {						
						mConsumer.setTokenWithSecret( mRequestToken, mSecretToken);
					}

					mProvider.setOAuth10a(true);
					// On success the consumer now holds the access token and secret instead of the
					// request token.
					mProvider.retrieveAccessToken(mConsumer, verifierToken);
					succeeded = true;
				} catch (OAuthMessageSignerException e) {
					Log.e("TwitterManager", e.toString());;
				} catch (OAuthNotAuthorizedException e) {
					Log.e("TwitterManager", e.toString());;
				} catch (OAuthExpectationFailedException e) {
					Log.e("TwitterManager", e.toString());;
				} catch (OAuthCommunicationException e) {
					Log.e("TwitterManager", e.toString());;
				}
				
				// Order matters: the screen name is set first, so that the token is stored with
				// it, then the callback fires, then the pending mCurMessage is posted.
				if(succeeded) {
					try { 
						AccessToken accessToken 
								= new AccessToken(mConsumer.getToken(), mConsumer.getTokenSecret());
						
						String screenName 
							= mProvider.getResponseParameters().getFirst("screen_name");
						
						mAuthHelper.setScreenName(screenName);
						mAuthHelper.storeAccessToken(accessToken);					
						
						if (mAuthCallback != null) {
			        		mAuthCallback.successAuth();
			        		mAuthCallback = null;
						}						
						
						onAuthorized();
						postMessage();	
					} catch (Exception e) {
						// Any exception in storing, callbacks or starting the post is reported as
						// not-authorized.
						onNotAuthorized();
					}					
				} else {
					onNotAuthorized();
				}
			}
		};
		new Thread(r).start();
	}
	
    private void postPicture() {    	
    	// Only Photo messages are handled; any other action does nothing here.
    	if (mCurMessage.getAction() == SNMessage.Action.Photo) {
    		Runnable poster = new Runnable() {					
					@Override
					public void run() {
						mAuthHelper.configureOAuth(mTwitter);
						Log.i("TwitterManager", "TWITTER POSTING WITH IMAGE");
						// The bitmap is written to a private app file, then read back as the
						// stream to upload.
						Context cntx = ExtensionsManager.sharedInstance();
						
						if (cntx != null) {
							try {
								FileOutputStream fos = cntx.openFileOutput(TW_TEMP_PICTURE_FILE_NAME,  android.content.Context.MODE_PRIVATE);
								//compress to JPEG at quality 70.
								try {
									mCurMessage.getBitmap().compress(Bitmap.CompressFormat.JPEG, 70, fos);
								} finally {
									// Closed in finally so the file is released even if
									// compression throws.
									fos.close();
								}
								
								FileInputStream fis = cntx.openFileInput(TW_TEMP_PICTURE_FILE_NAME);
								// A separate configuration carrying the media provider and the
								// stored access token; it reads mAuthHelper.accessToken, so a
								// token must already be held.
								Configuration conf = new ConfigurationBuilder()
									.setMediaProvider(MediaProvider.TWITTER.name()) 									
									.setOAuthConsumerKey(mConsumerKey)
									.setOAuthConsumerSecret(mConsumerSecret) 
									.setOAuthAccessToken(mAuthHelper.accessToken.getToken())
									.setOAuthAccessTokenSecret(mAuthHelper.accessToken.getTokenSecret())									
									.build();
								
								ImageUpload upload = new ImageUploadFactory(conf).getInstance(MediaProvider.TWITTER);
								try {
									upload.upload(TW_TEMP_PICTURE_FILE_NAME, fis,  mCurMessage.getMessage());
								} finally {
									fis.close();
								}
								
								// Moving the message to mPrevMessage makes a later postMessage
								// skip it.
								mPrevMessage = mCurMessage;
								mCurMessage = null;
								
								onPostPicSuccess();
							} catch (TwitterException e) {
								// On any failure mCurMessage stays pending.
								onPostFail();
							} catch (Exception e) {
								onPostFail();
							}
						}
					}
				};
			new Thread(poster).start();
    	}
    }
    
    private void followingUser(final String userName) {
    	if (mTwitter == null || mAuthHelper == null)
			return;
		
    	// A Thread subclass so that getName inside run returns the user name set just before
    	// start.
    	Thread friendShipThread = new Thread() {
			@Override
			public void run() {
				try {
					mAuthHelper.configureOAuth(mTwitter);
					// the thread name carries the user to follow
					String followName = getName();
					// Only a leading @ triggers the replace, which then removes every @, e.g.
					// "@abc" becomes "abc"; an empty name throws at charAt and is reported as a
					// failure.
					if (followName.charAt(0) == '@') {
						followName = followName.replace("@", "");
					}
					
					mTwitter.createFriendship(followName);
					// A successful follow is reported as a message success.
					onPostMessSuccess();
					
				} catch (TwitterException e) {
					onPostFail();
				} catch (Exception e) {				
					onPostFail();
				}
			}
		};
		friendShipThread.setName(userName);
		friendShipThread.start();
    }
    
    private void postMessage() {
    	// Skips when nothing is pending or the pending message equals the last posted one by
    	// TwitterMessage.equals.
    	if (mCurMessage == null || mCurMessage.equals(mPrevMessage)) {
    		return;
    	}
	
    	if (mCurMessage.getAction() == SNMessage.Action.Photo) {
    		postPicture();
    	} else if (mCurMessage.getMessage() != null) {
    		Runnable poster = new Runnable() {
		    	@Override
		    	public void run() { 
			    	try {
						mAuthHelper.configureOAuth(mTwitter);
						Log.i("TwitterManager", "TWITTER POSTING");
						Status st = mTwitter.updateStatus(mCurMessage.getMessage());
						Log.i("TwitterManager", "Post message = " + st.getText());
						
						// Cleared only after updateStatus returns, so a failed post leaves the
						// message pending.
						mPrevMessage = mCurMessage;
						mCurMessage = null;
						
						onPostMessSuccess();
					} catch (TwitterException ex) {
						ex.printStackTrace();
						onPostFail();
					} catch (Exception ex) {
						ex.printStackTrace();
						onPostFail();
					}		    		
		    	}
			}; 
    		new Thread(poster).start();
    	}
    }	
    
	/**
	 * Translucent dialog hosting a WebView for the authorization page; its web client watches
	 * redirects for the verifier or a denial.
	 */
	private class TwitterDialog extends Dialog {	
		// ---------------------------------------------------------
	    // Member Fields.
	    // ---------------------------------------------------------
		private FrameLayout	mContent;
		private WebView mWebView;
		private LoadingDialog mSpinner;
		private String mUrl;
		/**
		 * Set by cancel so that page callbacks arriving afterwards do not show the spinner again.
		 */
		private boolean mCanceled;
		
		// ---------------------------------------------------------
	    // Constructors and Related.
	    // ---------------------------------------------------------
		public TwitterDialog(Context context, String url) {
			super(context, android.R.style.Theme_Translucent_NoTitleBar);	
			
			mUrl = url;
		}
				
		//call when show
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			mCanceled = false;
			mSpinner = new LoadingDialog(getContext(), this);
			mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Optional loading text resource; when it is absent the spinner keeps its default
			// message.
			Integer strId = ExtensionsManager.sharedInstance().getResource("AppLoading");
			if (strId != null) {
				mSpinner.setMessage(mContext.getText(strId));
			}
			
			mContent = new FrameLayout(getContext());
						
			LinearLayout container = new LinearLayout(mContext);  
	  	
			mWebView = new WebView(mContext);
			mWebView.setMinimumWidth(200);
			mWebView.setMinimumHeight(380);

			mWebView.setVerticalScrollBarEnabled(false);
			mWebView.setHorizontalScrollBarEnabled(false);
			mWebView.getSettings().setJavaScriptEnabled(true);
	  
		    /* Main Flow */
			mWebView.setWebViewClient(new TwitterWebClient());			
			mWebView.loadUrl(mUrl);
			mWebView.setLayoutParams(FILL);
		    // Hidden until onPageFinished makes it visible, so only the spinner shows while the
		    // first page loads.
		    mWebView.setVisibility(View.INVISIBLE);

		    container.addView(mWebView);
		    
		    mContent.addView(container);
		    
		    // Android requires window features to be requested before content is added.
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
			addContentView(mContent, FILL);
			
			Window wnd = getWindow();
			if (wnd != null) {
				// These flags let the dialog show over the lock screen and turn the screen on.
				wnd.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				wnd.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				wnd.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			}	
		}
		
		@Override
		public void cancel() {
			mCanceled = true;
			mWebView.stopLoading();
			mSpinner.dismiss();
			super.cancel();
			WebViewWindow.onUrlClose();
		}	
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back reports not-authorized to native code, then the key goes on to the default
				// dialog handling.
				onNotAuthorized();
			}
			return super.onKeyDown(keyCode, event);
		}
		
		private class TwitterWebClient extends WebViewClient {
			
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;
				// Three outcomes: a URL with a non-empty oauth_verifier closes the dialog and
				// starts the token exchange; one with denied that contains OAUTH_CALLBACK_URL
				// closes it and reports not-authorized; any other URL is loaded in this same view.
				Uri uri = Uri.parse(url);
				
				String verifierToken = null;
				String deniedToken = null;
				try {
					verifierToken = uri.getQueryParameter("oauth_verifier");
					deniedToken = uri.getQueryParameter("denied");
				}catch (UnsupportedOperationException e) {
					e.printStackTrace();
					view.loadUrl(url);
					return true;
				}
				
				if (verifierToken != null && verifierToken.length() > 0) {
					cancel();				
					handleOauthVerifier(verifierToken);
					WebViewWindow.onUrlClose();
				}else if(deniedToken != null && url.contains(OAuthHelper.OAUTH_CALLBACK_URL)) {
					cancel();
					onNotAuthorized();
				}else{
					// Returning true tells the WebView the load is already handled, so it does not
					// load the URL a second time.
					view.loadUrl(url);	
					WebViewWindow.onUrlClose();
					result = true;
				}
				
				return result;
		    }
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (!mCanceled) {
					WebViewWindow.onUrlOpen();
					// Shown at the start of each page load until the dialog is canceled.
					mSpinner.show();
				}					
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				mSpinner.dismiss();
				mWebView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public static TwitterManager getInstance(boolean bCreate) {
		if ((bCreate) && (mTwManager == null)) {
			// The constructor stores itself in mTwManager, so the new object needs no assignment
			// here.
			new TwitterManager(ExtensionsManager.sharedInstance());
		}
		return mTwManager;
	}
	
	//native functions
	public void twitterInit(String consumerId, String consumerSecret) {
		setConsumerKey(consumerId);
		setConsumerSecret(consumerSecret);
		
		Activity activity = ExtensionsManager.sharedInstance();
		if (activity != null) {
			// initialize runs later on the UI thread, so the helper and OAuth clients exist only
			// once this task has run.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
		    		TwitterManager tw = getInstance(false);
					if (tw != null) {
						tw.initialize();
					}
				}
			});
		}
	}
	
	public String twitterGetScreenName() {
		// Returns the fallback name before initialize or after shutdown.
		String retName = OAuthHelper.TWEET_SCREEN_NONAME;
		if (mAuthHelper != null) {
			retName = mAuthHelper.getScreenName();
		}
		return retName;
	}
	
    public void twitterFollowingUser(String userName) {
    	followingUser(userName);
    }
	
	public void twitterPostMessage(String messageStr, String linkStr, String descrStr) {
		TwitterMessage twMess = new TwitterMessage(messageStr);
		twMess.setAction(SNMessage.Action.Feed);
		twMess.setLink(linkStr);
        twMess.setDescription(descrStr);
		
		addMessage(twMess);
		post();
	}
	
	public void twitterPostPicture(String messageStr, int width, int height, byte[] data, int dataSize) {
		TwitterMessage twMess = new TwitterMessage(messageStr);
		twMess.setAction(SNMessage.Action.Photo);
		
		// Raw ARGB_8888 pixels take 4 bytes each, so a 100 by 50 picture needs dataSize of at
		// least 20000; copyPixelsFromBuffer throws if the buffer is shorter.
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		ByteBuffer buf = ByteBuffer.wrap(data, 0, dataSize); 
		// Native byte order so the pixel bytes are read in the layout native code wrote them.
		buf.order(ByteOrder.nativeOrder());
		photo.copyPixelsFromBuffer(buf);
        twMess.setBitmap(photo);
		
		addMessage(twMess);
		post();
	}
	
	public boolean twitterIsAuthorized() {
		return isAuthorized();
	}
	
	public void twitterRelease() {
		Activity activity = ExtensionsManager.sharedInstance();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
		    		TwitterManager tw = getInstance(false);
					if (tw != null) {
						// Marks the manager so that a later onDestroy unregisters the module.
						tw.setUnregister(true);
						tw.shutdown();
					}
				}
			});
		}
	}
	
	// successAuthorized
	private void onAuthorized() {
		Activity activity = ExtensionsManager.sharedInstance();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Authorization results go to native code on the UI thread, along with the
					// close notice for the opened URL window.
					TwitterManager.nativeTwOnAuthorized();
					WebViewWindow.nativeOpenUrlOnClose();
				}
			});
		}
	}
	
	// not authorized
	private void onNotAuthorized() {
		Activity activity = ExtensionsManager.sharedInstance();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TwitterManager.nativeTwOnNotAuthorized();
					WebViewWindow.nativeOpenUrlOnClose();
				}
			});
		}
	}
	
	private void onPostMessSuccess() {
		// Post results are queued on the GL thread where the game's native code runs.
		getMainGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				TwitterManager.nativeTwOnPostMessageSuccess();
			}
		});
	}
	
	private void onPostPicSuccess() {
		getMainGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				TwitterManager.nativeTwOnPostPictureSuccess();
			}
		});
	}
	
	private void onPostFail() {
		getMainGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				TwitterManager.nativeTwOnPostFailed();
			}
		});
	}

	/**
	 * Implemented in the native library; each is called only from the runnables above.
	 */
	private static native void nativeTwOnAuthorized();
	private static native void nativeTwOnNotAuthorized();
	private static native void nativeTwOnPostPictureSuccess();
	private static native void nativeTwOnPostMessageSuccess();
	private static native void nativeTwOnPostFailed();
}
