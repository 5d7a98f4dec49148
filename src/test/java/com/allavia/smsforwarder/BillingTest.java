/*
 * Robolectric tests of the dashboard's billing check and of the purchase screen. setUp sets both
 * purchase flags to true, so a test that leaves them set and then finds the user unpaid shows that
 * the check cleared them. startDashboard creates MainDashBoard and drains the main looper before
 * the assertions. The last test calls verifyPurchase directly with a freshly generated RSA key
 * pair.
 */
package com.allavia.smsforwarder;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.allavia.smsforwarder.Screen.MainDashBoard;
import com.allavia.smsforwarder.Screen.PurchaseScreenv3;
import com.allavia.smsforwarder.Utils.PrefsUtil;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    Application app;

    @Before
    public void setUp() {
        app = TestSupport.freshApp();
        PrefsUtil.with(app).write(PrefsUtil.INAPP, true);
        PrefsUtil.with(app).write(PrefsUtil.INAPPFUDLL, true);
    }

    MainDashBoard startDashboard() {
        MainDashBoard dashboard = Robolectric.buildActivity(MainDashBoard.class).setup().get();
        // Runs the work the dashboard posted to the main thread during start-up, before the caller
        // asserts.
        shadowOf(getMainLooper()).idle();
        return dashboard;
    }

    void assertUnpaid() {
        assertFalse(PrefsUtil.with(app).readBoolean(PrefsUtil.INAPP));
        assertFalse(PrefsUtil.with(app).readBoolean(PrefsUtil.INAPPFUDLL));
    }

    @Test
    public void billingCheckAtStartLeavesUnpaidUserOnFreeDisplay() {
        MainDashBoard dashboard = startDashboard();
        // The check must have cleared the flags that setUp wrote.
        assertUnpaid();
        assertEquals(View.GONE, dashboard.findViewById(R.id.proversion).getVisibility());
        NavigationView drawer = dashboard.findViewById(R.id.navigationView);
        assertTrue(drawer.getMenu().findItem(R.id.propuchaseview).isVisible());
        assertTrue(drawer.getMenu().findItem(R.id.smscountview).isVisible());
    }

    @Test
    public void purchaseWithoutValidSignatureIsRefused() throws Exception {
        // Cleared first, so only the test purchases could set them.
        PrefsUtil.with(app).write(PrefsUtil.INAPP, false);
        PrefsUtil.with(app).write(PrefsUtil.INAPPFUDLL, false);
        // One purchase per type, each with the matching product id, state 0 and acknowledged. All
        // share the same signature string, which the check must reject.
        String json = "{\"productId\":\"%s\",\"purchaseState\":0,\"acknowledged\":true,\"purchaseToken\":\"t\"}";
        BillingClient.setTestPurchases(BillingClient.SkuType.INAPP,
                Collections.singletonList(new Purchase(String.format(json, "sms_unlimited_1"), "c2lnbmF0dXJl")));
        BillingClient.setTestPurchases(BillingClient.SkuType.SUBS,
                Collections.singletonList(new Purchase(String.format(json, "sms_month_1"), "c2lnbmF0dXJl")));
        MainDashBoard dashboard = startDashboard();
        assertUnpaid();
        assertEquals(View.GONE, dashboard.findViewById(R.id.proversion).getVisibility());
    }

    @Test
    public void purchaseScreenStartsPurchaseThatLeavesUserUnpaid() {
        MainDashBoard dashboard = startDashboard();
        NavigationView drawer = dashboard.findViewById(R.id.navigationView);
        // Called directly, as a drawer tap would call it, without opening the drawer.
        dashboard.onNavigationItemSelected(drawer.getMenu().findItem(R.id.propuchaseview));
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(PurchaseScreenv3.class.getName(), started.getComponent().getClassName());

        // Started from the exact intent the dashboard sent.
        PurchaseScreenv3 screen = Robolectric.buildActivity(PurchaseScreenv3.class, started).setup().get();
        screen.findViewById(R.id.unlimited).performClick();
        // Lets the billing work posted by the click run, so that the toast has been shown.
        shadowOf(getMainLooper()).idle();
        assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast());
        assertUnpaid();
    }

    @Test
    public void signatureRules() throws Exception {
        // The formats verifyPurchase accepts here are an X.509 public key and a signature, both in
        // Base64, checked with SHA1withRSA over the data's bytes.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        String data = "{\"productId\":\"sms_unlimited_1\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes());
        String signature = Base64.getEncoder().encodeToString(signer.sign());

        // Made with new and never created, so the check has to work from its arguments alone.
        MainDashBoard dashboard = new MainDashBoard();
        assertTrue(dashboard.verifyPurchase(publicKey, data, signature));
        // Replacing "1" with "2" gives "sms_unlimited_2", which no longer matches the signature.
        assertFalse(dashboard.verifyPurchase(publicKey, data.replace("1", "2"), signature));
        assertFalse(dashboard.verifyPurchase(publicKey, data, ""));
        assertFalse(dashboard.verifyPurchase("", data, signature));
    }
}
