/*
 * Builds a Latin on-screen keyboard in two letter orders, alphabetical (buildAbcLayout) and QWERTY
 * (buildQwertyLayout), plus a small menu for switching between them. onShow picks the builder from
 * getThemeVariant(). Each builder clears the rows, makes five rows from placeholder strings,
 * appends accented letters to the popups and turns placeholders into shift, delete, space, return
 * and other control keys before passing the rows to setRowsAndBuild. Opening the menu swaps in
 * buildModeSelector; taps reach handleSpecialKey through dispatchKey and onKeyTap, which saves the
 * chosen mode to shared preferences under a key built from getName(), sometimes after a
 * confirmation dialog that is counted and shown at most three times.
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
 * Latin keyboard layout
 */
public class LatinLayoutKeyboard extends KeyboardLayout {

  public LatinLayoutKeyboard(final String language, final boolean numberRowEnabled,
                             KeyboardMetrics metrics) {
    super(language, numberRowEnabled, metrics);
  }

  /**
   * Alphabetical variant; every key in the first and last characters of rows r3 and r4 is a
   * placeholder that is reconfigured below, so the strings only fix the key count and position.
   */
  private void buildAbcLayout() {
    setMenuShown(false);
    setLayoutType(401);

    // Drops rows from any earlier build, such as the mode menu, before the new five rows are made.
    getRows().clear();

    // First row: numbers
    KeyboardRow r0 = createStyledRow("1234567890", null, false, KeyboardRow.RowType.ROW_TYPE_MINI, false);

    // Second row.
    KeyboardRow r1 = createRow("abcdefghij", "@#€\\^&*()!",
                           false);
    // Non-compact layouts rebuild the row with digits as the second string; compact ones keep the
    // symbol string.
    if(!isCompact())
      r1 = createRow("abcdefghij", "1234567890",
             false);
    // The += appends to whatever popup createRow already set; indexes follow "abcdefghij", so
    // keys[0] is 'a' and 'b' (index 1) gets no extra letters.
    r1.keys[0].popupText += "åæāăąàáâãäªã";
    r1.keys[2].popupText += "çćčĉċ©";
    r1.keys[3].popupText += "ďđď";
    r1.keys[4].popupText += "ěėęĕəèéêëē";
    r1.keys[5].popupText += "£";
    r1.keys[6].popupText += "ģğĝġ";
    r1.keys[7].popupText += "ĥ";
    r1.keys[8].popupText += "ıįĳīïîíìïĩĭ";
    r1.keys[9].popupText += "ĵ";

    // Third row.
    KeyboardRow r2 = createRow("klmnopqrs", "`[]{}<>^¡", false);
    r2.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_CENTER;
    // Indexes follow "klmnopqrs": 0 is 'k', 3 is 'n', 4 is 'o', 8 is 's'; 'm', 'p' and 'q' keep
    // their default popups.
    r2.keys[0].popupText += "ķĸ";
    r2.keys[1].popupText += "łľļĺŀ";
    r2.keys[3].popupText += "ňņńñŋŉ";
    r2.keys[4].popupText += "œőøöõôóòºŏō";
    r2.keys[7].popupText += "ŕřŗ";
    r2.keys[8].popupText += "ß§śšşŝſ";

    // Fourth row.
    KeyboardRow r3 = createRow("^tuvwxyz∆", " ;%$~+-=? ",
                       false);
    // Index 0 ('^') and the last index ('∆') are placeholders for shift and delete, so the letters
    // t to z sit at indexes 1 to 7, for example 6 is 'y'.
    r3.keys[1].popupText += "þťțţŧ";
    r3.keys[2].popupText += "ųűůūüûúùũŭ";
    r3.keys[4].popupText += "ŵ";
    r3.keys[6].popupText += "ýĳŷÿ¥";
    r3.keys[7].popupText += "źżž";
    r3.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_WIDE_EXTREMES;

    // Handle shift key.
    Key k = r3.keys[0];
    // The icon replaces the label, so the placeholder's label and popup are cleared.
    k.popupText = "";
    k.label = null;
    k.iconResId = R.drawable.sym_keyboard_shift;
    k.code = -1; // shift
    k.special = true;
    k.gapY = FynGeezApp.getInstance().getResources().getDimension(
        R.dimen.shift_del_margin); // Adding a margin to align the shift key nicely.
    setShiftKey(k);
    k = r3.keys[r3.keys.length - 1];
    k.popupText = "";
    k.label = null;
    k.iconResId = R.drawable.sym_keyboard_delete;
    k.code = -5; // delete
    // Repeatable so holding delete keeps deleting.
    k.setRepeatable(true);
    k.special = true;
    k.gapX = FynGeezApp.getInstance().getResources().getDimension(
        R.dimen.shift_del_margin); // Adding a margin to align the del key nicely.

    // Fifth row - Control keys
    KeyboardRow r4 = createStyledRow("?✪? ?>",
                           null, true, KeyboardRow.RowType.ROW_TYPE_NORMAL, true);
    // "?✪? ?>" yields six keys: 0 mode switch, 1 language, 2 comma, 3 space, 4 period, 5 return;
    // each is overwritten below by index.
    r4.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT;
    // Replace first key with the "123" letter key.
    k = r4.keys[0];
    k.label = "?12";
    k.popupText = "";
    k.width = 1.5f;
    k.special = true;
    k.code = -17;
    // Create language / settings key
    k = r4.keys[1];
    k.code = -6;
    k.label = "";
    k.iconResId = R.drawable.ic_action_language;
    // The two keys of row rp become this key's neighbors; rp is never added to the layout, it only
    // supplies Key objects.
    k.sticky = true;
    KeyboardRow rp = createRow("∫t", null, false);
    k.neighbors = rp.keys;
    k = rp.keys[0];
    k.code = -472;
    k.iconResId = R.drawable.ic_action_settimg;
    k.special = false;
    k = rp.keys[1];
    k.code = -93;
    k.iconResId = R.drawable.ic_theme;

    // Replace last key with the "return" key
    k = r4.keys[r4.keys.length - 1];
    k.label = "";
    k.iconResId = R.drawable.sym_keyboard_return;
    // Widths here are relative units: the mode key is 1.5, return 2.0 and space is scaled by 3.5.
    k.width = 2.0f;
    k.popupText = "";
    // 10 and 32 are the character codes for newline and space.
    k.code = 10;
    setActionKey(k);
    // Space key
    k = r4.keys[3];
    k.setScale(3.5f);
    k.setRepeatable(true);
    k.iconResId = R.drawable.sym_keyboard_space;
    k.code = 32;
    k.special = false;
    setSpaceKey(k);
    // Period / punctuation key
    k = r4.keys[r4.keys.length - 2];
    rp = createRow(";:?'\"~@&#!()", null, false);
    // The period key keeps the code createRow gave it; only its label and punctuation neighbors
    // change.
    k.neighbors = rp.keys;
    k.label = ".";
    setPeriodKey(k);
    // Comma key with voice as secondary
    k = r4.keys[2];
    k.labelResId = R.drawable.sym_keyboard_voice;
    // The first neighbor gets the same code -71 and the voice icon, so the long-press choice and
    // the key's sequenceCode match.
    k.sequenceCode = -71;
    k.special = false;
    k.label = ",";
    k.popupText = "";
    rp = createRow("∂-_\"`!~.?<>=", null, false);
    k.neighbors = rp.keys;
    rp.keys[0].code = -71;
    rp.keys[0].showPreview = false;
    rp.keys[0].iconResId = R.drawable.sym_keyboard_voice;
    k.width = 1.0f;
    setCommaKey(k);

    // Set the layout
    ArrayList<KeyboardRow> rows = new ArrayList<KeyboardRow>(5);
    rows.add(r0);
    rows.add(r1);
    rows.add(r2);
    rows.add(r3);
    rows.add(r4);
    setRowsAndBuild(rows);
  }

  /**
   * Same steps as buildAbcLayout with QWERTY order; this variant also turns off previews on
   * several control keys, passes false as the last createStyledRow argument and leaves the comma
   * key's width unset.
   */
  private void buildQwertyLayout() {

    setMenuShown(false);
    setLayoutType(401);

    getRows().clear();

    // First row: numbers
    KeyboardRow r0 = createStyledRow("1234567890", null, false, KeyboardRow.RowType.ROW_TYPE_MINI, false);

    // Second row.
    KeyboardRow r1 = createRow("qwertyuiop", "@#€\\^&*()!",
                           false);
    if(!isCompact())
      r1 = createRow("qwertyuiop", "1234567890",
             false);
    // Indexes follow "qwertyuiop": 1 is 'w', 8 is 'o'; 'q' and 'p' get no extra letters.
    r1.keys[1].popupText += "ŵ";
    r1.keys[2].popupText += "ěėęĕəèéêëē";
    r1.keys[3].popupText += "ŕřŗ";
    r1.keys[4].popupText += "þťțţŧ";
    r1.keys[5].popupText += "ýĳŷÿ¥";
    r1.keys[6].popupText += "ųűůūüûúùũŭ";
    r1.keys[7].popupText += "ıįĳīïîíìïĩĭ";
    r1.keys[8].popupText += "œőøöõôóòºŏō";

    // Third row.
    KeyboardRow r2 = createRow("asdfghjkl", "`[]{}<>^¡", false);
    r2.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_CENTER;
    // Every key of "asdfghjkl" gets extra popup letters, from 'a' at 0 to 'l' at 8.
    r2.keys[0].popupText += "åæāăąàáâãäªã";
    r2.keys[1].popupText += "ß§śšşŝſ";
    r2.keys[2].popupText += "ďđď";
    r2.keys[3].popupText += "£";
    r2.keys[4].popupText += "ģğĝġ";
    r2.keys[5].popupText += "ĥ";
    r2.keys[6].popupText += "ĵ";
    r2.keys[7].popupText += "ķĸ";
    r2.keys[8].popupText += "łľļĺŀ";

    // Fourth row
    KeyboardRow r3 = createRow("\u005Ezxcvbnm∆", " ;%$~+-=? ",
                       false);
    r3.keys[1].popupText += "źżž";
    r3.keys[3].popupText += "çćčĉċ©";
    r3.keys[6].popupText += "ňņńñŋŉ";
    r3.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_WIDE_EXTREMES;

    // Handle shift key.
    Key k = r3.keys[0];
    k.popupText = "";
    k.label = null;
    k.iconResId = R.drawable.sym_keyboard_shift;
    k.code = -1; // shift
    k.special = true;
    k.gapY = FynGeezApp.getInstance().getResources().getDimension(
        R.dimen.shift_del_margin); // Adding a margin to align the shift key nicely.
    setShiftKey(k);
    k = r3.keys[r3.keys.length - 1];
    k.popupText = "";
    k.label = null;
    k.iconResId = R.drawable.sym_keyboard_delete;
    k.code = -5; // delete
    k.setRepeatable(true);
    k.special = true;
    k.gapX = FynGeezApp.getInstance().getResources().getDimension(
        R.dimen.shift_del_margin); // Adding a margin to align the del key nicely.

    // Fifth row.
    KeyboardRow r4 = createStyledRow("?✪? ?>",
                       null, true, KeyboardRow.RowType.ROW_TYPE_NORMAL, false);
    r4.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT;
    // Replace first key with the "123" letter key.
    k = r4.keys[0];
    k.label = "?12";
    k.popupText = "";
    k.showPreview = false;
    k.width = 1.5f;
    k.special = true;
    k.code = -17;
    // Create language / settings key
    k = r4.keys[1];
    k.code = -6;
    k.label = "";
    k.iconResId = R.drawable.ic_action_language;
    k.sticky = true;
    k.special = true;
    k.showPreview = false;
    KeyboardRow rp = createRow("∫t", null, false);
    k.neighbors = rp.keys;
    k = rp.keys[0];
    k.code = -472;
    k.iconResId = R.drawable.ic_action_settimg;
    k.showPreview = false;
    k = rp.keys[1];
    k.code = -93;
    k.iconResId = R.drawable.ic_theme;
    // Replace last key with the "return" key
    k = r4.keys[r4.keys.length - 1];
    k.label = "";
    k.iconResId = R.drawable.sym_keyboard_return;
    k.width = 2.0f;
    k.showPreview = false;
    k.popupText = "";
    k.code = 10;
    setActionKey(k);
    // Space key
    k = r4.keys[3];
    k.setScale(3.5f);
    k.setRepeatable(true);
    k.iconResId = R.drawable.sym_keyboard_space;
    k.code = 32;
    k.special = false;
    setSpaceKey(k);
    // Period / punctuation key
    k = r4.keys[r4.keys.length - 2];
    // Same punctuation as the alphabetical variant, with '?' moved to the end.
    rp = createRow(";:'\"~@&#!()?", null, false);
    k.neighbors = rp.keys;
    k.label = ".";
    setPeriodKey(k);
    // Comma key with voice as secondary
    k = r4.keys[2];
    k.labelResId = R.drawable.sym_keyboard_voice;
    k.sequenceCode = -71;
    k.label = ",";
    k.special = false;
    k.popupText = "";
    rp = createRow("∂-_\"`!~.?<>=", null, false);
    k.neighbors = rp.keys;
    rp.keys[0].code = -71;
    rp.keys[0].iconResId = R.drawable.sym_keyboard_voice;
    setCommaKey(k);

    // Set the layout
    ArrayList<KeyboardRow> rows = new ArrayList<KeyboardRow>(5);
    rows.add(r0);
    rows.add(r1);
    rows.add(r2);
    rows.add(r3);
    rows.add(r4);
    setRowsAndBuild(rows);
  }

  /**
   * Menu shown in place of the letter rows; each option is hidden when it equals the stored mode
   * (default 0), so for mode 1 only "Standard" stays visible.
   */
  private void buildModeSelector() {
    setMenuShown(true);
    setLayoutType(429451);

    int mode = PreferenceManager.getDefaultSharedPreferences(FynGeezApp.getInstance()).getInt(PrefKeys.withLayoutVariant(getName()), 0);

    KeyboardRow r0 = createStyledRow("01", null, false, KeyboardRow.RowType.ROW_TYPE_NORMAL, false);
    new KeyboardRow();
    // One mini row holding the cancel key; code -46 is caught first in handleSpecialKey.
    KeyboardRow r2 = createStyledRow("0", null, false, KeyboardRow.RowType.ROW_TYPE_MINI, false);
    r2.keys[0].code = -46; // cancel menu
    r2.keys[0].popupText = "Cancel";
    r2.keys[0].sticky = true;
    r2.keys[0].special = true;
    r2.keys[0].iconResId = R.drawable.ic_action_back;
    configureKey(r0.keys[0], "Standard", 0, "QWERTY", 0).visible = (0!=mode);
    configureKey(r0.keys[1], "Simple", 0, "ABCDEF", 1).visible = (1!=mode);
    // Set the layout
    ArrayList<KeyboardRow> rows = new ArrayList<KeyboardRow>();
    rows.add(r0);
    rows.add(r2);
    setRowsAndBuild(rows);
    build();
  }

  @Override
  public void dispatchKey(Key key, int[] codes, boolean sticky, float x, float y) {
    // handleSpecialKey returns true on each of its paths, so whenever hasOverrides() is true the
    // base dispatch never runs.
    if(hasOverrides() && handleSpecialKey(key, sticky, x, y, codes))
      return;

    super.dispatchKey(key, codes, sticky, x, y);
  }

  @Override
  public void onShow() {
    super.onShow();

    // The name is "qwerty" for both variants, so both read and write the same preference keys.
    setName("qwerty");
    setLayoutType(401);
    // Variant 0 gives QWERTY; any other value gives the alphabetical layout.
    if(0 == getThemeVariant()) {
      buildQwertyLayout();
    } else {
      buildAbcLayout();
    }
  }

  @Override
  public void onModeChanged(int origMode) {
    super.onModeChanged(origMode);
    // Closes the mode menu after the base class handles the change.
    closeMenu();
  }

  @Override
  protected boolean onMenuOpened() {
    // Returning true after rebuilding tells the caller the menu rows are in place.
    buildModeSelector();
    return true;
  }

  @Override
  protected boolean handleSpecialKey(Key k, boolean sticky, float x, float y, int[] codes) {
    // Cancel only closes the menu; no mode is written.
    if(-46 == k.getCode()) {
      closeMenu();
      super.handleSpecialKey(k, sticky, x, y, codes);
      return true;
    }
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FynGeezApp.getInstance());
    SharedPreferences.Editor editor = prefs.edit();
    // The tapped key's code is taken as the new mode value.
    int mode = k.code;
    boolean isIme = (getKeyListener() != null && getKeyListener() instanceof EthiopicIME);
    int warnings = prefs.getInt(PrefKeys.withLayoutVariant(getName()) + "_dont_show_warning",
        0);
    // The counter stops the dialog once it reaches 3, either after three shown dialogs or at once
    // when the neutral button writes 3.
    boolean dontShow = warnings >= 3;

    // Only a switch to a non-zero mode, with an EthiopicIME as listener, can prompt; switching to
    // mode 0 never does.
    if(!dontShow && 0 != mode && isIme) {
      final AlertDialog.Builder customBuilder = new AlertDialog.Builder(FynGeezApp.getInstance());

      customBuilder.setTitle("ያርጋግጡ ... (" + (warnings + 1) + ")").setMessage(
          "\uD83D\uDD14 \u12E8\u12A5\u1295\u130D\u120A\u12D8\u129B/LATIN \u134A\u12F5\u120E\u127D \u12A0\u1240\u121B\u1218\u1325 \u12C8\u12F0 ABCD (\u1218\u12F0\u12F3) \u12A0\u1240\u121B\u1218\u1325 \u12A5\u1295\u12F2\u1240\u12E8\u122D \u12ED\u1348\u120D\u130B\u1209??? \n\n" +
              "\ud83d\udd34 \u12a8\u1240\u12e8\u1229 \u1260\u1283\u120b \u12ab\u120d\u1270\u1218\u1278\u12ce\u1275 \u12a5\u12da\u1205 \u1266\u1273 \u1270\u1218\u120d\u1235\u12cd(QWERTY) \u12e8\u121a\u1208\u12cd\u1295 \u1241\u120d\u134d \u12ed\u121d\u1228\u1321\u1362").setPositiveButton(
          "\u1240\u12ed\u122d",
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              // The mode is saved only from this positive button; the tap itself leaves the
              // preference unchanged.
              editor.putInt(PrefKeys.withLayoutVariant(
                  getName()), mode);
              editor.apply();
              onModeChanged(mode);
            }
          });

      customBuilder.setNegativeButton("\u1270\u1218\u1208\u1235",
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              // Declining closes the menu and leaves the stored mode as it was.
              closeMenu();
            }
          });
      customBuilder.setNeutralButton("\u12A5\u1295\u12F0\u130D\u1293 \u12A0\u1275\u1320\u12ED\u1240\u129D",
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              editor.putInt(PrefKeys.withLayoutVariant(
                  getName()) + "_dont_show_warning", 3).apply();
            }
          });
      AlertDialog alertDialog = customBuilder.create();
      // show it
      boolean shown = ColorUtils.showDialog(alertDialog,
          (EthiopicIME) getKeyListener());
      // The count grows only when the dialog was shown; for example at warnings 2 the title shows
      // (3) and 3 is stored, so the next switch skips the dialog.
      if(shown)
        editor.putInt(PrefKeys.withLayoutVariant(
            getName()) + "_dont_show_warning",
            warnings + 1).apply();

      super.handleSpecialKey(k, sticky, x, y, codes);
      return true;
    }

    // Otherwise proceed.
    editor.putInt(PrefKeys.withLayoutVariant(getName()), mode);
    editor.apply();
    onModeChanged(mode);
    super.handleSpecialKey(k, sticky, x, y, codes);
    return true;
  }

  @Override
  public void onKeyTap(Key key, boolean sticky, float x, float y, int[] codes) {
    // Same override check as dispatchKey, applied to taps.
    if(hasOverrides() && handleSpecialKey(key, sticky, x, y, codes))
      return;

    super.onKeyTap(key, sticky, x, y, codes);
  }
}
