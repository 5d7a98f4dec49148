package com.allavia.smsforwarder.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. Unset values read as 0, "" or false.
 */
public class PrefsUtil {
    /** SMS forwarded so far. */
    public static final String SMSCount = "SMSCount";
    /** SMS added to the free allowance by rewards. */
    public static final String RewardSMSCount = "RewardSMSCount";
    public static final String YoutubeHelp = "YoutubeHelp";
    /** The "sms_month_1" subscription is paid. */
    public static final String INAPP = "INAPP";
    /** The "sms_unlimited_1" one-time purchase is paid. */
    public static final String INAPPFUDLL = "INAPPFUDLL";
    /** The auto-start prompt was answered. */
    public static final String autoshow = "autoshow";
    /** Version code whose changelog was last shown. */
    public static final String ChangelogVersion = "ChangelogVersion";
    /** SMS an unpaid user may forward before rewards. */
    public static final int FreeSMSCount = 50;

    private final SharedPreferences preferences;

    private PrefsUtil(Context context) {
        preferences = context.getSharedPreferences("SMSForwarder", Context.MODE_PRIVATE);
    }

    public static PrefsUtil with(Context context) {
        return new PrefsUtil(context);
    }

    public int readInt(String key) {
        return preferences.getInt(key, 0);
    }

    public String readString(String key) {
        return preferences.getString(key, "");
    }

    public boolean readBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void write(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void write(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void write(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
