package com.allavia.smsforwarder.Utils;

import android.app.Activity;

/**
 * Stand-in for the app's ad layer (the banner and rewarded-ad networks that BasicDetails names).
 * Ad services are not rebuilt here: it shows no ad and grants no reward.
 */
public class Constant {

    public static void checkAdBloack(Activity activity) {
    }

    public static void checkrewardAdBloack(Activity activity) {
    }
}
