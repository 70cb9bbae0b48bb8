/*
 * Stand-in for the overlay SDK's (fzmobile) view: laid over the game, hidden until its controller
 * shows a page (a web view of that page on the service's host); back closes it. Observers hear
 * onShow and onHide. The page's server is not rebuilt.
 */
package com.elravo.fzmobile.fzview;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.common.Settings;
import com.elravo.fzmobile.fzview.observer.FzObserver;
import com.elravo.fzmobile.service.FzService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FzView extends FrameLayout {
    private static final String TAG = "FzMobile";
    private final List<FzObserver> mObservers = new ArrayList<FzObserver>();
    private final Controller mController = new Controller();
    private WebView mPage;

    public FzView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void addObserver(FzObserver observer) {
        mObservers.add(observer);
    }

    public Controller getController() {
        return mController;
    }

    public void onResume() {
        Log.i(TAG, "onResume");
        if (mPage != null) mPage.onResume();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || mPage == null) return false;
        Log.i(TAG, "back: page closed");
        removeView(mPage);
        mPage.destroy();
        mPage = null;
        setVisibility(GONE);
        for (FzObserver o : mObservers) o.onHide();
        return true;
    }

    private void showPage(Constants.Location location) {
        boolean opening = mPage == null;
        if (opening) {
            mPage = new WebView(getContext());
            addView(mPage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setVisibility(VISIBLE);
        }
        Settings settings = FzService.getSettings();
        if (settings != null)
            mPage.loadUrl(settings.getValuesProvider().getHost() + "/" + location.name().toLowerCase(Locale.US)
                    + "?level=" + mController.mLevel + "&support_id=" + mController.mSupportId);
        if (opening)
            for (FzObserver o : mObservers) o.onShow();
    }

    /** The game's side of the overlay; callable from any thread, the page is shown on the UI thread. */
    public class Controller {
        private volatile String mSupportId = "";
        private volatile int mLevel = 1;

        public void setSupportId(String supportId) {
            Log.i(TAG, "setSupportId(" + supportId + ")");
            mSupportId = supportId;
        }

        public void setPlayerLevel(int level) {
            Log.i(TAG, "setPlayerLevel(" + level + ")");
            mLevel = level;
        }

        public void showFunzay(final Constants.Location location) {
            Log.i(TAG, "showFunzay(" + location + ")");
            post(new Runnable() {
                public void run() {
                    showPage(location);
                }
            });
        }

        public void savePayment(String paymentId, String purchaseCurrencyIso, double purchaseAmount,
                String gameCurrencyIso, double gameAmount) {
            Log.i(TAG, "savePayment(" + paymentId + "," + purchaseCurrencyIso + "," + purchaseAmount + ","
                    + gameCurrencyIso + "," + gameAmount + ")");
        }

        public void setNotificationsAllowed(boolean allowed) {
            Log.i(TAG, "setNotificationsAllowed(" + allowed + ")");
        }

        public void setPushesAllowed(boolean allowed) {
            Log.i(TAG, "setPushesAllowed(" + allowed + ")");
        }
    }
}
