/* Stand-in for the AdWords conversion tracking SDK's AdWordsConversionReporter: logs each conversion it is given (tag AdWords). */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
    private static final String TAG = "AdWords";

    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
        Log.i(TAG, "reportWithConversionId(" + conversionId + "," + label + "," + value + "," + isRepeatable + ")");
    }
}
