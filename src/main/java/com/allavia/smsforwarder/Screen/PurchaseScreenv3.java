/*
 * Lets the user buy either the monthly subscription "sms_month_1" or the one-time
 * "sms_unlimited_1" through the Play Billing client. onCreate builds the client with this activity
 * as its purchase listener and starts connecting, and each button calls purchase. purchase looks
 * up the product's details and launches the billing flow with them. The library reports the
 * outcome to onPurchasesUpdated, which on success hands over to a new dashboard and closes this
 * screen.
 */
package com.allavia.smsforwarder.Screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.allavia.smsforwarder.R;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

/**
 * Offers the two products that the dashboard checks. It grants nothing itself: after a purchase
 * it opens a fresh dashboard, whose billing check decides.
 */
public class PurchaseScreenv3 extends AppCompatActivity implements PurchasesUpdatedListener {
    BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // enablePendingPurchases must come before build, or the library will not build the client.
        // setListener sends every purchase result to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        // Both callbacks are empty, so nothing waits for setup or reconnects. A button pressed
        // before the connection is ready gets a non-OK response in purchase and shows the
        // unavailable toast.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        findViewById(R.id.monthly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchase("sms_month_1", BillingClient.SkuType.SUBS);
            }
        });
        findViewById(R.id.unlimited).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchase("sms_unlimited_1", BillingClient.SkuType.INAPP);
            }
        });
    }

    void purchase(String sku, String skuType) {
        // Queries one product id with the type the button passed. The first detail that comes back
        // is what the flow is launched with.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku)).setType(skuType).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // An error code, a null list or an empty list, such as for an id the store does
                // not know, all end in the toast and launch no flow.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                    billingClient.launchBillingFlow(PurchaseScreenv3.this, BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build());
                } else {
                    Toast.makeText(PurchaseScreenv3.this, R.string.purchase_unavailable, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            // Without SINGLE_TOP, CLEAR_TOP finishes any existing dashboard in this task and
            // everything above it, then starts a new one. Its onCreate therefore runs again rather
            // than the old instance being resumed.
            startActivity(new Intent(this, MainDashBoard.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        } else {
            // Reached by a cancelled or failed flow, and by an OK result that carries a null list.
            Toast.makeText(this, R.string.purchase_not_completed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
