/*
 * Supplies the service with its host, consumer credentials, game version and player level through
 * GameValuesProvider, with debug mode and GCM switched off. ICManager shares one instance and
 * fills it before starting the service.
 */
package com.privolio.extensions.network.insightcenter;

import android.content.Context;

import com.elravo.fzmobile.service.GameValuesProvider;
import com.privolio.extensions.appinfo.ApplicationInfo;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ICValuesProvider implements GameValuesProvider {

  private static final long serialVersionUID = 7037202059706276201L;


	private URI mHost;
	private String mConsumerKey;
	private String mConsumerSecret;
	private String mGameVersion;
	private String mPlayerLevel;
	/**
	 * transient keeps the logger out of any serialized form.
	 */
	private final transient Logger logger = Logger.getLogger(getClass().getName());

  /** Key used to save currently used server address */
  public static final String KEY_CURRENTLY_USED_SERVER_ADDRESS = "KEY_CURRENTLY_USED_SERVER_ADDRESS";
  
	public ICValuesProvider(Context _context)
	{
		try {
			// If parsing fails, mHost stays null and getHost returns null.
			mHost = new URI("https://mobile.game-insight.com");
		} catch (URISyntaxException e) {
		    logger.log(Level.WARNING, "Wrong host", e);
		}
		// Credentials start empty until icInit sets them.
		mConsumerKey = "";
		mConsumerSecret = "";
		mPlayerLevel = "1";
		// Overwritten again by ICManager.initialize with the same source.
		mGameVersion = ApplicationInfo.getAppVersionString();
	}
		
	public void setConsumerKey(String value)
	{
		mConsumerKey = value;
	}
	
	public String getConsumerKey() 
	{
		return mConsumerKey;
	}

	public void setConsumerSecret(String value)
	{
		mConsumerSecret = value;
	}
	
	public String getConsumerSecret() 
	{
		return mConsumerSecret;
	}
	
	public void setGameVersion(String value)
   {
		mGameVersion = value;
	}

	@Override
	public String getGameVersion() 
	{
		return mGameVersion;
	}

	public void setPlayerLevel(String level)
	{
		mPlayerLevel = level;
	}
	
	@Override
	public String getPlayerLevel() 
	{
		return mPlayerLevel;
	}

	@Override
	public URI getHost() {
		return mHost;
	}

	@Override
	public boolean isDebugMode() {
		return false;
	}
	
	@Override
	public boolean isGcmEnabled() 
	{
		return false;
	}

	@Override
	public String getCustomGcmSenderID() 
	{
		// null means no custom GCM sender id is given.
		return null;
	}
}
