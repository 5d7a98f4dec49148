/*
 * Runs the main screen, which lists the stored forwarding rules, shows either the remaining
 * free-message count or a paid state, and lets the user add, edit or delete rules only after SMS
 * permissions and a device-credential check. Adding goes through callreadcall, which asks for
 * permissions if needed and then calls authenticateApp. Edit and delete callbacks from the adapter
 * go straight to authenticateApp. A successful result for request code 221 runs startrule, which
 * reads typeforlock, editpos and delpos to pick the action. At creation a Play Billing client
 * connects, checks the signatures of owned purchases, acknowledges them, and writes purchase flags
 * to PrefsUtil before refreshing the screen.
 */
package com.allavia.smsforwarder.Screen;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.allavia.smsforwarder.Adapter.RulesAdapter;
import com.allavia.smsforwarder.Database.Database;
import com.allavia.smsforwarder.Model.RuleModel;
import com.allavia.smsforwarder.R;
import com.allavia.smsforwarder.Reciver.RuleListner;
import com.allavia.smsforwarder.Utils.AutoStartHelper;
import com.allavia.smsforwarder.Utils.Constant;
import com.allavia.smsforwarder.Utils.L;
import com.allavia.smsforwarder.Utils.PrefsUtil;
import com.allavia.smsforwarder.Utils.Util;
import com.allavia.smsforwarder.inbox.feature.main.MainActivity;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the adapter's RuleListner for edit and delete, the drawer's item listener, and the
 * billing client's purchase listener.
 */
public class MainDashBoard extends AppCompatActivity implements RuleListner, NavigationView.OnNavigationItemSelectedListener, PurchasesUpdatedListener {
    Button startaddrule;
    View notfound;
    RecyclerView requestlist;
    Context context;
    RulesAdapter rulesAdapter;
    FloatingActionButton floating_addrule;
    TextView smscounttext;
    CardView purchasecall;
    View proversion;
    /**
     * The adapter is handed this exact list instance, so onResume refills it in place with clear
     * and addAll rather than replacing it. Positions passed to edit and delete index into it.
     */
    ArrayList<RuleModel> ruleModelArrayList = new ArrayList<>();
    /**
     * Registered only between onResume and onPause. Any broadcast with the action "NewRequest"
     * reruns callpaymentdisply, refreshing the pro or free display and the remaining count.
     */
    BroadcastReceiver NewRequest = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            callpaymentdisply();
        }
    };
    private ActionBarDrawerToggle toggle;
    DrawerLayout drawer;
    NavigationView navigationView;
    MenuItem smscountview, propuchaseview;
    /**
     * The order matters: onRequestPermissionsResult checks grantResults[0] to grantResults[3] by
     * position against this array.
     */
    String[] permision = new String[]{Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS
            , Manifest.permission.READ_PHONE_STATE};
    /**
     * Selects what startrule does after authentication: 0 opens a new rule, 1 edits the rule at
     * editpos, 2 deletes the rule at delpos. It is set just before authenticateApp is called.
     */
    int typeforlock = 0;
    /**
     * Both stay -1 until the adapter's edit or delete callback stores a position.
     */
    int delpos = -1, editpos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_drawer);
        context = this;
        // The billing connection is asynchronous, so its purchase results and display updates
        // arrive later in the setup callback.
        checkInapp();
        startaddrule = findViewById(R.id.startaddrule);
        purchasecall = findViewById(R.id.purchasecall);
        notfound = findViewById(R.id.notfound);
        proversion = findViewById(R.id.proversion);
        requestlist = findViewById(R.id.requestlist);
        floating_addrule = findViewById(R.id.floating_addrule);
        // Passing this as the listener routes the adapter's edit and delete calls back to this
        // activity.
        rulesAdapter = new RulesAdapter(getActivity(), ruleModelArrayList, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        requestlist.setLayoutManager(linearLayoutManager);
        requestlist.setAdapter(rulesAdapter);

        drawer = findViewById(R.id.drawer);
        navigationView = findViewById(R.id.navigationView);
        // The toggle links the action bar's home button to the drawer. syncState makes the
        // indicator match the drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        navigationView.setNavigationItemSelectedListener(this);


        // The remaining-message counter lives in the action view of the smscountview menu item,
        // not in the activity layout.
        View counthistory = navigationView.getMenu().findItem(R.id.smscountview).getActionView();
        smscounttext = counthistory.findViewById(R.id.smscounttext);

        smscountview = navigationView.getMenu().findItem(R.id.smscountview);
        propuchaseview = navigationView.getMenu().findItem(R.id.propuchaseview);

        Util.checkPaymentisdone(context);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A home-button tap is consumed by the toggle to open or close the drawer. Any other item
        // falls through to the default handling.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private ScheduledExecutorService scheduler;

    @Override
    public void onStart() {
        super.onStart();
        // The null check keeps a second onStart from creating another scheduler. onStop resets the
        // field to null so the next start builds a fresh one.
        if (scheduler == null) {

            scheduler = Executors.newSingleThreadScheduledExecutor();
            // The first run comes 60 seconds after start and then repeats every 120 seconds. Each
            // run is posted to the main thread instead of running on the executor's background
            // thread.
            scheduler.scheduleAtFixedRate(new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Util.checkPaymentisdone(context);
                        }
                    });
                }
            }, 60, 120, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A shut-down executor cannot accept new tasks, so the field is cleared so that onStart
        // creates a replacement.
        scheduler.shutdownNow();
        scheduler = null;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is closed, or absent, does it
        // leave the screen.
        if (drawer != null) {
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Dispatches on the item id. The help and contact-support items both open HelpScreen, and
        // adding a rule resets the mode to 0 before the permission and credential path.
        if (item.getItemId() == R.id.helpscreen) {
            startActivity(new Intent(this, HelpScreen.class));
        } else if (item.getItemId() == R.id.addrule) {
            typeforlock = 0;
            callreadcall();
        } else if (item.getItemId() == R.id.youtubemenu) {
            // The link comes from the YoutubeHelp preference and is opened by whatever app handles
            // an ACTION_VIEW intent.
            Uri webpage = Uri.parse(PrefsUtil.with(context).readString(PrefsUtil.YoutubeHelp));
            Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(myIntent);

        } else if (item.getItemId() == R.id.contectsupport) {
            startActivity(new Intent(this, HelpScreen.class));
        } else if (item.getItemId() == R.id.SMSView) {
            startActivity(new Intent(this, MainActivity.class));
        } else if (item.getItemId() == R.id.propuchaseview) {
            startActivity(new Intent(this, PurchaseScreenv3.class));
        }


        ((DrawerLayout) findViewById(R.id.drawer)).closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * In the paid state it hides the purchase card and the counter and shows the pro badge.
     * Otherwise it shows the counter and the purchase menu item. The purchase card appears once
     * SMSCount reaches the free plus reward allowance. For example, with FreeSMSCount 20 and
     * RewardSMSCount 5, an SMSCount of 25 shows the card and 24 hides it.
     */
    public void showproorhide() {
        if (Util.checkPaymentisdone(context)) {
            purchasecall.setVisibility(View.GONE);
            smscountview.setVisible(false);
            proversion.setVisibility(View.VISIBLE);
            propuchaseview.setVisible(false);
        } else {
            proversion.setVisibility(View.GONE);
            propuchaseview.setVisible(true);
            smscountview.setVisible(true);
            if (PrefsUtil.with(context).readInt(PrefsUtil.SMSCount) >= (PrefsUtil.FreeSMSCount + PrefsUtil.with(context).readInt(PrefsUtil.RewardSMSCount))) {
                purchasecall.setVisibility(View.VISIBLE);
            } else {
                purchasecall.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called from onResume and from the NewRequest receiver. Each call replaces the click
     * listeners with equivalent ones and rewrites the counter text.
     */
    public void callpaymentdisply() {

        showproorhide();
        floating_addrule.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                typeforlock = 0;
                callreadcall();
            }
        });
        startaddrule.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                typeforlock = 0;
                callreadcall();
            }
        });
        purchasecall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(context, PurchaseScreenv3.class));
            }
        });
        // Concatenating with an empty string turns the int into text. The value shown can be
        // negative once usage exceeds the allowance.
        smscounttext.setText("" + getremaining());
    }

    public int getremaining() {

        // Remaining equals the free allowance plus the reward allowance minus the messages already
        // counted. For example, FreeSMSCount 20, RewardSMSCount 5 and SMSCount 27 give 20 + 5 - 27
        // = -2.
        return (PrefsUtil.FreeSMSCount + PrefsUtil.with(context).readInt(PrefsUtil.RewardSMSCount)) - PrefsUtil.with(context).readInt(PrefsUtil.SMSCount);
    }

    /**
     * Any exception from the three branches, such as an out-of-range position, is printed and the
     * pending action is dropped.
     */
    public void startrule() {

        try {
            if (typeforlock == 0) {
                startActivity(new Intent(this, NewRulesScreen.class));
            }
            if (typeforlock == 1) {
                // Rules whose isEmail equals 1 are not opened for editing. Any other rule is
                // passed as the "ruleModel" extra with "EditRule" set to true, which requires
                // RuleModel to be Serializable or Parcelable.
                if (ruleModelArrayList.get(editpos).isEmail != 1) {
                    Intent intent = new Intent(context, NewRulesScreen.class);
                    intent.putExtra("EditRule", true);
                    intent.putExtra("ruleModel", ruleModelArrayList.get(editpos));
                    context.startActivity(intent);
                }
            }
            if (typeforlock == 2) {

                // The rule is deleted from Database by its RuleId first, while delpos still points
                // at that rule, and only then removed from the list and the adapter refreshed.
                Database.deleteRule(ruleModelArrayList.get(delpos).RuleId);
                ruleModelArrayList.remove(delpos);
                rulesAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the system to confirm the lock-screen credential, with request code 221 matched in
     * onActivityResult. If launching that screen throws, the pending action runs without
     * confirmation. Before Lollipop the method does nothing.
     */
    private void authenticateApp() {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {


            Intent intent = km.createConfirmDeviceCredentialIntent(getResources().getString(R.string.unlock), getResources().getString(R.string.confirm_pattern));

            try {
                startActivityForResult(intent, 221);
            } catch (Exception e) {
                startrule();
            }
        }

    }

    public void showautostart() {
        // The prompt appears only when AutoStartHelper reports a relevant setting and the autoshow
        // preference has not yet been written.
        if (AutoStartHelper.getAutoStartPermission(context) && !PrefsUtil.with(context).readBoolean(PrefsUtil.autoshow)) {
            showautoallowdialog();
        }
    }

    public void showautoallowdialog() {


        // Yes opens the brand-specific settings through showpermission. No only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("To forward SMS even if app not open in background ,SMS Forwarder requires to be enabled when SMS is received. If SMS Forwarder is not working for your phone then enable appropriate permissions.");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Both buttons write autoshow as true, so the dialog is offered once no matter
                // which answer is given.
                PrefsUtil.with(context).write(PrefsUtil.autoshow, true);
                showpermission();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PrefsUtil.with(context).write(PrefsUtil.autoshow, true);
            }
        });
        builder.show();

    }

    public void showpermission() {
        // The brand is lowercased before matching. Brands with no case fall through, and nothing
        // is opened.
        switch (Build.BRAND.toLowerCase()) {
            case "samsung":
                AutoStartHelper.autoStartSamsung(context);
                break;
            case "huawei":
                AutoStartHelper.autoStartHuawei(context);
                break;
            case "xiaomi":
                AutoStartHelper.autoStartXiaomi(context);
                break;
            case "letv":
                AutoStartHelper.autoStartLetv(context);
                break;
            case "honor":
                AutoStartHelper.autoStartHonor(context);
                break;
            case "oppo":
                AutoStartHelper.autoStartOppo(context);
                break;
            case "vivo":
                AutoStartHelper.autoStartVivo(context);
                break;
            case "nokia":
                AutoStartHelper.autoStartNokia(context);
                break;
            case "oneplus":
                AutoStartHelper.autoStartOnePlus(context);
                break;
            case "asus":
                AutoStartHelper.autoStartAsus(context);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constant.checkAdBloack(this);
        Constant.checkrewardAdBloack(this);

        callpaymentdisply();
        // The list is reloaded from Database on every resume, so rules saved in NewRulesScreen, or
        // changed elsewhere, appear when the user comes back.
        ruleModelArrayList.clear();
        ruleModelArrayList.addAll(Database.getKeywordList());
        rulesAdapter.notifyDataSetChanged();
        // An empty list shows the notfound view in place of the recycler.
        if (ruleModelArrayList.size() > 0) {
            notfound.setVisibility(View.GONE);
            requestlist.setVisibility(View.VISIBLE);

        } else {
            notfound.setVisibility(View.VISIBLE);
            requestlist.setVisibility(View.GONE);

        }
        // This registration pairs with the unregister in onPause, so the receiver is active only
        // while the screen is resumed.
        registerReceiver(NewRequest, new IntentFilter("NewRequest"));
        // The autostart prompt is considered only once at least one rule exists.
        if(ruleModelArrayList.size()>0) {
            showautostart();
        }
    }

    private boolean isDeviceSecure() {
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The result is true only on Jelly Bean or later with a secure lock screen (PIN, pattern
        // or password).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && mKeyguardManager.isKeyguardSecure();
    }

    public boolean hasPermison() {
        // Checks run in order and return false at the first permission that is missing. The method
        // returns true only when all four are granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return false;

        } else {
            return true;
        }

    }

    private void callreadcall() {
        // Only the add path goes through this permission check. Request code 5639 is the one
        // compared in onRequestPermissionsResult.
        if (!hasPermison()) {
            ActivityCompat.requestPermissions(this, permision, 5639);
        } else {
            authenticateApp();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Authentication proceeds only when exactly four results come back and all are granted. A
        // partial grant, or a cancelled request with empty arrays, does not reach authenticateApp.
        if (requestCode == 5639 && grantResults.length == 4 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED
                && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
            authenticateApp();
        } else {
            hasPermison();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For 221, RESULT_OK runs the pending action and any other result shows the unlock-failed
        // toast. For 233, the action goes through authentication if the device now has a secure
        // lock, and runs directly otherwise.
        switch (requestCode) {
            case 221:
                if (resultCode == RESULT_OK) {
                    startrule();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.unlock_failed), Toast.LENGTH_SHORT).show();
                }
                break;
            case 233:
                if (isDeviceSecure()) {
                    authenticateApp();
                } else {
                    startrule();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // the failure is caught and printed.
            unregisterReceiver(NewRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();

    }

    @Override
    public void edit(int editpos) {
        // Stores the position and mode for startrule. Unlike adding, this path skips the
        // permission check and goes straight to credential confirmation.
        this.editpos = editpos;
        typeforlock = 1;
        authenticateApp();
    }

    @Override
    public void delete(int delpos) {
        this.delpos = delpos;
        typeforlock = 2;
        authenticateApp();

    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }

    private BillingClient billingClient;

    public void checkInapp() {
        // Pending purchases are enabled on the builder before build, and this activity is set as
        // the listener for purchase updates.
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup result queries purchases. Any other code leaves the stored
                // flags unchanged.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    // Subscriptions are queried first, then one-time purchases. Each non-empty
                    // list goes through handlePurchases, which checks both SKUs against it.
                    List<Purchase> purchasesList = billingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
                    if (purchasesList != null && purchasesList.size() > 0) {
                        handlePurchases(purchasesList);
                    } else {
                        //if purchase list is empty that means item is not purchased Or purchase is refunded or canceled
                        PrefsUtil.with(context).write(PrefsUtil.INAPP, false);
                        showproorhide();
                    }


                    List<Purchase> purchasesList1 = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
                    if (purchasesList1 != null && purchasesList1.size() > 0) {
                        L.e("handlePurchases");
                        handlePurchases(purchasesList1);
                    } else {
                        L.e("if purchase list is empty that means item is not purchased Or purchase is refunded or canceled ");
                        // An empty one-time list clears the INAPPFUDLL flag and refreshes the
                        // screen.
                        PrefsUtil.with(context).write(PrefsUtil.INAPPFUDLL, false);
                        showproorhide();
                    }


                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }


    /**
     * Looks for "sms_unlimited_1" in the PURCHASED state and grants INAPPFUDLL. It then passes the
     * same list on to the subscription check.
     */
    void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            //if item is purchased
            if ("sms_unlimited_1".equals(purchase.getSku()) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // A failed signature check returns from the whole method. The remaining purchases
                // and handlePurchasesSub are skipped for this list.
                if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                    // Invalid purchase
                    return;
                }
                // if purchase is acknowledged
                // Grant entitlement to the user.
                if (purchase.isAcknowledged()) {
                    PrefsUtil.with(context).write(PrefsUtil.INAPPFUDLL, true);
                    showproorhide();
                }
                // Else acknowledge the purchase
                else {
                    //purchase is valid if item is purchased and not acknowledged
                    AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                    builder.setPurchaseToken(purchase.getPurchaseToken());
                    AcknowledgePurchaseParams acknowledgePurchaseParams = builder.build();
                    // acknowledge purchase
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
                }
            }
        }

        // Because the same list is passed on, results from either query are checked for both SKUs.
        handlePurchasesSub(purchases);
    }

    /**
     * Sets INAPPFUDLL only on an OK acknowledgement. A failed acknowledgement leaves the flag as
     * it was.
     */
    AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                //if purchase is acknowledged
                PrefsUtil.with(context).write(PrefsUtil.INAPPFUDLL, true);
                showproorhide();
            }
        }
    };

    /**
     * Does the same as handlePurchases, but for "sms_month_1", writing INAPP instead.
     */
    void handlePurchasesSub(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            //if item is purchased
            if ("sms_month_1".equals(purchase.getSku()) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                    // Invalid purchase
                    return;
                }
                // if purchase is acknowledged
                // Grant entitlement to the user.
                if (purchase.isAcknowledged()) {
                    PrefsUtil.with(context).write(PrefsUtil.INAPP, true);
                    showproorhide();

                }
                // Else acknowledge the purchase
                else {
                    //purchase is valid if item is purchased and not acknowledged
                    L.e("purchase is valid if item is purchased and not acknowledged");
                    AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                    builder.setPurchaseToken(purchase.getPurchaseToken());
                    AcknowledgePurchaseParams acknowledgePurchaseParams = builder.build();
                    // acknowledge purchase
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, subackPurchase);

                }
            }
        }
    }

    /**
     * Sets INAPP only on an OK acknowledgement of the subscription. Other response codes change
     * nothing.
     */
    AcknowledgePurchaseResponseListener subackPurchase = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                //if purchase is acknowledged
                PrefsUtil.with(context).write(PrefsUtil.INAPP, true);
                showproorhide();

            }
        }
    };

    /**
     * A malformed key raises IOException, or IllegalArgumentException when it is not even base64,
     * and either counts as an invalid purchase.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        // Checks the signature against the key string embedded here. Only IOException and
        // IllegalArgumentException are turned into false.
        try {
            String base64Key = "YOUR_BASE64_LICENSE_PUBLIC_KEY";
            return verifyPurchase(base64Key, signedData, signature);
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    public boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        // An empty signature, data or key is rejected before any decoding is tried.
        if (TextUtils.isEmpty(signature) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey)) {
            return false;
        }
        PublicKey key = generatePublicKey(base64PublicKey);
        return verify(key, signedData, signature);
    }

    public static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
        try {
            // The decoded bytes are read as an X.509-encoded RSA public key. A bad key spec
            // becomes an IOException for the caller, while a missing RSA algorithm is rethrown
            // unchecked.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            throw new IOException(msg);
        }
    }

    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            // A signature that is not valid base64 counts as a failed verification rather than an
            // error.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }

        try {
            // The SHA1withRSA check runs over signedData's bytes in the platform default charset,
            // UTF-8 on Android. An invalid key or a signature failure returns false.
            Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
            signatureAlgorithm.initVerify(publicKey);
            signatureAlgorithm.update(signedData.getBytes());
            if (!signatureAlgorithm.verify(signatureBytes)) {
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            return false;
        } catch (SignatureException e) {
            return false;
        }
    }

    /**
     * Returns this activity for the adapter and layout-manager constructors that need a context.
     */
    private MainDashBoard getActivity() {
        return this;
    }


}
