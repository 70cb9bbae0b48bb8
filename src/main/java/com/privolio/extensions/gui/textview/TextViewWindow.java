/*
 * Shows the text of one file in a full-screen translucent dialog with a single button beneath it.
 * Creating the dialog starts a LoadFileTask, which reads the file on a background thread from the
 * app's assets or from an absolute path. The task then puts the text, or an error message, into
 * the layout's text view. Pressing the button cancels the dialog, which first calls
 * WebViewWindow.onUrlClose, and then tells NativeHelper that the button was clicked.
 */
package com.privolio.extensions.gui.textview;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elravo.bakandroid.R;
import com.privolio.extensions.gui.webview.WebViewWindow;
import com.privolio.extensions.helpers.NativeHelper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextViewWindow extends Dialog
{

    private String mFile = "";
    private String mBtnText = "";
    private android.widget.TextView mTextView = null;
    private Context mContext;
    private final int MAX_LINES = 300;

    public TextViewWindow(Context context, String file, String btnText)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
        mFile = file;
        mBtnText = btnText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The task starts before the layout is set, but onPostExecute runs on the UI thread after
        // this method returns, so mTextView is assigned by the time the result arrives.
        LoadFileTask loadFile = new LoadFileTask();
        loadFile.execute(mFile);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_view);

        mTextView = findViewById(R.id.textView);
        Button btn = findViewById(R.id.acceptBtn);
        // A null or empty label falls back to the fixed English text.
        if (mBtnText != null && !mBtnText.equals(""))
        {
            btn.setText(mBtnText);
        }
        else
        {
            btn.setText("Accept");
        }
        btn.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // cancel runs first, so its close hooks fire before the native button
                    // callback.
                    cancel();
                    NativeHelper.onTextViewBtnClicked();
                }
            });

        // These flags let the dialog appear over the lock screen and wake the screen.
        Window wnd = this.getWindow();
        if(wnd != null)
        {
             wnd.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
                          WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                          WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

    }

    @Override
    public void show()
    {
        super.show();
    }

    @Override
    public void cancel()
    {
        // Closing the text view reuses the web dialog's close path: it clears WebViewWindow's
        // shown flag, posts an application resume and calls the native close hook.
        WebViewWindow.onUrlClose();
        super.cancel();
    }

    private class LoadFileTask extends AsyncTask<String, Integer, String>
    {
        @Override
            protected void onPreExecute()
        {
        }
        @Override
            protected String doInBackground(String... values)
        {
            InputStream ins = null;
            String ret = null;
            // With no argument the task yields null, and the text view is left unchanged.
            if (values.length == 0) return ret;
            // An empty path makes charAt(0) throw; the catch below turns that into the error text
            // shown to the user.
            try
            {
                // Absolute paths are read from the file system, others from assets
                if (values[0].charAt(0) != '/')
                {
                    ins = mContext.getAssets().open(values[0]);
                }
                else
                {
                    ins = new FileInputStream(values[0]);
                }
                if (ins != null)
                {
                    InputStreamReader inputreader = new InputStreamReader(ins);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    StringBuilder builder = new StringBuilder();
                    String line;
                    do
                    {
                        line = buffreader.readLine();
                        if (line == null)
                        {
                            ret = builder.toString();
                            ins.close();
                            return ret;
                        }
                        // Each line loses its terminator and gets a space plus a newline, so the
                        // file lines "a" and "b" become "a \nb \n".
                        builder.append(line + " \n");
                    }
                    while( !isCancelled());
                    // Cancelled before the end of the file
                    ret = null;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // Any failure, such as a missing asset, becomes the displayed text, holding the
                // path and the exception message.
                ret = "Can`t read file: " + values[0] + "\n" + ex.getMessage();
            }

            return ret;
        }

        @Override
            protected void onProgressUpdate(Integer... values)
        {
        }

        @Override
            protected void onPostExecute(String result)
        {
            // A null result, from cancellation or a missing argument, keeps whatever the text view
            // already shows.
            if (result != null)
            {
                mTextView.setText(result);
            }
        }
    }

}
