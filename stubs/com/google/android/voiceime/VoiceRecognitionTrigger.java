// Stand-in for com.google.android.voiceime.VoiceRecognitionTrigger (the voiceime library is not
// served here). Plain stand-in: it behaves as on a device with no voice recogniser installed, so
// the keyboard hides its voice key and a start request does nothing.
package com.google.android.voiceime;

import android.inputmethodservice.InputMethodService;
import android.util.Log;

/**
 * The service goes unused here, whereas the library uses it to switch to a voice keyboard or start
 * recognition.
 */
public class VoiceRecognitionTrigger {
    private static final String TAG = "VoiceRecognitionTrigger";

    private final InputMethodService inputMethodService;

    public VoiceRecognitionTrigger(InputMethodService inputMethodService) {
        this.inputMethodService = inputMethodService;
    }

    /** No recogniser is installed. */
    public boolean isInstalled() {
        return false;
    }

    /** Nothing to start without a recogniser. */
    public void startVoiceRecognition(String language) {
        Log.i(TAG, "No voice recogniser installed; voice input for " + language + " is not available.");
    }

    /** Called when the input view starts; there are no pending results to deliver. */
    public void onStartInputView() {
    }
}
