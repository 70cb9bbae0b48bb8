/*
 * Persists a Twitter OAuth access token, user id, screen name and an id-mapped flag in a private
 * SharedPreferences file, and hands the stored token to a twitter4j Twitter instance. The
 * constructor loads everything at once, so hasAccessToken reflects what an earlier session saved.
 * storeAccessToken saves the token together with whatever screen name is currently held, so
 * setScreenName must be called before it for a new name to be saved.
 */
package com.privolio.extensions.network.social.tw;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;

public class OAuthHelper
{
	// Other consts.
	public static final String OAUTH_CALLBACK_SCHEME				= "moa";
	public static final String OAUTH_CALLBACK_HOST					= "tweet";
	/**
	 * Built from scheme and host; TwitterManager passes it as the callback when requesting a token
	 * and looks for it in redirected URLs to detect a denial.
	 */
	public static final String OAUTH_CALLBACK_URL					= OAUTH_CALLBACK_SCHEME + "://" + OAUTH_CALLBACK_HOST;

	// Twitter oauth urls.
	public static final String REQUEST_URL							= "https://api.twitter.com/oauth/request_token";
	public static final String ACCESS_URL							= "https://api.twitter.com/oauth/access_token";
	public static final String AUTHORIZE_URL						= "https://api.twitter.com/oauth/authorize";
	public static final String SEC_AUTHORIZE_URL					= "https://api.twitter.com/oauth/authorize";

	// Shared Pref namespace and keys for storage.
	private static final String APPLICATION_PREFERENCES				= "twitter_integration";
	private static final String TWEET_AUTH_KEY						= "auth_key";
	private static final String TWEET_AUTH_SECRET_KEY				= "auth_secret_key";
	
	private static final String TWEET_USER_ID						= "user_id";
	private static final String TWEET_SCREEN_NAME					= "screen_name";
	private static final String TWEET_ID_MAPPED						= "is_twitter_id_mapped";
	/**
	 * Fallback screen name used when none was stored; TwitterManager also returns it when no
	 * helper exists.
	 */
	public static final String TWEET_SCREEN_NONAME					= "NoName";
	
	private SharedPreferences preferences;

	/**
	 * Public so TwitterManager can read the token and secret when it builds the media upload
	 * configuration; null until a token is loaded or stored.
	 */
	public AccessToken accessToken;
	/**
	 * Zero when no id was stored.
	 */
	private long userId;
	private String screenName;
	private boolean isIdMapped					= false;
	
	
	public OAuthHelper(Context ctx) {
		preferences				= ctx.getSharedPreferences(APPLICATION_PREFERENCES, Context.MODE_PRIVATE);
		// loadAccessToken also fills userId and screenName as side effects.
		accessToken 			= loadAccessToken();
		
		isIdMapped				= preferences.getBoolean(TWEET_ID_MAPPED, false);
	}
	
	
    /**
     * Look for previously stored access tokens.
     * If the Twitter instance has no access token yet, give it the stored one.
     */
    public void configureOAuth(Twitter twitter)
    {
    	
        if (twitter != null) {
        	
        	AccessToken _accessToken = null;
        	try {
        		// A failure here is printed and treated the same as having no token.
        		_accessToken  = twitter.getOAuthAccessToken();
        	} catch(Exception ex) {
        		ex.printStackTrace();
        	};
        	
	        // Only fills in the stored token when the instance has none, so a token already set on
	        // the instance is never replaced.
	        if (_accessToken == null) {
	            if (hasAccessToken()) {

					twitter.setOAuthAccessToken(accessToken);
	            }
	        }
        }
    }

    public boolean hasAccessToken() {
        return (accessToken != null);
    }


    /**
     * Store the auth token you received from Twitter
     */
    public void storeAccessToken(AccessToken accessToken) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TWEET_AUTH_KEY, accessToken.getToken());
        editor.putString(TWEET_AUTH_SECRET_KEY, accessToken.getTokenSecret());
        
        editor.putLong(TWEET_USER_ID, accessToken.getUserId());
        // The saved name is the field's current value, not one taken from the token; if
        // setScreenName was never called it stays as loaded, e.g. NoName on a fresh install.
        editor.putString(TWEET_SCREEN_NAME, screenName);
        editor.commit();
        // Updating the field makes hasAccessToken true for this instance without reloading from
        // preferences.
        this.accessToken = accessToken;
    }

    /**
     * Retrieve the previously stored token
     */
    private AccessToken loadAccessToken() {
    	
        String token = preferences.getString(TWEET_AUTH_KEY, null);
        String secret = preferences.getString(TWEET_AUTH_SECRET_KEY, null);
        // userId and screenName are read even when no token is stored.
        userId = preferences.getLong(TWEET_USER_ID, 0);
        screenName = preferences.getString(TWEET_SCREEN_NAME, TWEET_SCREEN_NONAME);
        
        // Both token and secret must be present; if either key is missing the result is null and
        // the helper counts as unauthorized.
        return (token != null && secret != null) ? new AccessToken(token, secret) : null;
        
    }
    
    public long getTwitterId() {
    	return userId;
    }
    
    public void setScreenName(String scrn) {
    	this.screenName = scrn;
    }
    public String getScreenName() {
    	return (this.screenName);
    }
    
    public boolean isIdMapped() {
    	return (isIdMapped);
    }
    /**
     * Persisted right away so a later helper's constructor reads the same value back.
     */
    public void setIdMapped(boolean mapped) {
    	isIdMapped = mapped;
    	SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(TWEET_ID_MAPPED, mapped);
        editor.commit();
    }
    
}
