// Stand-in for an obfuscated ML Kit digital-ink internal, com.google.mlkit.vision.digitalink.f_2
// (ML Kit is not served here). The app calls f_2.a().b() once at start-up to warm up handwriting
// recognition; this stand-in only records that the start-up ran, no model is loaded.
package com.google.mlkit.vision.digitalink;

public final class f_2 {
    private static final f_2 INSTANCE = new f_2();
    private volatile boolean started;

    private f_2() {
    }

    /** The shared instance. */
    public static f_2 a() {
        return INSTANCE;
    }

    /** Start-up call; safe to repeat. */
    public void b() {
        started = true;
    }
}
