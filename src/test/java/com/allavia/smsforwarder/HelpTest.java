/*
 * Covers the support form in HelpScreen and the Firebase data the app reads and writes. A complete
 * form is stored as one record under HelpTable and closes the screen, empty fields are refused one
 * at a time in a fixed order, and nothing is sent while offline. A help-video link written to
 * BasicDetails is picked up by the splash screen and opened from the dashboard drawer. The read
 * helper fetches a path once and waits for its listener on the main looper, so assertions can
 * check what was written.
 */
package com.allavia.smsforwarder;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;

import com.allavia.smsforwarder.Screen.HelpScreen;
import com.allavia.smsforwarder.Screen.MainDashBoard;
import com.allavia.smsforwarder.Screen.SplashScreen;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    Application app;

    @Before
    public void setUp() {
        app = TestSupport.freshApp();
    }

    static Map<?, ?> read(String path) {
        // A one-element array holds the result because the anonymous listener can only capture
        // effectively final locals; it stays null if the path has no data or the read is
        // cancelled.
        final Map<?, ?>[] value = new Map<?, ?>[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue(Map.class);
            }

            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Idling the main looper lets the single-value listener run before the value is returned.
        shadowOf(getMainLooper()).idle();
        return value[0];
    }

    /**
     * Sets one field and presses save, so each call is a single submission attempt.
     */
    static void fill(HelpScreen screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        screen.findViewById(R.id.save).performClick();
    }

    HelpScreen openFromDrawer(int item) {
        MainDashBoard dashboard = Robolectric.buildActivity(MainDashBoard.class).setup().get();
        // Calls the navigation handler directly with the menu item, then builds HelpScreen from
        // the very intent the dashboard started, so any extras the dashboard adds reach the
        // screen.
        dashboard.onNavigationItemSelected(((NavigationView) dashboard.findViewById(R.id.navigationView)).getMenu().findItem(item));
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        return Robolectric.buildActivity(HelpScreen.class, started).setup().get();
    }

    @Test
    public void fullHelpRequestIsStoredAndScreenCloses() {
        HelpScreen screen = openFromDrawer(R.id.contectsupport);
        ((EditText) screen.findViewById(R.id.name)).setText("Ann");
        ((EditText) screen.findViewById(R.id.number)).setText("555");
        ((EditText) screen.findViewById(R.id.email)).setText("ann@example.org");
        fill(screen, R.id.message, "forwarding stopped");

        assertEquals("Thank you for contacting us – we will get back to you soon!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        Map<?, ?> requests = read("HelpTable");
        assertEquals(1, requests.size());
        Map<?, ?> request = (Map<?, ?>) requests.values().iterator().next();
        assertEquals("Ann", request.get("Name"));
        assertEquals("555", request.get("Number"));
        assertEquals("ann@example.org", request.get("Email"));
        // The Help value is the text false and a separator ahead of the user's message, and
        // PermissionGiven is false as well.
        assertEquals("false | forwarding stopped", request.get("Help"));
        assertEquals("false", request.get("PermissionGiven"));
        assertTrue(request.containsKey("UniqueId") && request.containsKey("Date"));
        // ExtraParam is free text, so only the package line is checked.
        assertTrue(((String) request.get("ExtraParam")).contains("Package: com.allavia.smsforwarder"));
    }

    @Test
    public void emptyFieldsAreRefusedInOrderAndNothingIsSentOffline() {
        HelpScreen screen = openFromDrawer(R.id.helpscreen);
        // Fields are validated in the order name, number, email, issue; each attempt reports the
        // first empty one, and nothing reaches HelpTable while any of the four is empty.
        fill(screen, R.id.name, "");
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        fill(screen, R.id.name, "Ann");
        assertEquals("Please enter your number", ShadowToast.getTextOfLatestToast());
        fill(screen, R.id.number, "555");
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
        fill(screen, R.id.email, "ann@example.org");
        assertEquals("Please enter your issue", ShadowToast.getTextOfLatestToast());
        assertNull(read("HelpTable"));

        // With no active network, the fully filled form is dropped without a toast, no record is
        // written, and the screen stays open.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowToast.reset();
        fill(screen, R.id.message, "forwarding stopped");
        assertNull(ShadowToast.getLatestToast());
        assertNull(read("HelpTable"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void youtubeLinkFromBasicDetailsOpensFromDrawer() {
        Map<String, Object> details = new HashMap<>();
        details.put("Youtubehelp", "https://example.org/help");
        details.put("versioncode", 12L);
        // An unknown key next to the known ones does not stop the splash screen from reading the
        // details.
        details.put("unknownKey", "ignored");
        FirebaseDatabase.getInstance().getReference("BasicDetails").setValue(details);

        // Launching the splash screen is what loads BasicDetails; the dashboard built afterwards
        // uses its link for the youtube menu item.
        Robolectric.buildActivity(SplashScreen.class).setup();
        shadowOf(getMainLooper()).idle();
        MainDashBoard dashboard = Robolectric.buildActivity(MainDashBoard.class).setup().get();
        dashboard.onNavigationItemSelected(((NavigationView) dashboard.findViewById(R.id.navigationView)).getMenu().findItem(R.id.youtubemenu));
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.org/help"), opened.getData());
    }
}
