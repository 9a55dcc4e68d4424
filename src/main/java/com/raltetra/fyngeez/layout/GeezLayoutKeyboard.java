/*
 * Builds and drives a Ge'ez-script soft keyboard. onShow builds Tigrinya rows when the locale
 * language starts with "ti" and Amharic rows otherwise; both put a family row on top, which
 * populateRow refills with the forms of the last tapped base letter. onKeyTap sends taps to
 * handleSpecialKey when overrides are present; otherwise it updates the family row and passes the
 * key to the key listener through onSwipeMove, with codes from computeKeyCodes. lastKey,
 * lastWasGeez and lastRowType carry state from one tap to the next. Opening the menu shows
 * buildLayoutChooser, and the layout picked there is saved in the "geez_layout" preference.
 */
package com.raltetra.fyngeez.layout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.raltetra.fyngeez.EthiopicIME;
import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.ui.Key;
import com.raltetra.fyngeez.ui.KeyboardLayout;
import com.raltetra.fyngeez.ui.KeyboardMetrics;
import com.raltetra.fyngeez.ui.KeyboardRow;
import com.raltetra.fyngeez.ui.KeyboardRow.RowAlignment;
import com.raltetra.fyngeez.ui.KeyboardRow.RowType;
import com.raltetra.fyngeez.utils.ColorUtils;

import java.util.ArrayList;

public class GeezLayoutKeyboard extends KeyboardLayout {
	/**
	 * Family row of the current layout; each row builder replaces it, and onKeyTap refills it
	 * through populateRow.
	 */
	KeyboardRow amFamRow;
	
	/**
	 * True when the previous tap was a Ge'ez base letter; a key that shows a preview clears it,
	 * and isGeezPending reads it.
	 */
	private boolean lastWasGeez;
	/**
	 * Row type of the previous tap, or null before the first tap; onKeyTap compares it to spot the
	 * first tap into the family row.
	 */
	private RowType lastRowType;

	boolean initialized = false;

	public GeezLayoutKeyboard(String language,boolean numberRowEnabled, KeyboardMetrics metrics) {
		super(language,numberRowEnabled, metrics);

	}	

	// Fills the family row with the eight forms of the given base letter;
	// code 4962 (U+1362) selects the punctuation family starting at U+1361.
	private void populateRow(KeyboardRow row, int ch, int popupStart) {
		Key[] keys = null;

		// 4961 is used as it is for the punctuation family; any other letter is shifted back by
		// getCharOffset. E.g. offset 0 and ch 0x1208 give n 0x1208, labels 0x1208..0x120E on keys
		// 0-6, and toGeezFamilyChar's 0x120F on key 7.
		int n = 4961;
		
		if (ch != 4962)
			n = ch - getCharOffset();

		keys = row.keys;
		for (int i = 0; i < 8; i++) {
			keys[i].pressed = false;
			// Only the eighth key gets a new code here; where toGeezFamilyChar returns 0, that
			// key's code becomes 0, which onKeyTap ignores.
			if (i == 7) {
				char familyChar = toGeezFamilyChar((char) n);
				keys[i].code = familyChar;
				keys[i].label = String.valueOf(familyChar);
			} else
				keys[i].label = (char) (n + i) + "";

			// popupStart is -1 when remapCharCode finds no match, which clears every popup;
			// otherwise key i pops up popupStart + i.
			if (popupStart > 0)
				keys[i].setPopupText((char) (popupStart + i) + "");
			else {
				keys[i].setPopupText("");
			}

		}

		// The row's last key (index 8 in the nine-key template) becomes a question-mark key
		// without preview for the punctuation family, and a comma key with preview for letter
		// families.
		if (n == 4961) {
			row.keys[row.keys.length - 1].label = "?";
			row.keys[row.keys.length - 1].showPreview = false;
			row.keys[row.keys.length - 1].special = false;
			row.keys[row.keys.length - 1].setPopup(".\"()/", false);
		} else {
			row.keys[row.keys.length - 1].label = "፣";
			row.keys[row.keys.length - 1].showPreview = true;
			row.keys[row.keys.length - 1].special = false;
			row.keys[row.keys.length - 1].setPopup("፤?.\"()/", false);
		}
		
		if (getActionListener() != null)
			getActionListener().onRowChanged(row);
		

	}

	/**
	 * Routes every dispatched key straight to onKeyTap, reordering the arguments.
	 */
	@Override
	public void dispatchKey(Key key, int[] codes, boolean sticky, float x, float y) {

		onKeyTap(key, sticky, x, y, codes);

	}

	/**
	 * Replaces the rows with a chooser of six layouts in three two-key rows, an empty row and a
	 * one-key cancel row; the key of the layout saved under "geez_layout" (default "0") is hidden.
	 */
	public void buildLayoutChooser() {

		setMenuShown(true);
		setLayoutType(429451);
		
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FynGeezApp.getInstance());
		// Integer.parseInt throws NumberFormatException if the stored value is not a number.
		int lastLayout = Integer.parseInt(prefs.getString("geez_layout", "0"));

		KeyboardRow[] rows = new KeyboardRow[5];

		rows[0] = KeyboardLayout.createStyledRow("01", null, false, RowType.ROW_TYPE_NORMAL, false);
		rows[1] = KeyboardLayout.createStyledRow("01", null, false, RowType.ROW_TYPE_NORMAL, false);
		rows[2] = KeyboardLayout.createStyledRow("01", null, false, RowType.ROW_TYPE_NORMAL, false);
		rows[3] = new KeyboardRow();
		rows[4] = KeyboardLayout.createStyledRow(" ", null, false, RowType.ROW_TYPE_MINI, false);

		// handleSpecialKey matches -46 first and resets the layout on it.
		rows[4].keys[0].code = -46; 
		rows[4].keys[0].popupText = "Cancel";
		rows[4].keys[0].sticky = true;
		rows[4].keys[0].special = true;
		rows[4].keys[0].iconResId = R.drawable.ic_action_back;


		Key key = rows[0].keys[0];
		// Each option's visibility compares lastLayout with the same number passed last to
		// configureKey; e.g. lastLayout 2 hides the first-row QWERTY key.
		configureKey(key, "ሀለሐመ（ሀግዝ）", 0, "⌨SIMPLE", 0).visible = lastLayout != 0;

		key = rows[1].keys[0];
		configureKey(key, "ህልሕም（ሳድስ）", 0, "⌨SIMPLE", 1).visible = lastLayout != 1;

		key = rows[0].keys[1];
		configureKey(key, "ቀወረተ（ሀግዝ）", 0, "⌨QWERTY", 2).visible = lastLayout != 2;

		key = rows[1].keys[1];
		configureKey(key, "ቅውርት（ሳድስ）", 0, "⌨QWERTY", 3).visible = lastLayout != 3;

		key = rows[2].keys[0];
		configureKey(key, "በእንግሊዘኛ（ሀግዝ）", 0, "⌨USING ENGLISH", 4).visible = lastLayout != 4;

		key = rows[2].keys[1];
		configureKey(key, "በእንግሊዘኛ（ሳድስ）", 0, "⌨USING ENGLISH", 5).visible = lastLayout != 5;

		
		ArrayList<KeyboardRow> rowsx = new ArrayList<KeyboardRow>(5);

		rowsx.add(rows[0]);
		rowsx.add(rows[1]);
		rowsx.add(rows[2]);
		rowsx.add(rows[3]);
		rowsx.add(rows[4]);

		setRowsAndBuild(rowsx);

		
		build();
		

	}

	/**
	 * Amharic layout: a family row, three letter rows whose popups hold further families, and a
	 * bottom row with the mode, language, space and return keys.
	 */
	public void buildAmharicRows() {
		
		setLayoutType(602);		
		setMenuShown(false);
		
		// Nine-key template: populateRow overwrites the digit labels at indices 0-7 and resets the
		// last key.
		amFamRow = KeyboardLayout.createStyledRow("01234567፣", null, true, RowType.ROW_TYPE_FAMILY, false);
		amFamRow.alignment = RowAlignment.ROW_ALIGNMENT_FIT;
		amFamRow.keys[amFamRow.keys.length - 1].showPreview = true;
		amFamRow.keys[amFamRow.keys.length - 1].special = false;
		amFamRow.keys[amFamRow.keys.length - 1].setPopup("፤?", false);

		KeyboardRow r1 = KeyboardLayout.createRow("ሀለሐመሠረሰሸቀበቨ", null, false);
		r1.alignment = RowAlignment.ROW_ALIGNMENT_FIT;
		r1.keys[8].setPopupText("ቈቊቋቌቍቐቑቒቓቔቕቖቛ");

		KeyboardRow r2 = KeyboardLayout.createRow("ተቸየነኘአከኸወዘዠ", null, false);
		r2.alignment = RowAlignment.ROW_ALIGNMENT_CENTER;

		r2.keys[6].setPopupText("ኰኲኳኴኵ");		

		KeyboardRow r3 = KeyboardLayout.createRow("፡ደጀገጠጨጰጸፈ≤", null, false);
		r3.alignment = RowAlignment.ROW_ALIGNMENT_FIT;

		r3.keys[3].setPopupText("ጘጙጚጛጜጝጞጟጐጒጓጔጕ");

		r3.keys[0].special = true;
		r3.keys[0].label = "።";
		r3.keys[0].setPopupText("፡፣፤፥፦፧፨");
		
		// The last template character becomes the delete key: code -5, repeatable, scale 1.5, with
		// a gap taken from a dimension resource.
		r3.keys[r3.keys.length - 1].label = ""; 
		 r3.keys[r3.keys.length - 1].iconResId = R.drawable.sym_keyboard_delete;
		r3.keys[r3.keys.length - 1].scale = 1.5f;
		r3.keys[r3.keys.length - 1].popupText = "";

		r3.keys[r3.keys.length - 1].special = true; 
		r3.keys[r3.keys.length - 1].gapX = FynGeezApp.getInstance().getResources().getDimension(R.dimen.shift_del_margin);
		
		r3.keys[r3.keys.length - 1].setRepeatable(true);

		r3.keys[r3.keys.length - 1].code = -5;  

		// In this template, index 4 is the space, index 6 (length - 2) gets the extra popups, and
		// the last index becomes return.
		KeyboardRow r4 = KeyboardLayout.createStyledRow("≤✪ፀፐ ዐኀ≥", null, false, RowType.ROW_TYPE_NORMAL, false);
		
		r4.keys[0].label = "?12";
		r4.keys[0].scale = 1.5f;
		r4.keys[0].popupText = "";

		r4.keys[0].special = true;
		r4.keys[0].code = -17;

		r4.keys[1].special = true;
		r4.keys[1].code = -6;
		r4.keys[1].label = "";
		r4.keys[1].iconResId =  R.drawable.ic_action_language;
		r4.keys[1].sticky = true;
		
		KeyboardRow languagePopup = KeyboardLayout.createRow("∫t", null, false);

		// The language key's neighbors come from a separate two-key row with codes -472 and -93;
		// that row is not added to the layout.
		r4.keys[1].neighbors = languagePopup.keys;
		languagePopup.keys[0].code = -472;
		languagePopup.keys[0].iconResId =  R.drawable.ic_action_settimg;
		
		languagePopup.keys[1].code = -93;
		languagePopup.keys[1].iconResId =  R.drawable.ic_theme;

		r4.keys[r4.keys.length - 1].label = ""; 
		r4.keys[r4.keys.length - 1].iconResId = R.drawable.sym_keyboard_return; 
		r4.keys[r4.keys.length - 1].scale = 1.5f;
		r4.keys[r4.keys.length - 1].popupText = "";

		// Code 10 is the line-feed character.
		r4.keys[r4.keys.length - 1].code = 10;
		r4.keys[r4.keys.length - 1].special = true;
		setActionKey(r4.keys[r4.keys.length - 1]);
		r4.keys[4].iconResId = R.drawable.sym_keyboard_space;

		r4.keys[4].setScale(-1);

		r4.keys[4].setRepeatable(true); 
		r4.keys[4].special=false;
		
		r4.keys[r4.keys.length - 2].setPopupText("ኈኊኋኌኍ");

		setSpaceKey(r4.keys[4]); 
		
		ArrayList<KeyboardRow> rows = new ArrayList<KeyboardRow>(5);

		rows.add(amFamRow);
		rows.add(r1);
		rows.add(r2);
		rows.add(r3);
	
		rows.add(r4);
		setRowsAndBuild(rows);
		
		// Passing getCharOffset() + 4961 leaves n at 4961 in populateRow, so the row opens on the
		// punctuation family with the question-mark last key.
		populateRow(amFamRow,getCharOffset() + 4961,-1);
		

	}
	
	
	

	/**
	 * Tigrinya counterpart of buildAmharicRows, with a different letter set; the ሠ, ቨ, ዐ, ፀ and ፐ
	 * families are reached through popups, and the bottom row keeps ። as a plain key.
	 */
	protected void buildTigrinyaRows() {
		

		setLayoutType(602);		
		setMenuShown(false);
		
		amFamRow = KeyboardLayout.createStyledRow("01234567፣", null, true, RowType.ROW_TYPE_FAMILY, false);
		amFamRow.alignment = RowAlignment.ROW_ALIGNMENT_FIT;
		amFamRow.keys[amFamRow.keys.length - 1].showPreview = true;
		amFamRow.keys[amFamRow.keys.length - 1].special = false;
		amFamRow.keys[amFamRow.keys.length - 1].setPopup("፤?", false);
		
		KeyboardRow r1 = KeyboardLayout.createRow("ሀለሐመረሰሸቀቐበ", null, false);
		r1.alignment = RowAlignment.ROW_ALIGNMENT_FIT;
		r1.keys[7].setPopupText("ቈቊቋቌቍ");
		r1.keys[9].setPopupText("ቨቩቪቫቬቭቮቯ");
		r1.keys[5].setPopupText("ሠሡሢሣሤሥሦሧ");
		
		
		KeyboardRow r2 = KeyboardLayout.createRow("ተቸየነኘአከኸወዘ", null, false);
		r2.alignment = RowAlignment.ROW_ALIGNMENT_CENTER;
		r2.keys[5].setPopupText("ዐዑዒዓዔዕዖ");		
		r2.keys[6].setPopupText("ኰኲኳኴኵ");

		
		KeyboardRow r3 = KeyboardLayout.createRow("ዠደጀገጠጨጰጸፈ≤", null, false);
		r3.keys[3].setPopupText("ጐጒጓጔጕ");
		
		
		
		r3.keys[7].setPopupText("ፀፁፂፃፄፅፆ");
		r3.keys[8].setPopupText("ፐፑፒፓፔፕፖፗ");
		
		
		r3.alignment = RowAlignment.ROW_ALIGNMENT_FIT;
		r3.keys[r3.keys.length - 1].label = ""; 
		 r3.keys[r3.keys.length - 1].iconResId = R.drawable.sym_keyboard_delete;
		r3.keys[r3.keys.length - 1].scale = 1.5f;
		r3.keys[r3.keys.length - 1].popupText = "";
		r3.keys[r3.keys.length - 1].gapX = FynGeezApp.getInstance().getResources().getDimension(R.dimen.shift_del_margin);

		r3.keys[r3.keys.length - 1].special = true;
		
		r3.keys[r3.keys.length - 1].setRepeatable(true);

		r3.keys[r3.keys.length - 1].code = -5;  

		// Seven-key template, so space is index 3 rather than 4, and ኀ is at length - 2.
		KeyboardRow r4 = KeyboardLayout.createStyledRow("≤✪። ኀ≥", null, false, RowType.ROW_TYPE_NORMAL, false);
		
		r4.keys[0].label = "?12"; 
		r4.keys[0].scale = 1.5f;
		r4.keys[0].popupText = "";
		r4.keys[0].special = true;

		r4.keys[0].code = -17;
		r4.keys[1].special = true;
		r4.keys[1].code = -6;

		KeyboardRow languagePopup = KeyboardLayout.createRow("∫t", null, false);

		r4.keys[1].neighbors = languagePopup.keys;
		languagePopup.keys[0].code = -472;
		languagePopup.keys[0].iconResId =  R.drawable.ic_action_settimg;
		
		languagePopup.keys[1].code = -93;
		languagePopup.keys[1].iconResId =  R.drawable.ic_theme;
		
		r4.keys[1].label = "";
		r4.keys[1].iconResId =  R.drawable.ic_action_language;
		r4.keys[1].sticky = true;
		

		r4.keys[r4.keys.length - 2].setPopupText("ኈኊኋኌኍ");
		r4.keys[r4.keys.length - 1].label = "";
		r4.keys[r4.keys.length - 1].iconResId = R.drawable.sym_keyboard_return;
		r4.keys[r4.keys.length - 1].scale = 1.5f;
		r4.keys[r4.keys.length - 1].popupText = "";
		r4.keys[r4.keys.length - 1].code = 10;
		r4.keys[r4.keys.length - 1].special = true;
		setActionKey(r4.keys[r4.keys.length - 1]);

		r4.keys[3].setScale(-1);
		r4.keys[3].setRepeatable(true); 
		r4.keys[3].special=false;
		r4.keys[3].iconResId = R.drawable.sym_keyboard_space;

		setSpaceKey(r4.keys[3]); 
		
		ArrayList<KeyboardRow> rows = new ArrayList<KeyboardRow>(5);

		rows.add(amFamRow);
		rows.add(r1);
		rows.add(r2);
		rows.add(r3);
	
		rows.add(r4);
		setRowsAndBuild(rows);
		
		populateRow(amFamRow,getCharOffset() + 4961,-1);
		
		
		
	}

	/**
	 * Rebuilds the rows on each show; a null locale gets the Amharic rows.
	 */
	@Override
	public void onShow() {
		super.onShow();

		setName("geez");
		
		setLayoutType(602);		
		
		setName("geez");

		if ((getLocale() != null) && getLocale().getLanguage().startsWith("ti"))
			buildTigrinyaRows();
		else
			buildAmharicRows();

		
		
	}

	/**
	 * Closes the chooser and rebuilds; handleSpecialKey calls this when the cancel key is tapped.
	 */
	@Override
	public void reset() {

		super.reset();
		this.closeMenu();
		this.build();
	}

	/**
	 * Opening the menu replaces the letter rows with the layout chooser.
	 */
	@Override
	protected boolean onMenuOpened() {
		
		buildLayoutChooser();
		
		return true;
	}
	
	@Override
	public boolean isGeezPending() {
		
		return this.lastWasGeez;
	}
	
	/**
	 * Calls ColorUtils.getKeyCodes with the last tapped key; onKeyTap passes the key's code as
	 * consonant for a Ge'ez base letter and -1 otherwise.
	 */
	public int[] computeKeyCodes(Key key, int consonant, int[] codes) {
		
		return ColorUtils.getKeyCodes(key, consonant, codes, this.lastKey);
	}

	
	/**
	 * Treats every key other than cancel as a layout choice; the choice is saved at once unless a
	 * confirmation dialog is due.
	 */
	@Override
	protected boolean handleSpecialKey(Key key, boolean sticky, float x, float y, int[] codes) {

		if ( key.getCode() == -46 ){ // cancel key leaves the layout chooser
			reset();
			super.handleSpecialKey(key, sticky, x, y, codes);
			return true;
		}
		
		
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FynGeezApp.getInstance());
		SharedPreferences.Editor editor = prefs.edit();

		// The key code is the layout number written to "geez_layout", which buildLayoutChooser
		// parses back.
		final int choice = key.code;

		// A dialog is only tried when the key listener is an EthiopicIME.
		final int isIme = (getKeyListener() != null)&&(getKeyListener() instanceof EthiopicIME)? 1:0;

		final int warnings = prefs.getInt("geez_layout_dont_show_warning", 0);
		
		// Saves at once after three warnings or an opt-out, for layout 0, or outside the IME. E.g.
		// warnings 1 and choice 3 inside the IME lead to the dialog instead.
		if (warnings >= 3 || choice == 0 || isIme == 0) {

			editor.putString("geez_layout", choice + "");
			editor.apply();

			onModeChanged(choice);

			super.handleSpecialKey(key, sticky, x, y, codes);


			return true;
		}

		// The positive button saves the choice later, when pressed; the negative one only closes
		// the menu.
		AlertDialog.Builder builder = new AlertDialog.Builder(FynGeezApp.getInstance());

		builder.setTitle("ያርጋግጡ ... ("+(warnings+1)+")").setMessage("🔔 የአማርኛ ፊድሎች አቀማመጥ(Layout) እንዲቀየር ይፈልጋሉ?\n\n🔴 ከቀየሩ በኃላ ካልተመቸዎት እንደገና እዚህ ቦታ ተመልሰው የመጀመሪያውን (SIMPLE- ሀለሐመ) የሚለውን ይምረጡ።")
		.setPositiveButton("ቀይር", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				editor.putString("geez_layout", choice + "");
				editor.apply();
				onModeChanged(choice);

			}

		}).setNegativeButton("ተመለስ", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				
				closeMenu();
				
			}

		});
		builder.setNeutralButton("እንደግና አትጠይቀኝ", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				
				// Setting the counter straight to 3 meets the warnings >= 3 test on the next
				// selection.
				editor.putInt("geez_layout_dont_show_warning", 3).apply();
				return;
			}

		});
		
		AlertDialog dialog = builder.create();

		// The counter grows only when showDialog returns true.
		if (ColorUtils.showDialog(dialog, (EthiopicIME) getKeyListener()))
			editor.putInt("geez_layout_dont_show_warning", warnings + 1).apply();

		// Runs right after the dialog is shown, before any button is pressed.
		super.handleSpecialKey(key, sticky, x, y, codes);
		
		return true;
	}

	/**
	 * Maps a base letter, shifted back by getCharOffset, to the first popup code for the family
	 * row, or -1 for none. For 0x1240 the result depends on the locale: "am" gives 0x1250, "ti"
	 * 0x1248, any other 0x12af.
	 */
	public int remapCharCode(int code) {
		
		switch (code - getCharOffset()) {

		case 0x1240:
			if (getLocale().getLanguage().startsWith("am"))
				return 0x1250;
			if (getLocale().getLanguage().startsWith("ti"))
				return 0x1248;
			return 0x12af;
		case 0x1250:
			return 0x1258;
		case 0x1280:
			return 0x1286;
		case 0x12a8:
			return 0x12af;
		case 0x12b8:
			return 0x12c0;
		case 0x1308:
			return 0x1310;
			
		}
		return -1;
	}

	
	@Override
	public void onKeyTap(Key key, boolean sticky, float x, float y, int[] codes) {

		if (this.hasOverrides()){
			if (this.handleSpecialKey(key, sticky, x, y, codes))
				return;
		}
		
		// Keys with code 0, such as a family row's eighth key where toGeezFamilyChar returned 0,
		// do nothing and leave the stored state unchanged.
		if (key.getCode() == 0)
			return;
		
		lastKey = key;
		boolean currentIsGeez = isGeezKey(key, -1);
		KeyboardRow row =  key.row;
		
		
		RowType rowType;
		if (row != null)
			rowType = row.rowType;
		else rowType = RowType.ROW_TYPE_NORMAL;
		
		// A base letter tapped outside the family row refills that row and clears lastWasGeez;
		// e.g. offset 0 and code 0x12a8 fill forms from 0x12a8 with popups from 0x12af.
		if (currentIsGeez && rowType != RowType.ROW_TYPE_FAMILY) {


			lastWasGeez = false;
			populateRow(amFamRow, key.getCode(), remapCharCode((char) key.getCode()));
		}
		
		// A key that shows a preview drops the pending flag.
		lastWasGeez  = lastWasGeez && !key.showPreview;
		
		

		if (getKeyListener() != null){

			// The last argument is true only for the first family-row tap after a Ge'ez key:
			// lastWasGeez is still set and the previous row was not the family row.
			getKeyListener().onSwipeMove(key.getCode(), 
					computeKeyCodes(
						
							key,
							currentIsGeez?
								key.getCode()
								:-1, 
							codes), 0, 0, 
						lastWasGeez
							&&(rowType == RowType.ROW_TYPE_FAMILY) && (lastRowType == null || lastRowType != RowType.ROW_TYPE_FAMILY)
							);

		}
		
		// Updated after the listener call so that call sees the previous tap's state.
		lastRowType = rowType;
		lastWasGeez = currentIsGeez;

		}

	/**
	 * True only for 4962 and for codes that, less getCharOffset, equal a geezCodes entry; the
	 * argument c is overwritten. E.g. with offset 0, 4616 matches, while 4609 fails at the first
	 * entry since 4608 + 8 > 4609.
	 */
	public boolean isGeezKey(Key key, int c) {
		
		if (key.getCode() < 0 )
			return false;
		
		if (key.getCode() == 4962)
			return true;
		
		if ( key.getCode() == 4961)
			return false;
		
		c = key.getCode() - getCharOffset();
		
		if ( getCharOffset() + c == 4962)
			return true;
		
		// geezCodes is sorted; each family spans eight code points
		for(int cc : geezCodes)
		{
			if ( c==cc) return true; 
			
			// Codes inside a family or in a gap, such as 4680, stop here and return false.
			if ((cc+8) > c) return false;	
		}

		return false;
		}

	/**
	 * Must stay ascending, since isGeezKey stops at the first entry whose family ends past the
	 * code.
	 */
	Integer[] geezCodes = { 4608, 4616, 4624, 4632, 4640,
			4648, 4656, 4664, 4672, 4688, 4704, 4712, 4720, 4728, 4736, 4752,
			4760, 4768, 4776, 4792, 4808, 4816, 4824, 4832, 4840, 4848, 4864/*u+1300*/,
			4872, 4896 ,4904, 4912,4920,4928,4936,4944,
			4961 /* u1361 */
	}; 

	// Character shown on the last key of the family row; 0 where the family has none
	public static char toGeezFamilyChar(char c) {

		// Unlisted codes add 7, e.g. 0x1208 gives 0x120F and 0x1361 gives 0x1368; 0x1200 and
		// 0x1280 share 0x128b.
		switch (c) {

		case 0x1200:
		case 0x1280:
			return 0x128b;

		case 0x1240:
			return 0x124b;

		case 0x1250:
			return 0x125b;

		case 0x12a8:
			return 0x12b3;

		case 0x12b8:
			return 0x12c3;

		case 0x1308:
			return 0x1313;

		case 0x1340:
			return 0x133f;

		case 0x12c8:
		case 0x12d0:
		case 0x12e8:
			return 0;
			
		}
		return (char) (c + 7);
	}
}
