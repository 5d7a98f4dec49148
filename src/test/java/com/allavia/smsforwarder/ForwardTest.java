/*
 * Drives the forwarding path end to end: a built SMS_RECEIVED broadcast reaches the app's
 * receiver, matching rules send the text on through the shadowed SmsManager, and the count in
 * PrefsUtil under SMSCount goes up by one for each send. Further tests cover how rules match, what
 * blocks forwarding (a denied phone-state permission or a spent allowance), how SentReciver reacts
 * to each result code, and how the dashboard shows the remaining allowance. Every broadcast is
 * followed by idling the main looper, because receivers run there and the assertions read their
 * effects straight afterwards.
 */
package com.allavia.smsforwarder;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.allavia.smsforwarder.Database.Database;
import com.android.internal.telephony.ISms;
import com.allavia.smsforwarder.Model.RuleModel;
import com.allavia.smsforwarder.Reciver.SentReciver;
import com.allavia.smsforwarder.Screen.MainDashBoard;
import com.allavia.smsforwarder.Utils.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForwardTest {
    Application app;

    @Before
    public void setUp() {
        app = TestSupport.freshApp();
        TestSupport.grantSmsPermissions(app);
        // The device's SMS service, which SmsManager asks which SIM divides the text; its cached
        // handle would need a live remote binder.
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default());
        // With the cache switched off, each lookup fetches the service handle afresh, so the stub
        // registered above is the one that gets used.
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sServiceHandleCacheEnabled", false);
    }

    /** A GSM SMS-DELIVER PDU from an international number, its text in UCS-2. */
    static byte[] deliverPdu(String from, String text) {
        // Octets in order: service-centre length 0, first octet of an SMS-DELIVER, address length
        // counted in digits, international type, the digits as swapped nibbles, protocol id, data
        // coding for UCS-2, a fixed seven-octet timestamp, then the user data length and the body.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(from.length());
        pdu.write(0x91);
        // An odd digit count is padded with F so the loop always takes whole pairs; for example
        // 123 becomes 123F and is written as 0x21 then 0xF3.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair goes out low digit first: for 919876543210 the pair 9,1 is written as
            // 0x19, and the number reads back as +919876543210, which is what the forwarded text
            // shows.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);
        pdu.write(0x08);
        pdu.write(new byte[]{0x62, 0x21, 0x71, 0x21, 0x43, 0x05, 0x00}, 0, 7);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // With UCS-2 the length field counts bytes, two per char: Your OTP is 1234 has 16 chars,
        // so 32 is written.
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    void receive(String from, String text) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // The pdus and format extras are what the platform's SMS intent parser reads; format 3gpp
        // selects GSM decoding for the PDU built above.
        intent.putExtra("pdus", new Object[]{deliverPdu(from, text)});
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Reads the running total of forwarded messages, which is how the tests tell a send from a
     * skip.
     */
    int forwarded() {
        return PrefsUtil.with(app).readInt(PrefsUtil.SMSCount);
    }

    @Test
    public void incomingSmsIsForwardedByMatchingRuleAndCounted() {
        Database.CreateRule(TestSupport.rule("", "otp", "555"));
        // Keyword otp matches the upper-case OTP in the text, and the empty sender field lets any
        // number through.
        receive("919876543210", "Your OTP is 1234");

        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("555", sent.getDestinationAddress());
        // The forwarded text is the original message, a From line with the sender in international
        // form, then a Time line whose value varies, so only the prefix is compared.
        assertTrue(sent.getText(), sent.getText().startsWith("Your OTP is 1234\nFrom: +919876543210\nTime: "));
        assertEquals(1, forwarded());

        // The sent PendingIntent must target SentReciver and carry the forwarded text as its
        // message extra; that text is what a failure notification later shows.
        Intent result = shadowOf(sent.getSentIntent()).getSavedIntent();
        assertEquals(SentReciver.class.getName(), result.getComponent().getClassName());
        assertEquals(sent.getText(), result.getStringExtra("message"));

        RuleModel remarked = Database.getKeywordList().get(0);
        remarked.ExtraRemarks = 1;
        // A 150-char remark pushes the forwarded text past a single SMS, so the app must switch to
        // multipart sending; the remark sits between the From and Time lines.
        remarked.ExtraRemarksMessage = new String(new char[150]).replace('\0', 'r');
        Database.UpdateRule(remarked);
        receive("919876543210", "otp 99");
        ShadowSmsManager.TextMultipartParams parts = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertTrue(parts.getParts().size() > 1);
        assertTrue(String.join("", parts.getParts()).startsWith("otp 99\nFrom: +919876543210\n" + remarked.ExtraRemarksMessage + "\nTime: "));
        assertEquals(2, forwarded());
    }

    @Test
    public void rulesMatchBySenderAndEveryKeywordWhenActive() {
        // The rule's sender has a space and no 91 prefix, yet it matches 919876543210, while
        // 911111111111 is refused.
        Database.CreateRule(TestSupport.rule("98765 43210", "", "555"));
        receive("919876543210", "hello");
        assertEquals(1, forwarded());
        receive("911111111111", "hello");
        assertEquals(1, forwarded());

        Database.deleteRule(Database.getKeywordList().get(0).RuleId);
        // With two keywords both must appear: Your OTP from Bank passes, Your OTP alone does not,
        // and letter case is ignored.
        Database.CreateRule(TestSupport.rule("", "otp, bank,", "555"));
        receive("911111111111", "Your OTP from Bank");
        assertEquals(2, forwarded());
        receive("911111111111", "Your OTP");
        assertEquals(2, forwarded());

        RuleModel inactive = Database.getKeywordList().get(0);
        inactive.ActiveStatus = 0;
        Database.UpdateRule(inactive);
        receive("911111111111", "Your OTP from Bank");
        assertEquals(2, forwarded());
    }

    @Test
    public void nothingIsForwardedWithoutPermissionsOrAllowance() {
        Database.CreateRule(TestSupport.rule("", "", "555"));
        // Without READ_PHONE_STATE the receiver forwards nothing, even though a catch-all rule
        // exists.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        receive("911111111111", "hello");
        assertEquals(0, forwarded());

        TestSupport.grantSmsPermissions(app);
        // A count of FreeSMSCount plus the 5 reward messages means the allowance is spent, so the
        // next message is not forwarded and the count stays put.
        PrefsUtil.with(app).write(PrefsUtil.RewardSMSCount, 5);
        PrefsUtil.with(app).write(PrefsUtil.SMSCount, PrefsUtil.FreeSMSCount + 5);
        receive("911111111111", "hello");
        assertEquals(PrefsUtil.FreeSMSCount + 5, forwarded());

        // With the INAPPFUDLL flag set, the spent allowance no longer blocks forwarding, and the
        // count goes one past the allowance.
        PrefsUtil.with(app).write(PrefsUtil.INAPPFUDLL, true);
        receive("911111111111", "hello");
        assertEquals(PrefsUtil.FreeSMSCount + 6, forwarded());
    }

    void sendResult(int resultCode, int requestId) {
        // Mimics the broadcast SmsManager fires when a send finishes: the ordered broadcast
        // carries resultCode as its initial result for SentReciver to read, and requestid becomes
        // the notification id on failure.
        Intent intent = new Intent("com.websmith.smsforwarder.Utils.Util.SentReciver.SMS_SENT").setClass(app, SentReciver.class);
        intent.putExtra("message", "hello").putExtra("requestid", requestId);
        app.sendOrderedBroadcast(intent, null, null, null, resultCode, null, null);
        shadowOf(getMainLooper()).idle();
    }

    boolean newRequestSent() {
        // Scans every broadcast sent so far, so once a NewRequest has been seen, every later check
        // also sees it.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("NewRequest".equals(intent.getAction())) return true;
        }
        return false;
    }

    @Test
    public void sendResultShowsToastOrFailureNotification() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A result code matching no known case produces no toast, no notification and no
        // NewRequest broadcast.
        sendResult(12345, 3);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(!newRequestSent());

        sendResult(Activity.RESULT_OK, 3);
        assertEquals("SMS sent", ShadowToast.getTextOfLatestToast());
        assertTrue(newRequestSent());

        // A radio-off failure posts a notification under id 7, the request id, with the message
        // extra as its text.
        sendResult(SmsManager.RESULT_ERROR_RADIO_OFF, 7);
        Notification failure = shadowOf(notifications).getNotification(7);
        assertEquals("SMS Forwarding Failed because no service available", shadowOf(failure).getContentTitle());
        assertEquals("hello", shadowOf(failure).getContentText());
    }

    @Test
    public void dashboardShowsRemainingAllowanceAndPurchaseCardWhenUsed() {
        // A count equal to FreeSMSCount leaves 0 remaining, which shows the purchase card and
        // hides the pro-version card.
        PrefsUtil.with(app).write(PrefsUtil.SMSCount, PrefsUtil.FreeSMSCount);
        MainDashBoard dashboard = Robolectric.buildActivity(MainDashBoard.class).setup().get();
        shadowOf(getMainLooper()).idle();
        TextView count = dashboard.findViewById(R.id.smscounttext);
        assertEquals("0", count.getText().toString());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.purchasecall).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.proversion).getVisibility());

        PrefsUtil.with(app).write(PrefsUtil.SMSCount, 10);
        // The NewRequest broadcast makes the open dashboard recount: 10 used leaves FreeSMSCount
        // minus 10 and hides the purchase card.
        app.sendBroadcast(new Intent("NewRequest"));
        shadowOf(getMainLooper()).idle();
        assertEquals(String.valueOf(PrefsUtil.FreeSMSCount - 10), count.getText().toString());
        assertEquals(View.GONE, dashboard.findViewById(R.id.purchasecall).getVisibility());
    }
}
