/*
 * Robolectric tests of the dashboard's auto-start prompt. Each test sets Build.BRAND before
 * starting MainDashBoard. A listed brand must get a dialog whose positive button opens that
 * brand's screen, and the dialog must not come back on resume. An unlisted brand must get no
 * dialog at all.
 */
package com.allavia.smsforwarder;

import android.content.Intent;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.allavia.smsforwarder.Database.Database;
import com.allavia.smsforwarder.Screen.MainDashBoard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
        Database.CreateRule(TestSupport.rule("", "", "555"));
    }

    @Test
    public void promptShowsOnceAndYesOpensBrandScreen() {
        // The mixed case still matches, since getAutoStartPermission lowercases it to "xiaomi".
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Xiaomi");
        ActivityController<MainDashBoard> controller = Robolectric.buildActivity(MainDashBoard.class).setup();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // AlertDialog hands button clicks to a Handler, so the looper must run before the started
        // activity can be read.
        shadowOf(getMainLooper()).idle();
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity", opened.getComponent().getClassName());

        ShadowDialog.reset();
        // Pausing and resuming runs the dashboard's resume path again, and once the prompt is
        // answered no new dialog may appear.
        controller.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void otherBrandGetsNoPrompt() {
        // Not in BRANDS, so no dialog is expected.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "google");
        Robolectric.buildActivity(MainDashBoard.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
