/*
 * Exercises the inbox part of the app: reading device SMS through a fake content provider, filing
 * a message into a user-made category and finding it again under that category, the READ_SMS
 * request before the list fills, the add-category dialog, and the one-time changelog dialog. Two
 * shared building blocks are also checked: QkAdapter's list diffing with its empty view, and
 * ViewModelFactory's class lookup. Screens are reached the way a user would, each activity built
 * from the intent the previous one started, so the extras passed along are exercised too.
 */
package com.allavia.smsforwarder;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.RecyclerView;

import com.allavia.smsforwarder.Screen.MainDashBoard;
import com.allavia.smsforwarder.Utils.PrefsUtil;
import com.allavia.smsforwarder.inbox.common.ViewModelFactory;
import com.allavia.smsforwarder.inbox.common.base.CategoryActivity;
import com.allavia.smsforwarder.inbox.common.base.CategoryMessagesActivity;
import com.allavia.smsforwarder.inbox.common.base.QkAdapter;
import com.allavia.smsforwarder.inbox.common.base.QkViewHolder;
import com.allavia.smsforwarder.inbox.feature.changelog.ChangelogDialog;
import com.allavia.smsforwarder.inbox.feature.main.MainActivity;
import com.allavia.smsforwarder.manager.ChangelogManager;
import com.allavia.smsforwarder.repository.CategoryRepositoryImpl;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Provider;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {
    Application app;

    @Before
    public void setUp() {
        app = TestSupport.freshApp();
        // The changelog test lowers this to 10 to make the dialog appear, so this stored value
        // decides whether the changelog shows.
        PrefsUtil.with(app).write(PrefsUtil.ChangelogVersion, 11);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void provideInbox() {
        // Only the address and body columns are supplied; list rows show the address as the title
        // and the body in the blocker field.
        MatrixCursor inbox = new MatrixCursor(new String[]{"address", "body"});
        inbox.addRow(new Object[]{"+15550001", "Your OTP is 1234"});
        TestSupport.provide("sms", inbox);
    }

    @Test
    public void inboxFilesMessageIntoCategoryShownInCategoryMessages() {
        provideInbox();
        TestSupport.grantSmsPermissions(app);
        // The category exists before MainActivity opens, so it is the first row of the pick
        // dialog.
        new CategoryRepositoryImpl().insertCategory("Bank");

        MainDashBoard dashboard = Robolectric.buildActivity(MainDashBoard.class).setup().get();
        dashboard.onNavigationItemSelected(((NavigationView) dashboard.findViewById(R.id.navigationView)).getMenu().findItem(R.id.SMSView));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        View message = TestSupport.row(main.findViewById(R.id.recyclerView), 0);
        assertEquals("+15550001", text(message, R.id.title));
        message.performClick();
        // Tapping a message opens a dialog listing the categories; tapping row 0 files the message
        // under Bank and closes the dialog.
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.row((RecyclerView) shadowOf(pick).getView(), 0).performClick();
        assertFalse(pick.isShowing());

        shadowOf(main).clickMenuItem(R.id.categories);
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View bank = TestSupport.row(categories.findViewById(R.id.recyclerView), 0);
        assertEquals("Bank", text(bank, R.id.title));
        bank.performClick();
        Intent opened = shadowOf(categories).getNextStartedActivity();
        CategoryMessagesActivity messages = Robolectric.buildActivity(CategoryMessagesActivity.class, opened).setup().get();
        // The category passed in the starting intent becomes the screen title.
        assertEquals("Bank", messages.getTitle().toString());
        View filed = TestSupport.row(messages.findViewById(R.id.recyclerView), 0);
        assertEquals("+15550001", text(filed, R.id.title));
        assertEquals("Your OTP is 1234", text(filed, R.id.blocker));
    }

    @Test
    public void smsViewAsksForReadSmsThenListsInbox() {
        provideInbox();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Without READ_SMS the list starts empty and the screen asks for that permission.
        assertEquals(0, list.getAdapter().getItemCount());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_SMS, asked.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        // The result callback is called by hand after the grant, and the inbox is then loaded into
        // the same adapter.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Your OTP is 1234", text(TestSupport.row(list, 0), R.id.blocker));
    }

    @Test
    public void addCategoryRefusesEmptyName() {
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        activity.findViewById(R.id.compose).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.categoryName);
        dialog.findViewById(R.id.add).performClick();
        // An empty name is shown as an error on the field and the dialog stays open; once a name
        // is given, the dialog closes and the row is added.
        assertEquals("Please provide category name", name.getError().toString());
        assertTrue(dialog.isShowing());

        name.setText("Bank");
        dialog.findViewById(R.id.add).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Bank", text(TestSupport.row(activity.findViewById(R.id.recyclerView), 0), R.id.title));
    }

    @Test
    public void changelogShowsOnceAfterUpdateAndBothButtonsClose() {
        PrefsUtil.with(app).write(PrefsUtil.ChangelogVersion, 10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        androidx.appcompat.app.AlertDialog changelog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // With a stored version of 10, the dialog shows one line for each entry of the changelog
        // string array.
        assertEquals("What's new in version 1.1", ((TextView) changelog.findViewById(R.id.version)).getText().toString());
        RecyclerView lines = changelog.findViewById(R.id.changelog);
        assertEquals(app.getResources().getStringArray(R.array.changelog).length, lines.getAdapter().getItemCount());
        changelog.findViewById(R.id.dismiss).performClick();
        assertFalse(changelog.isShowing());

        // Showing the dialog again by hand checks that the more button closes it as well as
        // dismiss.
        ChangelogDialog again = new ChangelogDialog(main);
        again.show(new ChangelogManager(main).getChangelog());
        androidx.appcompat.app.AlertDialog second = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        second.findViewById(R.id.more).performClick();
        assertFalse(second.isShowing());

        ShadowDialog.reset();
        // After the first showing, a new MainActivity brings up no dialog, so it appears only once
        // after an update.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void adapterDiffsNewListsAndShowsEmptyView() {
        // A minimal adapter whose rows are bare TextViews; binding does nothing because only the
        // change events and the empty view are checked.
        QkAdapter<String> adapter = new QkAdapter<String>() {
            public QkViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
                return new QkViewHolder(new TextView(parent.getContext()));
            }

            public void onBindViewHolder(QkViewHolder holder, int position) {
            }
        };
        final List<String> events = new ArrayList<>();
        // Records each change notification as all, as +start x count for inserts, or as -start x
        // count for removals, in the order the adapter sends them.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() {
                events.add("all");
            }

            public void onItemRangeInserted(int start, int count) {
                events.add("+" + start + "x" + count);
            }

            public void onItemRangeRemoved(int start, int count) {
                events.add("-" + start + "x" + count);
            }
        });
        View empty = new View(app);
        adapter.setEmptyView(empty);
        // The empty view is shown as soon as it is attached to an adapter with no data.
        assertEquals(View.VISIBLE, empty.getVisibility());

        List<String> first = Arrays.asList("a", "b");
        adapter.setData(first);
        // Going from no data to a, b is one insert of 2 items at position 0, and the empty view
        // hides.
        assertEquals(Collections.singletonList("+0x2"), events);
        assertEquals(View.GONE, empty.getVisibility());
        // Passing an equal list again sends no event.
        adapter.setData(first);
        assertEquals(1, events.size());
        adapter.setData(Arrays.asList("a", "c"));
        // From a, b to a, c the diff removes b at index 1 and inserts c at index 1, so two events
        // follow the first.
        assertEquals(Arrays.asList("+0x2", "-1x1", "+1x1"), events);
        adapter.setData(Collections.<String>emptyList());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    static class BaseModel extends ViewModel {
    }

    static class SubModel extends BaseModel {
    }

    @Test
    public void viewModelFactoryCreatesOnlyTheExactClassRegistered() {
        Map<Class<? extends ViewModel>, Provider<ViewModel>> models = new HashMap<>();
        models.put(BaseModel.class, BaseModel::new);
        ViewModelFactory factory = new ViewModelFactory(models);
        BaseModel one = factory.create(BaseModel.class);
        // Each create call asks the provider anew, so two calls give two separate instances.
        assertNotSame(one, factory.create(BaseModel.class));
        // Only the exact registered class is looked up: SubModel extends BaseModel but has no
        // provider of its own, so create throws NullPointerException.
        assertThrows(NullPointerException.class, () -> factory.create(SubModel.class));
    }
}
