// Stand-in for ML Kit's digital-ink recogniser (com.google.mlkit.vision.digitalink; ML Kit is
// not served here). Plain stand-in: no recognition model is installed, so no language counts as
// downloaded and every recognition request reports that no model is available.
package com.google.mlkit.vision.digitalink;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * recognize calls onError synchronously, whereas ML Kit's recogniser returns a Task that completes
 * later.
 */
public final class DigitalInkRecognizer {
    /** Receives the outcome of one recognition request. */
    public interface Callback {
        /** Candidate texts, best first. */
        void onResult(List<String> candidates);

        void onError(Exception error);
    }

    private final String languageTag;

    private DigitalInkRecognizer(String languageTag) {
        this.languageTag = languageTag;
    }

    /** A recogniser for a BCP-47 language tag such as "am" or "en-US". */
    public static DigitalInkRecognizer getClient(String languageTag) {
        return new DigitalInkRecognizer(languageTag);
    }

    /** Language tags whose models are on the device: none here. */
    public static Set<String> getDownloadedLanguages() {
        return Collections.emptySet();
    }

    public void recognize(Ink ink, Callback callback) {
        callback.onError(new IllegalStateException("No handwriting model installed for " + languageTag));
    }

    public void close() {
    }
}
