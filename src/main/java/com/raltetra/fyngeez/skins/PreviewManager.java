/*
 * Renders skin preview images off the UI thread for a single registered SkinListAdapter, through a
 * lazily created process-wide instance. requestPreview reports at once when the preview file
 * already exists. Otherwise it queues a PreviewSaveTask on a one-thread executor and hands it the
 * one shared keyboard view. pendingRenders, keyed by skin gid, keeps a second task for the same
 * skin from being queued while one is outstanding. notifyPreviewReady clears that mark and has the
 * adapter refresh the row. setAdapter must run first, because requestPreview ignores every call
 * while no adapter is set.
 */
package com.raltetra.fyngeez.skins;

import android.view.ViewGroup;

import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.layout.GeezKeyboard;
import com.raltetra.fyngeez.ui.KeyboardMetrics;
import com.raltetra.fyngeez.ui.KeyboardViewBase;
import com.raltetra.fyngeez.ui.ResizableKeyboardView;
import com.raltetra.fyngeez.ui.Skin;
import com.raltetra.fyngeez.utils.PreviewSaveTask;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreviewManager {

    private static PreviewManager instance;
    /**
     * Built once in the constructor; every queued task receives this same instance.
     */
    private static KeyboardViewBase sharedKeyboardView;

    /**
     * One worker thread runs the render tasks in order, so the shared keyboard view is never drawn
     * by two tasks at once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private SkinListAdapter skinAdapter;
    private final int keyboardHeight = 732;
    /**
     * Maps a gid to true while a render for that skin is queued or running. Every access locks on
     * the map itself.
     */
    private HashMap<String, Boolean> pendingRenders = new HashMap<>();

    //shared keyboard view that is used for rendering preview
    private KeyboardViewBase createKeyboard() {
        ResizableKeyboardView reusableKB = new ResizableKeyboardView(FynGeezApp.getInstance());
        // The 720 by 480 layout size matches the KeyboardMetrics given to the keyboard below.
        reusableKB.setLayoutParams(new ViewGroup.LayoutParams(720, 480));

        GeezKeyboard kb = new GeezKeyboard("am", false, new KeyboardMetrics(720, 480, new Skin()));
        reusableKB.setKeyBoard(kb);
        return reusableKB;
    }

    private PreviewManager() {
        super();
        sharedKeyboardView = createKeyboard();

    }

    public static PreviewManager getInstance() {
        if (instance == null) {
            instance = new PreviewManager();
        }
        return instance;
    }

    public void notifyPreviewReady(Skin skin, int position) {
        // The render for this skin is over, so a later request may queue a new one.
        synchronized (pendingRenders) {
            pendingRenders.remove(skin.gid());
        }
        if (skinAdapter != null) {
            skinAdapter.refreshOnUiThread(skin, position);
        }
    }

    public void requestPreview(Skin skin, File saveFile, int position) {
        if (skin != null && skinAdapter != null) {
            // An existing preview skips rendering and goes straight to the refresh path.
            if (skin.previewFile().getAbsoluteFile().exists()) {
                notifyPreviewReady(skin, position);
                return;
            }
            Boolean pending;
            synchronized (pendingRenders) {
                pending = pendingRenders.put(skin.gid(), true);
            }
            // put returns the previous value. The first request for a gid gets null and queues a
            // task; a repeat made before notifyPreviewReady removes the entry gets true and is
            // dropped.
            if (pending == null || pending != true) {
                //if not already in progress
                executor.execute(new PreviewSaveTask(skin, position, sharedKeyboardView));

            }
        }
    }

    public void setAdapter(SkinListAdapter skinAdapter) {
        this.skinAdapter = skinAdapter;
    }
}
