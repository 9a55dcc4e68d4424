/*
 * A KeyboardLayout with three key sets, each handed to setRowsAndBuild as a list of KeyboardRow.
 * The recent layout has a mini row of characters from EmojiHistory above digit, symbol and
 * punctuation rows; the primary layout has Geez letters under a numeral row; and the numeral
 * layout opens from the menu. onShow creates the ten-slot recentChars list and shows the recent
 * layout, the switch key flips between recent and primary through layoutMode, and reset returns to
 * recent. Taps on the recent row are written back to EmojiHistory, which reorders the row the next
 * time it is built.
 */
package com.raltetra.fyngeez.layout;

import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.emojikit.EmojiHistory;
import com.raltetra.fyngeez.emoji.EmojiItem;
import com.raltetra.fyngeez.ui.Key;
import com.raltetra.fyngeez.ui.KeyboardLayout;
import com.raltetra.fyngeez.ui.KeyboardMetrics;
import com.raltetra.fyngeez.ui.KeyboardRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * <pre>
 * An alternative Geez keyboard layout, to cover special sets like recently typed characters,
 * Geez numerals and punctuation.
 * </pre>
 */
public class GeezSymbolKeyboard extends KeyboardLayout
{
	/** Current layout: 1 for the recent-characters layout, 2 for the primary layout. */
	private int layoutMode = 1;
	/** Name of the recent row, used to recognize keys pressed in it. */
	private String recentRowName = "";
	/** Recently added geez emoji or letters. */
	private ArrayList<String> recentChars;

	/** Locale reported by this layout. */
	private Locale locale;

	/** Text for the top row of the primary layout, or null to use the Geez numerals. */
	public CharSequence getHeaderText()
	{
		// Returning null makes showPrimaryLayout build its top row from the two numeral strings;
		// an override that returns text gets a mini row of that text instead.
		return null;
	}

	/**
	 * Creates the layout with the given metrics.
	 */
	public GeezSymbolKeyboard(String language, boolean numberRowEnabled, KeyboardMetrics metrics)
	{
		// recentChars stays null until onShow, so showRecentLayout, and therefore reset, needs
		// onShow to have run first.
		super(language, numberRowEnabled, metrics);
	}

	@Override
	public void onRowsReady()
	{

	}

	/** Forwards to {@link #onKeyTap} without key codes. */
	@Override
	public void dispatchKey(Key aKey, int[] codes, boolean sticky, float x,
			float y)
	{
		// The codes array is dropped, so taps that arrive this way reach onKeyTap and the
		// superclass with null codes.
		onKeyTap(aKey, sticky, x, y, null);
		return;
	}

	@Override
	protected boolean onMenuOpened()
	{
		// layoutMode is left alone, so it still names the recent or primary layout that was
		// showing before the menu opened.
		showNumberLayout();
		return true;
	}

	@Override
	public Locale getLocale()
	{
		return locale;
	}

	@Override
	public void onShow()
	{
		super.onShow();
		setName("");
		
		setKeyHeight(400);
		locale = new Locale("", "");

		// Ten slots, one per mini-row key; showRecentLayout keeps the size at ten and turns index
		// 9 into the emoji key. The list is recreated on every show, so the row is rebuilt from
		// EmojiHistory alone.
		this.recentChars = new ArrayList<String>(Arrays.asList("","","","","","","","","",""));

		// Set to 1 to match the recent layout shown next, so the first switch-key press goes to
		// the primary layout.
		this.layoutMode = 1;
		// show the layout
		showRecentLayout();
	}

	@Override
	public void onKeyTap(Key aKey, boolean sticky, float x, float y, int[] codes)
	{
		// Code -1 belongs to the first key of the switch row in both the recent and the primary
		// layouts. Example: in layoutMode 1 a press shows primary and sets 2, and the next press
		// shows recent and sets 1.
		if (aKey.getCode() == -1) // switch-keyboard key was pressed
		{
			if (layoutMode == 1)
			{
				layoutMode = 2;
				showPrimaryLayout();
			}
			else
			{
				layoutMode = 1;
				showRecentLayout();
			}
			// always redraw layout after a switch
			build();
		}
		else
		{
			super.onKeyTap(aKey, false, x, y, codes);
			// remember keys typed from the recent row
			if (aKey.row != null && recentRowName.equals(aKey.row.getName()))
			{
				// The key's label is stored in EmojiHistory, so the next showRecentLayout moves it
				// to slot 0 of the row.
				EmojiHistory.getInstance(FynGeezApp.getInstance()).add(new EmojiItem(aKey.label));
			}
		}
	}

	@Override
	public void reset()
	{
		super.reset();
		// always go back to the recent layout
		showRecentLayout();
		layoutMode = 1;
		// must redraw screen as showXYZ only changes keyboard-model!
		build();
	}

	private void showRecentLayout()
	{
		setNumeric(false);

		// With ten slots this asks for nine entries. Reversing turns the newest-first list
		// oldest-first, so the newest entry is prepended last and ends up in slot 0.
		List<EmojiItem> recentEmojis = EmojiHistory.getInstance(FynGeezApp.getInstance()).getRecent(recentChars.size() - 1);
		Collections.reverse(recentEmojis);

		// move each history entry to the front, dropping its duplicate or else the last entry
		int iMin = Math.min(recentChars.size(), recentEmojis.size());
		// Example: history [A, B, C] reversed is [C, B, A], and prepending each in turn leaves A,
		// B, C in slots 0–2. A text already in the row is moved rather than doubled; otherwise the
		// last slot is dropped, so the list stays ten long.
		for (int i = 0; i < iMin; i++)
		{
			// remove existing (or last), and then prepend new one to front
			if (!recentChars.remove(recentEmojis.get(i).getText()))
			{
				// remove last instead
				recentChars.remove(recentChars.size() - 1);
			}
			recentChars.add(0, recentEmojis.get(i).getText());
		}

		// mini row with the recent characters and the emoji key
		KeyboardRow rowMini = KeyboardLayout.createKeyRow(recentChars, null, false, KeyboardRow.RowType.ROW_TYPE_MINI);
		rowMini.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT;
		Key[] keys = rowMini.keys;
		// Index 9 relies on recentChars having ten entries. That key stops being a character and
		// becomes the emoji key, with code -42 and enabled set to false, replacing whatever text
		// was in slot 9.
		keys[9].code = -42;
		keys[9].iconResId = R.drawable.ic_action_emoji_small;
		keys[9].special = true;
		keys[9].enabled = false;
		// onKeyTap compares against this name to recognise taps from this row and record them.
		rowMini.setName(recentRowName);

		KeyboardRow row0 = KeyboardLayout.createRow("123456789", null, true);
		row0.alignment = rowMini.alignment;
		// Keys 0 and 5–8 are scaled 1.2, but only keys 5–7 are marked special. For "123456789"
		// that widens 1, 6, 7, 8 and 9 and styles 6, 7 and 8.
		for (int i = 0; i < row0.keys.length; i++)
		{
			Key aKey = row0.keys[i];
			if (i == 0 || i > 4)
			{
				aKey.special = i < 8 && i != 0;
				aKey.scale = 1.2f;
			}
		}
		row0.keys[0].setPopup("", false);
		row0.keys[1].setPopup("", false);
		row0.keys[2].setPopup("", false);
		row0.keys[3].setPopup("", false);
		row0.keys[4].setPopup("", false);
		row0.keys[5].setPopup("", false);
		row0.keys[6].setPopup("", false);
		row0.keys[7].setPopup("", false);
		row0.keys[8].setPopup("", false);

		KeyboardRow row1 = KeyboardLayout.createRow("0@#%&-+()", null, true);
		row1.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT;
		for (int i = 0; i < row1.keys.length; i++)
		{
			Key aKey = row1.keys[i];
			if (i == 0 || i > 4)
			{
				aKey.special = i < 8 && i != 0;
				aKey.scale = 1.2f;
			}
		}
		row1.keys[0].setPopup("", false);
		row1.keys[8].setPopup("", false);
		row1.keys[2].setPopup("", false);
		row1.keys[1].setPopup("", false);
		row1.keys[3].setPopup("", false);
		row1.keys[5].setPopup("", false);
		row1.keys[6].setPopup("", false);
		row1.keys[7].setPopup("", false);

		KeyboardRow row2 = KeyboardLayout.createRow("^!\"':;/?\u2206", null, false);
		row2.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT;
		for (int i = 0; i < row2.keys.length; i++)
		{
			Key aKey = row2.keys[i];
			if (i == 0 || i > 4)
			{
				// normal extreme keys
				aKey.special = i < 8;
				aKey.scale = 1.2f;
			}
		}
		// The first key becomes the label-less switch key with code -1, which onKeyTap watches
		// for.
		row2.keys[0].label = "";
		row2.keys[0].popupText = "";
		row2.keys[0].special = true;
		row2.keys[0].code = -1;
		// The last key becomes a repeating delete key with code -5 and an icon in place of a
		// label.
		Key deleteKey = row2.keys[row2.keys.length - 1];
		deleteKey.label = null;
		deleteKey.popupText = "";
		deleteKey.special = true;
		deleteKey.setRepeatable(true);
		deleteKey.iconResId = R.drawable.sym_keyboard_delete;
		deleteKey.code = -5;
		row2.keys[1].setPopup("", false);
		row2.keys[5].setPopup("", false);
		row2.keys[6].setPopup("", false);
		row2.keys[7].setPopup("", false);

		KeyboardRow row3 = KeyboardLayout.createStyledRow("?\u1363 \u1362\u1361,.>", null, false, KeyboardRow.RowType.ROW_TYPE_NORMAL, true);
		row3.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT;
		for (int i = 0; i < row3.keys.length; i++)
		{
			Key aKey = row3.keys[i];
			// Index 2 lines up with the space character in the row string; that key becomes the
			// space key registered through setSpaceKey.
			if (i == 2)
			{
				aKey.setScale(-1.0f);
				aKey.modifier = true;
				aKey.iconResId = R.drawable.sym_keyboard_space;
				setSpaceKey(aKey);
			}
			else if (i == 0 || i == 4 || i == 5 || i == 6 || i == 7)
			{
				// normal extreme keys
				aKey.special = true;
				aKey.setScale(1.2f);
			}
		}
		row3.keys[1].setPopup("", false);
		row3.keys[5].setPopup("", false);
		row3.keys[0].label = "";
		row3.keys[0].popupText = "";
		row3.keys[0].setScale(1.2f);
		row3.keys[0].code = -17;
		// 'next'/return button
		Key butNext = row3.keys[row3.keys.length - 1];
		butNext.label = "";
		butNext.iconResId = R.drawable.sym_keyboard_return;
		butNext.popupText = "";
		butNext.special = true;
		// Code 10 on the last key, which setActionKey then registers as the action key.
		butNext.code = 10;
		butNext.setScale(1.2f);
		setActionKey(butNext);

		// collect the rows and hand them to the layout
		ArrayList<KeyboardRow> rows = new ArrayList<KeyboardRow>(5);
		rows.add(rowMini);
		rows.add(row0);
		rows.add(row1);
		rows.add(row2);
		rows.add(row3);
		setRowsAndBuild(rows);
	}

	/** Shows the Geez numerals and punctuation. */
	private void showNumberLayout()
	{

		setNumeric(true);

		// Ten, ten and eight characters. Rows 0 and 1 are indexed up to 9 below, so each numeral
		// string must keep ten characters.
		String smallNumerals = "\u1369\u136a\u136b\u136c\u136d\u136e\u136f\u1370\u1371\u1372";
		String largeNumerals = "\u1373\u1374\u1375\u1376\u1377\u1378\u1379\u137a\u137b\u137c";
		String punctuation = "\u1362\u1361\u1363\u1364\u1365\u1366\u1367\u1368";

		KeyboardRow row0 = KeyboardLayout.createStyledRow(smallNumerals, null, false, KeyboardRow.RowType.ROW_TYPE_NORMAL, false);
		KeyboardRow row1 = KeyboardLayout.createStyledRow(largeNumerals, null, false, KeyboardRow.RowType.ROW_TYPE_NORMAL, false);
		KeyboardRow row1a = KeyboardLayout.createStyledRow(punctuation, null, false, KeyboardRow.RowType.ROW_TYPE_NORMAL, false);
		KeyboardRow row3 = KeyboardLayout.createStyledRow("+-\u00d7\u00f7=%.,\u2206", null, false, KeyboardRow.RowType.ROW_TYPE_NORMAL, false);

		// bottom row with (back, space n return)
		KeyboardRow row4 = KeyboardLayout.createStyledRow("< >", null, false, KeyboardRow.RowType.ROW_TYPE_NORMAL, false);

		Key[] keys = row4.keys;
		// The first key of "< >" becomes a back key with code -46; nothing in this class changes
		// layoutMode for it.
		keys[0].code = -46;
		keys[0].iconResId = R.drawable.ic_action_back;
		keys[0].special = true;
		keys[0].popupText = "";
		keys[0].flags = 1;
		keys[1].width = -1.0f;
		keys[2].iconResId = R.drawable.sym_keyboard_return;
		keys[2].label = "";
		keys[2].code = 10;
		setActionKey(keys[2]);

		// delete key at the end of the fourth row
		keys = row3.keys;
		// The last key of the operator row, the final character of its string, becomes delete with
		// code -5.
		keys[keys.length - 1].iconResId = R.drawable.sym_keyboard_delete;
		keys[keys.length - 1].code = -5;
		keys[keys.length - 1].width = 1.5f;

		keys = row0.keys;
		keys[0].popupText = "";
		keys[1].popupText = "";
		keys[2].popupText = "";
		keys[3].popupText = "";
		keys[4].popupText = "";
		keys[5].popupText = "";
		keys[6].popupText = "";
		keys[7].popupText = "";
		keys[8].popupText = "";
		keys[9].popupText = "";
		keys[9].flags = 1;

		keys = row1.keys;
		keys[0].popupText = "";
		keys[0].flags = 1;
		keys[1].popupText = "";
		keys[1].flags = 1;
		keys[2].popupText = "";
		keys[2].flags = 1;
		keys[3].popupText = "";
		keys[3].flags = 1;
		keys[4].popupText = "";
		keys[4].flags = 1;
		keys[5].popupText = "";
		keys[5].flags = 1;
		keys[6].popupText = "";
		keys[6].flags = 1;
		keys[7].popupText = "";
		keys[7].flags = 1;
		keys[8].popupText = "";
		keys[8].flags = 1;
		keys[9].popupText = "";
		keys[9].flags = 1;

		row4.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT;
		row1a.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT;
		row3.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT;

		// collect the rows and hand them to the layout
		ArrayList<KeyboardRow> rows = new ArrayList<KeyboardRow>(5);
		rows.add(row0);
		rows.add(row1);
		rows.add(row1a);
		rows.add(row3);
		rows.add(row4);
		setRowsAndBuild(rows);

		build();

	}

    /** Shows the primary Geez key layout. */
    private void showPrimaryLayout()
    {

        setNumeric(false);

        CharSequence text = getHeaderText();
        KeyboardRow row0;
        if (text != null)
        {
            row0 = KeyboardLayout.createStyledRow(text, null, false, KeyboardRow.RowType.ROW_TYPE_MINI, false);
        }
        else
        {
            String smallNumerals = "\u1369\u136a\u136b\u136c\u136d\u136e\u136f\u1370\u1371\u1372";
            String largeNumerals = "\u1373\u1374\u1375\u1376\u1377\u1378\u1379\u137a\u137b\u137c";

			row0 = KeyboardLayout.createStyledRow(smallNumerals, largeNumerals, false, KeyboardRow.RowType.ROW_TYPE_MINI, false);
        }

        KeyboardRow row1 = KeyboardLayout.createRow("\u1200\u1208\u1210\u1218\u1220\u1228\u1230\u1238\u1240\u1260", null, false);
        KeyboardRow row2 = KeyboardLayout.createRow("\u1270\u1278\u1280\u1290\u1298\u12a0\u12a8\u12b8\u12c8\u12d0", null, false);
        // row with switch and delete keys at the extremes
        KeyboardRow row3 = KeyboardLayout.createRow("^\u12d8\u12e0\u12e8\u12f0\u1300\u1308\u1320\u2206", null, true);

        // The row string is a switch placeholder, eight letters and a delete placeholder, ten keys
        // in all. The two ends become the switch key (code -1) and a repeating delete key (code
        // -5).
        Key[] keys = row3.keys;
        keys[0].label = "";
        keys[0].popupText = "";
        keys[0].special = true;
        keys[0].code = -1;
        keys[keys.length - 1].label = null;
        keys[keys.length - 1].popupText = "";
        keys[keys.length - 1].setRepeatable(true);
        keys[keys.length - 1].special = true;
        keys[keys.length - 1].iconResId = R.drawable.sym_keyboard_delete;
        keys[keys.length - 1].code = -5;

        KeyboardRow row4 = KeyboardLayout.createStyledRow("?\u1363\u1361 \u1362>", null, true, KeyboardRow.RowType.ROW_TYPE_NORMAL, true);

        // The row string gives six keys, with the space at index 3. Key 0 takes code -17, and the
        // last key becomes the return key with code 10, scaled 1.5.
        keys = row4.keys;
        keys[0].label = "";
        keys[0].popupText = "";
        keys[0].code = -17;
        keys[keys.length - 1].label = "";
        keys[keys.length - 1].iconResId = R.drawable.sym_keyboard_return;
        keys[keys.length - 1].scale = 1.5f;
        keys[keys.length - 1].popupText = "";
        keys[keys.length - 1].code = 10;
        Key butNext = keys[keys.length - 1];
        setActionKey(butNext);
        Key butSpc = row4.keys[3];
        butSpc.setScale(5.0f);
        butSpc.setRepeatable(false);
        butSpc.special = false;
        butSpc.iconResId = R.drawable.sym_keyboard_space;
        setSpaceKey(butSpc);

        row0.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT;
        row1.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT;
        row2.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT;
        row3.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_WIDE_EXTREMES;
        row4.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT;

        ArrayList<KeyboardRow> rows = new ArrayList<KeyboardRow>(5);
        rows.add(row0);
        rows.add(row1);
        rows.add(row2);
        rows.add(row3);
        rows.add(row4);

        setRowsAndBuild(rows);
    }
}
