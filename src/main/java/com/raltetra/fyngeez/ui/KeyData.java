/*
 * Data holder that adds a key's label, tag, index and repeat and sticky flags to FontData, all
 * public fields.
 */
package com.raltetra.fyngeez.ui;

public class KeyData extends FontData {
    public String label = null;
    public String tag = null; 
    public int index = 0;
    public boolean repeatable = false;
    public boolean sticky = false;

    public KeyData() {
    }
    
    /**
     * Stores each argument unchecked; the empty constructor leaves label and tag null.
     */
    public KeyData(String label, String tag, int index, boolean repeatable, boolean sticky) {
        this.label = label;
        this.tag = tag;
        this.index = index;
        this.repeatable = repeatable;
        this.sticky = sticky;
    }
}
