package com.allavia.smsforwarder.Utils;

import android.util.Log;

/**
 * Short form of the app's debug log.
 */
public class L {
    public static void e(String message) {
        Log.e("SMSForwarder", message);
    }
}
