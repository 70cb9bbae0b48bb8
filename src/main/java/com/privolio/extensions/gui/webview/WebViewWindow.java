/*
 * Loads one URL into a JavaScript-enabled WebView inside a full-screen translucent dialog, keeping
 * the page hidden behind a loading spinner until it finishes. Each page start, unless the dialog
 * was cancelled, calls onUrlOpen. onUrlOpen sets a static flag shared by all instances, calls a
 * native open hook and posts an application pause to the UI thread. onUrlClose reverses these
 * steps with a resume and a native close hook. cancel stops loading, closes the spinner and the
 * dialog, then runs onUrlClose; TextViewWindow also calls onUrlClose when it is cancelled.
 */
package com.privolio.extensions.gui.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.privolio.extensions.ExtensionsManager;
import com.privolio.extensions.gui.loading.LoadingDialog;
import com.privolio.extensions.helpers.NativeHelper;

public class WebViewWindow extends Dialog
{

    private String mUrl;
    private Context mContext;

    /**
     * Set by cancel, so a page start arriving afterwards no longer shows the spinner or calls
     * onUrlOpen.
     */
    private boolean mCanceled;

    private WebView mWebView;
    private LoadingDialog mSpinner;

    private FrameLayout mContent;
    /**
     * Static, so it reports open state for these dialogs as a whole rather than for one instance;
     * read through isDialogShown.
     */
    private static boolean mShown = false;

    /**
     * One shared params object that makes both the web view and the content frame fill their
     * parents.
     */
    private static final FrameLayout.LayoutParams FILL =
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                     FrameLayout.LayoutParams.MATCH_PARENT);

    public WebViewWindow(Context context, String url)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
        mUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mCanceled = false;
        // The spinner and the web view are built only here, so cancel relies on the dialog having
        // been created first.
        mSpinner = new LoadingDialog(getContext(), this);
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Integer id = ExtensionsManager.sharedInstance().getResource("AppLoading");
        if (id != null)
        {
            mSpinner.setMessage(mContext.getText(id));
        }

        mContent = new FrameLayout(getContext());
        LinearLayout ll = new LinearLayout(mContext);

        mWebView = new WebView(mContext);
        mWebView.setMinimumWidth(200);
        mWebView.setMinimumHeight(380);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient( new UrlWebViewClient());
        mWebView.loadUrl( mUrl );
        mWebView.setLayoutParams(FILL);
        // Kept invisible until onPageFinished, so the spinner is all the user sees while the first
        // page loads.
        mWebView.setVisibility(View.INVISIBLE);

        ll.addView(mWebView);
        mContent.addView(ll);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        addContentView(mContent, FILL);

        Window wnd = this.getWindow();
        if(wnd != null)
        {
             wnd.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
                          WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                          WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

    }

    @Override
    public void cancel()
    {
        // The flag is set before loading stops, so a page start reported after this point does not
        // reopen the spinner.
        mCanceled = true;
        mWebView.stopLoading();
        mSpinner.dismiss();
        super.cancel();
        // onUrlClose runs after the dialog is cancelled; because cancel runs on the UI thread, the
        // resume it posts runs at once, before the native close hook.
        WebViewWindow.onUrlClose();
    }

    /**
     * Runs on every page start, not once per dialog, so the native open hook and the pause repeat
     * for each page loaded. The flag and the native hook run on the calling thread, while the
     * pause is posted to the UI thread.
     */
    public static void onUrlOpen()
    {
        mShown = true;
        WebViewWindow.nativeOpenUrlOnOpen();

        Activity activity = ExtensionsManager.sharedInstance();
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    NativeHelper.pauseApplication();
                }
            });
        }
    }

    /**
     * Clears the flag and posts an application resume before calling the native close hook;
     * runOnUiThread runs the resume immediately when the caller is already on the UI thread.
     */
    public static void onUrlClose()
    {
        mShown = false;

        Activity activity = ExtensionsManager.sharedInstance();
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    NativeHelper.resumeApplication();
                }
            });
        }

        WebViewWindow.nativeOpenUrlOnClose();
    }

    public static boolean isDialogShown()
    {
        return mShown;
    }

    // Native
    public static native void nativeOpenUrlOnClose();

    // Native
    public static native void nativeOpenUrlOnOpen();


    private class UrlWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Every link loads inside this same web view, and returning true keeps the system from
            // handing it to another app.
            view.loadUrl( url );
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            // Before cancel, each new page brings the spinner back and calls onUrlOpen again.
            if (!mCanceled) {
                onUrlOpen();
                mSpinner.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            mSpinner.dismiss();
            // The web view is revealed after the first finished page and stays visible for later
            // pages.
            mWebView.setVisibility(View.VISIBLE);
        }
    }
}
