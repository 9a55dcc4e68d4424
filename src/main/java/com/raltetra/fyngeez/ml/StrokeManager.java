/*
 * Turns the touch events forwarded by DrawingView into the strokes of an Ink. After a pause with
 * no new stroke, it has the recogniser for the active language read them. A stroke starts on down
 * and is added to the ink on up; the up also posts a delayed recognition, and the next down
 * removes it, so several strokes written in a row give one recognition. Recognition runs only
 * between startRecognition and stopRecognition, while enabled and with a language set. The first
 * candidate goes to the weakly held keyboard service, and then the recognised listener runs.
 */
package com.raltetra.fyngeez.ml;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.google.mlkit.vision.digitalink.DigitalInkRecognizer;
import com.google.mlkit.vision.digitalink.Ink;
import com.raltetra.fyngeez.EthiopicIME;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

/**
 * Collects the strokes drawn on the handwriting panel and hands them to the recogniser for the
 * active language once the writer pauses. The best candidate is committed through the keyboard
 * service, and the panel is told to clear its drawing.
 */
public class StrokeManager {
    private static final String TAG = "StrokeManager";
    /** Pause after the last stroke before the ink is recognised, in milliseconds. */
    private static final long RECOGNITION_DELAY = 1000L;

    /**
     * Told which handwriting languages have a recognition model on the device.
     */
    public interface StrokeListener {
        void onLanguagesDownloaded(Set<String> languages);
    }

    /**
     * Bound to the main looper, so the recognition task and the commit of results both run on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable recognizeTask = new Runnable() {
        @Override
        public void run() {
            recognize();
        }
    };
    /**
     * Weak, so this manager does not keep the service alive; once the service is gone, commit
     * drops the result.
     */
    private WeakReference<EthiopicIME> imeRef;
    private StrokeListener languagesListener;
    private Runnable recognizedListener;
    private boolean recognitionEnabled = true;
    /**
     * Set only by startRecognition and stopRecognition; while false, touches are ignored and
     * recognize returns at once.
     */
    private boolean running;
    private String languageTag;
    private DigitalInkRecognizer recognizer;
    private Ink.Builder inkBuilder = Ink.builder();
    private Ink.Stroke.Builder strokeBuilder;

    /**
     * The keyboard service that receives the recognised text.
     */
    public void attach(EthiopicIME ime) {
        imeRef = new WeakReference<>(ime);
    }

    /**
     * The listener is told right away which languages are available.
     */
    public void setLanguagesListener(StrokeListener listener) {
        languagesListener = listener;
        if (listener != null) {
            listener.onLanguagesDownloaded(DigitalInkRecognizer.getDownloadedLanguages());
        }
    }

    /**
     * Run after a recognised text was committed; the drawing view clears itself with it.
     */
    void setRecognizedListener(Runnable listener) {
        recognizedListener = listener;
    }

    public void setRecognitionEnabled(boolean enabled) {
        recognitionEnabled = enabled;
        if (!enabled) {
            // Only the pending recognition is dropped. Strokes collected so far stay and are read
            // after the next up once recognition is enabled again.
            handler.removeCallbacks(recognizeTask);
        }
    }

    public void startRecognition() {
        running = true;
        // Both start and stop drop any leftover ink, so strokes never carry over from one session
        // to the next.
        clear();
    }

    public void stopRecognition() {
        running = false;
        clear();
    }

    /**
     * Selects the recogniser for a language tag; null switches recognition off.
     */
    void setActiveLanguage(String tag) {
        // TextUtils.equals treats two nulls as equal, so a repeated null or the same tag keeps the
        // current client.
        if (TextUtils.equals(tag, languageTag)) {
            return;
        }
        // The old client is closed before it is replaced or dropped.
        if (recognizer != null) {
            recognizer.close();
        }
        languageTag = tag;
        recognizer = tag == null ? null : DigitalInkRecognizer.getClient(tag);
    }

    /**
     * Drops the strokes collected so far.
     */
    void clear() {
        handler.removeCallbacks(recognizeTask);
        inkBuilder = Ink.builder();
        strokeBuilder = null;
    }

    /**
     * Adds a touch event to the ink: a down starts a stroke, moves extend it (historical points
     * included) and an up ends it and schedules recognition.
     */
    boolean addNewTouchEvent(MotionEvent event) {
        if (!running) {
            return false;
        }
        // One timestamp per event: every point added from this event shares it, historical ones
        // included.
        long time = System.currentTimeMillis();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke cancels the recognition posted by the last up, so the ink keeps
                // growing while the writer continues.
                handler.removeCallbacks(recognizeTask);
                strokeBuilder = Ink.Stroke.builder();
                strokeBuilder.addPoint(Ink.Point.create(event.getX(), event.getY(), time));
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move or up without a preceding down, or after a cancel, is ignored.
                if (strokeBuilder == null) {
                    return false;
                }
                for (int i = 0; i < event.getHistorySize(); i++) {
                    strokeBuilder.addPoint(Ink.Point.create(event.getHistoricalX(i), event.getHistoricalY(i), time));
                }
                strokeBuilder.addPoint(Ink.Point.create(event.getX(), event.getY(), time));
                return true;
            case MotionEvent.ACTION_UP:
                if (strokeBuilder == null) {
                    return false;
                }
                strokeBuilder.addPoint(Ink.Point.create(event.getX(), event.getY(), time));
                inkBuilder.addStroke(strokeBuilder.build());
                strokeBuilder = null;
                if (recognitionEnabled) {
                    handler.postDelayed(recognizeTask, RECOGNITION_DELAY);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Only the unfinished stroke is dropped; strokes already in the ink and any
                // recognition already posted stay.
                strokeBuilder = null;
                return true;
            default:
                return false;
        }
    }

    private void recognize() {
        // Checked again when the task runs, because the state may have changed during the delay.
        if (!running || !recognitionEnabled || recognizer == null || inkBuilder.isEmpty()) {
            return;
        }
        Ink ink = inkBuilder.build();
        // The builder is emptied before the asynchronous call, so strokes drawn meanwhile form the
        // next ink instead of being read twice.
        inkBuilder = Ink.builder();
        recognizer.recognize(ink, new DigitalInkRecognizer.Callback() {
            @Override
            public void onResult(final List<String> candidates) {
                // Posted to the handler so the commit runs on the main thread, whatever thread
                // delivers the result.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        commit(candidates);
                    }
                });
            }

            @Override
            public void onError(Exception error) {
                // Only logged: the ink taken by recognize is not put back and the recognised
                // listener does not run, so the drawing stays on screen.
                Log.w(TAG, "Handwriting recognition failed: " + error.getMessage());
            }
        });
    }

    private void commit(List<String> candidates) {
        EthiopicIME ime = imeRef == null ? null : imeRef.get();
        if (candidates == null || candidates.isEmpty() || ime == null) {
            return;
        }
        // Only the first candidate is committed; the others are not used.
        ime.onTextCommit(candidates.get(0));
        if (recognizedListener != null) {
            recognizedListener.run();
        }
    }
}
