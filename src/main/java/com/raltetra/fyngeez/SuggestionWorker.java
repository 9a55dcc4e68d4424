/*
 * Moves suggestion lookups, key sounds and key feedback off the caller's thread onto one
 * HandlerThread. Public methods only queue messages or runnables, and handleMessage dispatches
 * them. A suggestion request runs the IME's lookup on the worker, then queues the result again so
 * that showSuggestions passes it to the IME's uiHandler. updateSuggestionsFor cancels older queued
 * requests first, so fast typing computes only the latest word. release empties the queue and
 * keeps the thread, while quit ends the thread for good.
 */
package com.raltetra.fyngeez;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.List;

/**
 * Handler callback for EthiopicIME that runs suggestion and key work on its own
 * HandlerThread.<br/>
 * Provides several none-message methods for triggering actions on the message queue.<br/>
 * Suggestion lookups synchronize on {@link #lock}.
 */
public final class SuggestionWorker implements Handler.Callback {
    /**
     * Distinct "what" codes for the single handler; a new message type needs a value not already
     * used here.
     */
    private static final int MSG_PLAY_KEY_SOUND = 7368;
    private static final int MSG_KEY_FEEDBACK = 78632;
    private static final int MSG_SHOW_SUGGESTIONS = 825216;
    private static final int MSG_SUGGEST_WORDS = 8977216;

    /**
     * Package-visible; whoever holds it keeps a suggestion lookup from running for that time.
     */
    final Object lock = new Object();
    final EthiopicIME ime;
    private final Handler handler;

    public SuggestionWorker(EthiopicIME ime) {
        this.ime = ime;

        HandlerThread handlerThread = new HandlerThread(SuggestionWorker.class.getSimpleName());
        // The thread must be started before its looper exists; getLooper waits until it does.
        handlerThread.start();
        // Every message and posted runnable runs one at a time on this dedicated thread, not on
        // the caller's.
        handler = new Handler(handlerThread.getLooper(), this);
    }

    /**
     * Requests the word-suggestion for the given typed {@link WordComposer} to be posted
     * back to the IME.
     *
     * @param composer The typed composer up to now
     */
    private void postSuggestions(WordComposer composer) {
        // Suggestions are computed and queued while holding lock, so other code synchronizing on
        // it cannot interleave with a lookup.
        synchronized (lock) {
            if (ime != null) {
                // Runs on the worker thread, so a slow lookup delays any sounds and feedback
                // queued behind it.
                final List<CharSequence> suggestions = ime.getSuggestions(composer);
                // The result goes back through the same handler, after any messages already queued;
                // showSuggestions then hands it to the IME's main-thread handler.
                handler.obtainMessage(MSG_SHOW_SUGGESTIONS,
                        suggestions).sendToTarget();
            }
        }
    }

    /**
     * Tells the IME to refresh its composer and input
     */
    private void refreshInput() {
        // Input state is refreshed before the composer is read for the suggestion update.
        ime.updateInputState();
        ime.uiHandler.postSuggestionUpdate(ime.getComposer());
    }

    /**
     * Has the IME play the sound of the given key
     *
     * @param keyCode The keyCode of the pressed key
     * @see #MSG_PLAY_KEY_SOUND
     */
    private void playKeySound(int keyCode) {
        // Runs on the worker thread, in order with the other queued messages.
        ime.playKeySound(keyCode);
    }

    /**
     * Hands the given suggestion list to the IME's main-thread handler for display.
     */
    private void showSuggestions(List<CharSequence> words) {
        if (ime != null) {
            ime.uiHandler.deliverSuggestions(words);
        }
    }

    /**
     * Gives the IME's feedback for a key's pressed state
     *
     * @param pressed 1 for a pressed key, 0 for a released one
     * @see #MSG_KEY_FEEDBACK
     */
    private void giveKeyFeedback(int pressed) {
        // arg1 is 1 only when setPressed(true) sent the message.
        if (pressed == 1) {
            ime.emptyHook();
        } else {
            // The released state goes to uiHandler as an empty message with this code.
            ime.uiHandler.sendEmptyMessage(28737);
        }
    }

    /**
     * Shorthand method for making the handler remove any pending messages for composing a new
     * suggestions list for current composer in {@link EthiopicIME#getSuggestions(WordComposer)}.
     */
    public void cancel() {
        // Drops only suggestion requests still queued; one already running finishes and posts its
        // result.
        handler.removeMessages(MSG_SUGGEST_WORDS);
    }

    /**
     * Posts a dictionary load of the IME to the handler thread.
     */
    public void loadDictionary() {
        // Queued like the messages, so the load starts only after pending work and runs on the
        // worker thread; cancel does not drop it, but release does.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ime.loadDictionaryAsync();
            }
        });
    }

    /**
     * Shorthand method for refreshing the IME's suggestions and input.
     *
     * @see #refreshInput()
     */
    public void updateSuggestions() {
        // Posted as a runnable rather than a message code, so cancel leaves it queued.
        handler.post(() -> refreshInput());
    }

    /**
     * Enqueues a new message for playing the given key's sound on the IME.
     *
     * @param keyCode The keycode of the pressed key
     * @see #MSG_PLAY_KEY_SOUND
     */
    public void onKeyPressed(int keyCode) {
        // keyCode travels in arg1, and handleMessage reads it back from there.
        handler.obtainMessage(MSG_PLAY_KEY_SOUND, keyCode, 0).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PLAY_KEY_SOUND:
                playKeySound(msg.arg1);
                break;

            case MSG_SHOW_SUGGESTIONS:
                // A null list is passed through unchanged.
                if (msg.obj != null) {
                    // This cast is unchecked; only postSuggestions sends this message, always with
                    // a list of CharSequence.
                    showSuggestions((List<CharSequence>) msg.obj);
                } else {
                    showSuggestions(null);
                }
                break;

            case MSG_SUGGEST_WORDS:
                // Requests without a composer are ignored.
                if (msg.obj != null) {
                    postSuggestions((WordComposer) msg.obj);
                }
                break;

            case MSG_KEY_FEEDBACK:
                giveKeyFeedback(msg.arg1);
                break;

            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback as well.
        return false;
    }

    /**
     * Method for constructing a new message to request suggestions for the current word.
     *
     * @param currentComposer The current composer
     * @see #postSuggestions(WordComposer)
     */
    public void updateSuggestionsFor(WordComposer currentComposer) {
        // Keeps at most one queued suggestion request, the one for the latest composer.
        cancel();
        // The message holds the composer reference, so the lookup reads the composer as it is when
        // the message runs.
        handler.sendMessage(handler.obtainMessage(MSG_SUGGEST_WORDS, currentComposer));
    }

    /**
     * Posts a {@link #MSG_KEY_FEEDBACK} message with the given pressed state
     *
     * @param pressed TRUE for a pressed key, FALSE for a released one
     */
    public void setPressed(boolean pressed) {
        // The pressed state travels in arg1 as 1 or 0.
        handler.obtainMessage(MSG_KEY_FEEDBACK, pressed ? 1 : 0, 0).sendToTarget();
    }

    /**
     * Drops every queued request; one already running finishes. The worker stays usable, so a
     * later input can queue work again.
     */
    public void release() {
        // A null token matches every message and runnable on this handler, including loads and
        // refreshes.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Ends the worker's thread once the service is destroyed; the worker takes no work after it.
     */
    public void quit() {
        // quitSafely lets messages already due finish and drops later ones; anything sent after
        // this is not delivered.
        handler.getLooper().quitSafely();
    }
}
