package com.privolio.extensions.network.social;

import com.privolio.extensions.ExtensionsModule;

/**
 * Contract for a social network module: queue messages, post them, and report login state.
 */
public abstract class Social extends ExtensionsModule {
	
	// Post last sendMessages in queue
	public abstract void post();
	
	// Add new message to queue for post to social network
	public abstract void addMessage(SNMessage message);
	
	//Check, is user authorized
	public abstract boolean isAuthorized();
}
