/*
 * Holds the shared state of one outgoing social-network message: its text, action kind, link,
 * description and a sent flag. Both constructors reset every field through clearData, so a new
 * message starts unsent with action Feed.
 */
package com.privolio.extensions.network.social;

public abstract class SNMessage {
	
	protected boolean mSended; // already sent
	protected String mMessage; //message to send
	protected Action mAction; // type of action
	protected String mLink; // link
	protected String mDescr; // additional description
	
	//Type of social network
	public enum Type {
		Facebook,
		Twitter,
		Vkontakte
	}
	
	public enum Action {
		Feed,
		Photo,
		UsedPromo
	}
	
	public SNMessage()
	{
		clearData();
	}
	
	public SNMessage(String message)
	{
		clearData();
		mMessage = message;
	}
	
	/**
	 * Runs before mMessage is assigned in the one-argument constructor, so the given text is not
	 * wiped; link and description stay null until their setters run.
	 */
	private void clearData()
	{
		mSended = false;
		mMessage = null;
		mAction = Action.Feed;
		mLink = null;
		mDescr = null;
	}
	
	public void setSended(boolean sended)
	{
		mSended = sended;
	}
	
	public boolean isSended()
	{
		return mSended;
	}
	
	public void setAction(Action action)
	{
		mAction = action;
	}
	
	public Action getAction()
	{
		return mAction;
	}
	
	public String getMessage() {
		return mMessage;
	}
	
	public void setLink(String link)
	{
		mLink = link;
	}
	
	public String getLink()
	{
		return mLink;
	}
	
	public void setDescription(String descr)
	{
		mDescr = descr;
	}
	
	public String getDescription()
	{
		return mDescr;
	}
}
