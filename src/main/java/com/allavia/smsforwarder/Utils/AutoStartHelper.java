/*
 * Each brand method names one explicit settings component and passes it to open, which starts that
 * component in a new task and swallows any failure. getAutoStartPermission tells whether a prompt
 * makes sense by matching the device brand against the ten names in BRANDS, and each of those
 * names has a method here. Which method to call for a brand is left to the caller.
 */
package com.allavia.smsforwarder.Utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Arrays;

/**
 * Opens the settings screen where a phone maker lets the user allow an app to start in the
 * background, so that incoming SMS still reach the receiver.
 */
public class AutoStartHelper {

    /**
     * All lower case because getAutoStartPermission lowercases Build.BRAND before an exact
     * whole-name match, so a partial name matches nothing.
     */
    private static final String[] BRANDS = {"samsung", "huawei", "xiaomi", "letv", "honor", "oppo", "vivo", "nokia", "oneplus", "asus"};

    /**
     * True when this phone's maker has such a screen.
     */
    public static boolean getAutoStartPermission(Context context) {
        // For example "Xiaomi" becomes "xiaomi" and matches, while "google" matches nothing.
        return Arrays.asList(BRANDS).contains(Build.BRAND.toLowerCase());
    }

    public static void autoStartSamsung(Context context) {
        open(context, "com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity");
    }

    public static void autoStartHuawei(Context context) {
        open(context, "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
    }

    public static void autoStartXiaomi(Context context) {
        open(context, "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
    }

    public static void autoStartLetv(Context context) {
        open(context, "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity");
    }

    public static void autoStartHonor(Context context) {
        // Honor opens the same Huawei screen as autoStartHuawei.
        open(context, "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
    }

    public static void autoStartOppo(Context context) {
        open(context, "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
    }

    public static void autoStartVivo(Context context) {
        open(context, "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
    }

    public static void autoStartNokia(Context context) {
        open(context, "com.evenwell.powersaving.g3", "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity");
    }

    public static void autoStartOnePlus(Context context) {
        open(context, "com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity");
    }

    public static void autoStartAsus(Context context) {
        open(context, "com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity");
    }

    /**
     * A phone that lacks the screen opens nothing.
     */
    private static void open(Context context, String packageName, String activityName) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, activityName));
            // NEW_TASK lets a context that is not an activity, such as the application's, start
            // the screen without an error.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // A component that is absent or not exported throws ActivityNotFoundException or
            // SecurityException. Either is only logged, so callers cannot tell whether anything
            // opened.
            L.e("No auto-start screen: " + e);
        }
    }
}
