/*
 * Runs the Ask permission builder from the application context, where no activity is on screen. A
 * request starts PermissionRequestActivity, and the answer given there reaches the callback, which
 * records it as a string in answers. openRequestScreen takes that started intent, checks its
 * target and builds the activity from it, so a test can answer the system request or the rationale
 * dialog and see the result. Both builder styles are covered: forPermission with withRationale,
 * and with with permission and rationale.
 */
package com.raltetra.fyngeez.permission;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.raltetra.fyngeez.FynGeezApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Runtime permission requests from a non-activity context, as the keyboard asks for contacts. */
@RunWith(RobolectricTestRunner.class)
public class AskTest {
    private static final String CONTACTS = "android.permission.READ_CONTACTS";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Answers are kept in arrival order as text, so a single toString comparison checks both which
     * callback ran and the permission list it got.
     */
    private final List<String> answers = new ArrayList<>();
    private final Ask.Callback callback = new Ask.Callback() {
        public void onGranted(List<String> permissions) {
            answers.add("granted " + permissions);
        }

        public void onDenied(List<String> permissions) {
            answers.add("denied " + permissions);
        }
    };

    private PermissionRequestActivity openRequestScreen() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionRequestActivity.class, started).setup().get();
    }

    @Test
    public void systemDialogAnswerReachesTheCallback() {
        FynGeezApp.getInstance().getAsk().forPermission(CONTACTS).withRationale("names").withCallback(callback).request(false);
        // Nothing is answered before the request screen runs.
        assertTrue(answers.isEmpty());
        PermissionRequestActivity screen = openRequestScreen();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(CONTACTS, asked.requestedPermissions[0]);
        // The grant is recorded in the shadow application before the result is delivered, so the
        // later request finds the permission already held.
        shadowOf(app).grantPermissions(CONTACTS);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[granted [" + CONTACTS + "]]", answers.toString());
        assertTrue(screen.isFinishing());

        while (shadowOf(app).getNextStartedActivity() != null) ; // drop the system dialog's intent
        Ask.from(app).forPermission(CONTACTS).withCallback(callback).request(true);  // held: answered at once
        // The second answer arrived during request itself.
        assertEquals(2, answers.size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void declinedRationaleReportsDenied() {
        // With a rationale, request(true) shows an AlertDialog on the request screen before any
        // system request is made.
        Ask.with(app).permission(CONTACTS).rationale("names").withCallback(callback).request(true);
        PermissionRequestActivity screen = openRequestScreen();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work the button click posted, so the denial reaches the
        // callback before the check.
        ShadowLooper.idleMainLooper();
        assertEquals("[denied [" + CONTACTS + "]]", answers.toString());
        assertTrue(screen.isFinishing());
    }
}
