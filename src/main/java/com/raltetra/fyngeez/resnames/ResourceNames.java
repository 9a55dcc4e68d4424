/*
 * Holds the qualified names of a theme's resources as "R.type.name" strings, grouped by resource
 * type: string, color, bool, drawable, raw and animator. getAllResourceNames gathers every one of
 * these fields into one list, built on the first call and cached. splitQualifiedName takes any
 * such string apart into its name and its type. The fields are public and not final, so code that
 * changes one must do so before the first getAllResourceNames call for the list to see the change.
 */
package com.raltetra.fyngeez.resnames;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ResourceNames {


	// string
	public static String appName = "R.string.app_name";
	// color
	public static String backgroundColor = "R.color.background_color";
	public static String backgroundMaskColor = "R.color.background_mask";
	public static String stripeColor = "R.color.stripe_color";
	public static String normalTextColor = "R.color.normal_text_color";
	public static String functionalTextColor = "R.color.functional_text_color";
	public static String subsTextColor = "R.color.subs_text_color";
	public static String functionalIconColor = "R.color.functional_icon_color";
	public static String popupTextColor = "R.color.popup_text_color";
	public static String candidateUserColor = "R.color.candidate_user_color";
	public static String candidateRecommendedColor = "R.color.candidate_recommended_color";
	public static String candidateNormalColor = "R.color.candidate_normal_color";
	// string
	public static String keySpace = "R.string.key_space";
	public static String rowSpace = "R.string.row_space";
	public static String gradientLevel = "R.string.gradient_level";
	public static String portraitTextSize = "R.string.portriate_text_size";
	public static String landscapeTextSize = "R.string.landscape_text_size";
	// bool
	public static String longPopup = "R.bool.long_popup";
	public static String backgroundGradient = "R.bool.background_gradient";
	public static String tintCandidateIcons = "R.bool.tint_candidate_icons";
	public static String tintFunctionIcons = "R.bool.tint_function_icons";
	// drawable
	public static String keyboardBackground = "R.drawable.keyboard_background";
	/**
	 * A GIF in the pack's res/raw; resource names carry no file extension.
	 */
	public static String keyboardBackgroundGif = "R.raw.keyboard_background";
	public static String normalKey = "R.drawable.normal_key";
	public static String functionalKey = "R.drawable.functional_key";
	public static String popUp = "R.drawable.pop_up";
	public static String miniKeyboardBackground = "R.drawable.mini_keyboard_bg";
	public static String emojiIcon = "R.drawable.sym_emoji";
	public static String deleteKeyIcon = "R.drawable.sym_keyboard_delete";
	public static String settingsKeyIcon = "R.drawable.sym_keyboard_settings";
	public static String shiftKeyIcon = "R.drawable.sym_keyboard_shift";
	public static String shiftOnKeyIcon = "R.drawable.sym_keyboard_shift_on";
	public static String voiceKeyIcon = "R.drawable.sym_keyboard_voice";
	public static String themeIcon = "R.drawable.sym_theme";
	public static String previewImage = "R.drawable.preview";
	public static String returnKeyIcon = "R.drawable.sym_keyboard_return";
	// anim
    public static String keyPreviewDismissAnimator = "R.animator.key_preview_dismiss";
	/**
	 * The middle segment is "animator", so splitQualifiedName gives "animator" as the type for
	 * both preview animator names.
	 */
	public static String keyPreviewShowUpAnimator = "R.animator.key_preview_show_up";
	
	/**
	 * Stays null until the first getAllResourceNames call, and from then on holds the list built
	 * by that call.
	 */
	private static List<String> allResourceNames;
	
	/**
	 * Every call returns the same list object, not a copy, so an element a caller adds or removes
	 * is seen by every later caller.
	 */
	public static List<String> getAllResourceNames(){
		// The list is filled only on this first pass, so the values are those the fields hold at
		// that moment. Reassigning a field later leaves the list unchanged.
		if (allResourceNames == null){
			allResourceNames = new ArrayList<>();
			allResourceNames.add(appName);		
			allResourceNames.add(backgroundColor);
			allResourceNames.add(backgroundMaskColor);
			allResourceNames.add(normalTextColor);
			allResourceNames.add(functionalTextColor);
			allResourceNames.add(subsTextColor);
			allResourceNames.add(functionalIconColor);
	        allResourceNames.add(popupTextColor);
	        allResourceNames.add(candidateUserColor);
	        allResourceNames.add(candidateRecommendedColor);
	        allResourceNames.add(candidateNormalColor);

	        allResourceNames.add(keySpace);
	        allResourceNames.add(rowSpace);
	        allResourceNames.add(portraitTextSize);
	        allResourceNames.add(landscapeTextSize);

	        allResourceNames.add(longPopup);
	        allResourceNames.add(backgroundGradient);
	        allResourceNames.add(gradientLevel);
	
	        allResourceNames.add(keyboardBackground);
	        allResourceNames.add(normalKey);
	        allResourceNames.add(functionalKey);
	        allResourceNames.add(popUp);
	        allResourceNames.add(miniKeyboardBackground);
	        allResourceNames.add(emojiIcon);
	        allResourceNames.add(deleteKeyIcon);
	        allResourceNames.add(settingsKeyIcon);
	        allResourceNames.add(shiftKeyIcon);
	        allResourceNames.add(shiftOnKeyIcon);
	        allResourceNames.add(themeIcon);
	        allResourceNames.add(previewImage);
	        allResourceNames.add(voiceKeyIcon);
	        // This entry's middle segment is "raw", not "drawable", so a caller that splits it
	        // with splitQualifiedName gets "raw" as the type.
	        allResourceNames.add(keyboardBackgroundGif);
			allResourceNames.add(keyPreviewShowUpAnimator);
	        allResourceNames.add(keyPreviewDismissAnimator);
	        allResourceNames.add(returnKeyIcon);
	        allResourceNames.add(stripeColor);
	        allResourceNames.add(tintCandidateIcons);
	        allResourceNames.add(tintFunctionIcons);
		}
		return allResourceNames;
	}
	
	// Splits "R.type.name": resArray[0] gets the part after the last dot, resArray[1] the part between the first and last dot
	public static void splitQualifiedName(String qualifiedName, 
			String[] resArray) {
		// A null or empty name returns at once and leaves resArray untouched, so the caller keeps
		// whatever the array held before.
		if (TextUtils.isEmpty(qualifiedName)) return;
		// Worked example: for "R.string.app_name", lastIndexOf('.') is 8, so index 0 gets
		// "app_name". A name with no dot gives -1 + 1 = 0 here, so index 0 gets the whole string.
		resArray[0] = qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
		// Continuing the example, indexOf('.') is 1, so index 1 gets substring(2, 8), which is
		// "string". For "R.a.b.c" it gets "a.b". A name with no dot calls substring(0, -1) and
		// throws, and resArray needs at least two slots.
		resArray[1] = qualifiedName.substring(qualifiedName.indexOf('.') + 1, qualifiedName.lastIndexOf('.'));
	}

}
