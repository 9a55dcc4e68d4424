/*
 * Builds and serves the keyboard's catalog of skins through one lazily created manager, and reads
 * a separate list of downloadable skins from an XML file in the app's files directory.
 * buildSkinList refills one shared list in a fixed order: two adaptive skins on Lollipop and
 * later, user skins parsed from .skn files, skins from installed packages that answer a custom
 * intent action, hand-configured skins, and finally bordered and plain variants generated from a
 * palette table by createSkin. Spacing on most skins scales with keyScale, which is computed once
 * from screen density and size bucket before the first build. applyColorsFromComponent and
 * applyDynamicColors recolor an adaptive skin from another activity's theme attributes, picking
 * text colors by contrast. getSkinByGid, findInstalledSkin and isPackageInstalled build the list
 * first when it is missing, and two of them also rebuild it when it is empty.
 */
package com.raltetra.fyngeez.ui;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;

import androidx.core.content.ContextCompat;

import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.ThemeEditor;
import com.raltetra.fyngeez.exception.Logger;
import com.raltetra.fyngeez.resnames.ResourceNames;
import com.raltetra.fyngeez.utils.ColorContrast;
import com.raltetra.fyngeez.utils.ColorUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Manager to create predefined skins and list them.
 *
 */
public class SkinManager
{
	/**
	 * Static, yet assigned in the constructor, so it holds a path only once getInstance has run.
	 * loadOnlineSkins parses this file and treats a missing file as an empty catalog.
	 */
	public static File onlineSkinsFile;
	/**
	 * Set in the constructor to a second file in the same files directory as onlineSkinsFile.
	 */
	public static File onlineSkinsTempFile;
	/**
	 * Filled by buildSkinList. The same list object is cleared and refilled on each rebuild, and
	 * it is only replaced after clearSkins sets it to null.
	 */
	private ArrayList<Skin> skins;
	/**
	 * Cleared and refilled in place by loadOnlineSkins, so a caller holding an earlier result sees
	 * the new contents after the next load.
	 */
	private ArrayList<Skin> onlineSkins;
	/**
	 * Intent action that installed skin packages must declare on an activity; loadExternalSkins
	 * passes it to queryIntentActivities.
	 */
	private String thirdPartyThemeAction = "com.raltetra.fyngeez.ACTION_THIRD_PARTY_THEME";
	/**
	 * Holds the list returned by buildSkinList, which is the skins object itself, so the two
	 * fields alias one list until clearSkins drops skins.
	 */
	ArrayList<Skin> skinCache;
	/**
	 * Set to iLike by the first build and afterwards only by setSelectedSkin. A rebuild creates
	 * new Skin objects, so this can refer to an object from an earlier build that is no longer in
	 * the list.
	 */
	private Skin selectedSkin;
	/**
	 * Reassigned to the freshly built iLike skin on every buildSkinList call.
	 */
	private Skin defaultSkin;
	private static SkinManager instance;
	/**
	 * Final, so it must be set in the constructor before buildSkinList runs, because createSkin
	 * and most hand-built skins multiply their spacing by it.
	 */
	private final float keyScale;
	/**
	 * The context given to the first getInstance call; later calls keep this one. buildSkinList
	 * uses it for a few color lookups.
	 */
	Context context;
	
	/**
	 * Order matters here: keyScale must exist before buildSkinList, which reads it for spacing.
	 * The online file paths are assigned afterwards, and the build does not read them.
	 */
	private SkinManager(Context context)
	{
		this.context = context;		
		int sizeBucket = ColorUtils.getScreenSizeBucket(context);
		// Float division keeps fractional buckets. Example: density 2.0 and bucket 2 give 2.0 +
		// 2/4 = 2.5, so a skin with keySpace 0.25 * keyScale gets 0.625 and rowSpace 1 * keyScale
		// gets 2.5.
		keyScale = context.getResources().getDisplayMetrics().density + sizeBucket / 4f;
		// The first build also picks iLike as both the default and the selected skin.
		skinCache = buildSkinList();
		onlineSkinsFile = new File(context.getFilesDir(), "online_skins.xml");
		onlineSkinsTempFile = new File(context.getFilesDir(), "online_skins_temp.xml");		
	}
	
	/**
	 * Uses the application instance rather than the stored context, so the static color methods
	 * below can call it without a manager.
	 */
	private static int getColor(int id)
	{
		return ContextCompat.getColor(FynGeezApp.getInstance(), id);
	}
	
	// extraColor is accepted for all color themes but not used when building the skin
	private Skin createSkin(String name,
	                                 								int backgroundColor,
	                                 								int normalKeyBorderColor, 
	                                 								int specialKeyBorderColor, 
	                                 								int normalKeyTextColor,
	                                 								int specialKeyTextColor, 
	                                 								int extraColor,
	                                 								boolean plain,
	                                 								String prefix,
	                                 								boolean isGradient)
	{
		// A non-null prefix is put before the name, joined by " - ", so "plain" and "1" give "plain -
		// 1"; an empty string still adds the separator, as in " - ilike - night".
		Skin skin = null;
		if (prefix != null)
			skin = new Skin(prefix + " - " + name);
		else 
			skin = new Skin(name);
		// The background is used as given in both branches below; only the key and text colors
		// differ between them.
		skin.backgroundColor = backgroundColor;

		// The plain branch ignores the supplied border colors. Both borders come from the
		// background: normal keys take the background itself, and special keys take it shifted by
		// -0.04 in lightness.
		if (plain)
		{
			skin.buttonGradient = isGradient;
			skin.normalKeyBorderColor = backgroundColor;
			skin.specialKeyBorderColor = ColorUtils.shiftLightness(backgroundColor, -0.04f);
			skin.gradientLevel = 0;
			skin.noShadow = true;
			// The supplied normal text color is passed through getContrastingColor against the
			// background instead of being used directly.
			skin.normalKeyTextColor = ColorUtils.getContrastingColor(normalKeyTextColor, backgroundColor);
			// The supplied specialKeyTextColor plays no part here; special text starts from the
			// special border shifted by +0.3 in lightness and is then checked against the
			// background.
			skin.specialKeyTextColor = ColorUtils.getContrastingColor(ColorUtils.shiftLightness(skin.specialKeyBorderColor, 0.3f), backgroundColor);
			// The sub-label color is a grayscale version of the adjusted normal text color, with
			// its alpha set to 90.
			skin.subTextColor = ColorUtils.withAlpha(ColorContrast.toGrayscale(skin.normalKeyTextColor),90);
			skin.popupKeyBgColor = ColorUtils.shiftLightness(backgroundColor, 0.3f);
			skin.popupTextColor = ColorUtils.getReadableTextColor(skin.popupKeyBgColor);
			skin.category = "Plain Color";
		}
		else
		{
			// The non-plain branch copies the supplied border and text colors unchanged.
			skin.buttonGradient = isGradient;
			skin.normalKeyBorderColor = normalKeyBorderColor;
			skin.specialKeyBorderColor = specialKeyBorderColor;
			skin.gradientLevel = 0f;
			skin.normalKeyTextColor = normalKeyTextColor;
			skin.specialKeyTextColor = specialKeyTextColor;
			skin.subTextColor = ColorUtils.withAlpha(ColorContrast.toGrayscale(normalKeyTextColor),90);
			// The popup background comes from the special border shifted by +0.3, and its text
			// color is chosen for readability on that popup background.
			skin.popupKeyBgColor = ColorUtils.shiftLightness(specialKeyBorderColor, 0.3f);
			skin.popupTextColor = ColorUtils.getReadableTextColor(skin.popupKeyBgColor);
			skin.category = "Color theme";
		}
		
		// The steps from here on are shared by both branches. The function-key icon takes
		// whichever special text color the branch settled on.
		skin.buttonCornerRadius = 6;
		skin.func_key_icon_color = skin.specialKeyTextColor;
		// Example with keyScale 2.5: keySpace becomes 0.7 and rowSpace becomes 2.0.
		skin.keySpace = keyScale * 0.28f;
		skin.rowSpace = keyScale * 0.8f;
		// The candidate colors start from the normalKeyTextColor argument, not from
		// skin.normalKeyTextColor, so in the plain branch they can differ from the key text that
		// branch adjusted.
		skin.candidateOtherColor = ColorUtils.getContrastingColor(normalKeyTextColor, backgroundColor);
		skin.candidateRecommendColor = ColorUtils.getContrastingColor(normalKeyTextColor, backgroundColor);
		skin.candidateUserColor = ColorUtils.getContrastingColor(normalKeyTextColor, backgroundColor);
		return skin;
	}
	
	/**
	 * Each call adds the same palette list under one prefix, so calling it with both "bordered"
	 * and "plain" gives two skins per palette. plain picks the plain branch of createSkin.
	 */
	private void addBuiltInSkins(ArrayList<Skin> list, boolean plain, String prefix, boolean isGradient)
	{
		// Arguments follow createSkin's order: name, background, normal border, special border,
		// normal text, special text, extraColor, then the plain, prefix and gradient flags shared
		// by the sixteen palettes in this method.
		list.add(createSkin("1", 
		                   Color.parseColor("#273238"), 
		                   Color.parseColor("#424f55"), 
											 Color.parseColor("#63afab"), 
											 Color.WHITE, 
		                   Color.WHITE, 
		                   ColorUtils.lighten(Color.WHITE, 50), plain, prefix, isGradient));
		list.add(createSkin("3", 
						Color.parseColor("#8D6E63"), 
						Color.parseColor("#ebddd9"), 
						Color.parseColor("#BCAAA4"), 
						Color.parseColor("#472e25"), 
						Color.BLACK, 
						Color.parseColor("#8d6e63"), plain, prefix, isGradient));
		list.add(createSkin("4", 
						Color.parseColor("#6f262f"), 
						Color.parseColor("#963440"), 
						Color.parseColor("#531c23"), 
						Color.WHITE, 
						Color.WHITE, 
						Color.parseColor("#fc9ca8"), plain, prefix, isGradient));
		list.add(createSkin("5", 
						Color.parseColor("#212223"), 
						Color.parseColor("#414447"), 
						Color.parseColor("#75787e"), 
						Color.WHITE, 
						Color.WHITE, Color.WHITE , plain, prefix, isGradient));
		list.add(createSkin("6", 
						Color.parseColor("#a4d0c4"), 
						Color.parseColor("#ffffff"), 
						Color.parseColor("#6bbeb3"), 
		            Color.parseColor("#387169"), 
		            Color.WHITE, 
		            Color.parseColor("#387169"), plain, prefix, isGradient));
		list.add(createSkin("FynGeez", 
		                Color.parseColor("#222222"), 
		                Color.parseColor("#434343"), 
										Color.parseColor("#9e4c68"), 
										Color.WHITE, 
		                Color.WHITE, 
		                Color.parseColor("#d7d7d7"), plain, prefix, isGradient));
		// An eight-digit value such as #FFDaDaDa is parsed as ARGB, so the leading FF makes the
		// color fully opaque, the same as the six-digit form.
		list.add(createSkin("8", 
		                Color.parseColor("#FFDaDaDa"), 
										Color.parseColor("#ffffff"), 
										Color.parseColor("#bcbcbd"), 
		                Color.BLACK, 
		                Color.BLACK, 
		                Color.parseColor("#FF8E8E8E"), plain, prefix, isGradient));
		list.add(createSkin("9", 
		                Color.parseColor("#629fc5"), 
		                Color.parseColor("#ffffff"), 
										Color.parseColor("#8cc9e1"), 
										Color.parseColor("#2e75a2"), 
										Color.WHITE, 
										Color.parseColor("#63717a"), plain, prefix, isGradient));

		list.add( createSkin("10",
		Color.parseColor("#d2d3d4"),
		Color.parseColor("#ffffff"),
		Color.parseColor("#487ea3"),
		Color.BLACK,
		Color.WHITE,
		Color.parseColor("#487ea3"), plain, prefix, isGradient));

		// Color.rgb builds an opaque color from 0 to 255 channel values, so these entries work the
		// same as the hex strings above.
		list.add(createSkin("facebook",
		                Color.rgb(51, 84, 151),
										Color.parseColor("#d4d3d3"),
										Color.parseColor("#657db1"),
		                Color.rgb(33, 38, 49),
		                Color.WHITE,
		                Color.DKGRAY, plain, prefix, isGradient));
		list.add(createSkin("WhatsApp",
		                Color.rgb(7, 94, 84),
		                Color.rgb(233, 227, 213),
		                Color.rgb(55, 127, 119),
		                Color.BLACK,
		                Color.rgb(233, 227, 213),
		                Color.DKGRAY, plain, prefix, isGradient));

		list.add(createSkin("Viber",
										Color.rgb(102, 92, 172),
		                Color.rgb(83, 72, 155),
		                Color.rgb(126, 116, 196),
		                Color.WHITE,
		                Color.rgb(217, 212, 253),
		                Color.WHITE, plain, prefix, isGradient));

		list.add(createSkin("blue & red",
		                Color.rgb(41, 79, 107),
		                Color.rgb(37, 102, 151),
		                Color.rgb(170, 14, 44),
		                Color.WHITE,
		                Color.WHITE,
		                Color.WHITE, plain, prefix, isGradient));

		list.add(createSkin("calm",
		                Color.rgb(33, 21, 33),
		                Color.rgb(72, 53, 72),
		                Color.rgb(118, 103, 118),
		                Color.WHITE,
		                Color.WHITE,
		                Color.WHITE, plain, prefix, isGradient));

		list.add(createSkin("bright",
		                Color.WHITE,
		                Color.rgb(251, 202, 132),
		                Color.rgb(166, 134, 89),
		                Color.BLACK,
		                Color.WHITE,
		                Color.BLACK, plain, prefix, isGradient));

		list.add(createSkin("amber",
		                Color.rgb(223, 209, 163),
		                Color.rgb(248, 241, 217),
		                Color.rgb(201, 187, 142),
		                Color.BLACK,
		                Color.BLACK,
		                Color.BLACK, plain, prefix, isGradient));
	}
	
	/**
	 * Each skin found here is tied to the package of the matching activity. A package with several
	 * matching activities yields one entry per activity.
	 */
	private void loadExternalSkins(ArrayList<Skin> list)
	{		
		// Query all available activities, which registered with our action.
		Intent intent = new Intent(thirdPartyThemeAction, null);
		List<ResolveInfo> packs = FynGeezApp.getInstance().getPackageManager().queryIntentActivities(intent, 0);
		// Two slots that splitQualifiedName refills on each pass; they are read as the name and
		// type arguments of getIdentifier.
		String resHolder[] = new String[2];
		for (ResolveInfo resolveInfo : packs)
		{
			// Create external skin and set its basic information.
			Skin skin = new Skin();
			// These flags mark the skin as coming from an installed package, and
			// isPackageInstalled and findInstalledSkin match on externalPackage.
			skin.external = true;
			skin.installed = true;
			skin.externalPackage = resolveInfo.activityInfo.applicationInfo.packageName;			
			// The same constant is set for every pack, whatever its externalPackage.
			skin.manifest_package = "com.fs.fyngeez.fyngeeztheme";			
			// Only packs whose resources end up non-null after this call are added to the list;
			// the rest are dropped.
			skin.createResource(FynGeezApp.getInstance());
			
			if (skin.resources != null)
			{
				ResourceNames.splitQualifiedName(ResourceNames.appName, resHolder);
				Logger.info("SkinManager", "res holder : " + Arrays.toString(resHolder));
				int appNameId = skin.resources.getIdentifier(resHolder[0], resHolder[1], skin.externalPackage);
				// getIdentifier returns 0 when the name is not found; such a pack is named by its
				// activity label instead.
				skin.name = appNameId != 0 ? skin.resources.getString(appNameId) : String.valueOf(resolveInfo.loadLabel(FynGeezApp.getInstance().getPackageManager()));
				list.add(skin);
			}
			
			// Logged for every matching activity, including packs that were dropped because their
			// resources were null.
			Logger.info("SkinManager", "external skin pack :" + skin.externalPackage);
		}
	}

	/**
	 * Not synchronized. Only the first call's context is used; later context arguments are ignored
	 * once the instance exists.
	 */
	public static SkinManager getInstance(Context context)
	{
		if (instance == null)
			instance = new SkinManager(context);
		
		return instance;
	}

	/**
	 * Reads skins from the skins folder under the app's files directory. When the folder is
	 * missing, it is created and the method returns, because a new folder has no files to read.
	 */
	private void loadUserSkins(ArrayList<Skin> list)
	{
		File filesDir = FynGeezApp.getInstance().getFilesDir();
		if (filesDir != null && filesDir.exists())
		{						
			File skinsDir = new File(filesDir, "skins");
			if (skinsDir.exists() == false)
			{
				skinsDir.mkdir();
				return ;
			}

			File[] files = skinsDir.listFiles();
			for (int i = 0; i < files.length; i++)
			{
				// The extension check ignores case, so both a.skn and A.SKN are read, while other
				// files are skipped.
				if (files[i].getName().toLowerCase().endsWith(".skn") == false) continue;

				try
				{
					// An IOException on one file is printed and that file is skipped; the loop
					// goes on with the remaining files.
					Skin skin = SkinFiles.readSkin(files[i]);
					if (skin != null)
					{
						// Read skins are marked deletable and get a fixed popup drawable and black
						// popup text, overwriting whatever readSkin set for those fields.
						skin.category = "USER";
						skin.skinDeletable = true;        
						skin.popUpKeyBgResId = R.drawable.keyboard_popup_panel_background_lxx_light;
						skin.popupTextColor = Color.BLACK;
						
						// keyboarderOn picks the key drawables: a grey normal/special pair when
						// on, or the same plain drawable for both kinds of key when off.
						if (skin.keyboarderOn)
						{
							skin.normalKeyBGResId = R.drawable.grey_normal_xml;
							skin.specialKeyBGResId = R.drawable.grey_special_xml;
						}
						else
						{
							skin.normalKeyBGResId = R.drawable.lolli_normal;
							skin.specialKeyBGResId = R.drawable.lolli_normal;
						}
						
						list.add(skin);
					}
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Masks off the alpha byte and pads to six hex digits. Example: 0x80FF0000 gives "#FF0000",
	 * and 0xFF0000FF gives "#0000FF".
	 */
	private static String toHexString(int color)
	{
		return String.format("#%06X", (0xFFFFFF & color));
	}

	/**
	 * Null arguments return at once and leave the skin unchanged. The target activity's theme is
	 * loaded into a context for its package, so theme attributes resolve as that activity would
	 * see them.
	 */
	public static void applyColorsFromComponent(final Skin theme, final ComponentName componentName) 
	{
	    if(theme == null || componentName == null) return;
	
	    try 
	    {
	        final Context context = FynGeezApp.getInstance();
	        final ActivityInfo info = context.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
	        // CONTEXT_IGNORE_SECURITY lets the package context be created for another app. Its
	        // theme must be set before applyDynamicColors, because attribute lookups go through
	        // context.getTheme().
	        final Context mainContext = context.createPackageContext(componentName.getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
	        mainContext.setTheme(info.getThemeResource());	        
	        applyDynamicColors(theme, mainContext);	        
	    } 
	    catch(Exception ex) 
	    {
	        // Any exception, including a missing package or activity or a failed color lookup, is
	        // logged here and not rethrown. Fields that applyDynamicColors set before the failure
	        // keep their new values.
	        Logger.error("Dynamic Skin", ex, "Failed to fetch colors for %s", componentName);
	    }
	}
	
	/**
	 * Reads primary, primary text and accent colors from the context's theme, with app colors as
	 * fallbacks, and writes the adaptive skin's background, borders, text, popup and candidate
	 * colors. dynamicThemeType 0 gives keys their own border shades, while type 1 makes every
	 * surface the background color.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected static void applyDynamicColors(Skin skin, Context context)
	{
		TypedValue typedValue = new TypedValue();	
		
		int primary = resolveThemeColor(context, typedValue, android.R.attr.colorPrimary,getColor(R.color.teal_800));
		resolveThemeColor(context, typedValue, android.R.attr.colorPrimaryDark, Color.BLACK);
		
		int primaryText = resolveThemeColor(context, typedValue, android.R.attr.textColorPrimary, Color.BLACK);
		resolveThemeColor(context, typedValue, android.R.attr.textColorSecondary, Color.GRAY);
		
		int accent = resolveThemeColor(context, typedValue, android.R.attr.colorAccent, getColor(R.color.teal_A400));
		resolveThemeColor(context, typedValue, android.R.attr.background,getColor(R.color.md_grey_100));
		
		// If primary or accent has an alpha below 254, the method returns before changing any skin
		// field. For example, an accent with alpha 0x80 leaves the skin's previous colors in
		// place.
		if(Color.alpha(primary) < 254 || Color.alpha(accent) < 254) return;
	
		androidx.core.graphics.ColorUtils.calculateLuminance(primary);

		// Check for greyscale color
		boolean isGrey = Color.red(primary) == Color.green(primary) && Color.green(primary) == Color.blue(primary);
		if(isGrey == true) 
		{
			// Grey primaries are lightened by 10 for type 0 or used as-is for type 1. A colored
			// primary is lightened by 15 for both types, for example any primary whose red, green
			// and blue values differ.
			if(skin.dynamicThemeType == 0)
				skin.backgroundColor = ColorUtils.lighten(primary, 10);
			else
				skin.backgroundColor = primary;
		}
		else
			skin.backgroundColor = ColorUtils.lighten(primary, 15);
		
		// Type 0 derives the normal border by darkening primary by 10 and the special border by
		// lightening that result by 10. Type 1 sets both borders to the background, so the keys do
		// not stand out from it.
		skin.normalKeyBorderColor = (skin.dynamicThemeType == 0) ? ColorUtils.darken(primary, 10) : skin.backgroundColor;
		skin.specialKeyBorderColor = (skin.dynamicThemeType == 0) ? ColorUtils.lighten(skin.normalKeyBorderColor, 10) : skin.backgroundColor;

		// The theme's primary text color is kept only when it contrasts enough with the normal key
		// border; otherwise a readable color is computed for that border.
		if(ColorContrast.isContrastSufficient(primaryText, skin.normalKeyBorderColor))
		{
			skin.normalKeyTextColor = primaryText;
		}
		else
		{
			skin.normalKeyTextColor = ColorUtils.getReadableTextColor(skin.normalKeyBorderColor);
		}
		
		ColorUtils.getReadableTextColor(skin.specialKeyBorderColor);
		ColorUtils.darken(accent, 10);

		// Special key text falls back in three steps: the accent, then the normal key text, then
		// one fixed color, taking the first that contrasts enough with the special border.
		if(ColorContrast.isContrastSufficient(accent , skin.specialKeyBorderColor))
		{
				skin.specialKeyTextColor = accent;
		}
		else
		{
			if(ColorContrast.isContrastSufficient(skin.normalKeyTextColor, skin.specialKeyBorderColor))
			{
				skin.specialKeyTextColor =skin.normalKeyTextColor;
			}
			else
			{
				skin.specialKeyTextColor = Color.parseColor("#efcf00");
			}
		}
		
		// The accent can still override that choice. It is measured against the normal border, and
		// if that ratio reaches 7 or beats the chosen text's ratio on the special border, the
		// accent wins. Example: accentContrast 4.0 against specialTextContrast 3.2 picks the
		// accent.
		double accentContrast = androidx.core.graphics.ColorUtils.calculateContrast(accent, skin.normalKeyBorderColor);
		double specialTextContrast = androidx.core.graphics.ColorUtils.calculateContrast(skin.specialKeyTextColor, skin.specialKeyBorderColor);
		if(accentContrast >= 7 || accentContrast > specialTextContrast )
		{			
			skin.specialKeyTextColor = accent;
			skin.func_key_icon_color = accent;
		}
		else
		{
			// When the accent loses, function-key icons use the normal key text, and the color
			// pair is logged at error level as hex values without alpha.
			skin.func_key_icon_color = skin.normalKeyTextColor;
			Log.e("Color", "compatiblity : fg:"+ toHexString(accent) + "  bg:"+ toHexString(skin.normalKeyBorderColor) + "  compatible:false");
		}
		
		// Sub-labels use the accent with alpha 120 when it contrasts enough with the normal
		// border, and otherwise the normal text color with alpha 90.
		skin.subTextColor = ColorContrast.isContrastSufficient(accent, skin.normalKeyBorderColor) ?
				ColorUtils.withAlpha(accent, 120) : 
				ColorUtils.withAlpha(skin.normalKeyTextColor, 90);
		
		// The popup background always follows the accent. The candidate colors mirror the key text
		// colors just chosen, with recommended words using the special text color.
		skin.popupKeyBgColor = accent;
		skin.popupTextColor = ColorUtils.getReadableTextColor(skin.popupKeyBgColor);
		skin.candidateOtherColor = skin.normalKeyTextColor;
		skin.candidateRecommendColor = skin.specialKeyTextColor;
		skin.candidateUserColor = skin.normalKeyTextColor;
	}
	
	/**
	 * Returns def when the theme does not define the attribute. The TypedValue is shared between
	 * calls and overwritten each time, so its contents are only valid until the next call.
	 */
	private static int resolveThemeColor(Context context, TypedValue value, int resId, int def)
	{
		int result = def;
		// Passing true resolves references to their final value. A reference that is still left, or
		// a color state list (resolved to its file name, a string), is loaded as a color resource,
		// and a direct value is used as the raw color int.
		if(context.getTheme().resolveAttribute(resId, value, true))
		{			
			// ContextCompat.getColor throws Resources.NotFoundException when the id cannot be
			// found, and that exception travels up to applyColorsFromComponent's catch.
			if(value.type == TypedValue.TYPE_REFERENCE || value.type == TypedValue.TYPE_STRING)
				result = ContextCompat.getColor(context, value.resourceId);
			else
				result = value.data;		
		}
		
		return result;
	}

	/**
	 * Does nothing before the first build or after clearSkins. Only skins flagged external are
	 * handled, which includes packs from loadExternalSkins and user or built-in skins with the
	 * flag set.
	 */
	public void releaseExternalResources()
	{
		if (skins == null) return;

		for (Skin skin : skins)
			if (skin.external)
				skin.clearExternalResources();
	}

	/**
	 * External resources are released before the list is emptied. After this, skinCache still
	 * points to the emptied list, and buildSkinList starts a new one.
	 */
	public void clearSkins()
	{
		if (skins != null)
		{
			releaseExternalResources();
			skins.clear();
			skins = null;
		}
	}


	public Skin getSelectedSkin()
	{
		return selectedSkin;
	}

	public Skin getDefaultSkin()
	{
		// If defaultSkin is still null, a full rebuild runs, which sets it to the new iLike skin
		// and also refreshes skinCache.
		if (defaultSkin == null) skinCache = buildSkinList();
		return defaultSkin;
	}

	/**
	 * Synchronized with buildSkinList on this manager. A missing file returns an empty list. A
	 * parse or read error is printed, and items parsed before it stay in the list.
	 */
	public synchronized List<Skin> loadOnlineSkins()
	{
		if (onlineSkins == null)
			onlineSkins = new ArrayList<Skin>();
		else
			onlineSkins.clear();

		if (onlineSkinsFile != null && onlineSkinsFile.exists())
		{
			XmlPullParser parser;
			try (FileInputStream input = new FileInputStream(onlineSkinsFile))
			{
				parser = Xml.newPullParser();

				// The stream is closed when parsing ends, whether it succeeds or fails.
				parser.setInput(input, "UTF-8");

				// isPackageInstalled runs for each item and may rebuild the installed list. It
				// takes the same lock, and Java monitors are reentrant, so this thread does not
				// block itself.
				parseOnlineSkins(parser, onlineSkins);
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return onlineSkins;
	}

	/**
	 * Returns the first external installed skin whose externalPackage equals the online skin's
	 * package name, or null when none matches.
	 */
	public Skin findInstalledSkin(Skin onlineSkin)
	{
		// buildSkinList assigns the skins field itself, so the loop below can rely on it after
		// this call.
		if (skins == null)
			buildSkinList();

		for (int i = 0; i < skins.size(); i++)
		{
			Skin skin = skins.get(i);
			if (skin.external && skin.externalPackage.equals(onlineSkin.onlinePackageName))
				return skin;
		}

		return null;
	}
	
	/**
	 * Returns the first cached skin whose gid() equals the argument and falls back to the default
	 * skin when none does. An emptied cache, such as the list left behind by clearSkins, triggers
	 * a rebuild first.
	 */
	public Skin getSkinByGid(String gid)
	{
		if (skinCache == null || skinCache.size() == 0) 
			skinCache = buildSkinList();
		
		for (Skin skin : skinCache)
			if (skin != null && skin.gid().equals(gid))
				return skin;

		return getDefaultSkin();
	}

	/**
	 * Synchronized and heavy: each call rereads user skin files, queries installed packages and
	 * creates fresh Skin objects. Existing holders of the returned list see the new contents,
	 * because the same list object is refilled.
	 */
	public synchronized ArrayList<Skin> buildSkinList()
	{
		if (skins == null)
			skins = new ArrayList<Skin>();
		else
			skins.clear();

		// The two adaptive skins exist only on Lollipop and later, since applyDynamicColors relies
		// on theme attributes from that level. They start from one palette, with type 0 going
		// through createSkin's non-plain branch and type 1 through its plain branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Skin skin = createSkin("Adaptive-\u1270\u1208\u12cb\u12cb\u132d 1",
			                     	Color.parseColor("#FFDaDaDa"),
									Color.parseColor("#ffffff"),
									Color.parseColor("#bcbcbd"),
									Color.BLACK,
									Color.BLACK,
									Color.parseColor("#FF8E8E8E"), false, null, false);			
			// isDynamic and dynamicThemeType mark these skins for applyDynamicColors, which picks
			// its shading from dynamicThemeType.
			skin.isDynamic = true;
			skin.dynamicThemeType = 0;
			skins.add(skin);
			
			skin = createSkin("Adaptive-\u1270\u1208\u12cb\u12cb\u132d 2",
			                     	Color.parseColor("#FFDaDaDa"),
									Color.parseColor("#ffffff"),
									Color.parseColor("#bcbcbd"),
									Color.BLACK,
									Color.BLACK,
									Color.parseColor("#FF8E8E8E"), true, null, false);
			skin.isDynamic = true;
			skin.dynamicThemeType = 1;
			skins.add(skin);
		}

		// User skins come before package skins, and both come before the hand-built and palette
		// skins, so their positions in the list shift as files or packages are added.
		loadUserSkins(skins);
		loadExternalSkins(skins);

		Skin skin = new Skin("Sublime");
		skin.normalKeyBGResId = R.drawable.sublim_button;
		skin.specialKeyBGResId = R.drawable.sublim_pressed_button;		
		skin.backgroundColor = 0xFFD9D7D7;
		// applyBackground receives the same color already stored in backgroundColor. Its third
		// argument is false for the Sublime skins and true for the grad skins below.
		ThemeEditor.applyBackground(0xFFD9D7D7, skin, false);
		skin.func_key_icon_color = 0xFF444444;
		skin.specialKeyTextColor = Color.BLACK;
		skin.subTextColor = Color.GRAY;
		skin.popUpKeyBgResId = R.drawable.keyboard_popup_panel_background_red;
		skin.keySpace = 0.1f * keyScale;
		skin.rowSpace = 0.6f * keyScale;

		skins.add(skin);

		skin = new Skin("Sublime red");
		skin.normalKeyBGResId = R.drawable.sublim_button_others;
		skin.specialKeyBGResId = R.drawable.sublim_pressed_other_button;

		skin.backgroundColor = 0xFF8E2525;
		ThemeEditor.applyBackground(0xFF8E2525, skin, false);

		skin.popUpKeyBgResId = R.drawable.keyboard_popup_panel_background_lxx_light;
		skin.popupTextColor = Color.BLACK;
		skin.keySpace = 0.1f * keyScale;
		skin.rowSpace = 0.6f * keyScale;

		skins.add(skin);

		skin = new Skin("Sublime teal");
		skin.normalKeyBGResId = R.drawable.sublim_button_others;
		skin.specialKeyBGResId = R.drawable.sublim_pressed_other_button;

		skin.backgroundColor = 0xFF007E7B;
		ThemeEditor.applyBackground(0xFF007E7B, skin, false);

		skin.popUpKeyBgResId = R.drawable.keyboard_popup_panel_background_teal;
		skin.popupTextColor = Color.WHITE;
		skin.keySpace = 0.1f * keyScale;
		skin.rowSpace = 0.6f * keyScale;

		skins.add(skin);

		skin = new Skin("Sublime dark");
		skin.normalKeyBGResId = R.drawable.sublim_button_others;
		skin.specialKeyBGResId = R.drawable.sublim_pressed_other_button;

		skin.backgroundColor = 0xFF3E4447 ;
		ThemeEditor.applyBackground(0xFF3E4447 , skin, false);

		skin.popUpKeyBgResId = R.drawable.keyboard_popup_panel_background_klp;
		skin.popupTextColor = Color.WHITE;
		skin.keySpace = 0.1f * keyScale;
		skin.rowSpace = 0.6f * keyScale;

		skins.add(skin);

		// midcolor is reused by the four grad skins. Each grad skin takes its colors from
		// applyBackground with the gradient flag on and sets its own gradientLevel and spacing
		// around that call.
		skin = new Skin("grad1");
		int midcolor = 0xFF1368ED;
		ThemeEditor.applyBackground(midcolor , skin, true);
		skin.gradientLevel = 0.35f;		
		skin.keySpace = 0.02f * keyScale;
		skin.rowSpace = 0.2f * keyScale; 
		skin.subTextColor = Color.parseColor("#FF9EB7A9");
		skins.add(skin);
		
		skin = new Skin("grad2");
		skin.backgroundMask = 0x23000000;
		skin.gradientLevel = 0.35f;
		midcolor = 0xFFD2037C;
		skin.keySpace = 0.25f * keyScale;
		skin.rowSpace = 1f * keyScale;
		ThemeEditor.applyBackground(midcolor , skin, true);		
		skin.subTextColor = Color.parseColor("#FFA988AF");
		skins.add(skin);
		
		skin = new Skin("grad3");
		skin.backgroundMask = 0x21000000;
		skin.gradientLevel = 0.35f;
		skin.gradientLevel = 0.80f;
		midcolor = 0xFF026797;
		skin.keySpace = 0.25f  * keyScale;
		skin.rowSpace = 1f * keyScale;
		ThemeEditor.applyBackground(midcolor , skin, true);
		skin.subTextColor = Color.parseColor("#FF9EB7A9");
		// This line reads normalKeyTextColor after applyBackground, so the stripe uses whatever
		// that call left in the field, at alpha 10.
		skin.stripeColor = ColorUtils.withAlpha(skin.normalKeyTextColor,10);
		skins.add(skin);

		skin = new Skin("grad4");
		midcolor = Color.parseColor("#df0210");
		skin.gradientLevel = 0.35f;		
		ThemeEditor.applyBackground(midcolor , skin, true);		
		skin.subTextColor = Color.parseColor("#FFCFB1AF");
		skin.keySpace = 0.25f * keyScale;
		skin.rowSpace = 1f * keyScale;
		skins.add(skin);
		
		skin = new Skin();
		skin.name ="Ethiopia";		
		skin.normalKeyBGResId = R.drawable.lolli_normal;
		skin.specialKeyBGResId = R.drawable.lolli_normal;
		skin.normalKeyTextColor = Color.parseColor("#ebffffff");
		skin.specialKeyTextColor = Color.parseColor("#ffef1f");
		skin.subTextColor = Color.parseColor("#64ffffff");
		skin.backgroundColor = ContextCompat.getColor(context, R.color.md_green_400);
		skin.backgroundResId = R.drawable.ethiopia_bg ; 
		skin.popUpKeyBgResId = R.drawable.keyboard_popup_panel_background_lxx_light;
		skin.popupTextColor = Color.BLACK ;
		skin.popuptype = 0;	
		skin.backgroundMask = 0x33000000;
		skin.candidateOtherColor = skin.normalKeyTextColor;
		skin.candidateRecommendColor = skin.candidateOtherColor;
		skin.candidateUserColor = skin.specialKeyTextColor;
		skin.miniKeyboardBg = Color.WHITE;
		skin.materialSpace = true;	
		skin.func_key_icon_color = skin.specialKeyTextColor;
		skin.subPosition = Skin.SubPosition.POSITION_TOPRIGHT;
		skin.keySpace = 0.25f *keyScale;
		skin.rowSpace = 1f * keyScale; 		
		skins.add(skin);
		
		// Apart from spacing, this entry keeps every default from Skin's no-argument constructor,
		// its name included.
		skin = new Skin();
		skin.keySpace = 0.25f *keyScale;
		skin.rowSpace = 1f *keyScale; 
		skins.add(skin);

		// The image-backed skins pair backgroundResId with an ARGB backgroundMask. For example,
		// #29000000 is black with alpha 0x29, which is 41 of 255.
		skin = new Skin();
		skin.name ="Chelsea";
		skin.isPremium = false;
		skin.keyboarderOn =false;;
		skin.candidate_bg_color=Color.parseColor("#212d64"); 
		skin.backgroundMask = Color.parseColor("#29000000"); 
		skin.backgroundResId = R.drawable.chelsea;
		skin.specialKeyTextColor = Color.parseColor("#FFFFF0");
		skin.stripeColor = Color.parseColor("#20ffffff"); 
		skin.candidateUserColor = Color.WHITE;
		skin.popuptype = 0;
		skin.keySpace = 0.25f * keyScale;
		skin.rowSpace = 1f * keyScale;
		skin.normalKeyBGResId = R.drawable.lolli_normal; 
		skin.specialKeyBGResId = R.drawable.lolli_special;
		skins.add(skin);
		
		skin = new Skin();
        skin.name ="Barcelona";
        skin.isPremium = false;
        skin.keyboarderOn =false;;
        skin.candidate_bg_color=Color.parseColor("#3c040d");
        skin.backgroundMask = Color.parseColor("#19000000");
        skin.backgroundResId = R.drawable.barcelona; 
        skin.specialKeyTextColor = Color.parseColor("#F4FF81"); 
        skin.stripeColor = Color.parseColor("#58751422");
        skin.candidateUserColor = Color.WHITE;   
        skin.normalKeyBGResId = R.drawable.lolli_normal; 
        skin.specialKeyBGResId = R.drawable.lolli_special;
        skin.popuptype = 0;		
        skin.popUpKeyBgResId = R.drawable.keyboard_popup_panel_background_lxx_light;
        skin.popupTextColor = Color.BLACK;
        skin.keySpace = 0.25f * keyScale;
        skin.rowSpace = 1f * keyScale;
        skins.add(skin);
        
        skin = new Skin();
        skin.name ="Real Madrid";
        skin.isPremium = false;
        skin.keyboarderOn =false;;
        skin.backgroundMask = Color.parseColor("#10000000");
        skin.backgroundResId = R.drawable.madrid; 
        skin.normalKeyTextColor = Color.BLACK;
        skin.candidateUserColor = Color.parseColor("#1565C0");
        skin.candidateOtherColor = skin.normalKeyTextColor;
        skin.candidateRecommendColor = skin.normalKeyTextColor;
        skin.specialKeyTextColor = Color.BLACK; 
        skin.func_key_icon_color = skin.specialKeyTextColor;
        skin.subTextColor = ColorUtils.withAlpha(skin.candidateOtherColor, 170) ;
        skin.normalKeyBGResId = R.drawable.lolli_normal;		
        skin.backgroundColor = Color.WHITE;
        skin.specialKeyBGResId = R.drawable.lolli_special;
        skin.popuptype = 0;
        skin.stripeColor = Color.parseColor("#15000000");
        skin.popUpKeyBgResId = R.drawable.keyboard_popup_panel_background_lxx_light;
        skin.popupTextColor = Color.BLACK;
        skin.keySpace = 0.25f * keyScale;
        skin.rowSpace = 1f * keyScale;
        skins.add(skin);
        
        skin = new Skin();
        skin.name ="Manchester UTD";
        skin.isPremium = false;
        skin.keyboarderOn =false;;
        skin.candidate_bg_color=Color.parseColor("#6c120a");
        skin.backgroundMask = Color.parseColor("#29000000");
        skin.backgroundResId = R.drawable.manchester; 
        skin.specialKeyTextColor = Color.parseColor("#F4FFa1"); 
        skin.stripeColor = Color.parseColor("#23000000");
        skin.candidateUserColor = Color.WHITE; 
        skin.normalKeyBGResId = R.drawable.lolli_normal;
        skin.specialKeyBGResId = R.drawable.lolli_special;
        skin.popuptype = 0;	
        skin.popUpKeyBgResId = R.drawable.keyboard_popup_panel_background_lxx_light;
        skin.popupTextColor = Color.BLACK;
        skin.keySpace = 0.25f * keyScale;
        skin.rowSpace = 1f * keyScale;
        skins.add(skin);
        
        skin = new Skin();
        skin.name ="Arsenal";
        skin.isPremium = false;
        skin.keyboarderOn =false;;
        skin.candidate_bg_color=Color.parseColor("#5b0400");
        skin.backgroundResId = R.drawable.arsenal; 
        skin.specialKeyTextColor = Color.parseColor("#F4FF81"); 
        skin.stripeColor = Color.parseColor("#20ffffff");
        skin.candidateUserColor = Color.WHITE; 
        skin.normalKeyBGResId = R.drawable.lolli_normal;
        skin.specialKeyBGResId = R.drawable.lolli_special;
        skin.popuptype = 0;
        skin.popUpKeyBgResId = R.drawable.keyboard_popup_panel_background_brown;
        skin.popupTextColor = Color.WHITE;
        skin.keySpace = 0.25f * keyScale;
        skin.rowSpace = 1f * keyScale;
        skins.add(skin);
        
        
        skin = new Skin();
        skin.name ="Liverpool";
        skin.isPremium = false;
        skin.keyboarderOn =false;;
        skin.candidate_bg_color=Color.parseColor("#5b0400");
        skin.backgroundMask = Color.parseColor("#29000000");
        skin.backgroundResId = R.drawable.liverpool; 
        skin.specialKeyTextColor = Color.WHITE; 
        skin.candidateUserColor = Color.WHITE; 
        skin.normalKeyBGResId = R.drawable.lolli_normal;
        skin.specialKeyBGResId = R.drawable.lolli_special;
        skin.popuptype = 0;
        skin.stripeColor = Color.parseColor("#20000000");
        skin.keySpace = 0.25f * keyScale;
        skin.rowSpace = 1f * keyScale;
        skin.popUpKeyBgResId = R.drawable.keyboard_popup_panel_background_lxx_light;
        skin.popupTextColor = Color.BLACK;
        skins.add(skin);
        
        skin = new Skin();
        skin.name ="Man. City";
        skin.isPremium = false;
        skin.candidate_bg_color=Color.parseColor("#15243b");
        skin.backgroundResId = R.drawable.city; 
        skin.specialKeyTextColor = Color.parseColor("#F4FF81"); 
        skin.backgroundMask = Color.parseColor("#69000000");
        skin.candidateUserColor = Color.WHITE; 
        skin.normalKeyBGResId = R.drawable.lolli_normal;
        skin.specialKeyBGResId = R.drawable.lolli_special;
        skin.stripeColor = Color.parseColor("#15ffffff");
        skin.keySpace = 0.25f * keyScale;
        skin.rowSpace = 1f * keyScale;
        skins.add(skin);
		
		skin = new Skin();
		skin.name = "Blue plain";
		skin.normalKeyBGResId = R.drawable.old_blue_keyboardbtn;
		skin.specialKeyBGResId = R.drawable.old_blue_hot_keyboardbtn;
		// The chained assignment gives normal and special key text the same color.
		skin.specialKeyTextColor = skin.normalKeyTextColor = Color.parseColor("#dcffffff");
		skin.subTextColor =Color.parseColor("#55ffffff");
		// -1 appears on the skins whose look comes from backgroundColor rather than a background
		// drawable.
		skin.backgroundResId = -1;
		skin.backgroundColor = Color.parseColor("#242a38");
		skin.popUpKeyBgResId = R.drawable.keyboard_popup_panel_background_green;
		skin.candidateOtherColor =skin.candidateRecommendColor = skin.normalKeyTextColor;
		skin.candidateUserColor = Color.rgb(50, 200, 40);
		skin.func_key_icon_color = Color.rgb(50, 200, 40);
		skin.isPremium = true;
		skin.TextSizePortrait = 48;
		skin.TextSizeLandscape = 58;
		// This skin uses zero key and row spacing, so its spacing does not depend on keyScale.
		skin.keySpace = 0;
		// miniKeyboardBg holds a drawable id here, while other skins store a color int such as
		// Color.WHITE in the same field.
		skin.miniKeyboardBg = skin.normalKeyBGResId;
		skin.rowSpace = 0f; 
		skins.add(skin);
		
		skin = new Skin();
		skin.name = "iLike";		
		skin.normalKeyBGResId = R.drawable.ilike_one_normal;
		skin.specialKeyBGResId = R.drawable.ilike_one_special;
		skin.normalKeyTextColor = Color.BLACK;
		skin.specialKeyTextColor = Color.BLACK;
		skin.subTextColor = Color.parseColor("#8E8E8E");
		skin.backgroundResId = -1;
		skin.backgroundColor = Color.parseColor("#E5E7EA"); 
		skin.popupKeyBgColor = Color.GRAY;		
		skin.popupTextColor = Color.WHITE;
		skin.candidateOtherColor = Color.DKGRAY;
		skin.candidateRecommendColor = Color.BLACK;
		skin.candidateUserColor = Color.rgb(0, 100, 240);
		skin.func_key_icon_color = skin.specialKeyTextColor;
		skin.subPosition = Skin.SubPosition.POSITION_TOPRIGHT;
		skin.miniKeyboardBg = skin.normalKeyBGResId;
		skin.TextSizePortrait = 52;
		skin.keySpace = 0.32f * keyScale;
		skin.rowSpace = 0.9f * keyScale;
		// iLike is both the default and the first selected skin; a rebuild keeps a selection made
		// earlier.
		defaultSkin = skin;
		if (selectedSkin == null) selectedSkin = skin;
		// The night variant goes through createSkin's non-plain branch with the gradient flag on.
		// It is not added to the list itself; it is only reachable through iLike.nightTheme.
		skin.nightTheme = createSkin("ilike - night", 0xFF212223,
			0xFF414447,
			0xFF75787e,
			Color.WHITE,
			Color.WHITE,
			Color.WHITE, false, "", true);
		skins.add(skin);
		
		skin = new Skin();
		skin.name ="Glossy";
		skin.normalKeyBGResId = R.drawable.whitish_rect_normal_xml;
		skin.specialKeyBGResId = R.drawable.whitish_rect_special_xml;
		skin.normalKeyTextColor = Color.parseColor("#ed000000");
		skin.specialKeyTextColor =Color.parseColor("#ed000000");
		skin.subTextColor = Color.parseColor("#8a000000");
		skin.backgroundResId = -1;
		skin.backgroundColor = Color.rgb(212, 212, 215);
		skin.popUpKeyBgResId = R.drawable.keyboard_popup_panel_background_red;
		skin.candidateOtherColor = Color.BLACK;
		skin.candidateRecommendColor = Color.BLACK;
		skin.candidateUserColor = Color.rgb(0, 40, 120);
		skin.func_key_icon_color = skin.specialKeyTextColor;
		skin.miniKeyboardBg = skin.normalKeyBGResId;
		skin.keySpace = 0.25f * keyScale;
		skin.subPosition = Skin.SubPosition.POSITION_TOPRIGHT;
		skin.rowSpace = 1f * keyScale;
		skins.add(skin);


		skin = new Skin();
		skin.name ="leather";
		skin.normalKeyBGResId = R.drawable.leather_normal_xml;
		skin.specialKeyBGResId = R.drawable.leather_special;
		skin.normalKeyTextColor = Color.parseColor("#FF482901");
		skin.specialKeyTextColor =Color.parseColor("#f8e2be");
		skin.subTextColor =Color.parseColor("#FF613F1C");
		skin.backgroundResId = -1;
		skin.backgroundColor = Color.parseColor("#FF84796E");
		skin.popUpKeyBgResId = R.drawable.keyboard_popup_panel_background_brown;
		skin.candidateOtherColor = Color.LTGRAY;
		skin.candidateRecommendColor = Color.WHITE;
		skin.candidateUserColor = Color.LTGRAY;
		skin.isPremium = true;
		skin.func_key_icon_color = skin.specialKeyTextColor;
		skin.miniKeyboardBg = skin.normalKeyBGResId;
		skin.keySpace = 0.25f * keyScale;
		skin.subPosition = Skin.SubPosition.POSITION_TOPRIGHT;
		skin.rowSpace = 1f * keyScale;
		skins.add(skin);
		
		skin = new Skin();
		skin.name = "Neon";
		skin.normalKeyBGResId = R.drawable.ilike_old_special;
		skin.specialKeyBGResId = R.drawable.ilike_old_normal;
		skin.normalKeyTextColor = Color.CYAN;
		skin.specialKeyTextColor = Color.parseColor("#ff75f4");
		skin.subTextColor = Color.WHITE;
		skin.backgroundResId = R.drawable.neo_bg ;
		skin.backgroundColor = Color.BLACK;
		skin.popUpKeyBgResId = R.drawable.keyboard_popup_panel_background_lxx_light;
		skin.popupTextColor = Color.BLACK ;
		skin.candidateOtherColor = Color.LTGRAY;
		skin.candidateRecommendColor = Color.parseColor("#df58e6f7");
		skin.candidateUserColor = Color.LTGRAY;
		skin.candidate_bg_color =  Color.parseColor("#191E25");
		skin.isPremium = true;
		skin.func_key_icon_color = Color.WHITE;
		skin.subPosition = Skin.SubPosition.POSITION_TOPRIGHT;
		skin.miniKeyboardBg = Color.WHITE;
		skin.keySpace = 0.25f * keyScale;
		skin.rowSpace = 1f * keyScale;
		skins.add(skin);

        
        skin = new Skin();
        skin.name ="Round Light";
        skin.normalKeyBGResId = R.drawable.whitish_normal_xml;
        skin.specialKeyBGResId = R.drawable.whitish_special_xml;
        skin.normalKeyTextColor = Color.parseColor("#ed000000");
        skin.specialKeyTextColor =Color.parseColor("#fd000000");
        skin.subTextColor = Color.parseColor("#8a000000");
        skin.backgroundResId = -1;
        skin.backgroundColor = Color.rgb(187, 187, 190);
        skin.popUpKeyBgResId = R.drawable.keyboard_popup_panel_background_pink;
        skin.popupTextColor = Color.WHITE;
        skin.candidateOtherColor = Color.BLACK;
        skin.candidateRecommendColor = Color.BLACK;
        skin.candidateUserColor = Color.rgb(0, 40, 120);
        skin.func_key_icon_color = skin.specialKeyTextColor;
        skin.miniKeyboardBg = skin.normalKeyBGResId;
        skin.subPosition = Skin.SubPosition.POSITION_TOPCENTER;
        skin.keySpace = 0.2f * keyScale;
        skin.rowSpace = 1f * keyScale;
        skins.add(skin);
        // The reference is kept so the Round Dark skin built next can be attached as this skin's
        // night theme.
        Skin roundLightSkin = skin;

		skin = new Skin();
		skin.name ="Round Dark";
		skin.normalKeyBGResId = R.drawable.aroma_bl_normal_xml;
		skin.specialKeyBGResId = R.drawable.aroma_bl_special_xml;
		skin.normalKeyTextColor = Color.parseColor("#edffffff");
		skin.specialKeyTextColor =Color.parseColor("#d8d8d8");
		skin.subTextColor = Color.parseColor("#8affffff");
		skin.backgroundResId = -1;
		skin.isPremium = true;
		skin.backgroundColor = Color.rgb(37, 37, 42);
		skin.popUpKeyBgResId = R.drawable.keyboard_popup_panel_background_pink;
		skin.candidateOtherColor = Color.LTGRAY;
		skin.candidateRecommendColor = Color.WHITE;
		skin.candidateUserColor = skin.specialKeyTextColor;
		skin.func_key_icon_color = skin.specialKeyTextColor;
		skin.miniKeyboardBg = skin.normalKeyBGResId;
		skin.subPosition = Skin.SubPosition.POSITION_TOPCENTER;
		skin.keySpace = 0.2f * keyScale;
		skin.rowSpace = 1f * keyScale;
		// Round Dark serves as the night theme of Round Light
		roundLightSkin.nightTheme = skin;
		skins.add(skin);

		skin = new Skin();
		skin.name ="Cool";
		skin.normalKeyBGResId = R.drawable.aroma_rect_bl_normal;
		skin.specialKeyBGResId = R.drawable.aroma_rect_bl_special;
		skin.normalKeyTextColor = Color.BLACK;
		skin.specialKeyTextColor =Color.BLACK;
		skin.subTextColor = Color.parseColor("#aa000000");
		skin.backgroundResId = R.drawable.blue_black_grad;
		skin.backgroundColor = Color.parseColor("#8f98a4");
		skin.popUpKeyBgResId = R.drawable.blue_teal_popup;
		skin.candidateOtherColor = Color.LTGRAY;
		skin.candidateRecommendColor = Color.WHITE;
		skin.candidateUserColor = skin.specialKeyTextColor;
		skin.func_key_icon_color = Color.BLACK;
		skin.miniKeyboardBg = skin.normalKeyBGResId;
		skin.keySpace = 0.25f * keyScale;
		skin.rowSpace = 1f * keyScale;
		skin.subPosition = Skin.SubPosition.POSITION_TOPLEFT;
		skins.add(skin);
		
		skin = new Skin();
		skin.name ="Smooth";
		skin.normalKeyBGResId = R.drawable.akey_white_xml;
		skin.specialKeyBGResId = R.drawable.akey_white_special_xml;
		skin.normalKeyTextColor = Color.WHITE;
		skin.specialKeyTextColor = Color.parseColor("#fdb44b");
		skin.subTextColor = Color.parseColor("#fdb44b");
		skin.backgroundResId = R.drawable.black_grad;
		skin.candidate_bg_color =  Color.parseColor("#212121");
		skin.popUpKeyBgResId = R.drawable.keyboard_popup_panel_background_klp;
		skin.candidateOtherColor = getColor(R.color.grey_100);
		skin.candidateRecommendColor = Color.WHITE;
		skin.candidateUserColor =getColor(R.color.grey_100);
		skin.func_key_icon_color = skin.specialKeyTextColor;
		skin.isPremium = true;
		skin.keySpace = 0.25f * keyScale;
		skin.rowSpace = 1f * keyScale;
		skin.subPosition = Skin.SubPosition.POSITION_TOPRIGHT;
		skin.miniKeyboardBg = skin.normalKeyBGResId;
		skins.add(skin);
		
		skin = new Skin();
		skin.name ="Black";
		skin.normalKeyBGResId = R.drawable.cool_black_normal;
		skin.specialKeyBGResId = R.drawable.cool_black_special;
		skin.normalKeyTextColor = Color.LTGRAY;
		skin.specialKeyTextColor = Color.parseColor("#efef8c");
		skin.subTextColor = ContextCompat.getColor(context, R.color.md_cyan_600);
		skin.backgroundResId = -1;
		skin.backgroundColor = Color.parseColor("#151515");
		skin.gradientLevel = 0;
		skin.shiftKeyIconResId = R.drawable.key_shit;
		skin.candidate_bg_color =  Color.parseColor("#212121");
		skin.popUpKeyBgResId = R.drawable.keyboard_popup_panel_background_lxx_light;
		skin.popupTextColor = Color.DKGRAY;
		skin.candidateOtherColor = Color.LTGRAY;
		skin.candidateRecommendColor = skin.specialKeyTextColor;
		skin.candidateUserColor = Color.LTGRAY;
		skin.func_key_icon_color = Color.LTGRAY;
		skin.miniKeyboardBg = skin.normalKeyBGResId;
		skin.isPremium = false;
		skin.keySpace = 0.25f *keyScale;
		skin.rowSpace = 1f *keyScale;
		skins.add(skin);
		
		skin = new Skin();
		skin.name ="Black II";
		skin.normalKeyBGResId = R.drawable.black_ii_normal;
		skin.specialKeyBGResId = R.drawable.black_ii_special;
		skin.normalKeyTextColor = Color.WHITE;
		skin.specialKeyTextColor = Color.GRAY;
		skin.subTextColor = ColorUtils.lighten(Color.GRAY, 20);
		skin.backgroundResId = -1;
		skin.backgroundColor = Color.parseColor("#FF222025");
		skin.popUpKeyBgResId = R.drawable.keyboard_popup_panel_background_klp;
		skin.candidateOtherColor = Color.LTGRAY;
		skin.candidateRecommendColor = Color.WHITE;
		skin.candidateUserColor = skin.specialKeyTextColor;
		skin.func_key_icon_color = Color.LTGRAY;
		skin.miniKeyboardBg = skin.normalKeyBGResId;
		skin.isPremium = false;
		skin.keySpace = 0.25f *keyScale;
		skin.rowSpace = 1f *keyScale; 
		skins.add(skin);
		
		skin = new Skin();
		skin.name = "RAIN DROPS";		
		skin.normalKeyBGResId = R.drawable.drops_normal_xml;
		skin.specialKeyBGResId = R.drawable.drops_special_xml;
		skin.normalKeyTextColor = Color.BLACK;
		skin.specialKeyTextColor = Color.BLACK;
		skin.subTextColor = Color.parseColor("#bFffffff");
		skin.backgroundResId = R.drawable.drop_bg;
		skin.gradientLevel = 3;
		skin.backgroundColor = Color.parseColor("#dddddd");
		skin.popUpKeyBgResId = R.drawable.drop_p;
		skin.popupTextColor = Color.BLACK;
		skin.candidateOtherColor = Color.DKGRAY;
		skin.candidateRecommendColor = skin.normalKeyTextColor;;
		skin.candidateUserColor = Color.DKGRAY;
		skin.func_key_icon_color = skin.normalKeyTextColor;;
		skin.miniKeyboardBg = skin.normalKeyBGResId;
		skin.subPosition = Skin.SubPosition.POSITION_TOPCENTER;
		skin.isPremium = false;
        skin.keySpace = 0.2f *keyScale;
        skin.rowSpace = 0.7f *keyScale;
		skins.add(skin);

		skin = new Skin();
		skin.name = "RAIN DROPS II";
		skin.normalKeyBGResId = R.drawable.drops_normal_xml;
		skin.specialKeyBGResId = R.drawable.drops_special_xml;
		skin.normalKeyTextColor = Color.WHITE;
		skin.specialKeyTextColor = Color.parseColor("#fff000");
		skin.subTextColor = Color.parseColor("#bFffffff");
		skin.backgroundResId = R.drawable.drop_bg_leaf;
		skin.backgroundColor = Color.parseColor("#1d3a44");
		skin.popUpKeyBgResId = R.drawable.drop_p;
		skin.popupTextColor = Color.BLACK;
		skin.candidateOtherColor = skin.normalKeyTextColor;
		skin.candidateRecommendColor = skin.specialKeyTextColor;
		skin.candidateUserColor = skin.normalKeyTextColor;
		skin.func_key_icon_color = skin.normalKeyTextColor;
		skin.isPremium = true;
		// Of the hand-built skins, only this one sets isAnimated.
		skin.isAnimated = true;
		skin.miniKeyboardBg = skin.normalKeyBGResId;
		skin.subPosition = Skin.SubPosition.POSITION_TOPCENTER;
		skin.isPremium = true;
        skin.keySpace = 0.2f *keyScale;
		skin.rowSpace = 0.7f *keyScale;
		skins.add(skin);

		skin = new Skin();
		skin.name = "Material light";
		skin.normalKeyBGResId = R.drawable.lolli_normal;
		skin.specialKeyBGResId = R.drawable.lolli_normal;
		skin.normalKeyTextColor = Color.parseColor("#0f8e93");
		skin.specialKeyTextColor = Color.parseColor("#ff7e00");
		skin.subTextColor = Color.parseColor("#7a000000");
		skin.backgroundColor = Color.parseColor("#ECEFF1");
		// A transparent shadow color is set only on this skin among those in the list.
		skin.shadowColor = Color.TRANSPARENT;
		skin.popUpKeyBgResId = R.drawable.keyboard_popup_panel_background_lxx_light;
		skin.popuptype= 0;		
		skin.popupTextColor = Color.BLACK;
		skin.candidateOtherColor = Color.DKGRAY;
		skin.candidateRecommendColor = Color.DKGRAY;
		skin.candidateUserColor = Color.rgb(40, 120, 130);
		skin.isPremium = true;
		skin.materialSpace = true;
		skin.func_key_icon_color = skin.candidateUserColor ;
		skin.miniKeyboardBg = Color.WHITE;
		skin.keySpace = 0.25f *keyScale;
		skin.rowSpace = 1f *keyScale;
		skins.add(skin);

		skin = new Skin();
		skin.name = "Material dark";
		skin.normalKeyBGResId = R.drawable.lolli_normal;
		skin.specialKeyBGResId = R.drawable.lolli_normal;
		skin.normalKeyTextColor = Color.parseColor("#ebffffff");
		skin.specialKeyTextColor = Color.parseColor("#ffae00");
		skin.subTextColor = Color.parseColor("#64ffffff");
		skin.backgroundResId = -1;
		skin.backgroundColor = Color.parseColor("#FF1B7D81");
		skin.popUpKeyBgResId = R.drawable.keyboard_popup_panel_background_teal;
		skin.popuptype = 0;
		skin.candidateOtherColor = skin.normalKeyTextColor;
		skin.candidateRecommendColor = skin.normalKeyTextColor;
		skin.candidateUserColor = skin.specialKeyTextColor;
		skin.miniKeyboardBg = Color.WHITE;
		skin.materialSpace = true;
		skin.func_key_icon_color = skin.specialKeyTextColor;
		skin.subPosition = Skin.SubPosition.POSITION_TOPRIGHT;
		skin.keySpace = 0.25f *keyScale;
		skin.rowSpace = 1f *keyScale;
		skins.add(skin);

		skin = new Skin();
		skin.name = "\u1261\u1293";
		skin.normalKeyBGResId = R.drawable.color_white_normal;
		skin.specialKeyBGResId = R.drawable.color_white_normal;
		skin.normalKeyTextColor = Color.WHITE;
		skin.specialKeyTextColor = ContextCompat.getColor(context, R.color.orange_600);
		skin.subTextColor = Color.LTGRAY;
		skin.backgroundResId = R.drawable.coffee ;
		skin.popUpKeyBgResId = R.drawable.keyboard_popup_panel_background_brown;
		skin.popuptype = 1;
		skin.popupTextColor = Color.WHITE;
		skin.candidateOtherColor = skin.subTextColor;
		skin.candidateRecommendColor = skin.specialKeyTextColor;
		skin.candidateUserColor = skin.subTextColor;
		skin.func_key_icon_color = skin.specialKeyTextColor;
		skin.miniKeyboardBg = Color.WHITE;
		skin.subPosition = Skin.SubPosition.POSITION_TOPRIGHT;
		skin.keySpace = 0.25f *keyScale;
		skin.rowSpace = 1f *keyScale;
		skins.add(skin);
		
		// These two calls add the sixteen palettes twice, bordered and then plain, for thirty-two
		// generated skins at the end of the list.
		addBuiltInSkins(skins, false, "bordered", false);
		addBuiltInSkins(skins  , true , "plain", false);
		return skins;
	}

	/**
	 * A list type of 0 triggers a full rebuild on every call instead of returning the cached list.
	 */
	public List<Skin> getSkins(int listType)
	{
		// 0 lists the built-in and installed skins, anything else the online ones
		if (listType == 0)
		{
			return buildSkinList();
		}
		else
		{
			return loadOnlineSkins();
		}
	}

	/**
	 * Null or empty names return false. The name is compared with externalPackage on every listed
	 * skin; skins with no package never match, because equals(null) is false.
	 */
	public boolean isPackageInstalled(String onlinePackageName)
	{
		if (TextUtils.isEmpty(onlinePackageName)) return false;

		if (skins == null || skins.size() == 0)
			buildSkinList();

		for (int i = 0; i < skins.size(); i++)
		{
			Skin skin = skins.get(i);
			if (onlinePackageName.equals(skin.externalPackage))
				return true;
		}

		return false;
	}
	
	/**
	 * Walks the pull events from the parser's current position to the end of the document. Each
	 * start tag named item becomes one online skin, other tags are skipped, and missing attributes
	 * leave the matching fields null.
	 */
	private void parseOnlineSkins(XmlPullParser parser, List<Skin> themeList) throws IOException, XmlPullParserException
	{
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			if (eventType == XmlPullParser.START_TAG)
			{
				String tagName = parser.getName();

				if ("item".equals(tagName))
				{
					Skin skin = new Skin();
					skin.online = true;
					skin.external = true;
					skin.onlinePackageName = parser.getAttributeValue(null, "package");
					skin.externalPackage = skin.onlinePackageName;
					// The installed check runs once per item and may trigger a full skin list
					// build if the list is still empty.
					skin.installed = isPackageInstalled(skin.onlinePackageName);
					skin.name = parser.getAttributeValue(null, "name");
					skin.screenShotUrl = parser.getAttributeValue(null, "screen");
					skin.provider = parser.getAttributeValue(null, "provider");
					skin.category = parser.getAttributeValue(null, "category");

					try {
						// Integer.parseInt also throws NumberFormatException for null, so a
						// missing or non-numeric version, such as "v3", leaves skin_version at its
						// default, while "3" gives 3.
						skin.skin_version = Integer.parseInt( parser.getAttributeValue(null, "version") );
					}
					catch (NumberFormatException ne)
					{
						//nothing to do
					}

					themeList.add(skin);
				}
			}

			// next() moves to the following event; an END_DOCUMENT event ends the loop.
			eventType = parser.next();
		}
	}

	public void setSelectedSkin(Skin selectedSkin)
	{
		// The skin is stored as given, without checking that it is in the current list.
		this.selectedSkin = selectedSkin;
	}

	/**
	 * Rebuilding keeps selectedSkin; only the first build selects iLike.
	 */
	public SkinManager reload()
	{
		// Rebuilds the shared list in place and returns this manager so calls can be chained.
		buildSkinList();

		return this;
	}
}
