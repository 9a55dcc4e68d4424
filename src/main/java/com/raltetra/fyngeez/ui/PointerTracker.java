/*
 * Follows one touch pointer over a keyboard's keys and turns its down, move, up and cancel events
 * into key highlights, long-press and repeat scheduling, key presses, and gesture (batch) typing.
 * onTouchEvent routes each action to onDown, onMove, onUp or cancelInput. KeyState holds the key
 * index and coordinates the pointer is committed to, and processMove and onUp compare new
 * positions against it using the hysteresis distance. setKeys must run before moves and ups are
 * judged, because withinHysteresis throws until the keys and hysteresis are set. When gesture
 * typing applies at down, points flow into BatchInput and BatchRecorder; BatchInput calls back
 * onBatchStart and onBatchEnd, and onBatchEnd turns the trail into text. The gesture flags and the
 * threshold are static, so they are shared by every tracker.
 */
package com.raltetra.fyngeez.ui;

import android.content.res.TypedArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.exception.Logger;
import com.raltetra.fyngeez.gesture.BatchInput;
import com.raltetra.fyngeez.gesture.BatchRecorder;
import com.raltetra.fyngeez.gesture.BatchSettings;
import com.raltetra.fyngeez.gesture.GestureState;
import com.raltetra.fyngeez.gesture.PointerSettings;
import com.raltetra.fyngeez.utils.PointBuffer;

public class PointerTracker implements BatchInput.BatchListener {

    /**
     * Callbacks through which the tracker asks its view to update tracking, highlighting, press
     * state and key redraws.
     */
    interface TrackerListener {
        void onTrackingChanged(PointerTracker tracker, boolean z);

        void onKeyIndexChanged(int keyIndex, PointerTracker tracker);

        void onKeyStateChanged(int keyIndex, PointerTracker tracker, boolean pressed);

        void onKeyHeld(Key key);

        void invalidateKey(Key key);
    }

    /**
     * Separates a looked-up position from the committed key. Every lookup records lastX and lastY,
     * but only setKey changes keyIndex, x and y.
     */
    private static class KeyState {
        private final Keyboard keyboard;
        private int lastX;
        private int lastY;
        private int keyIndex = -1;
        private int x;
        private int y;

        KeyState(Keyboard keyboard) {
            this.keyboard = keyboard;
        }

        /**
         * Records the coordinates even when the result is not committed, so getLastX and getLastY
         * follow the most recent lookup rather than the committed key.
         */
        private int lookupKey(int keyX, int keyY) {
            this.lastX = keyX;
            this.lastY = keyY;
            return this.keyboard.findNearestKey(keyX, keyY, null);
        }

        int getKeyIndex() {
            return this.keyIndex;
        }

        int getX() {
            return this.x;
        }

        int getY() {
            return this.y;
        }

        int getLastXCoord() {
            return this.lastX;
        }

        int getLastYCoord() {
            return this.lastY;
        }

        /**
         * Looks up the key and commits it in one step; onDown uses this to anchor the pointer to
         * the key under the finger.
         */
        int updateKey(int keyX, int keyY) {
            return setKey(lookupKey(keyX, keyY), keyX, keyY);
        }

        int lookupKeyAt(int keyX, int keyY) {
            return lookupKey(keyX, keyY);
        }

        /**
         * Returns the index it stores, so updateKey can pass the committed index straight back.
         */
        int setKey(int keyIndex, int keyX, int keyY) {
            this.keyIndex = keyIndex;
            this.x = keyX;
            this.y = keyY;
            return keyIndex;
        }

        int lookupKeyForUp(int keyX, int keyY) {
            return lookupKey(keyX, keyY);
        }
    }

    /**
     * Values read once from the attribute array at construction. Each uses a default of 0, or
     * false, when its attribute is absent.
     */
    static final class KeyAttributes {
        public final int keyHeight;
        public final int keyType;
        public final int keyWidth;
        public final int keyX;
        public final int keyY;
        public final int repeatMode;
        public final boolean supportsGestures;

        public KeyAttributes(TypedArray keyAttr) {
                supportsGestures = keyAttr.getBoolean(45, false);
                keyType = keyAttr.getInt(62, 0);
                keyHeight = keyAttr.getDimensionPixelSize(61, 0);
                repeatMode = keyAttr.getInt(60, 0);
                keyWidth = keyAttr.getInt(44, 0);
                keyX = keyAttr.getInt(43, 0);
                keyY = keyAttr.getInt(52, 0);
        }
    }

    static class PressedKeyHolder {
        /**
         * -1 means no key has been pressed yet. pressKey sets this and resetState clears it, and
         * handleMultiTap compares against it to detect a repeated tap on the same key. The holder
         * comes in through the constructor, so it may be shared.
         */
        int lastKey = -1;
    }

    /**
     * Static, so every tracker reads the same flags. initBatchState resets them on each
     * construction: input enabled, preview and trail disabled.
     */
    private static GestureState gestureState = new GestureState();

    /**
     * Static and shared. BatchInput receives it at construction and again on each down.
     * buildBatchText treats a point as isolated when it lies within half of it from a key's
     * centre, so 100 gives a radius of 50.
     */
    private static int threshold = 100;

    private int currentKeyIndex = -1;
    private boolean batchPending = false;
    private boolean batchInProgress = false;
    private String logTag = "PointerTracker";
    private boolean aborted = false;

    private long eventTime;
    private int downX;
    private int downY;

    private KeyboardViewBase.GeezKeyListener listener;
    private boolean longPressFired;
    public final int pointerId;

    private final PointerSettings inputSettings;
    private final BatchSettings tapSettings;
    private final BatchRecorder batchRecorder;
    private BatchInput batchInput;

    private long lastKeyTime;

    private int repeatIndex;
    private boolean keysChanged;
    private boolean multiTapActive;
    private boolean ignoreEvents;

    private final KeyboardViewBase.KeyRepeatHandler viewCallback;
    private final TrackerListener trackerListener;
    private final int longPressTimeout;
    private final int repeatDelay;
    private final int doubleTapWindow;
    private final KeyAttributes keyAttributes;
    private final Keyboard keyboard;
    private final KeyState keyStateTracker;
    private final PressedKeyHolder pressedKey;
    private int hysteresis = -1;
    private KeyboardLayout gestureListener;
    private Key[] keys;
    private boolean suspended;

    /**
     * Passing a null listener, handler or keyboard throws a NullPointerException, because a null
     * reference is thrown. The settings objects are built from attrs before batchRecorder and
     * batchInput, which depend on them. resetState runs last so that multi-tap tracking starts
     * empty.
     */
    PointerTracker(int id, KeyboardViewBase.KeyRepeatHandler keyRepeatHandler, Keyboard keyboard,
                   TrackerListener trackerListener, PressedKeyHolder pressedKeyHolder, TypedArray attrs) {
        if (trackerListener == null || keyRepeatHandler == null || keyboard == null) {
            throw null;
        }
        this.pressedKey = pressedKeyHolder;
        this.pointerId = id;
        this.trackerListener = trackerListener;
        this.viewCallback = keyRepeatHandler;
        this.keyboard = keyboard;
        this.keyStateTracker = new KeyState(this.keyboard);
        this.repeatDelay = 500;
        // Uses 80% of the system long-press timeout; a timeout of 500 ms gives 400 ms.
        this.longPressTimeout = (int) (((float) ViewConfiguration.getLongPressTimeout()) * 80.0f / 100.0f);
        this.doubleTapWindow = 500;
        this.keyAttributes = new KeyAttributes(attrs);
        this.inputSettings = new PointerSettings(attrs);
        this.tapSettings = new BatchSettings(attrs);
        this.batchRecorder = new BatchRecorder(this.tapSettings);
        this.batchInput = new BatchInput(id, this.inputSettings);
        // The scale is truncated by the int cast, so 2.75 becomes 2.
        this.batchInput.setThresholdAndScale(threshold, (int) FynGeezApp.getInstance().getScale());

        initBatchState();

        resetState();
    }

    /**
     * Compares the key under the new point with the committed key. Entering a key from no key
     * commits it and starts the timer. Moving to another key beyond the hysteresis distance sends
     * a key-up for the old key, resets multi-tap state, commits the new key and starts the timer.
     * Leaving every key beyond hysteresis releases the old key and commits the invalid index. A
     * move that stays within hysteresis commits nothing.
     */
    private void processMove(int moveX, int moveY, long moveTime) {
        int oldKeyIndex;
        int keyIndex;

        // Set by cancelInput or ignoreRemainingEvents, and cleared only by the next onDown.
        if (this.ignoreEvents) {
            return;
        }
        KeyState keyState = this.keyStateTracker;
        oldKeyIndex = keyState.getKeyIndex();
        keyIndex = keyState.lookupKeyAt(moveX, moveY);
        // Any change of key cancels a pending long press or repeat, so neither fires on a key the
        // finger has left.
        if (keyIndex != oldKeyIndex) {
            this.viewCallback.cancelLongPress();
            this.viewCallback.cancelRepeat();
        }
        Key oldKey = getKey(oldKeyIndex);
        if (gestureState.isGestureInputEnabled()) {
            processBatch(moveX, moveY, moveTime, true, getKey(keyIndex));
            // While a gesture may still form, no key transitions happen: the old key is only
            // un-highlighted, and the move ends here.
            if (this.batchPending) {
                if (oldKey != null) {
                    oldKey.pressed = false;
                    this.trackerListener.invalidateKey(oldKey);
                    this.trackerListener.onKeyStateChanged(oldKeyIndex, this, false);
                }
                return;
            }
        }
        if (isValidKeyIndex(keyIndex)) {
            if (oldKey == null) {
                if (this.listener != null) {
                    getKey(keyIndex);
                    // keysChanged is set by setKeys, so if the keys were replaced, the index is
                    // looked up again against the new array before it is committed.
                    if (this.keysChanged) {
                        this.keysChanged = false;
                        keyIndex = keyState.lookupKeyAt(moveX, moveY);
                    }
                }
                keyState.setKey(keyIndex, moveX, moveY);
                notifyPress(keyIndex);
            } else if (!withinHysteresis(moveX, moveY, keyIndex)) {
                if (this.listener != null) {
                    oldKey.locked = false;
                    this.listener.onKeyUp2(oldKey.getCode());
                }
                resetState();
                if (this.listener != null) {
                    getKey(keyIndex);
                    if (this.keysChanged) {
                        this.keysChanged = false;
                        keyIndex = keyState.lookupKeyAt(moveX, moveY);
                    }
                }
                keyState.setKey(keyIndex, moveX, moveY);
                notifyPress(keyIndex);
                if (oldKeyIndex != keyIndex) {
                    this.trackerListener.onKeyStateChanged(oldKeyIndex, this, true);
                }
            }
        } else if (oldKey == null || withinHysteresis(moveX, moveY, keyIndex)) {
        } else {
            // Reached only when the pointer is off every key and beyond hysteresis of the held
            // key. The held key is released, and the invalid index is committed so that a later
            // move onto a key counts as a fresh entry.
            if (this.listener != null) {
                this.listener.onKeyUp2(oldKey.getCode());
            }
            resetState();
            keyState.setKey(keyIndex, moveX, moveY);
            this.viewCallback.cancelRepeat();
            this.viewCallback.cancelLongPress();
            if (oldKeyIndex != keyIndex) {
                this.trackerListener.onKeyStateChanged(oldKeyIndex, this, true);
            }
        }
        // Uses the committed index, so a move absorbed by hysteresis leaves the highlight on the
        // old key.
        if (oldKeyIndex != keyIndex) {
            setCurrentKey(keyState.getKeyIndex());
        }
    }

    /**
     * Clear pending and multi-tap state.
     */
    private void resetState() {
        // -1 never matches a valid index, so the next down is treated as a fresh tap by
        // handleMultiTap.
        this.pressedKey.lastKey = -1;
        this.repeatIndex = 0;
        this.lastKeyTime = -1;
        this.multiTapActive = false;
    }

    /**
     * Cancel and finish notifications from BatchInput need no action here.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onFinish() {
    }

    /**
     * Changes the value for every tracker. buildBatchText uses it at once, and BatchInput receives
     * it on the next onDown.
     */
    public static void setThreshold(int autoThreshold) {
        threshold = autoThreshold;
    }

    /**
     * Reports tracking with false unless suspended. It runs on each batch update while a gesture
     * is in progress, and again at up.
     */
    private void dispatchBatch() {
        if (this.suspended) {
            return;
        }
        this.trackerListener.onTrackingChanged(this, false);
    }

    /**
     * Redraws the highlight before telling the listener, so the listener sees the key states
     * already updated.
     */
    private void setCurrentKey(int keyIndex) {
        updateKeyHighlight(keyIndex);
        this.trackerListener.onKeyIndexChanged(keyIndex, this);
    }

    /**
     * Schedules the repeat handler with the long-press timeout, unless a gesture is in progress,
     * so swipes never trigger key repeat.
     */
    private void notifyPress(int keyIndex) {
        if (!this.batchInProgress && this.viewCallback != null) {
            this.viewCallback.startRepeat(this.longPressTimeout, keyIndex, this);
        }
    }

    private static void initBatchState() {
        gestureState.setGestureInputEnabled(true);
        gestureState.setGesturePreviewEnabled(false);
        gestureState.setGestureTrailEnabled(false);
    }

    /**
     * Does nothing while events are ignored; in that case currentKeyIndex is left unchanged too.
     * Passing -1 only clears the old highlight.
     */
    private void updateKeyHighlight(int keyIndex) {
        int oldKeyIndex;

        if (this.ignoreEvents) {
            return;
        }

        oldKeyIndex = this.currentKeyIndex;
        this.currentKeyIndex = keyIndex;

        if (keyIndex == oldKeyIndex) {
            return;
        }

        if (isValidKeyIndex(oldKeyIndex)) {
            Key oldKey = this.keys[oldKeyIndex];
            if (oldKey != null) {
                oldKey.pressed = false;
                this.trackerListener.invalidateKey(oldKey);
                this.trackerListener.onKeyStateChanged(oldKeyIndex, this, true);
            }
        }

        if (isValidKeyIndex(keyIndex)) {
            Key newKey = this.keys[keyIndex];
            if (newKey != null) {
                newKey.pressed = true;
                this.trackerListener.invalidateKey(newKey);
            }
        }
    }

    private void clearPending() {
    }

    /**
     * batchInProgress is cleared before cancelInput runs. cancelInput calls cancelBatch again, and
     * that nested call returns at the check below instead of recursing.
     */
    private void cancelBatch() {

        clearPending();
        this.batchPending = false;

        if (!this.batchInProgress) {
            return;
        }

        this.batchInProgress = false;
        Logger.debug(this.logTag, String.format("[%d] onCancelBatchInput", Integer.valueOf(this.pointerId)));
        cancelInput();
    }

    /**
     * A tap counts as repeated when it hits the same key as the last press within doubleTapWindow
     * ms (500). For keys with a label of at most one character, only a non-repeated tap resets
     * state. For longer labels, the first tap sets repeatIndex to -1, and each repeat advances it
     * modulo the label length: with 3 characters it goes -1, 0, 1, 2, 0.
     */
    private void handleMultiTap(long tapTime, int keyIndex) {
        int sameAsLastKey;
        Key key = getKey(keyIndex);
        if (key == null) {
            return;
        }
        if (tapTime < this.lastKeyTime + this.doubleTapWindow && keyIndex == this.pressedKey.lastKey) {
            sameAsLastKey = 1;
        } else {
            sameAsLastKey = 0;
        }
        if (key.getLabelLength() <= 1) {
            if (sameAsLastKey == 0) {
                resetState();
                return;
            }
            return;
        }
        this.multiTapActive = true;
        if (sameAsLastKey != 0) {
            this.repeatIndex = (this.repeatIndex + 1) % key.getLabelLength();
        } else {
            this.repeatIndex = -1;
        }
    }

    /**
     * The first key is always appended. Non-isolated keys are always appended. Isolated keys are
     * appended only when they differ from the last character and are letters, so passing through
     * the same key twice in a row adds it once. Codes are cast to char, keeping the low 16 bits.
     */
    private void appendBatchKey(Key key, StringBuilder batchKeys, boolean isIsolated) {
        if (batchKeys == null) {
            return;
        }
        if (batchKeys.length() == 0) {
            batchKeys.append((char) key.getCode());
            return;
        } else if (!isIsolated) {
            batchKeys.append((char) key.getCode());
        } else if (batchKeys.charAt(batchKeys.length() - 1) != (char) key.getCode() && Character.isLetter(Character.toLowerCase(key.getCode()))) {
            batchKeys.append((char) key.getCode());
        }

        Logger.debug(this.logTag, "Batch keys size : " + batchKeys.toString());
    }

    /**
     * An invalid index closes the keyboard instead of pressing. Otherwise the nearest-key
     * candidate codes for the point are sent with the key, and the key and time are recorded for
     * multi-tap detection. From onLongPress the time is -1.
     */
    private void pressKey(int keyIndex, float x, float y, long keyTime) {

        Key key = getKey(keyIndex);
        if (key == null) {
            if (this.listener != null) {
                this.listener.onCloseKeyboard();
            }
            return;
        }

        if (this.gestureListener != null && this.keyboard != null) {
            int[] codes = this.keyboard.prepareCandidates();
            this.keyboard.findNearestKey(x, y, codes);
            this.gestureListener.dispatchKey(key, codes, false, x, y);
        }

        this.pressedKey.lastKey = keyIndex;
        this.lastKeyTime = keyTime;
    }

    private final StringBuilder tmpBuilder = new StringBuilder();
    /**
     * Reused for every gesture. buildBatchText clears it first and returns a new String, so
     * callers never hold the buffer itself.
     */
    private final StringBuilder batchText = new StringBuilder();

    /**
     * Walks the recorded points in order and finds each point's key, passing the previous isolated
     * flag. A point closer than threshold / 2 to its key's centre is isolated and appends that
     * key; other points append nothing. With threshold 100, a point 30 px from the centre is kept
     * and one 60 px away is dropped.
     */
    private String buildBatchText(PointBuffer batchPoints) {
        boolean isIsolated = false;
        this.batchText.setLength(0);
        for (int i = 0; i < batchPoints.getCount(); i++) {
            Key key = getKey(this.keyboard.findKeyAt(batchPoints.getXs()[i], batchPoints.getYs()[i], null, isIsolated));
            if (key != null) {
                // Points with no key keep the previous isolated flag but append nothing.
                if (key.distanceToCenter(batchPoints.getXs()[i], batchPoints.getYs()[i]) < threshold / 2) {
                    isIsolated = true;
                } else {
                    isIsolated = false;
                }
            }
            if (isIsolated && key != null) {
                appendBatchKey(key, this.batchText, true);
            }
        }
        return this.batchText.toString();
    }

    // Squared distance from the point to the closest point of the key's bounds.
    private static int squaredDistance(int pointX, int pointY, Key key) {
        // A null key, or a point inside the key, gives 0. Otherwise the point is clamped to the
        // key's rectangle: for a key at x 10 with width 20, point x 35 clamps to 30, giving dx 5
        // and a result of 25.
        if(key == null) return 0;
        float keyRight = key.x + key.width;
        float keyBottom = key.y + key.height;
        float closestX = pointX < key.x ? key.x : pointX > keyRight ? keyRight : pointX;
        float closestY = pointY < key.y ? key.y : pointY > keyBottom ? keyBottom : pointY;
        float distanceX = pointX - closestX;
        float distanceY = pointY - closestY;

        return (int) ((distanceX * distanceX) + (distanceY * distanceY));
    }

    private boolean withinHysteresis(int x, int y, int cmpKeyIndex) {
        // Requires setKeys to have run first; hysteresis starts at -1 and so fails this check.
        if (this.keys == null || this.hysteresis < 0) {
            throw new IllegalStateException("keyboard and/or hysteresis not set");
        }

        int curKeyIndex = this.keyStateTracker.getKeyIndex();
        if (cmpKeyIndex == curKeyIndex) {
            return true;
        }

        if (isValidKeyIndex(curKeyIndex)) {
            // hysteresis is already squared in setKeys, so it compares directly against the
            // squared distance. With no committed key the result is false.
            return squaredDistance(x, y, this.keys[curKeyIndex]) < this.hysteresis;
        }
        return false;
    }

    private boolean isRepeatable(int x) {
        Key key = getKey(x);
        return key != null && key.isKeyRepeat();
    }

    /**
     * Always false before setKeys, because keys is null until then.
     */
    private boolean isValidKeyIndex(int keyIndex) {
        return this.keys != null && keyIndex >= 0 && keyIndex < this.keys.length;
    }

    /**
     * Does nothing unless onDown marked a possible gesture. If BatchInput rejects a point, the
     * whole batch is cancelled. Each accepted point is recorded with its elapsed time. A batch
     * starts only on a letter key, and only if BatchInput allows it. Historical points pass a null
     * key, so only live move points can start or update a batch; every point dispatches while a
     * batch is in progress.
     */
    private void processBatch(int batchX, int batchY, long batchTime,
                              boolean isMoveEvent, Key currentKey) {

        if (!this.batchPending || this.batchInput == null || this.batchRecorder == null) {
            return;
        }
        if (!this.batchInput.addPoint(batchX, batchY, batchTime, isMoveEvent, this)) {
            cancelBatch();
            return;
        }
        this.batchRecorder.addMovePoint(batchX, batchY, this.batchInput.getElapsedTime(batchTime));
        if (isAborted()) {
            return;
        }
        if (!this.batchInProgress && currentKey != null && Character.isLetter(currentKey.getCode()) && this.batchInput.mayStartBatch(this)) {
            this.batchInProgress = true;
        }
        if (this.batchInProgress) {
            if (currentKey != null) {
                this.batchInput.updateBatch(batchTime, this);
            }
            dispatchBatch();
        }
    }

    /**
     * Feeds the event's historical samples to the batch in order before the current point, so the
     * gesture trail keeps the full sample rate. The current point then goes through processMove,
     * which updates the key.
     */
    void onMove(int xCoord, int yCoord, long moveTime, MotionEvent moveEvent) {
        int currentKey;

        KeyState keyState = this.keyStateTracker;
        if (keyState == null) {
            Logger.error(this.logTag, "KeyState is null... shouldn't be");
        } else {
            currentKey = keyState.getKeyIndex();
            // Uses the uncommitted lookup, so crossing onto another key cancels the long press and
            // repeat timers before any hysteresis decision is made.
            if (keyState.lookupKeyAt(xCoord, yCoord) != currentKey) {
                KeyboardViewBase.KeyRepeatHandler keyRepeatHandler = this.viewCallback;
                if (keyRepeatHandler != null) {
                    keyRepeatHandler.cancelLongPress();
                    this.viewCallback.cancelRepeat();
                }
            }
        }
        if (moveEvent != null) {
            GestureState state = gestureState;
            if (state != null && state.isGestureInputEnabled()) {
                int actionIndex = moveEvent.findPointerIndex(this.pointerId);
                int historySize = moveEvent.getHistorySize();

                for (int i = 0; i < historySize; i++) {
                    processBatch((int) moveEvent.getHistoricalX(actionIndex, i), (int) moveEvent.getHistoricalY(actionIndex, i), moveEvent.getHistoricalEventTime(i), false, null);
                }
            }
        }
        processMove(xCoord, yCoord, moveTime);
    }

    /**
     * Secondary pointer down and up are handled like the primary ones. A cancel drops all input
     * until the next down, and outside or unknown actions are ignored.
     */
    public void onTouchEvent(int action, int x, int y, long when, MotionEvent me) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onDown(x, y, when);
                return;
            case MotionEvent.ACTION_UP:
                onUp(x, y, when);
                return;
            case MotionEvent.ACTION_MOVE:
                onMove(x, y, when, me);
                return;
            case MotionEvent.ACTION_CANCEL:
                cancelInput();
                return;
            case MotionEvent.ACTION_OUTSIDE:
            default:
                return;
            case MotionEvent.ACTION_POINTER_DOWN:
                onDown(x, y, when);
                return;
            case MotionEvent.ACTION_POINTER_UP:
                onUp(x, y, when);
                return;
        }
    }

    /**
     * Stops the timers, clears the press state for both the committed key and the key under the
     * finger, and removes the highlight. While batching, the gesture ends only if BatchInput
     * agrees. Otherwise, a release within hysteresis snaps to the committed key and its recorded
     * coordinates. The key is pressed unless a long press already fired or the key is locked, and
     * it is then unlocked and redrawn.
     */
    void onUp(int currentX, int currentY, long upTime) {
        this.viewCallback.cancelAll();
        this.trackerListener.onKeyStateChanged(this.keyStateTracker.getKeyIndex(), this, true);
        this.trackerListener.onKeyStateChanged(this.keyboard.findNearestKey(currentX, currentY, null), this, true);
        setCurrentKey(-1);
        int currentKey = this.keyStateTracker.lookupKeyForUp(currentX, currentY);
        if (this.batchInProgress) {
            if (this.batchInput.mayEndBatch(upTime, 1, this)) {
                this.batchInProgress = false;
            }
            dispatchBatch();
        } else if (this.ignoreEvents) {
        } else {
            if (withinHysteresis(currentX, currentY, currentKey)) {
                currentKey = this.keyStateTracker.getKeyIndex();
                currentX = this.keyStateTracker.getX();
                currentY = this.keyStateTracker.getY();
            }
            if (isValidKeyIndex(currentKey) && !this.longPressFired && !this.keys[currentKey].locked) {
                pressKey(currentKey, currentX, currentY, upTime);
            }
            if (isValidKeyIndex(currentKey)) {
                this.keys[currentKey].locked = false;
                this.trackerListener.invalidateKey(this.keys[currentKey]);
            }
        }
    }

    /**
     * Ignored during a gesture. Presses the key at its own origin with time -1, and then reports
     * the key as held.
     */
    void onLongPress(int keyIndex) {
        if (this.batchInProgress) {
            return;
        }
        Key key = getKey(keyIndex);
        if (key != null) {
            pressKey(keyIndex, key.x, key.y, -1);
            this.trackerListener.onKeyHeld(key);
        }
    }

    void ignoreRemainingEvents() {
        // Stays in effect until the next onDown clears it.
        this.ignoreEvents = true;
    }

    /**
     * The multiplier is squared to match squaredDistance and truncated, so 1.5 gives 2. Setting
     * keysChanged makes onDown and processMove look the key up again against the new array.
     */
    public void setKeys(Key[] keysToLink, float keyHitErrorMultiplier, KeyboardLayout keyListener) {
        if (keysToLink == null || keyHitErrorMultiplier < 0.0f) {
            throw new IllegalArgumentException();
        }
        this.gestureListener = keyListener;
        this.keys = keysToLink;
        this.hysteresis = (int) (keyHitErrorMultiplier * keyHitErrorMultiplier);
        this.keysChanged = true;
    }

    void setListener(KeyboardViewBase.GeezKeyListener keyListener) {
        this.listener = keyListener;
    }

    @Override
    public void onBatchStart(PointBuffer batchPoints, long time) {
        KeyboardViewBase.GeezKeyListener keyActionListener = this.listener;
        if (keyActionListener != null) {
            keyActionListener.onGestureEvent(batchPoints, time);
        }
    }

    @Override
    public void onBatchEnd(PointBuffer rawPoints, PointBuffer rawPwsPoints, long time) {
        KeyboardViewBase.GeezKeyListener keyActionListener = this.listener;
        if (keyActionListener != null) {
            keyActionListener.onGestureEnd(rawPoints);
            this.listener.onKeyData(buildBatchText(rawPoints), "");
        }
    }

    public Key getKey(int keyIndex) {
        if (isValidKeyIndex(keyIndex)) {
            return this.keys[keyIndex];
        }
        return null;
    }

    public Key getKeyAt(int eventX, int eventY) {
        int keyIndex = this.keyboard.findNearestKey(eventX, eventY, null);
        if (isValidKeyIndex(keyIndex)) {
            return getKey(keyIndex);
        }
        return null;
    }

    /**
     * The array needs at least two elements. It receives the last looked-up position, which may
     * differ from the committed key's coordinates.
     */
    public void getPosition(int[] position) {
        if (position != null) {
            position[0] = getLastX();
            position[1] = getLastY();
        }
    }

    int getLastX() {
        return this.keyStateTracker.getLastXCoord();
    }

    int getLastY() {
        if (this.keyStateTracker == null) {
            return 0;
        }
        return this.keyStateTracker.getLastYCoord();
    }

    /**
     * Always 1; this value is passed to BatchInput on each down.
     */
    public int getPointerCount() {
        return 1;
    }

    public boolean isCurrentKeyRepeatable() {
        return isRepeatable(this.keyStateTracker.getKeyIndex());
    }

    boolean isRepeatableAt(int eventX, int eventY) {
        return isRepeatable(this.keyboard.findNearestKey(eventX, eventY, null));
    }

    public boolean isAborted() {
        return this.aborted;
    }

    /**
     * Cancels the timers and any batch, then clears the pressed and locked state of the committed
     * key. Every later event is ignored until the next down.
     */
    void cancelInput() {
        this.viewCallback.cancelAll();
        cancelBatch();
        int keyIndex = this.keyStateTracker.getKeyIndex();
        this.trackerListener.onKeyStateChanged(keyIndex, this, true);
        if (isValidKeyIndex(keyIndex)) {
            this.keys[keyIndex].pressed = false;
            this.keys[keyIndex].locked = false;
            this.trackerListener.invalidateKey(this.keys[keyIndex]);
        }
        ignoreRemainingEvents();
    }

    /**
     * Commits the key under the finger and resets the per-touch flags. An invisible key stops
     * processing here, with no press or highlight. A gesture can begin only when gesture typing is
     * enabled and the key exists and does not repeat. After onKeyHold, the key is looked up again
     * only if setKeys ran during that callback, since keysChanged was cleared above. A repeating
     * key is pressed at once, then scheduled to repeat after repeatDelay; longPressFired stops
     * onUp from pressing it again.
     */
    void onDown(int x, int y, long downTime) {
        int keyIndex = this.keyStateTracker.updateKey(x, y);

        this.keysChanged = false;
        this.ignoreEvents = false;
        this.longPressFired = false;
        this.eventTime = downTime;
        this.downX = x;
        this.downY = y;
        Key key = getKey(keyIndex);
        if (key != null && !key.visible) {
            return;
        }

        this.batchPending = (this.gestureListener == null || !this.gestureListener.isGestureTypingEnabled() || key == null || key.isKeyRepeat()) ? false : true;
        if (this.batchPending) {
            this.batchInput.setThreshold(threshold);
            this.batchInput.onDown(x, y, downTime, this.lastKeyTime, getPointerCount());
            this.batchRecorder.addDownPoint(x, y, this.batchInput.getElapsedTime(downTime));
        }

        handleMultiTap(downTime, keyIndex);

        if (this.listener != null && isValidKeyIndex(keyIndex)) {
            this.batchPending = ((this.gestureListener != null && this.gestureListener.isGestureTypingEnabled()) && key != null) && !key.isKeyRepeat();
            this.listener.onKeyHold(key.getCode());
            if (this.keysChanged) {
                this.keysChanged = false;
                keyIndex = this.keyStateTracker.updateKey(x, y);
            }
        }
        if (key != null && key.isKeyRepeat()) {
            onLongPress(keyIndex);
            this.viewCallback.startLongPress(this.repeatDelay, keyIndex, this);
            this.longPressFired = true;
        }
        notifyPress(keyIndex);
        setCurrentKey(keyIndex);
    }
}
