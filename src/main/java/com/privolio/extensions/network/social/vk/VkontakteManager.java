/*
 * Handles VK login through a WebView dialog, keeps the session, and posts feed messages and photos
 * to the user's wall, reporting each outcome to native code through the static native callbacks.
 * Native code calls vkontakteInit first, which stores the app id and, on the UI thread, restores
 * the session, builds the Api when a token exists and registers the module. vkontaktePostMessage
 * and vkontaktePostPicture store a VkontakteMessage as the pending message and call post() on the
 * UI thread, which either posts at once or opens VkLoginDialog. A completed login goes through
 * mListener.onComplete, which saves the token, notifies native code, posts the pending message and
 * joins two groups. Network calls run on new threads, and the JNI entry points reach the object
 * only through the static mVkManager, which shutdown clears.
 */
package com.privolio.extensions.network.social.vk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.privolio.extensions.ExtensionsManager;
import com.privolio.extensions.gui.loading.LoadingDialog;
import com.privolio.extensions.gui.webview.WebViewWindow;
import com.privolio.extensions.network.social.SNMessage;
import com.privolio.extensions.network.social.Social;
import com.privolio.extensions.util.Utils;
import com.perm.kate.api.Api;
import com.perm.kate.api.Auth;
import com.perm.kate.api.KException;
import com.perm.kate.api.Photo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class VkontakteManager extends Social {
	/** Value for identification in native code */
	private static final String VK_MODULE_NAME = "VKModule";

	/**
	 * Both group ids are joined by addToGroup after every successful login in
	 * mListener.onComplete.
	 */
	private static final long GI_GROUP_ID1 = 19290941;
	private static final long GI_GROUP_ID2 = 49906253;
	
	/** Layout params for content container*/
	private static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	
	/** Instance of VkontakteManager */
	private static VkontakteManager mVkManager = null;
	
	/**
	 * Assigned and read only in convertResponseToString, where it holds the entity stream of the
	 * response being read.
	 */
	InputStream inputStream;

	/** Object for VK session management */
	private VkontakteSession mVkSession = new VkontakteSession();	
	
	/**
	 * Built lazily from the session token and mAppId by initialize, postMessage and addToGroup;
	 * logout and shutdown set it to null so the next use builds a new one.
	 */
	private Api mVkApi = null;
	
	/** Context container for Activity/Others */
	private Context mContext;
	
	/** Vkontakte APP Id */
	private String mAppId; 
	
	/** Vkontakte group Id */
	private String mVkGroupId;	
	
	/*for OG*/
	/** OG backend server uri */
	private String mBackendServer;
	/** OG script uri */
	private String mScriptUri;
	/** OG application namespace */
	private String mAppNamespace;
	/** Default object name for post */
	private String mDefaultObject;
	/** Default action name for post */
	private String mDefaultAction;
	/** Required field name for post */
	private String mRequiredFieldName;
	/** index of OG object field */
	private int mObjectFieldIndex;
	/** index of OG action field */
	private int mActionFieldIndex;
	/** index of OG required field */
	private int mRequiredFieldIndex;
	/*end*/
	
	/** flag show is post to wall **/
	private boolean mPostToWall;
	
    /** Default dialog authorization callback listener */
	private VkDialogListener mListener = new VkDialogListener() {
		// Reached on a cancelled or failed login and on the back key; it only tells native code
		// that the user is not logged in.
		public void onError(String text) {
			nativeVkOnNotAuthorized();
		}

		public void onComplete(String url) {
			// The session is saved before postMessage runs, because postMessage builds the Api
			// from mVkSession.accessToken when none exists. Any exception, such as a user id that
			// Long.parseLong rejects, is printed and skips the remaining steps, so no native
			// callback fires.
			try {
				// The code takes the token from index 0 and the user id from index 1 of the parsed
				// redirect URL.
				String[] auth = Auth.parseRedirectUrl(url);
				mVkSession.accessToken = auth[0];
				mVkSession.userId = Long.parseLong(auth[1]);
				mVkSession.save(mContext);
				nativeVkOnAuthorized();
				postMessage();

				// addToGroup declares checked exceptions even though it only starts a thread, so
				// these calls need the surrounding try.
				addToGroup(GI_GROUP_ID1);
				addToGroup(GI_GROUP_ID2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};	
	
    /** Latest social message */
    private VkontakteMessage mLastMessage = null;
    
	/** Result code for processing authorization activity */
	final int AUTHORIZE_ACTIVITY_RESULT_CODE = -1;

	/**
	 * Each construction overwrites the static instance, so the most recently built manager is the
	 * one the JNI entry points reach. The app id and group id start empty and must be set before
	 * login.
	 */
	public VkontakteManager(Context context) {
		super();
		
		mContext = context;
		mAppId = "";
		mVkGroupId = "";
		
		// For OG
		mBackendServer = "";
		mScriptUri = "";
		mAppNamespace = "";
		mDefaultObject = "quest";
		mDefaultAction = "complete";
		mRequiredFieldName = "required";
		mObjectFieldIndex = 0;
		mActionFieldIndex = 1;
		mRequiredFieldIndex = 2;
		
		mPostToWall=false;

		// getInstance(true) discards the object it creates and depends on this assignment to
		// return it.
		mVkManager = this;
	}
	
	/**
	 * Unregistering happens only when the unregister flag was set, as vkontakteRelease does before
	 * calling shutdown.
	 */
	public void onDestroy() {
		shutdown();

		if (getUnregister()) {
			ExtensionsManager em = ExtensionsManager.sharedInstance(); 
			if (em != null) {
				em.unregisterModule(VK_MODULE_NAME);
			}
		}		
	}	
		
	@Override
	public void initialize() {
		// The session must be restored before isAuthorized, which reads the restored token;
		// without a token the Api is left null and built after login.
		mVkSession.restore(mContext);
        if (isAuthorized()) {
        	mVkApi = new Api(mVkSession.accessToken, mAppId);
        }
        
		ExtensionsManager em = ExtensionsManager.sharedInstance(); 
		if (em != null) {
			// Registers the static instance, which is this object unless shutdown has already
			// cleared it.
			em.registerModule(VK_MODULE_NAME, mVkManager);
		}        
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events are never consumed here.
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}
	
	@Override
	public void shutdown() {
		// Clears the pending message, the Api, the static instance and the configured strings, but
		// not mVkSession, so the saved token survives; afterwards getInstance(false) returns null
		// and queued JNI runnables do nothing.
		mLastMessage = null;
		
		mVkApi = null;
		mVkManager = null;
		mAppId = null;
		mVkGroupId = null;
		mBackendServer = null;
		mScriptUri = null;
		mAppNamespace = null;
		mDefaultObject = null;
		mDefaultAction = null;
		mRequiredFieldName = null;
	}	
	
    @Override
    public void onPause() {
    }

	@Override
	public void onResume() {
	}

	public void setAppId(String id) {
		mAppId = id;
	}
	
	public void setGroupId(String id) {
		mVkGroupId = id;
	}	

	public void setPostToWall (boolean isPost) {
		mPostToWall = isPost;
	}

	public boolean isPostToWall() {
		return mPostToWall;
	}

	/**
	 * Method login
	 */
	public void login() {
        // The login URL is built from mAppId, so setAppId (through vkontakteInit) must run first.
        // The dialog builds its WebView in onCreate when shown.
        String url = Auth.getUrl(mAppId, Auth.getSettings());
        new VkLoginDialog(mContext, url).show();
        
        // Paired with WebViewWindow.onUrlClose in VkLoginDialog.cancel.
        WebViewWindow.onUrlOpen();
	}

	/**
	 * Method logout
	 */
	public void logout() {
        // An empty token makes isAuthorized false, and saving it means a later restore also sees
        // the user as logged out.
        mVkApi = null;
        mVkSession.accessToken = "";
        mVkSession.userId = 0;
        mVkSession.save(mContext);		
	}

	/**
	 * Check autorization status
	 */
	@Override
	public boolean isAuthorized() {
        // An empty token is the logged-out state that logout stores.
        return (mVkSession != null) && !"".equals(mVkSession.accessToken);
	}

	@Override
	public void addMessage(SNMessage msg) {
		// Only the latest message is kept; a message that is not a VkontakteMessage throws
		// ClassCastException here.
		mLastMessage = (VkontakteMessage)msg;
	}

	@Override
	public void post() {
		// When not logged in the message stays pending; onComplete posts it after the login dialog
		// succeeds.
		if (!isAuthorized()) {
			login();
		} else {
			postMessage();
		}
	}

	
	public void postOGAction (VkontakteMessage nowPostMsg) {
	}
	
	public void addToGroup(final long gid) throws IOException, JSONException, KException {
        // Joining runs on its own thread; failures are only printed, with no native callback.
        new Thread() {
            public void run() {
                try{
                	if (mVkApi == null) {
                        mVkApi = new Api(mVkSession.accessToken, mAppId);
                	}
                    String response = mVkApi.joinGroup(gid, "", "");
                    Log.d("JOINGROUP", response);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
	}
	
	public void postToWall(final VkontakteMessage msg) {
		// The wall text is caption, " : ", then description; for caption "Win" and description
		// "Level 3" it is "Win : Level 3". The only attachment is the link. The native success or
		// failure callback is called from this worker thread.
		new Thread() {
            public void run() {
           	try {
		   String textMsg =  msg.getCaption() + " : " + msg.getDescription();
		   Vector<String> attaches = new Vector<String>();
		   attaches.add(msg.getLink());
		mVkApi.createWallPost(mVkSession.userId, textMsg, attaches, null, false, false, false, null, null, null, null);
		nativeVkOnPostMessageSuccess();
		} catch (Exception e){
			e.printStackTrace();
			nativeVkOnPostFailed();
		}
			}
       }.start();
	}
	
	public void postPicture (final VkontakteMessage msg) {
		// Posting a photo takes four server steps in order: get the wall upload URL, upload the
		// JPEG, save the uploaded photo with the returned server, photo and hash values, then
		// create the wall post with the link and photo id attached. Any exception along the way
		// reports nativeVkOnPostFailed.
		new Thread() {
            public void run() {
                try {
                    long id = 0 ; 
                    String uploadServer =  mVkApi.photosGetWallUploadServer(mVkSession.userId, id);
                    Bitmap image = msg.getBitmap();

                            //Compress image
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // JPEG at quality 90; stream.size() then equals byte_arr.length, which
                            // is what uploadImage writes.
                            image.compress(Bitmap.CompressFormat.JPEG,90,stream);
							byte[] byte_arr = stream.toByteArray();
                            
                     //multipart request string
                    String the_string_response = uploadImage(uploadServer, byte_arr, stream.size());

                    // A failed upload returns an error text such as "timed out." instead of JSON,
                    // so this constructor throws and the catch reports the failure.
                    JSONObject root = new JSONObject(the_string_response);
                    
                    String hash = root.getString("hash");
                    String photos = root.getString("photo");
                    String server = root.getString("server");
                    ArrayList<Photo> listPhotos = mVkApi.saveWallPhoto(server,photos, hash,mVkSession.userId , id);

                    // If saveWallPhoto returns no photos, photoId stays "" and is still added as
                    // an attachment.
                    String photoId = "";
                    if (listPhotos.size() > 0) {
                    	Photo ph=listPhotos.get(0);
                    	
                    	photoId =  ph.id;
                    }
                    
                    String textMsg = msg.getMessage();
                    Vector<String> attaches = new Vector<String>();
                    attaches.add(msg.getLink()); 
                    attaches.add(photoId);
                    
                    mVkApi.createWallPost(mVkSession.userId, textMsg, attaches, null, false, false, false, null, null, null, null);
                    nativeVkOnPostPictureSuccess();
                }catch (Exception e){
                    e.printStackTrace();
        			nativeVkOnPostFailed();
                }
            }
        }.start();
		
	}
	
	        /**
	         * Sends one multipart/form-data POST whose single part is named "photo" with filename
	         * "photo.jpg", and returns the response body on HTTP 200. Every failure becomes a
	         * returned string instead of an exception: "timed out." for any other status, or the
	         * exception type followed by its message.
	         */
	        private String uploadImage(String urlStr, byte[] imageData,  int dataSize) {

	                String resultString = "";

	                StringBuffer requestBody = new StringBuffer();

	                try {
	                        URL url = new URL(urlStr);
	                        URLConnection connection = url.openConnection();
	                        String uuidString = Utils.getUniqueKey(30);

	                        // The boundary combines a fixed prefix with a key from
	                        // Utils.getUniqueKey and separates the part headers from the image
	                        // bytes.
	                        String stringBoundary = "0xKhTmLbOuNdArY-" +uuidString;
	                        // Written after the image bytes to end the part.
	                        String endItemBoundary = "\r\n--"+ stringBoundary +"\r\n";
	                        String contentType = "multipart/form-data;  boundary=" + stringBoundary;

	                        HttpURLConnection httpConnection = (HttpURLConnection) connection;
	                        httpConnection.setRequestMethod("POST");
	                        httpConnection.setUseCaches(false);
	                        httpConnection.setDoOutput(true);
	                        httpConnection.setDoInput(true);

	                        httpConnection.setRequestProperty("Content-Transfer-Encoding", "8bit");
	                        httpConnection.setRequestProperty("Content-Type", contentType);
	                        
	                        String contentDisposition = "Content-Disposition: form-data; name=\"photo\"; filename=\"photo.jpg\"\r\n";
	                        // Part layout: delimiter line, Content-Disposition, Content-Type, a
	                        // blank line, then the raw JPEG bytes.
	                        requestBody.append("--" +stringBoundary+ "\r\n");
	                        requestBody.append(contentDisposition);
	                       
	                        requestBody.append("Content-Type: image/jpg\r\n\r\n");
	                        httpConnection.connect();

	                        // writeBytes keeps only the low byte of each char, which matches the
	                        // ASCII header and boundary text.
	                        DataOutputStream dataOS = new DataOutputStream(httpConnection.getOutputStream());

	                        dataOS.writeBytes(requestBody.toString());
	                        dataOS.write(imageData, 0, dataSize);
	                        dataOS.writeBytes(endItemBoundary);

	                    	dataOS.flush();
	                        dataOS.close();

	                        // Blocks until the server answers the body written above.
	                        int responseCode = httpConnection.getResponseCode();
	                        
	                        /* 200 = HttpURLConnection.HTTP_OK */
	                        if (responseCode == HttpURLConnection.HTTP_OK) {
	                                StringBuffer data = new StringBuffer();
	                                InputStream in = httpConnection.getInputStream();
	                                InputStreamReader isr = new InputStreamReader(in, "UTF-8");
	                                // The body is decoded as UTF-8 one character at a time until
	                                // end of stream.
	                                while (true) {
	                                        int c = isr.read();
	                                        if (c == -1)
	                                                break;
	                                        data.append((char) c);
	                                }
	                                isr.close();
	                                resultString = data.toString();
	                        } else
	                                resultString = "timed out.";
	                } catch (MalformedURLException e) {
	                        resultString = "MalformedURLException:" + e.getMessage();
	                } catch (IOException e) {
	                        resultString = "IOException:" + e.getMessage();
	                        Log.e("ERROR", e.getMessage());
	                } catch (Exception e) {
	                        resultString = "Exception:" + e.getMessage();
	                }
	                // Requests a garbage collection before returning, after the image buffers have
	                // been used.
	                System.gc();
	                return resultString;
	        }

	        /**
	         * Reads the response entity in 512-byte chunks, decoding each chunk with the platform
	         * default charset. When the entity length is unknown (negative, for example a chunked
	         * body reporting -1) nothing is read and "" is returned.
	         */
	        public String convertResponseToString(HttpResponse response) throws IllegalStateException, IOException {

	                String res = "";
	                StringBuffer buffer = new StringBuffer();
	                inputStream = response.getEntity().getContent();
	                int contentLength = (int) response.getEntity().getContentLength();
	               
	                if (contentLength >= 0) { //<0 unknown else length of the body
	                        byte[] data = new byte[512];
	                        int len = 0;
	                        try {
	                                while (-1 != (len = inputStream.read(data)) ) {
	                                        buffer.append(new String(data, 0, len));
	                                }
	                        } catch (IOException e) {
	                                e.printStackTrace();
	                        }
	                        try {
	                        	inputStream.close();
	                        } catch (IOException e) {
	                                e.printStackTrace();
	                        }
	                        res = buffer.toString();
	                     
	                }
	                return res;
	        }

	
    /**
     * Class that displays vk login dialog
     */
    private class VkLoginDialog extends Dialog {
    	/** Content container */
    	private FrameLayout mContent;
    	/** Authorization url */
        private String mUrl;
        /** Web view */
        private WebView mWebView;
        /** Progress dialog */
        private LoadingDialog mSpinner;        

        /**
         * Constructor
         * @param context
         * @param url
         */
        public VkLoginDialog(Context context, String url) {
            // Translucent, title-less theme so only the web page shows.
            super(context, android.R.style.Theme_Translucent_NoTitleBar);
            mUrl = url;        
        }
        
        @Override
        protected void onCreate(Bundle savedInstanceState) {
        	super.onCreate(savedInstanceState);
        	// The spinner is shown on each page start and dismissed on each page finish by
        	// VkWebClient.
        	mSpinner = new LoadingDialog(getContext(), this);
        	mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	// The loading text is looked up by resource name; if it is missing the spinner keeps
        	// its default message.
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
        	mWebView.setWebViewClient(new VkWebClient() );
        	
        	// Cookies are cleared before the login page loads, so each login starts without a
        	// stored web session; CookieSyncManager.createInstance is called first because older
        	// Android versions require it before CookieManager is used.
        	CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

        	mWebView.loadUrl(mUrl);
        	mWebView.setLayoutParams(FILL);
        	// The WebView stays hidden until onPageFinished makes it visible; until then the
        	// spinner covers the load.
        	mWebView.setVisibility(View.INVISIBLE);
        	container.addView(mWebView);
        	mContent.addView(container);
        	// Android requires window features to be requested before content is added, so this
        	// must stay before addContentView.
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
        	addContentView(mContent, FILL);
        	
		Window wnd = getWindow();
		if (wnd != null) {
			// These flags let the login dialog appear over the lock screen and turn the screen on.
			wnd.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); 
			wnd.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			wnd.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}        	
        }
        
        /**
         * Override cancel method for drop notification 
         */
        @Override
        public void cancel() {
	        // cancel is called on success as well as failure; the error is reported only when no
	        // token was saved, so a login that already completed through onComplete is not
	        // reported as failed.
	        mWebView.stopLoading();
	        mSpinner.dismiss();        	
        	super.cancel();
        	
        	if (!isAuthorized()) {
        		mListener.onError("Cancelled");
        	}
        	
		// Balances WebViewWindow.onUrlOpen from login.
		WebViewWindow.onUrlClose();
        }
        
        /** On Keyboard event */
        @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// The back key reports a failed login whatever the session state, before the
				// default handling.
				mListener.onError("Cancelled");
			}
			return super.onKeyDown(keyCode, event);
		}        
        
        /**
         * Web client that handles the authorization redirects
         */
        private class VkWebClient extends WebViewClient {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The redirect URL completes the login unless it has "error=", then closes the
                // dialog, whose cancel() reports a failed login. Every other URL is a step of the
                // login and is loaded in this same view.
                if (url.startsWith(Auth.redirect_url)){
                    if(!url.contains("error=")){
                        mListener.onComplete(url);
                    }
                    VkLoginDialog.this.cancel();
                    return false;
                }else{
                	view.loadUrl(url);
                    return true;

                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // cancel() reports the failed login
                VkLoginDialog.this.cancel();
            }    

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // "error" is checked before "access_token", so a URL containing both counts as a
                // failure, which cancel() reports. All other pages show the spinner until
                // onPageFinished.
                if (url.contains("error")){
                	VkLoginDialog.this.cancel();
                }else if (url.contains("access_token")){
                    mListener.onComplete(url);   
                	VkLoginDialog.this.cancel();
                }else{
                	mSpinner.show();
                }
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                // The first finished page is what makes the WebView visible.
                super.onPageFinished(view, url);                
                mSpinner.dismiss();
                mWebView.setVisibility(View.VISIBLE);                
            }            
        }
    }
	
	/** Send message to social */
	private void postMessage() {
        // The Api is created on first use from the current session. Only Feed, UsedPromo and Photo
        // are posted; other actions, or no message, do nothing.
        if (mLastMessage == null) {
        	return;
        }
        if (mVkApi == null) {
        	// Built from the current session token, which onComplete has just saved when this runs
        	// after a login.
        	mVkApi = new Api(mVkSession.accessToken, mAppId);
        }
        
		switch (mLastMessage.getAction()) {
		case Feed:
		case UsedPromo :
			postToWall(mLastMessage);
			break;
		case Photo:
			postPicture(mLastMessage);
			break;
		}
		// Posted once: a later login or a repeated completion finds nothing to post.
		mLastMessage = null;
	}
	
	/**
	 * With bCreate true and no instance, a manager is built on the ExtensionsManager activity;
	 * with false the result may be null, which every JNI runnable checks.
	 */
	static public VkontakteManager getInstance(boolean bCreate) {
		if (bCreate && (mVkManager == null)) {
			new VkontakteManager(ExtensionsManager.sharedInstance());
		}
		
		return mVkManager;
	}
	
	/** native method for send result */
	static private native void nativeVkOnAuthorized();
	/**
	 * Implemented in native code; the posting callbacks are invoked from the worker threads
	 * started by postToWall and postPicture, the login ones from the dialog's web client.
	 */
	static private native void nativeVkOnNotAuthorized();
	static private native void nativeVkOnPostPictureSuccess();
	static private native void nativeVkOnPostMessageSuccess();
	static private native void nativeVkOnPostFailed();

	/*******************************************************************************
	 * JNI Methods *
	 * 
	 * 
	 ******************************************************************************/	

	public void vkontakteInit(String appId) {
		// The app id is stored on the calling thread, while initialize runs later on the UI thread
		// against the static instance, not necessarily this object.
		setAppId(appId);

		Activity act = ExtensionsManager.sharedInstance();
		if (act != null) {
			act.runOnUiThread(new Runnable() { 
				@Override
				public void run() {
					VkontakteManager vk = VkontakteManager.getInstance(false);
					if (vk != null) {
						vk.initialize(); 
					}
				}
		    });
		}
	}


	
	/** 
	 * Stores the OG api settings
	 * @param serverStr
	 * @param scriptUriStr
	 * @param appNamespaceStr
	 * @param defObjStr
	 * @param defActStr
	 * @param reqFieldNameStr
	 * @param objectFieldIndex
	 * @param actionFieldIndex
	 * @param reqFieldIndex
	 */
	public void vkontakteSetupOGApi(String serverStr,
			                       String scriptUriStr,
			                       String appNamespaceStr,
			                       String defObjStr,
			                       String defActStr,
			                       String reqFieldNameStr,
			                       int objectFieldIndex,
	                   			   int actionFieldIndex,
			                       int reqFieldIndex) {
		
		// Values are stored as given with no checks; shutdown nulls the string fields but leaves
		// the indexes.
		mBackendServer = serverStr;
		mScriptUri = scriptUriStr;
		mAppNamespace = appNamespaceStr;
		mDefaultObject = defObjStr;
		mDefaultAction = defActStr;
		mRequiredFieldName = reqFieldNameStr;
		mObjectFieldIndex = objectFieldIndex;
		mActionFieldIndex = actionFieldIndex;
		mRequiredFieldIndex = reqFieldIndex;
	}

	/*
	 *  Posts a feed message built from the given params
	 */
	public void vkontaktePostMessage (String messageStr,
    		                        String pictureStr, 
    		                        String captionStr,
    		                        String linkStr,
    		                        String nameStr,
    		                        String descrStr) {
		
		// The picture link, name and message text are stored too, but postToWall builds its text
		// only from caption and description and attaches only the link. The message is queued on
		// the calling thread and post runs on the UI thread because it may show the login dialog.
		VkontakteMessage vkMess = new VkontakteMessage(messageStr);
		vkMess.setAction(SNMessage.Action.Feed);
		vkMess.setPictureLink(pictureStr);
		vkMess.setCaption(captionStr);
		vkMess.setLink(linkStr);
		vkMess.setName(nameStr);
		vkMess.setDescription(descrStr);

		addMessage(vkMess);

		Activity act = ExtensionsManager.sharedInstance();
		if (act != null) {
			act.runOnUiThread(new Runnable() { 
				@Override
				public void run() {
					VkontakteManager vk = VkontakteManager.getInstance(false);
					if (vk != null) {
						vk.post(); 
					}
				}
		    });
		}		
	}

	/**
	 * 
	 * @param groupId - group id
	 * @param messageStr - message
	 * @param w - width
	 * @param h - heigth
	 * @param data - pixel data
	 * @param dataSize - size of pixel data
	 */
    public void vkontaktePostPicture(String groupId, String messageStr, int w, int h, byte[] data, int dataSize) {
    	setGroupId(groupId);
    	
	try {
		VkontakteMessage vkMess = new VkontakteMessage(messageStr);
		vkMess.setAction(SNMessage.Action.Photo);

		// An ARGB_8888 bitmap needs 4 bytes per pixel, so a 100 by 50 image needs 20000 bytes;
		// copyPixelsFromBuffer throws if the buffer wrapped to dataSize holds fewer, and the catch
		// then drops the message without a native callback.
		Bitmap photo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		ByteBuffer buf = ByteBuffer.wrap(data, 0, dataSize);
		// Pixels are read in the device's native byte order.
		buf.order(ByteOrder.nativeOrder());
		photo.copyPixelsFromBuffer(buf);
		
		vkMess.setBitmap(photo);
		
		addMessage(vkMess);
		
		Activity act = ExtensionsManager.sharedInstance();
		if (act != null) {
			act.runOnUiThread(new Runnable() { 
				@Override
				public void run() {
					VkontakteManager vk = VkontakteManager.getInstance(false);
					if (vk != null) {
						vk.post(); 
					}
				}
		    });
		}		
	} catch (Exception e) {
		e.printStackTrace();
	}

    }

    public boolean vkontakteIsAuthorized() {
    	return isAuthorized();
    }
    
	/**
	 * On the UI thread, sets the unregister flag so a later onDestroy unregisters the module, then
	 * shuts down, which clears the static instance.
	 */
	public void vkontakteRelease() {
		Activity act = ExtensionsManager.sharedInstance();
		if (act != null) {
			act.runOnUiThread(new Runnable() { 
				@Override
				public void run() {
					VkontakteManager vk = VkontakteManager.getInstance(false);
					if (vk != null) {
						vk.setUnregister(true);
						vk.shutdown();
					}
				}
		    });
		}
	}	
	
	/**
	 * Receives the login result: onComplete gets the redirect URL carrying the token, onError a
	 * short reason text.
	 */
	public interface VkDialogListener {
	    public void onComplete(String url);
	    public void onError(String error);
	}	
}
