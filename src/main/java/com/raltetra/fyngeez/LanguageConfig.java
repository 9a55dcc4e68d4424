package com.raltetra.fyngeez;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Container/controller class for user selected input languages and
 * the index to the currently selected language.
 */
public class LanguageConfig {
    private String defaultLabel;
    private Locale defaultLocale;
    private Locale[] locales;
    private String[] languageCodes;
    private String selectedLanguagesPref;
    private int index = 0;
    private EthiopicIME ime;
    private String logTag = "LangSwitcher";
    private Locale overrideLocale;
    private String imeType;

    public LanguageConfig(EthiopicIME ime) {
        this.ime = ime;
        locales = new Locale[0]; // avoid null-pointer exceptions before the preferences are loaded
    }

    /**
     * Codes are "ll" or "ll_CC": "am" gives Locale("am", ""), "en_US" gives Locale("en", "US").
     * Every code needs at least two characters, and codes of three or four characters get no
     * country.
     */
    private void buildLocales() {
        locales = new Locale[languageCodes.length];
        for (int i = 0; i < locales.length; i++) {
            final String label = languageCodes[i];
            locales[i] = new Locale(label.substring(0, 2),
                    label.length() > 4 ? label.substring(3, 5) : "");
        }
    }

    public static String capitalize(String s, Locale locale) {
        // Empty input is returned as is; "amharic" becomes "Amharic", using the given locale's
        // casing rules.
        if (s.length() == 0) return s;
        return s.toUpperCase(locale).charAt(0) + s.substring(1);
    }

    public String getInputLanguage() {
        // With no languages configured the defaults are returned and index is not consulted.
        return (count() == 0) ? defaultLabel : languageCodes[index];
    }

    public Locale getInputLocale() {
        return (count() == 0) ? defaultLocale : locales[index];
    }

    public int count() {
        return locales.length;
    }

    public Locale nextLocale() {
        // Wraps around: with three locales and index 2 this returns locales[0].
        return (count() == 0) ? defaultLocale : locales[(index + 1) % locales.length];
    }

    public Locale previousLocale() {
        // Adding the length keeps the operand non-negative: index 0 of 3 gives (0 - 1 + 3) % 3 =
        // 2.
        return (count() == 0) ? defaultLocale : locales[(index - 1 + locales.length) % locales.length];
    }

    /**
     * Load the input language prefs
     *
     * @param sharedPreferences Base Shared preferences as given by PreferenceManager
     * @return true if the preferences were reloaded
     */
    public boolean loadLocales(SharedPreferences sharedPreferences) {
        final String lastInputLanguage = sharedPreferences.getString("input_language", null);
        final String value = sharedPreferences.getString("selected_languages", "am,en");
        // An unchanged list leaves index and locales untouched and reports false.
        if (value.equals(selectedLanguagesPref)) return false;

        languageCodes = value.split(",");
        selectedLanguagesPref = value;
        buildLocales();
        // Falls back to the first language when no language was saved or the saved one is no
        // longer in the list; matching is on the exact code string.
        index = 0;
        if (lastInputLanguage != null) {
            // Load the last input language
            for (int i = 0; i < locales.length; i++) {
                if (languageCodes[i].equals(lastInputLanguage)) {
                    index = i;
                    break;
                }
            }
        }
        return true;
    }

    public void next() {
        // Wraps to the first language after the last.
        index++;
        if (index >= locales.length) {
            index = 0;
        }
    }

    public void persist() {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(ime).edit();
        editor.putString("input_language", getInputLanguage());
        SharedPrefsCompat.applyEdits(editor);
    }

    public void previous() {
        index--;
        if (index < 0) {
            index = locales.length - 1;
        }
    }

    public void reset() {
        index = 0;
    }

    /**
     * Needs loadLocales to have run first, because languageCodes is null until then. Picks the
     * first code with the matching prefix; an unknown type or no match returns false and keeps
     * index.
     */
    public boolean applyImeOptions(String imeType) {
        this.imeType = imeType;

        if (imeType == null) {
            return false;
        } else if (imeType.equals("com.raltetra.fyngez.imetype.geez")) {
            //- select one of the amharic input modes
            for (int i = 0; i < languageCodes.length; i++) {
                if (languageCodes[i].startsWith("am")) {
                    index = i;
                    return true;
                }
            }
            return false;
        } else if (imeType.equals("com.raltetra.fyngez.imetype.english")) {
            for (int i = 0; i < languageCodes.length; i++) {
                if (languageCodes[i].startsWith("en")) {
                    index = i;
                    return true;
                }
            }
            return false;
        } else if (imeType.equals("com.raltetra.fyngez.imetype.oromoo")) {
            for (int i = 0; i < languageCodes.length; i++) {
                if (languageCodes[i].startsWith("om")) {
                    index = i;
                    return true;
                }
            }
            return false;
        } else if (imeType.equals("com.raltetra.fyngez.imetype.geez_ti")) {
            for (int i = 0; i < languageCodes.length; i++) {
                if (languageCodes[i].startsWith("ti")) {
                    index = i;
                    return true;
                }
            }
            return false;
        } else if (imeType.equals("com.raltetra.fyngez.imetype.somali")) {
            for (int i = 0; i < languageCodes.length; i++) {
                if (languageCodes[i].startsWith("so")) {
                    index = i;
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public void setSystemLocale(Locale overrideLocale) {
        this.overrideLocale = overrideLocale;
    }

    public void switchToEnglish() {
        for (int i = 0; i < languageCodes.length; i++) {
            // Matches any code containing "en", not only codes starting with it; index stays
            // unchanged when none matches.
            if (languageCodes[i].contains("en")) {
                index = i;
                break;
            }
        }
    }

    public boolean isSwitchable() {
        return false;
    }

    /**
     * True when the input language is written right to left (e.g. Arabic, Hebrew).
     */
    public boolean isRtl() {
        Locale locale = getInputLocale();
        return locale != null && TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Code of the language a swipe to the left selects, shown on the space bar while swiping.
     */
    public String getLeftLabel() {
        return count() == 0 ? defaultLabel : languageCodes[(index - 1 + locales.length) % locales.length];
    }

    /**
     * Code of the language a swipe to the right selects.
     */
    public String getRightLabel() {
        return count() == 0 ? defaultLabel : languageCodes[(index + 1) % locales.length];
    }
}
