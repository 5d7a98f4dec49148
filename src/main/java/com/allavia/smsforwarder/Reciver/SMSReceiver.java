/*
 * Receives incoming-SMS broadcasts and joins the message parts into one text. It then checks that
 * text against every stored rule, but only if forwarding is paid for or the free allowance is not
 * used up. onReceive stores the context in a field that parceextras, processSMS and hasPermison
 * all read, so it must be set before they run. Each active rule whose sender and keyword
 * conditions hold is passed, with the full message, to Util.sendSMS.
 */
package com.allavia.smsforwarder.Reciver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.allavia.smsforwarder.Database.Database;
import com.allavia.smsforwarder.Model.RuleModel;
import com.allavia.smsforwarder.Utils.L;
import com.allavia.smsforwarder.Utils.PrefsUtil;
import com.allavia.smsforwarder.Utils.Util;

import java.util.ArrayList;

public class SMSReceiver extends BroadcastReceiver {
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        L.e("SMS Reciver");
        Bundle bundle = intent.getExtras();
        this.context = context;
        // Nothing is processed unless all four permissions checked by hasPermison are granted.
        if (bundle != null && hasPermison()) {
            parceextras(bundle);
        }
    }

    /**
     * @param bundle parce the bundle to get sender number and message
     */
    private void parceextras(Bundle bundle) {
        Object[] pdus = (Object[]) bundle.get("pdus");
        SmsMessage[] msgs = new SmsMessage[pdus.length];
        String message = "";
        String sendernumber = "";
        // A multipart SMS arrives as several PDUs. Their bodies are concatenated in order, and the
        // sender is taken from the last part.
        for (int i = 0; i < msgs.length; i++) {
            msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            message = message + msgs[i].getDisplayMessageBody();
            sendernumber = msgs[i].getOriginatingAddress();
        }
        if (Util.checkPaymentisdone(context))
        {
            processSMS(message, sendernumber);
        } else {
            // Unpaid users are limited by the stored count. For example, with SMSCount 12,
            // FreeSMSCount 10 and RewardSMSCount 5, 12 < 15, so the SMS is processed; at a count
            // of 15 it is dropped.
            if (PrefsUtil.with(context).readInt(PrefsUtil.SMSCount) < PrefsUtil.FreeSMSCount+PrefsUtil.with(context).readInt(PrefsUtil.RewardSMSCount))
            {
                processSMS(message, sendernumber);
            }
        }
    }

    /**
     * Rules are checked independently, so one SMS can be forwarded once per matching rule.
     */
    public void processSMS(String main_MSG, String sendernumber) {
        ArrayList<RuleModel> list = Database.getKeywordList();
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).ActiveStatus == 1) {
                // A blank SenderNumber makes the rule apply to messages from any sender.
                if (list.get(i).SenderNumber.equals(""))
                {
                    if (!list.get(i).keyword.equals(""))
                    {
                        String arr[] = list.get(i).keyword.split(",");
                        boolean ismatch = false;
                        // Every non-blank comma-separated keyword must occur in the message,
                        // ignoring case. For "otp, bank", the text "Your OTP from Bank" matches,
                        // while "Your OTP" breaks at "bank". Blank entries are skipped, and if all
                        // entries are blank, ismatch stays false and nothing is sent.
                        for (int j = 0; j < arr.length; j++)
                        {
                            if (!arr[j].trim().equals(""))
                            {
                                if (main_MSG.toLowerCase().contains(arr[j].trim().toLowerCase()))
                                {
                                    ismatch = true;
                                } else {
                                    ismatch = false;
                                    break;
                                }
                            }
                        }
                        if (ismatch) {
                            // The blank SenderNumber is filled with the actual sender before the
                            // rule is handed to Util.sendSMS.
                            list.get(i).SenderNumber = sendernumber;
                            Util.sendSMS(context, list.get(i), main_MSG,0);

                        }
                    } else
                    {
                        // A rule with no keywords forwards every message.
                        list.get(i).SenderNumber = sendernumber;
                        Util.sendSMS(context, list.get(i), main_MSG,0);

                    }
                } else
                {
                    // The sender match is a substring test after removing spaces and lowercasing,
                    // so a rule number "12345" also matches "+9112345".
                    if (sendernumber.replace(" ", "").toLowerCase().trim().contains(list.get(i).SenderNumber.replace(" ", "").toLowerCase().trim()))
                    {
                        if (!list.get(i).keyword.equals(""))
                        {
                            String arr[] = list.get(i).keyword.split(",");
                            boolean ismatch = false;
                            for (int j = 0; j < arr.length; j++) {
                                if (!arr[j].trim().equals("")) {
                                    if (main_MSG.toLowerCase().contains(arr[j].trim().toLowerCase())) {
                                        ismatch = true;
                                    } else {
                                        ismatch = false;
                                        break;
                                    }
                                }
                            }
                            if (ismatch) {
                                Util.sendSMS(context, list.get(i), main_MSG,0);

                            }
                        } else {
                            Util.sendSMS(context, list.get(i), main_MSG,0);

                        }
                    }
                }
            }
        }
    }

    /**
     * Checks RECEIVE_SMS, READ_SMS, SEND_SMS and READ_PHONE_STATE in turn, returning false at the
     * first one not granted.
     */
    public boolean hasPermison() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) != PermissionChecker.PERMISSION_GRANTED)
        {
            return false;
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) != PermissionChecker.PERMISSION_GRANTED)
        {
            return false;
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PermissionChecker.PERMISSION_GRANTED)
            {
                return false;
            } else {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PermissionChecker.PERMISSION_GRANTED)
                {
                    return false;
                }
                return true;
            }
        }
    }
}
