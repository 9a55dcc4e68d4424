/*
 * Drives a Latin QWERTY keyboard that can switch to a settings page of layout variants. onShow
 * names the layout and builds five rows: a digit strip, three letter rows with extra popup
 * characters, and a bottom row of function keys. Opening the menu replaces these rows with a
 * picker. handleSpecialKey stores the chosen variant in shared preferences under a key derived
 * from the layout name, sometimes after a confirmation dialog that is shown a limited number of
 * times. dispatchKey and onKeyTap both offer keys to handleSpecialKey first whenever overrides are
 * active.
 */
package com.raltetra.fyngeez.layout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.raltetra.fyngeez.EthiopicIME;
import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.PrefKeys;
import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.ui.Key;
import com.raltetra.fyngeez.ui.KeyboardLayout;
import com.raltetra.fyngeez.ui.KeyboardMetrics;
import com.raltetra.fyngeez.ui.KeyboardRow;
import com.raltetra.fyngeez.utils.ColorUtils;

import java.util.ArrayList;

/**
 * Classic qwerty layout.
 *
 */
public class QwertyLayout extends KeyboardLayout {


    public QwertyLayout(String language, boolean numberRowEnabled, KeyboardMetrics metrics) {
        super(language, numberRowEnabled, metrics);
    }



    private void buildRows() {
        
        setSuggestionsDisabled(false);
        setLayoutType(401);
        
        // The row list is cleared first, so a rebuild does not stack a second set of rows on the
        // old ones.
        getRows().clear();

        KeyboardRow mini = createStyledRow("1234567890", null, false, KeyboardRow.RowType.ROW_TYPE_MINI, false);

        String shift = "@#\u20ac\\^&*()! ";
  
        // In the compact variant the row's second string is this symbol set; otherwise the row is
        // recreated with the digits as its second string.
        KeyboardRow qwerty = createRow("qwertyuiop\u00e5", shift, false);
        if(!isCompact()){
            qwerty = createRow("qwertyuiop\u00e5", "1234567890 ",false);
        }

        // popupText is appended to, so each string here adds to whatever createRow already put in
        // that key's popup.
        qwerty.getKeys()[1].popupText += "\u0175";
        qwerty.getKeys()[2].popupText += "\u011b\u0117\u0119\u0115\u0259\u00e8\u00e9\u00ea\u00eb\u0113";

        qwerty.getKeys()[3].popupText += "\u0155\u0159\u0157";
        qwerty.getKeys()[4].popupText += "\u00fe\u0165\u021b\u0163\u0167";
        qwerty.getKeys()[5].popupText += "\u00fd\u0133\u0177\u00ff\u00a5";
        qwerty.getKeys()[6].popupText += "\u0173\u0171\u016f\u016b\u00fc\u00fb\u00fa\u00f9\u0169\u016d";
        qwerty.getKeys()[7].popupText += "\u0131\u012f\u0133\u012b\u00ef\u00ee\u00ed\u00ec\u00ef\u0129\u012d";
        qwerty.getKeys()[8].popupText += "\u0153\u0151\u00f6\u00f5\u00f4\u00f3\u00f2\u00ba\u014f\u014d";





        KeyboardRow asdf = createRow("asdfghjkl\u00f8\u00e6","`[]{}<>^\u00a1  ", false);
        asdf.setAlignment(KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT);

        asdf.getKeys()[0].popupText += "\u0101\u0103\u0105\u00e0\u00e1\u00e2\u00e3\u00e4\u00aa\u00e3";

        asdf.getKeys()[1].popupText += "\u00df\u00a7\u015b\u0161\u015f\u015d\u017f";
asdf.getKeys()[2].popupText += "\u010f\u0111\u010f";
                asdf.getKeys()[3].popupText += "\u00a3";
        asdf.getKeys()[4].popupText += "\u0123\u011f\u011d\u0121";
        asdf.getKeys()[5].popupText += "\u0125";
        asdf.getKeys()[6].popupText += "\u0135";
        asdf.getKeys()[7].popupText += "\u0137\u0138";
        asdf.getKeys()[8].popupText += "\u0142\u013e\u013c\u013a\u0140";




        // The first and last keys of this row are turned into shift and delete below, so only the
        // keys in between stay letters.
        KeyboardRow zxcv = createRow("^zxcvbnm\u2206", " ;%$~+-=? ", false);


        zxcv.getKeys()[1].popupText += "\u017a\u017c\u017e";
        zxcv.getKeys()[3].popupText += "\u00e7\u0107\u010d\u0109\u010b\u00a9";
        zxcv.getKeys()[6].popupText += "\u0148\u0146\u0144\u00f1\u014b\u0149";
        zxcv.setAlignment(KeyboardRow.RowAlignment.ROW_ALIGNMENT_WIDE_EXTREMES);

        Key k = zxcv.getKeys()[0];
        k.setLabel(null);
        k.setPopupText("");
        k.setIconResId(R.drawable.sym_keyboard_shift);
        // The shift key gets code -1 and the shift icon and is registered through setShiftKey. Its
        // vertical gap and the delete key's horizontal gap both come from the shift_del_margin
        // dimension.
        k.setCode(-1);
        k.setSpecial(true);
        k.setGapY(FynGeezApp.getInstance().getResources().getDimension(R.dimen.shift_del_margin));
        setShiftKey(k);

        k = zxcv.getKeys()[zxcv.getKeys().length - 1];
        k.setLabel(null);
        k.setPopupText("");
        k.setIconResId(R.drawable.sym_keyboard_delete);
        k.setCode(-5);
        k.setGapX(FynGeezApp.getInstance().getResources().getDimension(R.dimen.shift_del_margin));
        k.setRepeatable(true);
        k.setSpecial(true);


        KeyboardRow bottom = createStyledRow("?\u272a? ?>", null, true,
                KeyboardRow.RowType.ROW_TYPE_NORMAL, false);

        // The bottom-row keys by index are: 0 the '?12' key, 1 the language key, 2 the comma, 3
        // the space, the second-to-last the period and the last the return key.
        k = bottom.getKeys()[0];
        k.setLabel("?12");
        k.setScale(1.5f);
        k.setPopupText("");
        k.setSpecial(true);
        k.setCode(-17);

        k = bottom.getKeys()[1];
        k.setSpecial(true);
        k.setCode(-6);
        k.setLabel("");
        k.setIconResId(R.drawable.ic_action_language);
        // This key is sticky and gets two neighbour keys from a separate row: code -472 with the
        // settings icon and code -93 with the theme icon.
        k.setSticky(true);

        Key hints[] = createRow("\u222bt", null, false).getKeys();
        k.setNeighbors(hints);


        k = hints[0];
        k.setCode(-472);
        k.setIconResId(R.drawable.ic_action_settimg);

        k = hints[1];
        k.setCode(-93);
        k.setIconResId(R.drawable.ic_theme);

        k = bottom.getKeys()[bottom.getKeys().length-1];
        k.setLabel("");
        k.setIconResId(R.drawable.sym_keyboard_return);
        k.setScale(1.5f);
        k.setPopupText("");
        k.setCode(10);
        setActionKey(k);
        k = bottom.getKeys()[3];
        k.setScale(-1);
      
        k.setRepeatable(true);
          k.setIconResId(R.drawable.sym_keyboard_space);
          k.setCode(32);
k.setSpecial(false);
setSpaceKey(k);

        k = bottom.getKeys()[bottom.getKeys().length-2];
        // hints is reassigned before each setNeighbors call, so each key is given the keys of a
        // newly created row.
        hints = createRow(";:'\"~@&#!()?", null, false).getKeys();
k.setNeighbors(hints);
        k.setLabel(".");

        setPeriodKey(k);

        k = bottom.getKeys()[2];
        k.setLabelResId(R.drawable.sym_keyboard_voice);
        // The comma key carries sequence code -71, the same code given below to its voice
        // neighbour at hints[0].
        k.setSequenceCode(-71);
        k.setLabel(",");
        k.setPopupText("");
        hints = createRow("\u2202-_\"`!~.?<>=", null, false).getKeys();
        k.setNeighbors(hints);

        Key voice = hints[0];
        voice.setCode(-71);
        voice.setIconResId(R.drawable.sym_keyboard_voice);
        k.setScale(1.f);
        setCommaKey(k);


        ArrayList<KeyboardRow> rows = new ArrayList<>(5);
        rows.add(mini);
        rows.add(qwerty);
        rows.add(asdf);
        rows.add(zxcv);
        rows.add(bottom);

        setRowsAndBuild(rows);
    }



    /**
     * Swaps the letter rows for the settings rows and rebuilds; it returns true on every call.
     */
    @Override
    protected boolean onMenuOpened() {

        getRows().clear();
        buildSettingsRows();
        build();

        return true;
    }

    private void buildSettingsRows(){

        setSuggestionsDisabled(true);
        setLayoutType(429451);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(FynGeezApp.getInstance());

        // The stored variant, 0 when nothing is saved, decides which picker key is hidden; with
        // mode 1, for example, only 'Standard' is visible.
        int mode = sharedPreferences.getInt(PrefKeys.withLayoutVariant(getName()), 0);

        KeyboardRow picker = createStyledRow("01", null, false, KeyboardRow.RowType.ROW_TYPE_NORMAL, false);

        // The same empty row is added twice below, between the picker and the menu row.
        KeyboardRow empty = new KeyboardRow();

        KeyboardRow menu = createStyledRow("0", null, false, KeyboardRow.RowType.ROW_TYPE_MINI, false);

         Key k = menu.getKeys()[0];
        // Code -46 is the value handleSpecialKey checks to close the menu.
        k.setCode(-46);
       k.setPopupText("Cancel");
        k.setSticky(true);
        k.setSpecial(true);
        k.setIconResId(R.drawable.ic_action_back);

        k = configureKey(picker.getKeys()[0], "Standard", 0, "QWERTY", 0);
        k.setVisible(0 != mode); // we only need it if we changed from default.
        k = configureKey(picker.getKeys()[1], "Simple", 0, "ABCDEF", 1);
        k.setVisible(1 != mode); // hidden while this mode is active.


        addRow(picker);
        addRow(empty);
        addRow(empty);
        addRow(menu);

    }
   
  
 @Override
    public void dispatchKey(Key key, int[] nearByKeys, boolean sticky, float x, float y) {

        // handleSpecialKey returns true on every path, so once hasOverrides() holds, the
        // superclass dispatch is never reached.
        if(hasOverrides() && handleSpecialKey(key, sticky, x, y, nearByKeys)) {
          
            return;
        }
        super.dispatchKey(key, nearByKeys, sticky, x, y);
    }

 
   @Override
    protected boolean handleSpecialKey(Key key, boolean sticky, float x, float y, int[] nearByKeys) {

        // The superclass result is ignored; this method then treats the key either as cancel or as
        // a mode choice.
        super.handleSpecialKey(key, sticky, x, y, nearByKeys);

        if(key.getCode() == -46) {
            closeMenu();
            return true;
        }

        // The preferences, editor and mode are final so the anonymous click listeners below can
        // capture them.
        final SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(FynGeezApp.getInstance());
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // The key's code is taken as the mode to store, so the picker keys' codes decide the saved
        // variant.
        final int                         mode = key.code;
        // This is true exactly when getKeyListener() is non-null; a null listener makes the inner
        // test true and needWarn false.
        final boolean                 needWarn = !(getKeyListener() == null && !(getKeyListener() instanceof EthiopicIME));
        int dontShowTimes = sharedPreferences.getInt(PrefKeys.withLayoutVariant(getName()) + "_dont_show_warning", 0 );
        // The counter rises by one each time showDialog returns true. Counts 0, 1 and 2 show
        // titles ending (1), (2) and (3), and a count of 3 suppresses the dialog.
        boolean dontShow = dontShowTimes >= 3;
        // Mode 0 never prompts. It falls to the else branch with every suppressed case, and that
        // branch saves and applies the mode at once.
        if (!dontShow && 0 != mode && needWarn) {
            AlertDialog.Builder builder = new AlertDialog.Builder(FynGeezApp.getInstance());
            builder.setTitle("\u12eb\u122d\u130b\u130d\u1321 ... (" + (dontShowTimes + 1) + ")")
                    .setMessage("\ud83d\udd14 \u12e8\u12a5\u1295\u130d\u120a\u12d8\u129b/LATIN \u134a\u12f5\u120e\u127d \u12a0\u1240\u121b\u1218\u1325 \u12c8\u12f0 ABCD (\u1218\u12f0\u12f3) \u12a0\u1240\u121b\u1218\u1325 \u12a5\u1295\u12f2\u1240\u12e8\u122d \u12ed\u1348\u120d\u130b\u1209??? " +
                            "\n\n\ud83d\udd34 \u12a8\u1240\u12e8\u1229 \u1260\u1283\u120b \u12ab\u120d\u1270\u1218\u1278\u12ce\u1275 \u12a5\u12da\u1205 \u1266\u1273 \u1270\u1218\u120d\u1235\u12cd(QWERTY) \u12e8\u121a\u1208\u12cd\u1295 \u1241\u120d\u134d \u12ed\u121d\u1228\u1321\u1362")
                    .setPositiveButton("\u1240\u12ed\u122d", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming stores the mode and calls onModeChanged, which also
                            // closes the menu; declining closes the menu without saving.
                            editor.putInt(PrefKeys.withLayoutVariant(getName()), mode);
                            editor.apply();
                            onModeChanged(mode);
                        }
                    }).setNegativeButton("\u1270\u1218\u1208\u1235", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closeMenu();
                }
            });
            builder.setNeutralButton("\u12a5\u1295\u12f0\u130d\u1293 \u12a0\u1275\u1320\u12ed\u1240\u129d", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Writes the counter straight to 3, which meets the dontShow threshold, so
                    // later choices skip the dialog.
                    editor.putInt(PrefKeys.withLayoutVariant(getName()) + "_dont_show_warning", 3).apply();
                }
            });
            if(ColorUtils.showDialog(builder.create(),(EthiopicIME)getKeyListener())){
                editor.putInt(PrefKeys.withLayoutVariant(getName()) + "_dont_show_warning", ++dontShowTimes).apply();
            }
        }else {
            editor.putInt(PrefKeys.withLayoutVariant(getName()), mode);
            editor.apply();
            onModeChanged(mode);
        }
        return true;
    }
    
    @Override
    public void onKeyTap(Key key, boolean sticky, float x, float y, int[] nearByKeys) {
       
    	// The same override check as dispatchKey, so taps are consumed by handleSpecialKey before
    	// the default handling runs.
    	if(hasOverrides() && handleSpecialKey(key, sticky, x, y, nearByKeys)){
    		
    		return;
    	}
    
        super.onKeyTap(key, sticky, x, y, nearByKeys);
        
    }

@Override
    public void onModeChanged(int mode) {

        super.onModeChanged(mode);
        // Every mode change, whether confirmed in the dialog or applied directly, ends by closing
        // the menu.
        closeMenu();
    }

    @Override
    public void onShow() {
        super.onShow();

        // getName() feeds the preference keys read in buildSettingsRows and handleSpecialKey, so
        // this name decides which stored mode and warning counter are used.
        setName("qwerty");

        setLayoutType(401);
        buildRows();
    }
}
