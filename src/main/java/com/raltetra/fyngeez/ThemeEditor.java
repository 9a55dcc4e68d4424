/*
 * Runs a screen for editing a keyboard skin. The user picks solid background colours, key colours
 * and key styles, crops a photo as the background, and tunes gradient, key border transparency and
 * brightness sliders, then saves or applies the result. Every control changes the one shared
 * `skin` field, recomputes the dependent text and candidate colours, then pushes the skin to the
 * preview with `keyboardView.setSkin` and `ThemeActivity.refreshPreview`. Colour work always
 * starts in `resolveBackgroundColor`, which finds the colour key text sits on; `deriveColorScheme`
 * then fills in the dependent colours. `onCreate` wires everything in a fixed order, because
 * listeners read fields set earlier.
 */
package com.raltetra.fyngeez;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;

import com.raltetra.fyngeez.data.SkinStore;
import com.raltetra.fyngeez.layout.GeezLayoutKeyboard;
import com.raltetra.fyngeez.permission.Ask;
import com.raltetra.fyngeez.ui.KeyboardLayout;
import com.raltetra.fyngeez.ui.KeyboardMetrics;
import com.raltetra.fyngeez.ui.KeyboardViewBase;
import com.raltetra.fyngeez.ui.ResizableKeyboardView;
import com.raltetra.fyngeez.ui.Skin;
import com.raltetra.fyngeez.ui.SkinFiles;
import com.raltetra.fyngeez.ui.SkinManager;
import com.raltetra.fyngeez.utils.ColorUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * UI to customize theme.
 */
public class ThemeEditor extends Activity implements View.OnClickListener {
	/**
	 * Palette target whose weights lean almost entirely on population, with no narrowed lightness
	 * or saturation range, so it tends to pick the most common colour in the image; non-exclusive,
	 * so the same swatch may also serve the other targets.
	 */
	public static final Target defaultPaletteFilter =
			new Target.Builder()
					.setPopulationWeight(1.0f)
					.setSaturationWeight(0.2f)
					.setLightnessWeight(0.2f)
					.setExclusive(false).build();

	/**
	 * Palette target for dark, moderately saturated colours: lightness 0 to 0.5 aiming at 0.26,
	 * saturation at least 0.1 aiming at 0.6, weighted mostly by closeness in lightness.
	 */
	public static final Target darkPaletteFilter = new Target.Builder()
			.setMinimumLightness(0f)
			.setTargetLightness(0.26f)
			.setMaximumLightness(0.5f)
			.setMinimumSaturation(0.1f)
			.setTargetSaturation(0.6f)
			.setMaximumSaturation(1f)
			.setPopulationWeight(0.18f)
			.setSaturationWeight(0.22f)
			.setLightnessWeight(0.6f)
			.setExclusive(false).build();

	/**
	 * Light counterpart of the dark target: lightness 0.5 to 1 aiming at 0.74 and saturation
	 * aiming at 0.7, with the same weights.
	 */
	public static final Target lightPaletteFilter = new Target.Builder()
			.setMinimumLightness(0.5f)
			.setTargetLightness(0.74f)
			.setMaximumLightness(1f)
			.setMinimumSaturation(0.1f)
			.setTargetSaturation(0.7f)
			.setMaximumSaturation(1f)
			.setPopulationWeight(0.18f)
			.setSaturationWeight(0.22f)
			.setLightnessWeight(0.6f)
			.setExclusive(false).build();

	/**
	 * Mid-lightness target, 0.2 to 0.8 aiming at 0.5, used as the third choice after the default
	 * and light targets when reading a cropped image.
	 */
	public static final Target vibrantPaletteFilter = new Target.Builder()
			.setMinimumLightness(0.2f)
			.setTargetLightness(0.5f)
			.setMaximumLightness(0.8f)
			.setMinimumSaturation(0.1f)
			.setTargetSaturation(0.6f)
			.setMaximumSaturation(1f)
			.setPopulationWeight(0.18f)
			.setSaturationWeight(0.22f)
			.setLightnessWeight(0.6f)
			.setExclusive(false).build();

	/**
	 * Live preview; every edit ends by pushing `skin` into it.
	 */
	private ResizableKeyboardView keyboardView;
	/**
	 * Swatch colours, filled by `populateColorLists` and read only when the swatch rows are built.
	 */
	private ArrayList<Integer> backgroundColors, buttonColors;
	private ImageButton pickBackgroundButton;
	private EditText themeNameEditText;
	/**
	 * The skin being edited. All listeners change it in place, so it must be non-null before any
	 * control is wired.
	 */
	private Skin skin;
	/**
	 * Preview layout, rebuilt by `initKeyboard` once the view has a real width.
	 */
	private KeyboardLayout keyboard;
	private int selectedIndex = -1;
	private View saveButton;
	/**
	 * Assigned in `onCreate`; click handlers built later call `setProgress` on them, so they must
	 * exist before the swatch rows are created.
	 */
	private AppCompatSeekBar brightnessSeekBar, transparencySeekBar, gradientSeekBar;

	/**
	 * Rejects an empty theme name with an inline error. Otherwise it writes the skin to
	 * `files/skins/<name>.skn` and registers it in `SkinStore`. A name equal to an existing file
	 * overwrites that file. Returns whether the write succeeded, which the apply button relies on.
	 */
	private boolean saveSkin() {
		if (themeNameEditText != null) {
			if (TextUtils.isEmpty(themeNameEditText.getText())) {
				themeNameEditText.setError("Please write theme name here...");
				return false;
			}
		}
		skin.name = themeNameEditText.getText().toString();
		// The gid and preview file are cached from the old name; rebuild them for the new one.
		skin.reGid();
		skin.clearPreviewFile();
		// Saved skins are always filed as user skins, even when editing started from another one.
		skin.category = "User";
		try {
			SkinFiles.writeSkin(skin, new File(getFilesDir(), "skins" + File.separator + skin.name + ".skn"));
			Toast.makeText(this, "Successfully saved!", Toast.LENGTH_SHORT).show();
			SkinStore.addSkin(skin);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// On a write failure the skin is not added to the store; the toast and the ad call are
			// the only feedback.
			Toast.makeText(this, "Error....!!!!", Toast.LENGTH_SHORT).show();
			FynGeezApp.getInstance().showAdIfReady();
			return false;
		}
	}

	/**
	 * Maps a 0 to 100 percentage to an alpha while keeping RGB, e.g. 20 gives 255 * 20 / 100 = 51;
	 * the multiply comes first so integer division does not drop to 0.
	 */
	private int withAlphaPercent(int percent, int c) {
		return Color.argb(255 * percent / 100, Color.red(c), Color.green(c), Color.blue(c));
	}

	/**
	 * Sets the background colour and re-derives text colours. A drawable background (positive
	 * `backgroundResId`) cannot have a gradient, so the slider is reset and disabled.
	 */
	private void applyBackgroundColor(int c) {
		// A progress change here fires the gradient listener, which sets `gradientLevel` to 0 and
		// re-enters this method once; in the nested call the progress is already 0, so the
		// listener does not fire again.
		if (skin.backgroundResId > 0) gradientSeekBar.setProgress(0);
		gradientSeekBar.setEnabled(skin.backgroundResId <= 0);
		applyBackground(c, skin, skin.gradientLevel > 0);
	}

	/**
	 * Re-blends the current key text colour against the resolved background and derives the scheme
	 * from it. The argument is not read; the background and mask already in `skin` decide the
	 * result.
	 */
	private void applyKeyTextColor(int c) {
		skin.normalKeyTextColor = ColorUtils.blend(skin.normalKeyTextColor, resolveBackgroundColor(skin, skin.gradientLevel > 0));
		applyNormalKeyTextColor(skin.normalKeyTextColor);
		// These assignments run after `deriveColorScheme`, so the candidate colours become the
		// plain text colour rather than the blended ones it set.
		skin.func_key_icon_color = skin.specialKeyTextColor;
		skin.candidateOtherColor = skin.candidateUserColor = skin.normalKeyTextColor;
		skin.candidateRecommendColor = skin.func_key_icon_color;
		// Stripes stay off when `stripeColor` is 0; when on, they follow the new text colour at
		// alpha 20, fainter than the 60 used by `applyBackground` and `setStripeOn`.
		if (skin.stripeColor != 0) skin.stripeColor = ColorUtils.withAlpha(skin.normalKeyTextColor, 20);

	}

	/**
	 * Sets the key border colours, with special keys darkened by 16, then re-blends text against
	 * the new resolved background. An opaque border becomes the resolved background by itself.
	 */
	public static void applyBorderColor(int c, Skin skin) {
		skin.normalKeyBorderColor = c;
		skin.specialKeyBorderColor = ColorUtils.darken(c, 16);

		int col = resolveBackgroundColor(skin, skin.gradientLevel > 0);
		int blend = ColorUtils.blend(skin.normalKeyTextColor, col);
		skin.normalKeyTextColor = blend;
		// Choosing a border colour also fixes the spacing to these values, replacing any spacing
		// set by `createDefaultSkin` or `setKeyboarderOn`.
		skin.rowSpace = 2.8f;
		skin.keySpace = 1.4f;

		deriveColorScheme(blend, skin);
	}

	/**
	 * Static so it can run without an editor screen. Stores the background, blends text against
	 * the resolved background, derives the scheme, and then overrides some of its results.
	 */
	public static void applyBackground(int c, Skin skin, boolean gradient) {
		skin.backgroundColor = c;
		int col = resolveBackgroundColor(skin, gradient);
		skin.normalKeyTextColor = ColorUtils.blend(skin.normalKeyTextColor, col);
		deriveColorScheme(skin.normalKeyTextColor, skin);
		skin.func_key_icon_color = skin.specialKeyTextColor;

		// Replaces the darkened sub-text colour from `deriveColorScheme` with the text colour at
		// alpha 200.
		skin.subTextColor = ColorUtils.withAlpha(skin.normalKeyTextColor, 200);
		skin.candidateOtherColor = skin.candidateUserColor = skin.normalKeyTextColor;
		skin.candidateRecommendColor = skin.func_key_icon_color;

		if (skin.stripeColor != 0) skin.stripeColor = ColorUtils.withAlpha(skin.normalKeyTextColor, 60);
	}

	private void applyNormalKeyTextColor(int c) {
		deriveColorScheme(c, skin);
	}

	/**
	 * Derives every text-dependent colour from one key text colour. Candidate colours are blended
	 * against the background with the mask composited on top, not against the border.
	 */
	public static void deriveColorScheme(int col, Skin skin) {
		int maskedBackground = androidx.core.graphics.ColorUtils.compositeColors(skin.backgroundMask, skin.backgroundColor);
		skin.normalKeyTextColor = col;
		// Light text (relative luminance at least 0.5) gets the yellow resource for special keys,
		// dark text gets the red one, so special keys contrast in the same direction as normal
		// text.
		skin.specialKeyTextColor = androidx.core.graphics.ColorUtils.calculateLuminance(col) >= 0.5 ? getColorResource(R.color.yellow_600) : getColorResource(R.color.red_900);
		skin.func_key_icon_color = skin.specialKeyTextColor;
		skin.subTextColor = ColorUtils.darken(skin.normalKeyTextColor, 20);
		skin.candidateOtherColor = skin.candidateUserColor = ColorUtils.blend(skin.normalKeyTextColor, maskedBackground);
		skin.candidateRecommendColor = ColorUtils.blend(skin.specialKeyTextColor, maskedBackground);
	}

	/**
	 * Drops the skin's background image. The file is deleted only when no other skin object from
	 * `SkinManager` points at the same path; `!=` compares identity, so the edited skin itself
	 * does not count as a sharer.
	 */
	private void clearBackgroundImage(Skin skin) {
		if (skin == null) return;
		boolean fileInUse = false;
		for (Skin s : SkinManager.getInstance(FynGeezApp.getInstance()).buildSkinList()) {
			if (s.backgroundImagePath.equals(skin.backgroundImagePath)) {
				if (s != skin) {
					fileInUse = true;
					break;
				}
			}
		}
		if (!fileInUse) {
			if (!TextUtils.isEmpty(skin.backgroundImagePath)) {
				// With the image gone, the drawable background is switched off as well, so
				// `applyBackgroundColor` will allow a gradient again.
				skin.backgroundResId = -1;

				final File file = new File(getFilesDir(), "skins" + File.separator + skin.backgroundImagePath);
				if (file.exists()) file.delete();
			}
		}
		// Runs even when the file is kept, so this skin no longer refers to it either way.
		skin.backgroundImagePath = "";
	}

	/**
	 * Checks in order: opaque border, then opaque mask, then compositing. E.g. with a border of
	 * alpha 0x33 and a mask of alpha 40, neither is opaque, so the mask goes over the background
	 * and the border over that.
	 */
	private static int resolveBackgroundColor(Skin skin, boolean gradient) {
		// for resolved background color, for text color clearance.
		if (Color.alpha(skin.normalKeyBorderColor) == 255) {
			// some solid border colour, use it
			return skin.normalKeyBorderColor;
		}
		if (Color.alpha(skin.backgroundMask) == 255) {
			return skin.backgroundMask;
		}
		if (gradient) {
			// apply mask then apply border color
			int gradientBackground = androidx.core.graphics.ColorUtils.blendARGB(skin.backgroundColor, ColorUtils.lighten(skin.backgroundColor, 0.3f), 0.5f);
			int c = androidx.core.graphics.ColorUtils.compositeColors(skin.backgroundMask, gradientBackground);
			c = androidx.core.graphics.ColorUtils.compositeColors(skin.normalKeyBorderColor, c);
			return c;
		} else {
			int c = androidx.core.graphics.ColorUtils.compositeColors(skin.backgroundMask, skin.backgroundColor);
			c = androidx.core.graphics.ColorUtils.compositeColors(skin.normalKeyBorderColor, c);
			return c;
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 95 whatever the file extension. Returns false without
	 * touching the file when either argument is null.
	 */
	private boolean saveBitmapAsJpeg(Bitmap bitmap, File output) throws IOException {
		if (bitmap != null && output != null) {
			OutputStream out = new FileOutputStream(output);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Inverse of `withAlphaPercent` with truncation: alpha 51 gives 20, and 255 gives 100.
	 */
	private int alphaPercent(int color) {
		return Color.alpha(color) * 100 / 255;
	}

	/**
	 * Resolves colour resources through the application instance, so the static colour helpers
	 * work without an activity.
	 */
	public static int getColorResource(int id) {
		return ContextCompat.getColor(FynGeezApp.getInstance(), id);
	}

	/**
	 * Adds one 40dp-wide swatch per background colour, with the colour int stored as the view tag
	 * for the shared listener.
	 */
	private void populateBackgroundColors() {
		LinearLayout layout = findViewById(R.id.bgColorContainer);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != v && v.getTag() != null) {
					int color = (int) v.getTag();
					applyBackgroundColor(color);
					// This runs after `applyBackgroundColor`, so the gradient check there still
					// sees the old `backgroundResId`; only the next colour change sees -1.
					clearBackgroundImage(skin);
					skin.backgroundMask = 0;
					// Full brightness matches the cleared mask. The listener fires only if the
					// progress actually changes, and then rewrites the mask from 100, which also
					// gives alpha 0.
					brightnessSeekBar.setProgress(100);
					keyboardView.setSkin(skin);
					ThemeActivity.refreshPreview(keyboardView, skin);
				}
			}
		};
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ColorUtils.dpToPx(40, getResources()), ViewGroup.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < backgroundColors.size(); i++) {
			View button = new View(getApplicationContext());
			button.setBackgroundColor(backgroundColors.get(i));
			button.setTag(backgroundColors.get(i));
			button.setOnClickListener(listener);
			layout.addView(button, param);
		}
	}

	/**
	 * Builds the key style row: three style buttons (plain-key mode, stripes, both off) followed
	 * by colour swatches tagged with their colour ints.
	 */
	private void populateButtons() {
		LinearLayout layout = findViewById(R.id.buttonContainer);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != v && v.getTag() != null) {
					int color = (int) v.getTag();
					setStripeOn(false);
					applyBorderColor(color, skin);
					// A `setProgress` from code passes `fromUser` false, so the transparency
					// listener does not apply the border a second time.
					transparencySeekBar.setProgress(alphaPercent(color));

					keyboardView.setSkin(skin);
					ThemeActivity.refreshPreview(keyboardView, skin);
				}
			}
		};
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ColorUtils.dpToPx(40, getResources()), ViewGroup.LayoutParams.MATCH_PARENT);
		param.rightMargin = param.leftMargin = ColorUtils.dpToPx(2, getResources());

		ImageButton transparentBtn = new ImageButton(getApplicationContext());
		transparentBtn.setImageResource(R.drawable.transparent_normal);
		transparentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setKeyboarderOn(true);
			}
		});
		layout.addView(transparentBtn, param);

		ImageButton striped = new ImageButton(getApplicationContext());
		striped.setImageResource(R.drawable.ic_action_stripe);
		striped.setScaleType(ImageView.ScaleType.CENTER_CROP);
		striped.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setStripeOn(true);
			}
		});
		layout.addView(striped, param);

		ImageButton lollipop = new ImageButton(getApplicationContext());
		lollipop.setImageResource(R.drawable.ic_action_clear);
		lollipop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setStripeOn(false); setKeyboarderOn(false);
			}
		});
		layout.addView(lollipop, param);
		for (int i = 0; i < buttonColors.size(); i++) {
			View button = new View(getApplicationContext());
			// Swatches are drawn with the same button drawable helper as keys, so each one
			// previews the key shape.
			Drawable d = ColorUtils.createButtonDrawable(buttonColors.get(i), false, getApplicationContext(), 3, 3, 6, false);
			if (Build.VERSION.SDK_INT >= 16)
				button.setBackground(d);
			else
				button.setBackgroundDrawable(d);
			button.setTag(buttonColors.get(i));
			button.setOnClickListener(listener);
			layout.addView(button, param);
		}
	}

	/**
	 * Rebuilds the layout with the measured width. It is called after a delay, because in
	 * `onCreate` the view has not been laid out and reports a width of 0.
	 */
	private void initKeyboard(final KeyboardMetrics metrics) {
		metrics.viewWidth = keyboardView.getMeasuredWidth();
		keyboard.metrics = metrics;
		keyboard.build();
		keyboardView.setKeyBoard(keyboard);
	}

	/**
	 * Spacing scales with density plus a quarter of the screen size bucket, e.g. density 2.0 and
	 * bucket 2 give 2.5, so keySpace 0.625 and rowSpace 2.0.
	 */
	private void createDefaultSkin() {
		float scale = getResources().getDisplayMetrics().density + ColorUtils.getScreenSizeBucket(this) / 4.0f;
		skin = new Skin();
		skin.buttonGradient = false;
		skin.name = "Custom1";
		skin.keySpace = 0.25f * scale;
		skin.rowSpace = scale * 0.8f;
		skin.buttonCornerRadius = 6;
		skin.skinEditable = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			CropImageView.CropResult result = CropImage.getActivityResult(data);
			if (resultCode == RESULT_OK) {
				Uri resultUri;
				if (result != null && (resultUri = result.getUri()) != null) {
					// Timestamp plus the extension taken from the cropped file's URI, e.g. `.jpg`.
					// Files saved in the same millisecond would share a name.
					String fileName = System.currentTimeMillis() + resultUri.toString().substring(resultUri.toString().lastIndexOf("."));
					File old = new File(resultUri.getPath());

					// A missing cropped file leaves the skin unchanged.
					if (!old.exists()) return;
					Bitmap bitmap = BitmapFactory.decodeFile(old.getPath());
					Bitmap image = null;
					// Images within 640x430 are kept as they are. Larger ones are scaled to
					// exactly 640x427, ignoring their aspect ratio, and the original is recycled.
					// After that, bitmap is null, which decides whether clearBackgroundImage runs below.
					if (bitmap.getWidth() <= 640 && bitmap.getHeight() <= 430) {
						image = bitmap;
					} else {
						image = Bitmap.createScaledBitmap(bitmap, 640, 427, false);
						bitmap.recycle();
						bitmap = null;
					}
					if (image != null) {
						// Only the four targets above are searched; `clearTargets` removes the
						// library's defaults.
						Palette.Builder paletteBuilder = Palette.from(image).clearTargets();
						paletteBuilder = paletteBuilder.addTarget(defaultPaletteFilter);
						paletteBuilder = paletteBuilder.addTarget(darkPaletteFilter);
						paletteBuilder = paletteBuilder.addTarget(lightPaletteFilter);
						paletteBuilder = paletteBuilder.addTarget(vibrantPaletteFilter);
						Palette palette = paletteBuilder.generate();
						// Fallback order is default, light, vibrant, dark, then the dominant
						// swatch. The text colour is the swatch's body text colour, chosen by the
						// library to be readable on it.
						Palette.Swatch swatch = palette.getSwatchForTarget(defaultPaletteFilter);
						if (null == swatch) swatch = palette.getSwatchForTarget(lightPaletteFilter);
						if (null == swatch) swatch = palette.getSwatchForTarget(vibrantPaletteFilter);
						if (null == swatch) swatch = palette.getSwatchForTarget(darkPaletteFilter);
						if (null == swatch) swatch = palette.getDominantSwatch();
						// With no swatch at all the background is opaque black with white text.
						int c = 0xff000000;
						skin.normalKeyTextColor = 0xffffffff;
						if (null != swatch) {
							c = swatch.getRgb();
							skin.normalKeyTextColor = swatch.getBodyTextColor();
						}
						// Background colours are forced opaque, e.g. 0x80336699 becomes
						// 0xFF336699.
						if (Color.alpha(c) < 255)
							c = Color.argb(255, Color.red(c), Color.green(c), Color.blue(c));
						applyBackgroundColor(c);
					}


					final File dir = getFilesDir();
					if (dir != null && dir.exists()) {
						final File outputDir = new File(dir, "skins");
						if (!outputDir.exists()) outputDir.mkdir();
						File output = new File(outputDir, fileName);

						try {
							saveBitmapAsJpeg(image, output);
						} catch (IOException e) {
							e.printStackTrace();
							// If the JPEG cannot be written, the skin keeps its old image path.
							// The colour from the palette has already been applied.
							return;
						}
						// The cropper's temporary file is removed once the copy is stored.
						if (old.exists()) {
							old.delete();
						}
					}
					image.recycle();
					if (null != bitmap) {
						clearBackgroundImage(skin);
					}
					// Re-applied so that text colours are derived again from the stored
					// background.
					applyBackgroundColor(skin.backgroundColor);
					skin.backgroundImagePath = fileName;
					// Alpha 40 is temporary: moving brightness to 70 fires its listener, which
					// sets the mask alpha to (100 - 70) * 255 / 100 = 76.
					skin.backgroundMask = Color.argb(40, 0, 0, 0);
					brightnessSeekBar.setProgress(70);
					// The special key and icon colours are set after the second
					// applyBackgroundColor and the brightness listener, which would otherwise
					// overwrite them.
					skin.specialKeyTextColor = ColorUtils.lighten(skin.normalKeyTextColor, 15);
					skin.func_key_icon_color = skin.normalKeyTextColor;
					if (null != keyboardView) {
						keyboardView.setSkin(skin);
						ThemeActivity.refreshPreview(keyboardView, skin);
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.pick_bg:
				// Starts the cropper locked to a 6:4 ratio; its result comes back through
				// `onActivityResult`.
				CropImage.activity().setAspectRatio(6, 4).setFixAspectRatio(true).setGuidelines((CropImageView.Guidelines.ON)).start(ThemeEditor.this);
				break;
			case R.id.btn_save:
				saveSkin();
				break;
			case R.id.btn_apply:
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FynGeezApp.getInstance());
				if (saveSkin()) {
					// Shared preference listeners are told only about real changes, so the
					// placeholder write makes the second write a change even when this gid is
					// already selected.
					prefs.edit().putString("selected_theme", "dummy_theme").apply();
					prefs.edit().putString("selected_theme", skin.gid()).apply();

				}
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_editor);
		populateColorLists();
		// The screen continues whether or not the permission is granted; the request only prompts
		// the user.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			Ask.with(this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).rationale("FynGeez needs permission to access your external storage in order to create custom theme.").request(false);
		}
		themeNameEditText = findViewById(R.id.theme_name_et);
		Intent intent = getIntent();
		// Edits an existing skin when the intent carries a gid that resolves; otherwise, or when
		// lookup fails, it starts from the default skin.
		if (intent == null || TextUtils.isEmpty(intent.getStringExtra("extra_skin_name"))) {
			createDefaultSkin();
		} else {
			skin = SkinManager.getInstance(FynGeezApp.getInstance()).getSkinByGid(intent.getStringExtra("extra_skin_name"));
			if (null == skin) {
				createDefaultSkin();
			}
		}
		themeNameEditText.setText(skin.name);
		keyboardView = findViewById(R.id.kb_view);
		final int w = keyboardView.getMeasuredWidth();
		// Preview height uses a fixed size setting of 30 on the preference scale, not the user's
		// keyboard size.
		final int h = KeyboardViewBase.getScaledKeyboardHeight(FynGeezApp.getInstance().getResources(), KeyboardSizePreference.sizeToScale(30, getResources().getInteger(R.integer.keyboard_size_variable_max)));
		final KeyboardMetrics metrics = new KeyboardMetrics(w, h, skin);
		// The runnable reads the `keyboard` field 600ms later, after the field has been assigned
		// below, and rebuilds it with the measured width.
		keyboardView.postDelayed(new Runnable() {
			@Override
			public void run() {
				initKeyboard(metrics);
			}
		}, 600);
		keyboard = new GeezLayoutKeyboard("am", true, metrics);
		keyboardView.setKeyBoard(keyboard);
		keyboardView.setSkin(skin);
		ThemeActivity.refreshPreview(keyboardView, skin);
		pickBackgroundButton = findViewById(R.id.pick_bg);
		Button apply = findViewById(R.id.btn_apply);
		apply.setOnClickListener(this);
		saveButton = findViewById(R.id.btn_save);
		saveButton.setOnClickListener(this);
		gradientSeekBar = findViewById(R.id.grad_seekBar);
		// Set before the listener is attached, so loading the value does not re-apply the
		// background. One step is 0.1, e.g. 5 gives gradientLevel 0.5.
		gradientSeekBar.setProgress((int) (skin.gradientLevel * 10));
		gradientSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (skin != null) {
					skin.gradientLevel = (float) progress / 10;
					applyBackgroundColor(skin.backgroundColor);
					if (null != keyboardView) {
						keyboardView.setSkin(skin);
						ThemeActivity.refreshPreview(keyboardView, skin);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		transparencySeekBar = findViewById(R.id.btn_transparency_seekbar);
		// A skin with no border colour starts the slider at 0.
		int borderAlphaPercent = 0;
		if (skin != null && skin.normalKeyBorderColor != 0) {
			borderAlphaPercent = alphaPercent(skin.normalKeyBorderColor);
		}
		transparencySeekBar.setProgress(borderAlphaPercent);
		transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags count; programmatic `setProgress` from the swatch handler is ignored
				// here.
				if (fromUser) {
					skin.normalKeyBorderColor = withAlphaPercent(progress, skin.normalKeyBorderColor);
					applyBorderColor(skin.normalKeyBorderColor, skin);
					keyboardView.setSkin(skin);
					ThemeActivity.refreshPreview(keyboardView, skin);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		brightnessSeekBar = findViewById(R.id.brightness_seekBar);
		// Brightness is 100 minus the mask alpha as a percentage, e.g. alpha 76 gives 100 - 29 = 71.
		// It mirrors the listener only roughly, because both directions truncate.
		brightnessSeekBar.setProgress(100 - (int) ((float) Color.alpha(skin.backgroundMask) / 255 * 100));
		brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (skin != null) {
					// The mask is black with alpha falling as brightness rises, e.g. 70 gives
					// alpha 76 and 100 gives 0.
					skin.backgroundMask = ColorUtils.withAlpha(0xff000000, (int) (((100 - progress) * 255) / 100f));
					applyKeyTextColor(androidx.core.graphics.ColorUtils.compositeColors(skin.backgroundMask, skin.backgroundColor));
					if (null != keyboardView) {
						keyboardView.setSkin(skin);
						ThemeActivity.refreshPreview(keyboardView, skin);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		pickBackgroundButton.setOnClickListener(this);
		// Built last, because their click handlers use the seek bars and `keyboardView` assigned
		// above.
		populateBackgroundColors();
		populateButtons();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			if (!TextUtils.isEmpty(intent.getStringExtra("extra_skin_name"))) {
				skin = SkinManager.getInstance(FynGeezApp.getInstance()).getSkinByGid(intent.getStringExtra("extra_skin_name"));

				if (null == skin) {
					// Unknown gids fall back to a bare skin with only a name and the editable
					// flag, without the spacing from `createDefaultSkin`.
					skin = new Skin();
					skin.name = "Custom1";
					skin.skinEditable = true;
				}
				themeNameEditText.setText(skin.name);
				if (brightnessSeekBar != null)
					brightnessSeekBar.setProgress(100 - (int) (Color.alpha(skin.backgroundMask) / 255.0f * 100));
			}
		}
	}

	/**
	 * Clears and refills both lists, so calling it again does not duplicate swatches. Order here
	 * is the order shown on screen.
	 */
	public void populateColorLists() {
		if (backgroundColors == null) backgroundColors = new ArrayList<Integer>();
		else backgroundColors.clear();
		backgroundColors.add(getColorResource(R.color.red_800));
		backgroundColors.add(getColorResource(R.color.red_700));
		backgroundColors.add(getColorResource(R.color.md_red_600));
		backgroundColors.add(getColorResource(R.color.red_500));
		backgroundColors.add(getColorResource(R.color.red_400));
		backgroundColors.add(getColorResource(R.color.md_orange_800));
		backgroundColors.add(getColorResource(R.color.md_orange_700));
		backgroundColors.add(getColorResource(R.color.md_orange_600));
		backgroundColors.add(getColorResource(R.color.md_orange_500));
		backgroundColors.add(getColorResource(R.color.md_orange_400));
		backgroundColors.add(getColorResource(R.color.md_green_800));
		backgroundColors.add(getColorResource(R.color.md_green_700));
		backgroundColors.add(getColorResource(R.color.md_green_600));
		backgroundColors.add(getColorResource(R.color.md_green_500));
		backgroundColors.add(getColorResource(R.color.md_green_400));
		backgroundColors.add(getColorResource(R.color.md_teal_800));
		backgroundColors.add(getColorResource(R.color.md_teal_700));
		backgroundColors.add(getColorResource(R.color.md_teal_600));
		backgroundColors.add(getColorResource(R.color.md_teal_500));
		backgroundColors.add(getColorResource(R.color.md_cyan_800));
		backgroundColors.add(getColorResource(R.color.md_cyan_700));
		backgroundColors.add(getColorResource(R.color.md_cyan_600));
		backgroundColors.add(getColorResource(R.color.md_cyan_500));
		backgroundColors.add(getColorResource(R.color.md_blue_800));
		backgroundColors.add(getColorResource(R.color.md_blue_700));
		backgroundColors.add(getColorResource(R.color.md_blue_600));
		backgroundColors.add(getColorResource(R.color.md_blue_500));
		backgroundColors.add(getColorResource(R.color.md_blue_400));
		backgroundColors.add(getColorResource(R.color.md_indigo_800));
		backgroundColors.add(getColorResource(R.color.md_indigo_700));
		backgroundColors.add(getColorResource(R.color.md_indigo_600));
		backgroundColors.add(getColorResource(R.color.md_indigo_500));
		backgroundColors.add(getColorResource(R.color.md_pink_800));
		backgroundColors.add(getColorResource(R.color.md_pink_700));
		backgroundColors.add(getColorResource(R.color.md_pink_600));
		backgroundColors.add(getColorResource(R.color.md_pink_500));

		backgroundColors.add(getColorResource(R.color.md_brown_800));
		backgroundColors.add(getColorResource(R.color.md_brown_700));
		backgroundColors.add(getColorResource(R.color.md_brown_600));
		backgroundColors.add(getColorResource(R.color.md_brown_500));
		backgroundColors.add(getColorResource(R.color.md_brown_400));
		backgroundColors.add(getColorResource(R.color.md_blue_grey_800));
		backgroundColors.add(getColorResource(R.color.md_blue_grey_700));
		backgroundColors.add(getColorResource(R.color.md_blue_grey_600));
		backgroundColors.add(getColorResource(R.color.md_blue_grey_500));
		backgroundColors.add(getColorResource(R.color.md_blue_grey_400));
		backgroundColors.add(getColorResource(R.color.md_blue_grey_300));
		backgroundColors.add(getColorResource(R.color.md_black_1000));
		backgroundColors.add(getColorResource(R.color.md_grey_900));
		backgroundColors.add(getColorResource(R.color.md_grey_800));
		backgroundColors.add(getColorResource(R.color.md_grey_700));
		backgroundColors.add(getColorResource(R.color.md_grey_600));
		backgroundColors.add(getColorResource(R.color.md_grey_500));
		backgroundColors.add(getColorResource(R.color.md_grey_400));
		backgroundColors.add(getColorResource(R.color.md_grey_300));
		backgroundColors.add(getColorResource(R.color.md_grey_200));
		backgroundColors.add(getColorResource(R.color.md_white_1000));
		if (buttonColors == null) buttonColors = new ArrayList<Integer>();
		else buttonColors.clear();
		buttonColors.add(Color.parseColor("#ffffff"));
		// These two are translucent (alpha 0x33, 20 percent), so picking them sets the
		// transparency slider to 20.
		buttonColors.add(Color.parseColor("#33ffffff"));
		buttonColors.add(Color.parseColor("#33000000"));
		buttonColors.add(Color.parseColor("#FFF1EEE9"));
		buttonColors.add(Color.parseColor("#FFEBF1E2"));

		buttonColors.add(getColorResource(R.color.md_blue_grey_500));
		buttonColors.add(getColorResource(R.color.md_teal_400));
		buttonColors.add(getColorResource(R.color.md_teal_900));
		buttonColors.add(getColorResource(R.color.md_cyan_900));
		buttonColors.add(getColorResource(R.color.md_pink_900));
		buttonColors.add(getColorResource(R.color.md_green_500));
		buttonColors.add(getColorResource(R.color.md_green_900));
		buttonColors.add(getColorResource(R.color.md_lime_900));
		buttonColors.add(getColorResource(R.color.md_red_900));
		buttonColors.add(getColorResource(R.color.md_blue_900));
		buttonColors.add(getColorResource(R.color.md_indigo_500));
		buttonColors.add(getColorResource(R.color.md_indigo_900));
		buttonColors.add(getColorResource(R.color.md_light_blue_900));
		buttonColors.add(getColorResource(R.color.md_blue_grey_400));
		buttonColors.add(getColorResource(R.color.md_blue_grey_500));
		buttonColors.add(getColorResource(R.color.md_blue_grey_600));
		buttonColors.add(getColorResource(R.color.md_blue_grey_900));
		buttonColors.add(getColorResource(R.color.md_grey_900));
		buttonColors.add(getColorResource(R.color.md_grey_500));
		buttonColors.add(getColorResource(R.color.md_grey_400));
	}

	/**
	 * Switches between two key drawable styles and their spacing and popup type. Does nothing for
	 * skins that are not editable.
	 */
	public void setKeyboarderOn(boolean on) {
		if (!skin.skinEditable) return;
		skin.keyboarderOn = on;
		if (on) {
			skin.normalKeyBGResId = R.drawable.grey_normal_xml;
			skin.specialKeyBGResId = R.drawable.grey_special_xml;
			skin.popuptype = 1;
			skin.rowSpace = 1.6f;
			skin.keySpace = 0.6f;
			skin.keyboarderOn = true;
			// Zeroing the border makes `resolveBackgroundColor` skip it, so text is blended
			// against the mask and background.
			skin.normalKeyBorderColor = 0;
			// Plain-key mode and stripes are kept exclusive: turning this mode on turns stripes
			// off.
			setStripeOn(false);
		} else {
			skin.normalKeyBGResId = R.drawable.lolli_normal;
			skin.specialKeyBGResId = R.drawable.lolli_special;
			skin.normalKeyBorderColor = 0;
			skin.specialKeyBorderColor = 0;
			skin.popuptype = 0;
			skin.rowSpace = 1.6f;
			skin.keySpace = 0.46f;
		}
		// Re-derives text colours, since the border change alters the resolved background.
		applyBackgroundColor(skin.backgroundColor);
		if (keyboardView != null) {
			keyboardView.setSkin(skin);
			ThemeActivity.refreshPreview(keyboardView, skin);
		}
	}

	/**
	 * Enabling stripes first turns plain-key mode off, which sets `keyboarderOn` false, so the
	 * check below passes and the stripe takes the text colour at alpha 60; disabling sets 0.
	 */
	public void setStripeOn(boolean on) {
		if (!skin.skinEditable) return;
		if (on) setKeyboarderOn(false);
		skin.stripeColor = on && !skin.keyboarderOn ? ColorUtils.withAlpha(skin.normalKeyTextColor, 60) : 0;
		if (keyboardView != null) {
			keyboardView.setSkin(skin);
			ThemeActivity.refreshPreview(keyboardView, skin);
		}
	}
}
