/*
 * Keeps one process-wide LocalNotification and adds it to ExtensionsManager's module list; each
 * lifecycle callback is empty, so the module does nothing beyond being registered.
 * getInstance(true) builds one on demand, and shutdown clears the instance so a later
 * getInstance(true) builds a fresh one.
 */
package com.privolio.extensions.helpers.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.privolio.extensions.ExtensionsManager;
import com.privolio.extensions.ExtensionsModule;

/**
 * Local notifications module. The constructor makes the new object the instance; initialize()
 * registers it with ExtensionsManager.
 */
public class LocalNotification extends ExtensionsModule
{
	private static final String LOCAL_NOTIFICATION_MODULE_NAME = "LocalNotificationModule";

	private static LocalNotification mInstance = null;

	public LocalNotification(Context context)
	{
		// The last object built becomes the instance; building a second one replaces the first
		// without shutting it down.
		mInstance = this;
	}

	public static LocalNotification getInstance(boolean create)
	{
		// The new object stores itself through its constructor, so its reference needs no keeping
		// here; with create false, or after shutdown, null comes back.
		if(mInstance == null && create) { new LocalNotification(ExtensionsManager.sharedInstance()); }
		return mInstance;
	}

	@Override
	public void initialize()
	{
		ExtensionsManager em = ExtensionsManager.sharedInstance();
		// With no shared manager yet, nothing is registered, and initialize has to run again later
		// for the module to be registered.
		if(em != null) { em.registerModule(LOCAL_NOTIFICATION_MODULE_NAME, this); }
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	@Override public void onSaveInstanceState(Bundle pOutState) {}
	@Override public void onStart() {}
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) { return false; }
	@Override public void onStop() {}
	@Override public void onResume() {}
	@Override public void onPause() {}

	@Override
	public void shutdown()
	{
		mInstance = null;
	}
}
