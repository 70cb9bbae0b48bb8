/*
 * Stand-in for the Facebook SDK's FbDialog: a dialog showing the request's title and message with
 * Send (android.R.id.button1) and Cancel (android.R.id.button2). Send stores the request in the
 * in-memory Graph account and gives its new id ("request") to onComplete; Cancel or backing out
 * calls onCancel (tag Facebook).
 */
package com.facebook.android;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Request;

public class FbDialog extends Dialog {
    public FbDialog(Context context, final String action, final Bundle parameters, final Facebook.DialogListener listener) {
        super(context);
        Log.i("Facebook", "FbDialog " + action + " " + parameters);
        setTitle(parameters.getString("title"));
        TextView message = new TextView(context);
        message.setText(parameters.getString("message"));
        Button send = new Button(context);
        send.setId(android.R.id.button1);
        send.setText("Send");
        send.setOnClickListener(v -> {
            dismiss();
            Bundle values = new Bundle();
            values.putString("request", Request.store(action, parameters));
            listener.onComplete(values);
        });
        Button cancel = new Button(context);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> cancel());
        setOnCancelListener(d -> listener.onCancel());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(message);
        layout.addView(send);
        layout.addView(cancel);
        setContentView(layout);
    }
}
