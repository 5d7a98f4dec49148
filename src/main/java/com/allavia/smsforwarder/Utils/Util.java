/*
 * Static helpers: the paid check over the two purchase flags, forwarding a message for a rule, a
 * connectivity test and the device's Android ID. sendSMS builds the text from the rule and hands
 * it to SmsManager, along with sent and delivered PendingIntents from resultIntent that target
 * SentReciver. It then adds one to PrefsUtil.SMSCount.
 */
package com.allavia.smsforwarder.Utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.SmsManager;

import com.allavia.smsforwarder.Model.RuleModel;
import com.allavia.smsforwarder.Reciver.SentReciver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Util {

    /**
     * True when either purchase flag is set. Only the dashboard's billing check sets them.
     */
    public static boolean checkPaymentisdone(Context context) {
        PrefsUtil prefs = PrefsUtil.with(context);
        return prefs.readBoolean(PrefsUtil.INAPP) || prefs.readBoolean(PrefsUtil.INAPPFUDLL);
    }

    /**
     * Forwards the message to the rule's number, with the sender, the remarks and the time added
     * on lines of their own when the rule asks for them, and counts it. SentReciver gets the
     * result.
     */
    public static void sendSMS(Context context, RuleModel rule, String message, int requestId) {
        String text = message;
        // Each extra line is added only when its flag is exactly 1. For example, "Hi" with
        // AddSenderDetail 1 and SenderNumber "555" becomes "Hi\nFrom: 555".
        if (rule.AddSenderDetail == 1) {
            text += "\nFrom: " + rule.SenderNumber;
        }
        if (rule.ExtraRemarks == 1) {
            text += "\n" + rule.ExtraRemarksMessage;
        }
        if (rule.TimeStampAdded == 1) {
            // Formatted in the device's default time zone, day first, on a 24-hour clock.
            text += "\nTime: " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
        }
        PendingIntent sent = resultIntent(context, "SMS_SENT", text, requestId);
        PendingIntent delivered = resultIntent(context, "SMS_DELIVERED", text, requestId);
        SmsManager smsManager = SmsManager.getDefault();
        // The added lines count toward the length, so they can push a message into several parts.
        ArrayList<String> parts = smsManager.divideMessage(text);
        if (parts.size() > 1) {
            ArrayList<PendingIntent> sentIntents = new ArrayList<>();
            ArrayList<PendingIntent> deliveredIntents = new ArrayList<>();
            for (int i = 0; i < parts.size(); i++) {
                // Every part gets the same sent and delivered intent, so SentReciver can get one
                // broadcast per part, each carrying the whole text.
                sentIntents.add(sent);
                deliveredIntents.add(delivered);
            }
            smsManager.sendMultipartTextMessage(rule.ForwardToNumber, null, parts, sentIntents, deliveredIntents);
        } else {
            smsManager.sendTextMessage(rule.ForwardToNumber, null, text, sent, delivered);
        }
        PrefsUtil prefs = PrefsUtil.with(context);
        // Counted once per forwarded message whatever its part count, and at hand-off, before any
        // sent result is known.
        prefs.write(PrefsUtil.SMSCount, prefs.readInt(PrefsUtil.SMSCount) + 1);
    }

    private static PendingIntent resultIntent(Context context, String result, String text, int requestId) {
        Intent intent = new Intent("com.websmith.smsforwarder.Utils.Util.SentReciver." + result);
        intent.setClass(context, SentReciver.class);
        intent.putExtra("message", text);
        intent.putExtra("requestid", requestId);
        // The request code is requestId, and the SMS_SENT or SMS_DELIVERED action keeps the two
        // intents apart. A later call with the same requestId and action reuses the PendingIntent,
        // and FLAG_UPDATE_CURRENT replaces its extras with the newer text.
        return PendingIntent.getBroadcast(context, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, so the result is false.
        return info != null && info.isConnected();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
