/*
 * Handles send-result and delivery broadcasts for forwarded SMS. A successful send shows a toast,
 * and each listed error code posts a notification whose text comes from the intent's "message"
 * extra. After any of these outcomes it broadcasts a "NewRequest" intent. Result codes not listed
 * fall through with no toast, notification or broadcast.
 */
package com.allavia.smsforwarder.Reciver;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.allavia.smsforwarder.R;
import com.allavia.smsforwarder.Screen.SplashScreen;

public class SentReciver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only intents carrying this exact action string are treated as send results, so the
        // sending PendingIntent must use the same action for this branch to run.
        if ("com.websmith.smsforwarder.Utils.Util.SentReciver.SMS_SENT".equals(intent.getAction()))
        {

            // getResultCode reads the code the SMS framework set when firing the sent
            // PendingIntent; RESULT_OK means the message left the device.
            switch (getResultCode())
            {
                case Activity.RESULT_OK:
                    Toast.makeText(context, "SMS sent", Toast.LENGTH_SHORT).show();
                    context.sendBroadcast(new Intent("NewRequest"));
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:

                    // The "requestid" extra becomes the notification id, defaulting to 0 when
                    // absent.
                    sendNotification(context,"SMS Forwarding Failed",intent.getStringExtra("message"),intent.getIntExtra("requestid",0));
                    context.sendBroadcast(new Intent("NewRequest"));
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:

                    sendNotification(context,"SMS Forwarding Failed because no service available",intent.getStringExtra("message"),intent.getIntExtra("requestid",0));
                    context.sendBroadcast(new Intent("NewRequest"));
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:

                    sendNotification(context,"SMS Forwarding Failed",intent.getStringExtra("message"),intent.getIntExtra("requestid",0));
                    context.sendBroadcast(new Intent("NewRequest"));
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:

                    sendNotification(context,"SMS Forwarding Failed because service is currently unavailable",intent.getStringExtra("message"),intent.getIntExtra("requestid",0));
                    context.sendBroadcast(new Intent("NewRequest"));                    break;
                case SmsManager.RESULT_ERROR_LIMIT_EXCEEDED:

                    sendNotification(context,"SMS Forwarding Failed due to limit exceeded",intent.getStringExtra("message"),intent.getIntExtra("requestid",0));
                    context.sendBroadcast(new Intent("NewRequest"));
                    break;

            }
        }
        else if ("com.websmith.smsforwarder.Utils.Util.SentReciver.SMS_DELIVERED".equals(intent.getAction()))
        {
            // Delivery reports are received but not acted upon
            switch (getResultCode())
            {
                case Activity.RESULT_OK:
                    break;
                case Activity.RESULT_CANCELED:
                    break;
            }
        }
    }

    /**
     * Posts a notification that opens SplashScreen when tapped and dismisses itself on tap.
     */
    private void sendNotification(Context context, String title, String Message, int requestid)
    {
        Intent intent = new Intent(context, SplashScreen.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse and update the same
        // PendingIntent. The target intent carries no extras, so nothing differs between calls.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O. The channel id "default" must match the
        // one given to the builder below, or the notification is not shown on O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("default", title, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(Message);
            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(context,"default");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(Message);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        // Posting with an id that is already showing replaces that notification, so failures
        // sharing a requestid, including the default 0, show only the latest.
        notificationManager.notify(requestid, builder.build());
    }
}
