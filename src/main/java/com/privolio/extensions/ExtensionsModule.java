/*
 * Base type for feature modules driven by ExtensionsManager, which passes lifecycle,
 * activity-result, state-saving and key events on to every registered module. A true result from
 * onKeyDown ends key dispatch. When the manager is finalized, it calls setUnregister(false) and
 * then shutdown.
 */
package com.privolio.extensions;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public abstract class ExtensionsModule
{
	private boolean mUnregister;
	public void setUnregister(boolean bUnregister) { mUnregister = bUnregister; }
	public boolean getUnregister() { return mUnregister; };
	
	// standard initialization
	public abstract void initialize();
	public void onCreate(Bundle savedInstanceState) {};
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	public abstract void onSaveInstanceState(Bundle pOutState);
	public abstract void onStart();
	public abstract boolean onKeyDown(int keyCode, KeyEvent event);
	public abstract void onStop();
	public abstract void onResume();
	public abstract void onPause();
	public abstract void shutdown();
}
