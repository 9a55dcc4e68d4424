/*
 * Builds and drives an Ethiopic on-screen keyboard on top of KeyboardLayout. It offers a lower and
 * an upper letter layout, plus a layout-picker menu whose choice is saved in the default
 * SharedPreferences under "geez_layout". Taps arrive through dispatchKey into onKeyTap, which
 * decides whether the key is a base consonant listed in geezCodes. If it is, onKeyTap calls
 * highlightGeezKeys, which relabels the blank vowel slots of the letter rows with forms derived
 * from that consonant's code. The geezKeys list and the lastGeez flag carry state from one tap to
 * the next, so the key listener learns whether the current key is a highlighted slot that follows
 * a consonant. A layout builder must run before highlightGeezKeys, because it indexes fixed key
 * positions in the rows the builders create.
 */
package com.raltetra.fyngeez.layout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.raltetra.fyngeez.EthiopicIME;
import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.ui.Key;
import com.raltetra.fyngeez.ui.KeyboardLayout;
import com.raltetra.fyngeez.ui.KeyboardMetrics;
import com.raltetra.fyngeez.ui.KeyboardRow;
import com.raltetra.fyngeez.utils.ColorUtils;

import java.util.ArrayList;

public class GeezKeyboard extends KeyboardLayout {

    /**
     * Each entry is the first code of an eight-code run. isGeezKey first subtracts
     * getCharOffset(), then accepts a code only when it equals one of these bases, and rejects
     * codes that fall strictly inside a run.
     */
    Integer[] geezCodes = {0x1200, 0x1208, 0x1210, 0x1218, 0x1220, 0x1228, 0x1230,
            0x1238, 0x1240, 0x1250, 0x1260, 0x1268, 0x1270, 0x1278, 0x1280, 0x1290,
            0x1298, 0x12A0, 0x12A8, 0x12B8, 0x12C8, 0x12D0, 0x12D8, 0x12E0, 0x12E8,
            0x12F0, 0x1300, 0x1308, 0x1320, 0x1328, 0x1330, 0x1338, 0x1340, 0x1348,
            0x1350, 0x1361, 0x12B0, 0x12F8, 0x1318
    };//Supported Geez codes
    /**
     * Set only by the four-argument constructor; onShow reads it to choose the layout type.
     */
    private boolean extended = false;

    /**
     * lowerLayout and upperLayout are only distinct markers compared against currentLayout; reset
     * and reloadLayout put currentLayout back to lowerLayout.
     */
    private int lowerLayout = 1;
    private int upperLayout = 2;
    private int currentLayout = 1;
    private String vowelChars = "aeyuio?";

    /**
     * geezKey holds whether the key being tapped is a base consonant; lastGeez keeps that answer
     * from the previous tap, for isLastKeyGeez and for the flag passed to onSwipeMove.
     */
    private boolean geezKey, lastGeez;
    /**
     * Keys relabelled by the latest highlightGeezKeys call; the list is cleared and refilled on
     * each call rather than replaced.
     */
    private ArrayList<Key> geezKeys;

    /**
     * Returns false before any highlight has run (the list is still null) and for a null key, so
     * callers need no null checks.
     */
    private boolean isTrackedKey(Key key) {
        if(geezKeys == null || key == null) return false;
        return geezKeys.contains(key);
    }

    public GeezKeyboard(String language, boolean numberRowEnabled, KeyboardMetrics keyboardMetrics) {
        super(language, numberRowEnabled, keyboardMetrics);
    }

    /**
     * Chains to the three-argument constructor first, so the superclass setup runs before extended
     * is stored.
     */
    public GeezKeyboard(String language, boolean numberRowEnabled, boolean extended, KeyboardMetrics
            keyboardMetrics) {
        this(language, numberRowEnabled, keyboardMetrics);
        this.extended = extended;
    }

    private void reloadLayout() {
        reset();
        buildLowerLayout();
        currentLayout = lowerLayout;
        build();
    }

    /**
     * Restores the lower layout and highlights the default base 4768 plus getCharOffset(), an
     * offset that highlightGeezKeys normally subtracts back out before computing labels.
     */
    @Override
    public void reset() {
        super.reset();
        buildLowerLayout();
        currentLayout = lowerLayout;
        highlightGeezKeys(4768 + getCharOffset());
        build();
    }

    @Override
    public void build() {
        super.build();
    }

    /**
     * Every tap goes straight to onKeyTap; the codes array is passed through as keyCodes.
     */
    @Override
    public void dispatchKey(Key key, int[] codes, boolean sticky, float x, float y) {
        onKeyTap(key, sticky, x, y, codes);
    }

    /**
     * The lower layout is built before highlighting, because highlightGeezKeys indexes keys in the
     * rows that buildLowerLayout creates.
     */
    @Override
    public void onShow() {
        super.onShow();
        setName("geez");
        setLayoutType(extended ? 605 : 603);
        buildLowerLayout();

        highlightGeezKeys(4768 + getCharOffset());
    }

    /**
     * Label and code strings are given with matching lengths. The positions left blank in the
     * labels (top row 2, 6, 7, 8; middle row 0, 9, 10) are exactly the ones highlightGeezKeys
     * relabels.
     */
    private void buildLowerLayout() {

        setLayoutType(603);
        setMenuShown(false);
        KeyboardRow row0 = createStyledRow("1234567890", null, false,
                KeyboardRow.RowType.ROW_TYPE_MINI, false);

        KeyboardRow row1 = null;

        // Only the first label of the top row depends on a language code starting with "ti"; the
        // codes are identical in both branches.
        if (getLocale().getLanguage().startsWith("ti"))
            row1 = createRow("ቐወ ረተየ   ፐ",
                    "qwertyuiop", false);
        else
            row1 = createRow("ቀወ ረተየ   ፐ",
                    "qwertyuiop", false);

        row1.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT;

        KeyboardRow row2 = createRow(" ሰደፈገሀጀከለ  ",
                "asdfghjklé" +
                        "?",
                false);

        row2.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_CENTER;

        row2.keys[9].popupText = "ie";
        row2.keys[9].sticky = true;



        KeyboardRow row3 = createRow("^ዘአቸሸበነመ ",
                " zxcvbnm "
                , false);
        row3.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT;


        // The first key of the bottom letter row becomes code -28, which onKeyTap handles by
        // rebuilding the layout; the last key becomes code -5 with repeat enabled.
        row3.keys[0].label = null;
        row3.keys[0].popupText = "";
        row3.keys[0].iconResId = R.drawable.sym_keyboard_shift;
        row3.keys[0].code = -28;
        row3.keys[0].gapY = FynGeezApp.getInstance().getResources().getDimension(R.dimen.shift_del_margin);
        row3.keys[0].scale = 1.5F;
        row3.keys[0].special = true;

        Key delK = row3.keys[row3.keys.length - 1];
        delK.label = null;
        delK.popupText = "";
        delK.iconResId = R.drawable.sym_keyboard_delete;
        delK.code = -5;
        delK.setRepeatable(true);
        delK.scale = 1.5F;
        delK.gapX = FynGeezApp.getInstance().getResources().getDimension(R.dimen.shift_del_margin);

        delK.special = true;

        // Six keys in order: "?12" (code -17); a language key whose neighbors popup holds two keys
        // (codes -472 and -93); comma; space (code 32, scale 4.5); full stop with a punctuation
        // popup; and an action key sending code 10.
        KeyboardRow row4 = createStyledRow("?✪፣ ።>", "      ", false,
                KeyboardRow.RowType.ROW_TYPE_NORMAL, false);
        row4.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT;

        row4.keys[0].label = "?12";
        row4.keys[0].scale = 1.5F;
        row4.keys[0].popupText = "";
        row4.keys[0].special = true;
        row4.keys[0].code = -17;


        row4.keys[1].special = true;
        row4.keys[1].code = -6;
        row4.keys[1].label = "";
        row4.keys[1].iconResId = R.drawable.ic_action_language;
        row4.keys[1].sticky = true;
        // Built as a two-key row only so that its keys can serve as the popup neighbors of the
        // language key.
        Key[] languagePopup = createRow("∫.", null, false).keys;
        row4.keys[1].neighbors = languagePopup;
        languagePopup[0].code = -472;
        languagePopup[0].iconResId = R.drawable.ic_action_settimg;
        languagePopup[1].code = -93;
        languagePopup[1].iconResId = R.drawable.ic_theme;

        row4.keys[row4.keys.length - 1].special = true;
        row4.keys[row4.keys.length - 1].code = 10;
        row4.keys[row4.keys.length - 1].label = "";
        row4.keys[row4.keys.length - 1].iconResId = R.drawable.sym_keyboard_return;
        row4.keys[row4.keys.length - 1].scale = 2.0f;
        row4.keys[row4.keys.length - 1].popupText = "";
        setActionKey(row4.keys[row4.keys.length - 1]);

        row4.keys[3].setScale(4.5F);
        row4.keys[3].special = false;
        row4.keys[3].code = 32;
        row4.keys[3].iconResId = R.drawable.sym_keyboard_space;
        setSpaceKey(row4.keys[3]);

        //Set comma and period for geez
        row4.keys[2].special = true;
        row4.keys[2].label = "፣";
        row4.keys[4].label = "።";
        row4.keys[4].special = true;
        row4.keys[4].neighbors = createPlainRow("ኴኲኰኵቈቊቍቌጐጒጕጔ፡፣፤፥፦፧፨", null, false,
                KeyboardRow.RowType.ROW_TYPE_NORMAL).keys;

        // The mini digit row is added only in compact mode, which is why highlightGeezKeys shifts
        // its row indexes by one when row 0 is a mini row.
        ArrayList<KeyboardRow> rows = new ArrayList<>(5);
        if (isCompact())
            rows.add(row0);
        rows.add(row1);
        rows.add(row2);
        rows.add(row3);
        rows.add(row4);
        setRowsAndBuild(rows);
    }

    /**
     * Mirrors buildLowerLayout with uppercase codes and different labels; here the -28 key uses
     * the sym_keyboard_shift_on icon and the language key is not made sticky.
     */
    private void buildUpperLayout() {

        setLayoutType(603);
        setMenuShown(false);
        KeyboardRow row0 = createStyledRow("፩፪፫፬፭፮፯፰፱፲", "",
                false, KeyboardRow.RowType.ROW_TYPE_MINI, false);

        KeyboardRow row1 = null;

        // Compared with buildLowerLayout, the two first top-row labels are swapped between the
        // "ti" branch and the other branch.
        if (getLocale().getLanguage().startsWith("ti"))
            row1 = createRow("ቀወ ረጠጸ   ጰ",
                    "QWERTYUIOP", false);
        else
            row1 = createRow("ቐወ ረጠጸ   ጰ",
                    "QWERTYUIOP", false);
        row1.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT;

        KeyboardRow row2 = createRow(" ሠዸኰጘሐኀኸፀ  ",
                "ASDFGHJKLé" +
                        "?",
                false);

        row2.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_CENTER;

        row2.keys[9].popupText = "ie";
        row2.keys[9].sticky = true;

        KeyboardRow row3 = createRow("^ዠዐጨቨበኘመ ",
                " ZXCVBNM "
                , false);
        row3.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT;

        row3.keys[0].label = null;
        row3.keys[0].popupText = "";
        row3.keys[0].scale = 1.5F;
        row3.keys[0].iconResId = R.drawable.sym_keyboard_shift_on;
        row3.keys[0].code = -28;
        row3.keys[0].gapY = FynGeezApp.getInstance().getResources().getDimension(R.dimen.shift_del_margin);
        row3.keys[0].special = true;

        Key delK = row3.keys[row3.keys.length - 1];
        delK.label = null;
        delK.popupText = "";
        delK.scale = 1.5F;
        delK.iconResId = R.drawable.sym_keyboard_delete;
        delK.code = -5;
        delK.setRepeatable(true);
        delK.gapX = FynGeezApp.getInstance().getResources().getDimension(R.dimen.shift_del_margin);

        delK.special = true;

        KeyboardRow row4 = createStyledRow("?✪፣ ።>", "      ", false,
                KeyboardRow.RowType.ROW_TYPE_NORMAL, false);

        row4.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT;
        row4.keys[0].label = "?12";
        row4.keys[0].scale = 1.5F;
        row4.keys[0].popupText = "";
        row4.keys[0].special = true;
        row4.keys[0].code = -17;

        row4.keys[1].special = true;
        row4.keys[1].code = -6;
        row4.keys[1].label = "";
        row4.keys[1].iconResId = R.drawable.ic_action_language;


        Key[] languagePopup = createRow("∫.", null, false).keys;
        row4.keys[1].neighbors = languagePopup;
        languagePopup[0].code = -472;
        languagePopup[0].iconResId = R.drawable.ic_action_settimg;
        languagePopup[1].code = -93;
        languagePopup[1].iconResId = R.drawable.ic_theme;

        row4.keys[row4.keys.length - 1].iconResId = R.drawable.sym_keyboard_return;
        row4.keys[row4.keys.length - 1].label = "";
        row4.keys[row4.keys.length - 1].popupText = "";
        row4.keys[row4.keys.length - 1].scale = 2.0f;
        row4.keys[row4.keys.length - 1].special = true;
        row4.keys[row4.keys.length - 1].code = 10;
        setActionKey(row4.keys[row4.keys.length - 1]);

        row4.keys[3].setScale(4.5F);
        row4.keys[3].special = false;
        row4.keys[3].code = 32;
        row4.keys[3].iconResId = R.drawable.sym_keyboard_space;
        setSpaceKey(row4.keys[3]);

        //Set comma and period for geez
        row4.keys[2].special = true;
        row4.keys[2].label = "፣";
        row4.keys[4].label = "።";
        row4.keys[4].special = true;
        row4.keys[4].neighbors = createPlainRow("፡፣፤፥፦፧፨፩፪፫፬፭፮፯፰፱፲፳", null, false,
                KeyboardRow.RowType.ROW_TYPE_NORMAL).keys;
        ArrayList<KeyboardRow> rows = new ArrayList<>(5);
        if (isCompact())
            rows.add(row0);
        rows.add(row1);
        rows.add(row2);
        rows.add(row3);
        rows.add(row4);
        setRowsAndBuild(rows);
    }

    /**
     * Opening the menu replaces the letter rows with the layout picker and reports the event as
     * handled.
     */
    @Override
    protected boolean onMenuOpened() {
        showLayoutPicker();

        return true;
    }

    /**
     * Lays out six layout choices in three two-key rows, then an empty fourth row and a mini row
     * holding a single cancel key with code -46.
     */
    public void showLayoutPicker() {
        setMenuShown(true);
        setLayoutType(429451);

        // The preference is stored as a string, so it is parsed here; a non-numeric stored value
        // makes Integer.parseInt throw NumberFormatException.
        int savedLayout = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences
                (FynGeezApp.getInstance()).getString("geez_layout", "0"));

        KeyboardRow row0 = createStyledRow("01", null,
                false, KeyboardRow.RowType.ROW_TYPE_NORMAL, false);

        KeyboardRow row1 = createStyledRow("01", null, false,
                KeyboardRow.RowType.ROW_TYPE_NORMAL, false);
        KeyboardRow row2 = createStyledRow("01", null, false,
                KeyboardRow.RowType.ROW_TYPE_NORMAL, false);

        KeyboardRow row3 = new KeyboardRow();

        KeyboardRow row4 = createStyledRow(" ", null, false, KeyboardRow.RowType.ROW_TYPE_MINI, false);

        row4.keys[0].code = -46;
        row4.keys[0].popupText = "Cancel";
        row4.keys[0].sticky = true;
        row4.keys[0].special = true;
        row4.keys[0].iconResId = R.drawable.ic_action_back;

        // Each choice is tied to an index from 0 to 5, also passed as the last argument. The
        // choice equal to savedLayout is hidden, so the picker shows only the five alternatives.
        configureKey(row0.keys[0], "ሀለሐመ（ሀግዝ）", 0, "⌨SIMPLE", 0)
                .visible = savedLayout != 0;

        configureKey(row1.keys[0], "ህልሕም（ሳድስ）", 0, "⌨SIMPLE", 1)
                .visible = savedLayout != 1;

        configureKey(row0.keys[1], "ቀወረተ（ሀግዝ）", 0, "⌨QWERTY", 2)
                .visible = savedLayout != 2;

        configureKey(row1.keys[1], "ቅውርት（ሳድስ）", 0, "⌨QWERTY", 3)
                .visible = savedLayout != 3;

        configureKey(row2.keys[0], "በእንግሊዘኛ（ሀግዝ）", 0, "⌨USING ENGLISH", 4)
                .visible = savedLayout != 4;

        configureKey(row2.keys[1], "በእንግሊዘኛ（ሳድስ）", 0, "⌨USING ENGLISH", 5)
                .visible = savedLayout != 5;

        ArrayList<KeyboardRow> rows = new ArrayList<>(5);
        rows.add(row0);
        rows.add(row1);
        rows.add(row2);
        rows.add(row3);
        rows.add(row4);
        setRowsAndBuild(rows);

        build();
    }

    /**
     * Delegates the per-character mapping to GeezCharConverter; highlightGeezKeys uses it for the
     * slot at index 10 of the middle letter row.
     */
    public static char toEthiopicChar(char input) {
        return GeezCharConverter.mapChar(input);
    }

    // Ethiopic full stop or Ethiopic digit one
    public boolean isGeezCode(int key) {
        switch (key) {
            case 4962:
            case 4969:
                return true;
            default:
                return false;
        }
    }

    /**
     * The result comes from ColorUtils, which also receives the lastKey field. consonant is the
     * tapped code for a base consonant and -1 otherwise.
     */
    public int[] computeKeyCodes(Key k, int consonant, int[] codes) {
        return ColorUtils.getKeyCodes(k, consonant, codes, lastKey);
    }

    /**
     * Trace with offset 0: code 0x1208 matches a base and returns true. Code 0x1209 passes the
     * 0x1200 entry (0x1208 is not above it), then lies inside the 0x1208 run and returns false.
     * Negative codes and 4961 are rejected before the loop; 4962 is accepted both before and after
     * the offset subtraction.
     */
    public boolean isGeezKey(Key key, int assumeChar) {
        if(key.getCode() < 0) return false;
        if (key.getCode() == 4962) return true;
        if (key.getCode() == 4961) return false;

        int code = key.getCode() - getCharOffset();
        for (int c : geezCodes)
            if (code == c || code == 4962)
                return true;
            else if (code > c && (c + 8) > code)
                return false;

        return false;
    }

    @Override
    public boolean isLastKeyGeez() {
        return lastGeez;
    }

    /**
     * firstRow is 1 when the compact mini row sits on top, so the letter rows are addressed the
     * same way in both modes.
     */
    private void highlightGeezKeys(int c) {

        int firstRow = (isCompact() && getRow(0) != null && getRow(0).rowType == KeyboardRow.RowType
                .ROW_TYPE_MINI) ?
                1 : 0;

        if (geezKeys == null)
            geezKeys = new ArrayList<>();
        else
            geezKeys.clear();

        // Code 0x1362 is remapped to 0x1361; every other code has the character offset removed.
        // Example with offset 0 and c = 0x1208: top-row slots 2, 6, 7, 8 get 0x120D, 0x1209,
        // 0x120A, 0x120E. Middle-row slot 0 gets 0x120B, slot 9 gets 0x120C, and slot 10 gets the
        // converted base.
        c = c == 0x1362 ? 0x1361 : c - getCharOffset();
        // Vowels
        getRow(firstRow).keys[2].label = "" + (char)(c == 0x1361 ? c + 5 : (c+5) - getCharOffset());
        getRow(firstRow).keys[2].special = true;
        geezKeys.add(getRow(firstRow).keys[2]);

        // For 0x1361 this slot shows the code itself instead of c + 1.
        getRow(firstRow).keys[6].label = "" + (char)(c == 0x1361 ? c : c+1);
        getRow(firstRow).keys[6].special = true;
        geezKeys.add(getRow(firstRow).keys[6]);
        getRow(firstRow).keys[7].label = "" + (char)(c+2);
        getRow(firstRow).keys[7].special = true;
        geezKeys.add(getRow(firstRow).keys[7]);
        getRow(firstRow).keys[8].label = "" + (char)(c+6);
        getRow(firstRow).keys[8].special = true;
        geezKeys.add(getRow(firstRow).keys[8]);


        // The middle letter row is always one row below the top letter row, whichever mode is
        // active.
        getRow(firstRow != 0 ? 2 : 1).keys[0].label = "" + (char)(c+3);
        getRow(firstRow != 0 ?2 : 1).keys[0].special = true;
        geezKeys.add(getRow(firstRow != 0 ?2 : 1).keys[0]);

        getRow(firstRow != 0 ?2 : 1).keys[10].label = "" + toEthiopicChar((char)c);
        getRow(firstRow != 0 ?2 : 1).keys[10].special = true;
        geezKeys.add(getRow(firstRow != 0 ?2 : 1).keys[10]);

        getRow(firstRow != 0 ?2 : 1).keys[9].label = "" + (char)(c+4);
        getRow(firstRow != 0 ? 2 : 1).keys[9].special = true;
        geezKeys.add(getRow(firstRow != 0 ? 2 : 1).keys[9]);

        // Only the relabelled keys are passed for invalidation, and nothing is invalidated when no
        // listener is attached.
        if(getActionListener() != null)
            getActionListener().invalidateKeys(geezKeys);
    }

    /**
     * Always returns true, so whenever onKeyTap routes a tap here (hasOverrides() is true) the
     * rest of the tap handling is skipped.
     */
    @Override
    protected boolean handleSpecialKey(Key k, boolean sticky, float x, float y, int[]
            keyCodes) {
        boolean retVal = false;

        if (k.getCode() == -46) {
            closeMenu();
            super.handleSpecialKey(k, sticky, x, y, keyCodes);
            return true;
        } else {
            SharedPreferences defPref = PreferenceManager.getDefaultSharedPreferences
                    (FynGeezApp.getInstance());
            SharedPreferences.Editor edit = defPref.edit();
            // Any key other than -46 is taken as a layout choice; its code is the value saved as
            // "geez_layout" and passed to onModeChanged.
            int result = k.code;
            boolean isIme = getKeyListener() != null && getKeyListener() instanceof EthiopicIME,
                    doNotShowAgain = (defPref.getInt("geez_layout_dont_show_warning", 0) >= 3);

            // Confirmation is skipped when the warning counter has reached 3, when choice 0 is
            // picked, or when the listener is not an EthiopicIME, the type showDialog needs.
            if (doNotShowAgain || result == 0 || !isIme) {
                edit.putString("geez_layout", "" + result);
                edit.apply();
                onModeChanged(result);

                super.handleSpecialKey(k, sticky, x, y, keyCodes);
                return true;
            }

            AlertDialog.Builder builder = null;
            // Only the positive button saves and applies the choice; the negative button closes
            // the menu, and the neutral one pins the counter at 3 so later picks skip the dialog.
            // The listeners share the edit editor and run after this method has returned.
            int cnt = defPref.getInt("geez_layout_dont_show_warning", 0) + 1;
            builder = new AlertDialog.Builder(FynGeezApp.getInstance());
            builder.setTitle("ያርጋግጡ ... (" + cnt + ")").setMessage("🔔 የአማርኛ ፊድሎች አቀማመጥ(Layout) እንዲቀየር ይፈልጋሉ?\n\n🔴 ከቀየሩ በኃላ ካልተመቸዎት እንደገና እዚህ ቦታ ተመልሰው የመጀመሪያውን (SIMPLE- ሀለሐመ) የሚለውን ይምረጡ።");
            builder.setPositiveButton("ቀይር", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    edit.putString("geez_layout", "" + result);
                    edit.apply();
                    onModeChanged(result);
                }
            }).setNegativeButton("ተመለስ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closeMenu();
                }
            });
            builder.setNeutralButton("እንደግና አትጠይቀኝ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    edit.putInt("geez_layout_dont_show_warning", 3).apply();
                }
            });
            retVal = ColorUtils.showDialog(builder.create(), (EthiopicIME) getKeyListener());


            // The counter counts dialogs actually shown. Example: a stored 2 gives cnt 3, the
            // title shows 3, and 3 is stored, so the next pick passes the skip check above.
            if (retVal)
                edit.putInt("geez_layout_dont_show_warning", cnt).apply();
        }
        // The superclass still handles the key after the dialog path, as it does in the other
        // branches.
        super.handleSpecialKey(k, sticky, x, y, keyCodes);
        return true;
    }

    @Override
    public void onKeyTap(Key key, boolean sticky, float x, float y, int[]
            keyCodes) {
        if(hasOverrides()) {
            if(handleSpecialKey(key, sticky,x,y,keyCodes)) return;
        }

        // Code-0 keys type no character; they commit their popup text when there is any, and the
        // tap ends there.
        if (key.getCode() == 0) {
            if (!TextUtils.isEmpty(key.popupText) && getKeyListener() != null)
                getKeyListener().onTextCommit(key.getPopupText());
            return;
        }
        // lastKey must be set before computeKeyCodes, which reads it.
        this.lastKey = key;

        // Computed once per tap; it decides highlighting, the consonant argument and the lastGeez
        // value carried to the next tap.
        geezKey = isGeezKey(key, -1);

        // Code -28 rebuilds the rows through reset() and one of the two builders, then calls
        // build(); no codes reach the listener for this key.
        if (key.getCode() == -28) {
            reset();
            if (currentLayout == lowerLayout) {
                currentLayout = upperLayout;
                buildUpperLayout();
            } else {
                currentLayout = lowerLayout;
                buildLowerLayout();
            }
            build();

        } else {
            // A base consonant clears lastGeez before the listener call, so the flag is false for
            // the consonant itself; the slots are then relabelled from this key's code.
            if (geezKey) {
                lastGeez = false;
                highlightGeezKeys(key.getCode());
            } else if(isGeezCode(key.getCode())) {
                highlightGeezKeys(key.getCode());
            }

            if (getKeyListener() != null) {
                // The final flag is true only when the previous tap was a base consonant and this
                // key is one of the slots just relabelled for it.
                getKeyListener().onSwipeMove(key.getCode(),
                        computeKeyCodes(key, geezKey ? key.getCode() : -1,
                                keyCodes), (int)x, (int)y,
                        lastGeez && isTrackedKey(key));
                if(lastGeez){
                    isTrackedKey(key);
                }
            }
            // A consonant typed on the upper layout drops back to the lower layout. reloadLayout's
            // reset highlights the default base, so the tapped consonant is highlighted again
            // afterwards.
            if (geezKey && currentLayout == upperLayout) {
                reloadLayout();
                highlightGeezKeys(key.getCode());
            }
        }
        // Carried to the next tap and returned by isLastKeyGeez.
        lastGeez = geezKey;
    }

}
