package com.raltetra.fyngeez;

import com.raltetra.fyngeez.utils.PointBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * State of the word being typed. Each character in composedText has one codes array at the same
 * index in codesList, and cursorPos stays between 0 and length().
 */
public class WordComposer {
    /**
     * The list of unicode values for each keystroke (including surrounding keys)
     */
    private final ArrayList<int[]> codesList = new ArrayList<int[]>(25);
    
    private int anchor;
    /**The cursor position within the composed text*/
    private int cursorPos;
    /** Text shown instead of the typed text, if set */
    private CharSequence displayText;

    private boolean autoCaps;
    private int capsCount;
    private final StringBuilder composedText = new StringBuilder();
    /**
     * Pool of codes arrays taken back from deleted keystrokes for reuse.
     */
    private final List<int[]> spareCodes = new ArrayList<int[]>(25);
    private int notACode = -1;
    private boolean allCaps;
    private PointBuffer gesturePoints;
    private boolean hasGesture = false;

    public WordComposer() {
        gesturePoints = new PointBuffer(25);
        this.hasGesture = false;
    }

    /**
     * Copy another WordComposer into this one.
     * @param source The WordComposer to copy from.
     */
    public WordComposer(WordComposer source) {
        this();
        copyFrom(source);
    }

    /**
     * Promote the specified code to first place in the possible codes for that position.
     * @param primary The unicode value
     * @param allCodes the array of possible values
     */
    private void promoteCode(int primary, int[] allCodes) {
        if (allCodes == null || allCodes.length <= 1 || primary == allCodes[0] ||
                primary == Character.toLowerCase((char) allCodes[0])) return;
        int first = allCodes[0];

        boolean found = false;
        for (int i = 1; i < allCodes.length; i++) {
            if (allCodes[i] == primary) {
                allCodes[i] = first;
                found = true;
                break;
            }
        }
        if (found) allCodes[0] = primary;
    }

    /**
     * Save an array of unicode values, reusing a previously used array
     * if possible and creating a new array otherwise
     * @param codes The array of unicode values to save
     */
    private int[] obtainCodesArray(int[] codes) {
        // Spares are taken from the front, and any spare shorter than codes is removed and
        // dropped. With codes of length 3 and a spare of length 5, three values are copied and the
        // last two become notACode (-1).
        while (!(spareCodes.size() == 0 || codes == null)) {
            int[] arr = spareCodes.remove(0);
            if (arr.length >= codes.length) {
                System.arraycopy(codes, 0, arr, 0, codes.length);
                if (arr.length > codes.length) Arrays.fill(arr, codes.length, arr.length, notACode);
                return arr;
            }
        }
        //create a new array
        if (codes == null && spareCodes != null && spareCodes.size() > 0) {
            return spareCodes.remove(0);
        }
        if (codes == null) return null;
        // The loop above has emptied the pool, so the recursive call takes exactly this new array.
        int[] spare = new int[codes.length];
        spareCodes.add(spare);
        return obtainCodesArray(codes);
    }

    /**
     * Adds a new keystroke at the cursor position.
     * @param primary The unicode value of the character pressed
     * @param codes The unicode values of the pressed and surrounding keys
     */
    public void add(int primary, int[] codes) {
        // The character and its codes go in at the same index, which keeps the two lists aligned.
        composedText.insert(cursorPos, (char) primary);
        promoteCode(primary, codes);
        codes = obtainCodesArray(codes);
        codesList.add(cursorPos, codes);
        cursorPos++;
        if (Character.isUpperCase((char) primary)) capsCount++;
    }

    /**
     * Number of keystrokes in the composing word.
     * @return the number of keystrokes
     */
    public int size() {
        return codesList.size();
    }

    /**
     * Returns the codes at a particular position in the word.
     * @param index the position in the word
     * @return the unicode for the pressed and surrounding keys
     */
    public int[] getCodesAt(int index) {
        if (codesList == null || index >= codesList.size())
            return null;
        else
            return codesList.get(index);
    }

    /**
     * Deletes a keystroke from the word.
     */
    public void deleteLast() {
        // Once gesture points are set, a delete clears the whole word instead of one character.
        if (hasGesturePoints()) {
            reset();
        } else {
            if (cursorPos <= 0 ) return;
            // The removed codes array goes back to the pool.
            spareCodes.add(codesList.remove(cursorPos-1));
            char c = composedText.charAt(cursorPos-1);
            composedText.deleteCharAt(cursorPos-1);
            cursorPos--;
            if ((Character.isUpperCase(c))) capsCount--;
        }
    }

    /**
     * Returns the word as it was typed, without any corrections.
     * @return the word that was typed so far. Never returns null.
     */
    public StringBuilder getTypedWord() {
        // Returns the live builder, so changes made by the caller alter this composer.
        if (codesList.size() == 0) composedText.setLength(0);
        return composedText;
    }

    /**
     * Whether or not all of the user typed chars are upper case
     * @return true if all user typed chars are upper case, false otherwise
     */
    public boolean isMostlyCapitals() {
        // Needs at least two upper-case keystrokes and no others: "AB" gives true, "A" and "ABc"
        // give false.
        return capsCount > 1 && capsCount == size();
    }

    /**
     * Whether more than one of the user typed chars is upper case
     */
    public boolean isMostlyCaps() {
        return capsCount > 1;
    }

    public boolean startsWithColon() {
        return (composedText == null) ? false : composedText.toString().startsWith(":");
    }
    /**
     * Whether gesture points have been set for the word.
     */
    public boolean hasGesturePoints() {
        return hasGesture;
    }
    
    public boolean hasContent(){
        return length()>0;
    }
    public int length() {
        return composedText.length();
    }

    /**
     * Returns the word as it should appear on the screen. This is the same as
     * {@link #getTypedWord()} if no preferred text was set.
     * @return the preferred word for display.
     */
    public CharSequence getPreferredWord() {
        return displayText == null ? getTypedWord() : displayText;
    }

    public void reset() {
        codesList.clear();
        allCaps = false;
        autoCaps = false;
        displayText = null;
        composedText.setLength(0);
        capsCount = 0;
        cursorPos = 0;
        anchor = 0;
        this.hasGesture = false;
        gesturePoints.reset();
    }

    public void copyFrom(WordComposer other) {
        reset();
        if (other == null) return;
        // The int[] arrays are shared with other, not copied.
        codesList.addAll(other.codesList);
        displayText = other.displayText;
        composedText.setLength(0);
        composedText.append(other.composedText);
        capsCount = other.capsCount;
        autoCaps = other.autoCaps;
        allCaps = other.allCaps;
        gesturePoints = new PointBuffer(25);
        this.hasGesture = other.hasGesturePoints();
        cursorPos = other.cursorPos;
        anchor = other.anchor;
    }

    public void setPoints(PointBuffer points) {
        gesturePoints.copyFrom(points);
        this.hasGesture = true;
    }

    /**
     * Returns true only when the cursor actually moved. An out-of-range x leaves it unchanged.
     */
    public boolean setCursorPosition(int x) {
        if (0 <= x && x <= length()) {
            boolean r = (cursorPos != x); 
            cursorPos = x;
            return r;
        }
        return false;
    }
    public int getCursorPosition() {
        return cursorPos;
    }

    public boolean isAllCaps() {
        return allCaps;
    }

    /**
     * Sets whether or not all of the user typed chars are upper case
     */
    public void setAllCaps(boolean a) {
        allCaps = a;
    }

    public void setPreferredWord(CharSequence word) {
        displayText = word;
    }

    /**
     * Whether the word started with a capital, by auto-caps or shift; kept so the chosen
     * suggestion can be capitalized the same way.
     */
    public void setFirstCharCapitalized(boolean capitalized) {
        autoCaps = capitalized;
    }

    public boolean isFirstCharCapitalized() {
        return autoCaps;
    }
}
