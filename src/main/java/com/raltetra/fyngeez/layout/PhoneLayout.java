/*
 * Builds a four-row phone keypad with two pages, digit keys with letter popups and a page of
 * symbols, and swaps between them when a key with code -1 is tapped. The page field records which
 * page is showing. onShow and reset return to the digit page. onKeyTap clears the rows, builds the
 * other page and calls build(). Every other tap goes to the superclass with sticky forced to
 * false, and onRowsReady is left empty.
 */
package com.raltetra.fyngeez.layout;

import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.ui.Key;
import com.raltetra.fyngeez.ui.KeyboardLayout;
import com.raltetra.fyngeez.ui.KeyboardMetrics;
import com.raltetra.fyngeez.ui.KeyboardRow;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Phone keypad layout.
 *
 */
public class PhoneLayout extends KeyboardLayout {


    public PhoneLayout(String language, boolean numberRowEnabled, KeyboardMetrics metrics) {
        super(language, numberRowEnabled, metrics);
    }




    /**
     * Fixed to en-US in onShow and returned by getLocale(); it stays null until onShow runs.
     */
    private Locale locale;
    private int page = 1; // 1: digit keys, 2: symbol keys



    private void buildAlphaRows(){

        KeyboardRow alpha1 = createRow("123-", null, false);
        // Only the keys at indices 1 and 2 of this row get letter popups; the first key has none.
        alpha1.getKeys()[1].setPopupText("ABC");
        alpha1.getKeys()[1].setSticky(true);
        alpha1.getKeys()[2].setPopupText("DEF");
        alpha1.getKeys()[2].setSticky(true);
        alpha1.setAlignment(KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT);

        // The rightmost key of each row is made special and scaled to 0.75.
        Key k = alpha1.getKeys()[alpha1.getKeys().length-1];
        k.setSpecial(true);
        k.setScale(0.75f);

        KeyboardRow alpha2 = createRow("456\u2022", null, false);
        alpha2.setAlignment(KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT);
        alpha2.getKeys()[0].setPopupText("GHI");
        alpha2.getKeys()[0].setSticky(true);
        alpha2.getKeys()[1].setPopupText("JKL");
        alpha2.getKeys()[1].setSticky(true);
        alpha2.getKeys()[2].setPopupText("MNO");
        alpha2.getKeys()[2].setSticky(true);
        k = alpha2.getKeys()[alpha2.getKeys().length-1];
        k.setSpecial(true);
        k.setScale(0.75f);
        k.setCode('.');



        KeyboardRow alpha3 = createRow("789\u2265", null, false);
        alpha3.setAlignment(KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT);
        alpha3.getKeys()[0].setPopupText("PQRS");
        alpha3.getKeys()[0].setSticky(true);
        alpha3.getKeys()[1].setPopupText("TUV");
        alpha3.getKeys()[1].setSticky(true);
        alpha3.getKeys()[2].setPopupText("WXYZ");
        alpha3.getKeys()[2].setSticky(true);
        k = alpha3.getKeys()[alpha3.getKeys().length-1];
        k.setSpecial(true);
        k.setScale(0.75f);
        // This key becomes a repeatable delete key, with code -5, the delete icon and an empty
        // label.
        k.setCode(-5);
        k.setIconResId(R.drawable.sym_keyboard_delete);
        k.setLabel("");
        k.setRepeatable(true);




        KeyboardRow punct = createRow( "*0 \u2265", null, false);
        punct.setAlignment(KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT);

        k = punct.getKeys()[0];
        k.setLabel("*#");
        k.setSpecial(true);
        // onKeyTap treats code -1 as the page switch, so this '*#' key opens the symbol page.
        k.setCode(-1);
        k = punct.getKeys()[1];
        k.setLabel("0");
        k.setPopupText("+");

        k = punct.getKeys()[2];
        k.setLabel(" ");
        k.setIconResId(R.drawable.sym_keyboard_space);
        // Registers this key as the layout's space key; below, the last key becomes its action
        // key, with code 10 and the return icon.
        setSpaceKey(k);
        k = punct.getKeys()[punct.getKeys().length - 1];
        k.setSpecial(true);
        k.setLabel("");
        k.setCode(10);
        k.setIconResId(R.drawable.sym_keyboard_return);
        k.setScale(.75f);
        setActionKey(k);


        ArrayList<KeyboardRow> rows = new ArrayList<KeyboardRow>(5);

        rows.add(alpha1);
        rows.add(alpha2);
        rows.add(alpha3);
        rows.add(punct);
        setRowsAndBuild(rows);
    }


    /**
     * Builds the symbol page in the same four-row shape, repeating the digit page's '.', delete
     * and return keys on the right so that only the other keys change.
     */
    private void buildSymbolRows(){

        KeyboardRow alpha1 = createRow("(/)-", null, false);

        alpha1.setAlignment(KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT);

        Key k = alpha1.getKeys()[alpha1.getKeys().length-1];
        k.setSpecial(true);
        k.setScale(0.75f);

        KeyboardRow alpha2 = createRow("NP,\u2022", null, false);
        alpha2.setAlignment(KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT);

        k = alpha2.getKeys()[alpha2.getKeys().length-1];
        k.setSpecial(true);
        k.setScale(0.75f);
        k.setCode('.');
        k = alpha2.getKeys()[1];
        // Explicit codes decide what these keys emit: ',' here and ';' for the middle key of the
        // third row, whatever that key's label shows.
        k.setCode(',');



        KeyboardRow alpha3 = createRow("*W#\u2265", null, false);
        alpha3.setAlignment(KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT);
        k = alpha3.getKeys()[alpha3.getKeys().length-1];
        k.setSpecial(true);
        k.setScale(0.75f);
        k.setCode(-5);
        k.setIconResId(R.drawable.sym_keyboard_delete);
        k.setLabel("");
        k.setRepeatable(true);

        k = alpha3.getKeys()[1];
        k.setCode(';');




        KeyboardRow punct = createRow("*+ \u2265", null, false);
        punct.setAlignment(KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT);

        k = punct.getKeys()[0];
        k.setLabel("123");
        k.setSpecial(true);
        // This key is labelled '123' but also has code -1, so a tap switches back to the digit
        // page.
        k.setCode(-1);
        k = punct.getKeys()[1];
        k.setLabel("+");
        k.setPopupText("");

        k = punct.getKeys()[2];
        k.setLabel(" ");
        k.setIconResId(R.drawable.sym_keyboard_space);
        setSpaceKey(k);
        k = punct.getKeys()[punct.getKeys().length - 1];
        k.setSpecial(true);
        k.setLabel("");
        k.setCode(10);
        k.setIconResId(R.drawable.sym_keyboard_return);
        k.setScale(.75f);
        setActionKey(k);


        ArrayList<KeyboardRow> rows = new ArrayList<KeyboardRow>(5);

        rows.add(alpha1);
        rows.add(alpha2);
        rows.add(alpha3);
        rows.add(punct);


        setRowsAndBuild(rows);
    }


    @Override
    public void dispatchKey(Key key, int[] nearByKeys, boolean sticky, float x, float y) {
        // Every key goes straight to onKeyTap with no nearby keys, so the page-switch check runs
        // for dispatched keys as well as taps.
        onKeyTap(key,sticky,x,y,null);

    }

    @Override
    public void onShow() {
        super.onShow();


        setName("phone");
        setLayoutType(402);
        locale = new Locale("en", "US");
        // The page is set back to 1 so the field matches the digit rows that buildAlphaRows
        // creates.
        page = 1;
        buildAlphaRows();
        setSuggestionsDisabled(true);
    }

    @Override
    public void reset() {
        super.reset();
        clearRows();
        buildAlphaRows();
        page = 1;
        build();

    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public void onKeyTap(Key key, boolean sticky, float x, float y, int[] nearByKeys) {
        // Toggles the page. From page 1 it builds the symbol rows and sets 2; from any other value
        // it builds the digit rows and sets 1. For example, tapping '*#' on page 1 shows the
        // symbols, and '123' then returns to the digits.
        if(key.getCode() == -1) {
            clearRows();
            if(page == 1) {
                page = 2;
                buildSymbolRows();
            } else {
                page = 1;
                buildAlphaRows();
            }
            build();
        } else {
            // Other keys go to the default handling with sticky always false, so the sticky
            // argument passed in is dropped.
            super.onKeyTap(key, false, x, y, nearByKeys);
        }
    }


    /**
     * Left empty, so the parent's row-ready processing does not run for this layout.
     */
    @Override
    public void onRowsReady() {


    }


}
