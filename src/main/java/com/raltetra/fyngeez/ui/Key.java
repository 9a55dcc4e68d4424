package com.raltetra.fyngeez.ui;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.util.Xml;

import com.raltetra.fyngeez.StyleableIds;

import org.xmlpull.v1.XmlPullParser;

/**
 * A key on a keyboard layout, holding its label, code, popup text, geometry in layout coordinates
 * and press state.
 */
public class Key {
    /**
     * Key code; values below -500 fall back to the first character of the label.
     */
    public int code = -100000;

    public String label = "";

    /** Whether this key has a custom popup label or not. */
    public boolean popupSet = false;

    public String popupText = "";

    public boolean sticky = false;
    public boolean special = false;

    private boolean repeatable;

    public boolean locked = false;

    public float scale = 1.0f;
    public boolean enabled = false;
    public boolean pressed = false;
    
    public boolean visible = true;

    public boolean showPreview = false;

    public boolean selected = false;

    public boolean highlighted = false;
    
    public KeyboardRow row;

    public Key[] neighbors;

    public int labelResId = -1;
    public float labelScale = -1f;

    public float labelSize;

    public Path path;
    public Path previewPath;

    /**
     * Width of the key
     */
    public float width;
    /**
     * Height of the key
     */
    public float height;

    public float gapX = 0;
    
    public float gapY = 0;

    /**
     * X coordinate of the key in the keyboard layout
     */
    public float x;
    /**
     * Y coordinate of the key in the keyboard layout
     */
    public float y;
    
    public String hintText;

    public int iconResId = -1;
    public int contextId = -1;
    public int sequenceCode = -100000;
    public int flags = 0;

    public int edgeFlags = -1;

    /** Horizontal drag of a space-bar swipe, in px; the preview slides its text by it. */
    public float slideOffset = 0;

    /** Horizontal offset given to a preview's text, in px. */
    public float weight = 0;

    /** On a tap, send the popup text instead of the key's code (KeyboardLayout.onKeyTap). */
    public boolean sendsPopup = false;

    /** Marks a modifier key, such as the space key of the symbol layout. */
    public boolean modifier = false;

    public static final int[] wildCardState = StateSet.WILD_CARD;
    public static final int[] pressedState = { android.R.attr.state_pressed };

    public void clearPaths() {
        if (path != null) path.reset();
        if (previewPath != null) previewPath.reset();
    }
    
    public boolean isKeyRepeat() {
        return repeatable;
    }

    public void setRepeatable(boolean repeat) {
        repeatable = repeat;
    }
    
    private boolean moved = false;

    private KeyboardLayout.KeyFamily family = KeyboardLayout.KeyFamily.FAMILY_TYPE_NONE;

    private Rect cachedBounds;
    private CharSequence caption = "";
    // Drawables cache
    private Drawable icon;

    private Rect defaultBounds = new Rect();

    private static int centerDistance(int x, int y, int centerX, int centerY) {
        return (int) Math.hypot(x - centerX, y - centerY);
    }

    /**
     * Right and bottom edges are inclusive here, unlike containsPoint, so a point exactly on x +
     * width matches this but not containsPoint.
     */
    public boolean contains(float x, float y) {
        return x >= this.x && x <= this.x + this.width
                && y >= this.y && y <= this.y + this.height;
    }

    public CharSequence getLabel() {
        return label;
    }

    /**
     * Out-of-range indices and a null label give '\0' instead of throwing.
     */
    public char getCharAt(int i, boolean caps) {
    	char label;
    	if ((this.label != null) && (i < this.label.length()))
    		label = this.label.charAt(i);
    	else
    		label = '\0';
        return caps ? Character.toUpperCase(label) :  Character.toLowerCase(label);
    }

    public int getLabelLength() {
        if (this.label == null) return 0;
        return this.label.length();
    }

    /**
     * Computes the square of the distance from the nearest point of the key to the given point.
     * 
     * @param x
     *            the x-coordinate of the point
     * @param y
     *            the y-coordinate of the point
     * @return the square of the distance of the point from the key, zero if it lies inside
     */
    public int squaredDistanceTo(int x, int y) {
        float nearestX = x;
        if (nearestX < this.x) {
            nearestX = this.x;
        } else if (nearestX > this.x + this.width) {
            nearestX = this.x + this.width;
        }
        // The clamped coordinates are truncated to int before subtracting, so fractional key edges
        // round toward zero.
        int clampedX = (int) nearestX;
        float nearestY = y;
        if (nearestY < this.y) {
            nearestY = this.y;
        } else if (nearestY > this.y + this.height) {
            nearestY = this.y + this.height;
        }
        int xDist = clampedX - x;
        int yDist = (int) nearestY - y;
        return xDist * xDist + yDist * yDist;
    }

    /**
     * Computes the distance from the center of the key to the given point.
     * 
     * @param x
     *            the x-coordinate of the point
     * @param y
     *            the y-coordinate of the point
     * @return the distance from the center of the key to the point
     */
    public int distanceToCenter(int x, int y) {
        int centerX = (int)(this.x + this.width / 2);
        int centerY = (int)(this.y + this.height / 2);
        return centerDistance(x, y, centerX, centerY);
    }

	public Key(int code) {
		this.code = code;
	}
	
    /**
     * A null source leaves all fields at their defaults. Neighbors are shared by reference, not
     * copied.
     */
    public Key(Key key) {
        if (key != null) {
	    	label = key.label;
	    	neighbors = key.neighbors;
	    	// Stores the resolved code, so a label-derived code is fixed at copy time even if the
	    	// label changes later.
	    	code = key.getCode();
	    	popupText = key.popupText;
	    	sticky = key.sticky;
            row = key.row;
	    	x = key.x;
	    	y = key.y;
	    	width = key.getWidth();
	    	height = key.getHeight();
	    	enabled = key.enabled;
	    	// The copy shares the source's bounds Rect object, so bounds refreshed on either key
	    	// also change the other until one of them gets a new Rect.
	    	cachedBounds = key.getBounds();
	    	iconResId = key.iconResId;
	    	popupSet = key.popupSet;
        }
    }

    public float getHeight() {
    	return height;
	}

	/**
	 * Resolves the effective code. Example: code -100000 with label "q" yields 113, the char value
	 * of 'q'.
	 */
	public int getCode() {
		int _code = code;
		if (_code < -500) {
			_code = 0;
		    if (!TextUtils.isEmpty(label)) {
	    		_code = ((int) label.charAt(0));
		    }
	    }
		return _code;
	}

    /**
     * The returned Rect is reused and overwritten on every call, so callers holding it see later
     * changes to x, y, width or height.
     */
    public Rect getBounds() {
        if (cachedBounds == null) {
            cachedBounds = new Rect();                      
        }
        cachedBounds.left = (int) x;
        cachedBounds.top = (int) y;
        cachedBounds.right = (int) (x + width);
        cachedBounds.bottom = (int) (y + height);
        return cachedBounds;
    }

    public CharSequence getPopupText() {    
        return popupText;
    }

	public float getWidth() {
		return width;
	}

	/**
	 * Half-open test: right and bottom edges are excluded, so adjacent keys sharing an edge never
	 * both claim a point.
	 */
	public boolean containsPoint(int x, int y) {
		return ((x >= this.x) && (x < this.x + width)  && (y >= this.y) && (y < this.y + height));
	}

	/**
	 * Unlike setPopup, this marks the popup as custom.
	 */
	public void setPopupText(String text) {
		popupText = text;
		popupSet = true;
	}

	public void setPopup(String text, boolean sticky) {
		this.sticky = sticky;
		popupText = text;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * The icon state is updated only when an icon is cached; otherwise only the flag changes.
	 */
	public void setPressed(boolean down) {
		pressed = down;

        if (icon != null) {
            if (down) {
                icon.setState(pressedState);
            } else {
                icon.setState(wildCardState);
            }
        }
    }

	public Key(Resources res, XmlPullParser parser) {
		TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser),
                StyleableIds.KEY_ATTRS);

		label = a.getString(4);
		popupText = a.getString(10);
		repeatable = a.getBoolean(7, false);
		sticky = a.getBoolean(9, false);
        special = a.getBoolean(8, false);
		iconResId = a.getResourceId(1, -1);
        code = a.getInt(5, -100000);
        scale = a.getFloat(11, 1.0f);

        String morePopupKeys = a.getString(0);
        String popupKeys = a.getString(6);
        StringBuilder sb = new StringBuilder();
        // The two neighbor attributes are joined with commas, the one at index 6 first, and parsed
        // as one list; neighbors stays null when both are absent or empty.
        if (popupKeys != null) sb.append(popupKeys);
        if (morePopupKeys != null) {
            if (sb.length() > 0) sb.append(",");
            sb.append(morePopupKeys);
        }
        if (sb.length() > 0) {
            neighbors = KeyboardLayout.createWordRow(
                    sb.toString().split(","), null).keys;
        }
        // The TypedArray must be recycled after reading and must not be used afterwards.
        a.recycle();
	}
	
	public Key() {
        // empty constructor
	}

    /**
     * Returns a string representation of the key.
     */
	@Override
	public String toString() {
		return "AKey{ Character=" + label + " isPressed=" + pressed + "}";
	}

	public int getPopupLength() {
    	if (popupText != null) {
    		return popupText.length();
    	}
		return 0;
	}

	/**
	 * Paths are cleared before being dropped, so other holders of the same Path objects see them
	 * emptied.
	 */
	public void reset() {
        clearPaths();
        path = null;
        previewPath = null;
    }

    public void setLabel(String newLabel) {
        label = newLabel;
    }

    public void setCode(int newCode) {
        code = newCode;
    }

    public void setSticky(boolean newSticky) {
        sticky = newSticky;
    }

    /** Marks a special (function) key. */
    public void setSpecial(boolean special) {
        this.special = special;
    }

    public void setIconResId(int resId) {
        iconResId = resId;
    }

    public void setNeighbors(Key[] keys) {
        neighbors = keys;
    }

    public void setVisible(boolean newVisible) {
        visible = newVisible;
    }

    public void setSequenceCode(int newCode) {
        sequenceCode = newCode;
    }

    public void setLabelResId(int resId) {
        labelResId = resId;
    }

    public void setGapX(float gap) {
        gapX = gap;
    }

    public void setGapY(float gap) {
        gapY = gap;
    }
}
