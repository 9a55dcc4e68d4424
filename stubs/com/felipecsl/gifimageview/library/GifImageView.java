// Stand-in for com.felipecsl.gifimageview.library.GifImageView (the gifimageview library is not
// served here). A small working replacement: it decodes GIF bytes with the framework's GIF
// decoder (android.graphics.Movie) and animates them by drawing each frame into a bitmap shown
// by this ImageView. Only the members the keyboard calls are provided.
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Decoding runs on the calling thread and frames are drawn on the UI thread every 40 ms, each
 * picked by elapsed time (2500 ms into a 1000 ms GIF draws time 500). The library instead decodes
 * with its own decoder and steps through the frames on a background thread, waiting each frame's
 * own delay.
 */
public class GifImageView extends ImageView {
    /** Delay between two frames when animating, in milliseconds (25 frames a second). */
    private static final long FRAME_DELAY = 40L;
    /** Length used for a GIF that reports no duration (a single frame). */
    private static final int DEFAULT_DURATION = 1000;

    private Movie movie;
    private Bitmap frame;
    private Canvas frameCanvas;
    private boolean animating;
    private boolean showingFrame;
    private boolean settingFrame;
    private long startTime;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!animating || movie == null) {
                return;
            }
            int duration = movie.duration() > 0 ? movie.duration() : DEFAULT_DURATION;
            renderFrame((int) ((SystemClock.uptimeMillis() - startTime) % duration));
            postDelayed(this, FRAME_DELAY);
        }
    };

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Decodes the GIF and shows its first frame. Bytes that are not a GIF clear the view.
     */
    public void setBytes(byte[] bytes) {
        stopAnimation();
        movie = bytes == null ? null : Movie.decodeByteArray(bytes, 0, bytes.length);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            movie = null;
            return;
        }
        if (frame == null || frame.getWidth() != movie.width() || frame.getHeight() != movie.height()) {
            frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
            frameCanvas = new Canvas(frame);
        }
        renderFrame(0);
    }

    /**
     * Plays the decoded GIF in a loop until stopAnimation, clear or another image is set.
     */
    public void startAnimation() {
        if (movie == null || animating) {
            return;
        }
        animating = true;
        startTime = SystemClock.uptimeMillis();
        removeCallbacks(nextFrame);
        post(nextFrame);
    }

    /**
     * Stops on the frame shown now.
     */
    public void stopAnimation() {
        animating = false;
        removeCallbacks(nextFrame);
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Stops and forgets the GIF.
     */
    public void clear() {
        stopAnimation();
        movie = null;
        if (showingFrame) {
            setImageDrawable(null);
        }
    }

    private void renderFrame(int time) {
        movie.setTime(time);
        frameCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        movie.draw(frameCanvas, 0, 0);
        if (!showingFrame) {
            settingFrame = true;
            setImageBitmap(frame);
            settingFrame = false;
            showingFrame = true;
        }
        invalidate();
    }

    /**
     * Any image set from outside replaces the GIF, so its animation stops.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        if (!settingFrame) {
            stopAnimation();
            showingFrame = false;
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        stopAnimation();
        showingFrame = false;
        super.setImageResource(resId);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(nextFrame);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animating) {
            post(nextFrame);
        }
    }
}
