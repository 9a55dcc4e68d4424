/*
 * Keeps one process-wide typing state in static fields that the service updates as input arrives
 * and reads before it acts. newSession sets whether prediction is on. typedCharacter,
 * acceptedTyped and acceptedSuggestion move the state forward, and backspace both moves it and
 * returns the result for the caller to act on. With prediction off, every transition ends in
 * UNKNOWN. Because the fields are static, every editor and keyboard view shares the same state.
 */
package com.raltetra.fyngeez;

/**
 * Typing-state machine of the keyboard service. It follows one word from its first letter
 * through its commit: typed as is or auto-corrected, picked from the candidate strip, and the
 * separator typed after it. A backspace right after an accepted word gives UNDO_COMMIT, which the
 * service answers by putting the typed word back as the composing word.
 */
public class TextEntryState {

    public enum State {
        /** Prediction is off for this session, so no word is followed. */
        UNKNOWN,
        /** Ready for a new word. */
        START,
        /** A word is being composed. */
        IN_WORD,
        /** The composing word was committed by a separator, possibly auto-corrected. */
        ACCEPTED_DEFAULT,
        /** A word was picked from the candidate strip. */
        PICKED_SUGGESTION,
        SPACE_AFTER_ACCEPTED,
        PUNCTUATION_AFTER_ACCEPTED,
        SPACE_AFTER_PICKED,
        PUNCTUATION_AFTER_WORD,
        /** Backspace right after an accepted word: the commit can be undone. */
        UNDO_COMMIT
    }

    /**
     * Shared by the whole process; it is UNKNOWN until the first newSession.
     */
    private static State state = State.UNKNOWN;
    /**
     * Chosen per session; every transition checks it, so with prediction off the state falls back
     * to UNKNOWN.
     */
    private static boolean predictionOn;

    private TextEntryState() {
    }

    /**
     * Starts a new session, at the start of a field or after a word was abandoned.
     */
    public static void newSession(boolean prediction) {
        predictionOn = prediction;
        state = prediction ? State.START : State.UNKNOWN;
    }

    /**
     * A letter (isSeparator false) continues or starts the word when prediction is on. A separator
     * ends it and records what came before, so that a following backspace can undo the commit.
     */
    public static void typedCharacter(char c, boolean isSeparator) {
        if (!isSeparator) {
            // A letter always means a word is in progress, even right after a commit, so it closes
            // the undo window.
            state = predictionOn ? State.IN_WORD : State.UNKNOWN;
            return;
        }
        boolean space = c == ' ';
        // Only the two accepted states remember what followed them. For example, ACCEPTED_DEFAULT
        // then ' ' gives SPACE_AFTER_ACCEPTED, and a following '.' gives START.
        switch (state) {
            case ACCEPTED_DEFAULT:
                state = space ? State.SPACE_AFTER_ACCEPTED : State.PUNCTUATION_AFTER_ACCEPTED;
                break;
            case PICKED_SUGGESTION:
                state = space ? State.SPACE_AFTER_PICKED : State.PUNCTUATION_AFTER_WORD;
                break;
            // A separator while IN_WORD also lands here and gives START rather than an accepted
            // state; only acceptedTyped or acceptedSuggestion records a commit.
            default:
                state = predictionOn ? State.START : State.UNKNOWN;
                break;
        }
    }

    /**
     * The composing word (or committed text) was accepted as the default.
     */
    public static void acceptedTyped(CharSequence typedWord) {
        // typedWord is not kept; only the state changes.
        state = predictionOn ? State.ACCEPTED_DEFAULT : State.UNKNOWN;
    }

    /**
     * A candidate was picked for the typed word.
     */
    public static void acceptedSuggestion(CharSequence typedWord, CharSequence pickedWord) {
        state = predictionOn ? State.PICKED_SUGGESTION : State.UNKNOWN;
    }

    /**
     * Right after an accepted word (and at most one separator) the result is UNDO_COMMIT. A second
     * backspace in UNDO_COMMIT, the one the undo itself makes, returns to the restored word.
     */
    public static State backspace() {
        // For example, acceptedTyped, then a space, then backspace gives UNDO_COMMIT, and the next
        // backspace gives IN_WORD. A picked suggestion followed by a space gives START instead,
        // with no undo.
        switch (state) {
            case ACCEPTED_DEFAULT:
            case SPACE_AFTER_ACCEPTED:
            case PUNCTUATION_AFTER_ACCEPTED:
                state = State.UNDO_COMMIT;
                break;
            case UNDO_COMMIT:
            case IN_WORD:
                state = predictionOn ? State.IN_WORD : State.UNKNOWN;
                break;
            // With prediction off the state stays UNKNOWN.
            case UNKNOWN:
                break;
            default:
                state = predictionOn ? State.START : State.UNKNOWN;
                break;
        }
        return state;
    }

    public static State getState() {
        return state;
    }

    public static boolean isPredicting() {
        return state == State.IN_WORD;
    }

    /**
     * No word is being composed, so the next letter starts a new one.
     */
    public static boolean isReadyForNewWord() {
        return state != State.IN_WORD;
    }

    /**
     * True while an undo of the last commit is possible; it depends on the cursor staying where
     * the commit left it.
     */
    public static boolean isPositionSensitive() {
        // The picked states are left out, matching backspace, which offers no undo for them.
        return state == State.ACCEPTED_DEFAULT || state == State.SPACE_AFTER_ACCEPTED
                || state == State.PUNCTUATION_AFTER_ACCEPTED || state == State.UNDO_COMMIT;
    }
}
