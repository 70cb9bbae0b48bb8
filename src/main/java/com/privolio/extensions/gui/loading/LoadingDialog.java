package com.privolio.extensions.gui.loading;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with an optional message (shown in android.R.id.message). Cancelling it with the back
 * key also cancels the dialog that opened it, if any; a touch outside does not cancel it.
 */
public class LoadingDialog extends Dialog
{
    private Dialog mStartDialog;
    private CharSequence mMessage = null;
    private TextView mMessageView = null;

    public LoadingDialog(Context context, Dialog startDialog)
    {
        super(context);
        mStartDialog = startDialog;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Built here rather than in the constructor, so callers can still request window features.
        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(24, 24, 24, 24);
        layout.addView(new ProgressBar(getContext()));

        mMessageView = new TextView(getContext());
        mMessageView.setId(android.R.id.message);
        mMessageView.setPadding(24, 0, 0, 0);
        layout.addView(mMessageView);
        setMessage(mMessage);

        setContentView(layout);
    }

    public void setMessage(CharSequence message)
    {
        mMessage = message;
        if (mMessageView != null)
        {
            mMessageView.setText(message);
            mMessageView.setVisibility(message == null || message.length() == 0 ? TextView.GONE : TextView.VISIBLE);
        }
    }

    @Override
    public void cancel()
    {
        super.cancel();
        if (mStartDialog != null)
        {
            mStartDialog.cancel();
        }
    }
}
