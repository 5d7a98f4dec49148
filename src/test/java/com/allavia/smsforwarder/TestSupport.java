/*
 * Resets process-wide state for Robolectric tests and builds their inputs. freshApp goes first in
 * a test: it clears static fields in Database, the Firebase stub and the billing stub, then runs
 * Database.init on the Application it returns. The other helpers grant SMS and phone-state
 * permissions to that Application, make a RuleModel from three strings, lay out a RecyclerView to
 * fetch one row, and register a provider that serves fixed rows.
 */
package com.allavia.smsforwarder;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.allavia.smsforwarder.Database.Database;
import com.allavia.smsforwarder.Model.RuleModel;
import com.android.billingclient.api.BillingClient;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app keeps process-wide state (database connection, Firebase tree, billing answers) that
 * Robolectric does not reset between tests: each test starts from a fresh process's state.
 */
public class TestSupport {

    /**
     * The statics are cleared by reflection so nothing an earlier test left there survives;
     * FirebaseDatabase.getInstance then builds a new, empty in-memory tree.
     */
    public static Application freshApp() {
        ReflectionHelpers.setStaticField(Database.class, "instance", null);
        ReflectionHelpers.setStaticField(Database.class, "database", null);
        ReflectionHelpers.setStaticField(FirebaseDatabase.class, "instance", null);
        // After a null, the billing stub's queryPurchases answers an empty list for both types
        // again.
        BillingClient.setTestPurchases(BillingClient.SkuType.SUBS, null);
        BillingClient.setTestPurchases(BillingClient.SkuType.INAPP, null);
        Application app = RuntimeEnvironment.getApplication();
        // The database is opened only after the reset, on this test's Application.
        Database.init(app);
        return app;
    }

    public static void grantSmsPermissions(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE);
    }

    public static RuleModel rule(String sender, String keyword, String forwardTo) {
        RuleModel rule = new RuleModel();
        rule.SenderNumber = sender;
        rule.keyword = keyword;
        rule.ForwardToNumber = forwardTo;
        return rule;
    }

    /** The list's row at that position, after laying the list out as a screen would. */
    public static View row(RecyclerView list, int position) {
        // A 0 spec is UNSPECIFIED mode, and the fixed 1000 by 2000 layout makes the list attach
        // child views; getChildAt gives null for a position past the children laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(position);
    }

    /** Serves the given rows for every query on that authority, as the contacts or SMS provider. */
    public static void provide(String authority, final Cursor cursor) {
        // The one cursor comes back for each query, whatever its URI, projection, selection or
        // order; inserts, deletes and updates change nothing and report no rows.
        ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return cursor;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }
}
