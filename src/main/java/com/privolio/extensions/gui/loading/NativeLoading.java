package com.privolio.extensions.gui.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.Window;

import com.privolio.extensions.ExtensionsManager;

public class NativeLoading
{
    /*Loading Dialog*/
    private static LoadingDialog mLoadDlg = null;

    /*Show progress-dialog call*/
    @SuppressWarnings("unused")
    public static void showProgressDialog(final String mess)
    {
        // Does nothing while a dialog exists. The static mLoadDlg is set and cleared only on the
        // UI thread, and checked there again, as two calls may post before either runs.
        if (mLoadDlg == null)
        {
            Activity activity = ExtensionsManager.sharedInstance();
            if (activity != null)
            {
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // Re-read the activity when the runnable runs, because it may be gone by
                        // then.
                        Context cntx = ExtensionsManager.sharedInstance();
                        if (cntx != null && mLoadDlg == null)
                        {
                            mLoadDlg = new SubLoadingDialog(cntx, null);
                            // Not cancelable, so only hideProgressDialog or the back key in
                            // SubLoadingDialog closes it.
                            mLoadDlg.setCancelable(false);
                            mLoadDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            if (mess != null)
                            {
                                mLoadDlg.setMessage(mess);
                            }
                            try
                            {
                                mLoadDlg.show();
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                                // Clear the reference so a later call can try to show the dialog
                                // again.
                                mLoadDlg = null;
                            }
                        }
                    }
                });
            }
        }
    }

    /*Show progress-dialog call*/
    @SuppressWarnings("unused")
    public static void showProgressDialog()
    {
        // Falls back to an empty message when there is no "AppLoading" resource. An empty string
        // is not null, so setMessage("") still runs.
        String mess = "";

        Context cntx = ExtensionsManager.sharedInstance();
        if (cntx != null)
        {
            Integer id = ExtensionsManager.sharedInstance().getResource("AppLoading");
            if (id != null)
            {
                mess = cntx.getText(id).toString();
            }
        }

        showProgressDialog(mess);
    }

    /*Hide progress-dialog call*/
    @SuppressWarnings("unused")
    public static void hideProgressDialog()
    {
        Activity activity = ExtensionsManager.sharedInstance();
        // Posted even while no dialog exists yet, so it follows a show that is still waiting to run
        // on the UI thread; the runnable checks for the dialog.
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (mLoadDlg != null)
                    {
                        mLoadDlg.dismiss();
                        mLoadDlg = null;
                    }
                }
            });
        }
    }

    /*Sub Loading Dialog*/
    static public class SubLoadingDialog extends LoadingDialog
    {
        public SubLoadingDialog(Context context, Dialog startDialog)
        {
            super(context, startDialog);
        }

        public boolean onKeyDown(int keyCode, KeyEvent event)
        {
            // Back dismisses the dialog even though it is not cancelable. super still receives the
            // key.
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                if (mLoadDlg != null)
                {
                    mLoadDlg.dismiss();
                    mLoadDlg = null;
                }
            }
            return super.onKeyDown(keyCode, event);
        }
    }
}
