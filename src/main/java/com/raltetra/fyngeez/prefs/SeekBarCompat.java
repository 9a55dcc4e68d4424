/*
 * Returns a seek bar's thumb drawable. On API 16 and later it uses the public getter; on older
 * versions it reads the private field through reflection and returns null when that field cannot
 * be found or read.
 */
package com.raltetra.fyngeez.prefs;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.AbsSeekBar;
import android.widget.SeekBar;

import java.lang.reflect.Field;

/**
 * SeekBar.getThumb() exists from API 16; older versions keep the thumb in AbsSeekBar.mThumb.
 */
class SeekBarCompat {

    static Drawable getThumb(SeekBar seekBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return seekBar.getThumb();
        }
        try {
            Field thumb = AbsSeekBar.class.getDeclaredField("mThumb");
            // The field is private to AbsSeekBar, so access must be forced before it can be read.
            thumb.setAccessible(true);
            return (Drawable) thumb.get(seekBar);
        } catch (NoSuchFieldException e) {
            // Callers must handle null here.
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }
}
