/*
 * Draws the handwriting strokes into one Path as the finger moves and forwards every touch event
 * to the StrokeManager, which builds its own ink from the same events. When the manager commits a
 * recognised text, it runs the listener set in setStrokeManager, and that listener empties the
 * Path. setLanguage and setDownloadedLanguages decide whether a centred note saying the language
 * has no model is drawn over the strokes. clear empties both the drawing and the manager's pending
 * ink.
 */
package com.raltetra.fyngeez.ml;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.ui.Skin;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;

/**
 * The handwriting canvas: draws the strokes under the finger and passes the touches to the
 * StrokeManager. When the active language has no recognition model, a note says so.
 */
public class DrawingView extends View {
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint notePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path drawnPath = new Path();
    /**
     * Null until setStrokeManager is called; until then touches are only drawn, not recognised.
     */
    private StrokeManager strokeManager;
    private String language;
    /**
     * Tags that have a downloaded model; never null, since setDownloadedLanguages turns null into
     * an empty set.
     */
    private Set<String> downloadedLanguages = Collections.emptySet();

    public DrawingView(Context context) {
        this(context, null);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics()));
        strokePaint.setColor(Color.WHITE);
        notePaint.setTextAlign(Paint.Align.CENTER);
        notePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        notePaint.setColor(Color.LTGRAY);
    }

    public void setStrokeManager(StrokeManager strokeManager) {
        this.strokeManager = strokeManager;
        // Replaces any listener set before. Only the Path needs resetting here, because the
        // manager has already started a fresh ink before it commits.
        strokeManager.setRecognizedListener(new Runnable() {
            @Override
            public void run() {
                clearDrawing();
            }
        });
    }

    public void setDownloadedLanguages(Set<String> languages) {
        downloadedLanguages = languages == null ? Collections.<String>emptySet() : languages;
        invalidate();
    }

    /**
     * The language tag to recognise; null while the panel is hidden.
     */
    public void setLanguage(String languageTag) {
        language = languageTag;
        if (strokeManager != null) {
            // The manager ignores a tag equal to its current one, so repeated calls keep the same
            // recogniser.
            strokeManager.setActiveLanguage(languageTag);
        }
        invalidate();
    }

    public void setTheme(Skin skin) {
        if (skin == null) {
            return;
        }
        strokePaint.setColor(skin.normalKeyTextColor);
        notePaint.setColor(skin.candidateOtherColor);
        invalidate();
    }

    /**
     * Clears the drawing and the strokes not yet recognised.
     */
    public void clear() {
        clearDrawing();
        if (strokeManager != null) {
            strokeManager.clear();
        }
    }

    private void clearDrawing() {
        drawnPath.reset();
        invalidate();
    }

    private boolean isLanguageAvailable() {
        if (language == null) {
            return false;
        }
        // A tag such as "am-ET" also counts as available when only its base "am" is listed; a tag
        // without a hyphen splits to itself.
        String base = language.split("-")[0];
        return downloadedLanguages.contains(language) || downloadedLanguages.contains(base);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                drawnPath.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Points batched since the last event are added first and in order, so a fast
                // stroke keeps its shape instead of joining only the latest positions.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    drawnPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                drawnPath.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                drawnPath.lineTo(event.getX(), event.getY());
                break;
            default:
                break;
        }
        // Forwarded for every action, including ones the Path ignores such as cancel; the manager
        // decides what to keep.
        if (strokeManager != null) {
            strokeManager.addNewTouchEvent(event);
        }
        invalidate();
        // Returning true keeps the rest of the gesture, its moves and its up, coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(drawnPath, strokePaint);
        // While language is null (panel hidden) no note is shown, even if nothing is downloaded.
        if (language != null && !isLanguageAvailable()) {
            // Only the base of the tag is named, so "am-ET" is shown as the display name of "am"
            // in the device's default locale.
            String name = new Locale(language.split("-")[0]).getDisplayLanguage();
            // The note is centred horizontally, with its baseline one and a half text sizes below
            // the top.
            canvas.drawText(getResources().getString(R.string.handwriting_not_available, name),
                    getWidth() / 2f, notePaint.getTextSize() * 1.5f, notePaint);
        }
    }
}
