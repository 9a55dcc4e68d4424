/*
 * Keeps one process-wide instance that stores two entries per download in the "downloads"
 * preferences: key:<key> holds the latest download id for that key, and attrs:<id> holds the
 * queued attributes as JSON plus download_key naming the key. enqueue writes both after
 * DownloadManager accepts the request, getStatus follows key to id to the DownloadManager row, and
 * onDownloadComplete removes them again. enqueue and onDownloadComplete share the instance lock,
 * so a key's mapping is not changed by both at once.
 */
package com.raltetra.fyngeez.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.raltetra.fyngeez.FynGeezApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Queues downloads with the system DownloadManager and remembers, across restarts, which
 * download id belongs to which key (e.g. "dictionary:language_name:am") and which attributes
 * (download_type, download_locale, ...) were queued with it. DownloadCompleteReceiver reads
 * them back when a download finishes.
 */
public class DownloadController {
    private static final String TAG = "DownloadController";
    private static final String PREFS = "downloads";
    private static final String KEY_PREFIX = "key:";
    private static final String ATTRS_PREFIX = "attrs:";
    private static final String ATTR_KEY = "download_key";

    /**
     * Created eagerly with the class, so every caller shares the same lock and completion time.
     */
    public static final DownloadController instance = new DownloadController();

    /**
     * Volatile because getLastCompletionTime reads it without the lock.
     */
    private volatile long lastCompletionTime = -1L;

    private DownloadController() {
    }

    private static Context context() {
        return FynGeezApp.getInstance();
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static DownloadManager manager() {
        return (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Queues the request unless a download for the same key is still pending, running or paused.
     */
    public synchronized void enqueue(String key, DownloadManager.Request request, Map<String, String> attributes) {
        // Only the latest id per key is checked; a successful or failed earlier download, or one
        // DownloadManager no longer knows (status 0), lets the key be queued again.
        int status = getStatus(key);
        if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
                || status == DownloadManager.STATUS_PAUSED) {
            return;
        }
        DownloadManager manager = manager();
        if (manager == null) {
            return;
        }
        long id = manager.enqueue(request);
        JSONObject json = new JSONObject();
        try {
            if (attributes != null) {
                for (Map.Entry<String, String> entry : attributes.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            // Written after the caller's attributes, so a caller's own download_key is overwritten
            // by the real key.
            json.put(ATTR_KEY, key);
        } catch (JSONException e) {
            Log.w(TAG, "Could not store the attributes of " + key, e);
        }
        // A new id replaces the key's earlier id, but the earlier id's attrs entry stays until
        // onDownloadComplete is called for it. apply writes asynchronously.
        prefs().edit().putLong(KEY_PREFIX + key, id).putString(ATTRS_PREFIX + id, json.toString()).apply();
    }

    /**
     * DownloadManager status of the latest download queued for the key; 0 when there is none.
     */
    public int getStatus(String key) {
        long id = prefs().getLong(KEY_PREFIX + key, -1L);
        // -1 marks a key with no stored id.
        return id == -1L ? 0 : getStatus(id);
    }

    /**
     * DownloadManager status of a download id; 0 when the download manager does not know it.
     */
    public int getStatus(long id) {
        DownloadManager manager = manager();
        if (manager == null) {
            return 0;
        }
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null) {
            return 0;
        }
        try {
            if (!cursor.moveToFirst()) {
                // An id DownloadManager has no row for reports 0, the same as a key never queued.
                return 0;
            }
            return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        } finally {
            cursor.close();
        }
    }

    /**
     * The attributes queued with the download, or null for a download not queued here.
     */
    public Map<String, String> getAttributes(long id) {
        String stored = prefs().getString(ATTRS_PREFIX + id, null);
        if (stored == null) {
            return null;
        }
        Map<String, String> attributes = new LinkedHashMap<>();
        try {
            JSONObject json = new JSONObject(stored);
            Iterator<String> names = json.keys();
            while (names.hasNext()) {
                String name = names.next();
                // Every value is read back as a string, whatever type the JSON holds.
                attributes.put(name, json.getString(name));
            }
        } catch (JSONException e) {
            Log.w(TAG, "Unreadable attributes for download " + id, e);
            // Unreadable JSON is treated like a download not queued here.
            return null;
        }
        return attributes;
    }

    /**
     * Called once a finished download was unpacked: forgets the download, so its key counts as
     * having none, and records the time for whoever waits for new files.
     */
    public synchronized void onDownloadComplete(long id) {
        Map<String, String> attributes = getAttributes(id);
        // One editor carries both removals, so they are applied together.
        SharedPreferences.Editor editor = prefs().edit().remove(ATTRS_PREFIX + id);
        if (attributes != null && attributes.get(ATTR_KEY) != null) {
            String key = KEY_PREFIX + attributes.get(ATTR_KEY);
            // The key mapping is removed only if it still names this id, so a newer download
            // queued for the same key keeps its entry.
            if (prefs().getLong(key, -1L) == id) {
                editor.remove(key);
            }
        }
        editor.apply();
        lastCompletionTime = System.currentTimeMillis();
    }

    /**
     * When a download last finished (System.currentTimeMillis), or -1 when none did since start.
     */
    public long getLastCompletionTime() {
        return lastCompletionTime;
    }
}
