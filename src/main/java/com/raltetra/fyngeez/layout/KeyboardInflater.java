/*
 * Builds a KeyboardLayout from an XML resource by walking a pull parser. inflate opens the
 * resource and hands it to parseKeyboard, which copies attributes of the FGKeyboardView tag onto
 * the layout and passes each Row tag to parseRows. parseRows gathers Key and Spacer entries into
 * the shared keys list until the row's end tag, then adds the finished row to the layout. An
 * include tag opens another XML resource whose root must be merge, parsed either as keyboard-level
 * content or as more keys of the current row. The fields keyboard, currentRow and keys carry state
 * across these nested calls.
 */
package com.raltetra.fyngeez.layout;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import com.raltetra.fyngeez.StyleableIds;
import com.raltetra.fyngeez.exception.Logger;
import com.raltetra.fyngeez.ui.Key;
import com.raltetra.fyngeez.ui.KeyboardLayout;
import com.raltetra.fyngeez.ui.KeyboardRow;
import com.raltetra.fyngeez.ui.XmlTagUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

public class KeyboardInflater {
    private static final String TAG = "k";
    /**
     * Keys of the row being built. The list is cleared when a new row starts and is shared with
     * included fragments, so their keys join the same row.
     */
    ArrayList<Key> keys = new ArrayList<Key>();
    public static String ROW_TAG = "Row";
    public static String KEY_TAG = "Key";
    /**
     * Tag names are compared with equals against parser.getName(), so matching is case-sensitive.
     */
    public static String KEYBOARD_TAG = "FGKeyboardView";

    public static String ATTR_LOCALE = "locale";
    public static String ATTR_SCRIPT = "script";
    public static String ATTR_RTL = "rtl";
    public static String ATTR_ADDITIONAL_SYMBOLS = "additionalSymbols";
    private final Resources resources;
    private final Context context;
    private KeyboardLayout keyboard = null;
    /**
     * Row under construction, null between rows. parseRows creates a row only while this is null
     * and resets it to null after adding the row to the layout.
     */
    private KeyboardRow currentRow = null;
    private boolean included = false;
    private Key currentKey;

    public KeyboardInflater(Context context) {
        this.context = context;
        resources = context.getResources();
    }

    /**
     * Static entry point that builds a fresh inflater for each call, so no row or key state
     * carries over from an earlier parse.
     */
    public static void inflateKeyboard(Context context, int keyboardResId, KeyboardLayout keyboard){
        KeyboardInflater keyboardInflater = new KeyboardInflater(context);
        keyboardInflater.loadKeyboard(keyboardResId,keyboard);
    }

    private void loadKeyboard(int resId, KeyboardLayout keyboard) {
         this.keyboard = keyboard;
        inflate(resId, keyboard);
    }

    /**
     * Handles an include tag at the parser's current position. With merge set, it only requires
     * the closing tag. Otherwise it reads the keyboardLayout resource id, requires the closing
     * tag, then parses the referenced XML under parent.
     */
    private void parseInclude(XmlResourceParser parser, KeyboardRow parent, boolean merge)
            throws IOException, XmlPullParserException {
        if (merge) {
            XmlTagUtils.requireEndTag("include", parser);
        } else {
            AttributeSet attrs = Xml.asAttributeSet(parser);

            TypedArray keyAttrStyle =
                    resources.obtainAttributes(attrs, StyleableIds.INCLUDE_ATTRS);

            TypedArray a = resources.obtainAttributes(attrs, StyleableIds.KEYBOARD_LAYOUT_ATTRS);
            int resId;
            try {
                XmlTagUtils.requireAttribute(keyAttrStyle, 0, "keyboardLayout", "include", parser);

                resId = keyAttrStyle
                        .getResourceId(0, 0);
            } finally {
                // Both typed arrays are recycled in finally, so they are released even when the
                // required-attribute check throws.
                keyAttrStyle.recycle();
                a.recycle();
            }

            XmlTagUtils.requireEndTag("include", parser);

            XmlResourceParser includeLayout = resources.getXml(resId);

            try {
                parseMergeRoot(includeLayout, parent, merge);
            } finally {
                // The included resource's parser is closed even when parsing its content fails.
                includeLayout.close();
            }
        }
    }

    /**
     * Walks events from the current position to END_DOCUMENT. XML pull and IO errors are printed
     * and end the walk. The IllegalArgumentException for a null layout is not caught and reaches
     * the caller.
     */
    private void parseKeyboard(XmlResourceParser parser, boolean included) {
        String tagName;
        try {
            for (int eventType = parser.getEventType();
                 eventType != XmlResourceParser.END_DOCUMENT; eventType = parser.next()) {
                tagName = parser.getName();

                if (eventType == XmlResourceParser.START_TAG) {
                    if (KEYBOARD_TAG.equals(tagName)) {
                        if(keyboard != null){
                            if(parser.getAttributeValue(null, ATTR_LOCALE)!=null) {
                                keyboard.setLocale(new Locale(parser.getAttributeValue(null, ATTR_LOCALE)));
                            }
                            if(parser.getAttributeValue(null, ATTR_SCRIPT)!=null) {
                                keyboard.setScript(parser.getAttributeValue(null, ATTR_SCRIPT));
                            }
                            if(parser.getAttributeValue(null, ATTR_ADDITIONAL_SYMBOLS)!= null) {
                                keyboard.additionalSymbols = parser.getAttributeValue(null, ATTR_ADDITIONAL_SYMBOLS);
                            }
                            if(parser.getAttributeValue(null, ATTR_RTL) != null) {
                                keyboard.rtl = Boolean.parseBoolean(parser.getAttributeValue(null, ATTR_RTL));
                            }
                        } else {
                            throw new IllegalArgumentException(
                                    "Inflating xml keyboard error. keyboard cannot be null");
                        }
                    } else if (ROW_TAG.equals(tagName)) {
                        Logger.debug(TAG,"new row stated");
                        // parseRows starts on this Row start event itself, which creates the row,
                        // and it returns right after the matching Row end tag.
                        parseRows(parser, currentRow, false);
                    } else if ("include".equals(tagName)) {
                        // currentRow is null outside a row, so parseMergeRoot hands the included
                        // merge content to parseKeyboard as keyboard-level content.
                        parseInclude(parser, currentRow, false);
                    }
                } else if (eventType == XmlResourceParser.END_TAG) {
                    if (KEYBOARD_TAG.equals(tagName)) {
                        // inflate calls finishInflate separately once parsing ends.
                        keyboard.finishKeyboard();
                    }
                }
            }
        } catch (XmlPullParserException xppe) {
            xppe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    private void parseMergeRoot(XmlResourceParser parser, KeyboardRow parent, boolean merge)
            throws IOException, XmlPullParserException {
        while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
            // Only the first start tag is examined; it must be the <merge> root
            if (parser.next() == XmlResourceParser.START_TAG) {
                if ("merge".equals(parser.getName())) {
                    if(parent == null) {
                        // A null parent means a keyboard-level include. parseKeyboard then
                        // re-reads the merge start tag, matches none of its branches, and moves
                        // on.
                        parseKeyboard(parser, merge);
                    } else {
                        // The fragment's keys are appended to the shared keys list, and parseRows
                        // stops at the merge end tag.
                        parseRows(parser, parent, merge);
                    }
                } else {
                    throw new XmlTagUtils.XmlLayoutException(
                            "Included keyboard layout must have <merge> root element", parser);
                }

                return;
            }
        }
    }

    private void parseRows(XmlResourceParser parser, KeyboardRow parent, boolean merge) throws IOException, XmlPullParserException {
        for (int eventType = parser.getEventType();
             eventType != XmlResourceParser.END_DOCUMENT; eventType = parser.next()) {
             String tagName = parser.getName();

            if (eventType == XmlResourceParser.START_TAG) {
                if(tagName.equals(KEY_TAG)) {
                    currentKey = new Key(resources, parser);
                    keys.add(currentKey);

                    // Key codes choose special roles. For a row with codes 113, -1 and 32, all
                    // three go into keys, the second becomes the shift key and the third the space
                    // key. Code 10 becomes the action key with scale 1.5.
                    if(currentKey.getCode() == -1){
                        keyboard.setShiftKey(currentKey);
                    } else if (currentKey.getCode() == 10){
                        currentKey.setScale(1.5f);
                        keyboard.setActionKey(currentKey);
                    } else if (currentKey.getCode() == 32){
                        keyboard.setSpaceKey(currentKey);
                    }
                    XmlTagUtils.requireEndTag(tagName, parser);
                } else if ("Spacer".equals(tagName)) {
                    // Spacers are added to the row's keys too, but with no end-tag check and no
                    // special role.
                    currentKey = new Key(resources, parser);
                    keys.add(currentKey);
                } else if ("include".equals(tagName)) {
                    parseInclude(parser, currentRow, false);
                } else if(ROW_TAG.equals(tagName)) {
                    // Only a Row start with no open row creates one. A Row start while a row is
                    // open leaves currentRow and keys unchanged.
                    if(currentRow == null) {
                        currentRow = new KeyboardRow(resources, parser);
                        keys.clear();
                    }
                }
            } else if (eventType == XmlResourceParser.END_TAG) {
                if (ROW_TAG.equals(tagName)) {
                    // The collected keys are copied into an array for the row. currentRow is then
                    // cleared so the next Row tag starts a fresh row.
                    Key[] keysArray = new Key[keys.size()];
                    keys.toArray(keysArray);
                    currentRow.setKeys(keysArray);
                    keyboard.addRow(currentRow);
                    currentRow = null;
                    // Stops right after the row so the caller's loop resumes with the next event.
                    break;
                } else if("merge".equals(tagName)){
                    // Ends a merged fragment, returning control to parseMergeRoot and from there
                    // to the include's caller.
                    break;
                }
            }
        }
    }

    /**
     * root must be non-null by the time the keyboard tag is reached, or parseKeyboard throws. The
     * parser is still closed in finally, but finishInflate runs only when parsing returns
     * normally.
     */
    public KeyboardLayout inflate(int resource, KeyboardLayout root) {
        XmlResourceParser parser = resources.getXml(resource);
        this.keyboard = root;
        try {
            parseKeyboard(parser, false);
        } finally {
            parser.close();
        }
        keyboard.finishInflate();
        return keyboard;
    }

}
