/*
 * Builds a permission request through fluent setters. request then checks which permissions are
 * missing and, if any are, starts PermissionRequestActivity with a fresh request id and every
 * requested permission. The callback waits in a static map under that id until the activity calls
 * deliver with the user's answer. deliver removes it and reports grants and denials separately.
 * When nothing is missing, the callback hears at once and no activity starts.
 */
package com.raltetra.fyngeez.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks the user for runtime permissions, optionally explaining why first, and reports which were
 * granted and which denied. It works from any Context (the keyboard service too): the system
 * dialog is shown by PermissionRequestActivity.
 * <p>
 * Two call shapes are in use and mean the same:
 * {@code Ask.from(c).forPermission(p).withRationale(r).withCallback(cb).request(b)} and
 * {@code Ask.with(c).permission(p).rationale(r).request(b)}.
 */
public class Ask {

    public interface Callback {
        void onGranted(List<String> permissions);

        void onDenied(List<String> permissions);
    }

    /** Callbacks of requests whose dialog is open, by request id. */
    private static final SparseArray<Callback> pending = new SparseArray<>();
    private static int nextRequestId = 1;

    private final Context context;
    /**
     * Never null: forPermission turns null into an empty array, and with that request does nothing
     * at all.
     */
    private String[] permissions = new String[0];
    private String rationale;
    private Callback callback;

    private Ask(Context context) {
        this.context = context;
    }

    public static Ask from(Context context) {
        return new Ask(context);
    }

    public static Ask with(Context context) {
        return from(context);
    }

    public Ask forPermission(String... permissions) {
        this.permissions = permissions != null ? permissions : new String[0];
        return this;
    }

    public Ask permission(String... permissions) {
        return forPermission(permissions);
    }

    public Ask withRationale(String rationale) {
        this.rationale = rationale;
        return this;
    }

    public Ask rationale(String rationale) {
        return withRationale(rationale);
    }

    public Ask withCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Requests the permissions not granted yet. If all are granted already the callback hears so
     * at once. With alwaysExplain the rationale is shown before the system dialog every time;
     * otherwise only when the system says an explanation is due (after an earlier refusal).
     */
    public void request(boolean alwaysExplain) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // When no permissions were asked for, nothing is reported.
            if (callback != null && permissions.length > 0) {
                callback.onGranted(new ArrayList<>(Arrays.asList(permissions)));
            }
            return;
        }
        int requestId;
        synchronized (pending) {
            // Ids start at 1 and grow by one for each request that opens the activity, so two open
            // requests never share a callback.
            requestId = nextRequestId++;
            // Without a callback nothing is stored, so deliver later finds nothing to call.
            if (callback != null) {
                pending.put(requestId, callback);
            }
        }
        Intent intent = new Intent(context, PermissionRequestActivity.class);
        intent.putExtra(PermissionRequestActivity.EXTRA_REQUEST_ID, requestId);
        // All requested permissions are sent, not only the missing ones; the answer then reports
        // each one by its current state.
        intent.putExtra(PermissionRequestActivity.EXTRA_PERMISSIONS, permissions);
        intent.putExtra(PermissionRequestActivity.EXTRA_RATIONALE, rationale);
        intent.putExtra(PermissionRequestActivity.EXTRA_ALWAYS_EXPLAIN, alwaysExplain);
        if (!(context instanceof Activity)) {
            // Starting an activity from a service or any other non-Activity context requires a new
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Called by PermissionRequestActivity once the user has answered. */
    static void deliver(int requestId, List<String> granted, List<String> denied) {
        Callback cb;
        synchronized (pending) {
            // Looked up and removed in one locked step, so a second deliver with the same id calls
            // nothing.
            cb = pending.get(requestId);
            pending.remove(requestId);
        }
        if (cb == null) {
            return;
        }
        // A mixed answer calls both methods, onGranted first; an empty list is not reported.
        if (!granted.isEmpty()) {
            cb.onGranted(granted);
        }
        if (!denied.isEmpty()) {
            cb.onDenied(denied);
        }
    }
}
