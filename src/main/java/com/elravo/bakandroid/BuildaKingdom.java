/*
 * Hosts the game activity on top of ExtensionsManager: after creation it registers its icon and
 * text resources by name, and it forwards each lifecycle and back-button event to the shared
 * Marketing instance once the superclass has handled it. The first forwarded event, onStart,
 * creates that instance and so runs its library setup.
 */
package com.elravo.bakandroid;

import android.os.Bundle;

import com.privolio.extensions.ExtensionsManager;

public class BuildaKingdom extends ExtensionsManager {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupResources();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Marketing.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Marketing.getInstance().onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Marketing.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Marketing.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Marketing.getInstance().onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Marketing sees the press first, and the default back behavior runs only when it returns
        // false.
        if(!Marketing.getInstance().onBackPressed())
            super.onBackPressed();
    }

    protected void setupResources()
    {
        // define resource IDs
        setResource("AppIcon", R.drawable.icon);
        setResource("AppLoading", R.string.app_loading_text);
        setResource("AppError", R.string.facebook_error_text);
        setResource("AppInetReq", R.string.facebook_app_req_internet);
        setResource("CloseBtnIcon", R.drawable.close);
    }

}
