/*
 * Shows a popup keyboard built from the neighbor keys of one source key, and sends whichever key
 * the finger is lifted on. setKeySourceAndTheme or init runs setUpTheme, then buildKeyboard, which
 * splits the neighbors into rows and hands them to setKeyboard. relayout then sizes each key
 * (layoutRow), positions it (layoutRows) and refreshes the key detector's grid. Touches go through
 * onTouchEvent to pressPointer, movePointer or releasePointer, which share activeKey, lastKey, the
 * pointers map and the keys array. A release dismisses the popup and then sends the key through
 * AsyncRunner. Drawing goes straight to hardware canvases, or into an off-screen bitmap that
 * onDraw copies for software canvases.
 */
package com.raltetra.fyngeez.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.graphics.Region.Op;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.exception.Logger;
import com.raltetra.fyngeez.listener.KeyboardActionListener;
import com.raltetra.fyngeez.resnames.ResourceNames;
import com.raltetra.fyngeez.utils.AsyncRunner;
import com.raltetra.fyngeez.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * MiniKeyboard which shows when long clicking on a keyboard key.
 * 
 * 
 */
public class MiniKeyboardView extends View implements KeyboardActionListener {

    /**
     * Layout currently shown. It is replaced only through setKeyboard, which also moves the action
     * and key listeners from the old layout to the new one.
     */
    private KeyboardLayout keyboardLayout;

    /**
     * In pixels once the constructor has run (48 dp converted). It is the base for row heights,
     * the measured height and the text size, and computeRowHeight can grow it.
     */
    public float keyHeight = 48;

    /**
     * Width in pixels of a key with scale 1. A key is this times its scale wide, unless it is
     * stretched or has a multi-character label.
     */
    public float keyWidth;

    /**
     * Flat key array that turns a key detector index into a Key. isValidKeyIndex checks every
     * index against it before use.
     */
    private Key[] keys;

    /**
     * Code given to the placeholder lastKey that pressPointer creates. Because of it, lastKey
     * never equals a real key right after a press.
     */
    private int defaultKeyCode = -1;

    /** Parent keyboard view. */

    private KeyboardViewBase keyboardView;

    /**
     * Off-screen canvas over bitmapBuffer. redrawKey always draws into it, but onDraw copies the
     * bitmap only for canvases that are not hardware accelerated.
     */
    private Canvas bitmapCanvas;

    private Bitmap bitmapBuffer;

    /** Paint for normal text in keys */

    private Paint textPaint;

    /** Paint for popups and text that appears smaller */
    private Paint smallTextPaint;

    /** the textsize for text inside key */
    private float textSize;

    /** variables used for locating keys based on p.o.i */

    private Key activeKey;

    // color used for drawing icons or text
    private int keyColor;

    public float rowSpace;

    public float keyspace;

    /**
     * Event time of the latest press or move. releasePointer adds the time since then to
     * pressDuration when the released key is lastKey.
     */
    private long pressTime;

    private Key lastKey;

    private int pressDuration;

    // drawing of key highlight
    private Drawable keyBackground;
    
    private Rect textBounds = new Rect();

    /**
     * While set, onTouchEvent swallows every action except up and pointer-up. Those two dismiss
     * the popup and are then handled as usual.
     */
    private boolean invalidKeyMode;

    private Key closeKey;

    /**
     * Makes prepareBitmap allocate a new bitmap and canvas at the view's current size.
     * prepareBitmap clears it again.
     */
    private boolean needsBitmapRebuild;

    /**
     * With this set, a key with code -42 gets a red strike line over its icon.
     */
    private boolean emojiDisabledFlag = false;

    private Paint linePaint;

    private FontData fontData;

    private long downTime;

    /**
     * While true, onTouchEvent swallows every action except down and cancel. pressPointer clears
     * it.
     */
    private boolean touchLocked;

    /**
     * Replaces the computed width in measureWidth, but only in suggestion mode and only when above
     * zero.
     */
    private float moreSuggestionViewWidth;

    /**
     * The key whose neighbors array becomes the popup's keys. buildKeyboard does nothing while it
     * is null or has no neighbors.
     */
    Key keySource;

    private Paint guidePaint = new Paint();

    /** The panel should detect touches out side the panel boundries. */
    private boolean sticky;
    /**
     * Set by dismiss and cleared only by setKeySourceAndTheme.
     */
    private boolean dismissRequested;

    /**
     * Suggestion mode changes several things. Keys go to the key listener's onTextEntered, and the
     * row length comes from a resource integer. Rows use FIT alignment, guide lines are drawn, and
     * the text size uses 64 percent of the key height.
     */
    private boolean suggestionMode;

    private KeyDetector keyDetector;

    private Locale locale;

    private Skin skin;

    /**
     * enabled status of voice recog
     */
    private boolean voiceEnabled = true;

    /**
     * Id of the pointer in the current event. For ACTION_MOVE, Android reports action index 0, so
     * moves are read from the first pointer.
     */
    private int pointerId;

    /**
     * Last known position per pointer id. movePointer and releasePointer ignore ids missing here,
     * and setKeyboard empties it.
     */
    private SparseArray<PointF> pointers;
    /**
     * Read by updateCenterType: 1 reverses the last row, 0 swaps its first and middle keys. Other
     * values change nothing.
     */
    private int centerType;
    private float slideAllowance;
    private boolean layoutDone;
    /**
     * Receives onKeyHold on each press and is installed as the layout's key listener by
     * setKeyboard.
     */
    private KeyboardViewBase.GeezKeyListener actionHandler;
    private boolean shifted;
    /**
     * Gate read by updateCenterType. While false, neither center type rearranges the last row.
     */
    private boolean centering = true;
    /**
     * Makes prepareBitmap clear the bitmap and draw every key again; setKeyboard sets it.
     */
    private boolean needsRedraw;
    /**
     * Row length used by buildKeyboard when no neighbor has a multi-character label and suggestion
     * mode is off.
     */
    private int maxNumKeys = 8;

    /**
     * Construct an instance for extended keys.
     * 
     * @param key
     *        : the key whose popup keys are shown
     * @param imeTheme
     *        : Look and feel information
     */

    public MiniKeyboardView(final Context context, final Key key, final Skin imeTheme, final Locale locale,
            final float keyWidth, final float keyHeight, KeyboardViewBase keyboardView) {
        super(context);
        this.keyboardView = keyboardView;

        keySource = key;

        // Key size comes from fixed dp values, 38 dp wide and 48 dp tall, not from the keyWidth
        // and keyHeight arguments.
        this.keyWidth = ColorUtils.dpToPx(38, getResources());
        this.keyHeight = 48;

        // Converted before init so that setUpTheme computes the text size from pixels.
        this.keyHeight = ColorUtils.dpToPx(this.keyHeight, getResources());

        skin = imeTheme;
        this.locale = locale;
        // init calls setUpTheme, which replaces this color with keyColor at alpha 30.
        guidePaint.setColor(Color.parseColor("#42ffffff"));
        init();
    }

    /**
     * Handles the lift of one finger. It stores the final position and looks up the nearest key;
     * if there is none, it returns and keeps the pointer in the map. Otherwise it unpresses the
     * previous key, forgets the pointer and updates the press timing. It then unpresses and
     * redraws the key, and notifyKeyReleased dismisses the popup and sends the key.
     */
    private void releasePointer(float xr, float yr, int pointer, long pointerEventTime) {
        PointF prev = pointers.get(pointer);
        if (prev == null) {
            return;
        }
        prev.x = xr;
        prev.y = yr;
        // Any result outside the keys array means no key is near, and the method stops.
        int newKey = keyDetector.findNearestKey(xr, yr, null);
        if (!isValidKeyIndex(newKey)) {
            return;
        }

        Key key = keys[newKey];
        if (activeKey != null && activeKey != key) {
            activeKey.pressed = false;
            redrawKey(activeKey);
        }
        pointers.remove(pointer);

        activeKey = key;
        // pressPointer sets lastKey to a new placeholder. So this branch runs only when a second
        // release lands on the key released just before, with no press in between.
        if (lastKey == key) {
            pressDuration = (int) (pressDuration + (pointerEventTime - pressTime));
        } else {
            lastKey = key;
            activeKey = key;
            pressDuration = 0;
        }

        if (key != null) {
            key.pressed = false;
            redrawKey(key);
        }
        // activeKey is cleared after this call, so hasActiveKey is false once a key has been sent.
        notifyKeyReleased(key);
        activeKey = null;

    }

    /**
     * Sets each key's width and the row's rowGap, the x offset where layoutRows starts the row. A
     * key with scale -1 is a stretch key: CENTER and NORMAL rows that contain one switch to FIT
     * and recurse.
     */
    private void layoutRow(KeyboardRow row) {

        if (row.alignment == KeyboardRow.RowAlignment.ROW_ALIGNMENT_CENTER) {
            int rowWidth = 0;
            for (int k = 0; k < row.keys.length; k++) {
                Key ky = row.keys[k];
                if (ky.scale == -1) {
                    row.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT;
                    layoutRow(row);
                    break;
                } else {
                    // In CENTER mode every key is its scale times keyWidth. Example: a 300 px
                    // view, no padding, keyspace 2 and two keys of 38 give rowWidth 76 + 3*2 = 82,
                    // so rowGap is (300 - 82) / 2 = 109.
                    ky.width = keyWidth * ky.scale;
                    rowWidth += ky.width;
                }
            }

            // The row keeps one keyspace before each key and one after the last, so n keys add (n
            // + 1) * keyspace.
            rowWidth += (row.keys.length + 1) * keyspace;
            row.rowGap = (getMeasuredWidth() - rowWidth - getPaddingLeft() - getPaddingRight()) / 2;

        } else if (row.alignment == KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT) {
            row.rowGap = 0;
            int rowWidth = 0;
            int index = -1;
            Key stretced = null;
            for (int k = 0; k < row.keys.length; k++) {
                Key ky = row.keys[k];
                if (ky.scale == -1) {
                    index = k;
                    stretced = ky;
                    continue;
                }
                ky.width = keyWidth * ky.scale;
                rowWidth += ky.width;
            }
            rowWidth += (row.keys.length + 1) * keyspace;
            // Space left after the fixed-width keys and their gaps. It is an int, so fractions are
            // dropped.
            int free = this.getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - rowWidth;

            // The stretch key takes all of the free space. If several keys have scale -1, only the
            // last one found gets it.
            if (index > -1 && stretced != null) {
                stretced.width = free;
                row.keys[index] = stretced;
            } else {
                // With no stretch key, the free space minus one keyspace is shared evenly.
                // Example: 300 px wide, keyspace 2, three keys of 38: rowWidth 122, free 178, so
                // each key grows by (178 - 2) / 3 ≈ 58.7 px.
                float addWidth = (free - keyspace) / row.keys.length;// when
                                                                     // special
                                                                     // keys do
                                                                     // not
                                                                     // exist
                if (addWidth <= 0) {
                    // When the keys already fill or overflow the row, they keep their natural
                    // widths.
                    return;
                }
                for (int k = 0; k < row.keys.length; k++) {
                    row.keys[k].width += addWidth;
                }
            }

        } else if (row.alignment == KeyboardRow.RowAlignment.ROW_ALIGNMENT_WIDE_EXTREMES) {

            row.rowGap = 0;
            int rowWidth = 0;
            for (int k = 0; k < row.keys.length; k++) {
                Key ky = row.keys[k];
                ky.width = keyWidth * ky.scale;
                rowWidth += ky.width;
            }
            rowWidth += (row.keys.length + 1) * keyspace;
            // the free space is split between the first and the last key
            int extraWidth = (getWidth() - rowWidth - getPaddingLeft() - getPaddingRight()) / 2;
            row.keys[0].width = row.keys[0].width + extraWidth;
            row.keys[row.keys.length - 1].width = row.keys[row.keys.length - 1].width + extraWidth;

        } else {
            // Any other alignment: single-character keys are scale times keyWidth and longer
            // labels get measureCustomKeyWidth. Keys with a null label keep their width.
            for (int k = 0; k < row.keys.length; k++) {
                Key ky = row.keys[k];
                if (ky.scale == -1) {
                    row.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT;
                    layoutRow(row);
                    break;
                } else if (ky.label != null && ky.label.length() == 1) {
                    ky.width = keyWidth * ky.scale;

                } else if (ky.label != null && ky.label.length() > 1) {
                    ky.width = measureCustomKeyWidth(ky);
                }
            }

        }

    }

    /**
     * Rearranges the last row per centerType, but only while centering is true. After a change, it
     * lays out again and refreshes keys from the detector. buildKeyboard inserts rows at the
     * front, so the last row holds the first neighbors.
     */
    private void updateCenterType() {

        if (keyboardLayout == null) {
            return;
        }
        KeyboardRow row = keyboardLayout.getRow(keyboardLayout.getRowCount() - 1);

        if (centerType == 1) {
            // Reverse the last row
            if (centering) {
                row.setReversed(centering);
                needsBitmapRebuild = true;
                relayout();
                keys = keyDetector.setKeyboard(keyboardLayout, null);
            }

        } else if (centerType == 0) {
            // Swap the first key of the last row with its middle key
            if (centering) {
                if (row.keys != null && row.keys.length >= 3) {
                    // Example: with 5 keys, mid is 2, so keys[0] and keys[2] trade places. Rows
                    // shorter than 3 keys stay as they are.
                    int mid = row.keys.length / 2;
                    Key temp = row.keys[0];
                    row.keys[0] = row.keys[mid];
                    row.keys[mid] = temp;
                    needsBitmapRebuild = true;

                    relayout();
                    keys = keyDetector.setKeyboard(keyboardLayout, null);
                }
            }
        }

    }

    private boolean isValidKeyIndex(int index) {
        return keys != null && index >= 0 && index < keys.length;
    }

    /** compute position for each row and key */

    private void layoutRows() {

        float totalY = 0;
        float rowPosY = this.getPaddingTop();
        float rowHeight = 0;
        for (int i = 0; i < keyboardLayout.getRows().size(); i++) {
            KeyboardRow row = keyboardLayout.getRow(i);
            Key[] keys = row.keys;
            float x = 0;
            // Computed once per row, before its y. computeRowHeight may grow keyHeight for mini
            // rows.
            rowHeight = computeRowHeight(row);
            // position each key
            float rowY = i * rowSpace + rowPosY + totalY + rowSpace;

            float positionX = row.rowGap;

            for (int j = 0; j < keys.length; j++) {

                Key key = keys[j];

                key.x = (getPaddingLeft() + positionX) + j * keyspace + x + keyspace;
                key.y = rowY;
                key.height = rowHeight;
                x += key.width;

            }
            totalY += rowHeight;

        }

    }

    /**
     * Flags the popup as closing and asks the parent keyboard to remove it.
     */
    private void dismiss() {
        dismissRequested = true;

        if (keyboardView != null) {
            keyboardView.dismissMiniKeyboard(true);
        }
    }

    /** Draw the whole keyboard on the canvas */

    private void drawKeys(Canvas canvas) {
        // Nothing is drawn before a layout is set, or while the canvas is null (redrawKey passes
        // bitmapCanvas, which may not exist yet).
        if (keyboardLayout == null || keyboardLayout.getRows() == null || canvas == null) {
            return;
        }
        // go through rows and keys

        for (int i = 0; i < keyboardLayout.getRows().size(); i++) {
            KeyboardRow row = keyboardLayout.getRow(i);

            if (row == null || row.keys == null) {
                continue;
            }
            // draw each key
            for (int j = 0; j < row.keys.length; j++) {
                Key key = row.keys[j];
                drawKey(canvas, key);
            }
        }
    }
    /**
     * Draws one key inside its bounds: the background for its pressed state, then either a tinted
     * icon or a centered label, then guide lines in suggestion mode. Save and restore keep the
     * clip from reaching the next key.
     */
    private void drawKey(Canvas canvas, Key key) {

        if (textPaint == null || canvas == null || key == null) {
            return;
        }

        Rect boundsDirty = key.getBounds();
        canvas.save();
        // On a software canvas only this key's rectangle is cleared, so the rest of the bitmap
        // keeps its other keys. Hardware canvases are drawn fresh each frame and need no clearing.
        if (!canvas.isHardwareAccelerated()) {
            canvas.clipRect(boundsDirty);
            canvas.drawColor(0, Mode.CLEAR);
        }

        Drawable d = keyBackground;
        d.setBounds(key.getBounds());


        // The background's padding shrinks the content area that the icon and label are centered
        // in.
        Rect keyBGPad = new Rect();

        // we full padding as background space may have other stuff (like
        // shadows
        d.getPadding(keyBGPad);

        // adjust bounds to background padding
        final float keyWidthAdjusted = key.width - keyBGPad.left - keyBGPad.right;
        final float keyHeightAdjusted = key.height - keyBGPad.top - keyBGPad.bottom;

        // change state based on key state
        if (key.pressed) {
            d.setState(Key.pressedState);
        } else {
            d.setState(Key.wildCardState);

        }
        // With smallSelector, the pressed highlight is inset by the view's summed horizontal and
        // vertical paddings.
        if (skin.smallSelector && key.pressed) {
            Rect smallerBounds = new Rect(key.getBounds());
            smallerBounds.inset(getPaddingLeft() + getPaddingRight(), getPaddingTop() + getPaddingBottom());
            d.setBounds(smallerBounds);

        } else if (key.pressed) {
            // did not center but expand
            int xr = (int) (0.05f * keyWidthAdjusted);
            // Otherwise the pressed highlight is inset by 5 percent of the content size on each
            // side. A 60 px wide content area gives 3 px.
            int yr = (int) (0.05f * keyHeightAdjusted);
            Rect largerBounds = new Rect(key.getBounds());
            largerBounds.inset(xr, yr);
            d.setBounds(largerBounds);

        }

        d.draw(canvas);

        // when there is an icon
        if (key.iconResId > 0) {
            // The icon is tinted with keyColor on every draw, and mutate keeps the color filter
            // from reaching other users of the same resource.
            Drawable icon = getTintedDrawable(getResources(), key.iconResId, keyColor);
            // centering
            d.getBounds();
            Rect iconBounds = icon.getBounds();
            float extraWidth = (keyWidthAdjusted - icon.getIntrinsicWidth()) / 2;
            float extraHeight = (keyHeightAdjusted - icon.getIntrinsicHeight()) / 2;
            if (extraWidth < 0) {
                iconBounds.left = (int) (iconBounds.left - extraWidth);
                iconBounds.right = (int) (iconBounds.right + extraWidth);
            }
            if (extraHeight < 0) {
                iconBounds.top = (int) (iconBounds.top - extraHeight);
                iconBounds.bottom = (int) (iconBounds.bottom + extraHeight);
            }
            float x = (extraWidth + key.x + keyBGPad.left);
            float y = (extraHeight + key.y + keyBGPad.top);
            icon.setBounds((int) x, (int) y, (int) (x + icon.getIntrinsicWidth()), (int) (y + icon.getIntrinsicHeight()));
            icon.setBounds(iconBounds);
            icon.draw(canvas);
            // strike through a disabled voice or emoji key
            if (key.getCode() == -71 && !voiceEnabled) {
                // The strike line runs from lower left to upper right, inset by a sixth of the
                // icon width and a seventh of its height.
                canvas.drawLine(iconBounds.left + iconBounds.width() / 6,
                        iconBounds.bottom - iconBounds.height() / 7,
                        iconBounds.right - iconBounds.width() / 6, iconBounds.top + iconBounds.height() / 7, linePaint);
            } else if (key.getCode() == -42 && emojiDisabledFlag) {
                canvas.drawLine(iconBounds.left + iconBounds.width() / 6,
                        iconBounds.bottom - iconBounds.height() / 7,
                        iconBounds.right - iconBounds.width() / 6, iconBounds.top + iconBounds.height() / 7, linePaint);

            }
        } else {
            // when there is not a icon, means there is a text's here.
            if (key.label != null) {
                Paint localPaint;
                // Labels longer than one character use smallTextPaint, whose size is the text size
                // divided by 1.3.
                if (key.label != null && key.label.length() > 1) {
                    localPaint = smallTextPaint;
                } else {
                    localPaint = textPaint;
                }
                if (key.special) {
                    localPaint.setColor(skin.specialKeyTextColor);
                } else {
                    localPaint.setColor(keyColor);
                }
                // The loop below may shrink the paint. The size is saved here and restored after
                // drawing, so the next key starts from the themed size.
                float oldTextSize = localPaint.getTextSize();
                textBounds = new Rect();
                // The bounds are measured with textPaint even when smallTextPaint draws the label.
                // The vertical position uses the text size, not these bounds.
                textPaint.getTextBounds("" + key.label, 0, key.label.length(), textBounds);
                // Taken before any shrinking, so the baseline stays at the themed size even when
                // the label is narrowed.
                float textHeight = localPaint.getTextSize();

                float editorTextWidth = localPaint.measureText(key.label);
                // Shrinks the size 1 px at a time until the label fits the content width or the
                // size reaches 12 sp.
                while (keyWidthAdjusted > 0 && editorTextWidth > keyWidthAdjusted
                        && localPaint.getTextSize() > ColorUtils.spToPx(12, getResources())) {
                    localPaint.setTextSize(localPaint.getTextSize() - 1);
                    editorTextWidth = localPaint.measureText(key.label);

                }

                /** centering text no matter what */

                if (key.label.length() > 1) {
                    // The baseline is key.y + (content height + text size) / 2. Example: y 1,
                    // height 48, size 30 gives a baseline at 40.
                    canvas.drawText(key.label, key.x + keyBGPad.left + (keyWidthAdjusted - editorTextWidth) / 2,
                            key.y + (keyHeightAdjusted + textHeight) / 2, localPaint);
                } else if (key.label.length() == 1) {
                    // When shifted, a one-character label is drawn upper case. Its width is still
                    // measured on the original label.
                    char keyCode = Character.toUpperCase(key.label.charAt(0));
                    canvas.drawText(shifted ? String.valueOf(keyCode) : key.label,
                            key.x + keyBGPad.left + (keyWidthAdjusted - editorTextWidth) / 2, key.y
                                    + (keyHeightAdjusted + textHeight) / 2, localPaint);

                }

                localPaint.setTextSize(oldTextSize);
            }
        }

        // draw guide lines
        if (suggestionMode && key.x >= key.width / 2) {
            // vertical

            canvas.drawLine(key.x, key.y, key.x, key.y + keyHeight, guidePaint);

        }

        // In suggestion mode, keys not at the left edge get a vertical line on their left side.
        // Keys not in the top row get a horizontal line on their top side.
        if (suggestionMode && key.y >= key.height / 2) {
            // horizontal
            canvas.drawLine(key.x, key.y, keyspace + key.x + key.width, key.y, guidePaint);
        }
        canvas.restore();

    }

   

    /**
     * A third of keyWidth plus the label's width in smallTextPaint. Example: keyWidth 114 and a 60
     * px label give 98. A null key logs an error and gives 0.
     */
    private float measureCustomKeyWidth(Key key) {
        if (key == null) {
            Logger.error("MiniKeyboard", " getCustomKeywidth(): key param is null");
            return 0;

        } 
        return keyWidth / 3 + smallTextPaint.measureText(key.label);
    }

    /**
     * AT_MOST caps the wanted size, EXACTLY replaces it, and UNSPECIFIED keeps it. relayout passes
     * 0, which is UNSPECIFIED, so it gets the raw wanted size.
     */
    private int resolveMeasureSpec(int measureSpec, int measureResult) {
        int spec = View.MeasureSpec.getSize(measureSpec);
        int result = measureResult;
        int mode = View.MeasureSpec.getMode(measureSpec);

        if (mode == View.MeasureSpec.AT_MOST) {
            result = Math.min(measureResult, spec);

        } else if (mode == View.MeasureSpec.EXACTLY) {
            result = spec;

        }

        return result;

    }

    /** Compute the height of a row by its type */

    private float computeRowHeight(KeyboardRow row) {
        // Mini rows are 0.75 of keyHeight, and each call also grows the shared keyHeight by a
        // quarter of itself divided by (row count - 1). Candidate rows are 0.88 of keyHeight, and
        // all other rows are keyHeight.
        float res = keyHeight;

        if (row.rowType == KeyboardRow.RowType.ROW_TYPE_MINI) {
            keyHeight += 0.25 * keyHeight / (keyboardLayout.getRows().size() - 1);
            res = 0.75f * res;
        } else if (row.rowType == KeyboardRow.RowType.ROW_TYPE_CANDIDATE) {
            res = 0.88f * keyHeight;
        }

        return res;
    }

    /** Whether any enabled key has a label longer than one character */
    private boolean hasMultiCharKey(Key[] keys) {
        // Disabled keys are not counted.
        for (Key key : keys) {
            if (key.label != null && key.enabled && key.label.length() > 1) {
                return true;
            }
        }

        return false;
    }

    private void sendKey(Key key) {

        // In suggestion mode with a key listener, the label goes in as text. Otherwise the layout
        // handles it as a tap at the fixed coordinates -200, -200.
        if (suggestionMode && keyboardLayout.getKeyListener() != null) {
            keyboardLayout.getKeyListener().onTextEntered(key.label);
        } else {
            keyboardLayout.onKeyTap(key, false, -200, -200, null);
        }

    }

    /**
     * Sets spacing (2 dp between keys, 1 dp between rows), colors, paints and the background. Both
     * paints must already exist, which init ensures.
     */
    private void setUpTheme(Skin theme) {
        if (theme == null) {
            return;
        }
        this.skin = theme;
        keyspace = ColorUtils.dpToPx(2, getResources());
        rowSpace = ColorUtils.dpToPx(1, this.getResources());
        keyColor = skin.popupTextColor;
        textPaint.setColor(keyColor);

        if (fontData != null) {
            Typeface tf =
                    FynGeezApp
                            .getTypeface(getContext().getApplicationContext(), fontData.fontName);
            textPaint.setTypeface(tf);
        }
        textPaint.setAntiAlias(true);
        smallTextPaint.setColor(keyColor);

        // Text size is a percentage of keyHeight, at least 12 sp. Example: keyHeight 144 and
        // TextSizePortrait 50 give 72 px, so smallTextPaint gets 72 / 1.3 ≈ 55.4 px.
        textSize = (keyHeight * (suggestionMode ? 64 : this.skin.TextSizePortrait)) / 100;
        textSize = Math.max(ColorUtils.spToPx(12, getResources()), textSize);
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(ColorUtils.dpToPx(1.5f, getResources()));
        textPaint.setTextSize(textSize);
        smallTextPaint.setTextSize(textSize / 1.3f);

        keyBackground = this.getResources().getDrawable(R.drawable.minikeyboard_normal);

        guidePaint.setColor(ColorUtils.withAlpha(keyColor, 30));
        // The background is chosen in this order: an explicit popup color, then the drawable of an
        // external skin, then the skin's resource id.
        if (this.skin.popupKeyBgColor != 0) {
            setBackgroundColor(this.skin.popupKeyBgColor);
        } else if (this.skin.external) {
            setBackgroundDrawable(skin.getDrawable(ResourceNames.miniKeyboardBackground));
        } else {

            setBackgroundResource(skin.popUpKeyBgResId);
        }
    }

    /** Compute necessary height for viewport */

    private int computeMeasureHeight(int measureSpec) {
        int measureHeight;

        if (keyboardLayout != null) {
            // calculating measure based on number of rows
            measureHeight =
                    (int) (keyboardLayout.getRowCount() * (keyHeight + rowSpace) - rowSpace + getPaddingBottom() + getPaddingTop());

        } else {
            // Without a layout, the wanted height is 100 px.
            measureHeight = 100;
        }
        measureHeight = resolveMeasureSpec(measureSpec, measureHeight);
        return measureHeight;

    }

    /**
     * Wants the widest row plus one keyspace on each side and the horizontal padding.
     * keyBackground must already be set by setUpTheme.
     */
    private int measureWidth(int measureSpec) {

        /** column * keywidth */
        int measureWidth = 0;
        Rect padding = new Rect();
        keyBackground.getPadding(padding);

        if (suggestionMode && moreSuggestionViewWidth > 0) {
            // The suggestion width is used as it is, without the side spacing or padding.
            measureWidth = (int) moreSuggestionViewWidth;
        } else if (keyboardLayout != null && keyboardLayout.getRowCount() > 0) {
            // what is the max measureWidth of rows?
            for (int i = 0; i < keyboardLayout.getRowCount(); i++) {

                KeyboardRow row = keyboardLayout.getRow(i);
                int rowWidth = 0;
                for (int j = 0; row.keys != null && j < row.keys.length; j++) {

                    Key key = row.keys[j];

                    if (key.label != null && key.label.length() > 1) {
                        // A multi-character key takes the larger of its custom width and a normal
                        // key plus its gap. Example: keyWidth 114, keyspace 6, three
                        // single-character keys give 3 * 120 + 12 = 372 px.
                        rowWidth += Math.max(measureCustomKeyWidth(key), keyWidth + keyspace);
                    } else {
                        rowWidth += keyWidth + keyspace;
                    }

                    if (rowWidth > measureWidth) {
                        measureWidth = rowWidth;
                    }

                }

            }
            // add a keyspace on both sides plus the padding
            measureWidth += keyspace * 2 + getPaddingLeft() + getPaddingRight();

        }
        measureWidth = resolveMeasureSpec(measureSpec, measureWidth);

        return measureWidth;

    }

    /**
     * Starts a press. The pointer is stored before the key check, so moves and releases can still
     * be tracked after a press between keys. For a valid key, it resets the lock, duration and
     * lastKey, records the time and reports onKeyHold. It does not mark the key pressed;
     * movePointer does that.
     */
    private void pressPointer(float xp, float yp, int pointer, long pointerEventTime) {

        PointF p = new PointF();
        p.x = xp;
        p.y = yp;
        pointers.put(pointer, p);

        /** if key position are invalid, don't register keyevent */
        int newKey = keyDetector.findNearestKey(xp, yp, null);

        if (!isValidKeyIndex(newKey)) {
            return;
        }
        Key key = keys[newKey];
        if (activeKey != null && activeKey != key) {
            activeKey.pressed = false;
            redrawKey(activeKey);
        }
        touchLocked = false;
        pressDuration = 0;
        lastKey = new Key(defaultKeyCode);
        activeKey = key;
        downTime = pointerEventTime;
        pressTime = pointerEventTime;

        if (key != null && actionHandler != null) {

            actionHandler.onKeyHold(key.getCode());

        }
    }

    /**
     * Reallocates the bitmap, at least 1x1, when it is missing or flagged. It redraws every key
     * into it only while needsRedraw is set.
     */
    private void prepareBitmap() {
        if (bitmapBuffer == null || needsBitmapRebuild) {
            if (bitmapBuffer == null || needsBitmapRebuild || bitmapBuffer.getWidth() != getWidth()
                    || bitmapBuffer.getHeight() != getHeight()) {
                bitmapBuffer =
                        Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);

                bitmapCanvas = new Canvas(bitmapBuffer);
            }

            needsBitmapRebuild = false;

        }

        if (keyboardLayout == null) {
            return;
        }

        if (needsRedraw) {
            // Clears everything first, so keys from an earlier layout do not remain.
            bitmapCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
            drawKeys(bitmapCanvas);

            needsRedraw = false;
        }

    }

    /*
     * Extended keys are complete, we can send them back to softkeyboard
     */
    private void notifyKeyReleased(Key key) {
        // The popup closes itself on every release, before the key is sent.
        dismiss();
        if (keyboardLayout == null) {
            return;
        }

        // The key is sent through AsyncRunner, after the dismissal has been requested.
        AsyncRunner.run(() -> {
            sendKey(key);
        });

    }


    /**
     * Follows a finger across keys. Only pointers registered by pressPointer are handled. The key
     * under the finger is marked pressed and redrawn, and the one it left is unpressed.
     */
    private void movePointer(float x, float y, int pointer, long pointerEventTime) {
        PointF prev = pointers.get(pointer);
        if (prev == null) {
            // when dragged out side of widget area there might be situations
            // we don't have a finger anymore
            return;
        }

        prev.x = x;
        prev.y = y;
        int newKey = keyDetector.findNearestKey(x, y, null);

        if (!isValidKeyIndex(newKey)) {
            return;
        }
        Key key = keys[newKey];

        if (activeKey != null && activeKey != key) {
            activeKey.pressed = false;
            redrawKey(activeKey);

        }

        activeKey = key;

        if (key != null) {
            key.pressed = true;
            redrawKey(key);
        }

        pressTime = pointerEventTime;
    }

    /**
     * Loads a new source key. The dismiss flag is cleared, and centerType returns to 0 without
     * being applied. The theme is set before the build so that spacing and paints are ready when
     * keys are measured.
     */
    public void setKeySourceAndTheme(Key key, Skin skin, Locale locale) {
        dismissRequested = false;
        keySource = key;
        this.locale = locale;
        this.skin = skin;
        centerType = 0;
        setUpTheme(skin);
        buildKeyboard();
        requestLayout();

    }

    /**
     * Splits the neighbors into rows of equal length, with the remainder in the last one built,
     * then installs them. Example: 11 neighbors and 8 per row give 2 rows of length 6, so
     * neighbors 0-5 form row 0 and 6-10 form row 1. maxNumKeys and the resource value must be
     * above zero because they are divisors.
     */
    protected void buildKeyboard() {

        if (keySource == null || keySource.neighbors == null || keySource.neighbors.length == 0) {
            return;
        }

        Logger.info("MiniKB", "Keys:" + keySource.neighbors.length);

        List<KeyboardRow> keyboardRows = new ArrayList<KeyboardRow>();
        // some definitions
        int keysResId = keySource.labelResId != -1 ? keySource.sequenceCode : -1;

        int neighbourSize = keySource.neighbors.length;

        boolean wideItemsAvailable = hasMultiCharKey(keySource.neighbors);
        int defaultNumColumns = 0;

        if (suggestionMode) {
            // get from resources
            defaultNumColumns = getResources().getInteger(R.integer.more_suggestions_column);
        } else if (wideItemsAvailable) {
            // Multi-character labels are wider, so those popups use rows of 5.
            defaultNumColumns = 5;
        } else {
            defaultNumColumns = maxNumKeys;
        }

        // columns here counts rows: 1 when the neighbors fit in one row, otherwise the ceiling of
        // size divided by the row length.
        int mod = neighbourSize % defaultNumColumns;

        int columns = 1;
        if (neighbourSize > defaultNumColumns) {
            columns = keySource.neighbors.length / defaultNumColumns;
        }
        if (mod > 0 && neighbourSize > defaultNumColumns) {
            columns++;
        }

        int wholeWidth = 0;
        // Row length spreads the neighbors evenly over the rows, rounded up. Example: 11 over 2
        // rows gives 6.
        if (columns < 2) {
            wholeWidth = keySource.neighbors.length;
        } else {
            wholeWidth = keySource.neighbors.length / columns;
            wholeWidth += keySource.neighbors.length % columns > 0 ? 1 : 0;
        }

        for (int i = 0; i < columns; i++) {
            KeyboardRow row = new KeyboardRow();

            // Rows use NORMAL alignment only when there is no multi-character label and suggestion
            // mode is off; otherwise they use FIT.
            row.alignment =
                    !wideItemsAvailable && !this.suggestionMode ? KeyboardRow.RowAlignment.ROW_ALIGNMENT_NORMAL
                            : KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT;

            int startIndex = i * wholeWidth;
            int endIndex = startIndex + wholeWidth;
            // A row that would run past the end takes only the remaining neighbors.
            if (startIndex < neighbourSize && endIndex > neighbourSize) { // want
                                                                          // only
                                                                          // portion
                                                                          // of
                                                                          // columns

                int diff = neighbourSize - startIndex;
                if (diff < 1) {
                    break;
                }
                Key[] keyChunk = new Key[diff];
                for (int j = 0; j < diff; j++) {
                    keyChunk[j] = keySource.neighbors[startIndex + j];
                }
                row.setKeys(keyChunk);
            } else if (startIndex < neighbourSize && endIndex <= neighbourSize) {// want
                                                                                 // all
                Key[] keyChunk = new Key[wholeWidth];
                for (int j = 0; j < wholeWidth; j++) {
                    keyChunk[j] = keySource.neighbors[startIndex + j];
                }
                row.setKeys(keyChunk);

            } else {
                break;
            }

            // Each row goes to the front, so the first neighbors end up in the bottom row, nearest
            // the source key.
            keyboardRows.add(0, row);

        }
        // The layout starts with 0x0 metrics, which relayout replaces with the measured size.
        setKeyboard(KeyboardLayout.create((ArrayList<KeyboardRow>) keyboardRows, locale, new KeyboardMetrics(0, 0, null)));

    }

    /**
     * Order matters: widths first (layoutRow), then positions (layoutRows), which read those
     * widths, and then the grid over the final positions. layoutRow reads the measured width, so
     * onSizeChanged runs this again once the view has a size.
     */
    public void relayout() {
        if (keyboardLayout == null) {
            return;
        }
        for (KeyboardRow currentRow : keyboardLayout.getRows()) {
            layoutRow(currentRow);
        }
        layoutRows();
        // The popup's layout was made with 0x0 metrics: size it to the popup and index the keys
        // where they now sit, so the detector's hit grid finds them.
        keyboardLayout.metrics.viewWidth = measureWidth(0);
        keyboardLayout.metrics.viewHeight = computeMeasureHeight(0);
        keyboardLayout.buildGrid(keyboardLayout.metrics.viewWidth, keyboardLayout.metrics.viewHeight, (int) (keyWidth * keyWidth));
        // rebuild keyboard after calculating rows
        keyDetector.setKeyboard(keyboardLayout, null);
        layoutDone = true;
    }

    @Override
    public void invalidateKey(Key key) {
        redrawKey(key);
    }

    /**
     * Only read when setCenterType is next called.
     */
    public void setKeyboardState(boolean qwertyState) {
        centering = qwertyState;
    }

    public float getKeyHeight() {
        return keyHeight;
    }

    public float getKeyWidth() {
        return keyWidth;
    }

    public float getKeyspace() {
        return keyspace;
    }

    /**
     * @return the mAX_NUM_KEYS
     */
    public int getMAX_NUM_KEYS() {
        return maxNumKeys;
    }

    public KeyboardLayout getMiniKeyboard() {
        return keyboardLayout;
    }

    public float getRowSpace() {
        return rowSpace;
    }

    @Override
    public void invalidateKeys(ArrayList<Key> keys) {
        if (keys == null) {
            return;
        }

        for (Key key : keys) {
            redrawKey(key);

        }

    }

    @Override
    public void refreshLayout() {
        relayout();
    }

    /**
     * The drawable is loaded fresh and mutated before tinting, so the SRC_IN filter recolors only
     * this copy.
     */
    public Drawable getTintedDrawable(Resources res, int resId, int color) {
        Drawable drawable = res.getDrawable(resId);
        drawable.mutate();

        drawable.setColorFilter(color, Mode.SRC_IN);
        return drawable;
    }

    /**
     * Creates the detector, the pointer map and the paints before setUpTheme and buildKeyboard,
     * which both use them. A null skin becomes a default Skin. With the AttributeSet constructor
     * no source key exists yet, so buildKeyboard returns without a layout.
     */
    protected void init() {
        closeKey = new Key(10060);
        closeKey.label = "❌";
        closeKey.enabled = true;
        closeKey.code = 10060;
        slideAllowance = getResources().getDimension(R.dimen.mini_keyboard_slide_allowance);
        keyDetector = new KeyDetector(slideAllowance);
        pointers = new SparseArray<PointF>();
        textPaint = new Paint();
        smallTextPaint = new Paint();
        linePaint = new Paint();
        
        if ( skin == null ) skin = new Skin();
        
        linePaint.setAntiAlias(true);
        setUpTheme(skin);
        buildKeyboard();
    }

    /**
     * Do not invalidate whole, must calculate dirty region
     * 
     * @param key
     */
    public void redrawKey(Key key) {
        // for optimization, draw in bitmap then copy to view buffer
        if (key == null) {
            return;
        }
        // Before prepareBitmap has made bitmapCanvas, drawKey returns on the null canvas, and only
        // the invalidation below happens.
        drawKey(bitmapCanvas, key);
        invalidate(key.getBounds());
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        if (canvas == null) {
            return;
        }
        // Hardware canvases get every key drawn directly. Software canvases show the cached
        // bitmap, building it first if needed.
        if (canvas.isHardwareAccelerated()) {
            drawKeys(canvas);
        } else {
            if (bitmapBuffer == null || needsBitmapRebuild) {
                prepareBitmap();
            }
            canvas.drawBitmap(bitmapBuffer, 0, 0, null);

        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), computeMeasureHeight(heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rows are sized against the view width, so a new size needs a new layout.
        relayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int index = event.getActionIndex();
        int action = event.getActionMasked();
        long pointerEventTime = event.getEventTime();
        float x, y;

        // With invalidKeyMode set, only lifts get past this point, and they dismiss the popup
        // first.
        if (invalidKeyMode) {
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_POINTER_UP) {
                return true;
            }
            dismiss();
        }

        if (index >= event.getPointerCount()) {
            return false;
        }
        pointerId = event.getPointerId(index);
        x = event.getX(index);
        y = event.getY(index);

        // Margin allowed around the view before a touch closes the popup. Example: keys 114 by 144
        // px allow 171 px.
        float toleranceHeight = Math.min(keyHeight, keyWidth) * 1.5f;

        // a sticky popup ignores touches past its right edge only
        if (!isSticky() && x > getMeasuredWidth() + toleranceHeight
                || x < -toleranceHeight || y < -toleranceHeight || y > getMeasuredHeight() + toleranceHeight) {
            dismiss();
            return false;

        }

        // Clamping into the padded area lets a touch just outside the keys still find the nearest
        // edge key.
        if (x < getPaddingLeft()) {
            x = getPaddingLeft();
        }
        if (y < getPaddingTop()) {
            y = getPaddingTop();
        }
        if (x > getWidth() - getPaddingRight()) {
            x = getWidth() - getPaddingRight();
        }
        if (y > getHeight() - getPaddingBottom()) {
            y = getHeight() - getPaddingBottom();
        }

        if (touchLocked && (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_CANCEL)) {
            return true;
        }

        // Primary and secondary pointers share the same handlers. Returning true keeps the rest of
        // the gesture coming to this view.
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                pressPointer(x, y, pointerId, pointerEventTime);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                pressPointer(x, y, pointerId, pointerEventTime);
                break;

            case MotionEvent.ACTION_MOVE:
                movePointer(x, y, pointerId, pointerEventTime);
                break;

            case MotionEvent.ACTION_UP:
                releasePointer(x, y, pointerId, pointerEventTime);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                releasePointer(x, y, pointerId, pointerEventTime);
                break;

            case MotionEvent.ACTION_CANCEL:
                dismiss();
                break;

        }

        return true;
    }

    /**
     * True once the popup has asked to close (a touch left it, was cancelled or a
     * key was sent) and until it is filled with new keys.
     */
    public boolean isDismissRequested() {
        return dismissRequested;
    }

    /** Whether a finger is on one of the popup's keys. */
    public boolean hasActiveKey() {
        return activeKey != null;
    }

    /**
     * @return whether the popup keyboard is sticky
     */
    public boolean isSticky() {
        return sticky;
    }

    public boolean isSuggestionMode() {
        return suggestionMode;
    }

    /**
     * Applied at once. Nothing changes while no layout is set or centering is false.
     */
    public void setCenterType(int x) {
        this.centerType = x;

        updateCenterType();
    }

    public void setEmojiDisabled(boolean disabled) {
        this.emojiDisabledFlag = disabled;
    }

    /**
     * Both paints get the font when it is set after init, and the view is redrawn.
     */
    public void setFontData(FontData data) {

        this.fontData = data;

        if (textPaint != null && data != null) {
            ColorUtils.applyFont(getContext(), textPaint, fontData, null, true);
            ColorUtils.applyFont(getContext(), smallTextPaint, fontData, null, true);

            postInvalidate();

        }

    }

    public void setInvalidKey(boolean invalidKey) {
        invalidKeyMode = invalidKey;
    }

    public void setKeyHeight(float keyHeight) {
        this.keyHeight = keyHeight;
    }

    public void setKeyWidth(float keyWidth) {
        this.keyWidth = keyWidth;
    }

    /**
     * kl must not be null. An equal layout is ignored. Listeners are moved from the old layout to
     * the new one, and old pointers are dropped before the new one is built and laid out. Both
     * redraw flags are then set so the bitmap is rebuilt and repainted.
     */
    public void setKeyboard(KeyboardLayout kl) {

        if (kl.equals(keyboardLayout)) {
            return;
        }

        keys = kl.getKeys();

        if (keyboardLayout != null) {
            keyboardLayout.setActionListener(null);
            keyboardLayout.setKeyListener(null);

        }
        pointers.clear();
        needsBitmapRebuild = true;
        keyboardLayout = kl;
        keyboardLayout.build();
        keyboardLayout.setActionListener(this);

        if (keyboardLayout != null) {
            keyboardLayout.setKeyListener(actionHandler);
        }

        relayout();
        needsBitmapRebuild = true;
        needsRedraw = true;
        invalidate();
    }

    public void setKeyspace(float height) {
        this.keyspace = height;

    }

    /**
     * @param MAX_NUM_KEYS
     *        the mAX_NUM_KEYS to set
     */
    public void setMAX_NUM_KEYS(int MAX_NUM_KEYS) {
        this.maxNumKeys = MAX_NUM_KEYS;
    }

    public void setMoreSuggestionViewWidth(float moreSuggestionViewWidth) {
        this.moreSuggestionViewWidth = moreSuggestionViewWidth;
    }

    /**
     * Installed on the current layout now, and on later layouts by setKeyboard.
     */
    public void setOnKeyboardActionListener(KeyboardViewBase.GeezKeyListener listener) {
        actionHandler = listener;
        if (keyboardLayout != null) {
            keyboardLayout.setKeyListener(listener);
        }
    }

    public void setRowSpace(float height) {
        this.rowSpace = height;

    }

    public void setShifted(boolean shift) {
        shifted = shift;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    /**
     * Unlike setUpTheme, the floor here is 14 sp, and smallTextPaint keeps its old size.
     */
    public void setSuggestionMode(boolean suggestionMode) {
        this.suggestionMode = suggestionMode;
        textSize = (keyHeight * (suggestionMode ? 64 : this.skin.TextSizePortrait)) / 100;
        textSize = Math.max(ColorUtils.spToPx(14, getResources()), textSize);
        textPaint.setTextSize(textSize);

    }

    public void setVoiceEnabled(boolean yes) {
        voiceEnabled = yes;
    }

    /**
     * In this constructor keyWidth starts at 0 and keyHeight at 48 unconverted. setKeyWidth and
     * setKeyHeight or a later theme call are needed before keys can be sized.
     */
    public MiniKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Row changes need no handling here.
     */
    @Override
    public void onRowChanged(KeyboardRow row) {}

}
