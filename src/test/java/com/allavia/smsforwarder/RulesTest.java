/*
 * Walks the rule screens: the splash screen leading to the dashboard, the empty-list notice,
 * adding a rule after the permission request, editing and deleting rules from the list, keyword
 * tags on NewRulesScreen, and filling the forward number from a picked contact. The small helpers
 * read and click views inside one row of the dashboard's requestlist. Database is used both to set
 * up rules and to check what the screens saved.
 */
package com.allavia.smsforwarder;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.allavia.smsforwarder.Database.Database;
import com.allavia.smsforwarder.Model.RuleModel;
import com.allavia.smsforwarder.Screen.MainDashBoard;
import com.allavia.smsforwarder.Screen.NewRulesScreen;
import com.allavia.smsforwarder.Screen.SplashScreen;
import com.cunoraz.tagview.TagView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    Application app;

    @Before
    public void setUp() {
        app = TestSupport.freshApp();
    }

    static String rowText(MainDashBoard dashboard, int position, int id) {
        return ((TextView) TestSupport.row(dashboard.findViewById(R.id.requestlist), position).findViewById(id)).getText().toString();
    }

    static void click(MainDashBoard dashboard, int position, int id) {
        TestSupport.row(dashboard.findViewById(R.id.requestlist), position).findViewById(id).performClick();
    }

    NewRulesScreen openRuleScreen(Intent intent) {
        return Robolectric.buildActivity(NewRulesScreen.class, intent).setup().get();
    }

    @Test
    public void startOpensDashboardListingRulesOrNotFound() {
        // The splash screen starts the dashboard and finishes itself; the started intent is then
        // used to build the dashboard.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainDashBoard.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainDashBoard empty = Robolectric.buildActivity(MainDashBoard.class, next).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.notfound).getVisibility());

        Database.CreateRule(TestSupport.rule("", "", "555"));
        MainDashBoard dashboard = Robolectric.buildActivity(MainDashBoard.class).setup().get();
        assertEquals(View.GONE, dashboard.findViewById(R.id.notfound).getVisibility());
        // Empty sender and keyword fields are shown as All Sender and All Messages, and this rule
        // is tagged SMS.
        assertEquals("All Sender", rowText(dashboard, 0, R.id.from));
        assertEquals("All Messages", rowText(dashboard, 0, R.id.matching));
        assertEquals("555", rowText(dashboard, 0, R.id.forwardto));
        assertEquals("SMS", rowText(dashboard, 0, R.id.tag));
    }

    @Test
    public void addRuleAsksPermissionsThenSavesAndShowsRow() {
        ActivityController<MainDashBoard> controller = Robolectric.buildActivity(MainDashBoard.class).setup();
        MainDashBoard dashboard = controller.get();
        dashboard.findViewById(R.id.startaddrule).performClick();
        // Tapping add first asks for permissions with request code 5639; the new-rule screen opens
        // only from the permission result.
        assertEquals(5639, shadowOf(dashboard).getLastRequestedPermission().requestCode);

        TestSupport.grantSmsPermissions(app);
        int g = PackageManager.PERMISSION_GRANTED;
        // The permission names are left as nulls; the request code and the four granted results
        // are what reach the result handler.
        dashboard.onRequestPermissionsResult(5639, new String[4], new int[]{g, g, g, g});
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(NewRulesScreen.class.getName(), started.getComponent().getClassName());

        NewRulesScreen screen = openRuleScreen(started);
        screen.findViewById(R.id.savebtn).performClick();
        // Saving with no forward number shows a toast and stores nothing.
        assertEquals("Enter Forwarder Number", ShadowToast.getTextOfLatestToast());
        assertTrue(Database.getKeywordList().isEmpty());

        ((EditText) screen.findViewById(R.id.sendnumber)).setText("12345");
        ((EditText) screen.findViewById(R.id.forwardernumber)).setText(" 999 ");
        // The forward number is saved trimmed, so the space-padded 999 is stored as 999.
        screen.findViewById(R.id.savebtn).performClick();
        assertTrue(screen.isFinishing());

        // Pausing and resuming the dashboard reloads the list from the database, which is how the
        // new rule shows up.
        controller.pause().resume();
        assertEquals("12345", rowText(dashboard, 0, R.id.from));
        assertEquals("999", rowText(dashboard, 0, R.id.forwardto));
    }

    @Test
    public void editOpensPrefilledRuleAndUpdatesSameRow() {
        RuleModel noTime = TestSupport.rule("12345", "otp,", "555");
        // A zero timestamp is checked again after the edit, to show that an update keeps it rather
        // than resetting it.
        noTime.TimeStampAdded = 0;
        Database.CreateRule(noTime);
        MainDashBoard dashboard = Robolectric.buildActivity(MainDashBoard.class).setup().get();
        click(dashboard, 0, R.id.edit);
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        // The edit button starts the rule screen with EditRule set, and the save below then
        // updates the one existing rule instead of adding a second.
        assertTrue(started.getBooleanExtra("EditRule", false));

        NewRulesScreen screen = openRuleScreen(started);
        EditText forward = screen.findViewById(R.id.forwardernumber);
        assertEquals("555", forward.getText().toString());
        // The stored keyword otp, is split into a tag otp and saved back with its trailing comma.
        assertEquals("otp", ((TagView) screen.findViewById(R.id.tg_group)).getTags().get(0).text);
        forward.setText("777");
        screen.findViewById(R.id.savebtn).performClick();

        List<RuleModel> rules = Database.getKeywordList();
        assertEquals(1, rules.size());
        assertEquals("777", rules.get(0).ForwardToNumber);
        assertEquals("otp,", rules.get(0).keyword);
        assertEquals(0, rules.get(0).TimeStampAdded);
    }

    @Test
    public void emailRuleIsNotOpenedForEdit() {
        RuleModel email = TestSupport.rule("", "", "a@b.c");
        email.isEmail = 1;
        Database.CreateRule(email);
        MainDashBoard dashboard = Robolectric.buildActivity(MainDashBoard.class).setup().get();
        assertEquals("Email", rowText(dashboard, 0, R.id.tag));
        click(dashboard, 0, R.id.edit);
        // Email rules carry the Email tag, and their edit button starts nothing.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void deleteRemovesRowFromDatabaseAndList() {
        Database.CreateRule(TestSupport.rule("1", "", "555"));
        Database.CreateRule(TestSupport.rule("2", "", "666"));
        MainDashBoard dashboard = Robolectric.buildActivity(MainDashBoard.class).setup().get();
        // Row 0 is the rule with sender 1; both the list and the database drop to one rule.
        click(dashboard, 0, R.id.delete);
        List<RuleModel> rules = Database.getKeywordList();
        assertEquals(1, rules.size());
        assertEquals("2", rules.get(0).SenderNumber);
        assertEquals(1, ((RecyclerView) dashboard.findViewById(R.id.requestlist)).getAdapter().getItemCount());
    }

    @Test
    public void keywordTagsLimitTenAndDeleteAfterConfirmation() {
        NewRulesScreen screen = openRuleScreen(new Intent());
        EditText keyword = screen.findViewById(R.id.keyword);
        TagView tags = screen.findViewById(R.id.tg_group);
        // Eleven tag attempts: the first ten are added, and the eleventh is refused with a toast
        // while its text k10 stays in the field.
        for (int i = 0; i < 11; i++) {
            keyword.setText("k" + i);
            screen.findViewById(R.id.btn_tag).performClick();
        }
        assertEquals(10, tags.getTags().size());
        assertEquals("You can only add maximum 10 keywords", ShadowToast.getTextOfLatestToast());
        assertEquals("k10", keyword.getText().toString());

        ((ViewGroup) tags.getChildAt(1)).getChildAt(1).performClick();
        // Tapping child 1 inside the second tag view asks for confirmation before deleting tag k1;
        // the negative button keeps all ten tags.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(10, tags.getTags().size());
        ((ViewGroup) tags.getChildAt(1)).getChildAt(1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The removal is applied once the looper runs: k1 is gone and k2 moves to index 1.
        shadowOf(getMainLooper()).idle();
        assertEquals(9, tags.getTags().size());
        assertEquals("k2", tags.getTags().get(1).text);

        ((EditText) screen.findViewById(R.id.forwardernumber)).setText("555");
        screen.findViewById(R.id.savebtn).performClick();
        // Tags are saved as one string, in tag order, with each tag followed by a comma.
        assertEquals("k0,k2,k3,k4,k5,k6,k7,k8,k9,", Database.getKeywordList().get(0).keyword);
    }

    @Test
    public void contactPickerFillsFieldWithoutSpacesAndDashes() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        NewRulesScreen screen = openRuleScreen(new Intent());
        // The phonebook button starts a contact pick with request code 101.
        screen.findViewById(R.id.forwarphonebook).performClick();
        ShadowActivity.IntentForResult picked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picked.intent.getAction());
        assertEquals(101, picked.requestCode);

        MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
        cursor.addRow(new Object[]{"98 765-43210"});
        Uri contact = Uri.parse("content://com.android.contacts/data/1");
        // The contacts cursor is registered before the result arrives, because the screen queries
        // the returned data URI for the number.
        TestSupport.provide("com.android.contacts", cursor);
        shadowOf(screen).receiveResult(picked.intent, Activity.RESULT_OK, new Intent().setData(contact));
        // Spaces and dashes are stripped, so 98 765-43210 becomes 9876543210.
        assertEquals("9876543210", ((EditText) screen.findViewById(R.id.forwardernumber)).getText().toString());
    }
}
