/* Stand-in for the Facebook SDK's com.facebook.android.Facebook: only the listener FbDialog reports to. */
package com.facebook.android;

import android.os.Bundle;

public class Facebook {
    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
