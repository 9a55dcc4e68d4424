/*
 * Renders a keyboard preview for one skin, saves it as a JPEG at quality 75 to the skin's preview
 * file, then tells PreviewManager it is ready for the given index. The skin is applied to the
 * view, the keyboard gets new metrics and is rebuilt, and only then is the bitmap drawn, so the
 * image shows this skin. After rendering, the bitmap is recycled on every path, including a
 * rethrown error.
 */
package com.raltetra.fyngeez.utils;

import android.graphics.Bitmap;

import com.raltetra.fyngeez.skins.PreviewManager;
import com.raltetra.fyngeez.ui.KeyboardMetrics;
import com.raltetra.fyngeez.ui.KeyboardViewBase;
import com.raltetra.fyngeez.ui.Skin;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PreviewSaveTask implements Runnable {

    private final int index;
    private final Skin skin;
    private KeyboardViewBase view;

    public PreviewSaveTask(Skin skin, int index, KeyboardViewBase view) {
        this.index = index;
        this.skin = skin;
        this.view = view;
    }

    private void refreshKeyboard() {
        view.getKeyboard().build();
    }

    public void run() {
        // A null skin or view ends the task with no file and no notification.
        if (skin == null || this.view == null) {
            return;
        }
        this.view.setSkin(skin);
        // Without a keyboard the skin is still applied and rendered, but no metrics are set and
        // nothing is rebuilt.
        if (this.view.getKeyboard() != null) {
            this.view.getKeyboard().metrics = new KeyboardMetrics(720, 480, skin);
            // The keys are rebuilt here, before renderPreview below draws the view.
            refreshKeyboard();
        }
        Bitmap bitmap = ColorUtils.renderPreview(this.view, skin);

        try {
            try (FileOutputStream fileOutputStream = new FileOutputStream(skin.previewFile().getAbsoluteFile())) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                // Sent only after the file is flushed and closed, so a reader finds the whole
                // image; on an IO error no notification is sent.
                PreviewManager.getInstance().notifyPreviewReady(skin, index);
                bitmap.recycle();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        } catch (Throwable th) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            throw th;
        }
    }
}
