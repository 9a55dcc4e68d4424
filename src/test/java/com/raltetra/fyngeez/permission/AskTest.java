package com.raltetra.fyngeez.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

/** Runtime permission requests from the keyboard service's context (as EthiopicIME asks for contacts). */
@RunWith(RobolectricTestRunner.class)
public class AskTest {
    private static final String CONTACTS = "android.permission.READ_CONTACTS";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> granted = new ArrayList<>();
    private final List<String> denied = new ArrayList<>();

    private final Ask.Callback callback = new Ask.Callback() {
        @Override
        public void onGranted(List<String> permissions) {
            granted.addAll(permissions);
        }

        @Override
        public void onDenied(List<String> permissions) {
            denied.addAll(permissions);
        }
    };

    /** Starts the permission screen the request asked for. */
    private PermissionRequestActivity openRequestScreen() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionRequestActivity.class, started).setup().get();
    }

    @Test
    public void systemDialogAnswerReachesTheCallback() {
        FynGeezApp.getInstance().getAsk().forPermission(CONTACTS).withRationale("for names").withCallback(callback).request(false);
        assertTrue(granted.isEmpty());
        PermissionRequestActivity screen = openRequestScreen();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(CONTACTS, asked.requestedPermissions[0]);

        shadowOf(app).grantPermissions(CONTACTS);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CONTACTS, granted.get(0));
        assertTrue(denied.isEmpty());
        assertTrue(screen.isFinishing());

        granted.clear();                          // held now: answered at once, no screen
        while (shadowOf(app).getNextStartedActivity() != null) ; // the system dialog's intent
        Ask.from(app).forPermission(CONTACTS).withCallback(callback).request(true);
        assertEquals(CONTACTS, granted.get(0));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void declinedRationaleReportsDenied() {
        Ask.with(app).permission(CONTACTS).rationale("for names").withCallback(callback).request(true);
        PermissionRequestActivity screen = openRequestScreen();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(CONTACTS, denied.get(0));
        assertTrue(granted.isEmpty());
        assertTrue(screen.isFinishing());
    }
}
