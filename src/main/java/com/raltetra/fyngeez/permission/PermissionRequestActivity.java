/*
 * Reads the request id, permissions, rationale and flag from the intent that Ask built. It may
 * show the rationale in a dialog, and then asks the system for the permissions. However it ends,
 * with the user dismissing the rationale or the system returning its result, deliverCurrentState
 * reads each permission's actual state, passes the two lists to Ask.deliver and finishes. The
 * delivered flag allows at most one report per instance.
 */
package com.raltetra.fyngeez.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.raltetra.fyngeez.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Invisible screen that shows Ask's rationale and the system permission dialog, then hands the
 * answer back to Ask and closes.
 */
public class PermissionRequestActivity extends Activity {
    static final String EXTRA_REQUEST_ID = "com.raltetra.fyngeez.permission.REQUEST_ID";
    static final String EXTRA_PERMISSIONS = "com.raltetra.fyngeez.permission.PERMISSIONS";
    static final String EXTRA_RATIONALE = "com.raltetra.fyngeez.permission.RATIONALE";
    static final String EXTRA_ALWAYS_EXPLAIN = "com.raltetra.fyngeez.permission.ALWAYS_EXPLAIN";
    /**
     * Result code matched in onRequestPermissionsResult; results carrying any other code are
     * ignored.
     */
    private static final int REQUEST_CODE = 42;

    private int requestId;
    private String[] permissions;
    private boolean delivered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default 0 is never issued by Ask, whose ids start at 1, so a missing id leaves
        // deliver with no callback to find.
        requestId = getIntent().getIntExtra(EXTRA_REQUEST_ID, 0);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions == null) {
            permissions = new String[0];
        }
        if (savedInstanceState != null) {
            // Recreated while the system dialog is open; its answer still arrives here.
            return;
        }
        String rationale = getIntent().getStringExtra(EXTRA_RATIONALE);
        boolean alwaysExplain = getIntent().getBooleanExtra(EXTRA_ALWAYS_EXPLAIN, false);
        boolean explain = false;
        // An empty or missing rationale never shows the dialog, even with alwaysExplain set.
        if (!TextUtils.isEmpty(rationale)) {
            explain = alwaysExplain;
            for (String permission : permissions) {
                // One permission the system wants explained is enough to show the dialog; later
                // ones cannot turn it off.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    explain = true;
                }
            }
        }
        if (explain) {
            new AlertDialog.Builder(this)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.ask_continue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            askSystem();
                        }
                    })
                    .setNegativeButton(R.string.ask_not_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling sends the negative button to the same cancel listener
                            // that a back press reaches, so both paths report the same way.
                            dialog.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Reports the current state without asking the system, so permissions
                            // granted earlier count as granted and the rest as denied.
                            deliverCurrentState();
                        }
                    })
                    .show();
        } else {
            askSystem();
        }
    }

    private void askSystem() {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is not used; deliverCurrentState reads each permission's state again.
        if (requestCode == REQUEST_CODE) {
            deliverCurrentState();
        }
    }

    /** Reports each requested permission as granted or denied by its current state. */
    private void deliverCurrentState() {
        // Reports at most once per instance, whichever path calls first.
        if (delivered) {
            return;
        }
        delivered = true;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        Ask.deliver(requestId, granted, denied);
        // Once the answer is reported the screen has no more work, so it closes.
        finish();
    }
}
