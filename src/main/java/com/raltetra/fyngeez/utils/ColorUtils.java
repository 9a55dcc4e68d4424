/*
 * Stateless static helpers, grouped into sections. The colour helpers build on each other:
 * lighten, darken and adjustColor go through mix, which blends toward white or black and then puts
 * back the original alpha. The contrast checks make both colours opaque first and compare the
 * result against MIN_TEXT_CONTRAST. createButtonDrawable stacks a shadow and a face for each state
 * through keyLayers, and renderPreview draws a keyboard view over a background chosen by
 * previewBackground. getKeyCodes and prepend build the code list sent with a key press; the file
 * helpers share one copy loop.
 */
package com.raltetra.fyngeez.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.raltetra.fyngeez.EthiopicIME;
import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.PreviewView;
import com.raltetra.fyngeez.exception.Logger;
import com.raltetra.fyngeez.ui.FontData;
import com.raltetra.fyngeez.ui.Key;
import com.raltetra.fyngeez.ui.KeyboardLayout;
import com.raltetra.fyngeez.ui.KeyboardViewBase;
import com.raltetra.fyngeez.ui.Skin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static helpers shared by the keyboard, the skins and the settings screens: unit conversion,
 * colour arithmetic, readable text colours, fonts, key and background drawables, and a few file
 * and app helpers. Not to be confused with androidx.core.graphics.ColorUtils, which this class
 * builds on and which SkinManager uses by its full name.
 */
public final class ColorUtils {

    private static final String TAG = "ColorUtils";

    /** Contrast ratio (WCAG AA for normal text) that a text colour needs on its background. */
    private static final double MIN_TEXT_CONTRAST = 4.5;

    private ColorUtils() {
    }

    // ---------------------------------------------------------------- sizes

    /** dp to whole pixels; the same conversion as PreviewView.dpToPx. */
    public static int dpToPx(float dp, Resources res) {
        return PreviewView.dpToPx(dp, res);
    }

    /** sp to whole pixels, so the user's font scale is included. */
    public static int spToPx(float sp, Resources res) {
        // The cast truncates rather than rounds: 10 sp at a scaled density of 2.625 is 26.25,
        // which gives 26 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, res.getDisplayMetrics());
    }

    /**
     * A fraction of the screen width in pixels, e.g. 0.4 is the horizontal distance a space-key
     * swipe must travel.
     */
    public static float fractionToPx(float fraction, Resources res) {
        // Uses the width of the current orientation. Example: 0.4 on a 1080 px wide screen gives
        // 432 px.
        return fraction * res.getDisplayMetrics().widthPixels;
    }

    /**
     * The screen size class: 1 small, 2 normal, 3 large, 4 xlarge (0 when undefined). Callers add
     * a quarter of it to the density to scale previews on bigger screens.
     */
    public static int getScreenSizeBucket(Context context) {
        // The mask keeps only the size bits of screenLayout and drops the others.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /**
     * The per-device value of a string array whose entries look like
     * "MODEL=Nexus 5,MANUFACTURER=LGE:300"; an entry without conditions is the fallback. See
     * DeviceInfo.getDeviceOverrideValue.
     */
    public static String getDeviceSpecificValue(Resources res, int arrayResId, String defaultValue) {
        return DeviceInfo.getDeviceOverrideValue(res, arrayResId, defaultValue);
    }

    // ---------------------------------------------------------------- colour arithmetic

    /** The colour with its alpha replaced by alpha (0-255). */
    public static int withAlpha(int color, int alpha) {
        // Clamping first keeps the shift inside the top byte, so 300 becomes 255 and -5 becomes 0.
        alpha = Math.max(0, Math.min(255, alpha));
        // Example: 0x80FF0000 with alpha 255 gives 0xFFFF0000.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /** Moves the colour toward white by percent (0-100); alpha is kept. */
    public static int lighten(int color, int percent) {
        // The integer percent becomes a fraction, so 25 gives 0.25; mix clamps values past 100.
        return lighten(color, percent / 100f);
    }

    /** Moves the colour toward white by fraction (0-1); alpha is kept. */
    public static int lighten(int color, float fraction) {
        return mix(color, Color.WHITE, fraction);
    }

    /** Moves the colour toward black by percent (0-100); alpha is kept. */
    public static int darken(int color, int percent) {
        return mix(color, Color.BLACK, percent / 100f);
    }

    /**
     * A shade of the colour shifted by percent away from its own lightness: dark colours get
     * lighter, light colours darker, so the shade always stands out from the original.
     */
    public static int adjustColor(int color, int percent) {
        // isLight splits light from dark at a luminance of 0.5. With percent 20, a near-white key
        // is darkened by 20% and a near-black one is lightened by 20%.
        return isLight(color) ? darken(color, percent) : lighten(color, percent);
    }

    /** The colour at 60% of its opacity, for secondary text. */
    public static int dimColor(int color) {
        // Integer arithmetic rounds down, so alpha 255 becomes 153 and alpha 1 becomes 0.
        return withAlpha(color, Color.alpha(color) * 3 / 5);
    }

    /**
     * Shifts the HSL lightness of the colour by factor (-1..1): positive is lighter, negative
     * darker. When the shift would run past white or black it goes the other way instead, so the
     * result always differs from the colour it came from. Alpha is kept.
     */
    public static int shiftLightness(int color, float factor) {
        float[] hsl = new float[3];
        androidx.core.graphics.ColorUtils.colorToHSL(color, hsl);
        // Example: lightness 0.8 with factor 0.3 would reach 1.1, so 0.5 is used instead;
        // lightness 0.4 with factor 0.3 simply gives 0.7.
        float l = hsl[2] + factor;
        if (l > 1f || l < 0f) {
            l = hsl[2] - factor;
        }
        // The clamp catches a factor that overshoots in both directions. Example: lightness 0.2
        // with factor 0.9 gives 1.1, then -0.7, which clamps to 0.
        hsl[2] = Math.max(0f, Math.min(1f, l));
        // HSLToColor returns an opaque colour, so the original alpha is put back here.
        return withAlpha(androidx.core.graphics.ColorUtils.HSLToColor(hsl), Color.alpha(color));
    }

    // ---------------------------------------------------------------- contrast

    /** Black or white, whichever contrasts more with the (made opaque) background. */
    public static int getReadableTextColor(int background) {
        // calculateContrast rejects a translucent background, so alpha is forced to 255 first.
        int bg = withAlpha(background, 255);
        double onWhite = androidx.core.graphics.ColorUtils.calculateContrast(Color.WHITE, bg);
        double onBlack = androidx.core.graphics.ColorUtils.calculateContrast(Color.BLACK, bg);
        // A tie goes to white.
        return onWhite >= onBlack ? Color.WHITE : Color.BLACK;
    }

    /**
     * The preferred colour when it is readable on the background, otherwise black or white,
     * whichever reads better there.
     */
    public static int getContrastingColor(int preferred, int background) {
        // The ratio runs from 1 for two equal colours to 21 for black on white. preferred is kept
        // whenever it reaches 4.5.
        if (contrast(preferred, background) >= MIN_TEXT_CONTRAST) {
            return preferred;
        }
        return getReadableTextColor(background);
    }

    /**
     * The text colour kept readable on the background: unchanged when it already is, otherwise
     * mixed step by step toward black or white until it is, so it keeps as much of its hue as
     * possible.
     */
    public static int blend(int textColor, int background) {
        if (contrast(textColor, background) >= MIN_TEXT_CONTRAST) {
            return textColor;
        }
        int target = getReadableTextColor(background);
        // The loop tries mixes of 10% to 90% in steps of 10%, and the first one that reaches the
        // threshold wins. The pure target returned after the loop always passes, because on any
        // opaque background the better of black and white reaches a ratio of at least about 4.58.
        for (int step = 1; step < 10; step++) {
            // blendARGB also blends alpha, which contrast ignores.
            int c = androidx.core.graphics.ColorUtils.blendARGB(textColor, target, step / 10f);
            if (contrast(c, background) >= MIN_TEXT_CONTRAST) {
                return c;
            }
        }
        return target;
    }

    // ---------------------------------------------------------------- fonts

    /**
     * Puts the user's font on the paint. On the Latin layouts (types 400-402) a user who chose the
     * system font gets Typeface.DEFAULT unless anyLayout is set; everywhere else the named font is
     * used. No font data, or no font name, means the default typeface. The size change
     * (FontData.sizeDelta) is left to the caller, which knows the base size.
     */
    public static void applyFont(Context context, Paint paint, FontData font, KeyboardLayout keyboard, boolean anyLayout) {
        // A null paint is ignored, so callers need not check for it.
        if (paint == null) {
            return;
        }
        if (font == null || TextUtils.isEmpty(font.fontName)) {
            paint.setTypeface(Typeface.DEFAULT);
            return;
        }
        // A null keyboard counts as non-Latin, so the named font is used.
        boolean latin = keyboard != null && (keyboard.getLayoutType() == 400
                || keyboard.getLayoutType() == 401 || keyboard.getLayoutType() == 402);
        if (font.useSystemFont && latin && !anyLayout) {
            paint.setTypeface(Typeface.DEFAULT);
            return;
        }
        // When getTypeface returns null, the default typeface is used.
        Typeface tf = FynGeezApp.getTypeface(context, font.fontName);
        paint.setTypeface(tf != null ? tf : Typeface.DEFAULT);
    }

    // ---------------------------------------------------------------- drawables and animation

    /**
     * A rounded key in the given colour with a pressed state (darker, or lighter for dark keys),
     * optionally with a top-to-bottom gradient, and unless noShadow a drop shadow offset by
     * shadowDx/shadowDy pixels. The corner radius is in dp.
     */
    public static Drawable createButtonDrawable(int color, boolean gradient, Context context, int shadowDx,
                                                int shadowDy, int cornerRadius, boolean noShadow) {
        // The corner radius is converted to pixels once and shared by both states.
        float radius = dpToPx(cornerRadius, context.getResources());
        StateListDrawable states = new StateListDrawable();
        // The pressed face is shifted 20% away from the colour's own lightness, so it shows on
        // light and dark keys alike. StateListDrawable picks the first state that matches, so the
        // pressed entry must come before the empty catch-all set.
        states.addState(new int[]{android.R.attr.state_pressed},
                keyLayers(adjustColor(color, 20), gradient, radius, shadowDx, shadowDy, noShadow));
        states.addState(new int[0], keyLayers(color, gradient, radius, shadowDx, shadowDy, noShadow));
        return states;
    }

    /**
     * Builds one state's key: a face, either flat or shading from 12% lighter at the top to the
     * colour at the bottom, plus a shadow layer beneath it unless noShadow is set.
     */
    private static Drawable keyLayers(int color, boolean gradient, float radius, int dx, int dy, boolean noShadow) {
        GradientDrawable face = gradient
                ? new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{lighten(color, 12), color})
                : new GradientDrawable();
        if (!gradient) {
            // Only the flat face needs its colour set here; the gradient constructor already set
            // its colours.
            face.setColor(color);
        }
        face.setCornerRadius(radius);
        if (noShadow) {
            return face;
        }
        GradientDrawable shadow = new GradientDrawable();
        // The shadow colour is the key colour moved 60% toward black. Its alpha is capped at 140
        // and never exceeds the key's own, so a translucent key gets a shadow that is at least as
        // translucent.
        shadow.setColor(withAlpha(darken(color, 60), Math.min(Color.alpha(color), 140)));
        shadow.setCornerRadius(radius);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{shadow, face});
        // The shadow is inset from the top left by dx and dy, and the face from the bottom right
        // by the same amounts. The shadow therefore shows dx pixels to the right of the face and
        // dy pixels below it; for example, dx 0 and dy 3 leave a 3 px strip under the face.
        layers.setLayerInset(0, dx, dy, 0, 0);
        layers.setLayerInset(1, 0, 0, dx, dy);
        return layers;
    }

    /**
     * A top-to-bottom gradient from the colour lightened by level (0-1) down to the colour itself.
     */
    public static Drawable gradientDrawable(int color, float level) {
        // level is clamped to 0..1. At 0 both stops are the same colour, which gives a flat fill.
        float l = Math.max(0f, Math.min(1f, level));
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{lighten(color, l), color});
    }

    /** The skin's gradient background (its colour and gradient level). */
    public static Drawable createBackgroundDrawable(Skin skin) {
        return gradientDrawable(skin.backgroundColor, skin.gradientLevel);
    }

    /**
     * An animator of the view's property from one value to another. valueType "int" animates an
     * int property, anything else a float one. The listener may be null.
     */
    public static Animator createAnimator(View target, String property, String valueType, int durationMs,
                                          AnimatorListenerAdapter listener, int from, int to) {
        // valueType must match the type of the property's setter, because ObjectAnimator looks the
        // setter up by that type. from and to are ints either way, so a float property can only be
        // animated between whole numbers.
        ObjectAnimator animator = "int".equals(valueType)
                ? ObjectAnimator.ofInt(target, property, from, to)
                : ObjectAnimator.ofFloat(target, property, from, to);
        animator.setDuration(durationMs);
        if (listener != null) {
            animator.addListener(listener);
        }
        return animator;
    }

    /**
     * Lays the keyboard view out off screen and draws it, over the skin's background, into a new
     * bitmap. A view that has not been measured yet is measured at 720 px wide (the width the
     * previews are computed for). Returns null when there is nothing to draw.
     */
    public static Bitmap renderPreview(KeyboardViewBase view, Skin skin) {
        if (view == null) {
            return null;
        }
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        if (width <= 0 || height <= 0) {
            // The height is capped at 480 px, and the keyboard picks its own height up to that.
            view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST));
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
        }
        // A view that still measures empty produces no bitmap.
        if (width <= 0 || height <= 0) {
            return null;
        }
        // The view must be laid out at its measured size before it can draw, because a detached
        // view has never been laid out.
        view.layout(0, 0, width, height);
        // Each call allocates width × height × 4 bytes, so 720 × 300 takes 864,000 bytes. The
        // caller owns the returned bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (skin != null) {
            Drawable bg = previewBackground(view.getContext(), skin);
            bg.setBounds(0, 0, width, height);
            bg.draw(canvas);
            // A non-zero mask colour is painted over the whole background before the keys are
            // drawn.
            if (skin.backgroundMask != 0) {
                canvas.drawColor(skin.backgroundMask);
            }
        }
        // The view's own drawing goes on top of the background.
        view.draw(canvas);
        return bitmap;
    }

    private static Drawable previewBackground(Context context, Skin skin) {
        // A bundled skin with a background resource uses that drawable. External skins and skins
        // without a resource fall through to a gradient when gradientLevel is positive, and
        // otherwise to a flat colour.
        if (!skin.external && skin.backgroundResId > 0) {
            try {
                Drawable d = ContextCompat.getDrawable(context, skin.backgroundResId);
                if (d != null) {
                    return d;
                }
            } catch (Resources.NotFoundException e) {
                // A missing resource is logged, and the generated background is used instead.
                Logger.error(TAG, e, "no background %d for %s", skin.backgroundResId, skin.name);
            }
        }
        if (skin.gradientLevel > 0) {
            return createBackgroundDrawable(skin);
        }
        return new ColorDrawable(skin.backgroundColor);
    }

    // ---------------------------------------------------------------- files and app

    /** Copies src over dst, creating dst's folder if needed. */
    public static void copyFile(File src, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the folder cannot be made, opening dst below throws a FileNotFoundException,
            // which reaches the caller.
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(src);
        try {
            // dst is opened inside the outer try so that src is closed even when dst cannot be
            // opened. An existing dst is truncated.
            OutputStream out = new FileOutputStream(dst);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** Deletes the file, or the folder with everything in it. */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file, so the loop runs only for folders. Children go
        // first because a folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // A failure is only logged, and the method returns normally either way.
        if (!file.delete()) {
            Logger.warn(TAG, "could not delete " + file);
        }
    }

    /** The UTF-8 text of an asset, or an empty string when it cannot be read. */
    public static String readAsset(Context context, String path) {
        try {
            InputStream in = context.getAssets().open(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                // The bytes are decoded once at the end, so a multi-byte character split across
                // two buffer reads stays intact.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.error(TAG, e, "cannot read asset %s", path);
            // Callers cannot tell a missing asset from an empty one.
            return "";
        }
    }

    /** Opens the package's store page, in the Play Store app if there is one, else in a browser. */
    public static void openPlayStore(Context context, String packageName) {
        // FLAG_ACTIVITY_NEW_TASK is required when context is not an activity, such as a service or
        // the application.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException e2) {
                // Neither intent resolved; this is only logged.
                Logger.warn(TAG, "no activity to open the store page of " + packageName);
            }
        }
    }

    /**
     * Shows a dialog from the input method, attached to the keyboard's window as EthiopicIME shows
     * its own dialogs (type 1003, FLAG_ALT_FOCUSABLE_IM). Returns false, showing nothing, when
     * there is no IME or the keyboard view has no window.
     */
    public static boolean showDialog(AlertDialog dialog, EthiopicIME ime) {
        if (dialog == null || ime == null) {
            return false;
        }
        // A dialog started from a service context has no window to attach to without this token,
        // hence the early false.
        IBinder token = ime.getInputViewToken();
        Window window = dialog.getWindow();
        if (token == null || window == null) {
            return false;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.token = token;
        // TYPE_APPLICATION_ATTACHED_DIALOG places the dialog as a panel of the window that the
        // token belongs to.
        attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(attributes);
        // This flag keeps the focused dialog from becoming the input method's target.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            Logger.error(TAG, e, "cannot show dialog");
            return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- Ge'ez key codes

    /**
     * The codes sent with a key press. For a non-Ge'ez key (consonant -1) they are the proximity
     * codes, or just the key's code when there are none. For a Ge'ez base key they start with the
     * consonant's eight forms (base to base+7, within the Ethiopic block), so the suggestions can
     * match any vowel form of the letter, followed by the other proximity codes. The pressed key
     * comes first either way. lastKey is the key the layout recorded for this press; when key is
     * null its code is used.
     */
    public static int[] getKeyCodes(Key key, int consonant, int[] codes, Key lastKey) {
        // lastKey stands in only when key is null. When both are null and consonant is negative,
        // the primary code is 0.
        Key pressed = key != null ? key : lastKey;
        int primary = consonant >= 0 ? consonant : (pressed != null ? pressed.getCode() : 0);
        if (consonant < 0) {
            if (codes == null || codes.length == 0) {
                return new int[]{primary};
            }
            // The array is already led by the pressed key's code, so it is returned as is, not
            // copied.
            if (codes[0] == primary) {
                return codes;
            }
            // Example: pressed code 97 with codes {115, 97, -1} gives {97, 115}; 97 is not
            // repeated and -1 is dropped.
            return prepend(new int[]{primary}, codes);
        }
        int base = consonant;
        int forms = 0;
        int[] family = new int[8];
        // Example: consonant 0x1200 gives 0x1200 to 0x1207, while a consonant within seven of
        // 0x137F gives fewer; 0x137C gives four codes.
        for (int i = 0; i < 8 && base + i <= 0x137F; i++) {
            family[forms++] = base + i;
        }
        int[] head = new int[forms];
        System.arraycopy(family, 0, head, 0, forms);
        // Unlike the non-Ge'ez path, an empty codes array still goes through prepend, which
        // returns a copy of head.
        return codes == null ? head : prepend(head, codes);
    }

    /** head followed by the codes of tail that are not in head (negative codes are dropped). */
    private static int[] prepend(int[] head, int[] tail) {
        // The array is sized for the case where nothing in tail is dropped, and it is trimmed to n
        // at the end.
        int[] out = new int[head.length + tail.length];
        System.arraycopy(head, 0, out, 0, head.length);
        int n = head.length;
        for (int c : tail) {
            if (c < 0) {
                continue;
            }
            boolean seen = false;
            // A linear search over what has been kept so far. It also removes duplicates within
            // tail itself.
            for (int i = 0; i < n; i++) {
                if (out[i] == c) {
                    seen = true;
                    break;
                }
            }
            if (!seen) {
                out[n++] = c;
            }
        }
        int[] result = new int[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }

    // ---------------------------------------------------------------- internals

    private static int mix(int color, int toward, float fraction) {
        // Example: mixing 0xFF000000 halfway toward white gives 0xFF7F7F7F, because blendARGB
        // truncates 127.5 to 127.
        fraction = Math.max(0f, Math.min(1f, fraction));
        int mixed = androidx.core.graphics.ColorUtils.blendARGB(color, toward, fraction);
        // blendARGB blends alpha too, so the original alpha is put back; lightening a
        // half-transparent key keeps it half-transparent.
        return withAlpha(mixed, Color.alpha(color));
    }

    private static boolean isLight(int color) {
        // Alpha is forced to 255 so that translucency does not affect the test.
        return androidx.core.graphics.ColorUtils.calculateLuminance(withAlpha(color, 255)) > 0.5;
    }

    /** Contrast of the colour on the background, the background made opaque first. */
    private static double contrast(int color, int background) {
        return androidx.core.graphics.ColorUtils.calculateContrast(withAlpha(color, 255), withAlpha(background, 255));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Uses an 8 KB buffer, and the loop ends when read returns -1. Neither stream is closed
        // here; the callers close them.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
