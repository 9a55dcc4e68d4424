/*
 * Describes one keyboard theme: colours, drawable ids, text sizes, key and row spacing and popup
 * style, with built-in defaults in the field initialisers. For an external skin (external set,
 * externalPackage naming another installed app), createResource loads that package's Resources and
 * fills idMap from a fixed list of resource names. It then overwrites the colour, size and spacing
 * fields with values read through the getExternal* helpers. Every public lookup loads the
 * resources itself when they are missing, so callers need no set-up call. A skin's identity is its
 * gid, "name:package", which is cached and also names its preview file in the external cache
 * directory.
 */
package com.raltetra.fyngeez.ui;

import android.animation.Animator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.exception.Logger;
import com.raltetra.fyngeez.animation.AnimatorLoader;
import com.raltetra.fyngeez.resnames.ResourceNames;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;

public class Skin implements Cloneable {
    public enum SubPosition {
        POSITION_TOPRIGHT, POSITION_BOTTOMLEFT, POSITION_BOTTOMCENTER, POSITION_TOPCENTER, POSITION_TOPLEFT, POSITION_BOTTOMCENTER_MENU, POSITION_RIGHT
    }

    /**
     * Values held by popuptype; new skins start with SHORT_POPUP.
     */
    public static final int SHORT_POPUP = 1;
    public static final int LONG_POPUP = 0;

    public boolean smallSelector = false;
    public boolean installed;
    public boolean online;
    public boolean isAnimated;
    public boolean isDynamic;
    public int candidate_bg_color = Color.parseColor("#205d10");
    public String name = "Grey";
    public boolean isPremium = false;
    public int normalKeyBGResId = R.drawable.grey_normal_xml;
    public int specialKeyBGResId = R.drawable.grey_special_xml;
    public int normalKeyTextColor = Color.parseColor("#dfffffff");
    public int specialKeyTextColor = Color.parseColor("#FF7EC9FF");
    public int subTextColor = Color.parseColor("#6cffffff");
    public int delKeyIconResId = R.drawable.sym_keyboard_delete;
    public int shiftKeyIconResId = R.drawable.sym_keyboard_shift;
    public int shiftOnKeyIconResId = R.drawable.sym_keyboard_shift_on;
    public int spcKeyIconResId = R.drawable.sym_keyboard_space;
    public int langKeyIconResId = R.drawable.ic_action_glob;
    public int settingKeyIconResId = R.drawable.ic_action_settings_small;
    public int skinKeyIconResId = R.drawable.ic_action_theme_small;
    public int emojiKeyIconResId = R.drawable.ic_action_emoji_small;
    public int backgroundResId = -1;
    public int backgroundColor = Color.BLACK;
    public int popUpKeyBgResId = R.drawable.keyboard_popup_panel_background_ics;
    public int candidateOtherColor = Color.LTGRAY;
    public int candidateRecommendColor = Color.LTGRAY;
    /**
     * Takes the value specialKeyTextColor holds when the instance is built; changing
     * specialKeyTextColor later does not change this field.
     */
    public int candidateUserColor = specialKeyTextColor;
    public int stripeColor = Color.TRANSPARENT;
    public String manifest_package;
    public boolean tintCandidateIcon = true;
    public boolean tintFunctionIcon = true;
    public SubPosition subPosition = SubPosition.POSITION_TOPRIGHT;
    public float keySpace = 0.2f;
    public float rowSpace = 0.6f;
    public boolean skinDeletable = false;
    public boolean keyboarderOn = true;

    public String onlinePackageName;
    public String provider;
    public float TextSizeLandscape = 64;
    public float TextSizePortrait = 56;

    public int popuptype = SHORT_POPUP;

    public int miniKeyboardBg = R.drawable.mini_kb_dark_bg;
    public int miniKeyTextColor = Color.LTGRAY;
    public int miniKeyBg = R.drawable.btn_keyboard_key_normal_normal;

    /**
     * Copied from normalKeyTextColor when the instance is built; the two fields are independent
     * afterwards.
     */
    public int func_key_icon_color = normalKeyTextColor;
    public int popupTextColor = Color.WHITE;
    public int popupKeyBgColor = Color.TRANSPARENT;

    public boolean materialSpace = false;
    public int backgroundMask = 0;
    public boolean skinEditable = false;
    public String backgroundImagePath = "";
    public int normalKeyBorderColor = Color.TRANSPARENT;
    public int specialKeyBorderColor = Color.TRANSPARENT;
    public int shadowColor = 0xFF444444;
    public float gradientLevel = 0;
    public boolean buttonGradient = true;
    public int micIconResId = R.drawable.sym_keyboard_voice;
    public int dynamicThemeType = 0;
    public String category = "Default";
    public int skin_version = 1, external_version = 1;
    public boolean external = false;
    /**
     * Package whose resources an external skin reads. It must name an installed app before
     * createResource runs, and getGid uses it in place of the app's own package.
     */
    public String externalPackage = null;
    /**
     * Null means not loaded yet, cleared, or the last load failed. createResource only loads when
     * this is null.
     */
    public Resources resources = null;
    /**
     * Maps each resource name to its id in externalPackage. A value of 0 means the package does
     * not define that name, which is why every lookup below checks for 0.
     */
    public HashMap<String, Integer> idMap = new HashMap<>();
    public boolean noShadow = false;
    public Skin nightTheme = null;
    public int buttonCornerRadius = 0;
    public String screenShotUrl;
    public boolean isPremium() {
        return isPremium;
    }

    public void setPremium(boolean premium) {
        isPremium = premium;
    }

    public static int version = 1;
    /**
     * Cached result of getGid(this); null until gid() first runs or after reGid().
     */
    private String gid = null;

    public String gid() {
        // Computes the id once and reuses it, so a later change to name, external or
        // externalPackage is not reflected until reGid() is called.
        return gid != null ? gid : (gid = getGid(this));
    }

    public String reGid() {
        // Drops the cached id and recomputes it from the current name and package.
        gid = null;

        return gid();
    }

    /**
     * Returns defaultVal when the name is absent or maps to id 0, so a package that omits a flag
     * keeps the caller's choice.
     */
    private boolean getExternalBoolean(String name, boolean defaultVal) {
        createResource();

        if (idMap.containsKey(name)) {
            int resId = idMap.get(name);
            if (resId != 0) {
                return resources.getBoolean(resId);
            }
        }

        return defaultVal;
    }

    private void applyColorsFromExternal() {
        // Missing colour entries come back as 0 and missing float entries as 0.0f, so they replace
        // the field defaults instead of keeping them. The two tint flags are the exception: they
        // fall back to true.
        backgroundColor = getExternalColor(ResourceNames.backgroundColor);
        backgroundMask = getExternalColor(ResourceNames.backgroundMaskColor);
        stripeColor = getExternalColor(ResourceNames.stripeColor);
        normalKeyTextColor = getExternalColor(ResourceNames.normalTextColor);
        specialKeyTextColor = getExternalColor(ResourceNames.functionalTextColor);
        subTextColor = getExternalColor(ResourceNames.subsTextColor);
        func_key_icon_color = getExternalColor(ResourceNames.functionalIconColor);
        candidateOtherColor = getExternalColor(ResourceNames.candidateNormalColor);
        candidateUserColor = getExternalColor(ResourceNames.candidateUserColor);
        candidateRecommendColor = getExternalColor(ResourceNames.candidateRecommendedColor);
        popupTextColor = getExternalColor(ResourceNames.popupTextColor);
        gradientLevel = getExternalFloat(ResourceNames.gradientLevel);
        keySpace = getExternalFloat(ResourceNames.keySpace);
        rowSpace = getExternalFloat(ResourceNames.rowSpace);
        rowSpace = getExternalFloat(ResourceNames.rowSpace);
        TextSizePortrait = getExternalFloat(ResourceNames.portraitTextSize);
        TextSizeLandscape = getExternalFloat(ResourceNames.landscapeTextSize);
        // Stores the raw id from idMap, which is 0 when the package has no keyboard background.
        backgroundResId = idMap.get(ResourceNames.keyboardBackground);
        tintCandidateIcon = getExternalBoolean(ResourceNames.tintCandidateIcons, true);
        tintFunctionIcon = getExternalBoolean(ResourceNames.tintFunctionIcons, true);
    }

    public static String getGid(Skin skin) {
        // Built-in skins use the app's own package name, so a built-in "Grey" and an external
        // "Grey" get different ids.
        return getGid(skin.name, skin.external ? skin.externalPackage : FynGeezApp.getInstance().getPackageName());
    }

    public static String getGid(String name, String pkg) {
        // For example, name "Grey" and package "p" give "Grey:p". Because ':' is the separator, a
        // name that itself contains ':' can give the same id for different name and package pairs.
        return name + ":" + pkg;
    }

    /**
     * Resolves every name in ResourceNames into idMap, adding or replacing entries without
     * removing old ones; createResource clears the map first.
     */
    public static void mapIds(HashMap<String, Integer> idMap, Resources resources, String pkg) {
        // Reused as an output buffer for every name, so splitQualifiedName must overwrite both slots each
        // time.
        String[] namePair = new String[2];

        for (int i = 0; i < ResourceNames.getAllResourceNames().size(); ++i) {
            String name = ResourceNames.getAllResourceNames().get(i);
            ResourceNames.splitQualifiedName(name, namePair);

            // Resources.getIdentifier returns 0 when the package has no such resource. That 0 is
            // still stored, so containsKey is true for every listed name and the id check decides.
            int id = resources.getIdentifier(namePair[0], namePair[1], pkg);
            Logger.log("External SKIN", Arrays.toString(namePair) + " id -- " + id);
            idMap.put(name, id);
        }
    }

    public void clearExternalResources() {
        // Only drops the Resources. The next lookup calls createResource again, which clears and
        // rebuilds idMap and reapplies the external values over the fields.
        resources = null;
    }

    public File previewFile() {
        // Lazily builds a File named by gid() in the external cache directory and keeps it. It
        // does not follow later gid changes until clearPreviewFile is called.
        return previewFile == null ? previewFile = new File(FynGeezApp.getInstance().getExternalCacheDir(), gid()) : previewFile;
    }

    private File previewFile;

    public void clearPreviewFile() {
        previewFile = null;
    }

    public void createResource() {
        createResource(FynGeezApp.getInstance());
    }

    public void createResource(Context ctx) {
        // Once loaded, repeated calls do nothing, so the lookup methods can call this on every
        // access.
        if (resources != null) {
            return;
        }
        try {
            // Cleared before the load, so if the package is missing the map is left empty and
            // every lookup returns its fallback (null, 0 or the default).
            idMap.clear();
            // resources must be assigned before applyColorsFromExternal runs. Its getExternal*
            // calls then see a non-null value and return early from createResource, instead of
            // loading again recursively.
            resources = ctx.getPackageManager().getResourcesForApplication(externalPackage);
            mapIds(idMap, resources, externalPackage);
            applyColorsFromExternal();
        } catch (PackageManager.NameNotFoundException e) {
            // On failure resources stays null, so the next lookup tries to load the package again.
            e.printStackTrace();
        }
    }

    public Skin() {
    }

    public Skin(String skinName) {
        this.name = skinName;
    }

    public int getVerticalOffset() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNormalKeyBGResId() {
        return normalKeyBGResId;
    }

    public void setNormalKeyBGResId(int normalKeyBGResId) {
        this.normalKeyBGResId = normalKeyBGResId;
    }

    public int getSpecialKeyBGResId() {
        return specialKeyBGResId;
    }

    public void setSpecialKeyBGResId(int specialKeyBGResId) {
        this.specialKeyBGResId = specialKeyBGResId;
    }

    public int getNormalKeyTextColor() {
        return normalKeyTextColor;
    }

    public void setNormalKeyTextColor(int normalKeyTextColor) {
        this.normalKeyTextColor = normalKeyTextColor;
    }

    public int getSpecialKeyTextColor() {
        return specialKeyTextColor;
    }

    public void setSpecialKeyTextColor(int specialKeyTextColor) {
        this.specialKeyTextColor = specialKeyTextColor;
    }

    public int getSubTextColor() {
        return subTextColor;
    }

    public void setSubTextColor(int subTextColor) {
        this.subTextColor = subTextColor;
    }

    public int getDelKeyIconResId() {
        return delKeyIconResId;
    }

    public void setDelKeyIconResId(int delKeyIconResId) {
        this.delKeyIconResId = delKeyIconResId;
    }

    public int getShiftKeyIconResId() {
        return shiftKeyIconResId;
    }

    public void setShiftKeyIconResId(int shiftKeyIconResId) {
        this.shiftKeyIconResId = shiftKeyIconResId;
    }

    public int getSpcKeyIconResId() {
        return spcKeyIconResId;
    }

    public void setSpcKeyIconResId(int spcKeyIconResId) {
        this.spcKeyIconResId = spcKeyIconResId;
    }

    public int getLangKeyIconResId() {
        return langKeyIconResId;
    }

    public void setLangKeyIconResId(int langKeyIconResId) {
        this.langKeyIconResId = langKeyIconResId;
    }

    public int getSettingKeyIconResId() {
        return settingKeyIconResId;
    }

    public void setSettingKeyIconResId(int settingKeyIconResId) {
        this.settingKeyIconResId = settingKeyIconResId;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public void setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getPopUpKeyBgResId() {
        return popUpKeyBgResId;
    }

    public void setPopUpKeyBgResId(int popUpKeyBgResId) {
        this.popUpKeyBgResId = popUpKeyBgResId;
    }

    public int getCandidateOtherColor() {
        return candidateOtherColor;
    }

    public void setCandidateOtherColor(int candidateOtherColor) {
        this.candidateOtherColor = candidateOtherColor;
    }

    public int getCandidateUserColor() {
        return candidateUserColor;
    }

    public void setCandidateUserColor(int candidateUserColor) {
        this.candidateUserColor = candidateUserColor;
    }

    public SubPosition getSubPosition() {
        return subPosition;
    }

    public void setSubPosition(SubPosition subPosition) {
        this.subPosition = subPosition;
    }

    public float getKeySpace() {
        return keySpace;
    }

    public void setKeySpace(float keySpace) {
        this.keySpace = keySpace;
    }

    public float getRowSpace() {
        return rowSpace;
    }

    public void setRowSpace(float rowSpace) {
        this.rowSpace = rowSpace;
    }

    public boolean isKeyboarderOn() {
        return keyboarderOn;
    }

    public void setKeyboarderOn(boolean keyboarderOn) {
        this.keyboarderOn = keyboarderOn;
    }

    public int getCandidateRecommendColor() {
        return candidateRecommendColor;
    }

    public void setCandidateRecommendColor(int candidateRecommendedColor) {
        this.candidateRecommendColor = candidateRecommendedColor;
    }

    public float getTextSizeLandscape() {
        return TextSizeLandscape;
    }

    public void setTextSizeLandscape(float textSizeLandscape) {
        this.TextSizeLandscape = textSizeLandscape;
    }

    public float getTextSizePortrait() {
        return TextSizePortrait;
    }

    public void setTextSizePortrait(float textSizePortrait) {
        this.TextSizePortrait = textSizePortrait;
    }

    public int getMiniKeyboardBg() {
        return miniKeyboardBg;
    }

    public void setMiniKeyboardBg(int miniKeyboardBg) {
        this.miniKeyboardBg = miniKeyboardBg;
    }

    public int getMiniKeyTextColor() {
        return miniKeyTextColor;
    }

    public void setMiniKeyTextColor(int miniKeyboardTextColor) {
        this.miniKeyTextColor = miniKeyboardTextColor;
    }

    public int getMiniKeyBg() {
        return miniKeyBg;
    }

    public void setMiniKeyBg(int miniKeyBg) {
        this.miniKeyBg = miniKeyBg;
    }

    public int getPopuptype() {
        return popuptype;
    }

    public void setPopuptype(int popupType) {
        this.popuptype = popupType;
    }

    public int getFunc_key_icon_color() {
        return func_key_icon_color;
    }

    public void setFunc_key_icon_color(int func_key_icon_color) {
        this.func_key_icon_color = func_key_icon_color;
    }

    public int getPopupTextColor() {
        return popupTextColor;
    }

    public void setPopupTextColor(int hintTextColor) {
        this.popupTextColor = hintTextColor;
    }

    public boolean isMaterialSpace() {
        return materialSpace;
    }

    public void setMaterialSpace(boolean materialSpace) {
        this.materialSpace = materialSpace;
    }

    public int getBackgroundMask() {
        return backgroundMask;
    }

    public void setBackgroundMask(int backgroundMask) {
        this.backgroundMask = backgroundMask;
    }

    public boolean isSkinEditable() {
        return skinEditable;
    }

    public void setSkinEditable(boolean editable) {
        this.skinEditable = editable;
    }

    public String getBackgroundImagePath() {
        return backgroundImagePath;
    }

    public void setBackgroundImagePath(String path) {
        this.backgroundImagePath = path;
    }

    /**
     * Logs a subset of the appearance fields, one "s.field = value;" line each, for inspection in
     * the log.
     */
    public void dump() {
        Logger.log("SKIN",
                "s.samllSelector = " + smallSelector + ";" + "\n" +
                        "s.normalKeyBGResID = " + normalKeyBGResId + ";" + "\n" +
                        "s.specialKeyBGResId = " + specialKeyBGResId + ";" + "\n" +
                        "s.normalKeyTextColor = " + normalKeyTextColor + ";" + "\n" +
                        "s.specialKeyTextColor = " + specialKeyTextColor + ";" + "\n" +
                        "s.subTextColor = " + subTextColor + ";" + "\n" +
                        "s.backgroundResId = " + backgroundResId + ";" + "\n" +
                        "s.backgroundColor= " + backgroundColor + ";" + "\n" +
                        "s.popUpKeyBgResId= " + popUpKeyBgResId + ";" + "\n" +
                        "s.keySpace = " + keySpace + ";" + "\n" +
                        "s.rowSpace = " + rowSpace + ";" + "\n" +
                        "s.backgroundMask = " + backgroundMask + ";" + "\n" +
                        "s.normalKeyBorderColor = " + normalKeyBorderColor + ";" + "\n" +
                        "s.specilKeyBorderColor = " + specialKeyBorderColor + ";" + "\n" +
                        "s.materialSpace = " + materialSpace + ";" + "\n" +
                        "s.materialSpace = " + materialSpace + ";" + "\n" +
                        "s.gradientLevel = " + gradientLevel
        );
    }

    public boolean isSmallSelector() {
        return smallSelector;
    }

    public void setSmallSelector(boolean smallSelector) {
        this.smallSelector = smallSelector;
    }

    public boolean isColorButton() {
        // A skin counts as a colour button skin once any non-transparent border colour is set for
        // normal keys.
        return normalKeyBorderColor != Color.TRANSPARENT;
    }

    public int getCandidate_bg_color() {
        return candidate_bg_color;
    }

    public void setCandidate_bg_color(int candidate_bg_color) {
        this.candidate_bg_color = candidate_bg_color;
    }

    /**
     * Returns a new stream the caller must close, or null when the name is unknown or not defined
     * by the package.
     */
    public InputStream openExternalRawResource(String name) {
        createResource();
        if (idMap.containsKey(name)) {
            int id = idMap.get(name);

            if (id != 0) {
                return resources.openRawResource(id);
            }
        }

        return null;
    }

    public Drawable getDrawable(String name) {
        // Checks resources directly, but createResource makes the same check itself, so calling it
        // unconditionally would behave the same.
        if (resources == null) {
            createResource(FynGeezApp.getInstance());
        }

        Drawable drawable = null;

        if (idMap.containsKey(name)) {
            int id = idMap.get(name);

            if (id != 0) {
                // From Lollipop on, the theme-taking overload is used with a null theme; older
                // releases only have the one-argument form.
                drawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? resources.getDrawable(id, null) : resources.getDrawable(id);
            }
        }

        return drawable;
    }

    public int getExternalColor(String name) {
        if (resources == null) {
            createResource(FynGeezApp.getInstance());
        }

        // 0 is returned when the colour is absent, which is a fully transparent colour.
        int col = 0;
        if (idMap.containsKey(name)) {
            int id = idMap.get(name);

            if (id != 0) {
                col = resources.getColor(id);
            }
        }

        return col;
    }

    public float getExternalFloat(String name) {
        createResource();

        if (idMap.containsKey(name)) {
            int id = idMap.get(name);

            if (id != 0) {
                // Float values are stored as string resources and parsed here; for example "0.5"
                // gives 0.5f. A string that is not a number throws NumberFormatException.
                String val = resources.getString(id);

                return Float.parseFloat(val);
            }
        }

        return 0.0f;
    }

    /**
     * Only external skins supply key icons. Null means the skin has no override, either because it
     * is built-in, the key is not shift, delete or enter, or the package lacks the icon.
     */
    public Drawable getIconForKey(Key key) {
        if (external) {
            // Chooses between the shift and shift-on icons by the icon the key currently shows, so
            // it follows the keyboard's shift state.
            if (key.getCode() == -1) {
                // shift
                return key.iconResId == R.drawable.sym_keyboard_shift_on ? getDrawable(ResourceNames.shiftOnKeyIcon) : getDrawable(ResourceNames.shiftKeyIcon);
            } else if (key.getCode() == -5) {
                // delete
                return getDrawable(ResourceNames.deleteKeyIcon);
            } else if (key.getCode() == 10 && key.iconResId == R.drawable.sym_keyboard_return) {
                // enter
                return getDrawable(ResourceNames.returnKeyIcon);
            }
        }

        return null;
    }

    /**
     * Loads the animator with the application context but from the external package's Resources
     * and id. Returns null when the package does not define it.
     */
    public Animator getAnimation(String animResName) {
        createResource();

        if (idMap.containsKey(animResName)) {
            int id = idMap.get(animResName);
            if (id != 0) {
                return AnimatorLoader.loadAnimator(FynGeezApp.getInstance(), resources, id);
            }
        }

        return null;

    }

    /**
     * Returns null, not an empty string, when the name is absent or maps to id 0.
     */
    public String getString(String name) {
        if (resources == null) {
            createResource(FynGeezApp.getInstance());
        }

        String value = null;
        if (idMap.containsKey(name)) {
            int id = idMap.get(name);

            if (id != 0) {
                value = resources.getString(id);
            }
        }

        return value;
    }

    @Override
    protected Skin clone() {
        // Object.clone copies fields shallowly, so the copy shares idMap, resources and nightTheme
        // with the original. Loading or clearing ids through one changes the map the other reads.
        Skin s = null;

        try {
            s = (Skin) super.clone();

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return s;
    }
}
