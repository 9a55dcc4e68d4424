/*
 * Draws a keyboard layout into a View and turns touches into key events, key previews, popup mini
 * keyboards and a space-bar language swipe. setKeyBoard installs a layout, flattens its keys and
 * hands them to per-pointer PointerTrackers; updateMetrics derives gaps, key sizes and text sizes
 * from the layout's metrics, and setSkin or the theme setters pick paints and key backgrounds.
 * onTouchEvent sends each event through the GestureDetector, the open mini keyboard and the
 * suppression filter, then to a tracker via dispatchPointerAction, while PointerQueue keeps the
 * trackers in press order so earlier fingers can be released. Trackers call back into this view to
 * redraw keys and open previews, and a locked key opens the mini keyboard through showKeyPreview.
 * Redraws share dirtyKeys, dirtyRegion and needsFullRedraw: on a software canvas only dirty keys
 * are repainted into an offscreen bitmap, while a hardware canvas gets every key on each draw.
 */
package com.raltetra.fyngeez.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.LanguageConfig;
import com.raltetra.fyngeez.PreviewView;
import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.StyleableIds;
import com.raltetra.fyngeez.exception.Logger;
import com.raltetra.fyngeez.listener.KeyboardActionListener;
import com.raltetra.fyngeez.resnames.ResourceNames;
import com.raltetra.fyngeez.ui.PointerTracker.PressedKeyHolder;
import com.raltetra.fyngeez.themes.ThemeDelegate;
import com.raltetra.fyngeez.utils.ColorUtils;
import com.raltetra.fyngeez.utils.PointBuffer;
import com.raltetra.fyngeez.utils.PopupManager;
import com.raltetra.fyngeez.utils.TextMeasure;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own GestureDetector listener (only onDown and onScroll do work; the other
 * callbacks return false or nothing) and as the listener that the layout and every PointerTracker
 * call back, so the callbacks further down are reached from that code rather than from this class.
 */
public class KeyboardViewBase extends View implements GestureDetector.OnGestureListener, KeyboardActionListener, PointerTracker.TrackerListener, KeyboardGestureListener {
    private static TouchHistory sharedTouchState = new TouchHistory();
    private boolean previewEnabled;
    private Drawable backgroundDrawableSpace;
    private boolean proximityCorrection;
    private float keyTextSize;
    private float swipeOffset;
    private PopupWindow popupWindow;
    private float slideAllowance;
    private AccessibilityManager accessibilityManager;
    /**
     * Keys waiting to be repainted on the next software draw; invalidateKey and addDirtyKeys add
     * to it and drawKeys empties it. It is created only outside edit mode.
     */
    private HashSet<Key> dirtyKeys;
    /**
     * While false, drawKeys on a software canvas ignores the dirty set and repaints everything;
     * invalidateKeys and a finished full pass set it, and clearKeyboard clears it.
     */
    private boolean dirtyKeysInvalidated;
    private Key lastDrawnKey;
    private Rect iconBounds;
    private float hintLabelSize;
    private LanguageConfig languageSwitcher;
    private boolean subKeysShown;
    private int totalKeysWidth;
    private boolean capsLock;
    private boolean miniKeyboardShown;
    private Paint subLabelPaint;
    private SparseArray<PointF> pointerPoints;
    private boolean needsFullRedraw;
    /**
     * Looked up by onKeyRepeat with activePointerIndex as the key; releaseStuckKeys un-presses
     * every entry and empties it.
     */
    private SparseArray<Key> pointerKeys;
    private GeezKeyListener keyListener;
    private long downEventTime;
    private View.AccessibilityDelegate accessibilityDelegate;
    /**
     * Offsets filled in by popupManager.showMiniKeyboard; obtainMotionEvent subtracts them to move
     * touch points into the mini keyboard's coordinates.
     */
    private int miniOffsetX;
    private int miniOffsetY;
    private Paint strikePaint;
    private MiniKeyboardView miniKeyboardView;
    private Key popupCharKey;
    private boolean swipeHandled;
    private boolean keyPressedOnKeyboard;
    private EditorInfo editorInfo;
    private boolean showSubKeys;
    /**
     * Holds the action index, not the pointer id, of the most recent touch event.
     */
    private int activePointerIndex;
    private Paint circlePaint;
    private PopupManager popupManager;
    private int subTextColor;
    private int normalKeyTextColor;
    private long lastMultiTouchTime;
    private KeyboardLayout keyboard;
    private KeyRepeatHandler keyRepeatHandler;
    private boolean sticky;
    private int rowCount;
    /**
     * Tracker whose finger opened the mini keyboard; onTouchEvent forwards only that pointer's
     * events to the mini keyboard.
     */
    private PointerTracker previewPointer;
    private Drawable background;
    public float keyHeight;
    private boolean numberRowEnabled;
    public ViewConfiguration viewConfiguration;
    private boolean redrawPending;
    private float rowHeight;
    public float keyWidth;
    /**
     * Offscreen image that software drawing paints keys into before it is copied to the screen
     * canvas; hardware drawing does not use it.
     */
    private Bitmap bufferBitmap;
    private float suggestionKeyHeight;
    private boolean layoutPending;
    private NonDistinctMultiTouchHelper multiTouchHelper;
    GestureDetector gestureDetector;
    private SlideGestureHandler slideHelper;
    private float labelOffset;
    private Paint keyPaint;
    private Point screenSize;
    /**
     * Every key of the current layout in one array, as returned by slideHelper.buildKeys; trackers
     * and getKeyAt refer to keys by their index in it.
     */
    private Key[] keysFlat;
    private Paint specialKeyPaint;
    private boolean suppressTouch;
    private ThemeDelegate themeDelegate;
    private int[] windowLocation;
    private float touchSlop;
    private Drawable normalKeyBackground;
    private boolean hasMultitouch;
    private boolean shifted;
    private Drawable specialKeyBackground;
    private String suggestedWord;
    final DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Two density-independent pixels, used as the inset of top-left sub labels from the key's left
     * padding.
     */
    final int gap = ColorUtils.dpToPx(2.0F, getResources());
    private final int popupId;
    private final int dismissMessage;
    private final SparseArray<Drawable> iconCache;
    private final String logTag;
    private final PressedKeyHolder pointerFactory;
    private final SparseArray<PointerTracker> pointerTrackers;
    private final int previewTagKey;
    public float rowSpace;
    public float keySpace;
    public long longPressTimeout;
    private float keyHysteresis;
    private RectF keyRect;
    private float fallbackWidth;
    /**
     * First key of each row, filled by rebuildKeys for rowCount rows and read by drawStripes to
     * find row tops; it has room for 7 rows.
     */
    private Key[] firstKeysPerRow;
    private Rect scratchRect;
    private Rect paddingRect;
    /**
     * Square of 1.5 key widths, recomputed by updateKeyMetrics; starts at Integer.MAX_VALUE before
     * any layout is set.
     */
    private int touchRadiusSquared;
    private long repeatStartDelay;
    private long repeatInterval;
    private boolean authorized;
    private float keyLabelSize;
    private final List<Integer> pendingCodes;
    private float sizeVariable;
    private boolean keyboardElevation;
    private Rect keyboardPadding;
    private Canvas bufferCanvas;
    /**
     * Pixel area that software drawing repaints; drawKey skips keys that do not meet it,
     * invalidateKey grows it by one key and invalidateKeys grows it to the whole view.
     */
    private Rect dirtyRegion;
    private FontData fontData;
    private Key accessibilityKey;
    private boolean keysCacheValid;
    private float hintTextSize;
    private int[] keyboardLocation;
    private long popupVisibleMillis;
    private Skin skin;
    private boolean swipeEnabled;
    private float previewTextSize;
    private boolean voiceEnabled;
    private float oneDp;
    private float keyVerticalCorrection;
    private boolean emojiDisabled;
    /**
     * Template copied for each popup; updateMetrics keeps its key width, key height and key gap in
     * step with the layout.
     */
    private PreviewParams previewParams;
    private Handler handler;
    /**
     * Trackers in the order their fingers went down, used to release older fingers when a newer
     * one lands or lifts.
     */
    private PointerQueue pointerQueue;
    private Rect hitRect;
    private boolean redrawOnLayout;
    private boolean suggestionBottom;
    /**
     * Lower bound, 18sp converted to pixels, for keyTextSize before the font delta and the later
     * row-count scaling are applied.
     */
    private final int minKeyTextSize;
    private int measuredHeight;
    private int measuredWidth;
    private DrawingPreviewPlacerView previewPlacer;
    private TypedArray styledAttributes;

    /**
     * Creates the view without XML attributes; all setup runs in the three-argument constructor.
     */
    public KeyboardViewBase(Context context) {
        this(context, null);
    }

    /**
     * Detaches the drawable's callback so a cached icon no longer refers back to a view; a null
     * drawable is ignored.
     */
    private static void releaseDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setCallback(null);
        }
    }

    /**
     * Fills the whole canvas with the skin's background mask, then draws a full-width band behind
     * every odd-numbered row in the skin's stripe color. A band spans from half a row gap above
     * the row's first key to half a gap below it: first key y 100, height 80, rowSpace 10 gives
     * top 95 and bottom 10 + (100 - 5 + 80) = 185. keyPaint is left holding the stripe color, and
     * drawKeyLabel sets its color again before drawing any text.
     */
    private void drawStripes(Canvas canvas) {
        if (skin == null)
            return;

        if (skin.backgroundMask != 0) {
            canvas.drawColor(skin.backgroundMask);
        }
        if (skin.stripeColor == 0 || keyboard == null) {
            return;
        }

        keyPaint.setColor(skin.stripeColor);
        for (int row = 0; row < rowCount; ++row) {
            // Rows 0, 2, 4 and rows whose first key is missing get no band, so bands fall on rows
            // 1, 3 and 5.
            if (row % 2 == 0 || firstKeysPerRow[row] == null) {
                continue;
            }
            float top = firstKeysPerRow[row].y - rowSpace / 2.0f;
            float width = getWidth();
            float bottom = rowSpace + (firstKeysPerRow[row].y - rowSpace / 2.0f + firstKeysPerRow[row].height);
            canvas.drawRect(0, top, width, bottom, keyPaint);
        }
    }

    /**
     * Reads the row count from the layout, recomputes all sizes through updateMetrics, then
     * derives the touch radius and totalKeysWidth. The radius is 1.5 key widths: keyWidth 60 gives
     * 90 and a square of 8100. totalKeysWidth adds key height plus row gap once per row after the
     * first: 4 rows, keyHeight 100, rowSpace 10 give 3 * 110 = 330. Without a layout nothing
     * changes.
     */
    private void updateKeyMetrics() {
        if (keyboard == null) return;
        rowCount = keyboard.getRows().size();
        updateMetrics();

        int touchRadius = (int) (keyWidth * 1.5f);
        touchRadiusSquared = touchRadius * touchRadius;

        totalKeysWidth = (int) ((keyboard.getRows().size() - 1) * (keyHeight + rowSpace));
    }

    /**
     * Paints one key: background, then either its icon or its label, then its sub label, then a
     * small marker for its first neighbor. On a software canvas the key is first clipped and
     * cleared so the buffer keeps nothing of its previous look, and the matching restore closes
     * the method. lastDrawnKey is set to the key once it has been painted.
     */
    private void drawKey(Canvas canvas, Key key) {
        // A text size below 1 means updateMetrics has not produced sizes yet, as keyTextSize
        // starts at 0; the sizes are computed now and this key is skipped on this pass.
        if (keyTextSize < 1.0f) {
            updateKeyMetrics();
            return;
        }
        KeyboardLayout keyboard = this.keyboard;
        if (keyPaint == null || canvas == null || key == null || keyboard == null) {
            return;
        }
        // On a software canvas keys outside dirtyRegion keep the pixels already in the buffer; a
        // hardware canvas is handed every key by drawKeys, so no such test applies.
        if (!canvas.isHardwareAccelerated()
                && !dirtyRegion.intersects((int) key.x, (int) key.y, (int) (key.x + key.width), (int) (key.y + key.height))) {
            return;
        }

        // Clearing to transparent inside the key's bounds removes the previous pressed or
        // unpressed look from the buffer before the new background is drawn; save comes before
        // clipRect, so the restore at the end stays balanced even when clipRect throws.
        if (!canvas.isHardwareAccelerated()) {
            try {
                canvas.save();
                canvas.clipRect(key.getBounds(), Region.Op.INTERSECT);
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // Draw the key background
        Drawable backgroundDrawable;
        // A skin with materialSpace gives the space key its own drawable; other keys use the
        // special or the normal background chosen by setUpTheme or setUpExternalTheme.
        if (skin.materialSpace && key == keyboard.getSpaceKey()) {
            backgroundDrawable = backgroundDrawableSpace;
        } else if (key.special) {
            backgroundDrawable = specialKeyBackground;
        } else {
            backgroundDrawable = normalKeyBackground;
        }

        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(key.getBounds());
            // The background's padding is copied into paddingRect, and every later step for this
            // key insets the icon, label and sub label by it.
            backgroundDrawable.getPadding(paddingRect);
            // A pressed key gets pressedState, and any other key gets wildCardState.
            if (key.pressed) {
                backgroundDrawable.setState(Key.pressedState);
            } else {
                backgroundDrawable.setState(Key.wildCardState);
            }

            // If skin requires color button
            if (skin.isColorButton()) {
                // Color-button skins draw the button inset 1px at left, top and right and 3px at
                // the bottom, which is why the content area below loses 2px of width and 4px of
                // height.
                backgroundDrawable.setBounds(
                        (int) key.x + 1, (int) key.y + 1,
                        (int) (key.x + key.width - 1.0f), (int) (key.y + key.height - 3.0f)
                );
            }
            backgroundDrawable.draw(canvas);
        }

        // Key content calculation
        float drawWidth = key.width - paddingRect.left - paddingRect.right - (skin.isColorButton() ? 2 : 0);
        float drawHeight = key.height - paddingRect.top - paddingRect.bottom - (skin.isColorButton() ? 4 : 0);

        // Icons are tinted with the skin's function-key icon color once and then cached by
        // resource id; setSkin and releaseResources empty the cache so a new skin gets freshly
        // tinted icons.
        if (key.iconResId > 0) {
            Drawable drawable2;
            if (iconCache.get(key.iconResId) == null) {
                drawable2 = getTintedIcon(key, skin.func_key_icon_color);
                iconCache.put(key.iconResId, drawable2);
            } else {
                drawable2 = iconCache.get(key.iconResId);
            }
            if (drawable2 != null) {
                iconBounds = drawable2.getBounds();
                float intrinsicWidth = drawable2.getIntrinsicWidth();
                float intrinsicHeight = drawable2.getIntrinsicHeight();
                // Shrinks the icon to the content area while keeping its aspect ratio, height
                // first and then width: a 48x48 icon in a 30x40 area becomes 40x40 and then 30x30.
                if (drawHeight < intrinsicHeight) {
                    intrinsicWidth = (intrinsicWidth * drawHeight) / intrinsicHeight;
                    intrinsicHeight = drawHeight;
                }
                if (drawWidth < intrinsicWidth) {
                    intrinsicHeight = (intrinsicHeight * drawWidth) / intrinsicWidth;
                    intrinsicWidth = drawWidth;
                }
                // Offsets that center the shrunk icon in the content area; they are added to the
                // key's padded corner below.
                float centerX = (drawWidth - intrinsicWidth) / 2.0f;
                float centerY = (drawHeight - intrinsicHeight) / 2.0f;
                if (centerX < 0.0f) {
                    iconBounds.left = (int) (iconBounds.left - centerX);
                    iconBounds.right = (int) (iconBounds.right + centerX);
                }
                if (centerY < 0.0f) {
                    iconBounds.top = (int) (iconBounds.top - centerY);
                    iconBounds.bottom = (int) (iconBounds.bottom + centerY);
                }
                float x = centerX + (key.x + paddingRect.left);
                float y = centerY + (key.y + paddingRect.top);
                // Layout type 429451 places the sub label at the bottom center, so the icon is
                // lifted by half the label size to leave it room.
                if (keyboard.getLayoutType() == 429451) {
                    y -= keyLabelSize / 2.0f;
                }
                drawable2.setBounds((int) x, (int) y, (int) (x + intrinsicWidth), (int) (y + intrinsicHeight));
                // With caps lock on, the key with code -1 gets a dot 15% of the content width in
                // from its right edge and 25% of the content height down: a dark gray 5dp circle
                // under an orange 4dp one, leaving a 1dp dark ring. Content width 80 puts the
                // center at key.x + 68.
                if (key.getCode() == -1 && capsLock) {
                    // Caps lock indicator
                    circlePaint.setStyle(Paint.Style.FILL);
                    circlePaint.setStrokeWidth(1.0f);
                    circlePaint.setColor(Color.DKGRAY);
                    float insetX = (15.0f * drawWidth) / 100.0f;
                    float insetY = (25.0f * drawHeight) / 100.0f;
                    canvas.drawCircle(key.x + drawWidth - insetX, key.y + insetY, ColorUtils.dpToPx(5.0f, getResources()), circlePaint);
                    circlePaint.setStyle(Paint.Style.FILL);
                    circlePaint.setColor(ContextCompat.getColor(getContext(), R.color.orange_500));
                    canvas.drawCircle(key.x + drawWidth - insetX, key.y + insetY, ColorUtils.dpToPx(4.0f, getResources()), circlePaint);
                }
                drawable2.draw(canvas);
            }
        } else {
            // On layouts with sub labels, a non-space key with popup text swaps its texts: the
            // popup text is drawn large in the center and the label goes to the sub-label spot, so
            // label "a" with popup text "1" shows a big "1" and a small "a". Special keys draw
            // with specialKeyPaint.
            drawKeyLabel(key != keyboard.getSpaceKey() && keyboard.hasSubLabels() && !TextUtils.isEmpty(key.popupText)
                            ? key.popupText : key.label, key, canvas, paddingRect, drawWidth, drawHeight,
                    key.special ? specialKeyPaint : keyPaint);
        }

        String subLabelText = key != keyboard.getSpaceKey() && keyboard.hasSubLabels() && !TextUtils.isEmpty(key.popupText)
                ? key.label : key.popupText;
        drawKeySubLabel(subLabelText, key, canvas, drawWidth, drawHeight, paddingRect);

        // The first neighbor is marked in the key's top-left corner, as its icon in a square a
        // quarter of the key height on each side or, when its icon id is -1, as its label in
        // sub-label size.
        Key[] neighbors = key.neighbors;
        if (neighbors != null && neighbors.length > 0) {
            if (neighbors[0].iconResId != -1) {
                Drawable drawable2;
                if (iconCache.get(neighbors[0].iconResId) == null) {
                    drawable2 = getTintedIcon(key.neighbors[0], skin.func_key_icon_color);
                    iconCache.put(key.neighbors[0].iconResId, drawable2);
                } else {
                    drawable2 = iconCache.get(key.neighbors[0].iconResId);
                }
                Rect drawRect = drawable2.getBounds();
                // The icon is offset from the key's padded corner by the view's own padding, not
                // the key's.
                float sPx = getPaddingLeft();
                float oPx = getPaddingTop();
                if (sPx < 0.0f) {
                    drawRect.left = (int) (drawRect.left - sPx);
                    drawRect.right = (int) (drawRect.right + sPx);
                }
                if (oPx < 0.0f) {
                    drawRect.top = (int) (drawRect.top - oPx);
                    drawRect.bottom = (int) (drawRect.bottom + oPx);
                }
                float iconLeft = sPx + (key.x + paddingRect.left);
                float iconTop = oPx + (key.y + paddingRect.top);
                // drawRect is the drawable's own bounds object, so after setBounds it holds the
                // marker's new box, which the strike lines below use.
                drawable2.setBounds((int) iconLeft, (int) iconTop, (int) (iconLeft + (key.height / 4.0f)), (int) (iconTop + (key.height / 4.0f)));
                drawable2.draw(canvas);

                // Neighbor code -71 while voice is off, or -42 while emoji is off, gets a red line
                // from the lower left to the upper right, covering the middle two thirds of the
                // width and stopping a seventh of the height from top and bottom.
                if (key.neighbors[0].getCode() == -71 && !voiceEnabled) {
                    subLabelPaint.setStrokeWidth(ColorUtils.dpToPx(1.0f, getResources()));
                    canvas.drawLine(drawRect.left + (drawRect.width() / 6), drawRect.bottom - (drawRect.height() / 7), drawRect.right - (drawRect.width() / 6), drawRect.top + (drawRect.height() / 7), strikePaint);
                }
                if (key.neighbors[0].getCode() == -42 && emojiDisabled) {
                    subLabelPaint.setStrokeWidth(ColorUtils.dpToPx(1.0f, getResources()));
                    canvas.drawLine(drawRect.left + (drawRect.width() / 6), drawRect.bottom - (drawRect.height() / 7), drawRect.right - (drawRect.width() / 6), drawRect.top + (drawRect.height() / 7), strikePaint);
                }
            } else {
                subLabelPaint.setTextSize(keyLabelSize);
                canvas.drawText(key.neighbors[0].label, key.x + paddingRect.left, key.y + (paddingRect.top / 2.0f) + keyLabelSize, subLabelPaint);
            }
        }
        if (!canvas.isHardwareAccelerated()) {
            canvas.restore();
        }
        lastDrawnKey = key;
    }

    /**
     * Rewrites the label of every non-special key with a label in place: lower case when neither
     * shift nor caps lock is on, upper case otherwise. Locale.ENGLISH keeps the mapping from
     * following the device language, where for example Turkish maps "i" to a dotted capital. The
     * layout then updates its shift icon and the whole view is redrawn, since any label may have
     * changed.
     */
    private void reapplyCase() {
        KeyboardLayout keyboard = this.keyboard;
        if (keyboard == null) {
            return;
        }
        for (KeyboardRow row : keyboard.getRows()) {
            if (row.keys == null) {
                continue;
            }
            for (int i = 0; i < row.keys.length; i++) {
                Key key = row.keys[i];
                if (!key.special && !TextUtils.isEmpty(key.label)) {
                    if (!shifted && !capsLock) {
                        key.label = key.label.toLowerCase(Locale.ENGLISH);
                    } else {
                        key.label = key.label.toUpperCase(Locale.ENGLISH);
                    }
                }
            }
        }
        logMessage("FG: ", "Capslock " + capsLock + " " + capsLock, LogLevel.WARN);
        keyboard.updateShiftIcon(shifted, capsLock);
        invalidateKeys();
    }

    /**
     * Draws the key's main text, or, when it has none but has a hint, the hint with arrows beside
     * it. Both branches move the canvas origin to the key's padded corner, draw relative to it and
     * move back, then return the shared paint to left alignment.
     */
    private void drawKeyLabel(String text, Key key, Canvas canvas, Rect padding, float width, float height, Paint paint) {
        if (keyboard != null && !TextUtils.isEmpty(text)) {
            if (key.special) {
                paint.setColor(skin.specialKeyTextColor);
            } else {
                paint.setColor(skin.normalKeyTextColor);
            }
            // Single characters use keyTextSize, while longer texts and mini-row keys are shrunk
            // to fit the content width by fitTextSize.
            fitTextSize(text, key, paint, width);
            float textHeight = TextMeasure.getTextHeight(paint);
            float left = key.x + padding.left;
            float top = key.y + padding.top;
            canvas.translate(left, top);
            float textX = 0.5f * width;
            // Text is centered horizontally and its baseline sits half the text height below the
            // middle: content height 80 and text height 20 give a baseline 50px below the padded
            // top.
            float textY = 0.5f * height + textHeight / 2.0f;
            paint.setTextAlign(Paint.Align.CENTER);
            // Layout type 402 draws labels left-aligned at a tenth of the content width; its sub
            // labels go to the right, as drawKeySubLabel picks POSITION_RIGHT for it.
            if (keyboard.getLayoutType() == 402) {
                textX = width / 10.0f;
                paint.setTextAlign(Paint.Align.LEFT);
            } else {
                Skin.SubPosition subPosition = skin.subPosition;
                // When sub labels are shown and the key has popup text, the main text moves a
                // fifth of keyLabelSize away from the sub label: up when that sits at the bottom
                // (or on layout type 429451), down otherwise. With keyLabelSize 12 the shift is
                // 2.4px.
                if ((keyboard.getLayoutType() == 429451 || subPosition == Skin.SubPosition.POSITION_BOTTOMLEFT
                        || subPosition == Skin.SubPosition.POSITION_BOTTOMCENTER)
                        && (!TextUtils.isEmpty(key.popupText) && showSubKeys)) {
                    textY -= keyLabelSize / 5.0f;
                } else if (!TextUtils.isEmpty(key.popupText) && showSubKeys) {
                    textY += keyLabelSize / 5.0f;
                }
            }
            canvas.drawText(text, textX, textY, paint);
            canvas.translate(-left, -top);
            paint.setTextAlign(Paint.Align.LEFT);
        } else if (key.hintText != null && key.hintText.length() > 0) {
            // The hint starts at keyTextSize / 1.7 and is scaled to fit 90% of the content width:
            // width 100 and a measured hint of 120 give a factor of 0.75. Its baseline uses the
            // text height measured before that scaling.
            paint.setTextSize(keyTextSize / 1.7f);
            float textHeight = TextMeasure.getTextHeight(paint);
            float left = key.x + padding.left;
            float top = key.y + padding.top;
            canvas.translate(left, top);
            paint.setTextAlign(Paint.Align.CENTER);
            float scale = Math.min(1.0f, (0.9f * width) / TextMeasure.measureWidth(key.hintText, paint));
            paint.setTextSize(paint.getTextSize() * scale);
            float hintWidth = TextMeasure.measureWidth(key.hintText, paint);
            paint.setColor(skin.subTextColor);
            canvas.drawText(key.hintText, 0.5f * width, (0.5f * height) + (textHeight / 2.0f), paint);
            canvas.translate(-left, -top);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setFakeBoldText(true);
            // The last argument is the spacing of the arrows: four thirds of... keyPaint's text
            // size times 4 / 1.5, plus the hint's width, so the arrows sit clear of the hint text.
            PreviewView.drawArrows(canvas, (int) height, (int) width, padding, keyPaint, key.x, padding.top + key.y, ((keyPaint.getTextSize() * 4.0f) / 1.5f) + hintWidth);
            paint.setFakeBoldText(false);
        }
    }

    /**
     * Draws the small popup text of a key when sub labels are enabled or the key asks for a
     * preview. Its position comes from the layout type (402 right, 429451 bottom center) or else
     * from the skin. Keys marked sticky with more than one popup character show the whole text;
     * other keys show only its first character, and most positions draw nothing when the key has
     * no popup characters. Top positions put the baseline at key.y + padding.top / 4 +
     * keyLabelSize: y 100, padding 8, size 12 give 114.
     */
    private void drawKeySubLabel(String text, Key key, Canvas canvas, float width, float height, Rect padding) {
        if ((showSubKeys || key.showPreview) && !TextUtils.isEmpty(text)) {
            Skin.SubPosition subPosition;
            if (keyboard.getLayoutType() == 402) {
                subPosition = Skin.SubPosition.POSITION_RIGHT;
            } else if (keyboard.getLayoutType() == 429451) {
                subPosition = Skin.SubPosition.POSITION_BOTTOMCENTER_MENU;
            } else {
                subPosition = skin.subPosition;
            }
            if (key.special) {
                subLabelPaint.setColor(skin.specialKeyTextColor);
            } else {
                subLabelPaint.setColor(skin.subTextColor);
            }
            subLabelPaint.setTextSize(keyLabelSize);
            float top = key.y + padding.top / 4.0f;
            float topBaseline = keyLabelSize + top;
            // Top-right text ends at the key's right padding edge, measured from the drawn text's
            // width.
            if (subPosition == Skin.SubPosition.POSITION_TOPRIGHT) {
                if (key.sticky) {
                    float labelWidth = measureLabel(text, subLabelPaint);
                    if (key.getPopupLength() > 2) {
                        drawTextLine(text, key, subLabelPaint, key.x - padding.right + key.width - labelWidth, topBaseline, canvas);
                    } else {
                        canvas.drawText(text, key.x - padding.right + key.width - labelWidth, topBaseline, subLabelPaint);
                    }
                } else {
                    float charWidth = subLabelPaint.measureText(text, 0, 1);
                    if (key.getPopupLength() > 0) {
                        canvas.drawText(text, 0, 1, key.x - padding.right + key.width - charWidth, topBaseline, subLabelPaint);
                    }
                }
            } else if (subPosition == Skin.SubPosition.POSITION_TOPCENTER) {
                if (key.sticky && key.getPopupLength() > 1) {
                    float labelWidth = measureLabel(text, subLabelPaint);
                    canvas.drawText(text, key.x + (key.width - labelWidth) / 2.0f, topBaseline, subLabelPaint);
                } else {
                    float charWidth = subLabelPaint.measureText(text, 0, 1);
                    canvas.drawText(text, 0, 1, key.x + (key.width - charWidth) / 2.0f, topBaseline, subLabelPaint);
                }
            } else if (subPosition == Skin.SubPosition.POSITION_BOTTOMCENTER) {
                if (key.sticky && key.getPopupLength() > 1) {
                    float labelWidth = measureLabel(text, subLabelPaint);
                    canvas.drawText(text, key.x + (key.width - labelWidth) / 2.0f, key.y + key.height - padding.bottom / 2.0f - keyLabelSize / 2.0f, subLabelPaint);
                } else {
                    float charWidth = subLabelPaint.measureText(text, 0, 1);
                    canvas.drawText(text, 0, 1, key.x + (key.width - charWidth) / 2.0f,
                            key.y + key.height - padding.bottom - keyLabelSize / 2.0f + padding.top, subLabelPaint);
                }
            } else if (subPosition == Skin.SubPosition.POSITION_TOPLEFT) {
                if (key.sticky && key.getPopupLength() > 1) {
                    canvas.drawText(text, key.x + padding.left + gap, topBaseline, subLabelPaint);
                } else {
                    canvas.drawText(text, 0, 1, key.x + padding.left + gap, topBaseline, subLabelPaint);
                }
            } else if (subPosition == Skin.SubPosition.POSITION_RIGHT) {
                if (key.sticky && key.getPopupLength() > 1) {
                    canvas.drawText(text, key.x + padding.left + (width - subLabelPaint.measureText(text) - gap) / 1.6f,
                            key.y + padding.top + height / 2.0f + keyLabelSize / 2.0f, subLabelPaint);
                } else if (key.getPopupLength() > 0) {
                    canvas.drawText(text, 0, 1, key.x + padding.left + (width - subLabelPaint.measureText(text, 0, 1)) / 1.6f,
                            key.y + padding.top + height / 2.0f + keyLabelSize / 2.0f, subLabelPaint);
                }
            } else if (subPosition == Skin.SubPosition.POSITION_BOTTOMCENTER_MENU) {
                subLabelPaint.setColor(skin.normalKeyTextColor);
                if (key.sticky && key.getPopupLength() > 1) {
                    float labelWidth = subLabelPaint.measureText(text);
                    canvas.drawText(text, key.x + padding.left + (width - labelWidth) / 2.0f,
                            key.y + key.height - padding.bottom - subLabelPaint.getTextSize() / 2.0f + padding.top, subLabelPaint);
                } else if (key.getPopupLength() > 0) {
                    float charWidth = subLabelPaint.measureText(text, 0, 1);
                    canvas.drawText(text, 0, 1, key.x + padding.left + (width - charWidth) / 2.0f,
                            key.y + key.height - padding.bottom - subLabelPaint.getTextSize() / 2.0f + padding.top, subLabelPaint);
                }
                subLabelPaint.setColor(skin.subTextColor);
            } else if (key.sticky && key.getPopupLength() > 1) {
                canvas.drawText(text, key.x + padding.left, key.y + key.height - padding.bottom - keyLabelSize / 2.0f + padding.top, subLabelPaint);
            } else if (key.getPopupLength() > 0) {
                canvas.drawText(text, 0, 1, key.x + padding.left, key.y + key.height - padding.bottom / 2.0f - keyLabelSize / 2.0f, subLabelPaint);
            }
        }
    }

    private void drawTextLine(String text, Key key, Paint paint, float x, float y, Canvas canvas) {
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Builds an event for the mini keyboard from a point in this view: the popup offsets are
     * subtracted, and the y value gets this view's window y added and keyHeight / 1.3 taken off. y
     * 300, offset 100, window y 1000 and keyHeight 130 give 300 - 100 + 1000 - 100 = 1100. The
     * down time is the one stored when the popup opened, and the caller must recycle the event.
     */
    private MotionEvent obtainMotionEvent(int action, int x, int y, long eventTime) {
        int[] loc = getLocationInWindow();
        return MotionEvent.obtain(
                downEventTime,
                eventTime,
                action,
                x - miniOffsetX,
                (y - miniOffsetY) + loc[1] - (keyHeight / 1.3f),
                0);
    }

    /**
     * Picks a device-specific height in dp from the keyboard_heights array, scaled by density, or
     * the default dimension when none applies; a non-numeric entry throws NumberFormatException.
     * The result is clamped between the minimum and maximum fractions of the screen height: with
     * limits of 600px and 920px, 750px stays 750 and 1000 becomes 920.
     */
    public static int getKeyboardHeight(Resources resources) {
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        String heightValue = ColorUtils.getDeviceSpecificValue(resources, R.array.keyboard_heights, null);
        float dimension;
        if (TextUtils.isEmpty(heightValue)) {
            dimension = resources.getDimension(R.dimen.config_default_keyboard_height);
        } else {
            dimension = Float.parseFloat(heightValue) * displayMetrics.density;
        }
        int heightPixels = displayMetrics.heightPixels;
        float maxHeight = resources.getFraction(R.fraction.config_max_keyboard_height, heightPixels, heightPixels);
        float minHeight = resources.getFraction(R.fraction.config_min_keyboard_height, heightPixels, heightPixels);
        // A negative minimum fraction is read as a fraction of the screen width instead, with its
        // sign flipped.
        if (minHeight < 0.0F) {
            int widthPixels = displayMetrics.widthPixels;
            minHeight = -resources.getFraction(R.fraction.config_min_keyboard_height, widthPixels, widthPixels);
        }
        // When the minimum exceeds the maximum, the minimum is dropped and the smaller of the
        // height and the maximum wins.
        if (minHeight > maxHeight) {
            if (maxHeight > dimension) {
                return (int) dimension;
            }
            return (int) maxHeight;
        }
        return (int) Math.max(Math.min(dimension, maxHeight), minHeight);
    }

    /**
     * Returns null for a negative or too large index and before any keys have been built.
     */
    private Key getKeyAt(int index) {
        if (index >= 0) {
            Key[] keys = this.keysFlat;
            if (keys != null && keys.length > index) {
                return keys[index];
            }
        }
        return null;
    }

    /**
     * 92% of the keyboard height times the scale, truncated: 900px at scale 1.0 gives 828.
     */
    public static int getScaledKeyboardHeight(Resources resources, float scale) {
        double height = getKeyboardHeight(resources);
        double factor = scale;
        return (int) (height * 0.92 * factor);
    }

    /**
     * AT_MOST gives the smaller of the limit and the default, UNSPECIFIED the default and EXACTLY
     * the given size: AT_MOST 1080 with default 1440 gives 1080.
     */
    private int resolveMeasureSpec(int measureSpec, int defaultSize) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                return Math.min(specSize, defaultSize);
            case MeasureSpec.UNSPECIFIED:
                return defaultSize;
            default:
                return specSize;
        }
    }

    /**
     * Compares where the pointer is now with where it went down and returns 3 for a mainly
     * rightward move, 2 leftward, 1 downward and 0 upward. It returns -1 when an event is missing,
     * the pointer has left the move event, or both offsets are equal, which covers no movement and
     * exact +45-degree diagonals. Equal sizes with opposite signs count as vertical: dx 40, dy -10
     * gives 3, while dx 20, dy -20 gives 0.
     */
    private static int getSwipeDirection(MotionEvent downEvent, MotionEvent moveEvent, int pointerIndex) {
        if (downEvent == null || moveEvent == null) {
            return -1;
        }
        int findPointerIndex = moveEvent.findPointerIndex(downEvent.getPointerId(pointerIndex));
        if (findPointerIndex == -1) {
            return -1;
        }
        float x = moveEvent.getX(findPointerIndex) - downEvent.getX(pointerIndex);
        float y = moveEvent.getY(findPointerIndex) - downEvent.getY(pointerIndex);
        if (x == y) {
            return -1;
        }
        if (Math.abs(x) > Math.abs(y)) {
            return x > 0.0f ? 3 : 2;
        }
        return y > 0.0f ? 1 : 0;
    }

    private float measureLabel(String text, Paint paint) {
        return paint.measureText(text);
    }

    /**
     * Invisible keys and calls without a layout do nothing. Releasing a key reports a tap to the
     * layout with the given offsets; pressing an unlocked key without neighbors sends its first
     * popup character at once, which does nothing for keys without popup text.
     */
    private void setKeyPressed(Key key, boolean pressed, float xOffset, float yOffset) {
        if (key != null && key.visible && keyboard != null) {
            key.setPressed(pressed);
            if (!pressed) {
                keyboard.onKeyTap(key, false, xOffset, yOffset, null);
            } else if (!key.locked) {
                Key[] neighbors = key.neighbors;
                if (neighbors == null || neighbors.length == 0) {
                    sendPopupChar(key, false);
                }
            }
        }
    }

    // Sends the first popup character of the key as its own key press
    private void sendPopupChar(Key key, boolean sticky) {
        if (key != null && key.getPopupLength() >= 1) {
            (popupCharKey = new Key(key)).label = "" + key.popupText.charAt(0);
            popupCharKey.code = key.popupText.charAt(0);
            this.keyboard.setExtraCodes(pendingCodes);
            KeyboardLayout keyboard = this.keyboard;
            keyboard.onKeyTap(popupCharKey, sticky || keyboard.isStickyInput(), key.x, key.y, null);
        }
    }

    // Handle mini keyboard touches for suggestions/symbols
    private boolean handleMiniTouch(MotionEvent event) {
        int actionIndex = event.getActionIndex();
        int x = (int) event.getX(actionIndex);
        int y = (int) event.getY(actionIndex);
        int action = event.getActionMasked();

        getLocationInWindow();
        Math.max(keyHeight, keyWidth);

        miniKeyboardView.setInvalidKey(false);
        MotionEvent miniEvent = obtainMotionEvent(action, x, y, event.getEventTime());

        if ((!miniKeyboardView.hasActiveKey() && action == MotionEvent.ACTION_UP)
                || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_POINTER_UP) {
            dismissMiniKeyboard(true);
            dispatchPointerAction(MotionEvent.ACTION_CANCEL, event.getEventTime(), 0, 0, previewPointer);
            miniKeyboardView.onTouchEvent(miniEvent);
            miniEvent.recycle();
            return false;
        }
        miniKeyboardView.onTouchEvent(miniEvent);
        miniEvent.recycle();
        return true;
    }

    // Swiping on the space key switches language
    private boolean handleSpaceSwipe() {
        if (Math.abs(swipeOffset) >= ColorUtils.fractionToPx(0.4F, getResources())) {
            if (getOnGeezKeyListener() != null) {
                int direction;
                if (swipeOffset > 0.0F) {
                    direction = 3;
                } else {
                    direction = 2;
                }
                if (direction == 2) {
                    getOnGeezKeyListener().onSwipeLeft();
                    swipeHandled = true;
                    return true;
                }
                if (direction == 3) {
                    getOnGeezKeyListener().onSwipeRight();
                    swipeHandled = true;
                    return true;
                }
                swipeHandled = false;
            } else {
                swipeHandled = false;
            }
            swipeOffset = 0.0F;
            getKeyboard().getSpaceKey().slideOffset = 0.0F;
            return true;
        }
        swipeOffset = 0.0F;
        getKeyboard().getSpaceKey().slideOffset = 0.0F;
        keyPressedOnKeyboard = false;
        return false;
    }

    /**
     * Builds helpers, paints, the popup machinery and the mini keyboard. The paints must exist
     * before the theme is applied, as setUpTheme writes into them; since the view has no size yet,
     * the skin's percentage gaps come out as 0 here until updateMetrics sets them from the layout.
     * previewPlacer is created in the constructor before this runs, as PopupManager and the mini
     * keyboard need it. In edit mode the paints, popups and gesture detector are not created.
     */
    private void initView() {
        screenSize = getScreenSize();
        // The helper exists only on screens without distinct multitouch; when it exists,
        // onTouchEvent hands every event to it and skips the per-pointer trackers.
        multiTouchHelper = (hasMultitouch = getContext().getApplicationContext().getPackageManager()
                .hasSystemFeature("android.hardware.touchscreen.multitouch.distinct")) ? null : new NonDistinctMultiTouchHelper();
        keyRepeatHandler = new KeyRepeatHandler(this);
        touchSlop = (viewConfiguration = ViewConfiguration.get(getContext())).getScaledTouchSlop();
        pointerPoints = new SparseArray<>();
        pointerKeys = new SparseArray<>();
        slideHelper = createSlideHelper(slideAllowance = getResources().getDimension(R.dimen.mini_keyboard_slide_allowance));
        oneDp = ColorUtils.dpToPx(1.0F, getResources());
        keyVerticalCorrection = getResources().getDimension(R.dimen.keyboard_vertical_correction);
        if (!isInEditMode()) {
            dirtyKeys = new HashSet<>();
            accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
            gestureDetector = new GestureDetector(getContext(), this);
            Paint paint = new Paint();
            keyPaint = paint;
            paint.setFlags(paint.getFlags() | 0x80);
            (subLabelPaint = new Paint()).setTypeface(Typeface.MONOSPACE);
            subLabelPaint.setFakeBoldText(true);
            subLabelPaint.setFlags(subLabelPaint.getFlags() | 0x80);
            (strikePaint = new Paint()).setStrokeWidth(ColorUtils.dpToPx(1.0F, getResources()));
            strikePaint.setColor(Color.RED);
            (circlePaint = new Paint(1)).setColor(Color.RED);
            keyPaint.setAntiAlias(true);
            subLabelPaint.setAntiAlias(true);
            popupWindow = new PopupWindow(getContext());
            specialKeyPaint = new Paint(keyPaint);
            Skin currentSkin = skin;
            if (currentSkin != null && currentSkin.external) {
                setUpExternalTheme(currentSkin);
            } else {
                setUpTheme(currentSkin);
            }
            (popupManager = new PopupManager(getContext().getApplicationContext(), previewPlacer)).setDistinctMultitouch(hasMultitouch);
            // The mini keyboard is created once, given the listener and font, wired to the flip
            // animations, added to previewPlacer and hidden.
            if (miniKeyboardView == null) {
                float height = keyHeight;
                (miniKeyboardView = new MiniKeyboardView(getContext().getApplicationContext(), null, skin, null, height, height, this)).setVoiceEnabled(voiceEnabled);
                miniKeyboardView.setOnKeyboardActionListener(getOnGeezKeyListener());
                resetMiniKeyboard();
                popupManager.attachFlipAnimations(miniKeyboardView);
                previewPlacer.addView(miniKeyboardView);
                miniKeyboardView.setFontData(fontData);
            }
        }
        backgroundDrawableSpace = ContextCompat.getDrawable(getContext(), R.drawable.space);
        keyHysteresis = getResources().getDimension(R.dimen.key_hysteresis_distance);
        setWillNotDraw(false);
        setupAccessibility();
    }

    /**
     * Marks the whole view for a full repaint: the full-redraw flag, a dirty region covering the
     * view and a redraw request.
     */
    private void invalidateKeys() {
        needsFullRedraw = true;
        dirtyRegion.union(0, 0, getWidth(), getHeight());
        redrawPending = true;
        invalidate();
        dirtyKeysInvalidated = true;
    }

    /**
     * Cancels pending messages first, then hides previews, then hides the mini keyboard, so no
     * queued message can reopen a popup after it closes.
     */
    private void resetState() {
        cancelMessages();
        cancelAndDismiss();
        resetMiniKeyboard();
    }

    /**
     * Tells previewPlacer where this view sits in the window and how big it is, so previews line
     * up with their keys.
     */
    private void updatePreviewPosition() {
        getLocationInWindow(keyboardLocation);
        previewPlacer.setKeyboardGeometry(keyboardLocation, getWidth(), getHeight());
    }

    /**
     * Returns false without allocating while the view has no width or height. Otherwise it
     * provides an ARGB_8888 bitmap and a canvas drawing into it, making a new canvas when
     * releaseBufferImpl has detached the old one.
     */
    private boolean ensureBuffer() {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0)
            return false;

        if (bufferBitmap == null || bufferBitmap.getWidth() != width && bufferBitmap.getHeight() != height) {
            releaseBufferImpl();
            bufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(bufferBitmap);
        }
        if (bufferCanvas == null) {
            bufferCanvas = new Canvas(bufferBitmap);
        }
        return true;
    }

    private int resolveWidth(int measureSpec, int defaultSize) {
        return resolveMeasureSpec(measureSpec, defaultSize);
    }

    /**
     * Software canvases repaint only dirtyKeys unless a full repaint was requested; a hardware
     * canvas records the whole view on every draw, so it always takes the full path that draws
     * every row. The full path clears the buffer first, draws all keys and then resets
     * needsFullRedraw and layoutPending.
     */
    private void drawKeys(Canvas canvas) {
        if (canvas == null) return;
        if (!dirtyKeysInvalidated && !canvas.isHardwareAccelerated()) {
            needsFullRedraw = true;
            dirtyRegion.union(0, 0, getWidth(), getHeight());
        }
        if (keyboard == null) return;

        if (!needsFullRedraw && !canvas.isHardwareAccelerated()) {
            for (Key k : dirtyKeys) {
                drawKey(canvas, k);
            }
            dirtyKeys.clear();
        } else {
            if (!canvas.isHardwareAccelerated()) {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            }
            dirtyKeys.clear();
            for (int i = 0; i < keyboard.getRows().size(); i++) {
                Key[] rowKeys = keyboard.getRow(i).keys;
                if (rowKeys != null) {
                    for (int j = 0; j < rowKeys.length; j++) {
                        drawKey(canvas, rowKeys[j]);
                    }
                }
            }
            needsFullRedraw = false;
            dirtyKeysInvalidated = true;
            layoutPending = false;
        }
        redrawPending = false;
    }

    private void repaintKey(Key key) {
        invalidateKey(key);
    }

    // Shrinks multi-character or mini-row labels until they fit the given width
    private void fitTextSize(String text, Key key, Paint paint, float maxWidth) {
        if (text.length() <= 1) {
            KeyboardRow row = key.row;
            if (row == null || row.rowType != KeyboardRow.RowType.ROW_TYPE_MINI) {
                paint.setTextSize(keyTextSize);
                return;
            }
        }
        float currentSize = hintTextSize + 4.0f;
        paint.setTextSize(currentSize);
        while (maxWidth > 0 && paint.measureText(text) > maxWidth && currentSize > 1) {
            currentSize -= 1;
            if (currentSize <= 1) {
                paint.setTextSize(1f);
                break;
            }
            paint.setTextSize(currentSize);
        }
    }

    /**
     * Posts message 1 carrying the key after 10ms; cancelAndDismiss, cancelOtherPointers and
     * cancelMessages remove it.
     */
    private void scheduleKeyRepeat(Key key) {
        Message msg = handler.obtainMessage(1);
        msg.obj = key;
        handler.sendMessageDelayed(msg, 10L);
    }

    /**
     * Hides the mini keyboard through popupManager and clears both shown flags.
     */
    private void resetMiniKeyboard() {
        popupManager.hidePreview(true, miniKeyboardView);
        miniKeyboardShown = false;
        subKeysShown = false;
    }

    /**
     * Copies gaps and key sizes from the layout's metrics and derives the text sizes. keyTextSize
     * takes the orientation's value, is raised to minKeyTextSize, gains the font's delta for a
     * non-default typeface and drops 3px at a time until "W" fits 90% of a key; for example a 50px
     * key allows 45px. With no number row it is then scaled to 90% for layouts other than 602 and
     * 604 with fewer than 5 rows, or 110% otherwise; with a number row it gains sizeVariable * 3.
     * Does nothing without a layout or with zero rows.
     */
    private void updateMetrics() {
        KeyboardLayout keyboard = this.keyboard;
        if (keyboard != null && keyboard.getRowCount() != 0) {
            KeyboardLayout current = this.keyboard;
            KeyboardMetrics metrics = current.metrics;
            rowSpace = metrics.verticalGap;
            keySpace = metrics.horizontalGap;
            // suggestionKeyHeight splits the view height minus the row gaps by 4.5: height 900, 4
            // rows and rowSpace 10 give (900 - 30) / 4.5 = 193.3.
            rowHeight = metrics.viewHeight / current.getRowCount();
            suggestionKeyHeight = (metrics.viewHeight - (this.keyboard.getRowCount() - 1) * rowSpace) / 4.5F;
            keyHeight = metrics.rowHeight;
            keyWidth = metrics.keyWidth;
            fallbackWidth = metrics.pitchWidth;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                keyTextSize = metrics.landscapeTextSize;
            } else {
                keyTextSize = metrics.portraitTextSize;
            }
            keyTextSize = Math.max(minKeyTextSize, keyTextSize);
            if (keyPaint.getTypeface() != Typeface.DEFAULT) {
                keyTextSize += (float) fontData.sizeDelta;
            }
            labelOffset = metrics.popupOffset;
            keyPaint.setTextSize(keyTextSize);
            float maxLabelWidth = keyWidth * 0.9F;
            while (keyWidth > 1.0F && keyPaint.measureText("W") > maxLabelWidth) {
                float size = keyTextSize -= 3.0F;
                keyPaint.setTextSize(size);
            }
            if (!numberRowEnabled && getKeyboard() != null) {
                if (getKeyboard().getLayoutType() != 602 && getKeyboard().getLayoutType() != 604 && getKeyboard().getRowCount() < 5) {
                    keyTextSize = keyTextSize * 90.0F / 100.0F;
                } else {
                    keyTextSize = keyTextSize * 110.0F / 100.0F;
                }
            } else {
                keyTextSize += sizeVariable * 3.0F;
            }
            keyLabelSize = metrics.iconSize;
            hintLabelSize = metrics.hintSize;
            hintTextSize = metrics.popupRadius;
            keyPaint.setTextSize(keyTextSize);
            // Trackers get one key pitch, key width plus gap, as their threshold.
            PointerTracker.setThreshold((int) (keyWidth + keySpace));
            PreviewParams params = this.previewParams;
            params.keyWidth = keyWidth;
            params.keyHeight = keyHeight;
            params.keySpace = keySpace;
        }
    }

    /**
     * Removes previewPlacer from the window's content view, or from whatever parent it has when no
     * content view is found.
     */
    private void detachPreviewPlacer() {
        View rootView = getRootView();
        if (rootView != null && previewPlacer != null) {
            ViewGroup contentView = (ViewGroup) rootView.findViewById(android.R.id.content);
            if (contentView == null) {
                Logger.log("FynGeez", "Cannot find android.R.id.content view to add DrawingPreviewPlacerView");
                ViewGroup parent = (ViewGroup) previewPlacer.getParent();
                if (parent != null) {
                    parent.removeView(previewPlacer);
                }
            } else {
                contentView.removeView(previewPlacer);
            }
            return;
        }
        Logger.log("FynGeez", "Cannot find root view");
    }

    /**
     * Applies a skin whose values are read through getExternalFloat and getDrawable: gaps are
     * percentages of the current view size (width 1080 and keySpace 1.5 give 16.2px), text colors
     * go to the paints and shadows are always cleared. Keys get transparent backgrounds when the
     * skin has neither a border color nor a background resource.
     */
    private void setUpExternalTheme(Skin theme) {
        if (theme == null) {
            return;
        }
        keySpace = getWidth() * theme.getExternalFloat(ResourceNames.keySpace) / 100.0f;
        rowSpace = getHeight() * theme.getExternalFloat(ResourceNames.rowSpace) / 100.0f;
        int textColor = normalKeyTextColor = theme.normalKeyTextColor;
        subTextColor = theme.subTextColor;
        keyPaint.setColor(textColor);
        subLabelPaint.setColor(subTextColor);

        keyPaint.clearShadowLayer();
        subLabelPaint.clearShadowLayer();
        specialKeyPaint.clearShadowLayer();

        ColorUtils.applyFont(getContext().getApplicationContext(), keyPaint, fontData, getKeyboard(), false);

        if (theme.normalKeyBorderColor == 0 && theme.normalKeyBGResId <= 0) {
            normalKeyBackground = new ColorDrawable(0);
            specialKeyBackground = new ColorDrawable(0);
        } else {
            normalKeyBackground = theme.getDrawable(ResourceNames.normalKey);
            specialKeyBackground = theme.getDrawable(ResourceNames.functionalKey);
        }
        if (themeDelegate != null) {
            throw null;
        }
    }

    /**
     * Applies a built-in skin: gaps as percentages of the view size, text colors, fonts for both
     * key paints, and key backgrounds. Shadows are cleared only when the skin's shadow color is 0.
     * Backgrounds are transparent when stripes are used or the skin has no border color and no
     * background resource; color-button skins get generated drawables and the rest load their
     * resources.
     */
    private void setUpTheme(Skin skin) {
        if (skin == null) {
            return;
        }

        keySpace = getWidth() * skin.keySpace / 100.0f;
        rowSpace = getHeight() * skin.rowSpace / 100.0f;

        int textColor = normalKeyTextColor = skin.normalKeyTextColor;
        subTextColor = skin.subTextColor;

        keyPaint.setColor(textColor);
        // Respect shadow settings from skin
        if (skin.shadowColor == 0) {
            keyPaint.clearShadowLayer();
            subLabelPaint.clearShadowLayer();
            specialKeyPaint.clearShadowLayer();
        }
        subLabelPaint.setColor(subTextColor);

        // Apply fonts
        ColorUtils.applyFont(getContext().getApplicationContext(), keyPaint, fontData, getKeyboard(), false);
        ColorUtils.applyFont(getContext().getApplicationContext(), specialKeyPaint, fontData, getKeyboard(), false);

        // Key backgrounds
        if (skin.stripeColor == 0 && (skin.normalKeyBorderColor != 0 || skin.normalKeyBGResId > 0)) {
            if (skin.isColorButton()) {
                normalKeyBackground = ColorUtils.createButtonDrawable(skin.normalKeyBorderColor, skin.buttonGradient,
                        getContext(), 3, 3, skin.buttonCornerRadius, skin.noShadow);
                specialKeyBackground = ColorUtils.createButtonDrawable(skin.specialKeyBorderColor, skin.buttonGradient,
                        getContext(), 3, 3, skin.buttonCornerRadius, skin.noShadow);
            } else {
                normalKeyBackground = ContextCompat.getDrawable(getContext(), skin.normalKeyBGResId);
                specialKeyBackground = ContextCompat.getDrawable(getContext(), skin.specialKeyBGResId);
            }
        } else {
            normalKeyBackground = new ColorDrawable(0);
            specialKeyBackground = new ColorDrawable(0);
        }
        if (themeDelegate != null) {
            throw null;
        }
    }

    /**
     * Hides every preview, as updatePopup treats a null key as hide-all.
     */
    private void dismissPreview() {
        updatePopup(null, false, null);
    }

    /**
     * Clears each tracked key's pressed flag directly, without onKeyTap, so nothing is typed for
     * keys left down.
     */
    private void releaseStuckKeys() {
        for (int i = 0; i < pointerKeys.size(); i++) {
            Key key = pointerKeys.valueAt(i);
            if (key != null) {
                key.pressed = false;
            }
        }
        pointerKeys.clear();
    }

    /**
     * Down events start tracking, up events finish it and cancel ends all tracking; moves and
     * other actions are ignored here, as onTouchEvent handles moves itself.
     */
    private void dispatchPointerAction(int actionMasked, long eventTime, int x, int y, PointerTracker tracker) {
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(tracker, x, y, eventTime);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(tracker, x, y, eventTime);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelAllPointers(tracker, x, y, eventTime);
                break;
        }
    }

    // Set miniSticky state for mini keyboard
    private void setMiniSticky(boolean pressed, float x, float y, long eventTime) {
        sticky = pressed;
        miniKeyboardView.setSticky(pressed);
        if (!sticky) {
            MotionEvent event = obtainMotionEvent(MotionEvent.ACTION_DOWN, (int) x, (int) y, eventTime);
            miniKeyboardView.onTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Recycles the buffer bitmap and detaches the canvas from it; ensureBuffer supplies a new
     * bitmap and canvas before the next software draw.
     */
    private void releaseBufferImpl() {
        if (bufferBitmap != null) {
            bufferBitmap.recycle();
            bufferBitmap = null;
        }
        if (bufferCanvas != null) {
            bufferCanvas.setBitmap(null);
            bufferCanvas.setMatrix(null);
        }
    }

    /**
     * Clears the shown flag first and hides the mini keyboard through popupManager, or by making
     * it GONE when there is none.
     */
    public void dismissMiniKeyboard(boolean tracking) {
        miniKeyboardShown = false;
        View view = miniKeyboardView;
        if (view == null) {
            return;
        }
        PopupManager manager = this.popupManager;
        if (manager != null) {
            manager.hidePreview(tracking, view);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    // Show set-based miniature keyboard popup
    protected void showSuggestionStrip(Key key, boolean tracking, PointerTracker tracker, Key pressedKey, PreviewParams params) {
        int[] locationInWindow = getLocationInWindow();
        float width = getResources().getDimension(R.dimen.mini_key_width);
        miniKeyboardView.setKeyHeight(Math.min(suggestionKeyHeight, getResources().getDimension(R.dimen.candidate_strip_height)));
        miniKeyboardView.setKeyWidth(width);
        miniKeyboardView.setSuggestionMode(true);
        miniKeyboardView.setMoreSuggestionViewWidth(getWidth() * 96 / 100.0f);
        miniKeyboardView.setKeySourceAndTheme(key, getSkin(), getKeyboard().getLocale());
        miniKeyboardView.measure(0, 0);
        miniKeyboardShown = true;
        int[] iArr = new int[2];
        miniKeyboardView.setShifted(false);
        popupManager.showMiniKeyboard(key, miniKeyboardView, getWidth(), locationInWindow, true, true, iArr, this, params);
        miniOffsetX = iArr[0];
        miniOffsetY = iArr[1];
        downEventTime = System.currentTimeMillis();
        previewPointer = tracker;
        long eventTime = downEventTime = SystemClock.uptimeMillis();
        pointerQueue.releaseUntil(tracker, SystemClock.uptimeMillis());
        setMiniSticky(tracking, key.x + (key.width / 2.0f), key.y + (keyHeight / 2.0f), eventTime);
    }

    /**
     * Update the current keyboard's popup preview and placement.
     */
    public void updatePopup(Key key, boolean pressed, PointerTracker tracker) {
        if (popupManager != null) {
            if (key == null) {
                popupManager.hideAllPreviews();
            } else {
                popupManager.dismissKeyPreviewDelayed(pressed, key);
            }
        }
    }

    /**
     * Show/set up the set suggestion miniature keyboard view.
     */
    public void showSuggestions(List<CharSequence> suggestions) {
        if (suggestions != null && suggestions.size() != 0) {
            List<CharSequence> visibleSuggestions;
            if (suggestions.size() - 16 > 0) {
                visibleSuggestions = suggestions.subList(1, 16);
            } else {
                visibleSuggestions = suggestions.subList(1, suggestions.size());
            }
            String[] arr = new String[visibleSuggestions.size()];
            for (int i = 0; i < visibleSuggestions.size(); i++) {
                arr[i] = String.valueOf(visibleSuggestions.get(i));
            }
            Key key = new Key();
            key.width = keyWidth;
            key.height = keyHeight;
            key.x = (getWidth() / 2) - (keyWidth / 2.0f);
            key.y = suggestionBottom ? getHeight() + (keyHeight / 1.4f) : 0.0f;
            PreviewParams params = new PreviewParams(previewParams);
            params.height = ColorUtils.dpToPx(44.0f, getResources());
            params.width = ColorUtils.dpToPx(56.0f, getResources());
            params.position = new int[]{(int) key.x, (int) key.y};
            params.popupType = 1;
            key.neighbors = KeyboardLayout.createWordRow(arr, null).keys;
            showSuggestionStrip(key, true, null, null, params);
        }
    }

    /**
     * Runs for message 4 from the view's handler, acting on the key tracked for
     * activePointerIndex. A repeating key reports a hold, is released so the layout gets a tap,
     * and message 2 follows after 33ms. Other keys act only when they have neighbors, or popup
     * text shown as sub keys on a non-sticky key; they then report a hold and schedule message 1.
     */
    public void onKeyRepeat(int i) {
        Key key = pointerKeys.get(activePointerIndex);
        if (key == null) {
            return;
        }
        if (key.isKeyRepeat()) {
            GeezKeyListener listener = keyListener;
            if (listener != null) {
                listener.onKeyHold(key.getCode());
            }
            setKeyPressed(key, false, -200.0f, -200.0f);
            handler.sendMessageDelayed(handler.obtainMessage(2), 33L);
        } else {
            if (TextUtils.isEmpty(key.popupText) || key.sticky || !showSubKeys) {
                Key[] neighbors = key.neighbors;
                if (neighbors == null || neighbors.length <= 0) {
                    subKeysShown = false;
                    return;
                }
            }
            subKeysShown = true;
            if (getOnGeezKeyListener() != null) {
                getOnGeezKeyListener().onKeyHold(key.getCode());
            }
            scheduleKeyRepeat(key);
        }
    }

    /**
     * Adds the label of accessibilityKey to accessibility events and node text; while that field
     * is null the platform defaults are left as they are.
     */
    public void setupAccessibility() {
        accessibilityDelegate = new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
                super.onInitializeAccessibilityEvent(view, accessibilityEvent);
                if (KeyboardViewBase.this.accessibilityKey != null) {
                    CharSequence label = KeyboardViewBase.this.accessibilityKey.getLabel();
                    if (!TextUtils.isEmpty(label)) {
                        accessibilityEvent.getText().add(label);
                    }
                }
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                if (KeyboardViewBase.this.accessibilityKey != null) {
                    CharSequence label = KeyboardViewBase.this.accessibilityKey.getLabel();
                    if (!TextUtils.isEmpty(label)) {
                        accessibilityNodeInfo.setText(label);
                    }
                }
            }

            @Override
            public void onPopulateAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
                super.onPopulateAccessibilityEvent(view, accessibilityEvent);
                if (KeyboardViewBase.this.accessibilityKey != null) {
                    CharSequence label = KeyboardViewBase.this.accessibilityKey.getLabel();
                    if (!TextUtils.isEmpty(label)) {
                        accessibilityEvent.getText().add(label);
                    }
                }
            }
        };
        setAccessibilityDelegate(accessibilityDelegate);
    }

    /**
     * Runs when KeyRepeatHandler fires message 4 for a key. A repeating key is reported as held
     * and released, with message 2 after 33ms. A key with neighbors, or a non-sticky key with
     * popup text that is shown as sub keys or longer than one character, is locked, un-pressed and
     * passed to showKeyPreview, whose locked path opens the mini keyboard. Any other key just has
     * the tracker's pending repeat dropped and stays unlocked: popup text "1" with sub keys hidden
     * counts as plain.
     */
    public void handleKeyUp(Key key, boolean z, PointerTracker pointerTracker, int keyIndex) {
        if (key == null) {
            return;
        }
        if (key.isKeyRepeat()) {
            GeezKeyListener listener = keyListener;
            if (listener != null) {
                listener.onKeyHold(key.getCode());
            }
            setKeyPressed(key, false, -200.0f, -200.0f);
            handler.sendMessageDelayed(handler.obtainMessage(2), 33L);
            return;
        }
        if ((TextUtils.isEmpty(key.popupText) || key.sticky || (!showSubKeys && key.getPopupLength() <= 1)) && (key.neighbors == null || key.neighbors.length <= 0)) {
            keyRepeatHandler.cancelRepeatFor(keyIndex, pointerTracker);
            key.locked = false;
        } else {
            key.locked = true;
            keyRepeatHandler.cancelRepeatFor(keyIndex, pointerTracker);
            key.pressed = false;
            showKeyPreview(key, false, pointerTracker);
        }
    }

    /**
     * Creates a tracker the first time a pointer id is seen and keeps it for later events; it gets
     * the current keys and listener if they exist, and rebuildKeys later hands new keys to every
     * stored tracker.
     */
    protected PointerTracker getPointerTracker(int pointerId) {
        if (pointerTrackers.get(pointerId) == null) {
            GeezKeyListener geezKeyListener = keyListener;
            PointerTracker pointerTracker = new PointerTracker(pointerId, keyRepeatHandler, slideHelper, this, pointerFactory, styledAttributes);
            Key[] keyArr = keysFlat;
            if (keyArr != null) {
                pointerTracker.setKeys(keyArr, keyHysteresis, keyboard);
            }
            if (geezKeyListener != null) {
                pointerTracker.setListener(geezKeyListener);
            }
            pointerTrackers.put(pointerId, pointerTracker);
        }
        return pointerTrackers.get(pointerId);
    }

    /**
     * Uses the skin's icon for the key, or loads the key's icon resource and mutates it so the
     * tint stays off other users of that resource. SRC_IN recolors every opaque pixel to intColor
     * while keeping its transparency.
     */
    public Drawable getTintedIcon(Key key, int intColor) {
        Drawable iconForKey = skin.getIconForKey(key);
        if (iconForKey == null) {
            iconForKey = ContextCompat.getDrawable(getContext(), key.iconResId).mutate();
        }
        iconForKey.setColorFilter(intColor, PorterDuff.Mode.SRC_IN);
        return iconForKey;
    }

    /**
     * Posts a state reset and returns false, so the back key still goes to the caller.
     */
    public boolean dismissOnBack() {
        postResetState();
        return false;
    }

    /**
     * Back closes an open popup keyboard first and reports it as handled; otherwise the back key is
     * left to the caller.
     */
    public boolean handleBack() {
        if (miniKeyboardShown) {
            dismissMiniKeyboard(true);
            return true;
        }
        return dismissOnBack();
    }

    /**
     * Drops pending repeats, previews and the popup keyboard, for a new input field.
     */
    public void reset() {
        keyRepeatHandler.cancelAll();
        releaseStuckKeys();
        resetState();
    }

    /**
     * Frees the drawing buffer and the cached icons and hides all previews. Safe to call again on
     * a view that was already released.
     */
    public void releaseResources() {
        releaseBufferImpl();
        for (int i = 0; i < iconCache.size(); i++) {
            releaseDrawable(iconCache.valueAt(i));
        }
        iconCache.clear();
        if (popupManager != null) {
            popupManager.hideAllPreviews();
        }
    }

    /**
     * Redraws the given keys, whose labels or look the layout has just changed.
     */
    public void setHighlightedKeys(ArrayList<Key> keys) {
        addDirtyKeys(keys);
    }

    /**
     * Removes pending message 1 and hides every preview.
     */
    public void cancelAndDismiss() {
        handler.removeMessages(1);
        updatePopup(null, false, null);
    }

    /**
     * Adds previewPlacer over the window's full content view; an IllegalStateException from
     * addView, such as when it already has a parent, is caught and printed.
     */
    protected void attachPreviewPlacer() {
        View rootView = getRootView();
        if (rootView == null) {
            Logger.log("FynGeez", "Cannot find root view");
            return;
        }
        if (previewPlacer == null) {
            Logger.log("FynGeez", "mDrawingPreviewPlacerView is null");
            return;
        }
        ViewGroup viewGroup = (ViewGroup) rootView.findViewById(android.R.id.content);
        if (viewGroup == null) {
            Logger.log("FynGeez", "Cannot find android.R.id.content view to add DrawingPreviewPlacerView");
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        try {
            viewGroup.addView(previewPlacer, params);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRowUpdated(KeyboardRow row) {
        // A full redraw: a software-drawn buffer would otherwise keep the row's old labels.
        invalidateKeys();
    }

    /**
     * The tracker's state changed, so the preview geometry is refreshed in case the view moved.
     */
    @Override
    public void onTrackingChanged(PointerTracker pointerTracker, boolean z) {
        updatePreviewPosition();
    }

    public boolean isMiniKeyboardShown() {
        View view = miniKeyboardView;
        return view != null && view.isShown();
    }

    /**
     * A tracker moved onto another key; its preview is shown while tracking continues, and an
     * index without a key shows nothing.
     */
    @Override
    public void onKeyIndexChanged(int keyIndex, PointerTracker pointerTracker) {
        showKeyPreview(getKeyAt(keyIndex), true, pointerTracker);
    }

    /**
     * True only when the tracker is non-null and is the one stored for this pointer id.
     */
    protected boolean isActivePointer(int pointerId, PointerTracker pointerTracker) {
        return pointerTrackers.get(pointerId) == pointerTracker && pointerTracker != null;
    }

    /**
     * Key index to key: a missing key hides every preview, otherwise the key's preview is
     * dismissed after a delay.
     */
    @Override
    public void onKeyStateChanged(int keyIndex, PointerTracker pointerTracker, boolean pressed) {
        updatePopup(getKeyAt(keyIndex), pressed, pointerTracker);
    }

    public boolean isShifted() {
        return shifted;
    }

    /**
     * Passes a held key's code to the listener's onKeyDown2 when a listener is set.
     */
    @Override
    public void onKeyHeld(Key key) {
        GeezKeyListener listener = keyListener;
        if (listener != null) {
            listener.onKeyDown2(key.code);
        }
    }

    /**
     * Drops the key's cached paths and queues it for repainting.
     */
    @Override
    public void releaseKey(Key key) {
        key.clearPaths();
        repaintKey(key);
    }

    /**
     * Queues one key for repainting: it joins dirtyKeys, the dirty region grows by its rectangle
     * and only its bounds are invalidated. postInvalidate may be called from any thread.
     */
    @Override
    public void invalidateKey(Key key) {
        if (key == null) {
            return;
        }
        if (dirtyKeys != null) {
            dirtyKeys.add(key);
        }
        dirtyRegion.union((int) key.x, (int) key.y, (int) (key.x + key.width), (int) (key.y + key.height));
        postInvalidate(key.getBounds().left, key.getBounds().top, key.getBounds().right, key.getBounds().bottom);
    }

    /**
     * 401 is returned when no layout is set.
     */
    public int getCurrentLayoutType() {
        if (getKeyboard() == null) {
            return 401;
        }
        return getKeyboard().getLayoutType();
    }

    public KeyboardLayout getKeyboard() {
        return keyboard;
    }

    /**
     * Reuses one array, so every caller gets the same object and its values change on the next
     * call.
     */
    public int[] getLocationInWindow() {
        if (windowLocation == null) {
            windowLocation = new int[2];
        }
        getLocationInWindow(windowLocation);
        return windowLocation;
    }

    public String getName() {
        if (keyboard != null) {
            return keyboard.getName();
        }
        return null;
    }

    public GeezKeyListener getOnGeezKeyListener() {
        return keyListener;
    }

    protected Point getScreenSize() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    public Skin getSkin() {
        return skin;
    }

    /**
     * Drops each key's cached paths and queues it for repainting. It calls invalidate, so it must
     * run on the UI thread.
     */
    @Override
    public void addDirtyKeys(ArrayList<Key> arrayList) {
        if (arrayList != null) {
            for (Key key : arrayList) {
                key.clearPaths();
                dirtyKeys.add(key);
            }
        }
        invalidate();
    }

    /**
     * Posts a state reset, then recomputes sizes, rebuilds keys and repaints everything;
     * updateKeyMetrics must come before rebuildKeys, which reads rowCount.
     */
    @Override
    public void refreshLayout() {
        postResetState();
        updateKeyMetrics();
        rebuildKeys();
        invalidateKeys();
    }

    /**
     * Stops long press and repeats, cancels the input of every queued tracker and empties the
     * queue; the coordinates and tracker argument are not read.
     */
    protected void cancelAllPointers(PointerTracker pointerTracker, int x, int y, long eventTime) {
        keyRepeatHandler.cancelLongPress();
        keyRepeatHandler.cancelRepeat();
        pointerQueue.cancelAll();
        pointerQueue.releaseAll(eventTime);
    }

    /**
     * A new finger on a repeatable key first releases every other queued finger at its last
     * position, so their keys are committed before repeating starts.
     */
    protected void onPointerDown(PointerTracker pointerTracker, int x, int y, long eventTime) {
        if (pointerTracker == null) {
            return;
        }
        if (pointerTracker.isRepeatableAt(x, y)) {
            pointerQueue.releaseExcept(pointerTracker, eventTime);
        }
        pointerTracker.onDown(x, y, eventTime);
        pointerQueue.enqueue(pointerTracker);
    }

    /**
     * A space swipe that handleSpaceSwipe completes consumes the lift, so no space is typed.
     * Otherwise a repeatable key releases all other fingers, and a queued tracker releases the
     * non-repeatable fingers that went down before it; a tracker not in the queue is only logged.
     * The tracker then lifts and leaves the queue.
     */
    protected void onPointerUp(PointerTracker pointerTracker, int x, int y, long eventTime) {
        if (pointerTracker == null) {
            return;
        }
        if (keyPressedOnKeyboard && handleSpaceSwipe()) {
            return;
        }
        swipeHandled = false;
        if (pointerTracker.isCurrentKeyRepeatable()) {
            pointerQueue.releaseExcept(pointerTracker, eventTime);
        } else if (pointerQueue.indexOf(pointerTracker) >= 0) {
            pointerQueue.releaseUntil(pointerTracker, eventTime);
        } else {
            Logger.log("FynGeez", "onUpEvent: corresponding down event not found for pointer " + pointerTracker.pointerId);
        }
        pointerTracker.onUp(x, y, eventTime);
        pointerQueue.dequeue(pointerTracker);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachPreviewPlacer();
    }

    /**
     * Resets state through a posted call, removes previewPlacer from the window and frees the
     * drawing buffer.
     */
    @Override
    protected void onDetachedFromWindow() {
        postResetState();
        detachPreviewPlacer();
        super.onDetachedFromWindow();
        if (themeDelegate != null) {
            throw null;
        }
        releaseBufferImpl();
    }

    /**
     * Records whether the touch began on the space key and starts its swipe from zero; returning
     * false leaves the down event to the trackers.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        keyPressedOnKeyboard = getKeyboard() != null && getKeyboard().getSpaceKey() != null
                && getKeyboard().getSpaceKey().contains(motionEvent.getX(motionEvent.getActionIndex()), motionEvent.getY(motionEvent.getActionIndex()));
        swipeHandled = false;
        if (keyPressedOnKeyboard) {
            swipeOffset = 0.0f;
        }
        return false;
    }

    /**
     * Stripes go straight onto the screen canvas. Keys are then drawn onto it directly when
     * hardware accelerated, or into the buffer bitmap that is copied over it; the buffer is
     * cleared to transparent outside the keys, so the stripes stay visible.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (canvas == null) {
            return;
        }

        drawStripes(canvas);

        if (canvas.isHardwareAccelerated()) {
            drawKeys(canvas);
        } else {
            if (bufferBitmap == null) {
                ensureBuffer();
            }
            drawKeys(bufferCanvas);
            canvas.drawBitmap(bufferBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent motionEvent) {
        return super.onHoverEvent(motionEvent);
    }

    /**
     * Without a layout the view takes the width from the spec, defaulting to the screen width, and
     * a height of 40dp plus the background's padding. With a layout, a width change rebuilds the
     * layout, and the layout's metrics give both sides, so its height wins over the height spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Point size = getScreenSize();
        screenSize = size;
        if (keyboard == null) {
            setMeasuredDimension(resolveWidth(widthMeasureSpec, size.x), keyboardPadding.top + ColorUtils.dpToPx(40.0f, getResources()) + keyboardPadding.bottom);
        } else {
            int width = resolveWidth(widthMeasureSpec, size.x);
            measuredWidth = width;
            KeyboardMetrics metrics = keyboard.metrics;
            if (metrics != null && metrics.viewWidth != width) {
                metrics.viewWidth = width;
                keyboard.build();
            }
            setMeasuredDimension(keyboard.metrics.viewWidth, keyboard.metrics.viewHeight);
        }
    }

    /**
     * While a swipe that began on the space key is not yet handled, tracks the horizontal distance
     * of the first pointer. Past ColorUtils.fractionToPx(0.22f) every other finger is cancelled,
     * and the space key's slide offset and preview follow the finger, naming the next language for
     * a rightward swipe and the previous one for any other direction. Returning false leaves the
     * event unconsumed.
     */
    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distX, float distY) {
        int actionIndex = moveEvent.getActionIndex();
        moveEvent.getPointerId(actionIndex);
        swipeOffset = moveEvent.getX() - downEvent.getX();
        if (!swipeHandled && keyPressedOnKeyboard && getKeyboard() != null && getKeyboard().getSpaceKey() != null) {
            if (Math.abs(swipeOffset) >= ColorUtils.fractionToPx(0.22f, getResources())) {
                cancelOtherPointers(getPointerTracker(moveEvent.getPointerId(actionIndex)));
            }
            int direction = getSwipeDirection(downEvent, moveEvent, actionIndex);
            Key spaceKey = keyboard.getSpaceKey();
            spaceKey.slideOffset = swipeOffset;
            PreviewView previewView = popupManager.getPreviewView(spaceKey, true);
            if (previewView != null) {
                previewView.setPreviewText(spaceKey.hintText, true, spaceKey.slideOffset, languageSwitcher == null ? "" : KeyboardLayout.getLocaleName(direction == 3 ? languageSwitcher.nextLocale() : languageSwitcher.previousLocale()));
            }
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        swipeHandled = false;
        return false;
    }

    /**
     * A size change recycles the buffer so the next software draw allocates one at the new size,
     * and forces a full repaint.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!(w == oldw && h == oldh)) {
            if (bufferBitmap != null) {
                bufferBitmap.recycle();
                bufferBitmap = null;
            }
            keysCacheValid = false;
            invalidateKeys();
        }
        getLocationInWindow();
    }

    /**
     * Processes each event in a fixed order: no layout ignores it, a pending layout only hides
     * previews, then the gesture detector, the open mini keyboard, touch suppression, the
     * non-distinct multitouch helper, long-press handling and finally the trackers. A move updates
     * every pointer, since one move event carries all of them; other actions go to the tracker of
     * the acting pointer only.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (keyboard == null)
            return false;
        if (layoutPending) {
            dismissPreview();
            return true;
        }
        if (gestureDetector.onTouchEvent(motionEvent)) {
            dismissPreview();
            if (keyRepeatHandler != null) {
                keyRepeatHandler.cancelLongPress();
            }
            return true;
        }
        int actionIndex = motionEvent.getActionIndex();
        int pointerId = motionEvent.getPointerId(actionIndex);
        activePointerIndex = actionIndex;
        if (miniKeyboardView != null && miniKeyboardView.isShown()) {
            if (miniKeyboardView.hasActiveKey() && miniKeyboardView.isDismissRequested()) {
                dismissMiniKeyboard(true);
                return false;
            }
            // Only the finger that opened the mini keyboard drives it; when handleMiniTouch ends
            // the popup, the same event still goes on to the trackers below.
            if (isActivePointer(pointerId, previewPointer) && handleMiniTouch(motionEvent)) {
                return true;
            }
        }
        long eventTime = motionEvent.getEventTime();
        int x = (int) motionEvent.getX(actionIndex);
        int y = (int) motionEvent.getY(actionIndex);
        int masked = motionEvent.getActionMasked();
        int pointerCount = motionEvent.getPointerCount();
        // After cancelOtherPointers, events are swallowed until a fresh single-finger gesture
        // begins; a swipe in progress on the space key is not filtered. Once checkSuppressed lets
        // go, anything but a down is still swallowed.
        if (suppressTouch && !keyPressedOnKeyboard) {
            if (checkSuppressed(motionEvent)) {
                return true;
            }
            suppressTouch = false;
            if (masked != MotionEvent.ACTION_DOWN) {
                return true;
            }
        }
        if (multiTouchHelper != null) {
            if (motionEvent.getPointerCount() > 1 && keyRepeatHandler.isLongPressing()) {
                keyRepeatHandler.cancelLongPress();
            }
            multiTouchHelper.processMotionEvent(motionEvent, slideHelper, this);
            return true;
        }
        if (pointerCount > 1) {
            lastMultiTouchTime = SystemClock.elapsedRealtime();
        }
        // During a long press moves are swallowed, and a second finger cancels the long press
        // unless the tracked key repeats.
        if (keyRepeatHandler.isLongPressing()) {
            if (masked == MotionEvent.ACTION_MOVE) {
                return true;
            }
            PointerTracker pointerTracker = getPointerTracker(pointerId);
            if (pointerCount > 1 && !pointerTracker.isCurrentKeyRepeatable()) {
                keyRepeatHandler.cancelLongPress();
            }
        }
        if (masked == MotionEvent.ACTION_MOVE) {
            for (int i = 0; i < pointerCount; i++) {
                getPointerTracker(motionEvent.getPointerId(i)).onMove((int) motionEvent.getX(i), (int) motionEvent.getY(i), eventTime, motionEvent);
            }
        } else {
            dispatchPointerAction(masked, eventTime, x, y, getPointerTracker(pointerId));
        }
        return true;
    }

    /**
     * Returns true while events should be swallowed. A single-finger down, up or cancel ends
     * suppression; the up itself is still swallowed. For example, one-finger MOVE keeps returning
     * true, one-finger DOWN returns false.
     */
    public boolean checkSuppressed(MotionEvent motionEvent) {
        if (motionEvent != null && suppressTouch) {
            int actionMasked = motionEvent.getActionMasked();
            int pointerCount = motionEvent.getPointerCount();
            if (pointerCount == 1 && (actionMasked == MotionEvent.ACTION_CANCEL || actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_UP)) {
                suppressTouch = false;
                return actionMasked == MotionEvent.ACTION_UP;
            }
        }
        return suppressTouch;
    }

    /**
     * Removes pending messages 1, 2, 4 and 35 from the view's handler.
     */
    public void cancelMessages() {
        handler.removeMessages(2);
        handler.removeMessages(4);
        handler.removeMessages(1);
        handler.removeMessages(4);
        handler.removeMessages(35);
    }

    public void setAutherizationInfo(boolean isAuthorized) {
        authorized = isAuthorized;
        invalidate();
    }

    /**
     * Copies the new background's padding into keyboardPadding for onMeasure; resource 0 leaves no
     * background and the old padding values remain.
     */
    @Override
    public void setBackgroundResource(int i) {
        super.setBackgroundResource(i);
        background = getBackground();
        if (background != null) {
            background.getPadding(keyboardPadding);
        }
    }

    /**
     * Reapplies label case on every call, even when the value is unchanged, unlike setShifted.
     */
    public void setCapsLocK(boolean locked) {
        capsLock = locked;
        reapplyCase();
    }

    public void setEditorInfo(EditorInfo editorInfo2) {
        editorInfo = editorInfo2;
    }

    public void setEmojiDisabled(boolean disabled) {
        emojiDisabled = disabled;
        if (miniKeyboardView != null) {
            miniKeyboardView.setEmojiDisabled(disabled);
        }
    }

    /**
     * The same FontData instance is ignored. A new one restyles both key paints and adds its size
     * delta on top of the current keyTextSize; updateMetrics later recomputes that size from the
     * layout metrics. The mini keyboard gets the font too and everything is repainted.
     */
    public void setFontData(FontData keyData) {
        if (fontData == keyData) {
            return;
        }
        fontData = keyData;
        ColorUtils.applyFont(getContext().getApplicationContext(), keyPaint, fontData, getKeyboard(), false);
        ColorUtils.applyFont(getContext().getApplicationContext(), specialKeyPaint, fontData, getKeyboard(), false);
        if (keyPaint.getTypeface() != Typeface.DEFAULT) {
            keyTextSize += (float) fontData.sizeDelta;
        }
        keyPaint.setTextSize(keyTextSize);
        needsFullRedraw = true;
        keysCacheValid = false;
        if (miniKeyboardView != null) {
            miniKeyboardView.setFontData(fontData);
        }
        invalidateKeys();
    }

    /**
     * Replaces the layout. The old layout loses its listeners and pressed state, and pending
     * messages, previews, stuck keys and repeats are cleared so nothing from it fires later. The
     * new layout, which must not be null, is built and wired to this view and the key listener,
     * fonts are applied for it, and then sizes, keys and a full repaint follow, with
     * updateKeyMetrics before rebuildKeys so rowCount is current.
     */
    public void setKeyBoard(KeyboardLayout newKeyboard) {
        if (keyboard != null) {
            keyboard.setActionListener(null);
            keyboard.setKeyListener(null);
            keyboard.resetKeys();
        }
        pointerPoints.clear();
        cancelMessages();
        dismissPreview();
        releaseStuckKeys();
        keyRepeatHandler.cancelAll();
        keysFlat = slideHelper.buildKeys(newKeyboard, newKeyboard.getLayoutType());
        pointerPoints.clear();
        keyboard = newKeyboard;
        newKeyboard.build();
        keyboard.setTouchRadius(slideAllowance);
        attachKeyboard(keyboard);
        keyboard.setActionListener(this);
        if (keyboard != null) {
            keyboard.setKeyListener(keyListener);
        }
        ColorUtils.applyFont(getContext().getApplicationContext(), keyPaint, fontData, getKeyboard(), false);
        ColorUtils.applyFont(getContext().getApplicationContext(), specialKeyPaint, fontData, getKeyboard(), false);
        layoutPending = true;
        updateKeyMetrics();
        rebuildKeys();
        invalidateKeys();
        requestLayout();
    }

    public void setLanguageSwitcher(LanguageConfig languageSwitcher2) {
        languageSwitcher = languageSwitcher2;
    }

    /**
     * Only asks for a new layout pass; updateMetrics reads the flag the next time it runs.
     */
    public void setNumberRowEnabled(boolean enabled) {
        if (numberRowEnabled != enabled) {
            numberRowEnabled = enabled;
            requestLayout();
        }
    }

    public void setOnGeezKeyListener(GeezKeyListener onGeezKeyListener) {
        keyListener = onGeezKeyListener;
        if (keyboard != null) {
            keyboard.setKeyListener(onGeezKeyListener);
        }
        if (miniKeyboardView != null) {
            miniKeyboardView.setOnKeyboardActionListener(keyListener);
        }
    }

    public void setPreviewEnabled(boolean enabled) {
        previewEnabled = enabled;
    }

    public void setProximityCorrectionEnabled(boolean enabled) {
        proximityCorrection = enabled;
    }

    public void setShifted(boolean isShifted) {
        if (shifted != isShifted) {
            shifted = isShifted;
            reapplyCase();
        }
    }

    public void setShowSubKeys(boolean show) {
        if (show != showSubKeys) {
            showSubKeys = show;
            invalidateKeys();
        }
    }

    /**
     * The scale is read by updateMetrics only when the number row is on, adding scale * 3 pixels
     * to the text size: 1.5 adds 4.5.
     */
    public void setSizeVariable(float scale) {
        if (sizeVariable == scale) {
            return;
        }
        sizeVariable = scale;
        requestLayout();
    }

    /**
     * Cached icons are dropped because they were tinted with the old skin's colors. The theme is
     * applied, the popup manager gets the skin, and updateMetrics runs afterwards, so when a
     * layout with rows is set its gaps replace the percentage gaps set by the theme.
     */
    public void setSkin(Skin skin) {
        this.skin = skin;
        for (int i = 0; i < iconCache.size(); i++) {
            if (iconCache.valueAt(i) != null) {
                releaseDrawable(iconCache.valueAt(i));
            }
        }
        iconCache.clear();
        if (this.skin != null && this.skin.external) {
            setUpExternalTheme(this.skin);
        } else {
            setUpTheme(skin);
        }
        needsFullRedraw = true;
        keysCacheValid = false;
        if (popupManager != null) {
            popupManager.setSkin(skin);
        }
        updateMetrics();
        invalidateKeys();
    }

    public void setSuggestedWord(String word) {
        suggestedWord = word;
    }

    public void setSuggestionPositionBottom(boolean bottom) {
        suggestionBottom = bottom;
    }

    /**
     * Releases a repeating key and returns true; message 2 in the view's handler repeats this
     * every 33ms for as long as it returns true.
     */
    protected boolean handleRepeatCancel(Key key) {
        if (key != null && key.isKeyRepeat()) {
            setKeyPressed(key, false, -200.0f, 200.0f);
            return true;
        }
        return false;
    }

    /**
     * Runs resetState on a later turn of the UI thread, after the current event has been handled.
     */
    public void postResetState() {
        post(() -> resetState());
    }

    /**
     * Subclasses may return their own slide handler; it is created once in initView with the mini
     * keyboard slide allowance.
     */
    protected SlideGestureHandler createSlideHelper(float slideAllowance) {
        return new SlideGestureHandler(slideAllowance);
    }

    /**
     * voiceEnabled decides whether drawKey strikes through the neighbor marker with code -71.
     */
    public void setVoiceEnabled(boolean enabled, boolean onMainKeyboard) {
        voiceEnabled = enabled;
        if (miniKeyboardView != null) {
            miniKeyboardView.setVoiceEnabled(enabled);
        }
    }

    /**
     * Frees the buffer and icons, detaches and drops the layout and removes the background; with
     * no layout, onTouchEvent returns false and onMeasure falls back to its 40dp height. The
     * cleared flag makes the next software draw repaint everything.
     */
    public void clearKeyboard() {
        releaseBufferImpl();
        for (int i = 0; i < iconCache.size(); i++) {
            if (iconCache.valueAt(i) != null) {
                releaseDrawable(iconCache.valueAt(i));
            }
        }
        iconCache.clear();

        if (keyboard != null) {
            keyboard.setKeyListener(null);
            keyboard.setActionListener(null);
        }
        keyboard = null;
        background = getBackground();
        if (background != null) {
            background.setCallback(null);
        }
        setBackgroundResource(0);
        dirtyKeysInvalidated = false;
    }

    /**
     * Flattens the layout's keys again, records the first key of each of rowCount rows for
     * drawStripes and gives the new keys to every existing tracker; without a layout it only marks
     * the key cache invalid.
     */
    public void rebuildKeys() {
        if (keyboard == null) {
            keysCacheValid = false;
            return;
        }
        layoutPending = false;
        keysCacheValid = true;
        keysFlat = slideHelper.buildKeys(keyboard, keyboard.getLayoutType());
        Arrays.fill(firstKeysPerRow, null);
        for (int i11 = 0; i11 < rowCount; ++i11) {
            KeyboardRow row = keyboard.getRow(i11);
            firstKeysPerRow[i11] =
                    row != null && row.keys != null && row.keys.length > 0
                            ? row.keys[0] : null;
        }
        int numberOfPointerTracker = pointerTrackers.size();
        for (int i12 = 0; i12 < numberOfPointerTracker; ++i12) {
            pointerTrackers.valueAt(i12).setKeys(keysFlat, keyHysteresis, keyboard);
        }
    }

    /**
     * Shows the preview bubble for a key, or opens the mini keyboard when handleKeyUp has locked
     * it. Nothing is shown when the layout suppresses previews, when popupManager skips the key
     * and it has no neighbors, or when previews are off and the key has nothing to pop up. The
     * bubble text is the hint when there is one, otherwise the label, at 1.15 times keyTextSize
     * (60 gives 69).
     */
    public void showKeyPreview(Key key, boolean tracking, PointerTracker tracker) {
        if (key == null || keyboard == null || keyboard.isPreviewSuppressed()) {
            return;
        }
        if (popupManager.shouldSkipPreview(key) && (key.neighbors == null || key.neighbors.length == 0)) {
            return;
        }
        if (!previewEnabled && ((key.neighbors == null || key.neighbors.length == 0) && key.getPopupLength() == 0)) {
            return;
        }
        if (popupManager == null) {
            popupManager = new PopupManager(getContext(), previewPlacer);
        }
        PreviewView obtainPreview = popupManager.getPreviewView(key, false);
        if (obtainPreview == null) {
            return;
        }

        obtainPreview.bringToFront();
        obtainPreview.setTextSize(keyTextSize * 1.15f);
        if ((getKeyboard() != null && getKeyboard().getLayoutType() == 401 || getKeyboard().getLayoutType() == 402
                || getKeyboard().getLayoutType() == 400) && fontData.useSystemFont) {
            obtainPreview.applyTypeface(Typeface.DEFAULT, 1);
        } else {
            obtainPreview.applyTypeface(FynGeezApp.getTypeface(getContext(), fontData.fontName), 1);
        }
        obtainPreview.setTextColor(Color.WHITE);
        // Background comes from the skin's popup color when set, else from an external skin's
        // drawable, else from the skin's resource.
        if (skin.popupKeyBgColor != 0) {
            obtainPreview.setBackgroundColor(skin.popupKeyBgColor);
        } else if (skin.external) {
            if (Build.VERSION.SDK_INT >= 16) {
                obtainPreview.setBackground(skin.getDrawable(ResourceNames.popUp));
            } else {
                obtainPreview.setBackgroundDrawable(skin.getDrawable(ResourceNames.popUp));
            }
        } else {
            obtainPreview.setBackgroundResource(skin.popUpKeyBgResId);
        }
        boolean isEmpty = TextUtils.isEmpty(key.hintText);
        obtainPreview.setPreviewText(isEmpty ? key.label : key.hintText, !isEmpty, key.slideOffset, null);
        obtainPreview.setMiniSymboleOn(key.neighbors != null && key.neighbors.length > 0);
        // Locked keys build popup parameters from a copy of previewParams: the shown bubble's size
        // and place when previews are on, otherwise twice the key height and one key width placed
        // keyHeight + keySpace above the key (y 300, keyHeight 100, keySpace 8 give 192).
        if (key.locked) {
            if (previewEnabled) {
                updatePopup(key, true, tracker);
                popupManager.hidePreview(false, obtainPreview);
            }
            PreviewParams params = new PreviewParams(previewParams);
            if (previewEnabled && !popupManager.shouldSkipPreview(key)) {
                params.height = obtainPreview.getMeasuredHeight();
                params.width = obtainPreview.getMeasuredWidth();
                obtainPreview.getLocationInWindow(params.position);
            } else {
                params.height = (int) (key.height * 2.0f);
                params.width = (int) key.width;
                params.popupType = 1;
                params.position[0] = (int) key.x;
                params.position[1] = (int) (key.y - keyHeight - keySpace);
            }
            // Keys with neighbors open them as they are; otherwise the popup text becomes the row.
            // Sticky keys with several characters get one key holding the whole text, other keys
            // get one key per character, and keys asking for a preview keep them in a single
            // unwrapped row.
            if (key.neighbors != null && key.neighbors.length > 0) {
                showMiniPreview(key, false, tracker, key, params);
                return;
            }
            Key popupKey = new Key(key);
            if (key.getPopupLength() > 1) {
                if (key.sticky) {
                    Key[] symbolKeys = KeyboardLayout.createRow("j", null, false).keys;
                    popupKey.neighbors = symbolKeys;
                    symbolKeys[0].label = key.popupText;
                    symbolKeys[0].enabled = true;
                    showMiniPreview(popupKey, false, tracker, key, params);
                } else {
                    popupKey.neighbors = KeyboardLayout.createOffsetRow(popupKey.popupText, null, 0).keys;
                    if (popupKey.showPreview) {
                        params.singleRow = true;
                        params.rowCount = 1;
                        params.wrap = false;
                    }
                    showMiniPreview(popupKey, false, tracker, key, params);
                }
            } else {
                if (key.getPopupLength() != 1) {
                    return;
                }
                popupKey.neighbors = KeyboardLayout.createRow(popupKey.popupText, null, false).keys;
                showMiniPreview(popupKey, false, tracker, key, params);
            }
        } else if (previewEnabled) {
            int i = key.iconResId;
            Rect popupPadding = new Rect();
            if (i > 0) {
                Drawable icon = iconCache.get(key.iconResId);
                if (icon == null) {
                    icon = getResources().getDrawable(i);
                    iconCache.put(key.iconResId, icon);
                }
                obtainPreview.setDrawableIcon(icon);
            } else {
                obtainPreview.setDrawableIcon(null);
            }
            obtainPreview.setTextColor(skin.popupTextColor);
            obtainPreview.fillPadding(popupPadding);
            PreviewParams params2;
            if (obtainPreview.getTag(R.id.TAG_PREVIEW_PARAM) == null) {
                params2 = new PreviewParams(previewParams);
                obtainPreview.setTag(R.id.TAG_PREVIEW_PARAM, params2);
            } else {
                params2 = (PreviewParams) obtainPreview.getTag(R.id.TAG_PREVIEW_PARAM);
            }
            params2.height = obtainPreview.getMeasuredHeight();
            params2.width = obtainPreview.getMeasuredWidth();
            params2.rowSpace = rowSpace;
            obtainPreview.getLocationInWindow(params2.position);
            obtainPreview.setPopupType(params2.popupType = skin.popuptype);
            float previewHeight = keyHeight * 1.1f + rowSpace + popupPadding.top + popupPadding.bottom;
            float keyPopupWidth = key.width + keySpace * 2.0f;
            int left = popupPadding.left;
            int right = popupPadding.right;
            int previewWidth = (int) Math.max(keyPopupWidth + left + right, fallbackWidth * 1.2f + left + right);
            int popupHeight = skin.popuptype == 1 ? (int) previewHeight : (int) (keyHeight + previewHeight);
            getLocationInWindow(keyboardLocation);
            updatePreviewPosition();
            popupManager.showKeyPreview(key, getWidth(), keyboardLocation, !key.locked, previewWidth, popupHeight, params2);
        }
    }

    /**
     * Stops repeats and message 1, then cancels every tracker's input; each cancel clears the
     * whole queue, and every tracker except the given one ignores the rest of its events.
     * suppressTouch then makes onTouchEvent swallow events until a fresh single-finger gesture.
     */
    public void cancelOtherPointers(PointerTracker pointerTracker) {
        keyRepeatHandler.cancelAll();
        handler.removeMessages(1);
        int size = pointerTrackers.size();
        for (int i = 0; i < size; i++) {
            PointerTracker valueAt = pointerTrackers.valueAt(i);
            dispatchPointerAction(MotionEvent.ACTION_CANCEL, 0L, 0, 0, valueAt);
            if (pointerTracker != valueAt) {
                valueAt.ignoreRemainingEvents();
            }
        }
        suppressTouch = true;
    }

    /**
     * Opens the mini keyboard with the given key's popup row in normal mode and the current shift
     * state, with key sizes and gaps taken from the layout metrics. As in showSuggestionStrip,
     * earlier fingers are released, the offsets and uptime-based down time are stored, and
     * setMiniSticky decides whether a synthetic down is sent at the key's center.
     */
    protected void showMiniPreview(Key key, boolean tracking, PointerTracker tracker, Key pressedKey, PreviewParams params) {
        int[] locationInWindow = getLocationInWindow();
        miniKeyboardView.setSuggestionMode(false);
        miniKeyboardView.setKeySourceAndTheme(key, getSkin(), getKeyboard().getLocale());
        miniKeyboardView.setShifted(shifted);
        miniKeyboardView.measure(0, 0);
        miniKeyboardShown = true;
        int[] iArr = new int[2];
        KeyboardMetrics metrics = keyboard.metrics;
        params.keyHeight = metrics.rowHeight;
        params.keyWidth = metrics.keyWidth;
        params.keySpace = metrics.horizontalGap;
        params.rowSpace = metrics.verticalGap;
        popupManager.showMiniKeyboard(key, miniKeyboardView, getWidth(), locationInWindow, true, true, iArr, this, params);
        miniOffsetX = iArr[0];
        miniOffsetY = iArr[1];
        downEventTime = System.currentTimeMillis();
        previewPointer = tracker;
        long uptimeMillis = downEventTime = SystemClock.uptimeMillis();
        pointerQueue.releaseUntil(tracker, SystemClock.uptimeMillis());
        setMiniSticky(tracking, key.x + (key.width / 2.0f), key.y + (keyHeight / 2.0f), uptimeMillis);
    }

    public KeyboardViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        popupId = 10360;
        dismissMessage = 234661;
        iconCache = new SparseArray<>();
        logTag = "FynGeez";
        pointerFactory = new PressedKeyHolder();
        pointerTrackers = new SparseArray<>();
        previewTagKey = 738618;
        rowSpace = 0.0f;
        keySpace = 0.0f;
        // Long press fires at 80% of the platform timeout: 500ms gives 400.
        longPressTimeout = (long) (ViewConfiguration.getLongPressTimeout() * 80 / 100.0f);
        keyHysteresis = 0.0f;
        keyRect = new RectF();
        fallbackWidth = 0.0f;
        firstKeysPerRow = new Key[7];
        scratchRect = new Rect();
        paddingRect = new Rect();
        touchRadiusSquared = Integer.MAX_VALUE;
        repeatStartDelay = 800L;
        repeatInterval = 70L;
        authorized = false;
        keyLabelSize = 12.0f;
        pendingCodes = new ArrayList<>();
        sizeVariable = 1.0f;
        keyboardElevation = false;
        keyboardPadding = new Rect();
        bufferCanvas = null;
        dirtyRegion = new Rect();
        fontData = new FontData();
        accessibilityKey = null;
        keysCacheValid = false;
        hintTextSize = 15.0f;
        keyboardLocation = new int[2];
        popupVisibleMillis = 0L;
        skin = new Skin();
        swipeEnabled = false;
        previewTextSize = 42.0f;
        voiceEnabled = false;
        oneDp = 0.0f;
        keyVerticalCorrection = 0.0f;
        emojiDisabled = false;
        previewParams = new PreviewParams();
        // Handles the view's own messages on the main thread: 2 keeps releasing a repeating key
        // every 33ms, 4 runs onKeyRepeat, 35 repaints everything, 2344 repaints the key in the
        // message, 36522 detaches previewPlacer and 234661 hides previews.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 2:
                        if (KeyboardViewBase.this.handleRepeatCancel(KeyboardViewBase.this.accessibilityKey)) {
                            KeyboardViewBase.this.handler.sendEmptyMessageDelayed(2, 33L);
                        }
                        break;
                    case 4:
                        KeyboardViewBase.this.onKeyRepeat(message.arg1);
                        break;
                    case 35:
                        KeyboardViewBase.this.invalidateKeys();
                        break;
                    case 2344:
                        KeyboardViewBase.this.invalidateKey((Key) message.obj);
                        break;
                    case 36522:
                        KeyboardViewBase.this.detachPreviewPlacer();
                        break;
                    case 234661:
                        KeyboardViewBase.this.dismissPreview();
                        break;
                    default:
                        break;
                }
            }
        };
        pointerQueue = new PointerQueue();
        hitRect = new Rect();
        redrawOnLayout = true;
        suggestionBottom = false;
        minKeyTextSize = ColorUtils.spToPx(18, getResources());
        measuredHeight = 0;
        measuredWidth = 0;
        // previewPlacer must exist before initView, which gives it to PopupManager and adds the
        // mini keyboard to it.
        previewPlacer = new DrawingPreviewPlacerView(context, attrs);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        // The styled attributes are kept and passed to every PointerTracker that getPointerTracker
        // creates.
        styledAttributes = context.obtainStyledAttributes(attrs, StyleableIds.KeyboardViewAttrs, defStyleAttr, R.style.MainKeyboardView);
        initView();
    }

    public KeyboardViewBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void logMessage(String tag, String msg, LogLevel level) {
    }

    private void attachKeyboard(KeyboardLayout keyboard2) {
    }

    @Override
    public void onKeyboardIdle() {
    }

    /**
     * Called by the popup manager when the popup keyboard has finished flipping in: it is redrawn
     * so its first key shows at once.
     */
    @Override
    public void onRepeat() {
        if (miniKeyboardView != null) {
            miniKeyboardView.invalidate();
        }
    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    /**
     * Trackers in the order their fingers went down; a tracker may be in it at most once as long
     * as callers add it only through enqueue after release calls.
     */
    static class PointerQueue {
        private LinkedList<PointerTracker> queue = new LinkedList<>();

        public void enqueue(PointerTracker pointerTracker) {
            queue.add(pointerTracker);
        }

        /**
         * Cancels the input of every queued tracker and empties the queue.
         */
        public void cancelAll() {
            for (PointerTracker pointerTracker : queue) {
                pointerTracker.cancelInput();
            }
            queue.clear();
        }

        /**
         * Searches from the newest entry back and returns its index, or -1 when the tracker is not
         * queued.
         */
        public int indexOf(PointerTracker pointerTracker) {
            LinkedList<PointerTracker> linkedList = queue;
            for (int size = linkedList.size() - 1; size >= 0; size--) {
                if (linkedList.get(size) == pointerTracker) {
                    return size;
                }
            }
            return -1;
        }

        public void releaseAll(long eventTime) {
            releaseExcept(null, eventTime);
        }

        /**
         * Lifts every other queued tracker at its last position and makes it ignore the rest of
         * its gesture. Afterwards the queue holds only the kept tracker, added even when it was
         * not queued before: [A, B, C] keeping B leaves [B].
         */
        public void releaseExcept(PointerTracker pointerTracker, long eventTime) {
            for (PointerTracker queued : queue) {
                if (queued == pointerTracker) {
                    continue;
                }
                queued.onUp(queued.getLastX(), queued.getLastY(), eventTime);
                queued.ignoreRemainingEvents();
            }
            queue.clear();
            if (pointerTracker != null) {
                queue.add(pointerTracker);
            }
        }

        /**
         * Walks the queue from the oldest entry up to the tracker, lifting and removing each
         * non-repeatable tracker; repeating ones stay. [A(repeating), B, C] up to C leaves [A, C],
         * and a tracker not in the queue makes it walk the whole queue. The walk runs over a copy
         * because entries are removed from the list while it goes.
         */
        public void releaseUntil(PointerTracker pointerTracker, long eventTime) {
            LinkedList<PointerTracker> linkedList = queue;
            for (PointerTracker queued : linkedList.toArray(new PointerTracker[linkedList.size()])) {
                if (queued == pointerTracker) {
                    break;
                }
                if (!queued.isCurrentKeyRepeatable()) {
                    queued.onUp(queued.getLastX(), queued.getLastY(), eventTime);
                    queued.ignoreRemainingEvents();
                    queue.remove(queued);
                }
            }
        }

        public void dequeue(PointerTracker pointerTracker) {
            queue.remove(pointerTracker);
        }
    }

    /**
     * Posts message 3 for long presses and message 4 for key repeats, each carrying the tracker
     * and the key index. It holds the view weakly, so pending messages do not keep a discarded
     * view alive, and messages arriving after it is gone are dropped.
     */
    protected static class KeyRepeatHandler extends Handler {
        private boolean longPressing;
        private long initialDelay = 49L;
        private long repeatInterval = 33L;
        private final WeakReference<KeyboardViewBase> baseRef;

        public KeyRepeatHandler(KeyboardViewBase base) {
            baseRef = new WeakReference<>(base);
        }

        public void cancelAll() {
            cancelLongPress();
            cancelRepeat();
        }

        public void cancelLongPress() {
            longPressing = false;
            removeMessages(3);
        }

        public void cancelRepeat() {
            removeMessages(4);
        }

        /**
         * Removes only message 4 whose object is this tracker; the key index is not used.
         */
        public void cancelRepeatFor(int keyIndex, PointerTracker tracker) {
            removeMessages(4, tracker);
        }

        public boolean isLongPressing() {
            return longPressing;
        }

        /**
         * Marks a long press as running and posts message 3 after the delay; cancelLongPress
         * clears the flag and removes the message.
         */
        public void startLongPress(long delay, int keyIndex, PointerTracker tracker) {
            longPressing = true;
            repeatInterval = 49L;
            sendMessageDelayed(obtainMessage(3, keyIndex, 0, tracker), delay);
        }

        public void startRepeat(long delay, int keyIndex, PointerTracker tracker) {
            removeMessages(4);
            sendMessageDelayed(obtainMessage(4, keyIndex, 0, tracker), delay);
        }

        @Override
        public void handleMessage(Message msg) {
            KeyboardViewBase base = baseRef.get();
            if (base == null || msg == null) {
                return;
            }
            PointerTracker tracker = (PointerTracker) msg.obj;
            switch (msg.what) {
                // Reports the long press to the tracker and posts another message 3 after
                // initialDelay, so it keeps firing until cancelLongPress removes it.
                case 3:
                    tracker.onLongPress(msg.arg1);
                    startLongPress(initialDelay, msg.arg1, tracker);
                    long delay = initialDelay;
                    // Speed up each following repeat
                    if (delay > repeatInterval) {
                        initialDelay = delay - 15L;
                    }
                    break;
                // The repeat message looks up the key by index in the tracker and hands it to
                // handleKeyUp; an index with no key does nothing.
                case 4:
                    Key keyX = tracker.getKey(msg.arg1);
                    if (keyX != null) {
                        base.handleKeyUp(keyX, false, tracker, msg.arg1);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private static class TouchHistory {
        final float[] xHistory = new float[4];
        final float[] yHistory = new float[4];
        final long[] timeHistory = new long[4];
    }

    /**
     * Receives the view's keyboard events; this class calls onKeyHold, onKeyDown2, onSwipeLeft and
     * onSwipeRight, and passes the same listener to the layout, the trackers and the mini
     * keyboard.
     */
    public interface GeezKeyListener {
        void onCancel();

        void onGestureEvent(PointBuffer pointBuffer, long time);

        void onKeyDown2(int code);

        void onKeyData(String label, String text);

        void onSwipeRight();

        void onTextEntered(CharSequence text);

        void onKeyUp2(int code);

        void onKeyHold(int code);

        void onSwipeMove(int code, int[] codes, int x, int y, boolean repeated);

        void onGestureEnd(PointBuffer pointBuffer);

        void onTextCommit(CharSequence text);

        void onSwipeLeft();

        void onCloseKeyboard();
    }

    public enum LogLevel {
        ERROR,
        WARN,
        DEBUG
    }
}
