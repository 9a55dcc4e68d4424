package com.raltetra.fyngeez.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.inputmethod.EditorInfo;

import androidx.preference.PreferenceManager;

import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.KeyboardSizePreference;
import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.layout.KeyboardInflater;
import com.raltetra.fyngeez.layout.LayoutPlaceholder;
import com.raltetra.fyngeez.listener.KeyboardActionListener;
import com.raltetra.fyngeez.utils.FontStyles;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A keyboard instance which contains one or more rows and the methods to build the
 * keyboard layout.
 */
public class KeyboardLayout {
	public final int columns = 12;
	private static int charOffset = 0;

	public enum KeyFamily {
		FAMILY_INCREMENTAL,
		FAMILY_USER_DEFINED,
		FAMILY_TYPE_NONE,
	}
	private int pendingIndex = 0;
	public KeyboardMetrics metrics;
	private KeyboardActionListener actionListener;
	private KeyboardViewBase.GeezKeyListener keyListener;
	private LayoutPlaceholder placeholder;
	public String lastLabel;
	public Key lastKey;
	// cache of all keys
	private Key[] allKeys;
	private KeyboardRow miniRow;
	// keys that are system/plugin owned
	private Key shiftKey;
	private Key spaceKey;
	private Key commaKey;
	private Key periodKey;
	private Key actionKey;
	private List<Integer> extraCodes; // like 44 ','
	public boolean laidOut = false;
	public boolean initialized = false;
	private boolean special = false;
	private boolean compact = false;
	private boolean numericMode = false;
	private String keyboardName = "KEYBOARD";
	private int layoutType = 401;
	private Locale locale = Locale.ENGLISH;
	private int halfRadius;
	private int touchRadius;
	private ArrayList<KeyboardRow> rows = new ArrayList<>(6);
	private boolean active = false;
	private boolean dirty = false;
	private int themeVariant = 0;
	private int cellWidth = 0;
	private int cellHeight = 0;
	private int[][] gridCells = null;

	/** Keys show their popup text as the main label and the label as the sub label. */
	private boolean subLabels = false;
	/** Popup characters are committed as sticky input. */
	private boolean stickyInput = false;
	/** No key previews are shown for this layout. */
	private boolean previewSuppressed = false;
	/** Swipes across letters are read as gestures instead of key slides. */
	private boolean gestureTypingEnabled = false;

	public boolean hasSubLabels() {
		return subLabels;
	}

	public boolean isStickyInput() {
		return stickyInput;
	}

	public boolean isPreviewSuppressed() {
		return previewSuppressed;
	}

	public boolean isGestureTypingEnabled() {
		return gestureTypingEnabled;
	}

	public boolean hasTextLayout() {
		// Layout types 400, 402 and 403 have no text layout; every other type does.
		return layoutType != 403 &&
		layoutType != 402 && layoutType != 400;
	}

	private List<KeyboardRow> overrideRows;

	public boolean isCompact() {
		return compact;
	}

	public boolean isNumeric() {
		return numericMode;
	}

	public boolean isSpecial() {
		return special;
	}

	public KeyboardLayout(Context context, int layoutResId, String locale, boolean empty, KeyboardMetrics metrics) {
		compact = empty;
		this.context = context;
		this.locale = new Locale(locale);
		this.metrics = metrics;
		KeyboardInflater.inflateKeyboard(context, layoutResId, this);
		resetDirty();
	}

	// Initialize from raw arrays ready for further processing or fetch
	public KeyboardLayout(String locale, boolean empty, KeyboardMetrics metrics) {
		initialized = false;
		compact = empty;
		this.locale = new Locale(locale);
		this.metrics = metrics;
		resetDirty();
	}

	protected boolean needsReload() { return false; }

	public boolean isCustom() {
		return false;
	}

	private void resetDirty() {
		dirty = false;
        resetDirtyFlag();
	}

	private Context context;

	private void layoutRow(KeyboardRow row) {
		if (row.keys == null || row.keys.length == 0)
			return;
		// In a centred row each key's width comes from its scale. The leftover space is split
		// equally on both sides, so metrics.width 1000 with three keys of width 100 and a gap of
		// 10 gives a fit width of 320 and a rowGap of 340.
		if (row.alignment == KeyboardRow.RowAlignment.ROW_ALIGNMENT_CENTER) {
			float fitWidth = 0;
			for (int j = 0; j < row.keys.length; j++) {
				Key key = row.keys[j];
				// A scale of -1 asks for an autofit width, which a centred row cannot provide. The
				// row is switched to FIT for good and laid out again.
				if (key.scale == -1f) {
					// Not possible to center-justify, convert to FIT
					row.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT;
					layoutRow(row);
					return;
				}
				key.width = metrics.keyWidth * key.scale;
				key.clearPaths();
				fitWidth += key.width;
			}
			fitWidth += (row.keys.length - 1) * metrics.horizontalGap;
			row.rowGap = (int)((metrics.viewWidth - fitWidth) / 2);
		} else if (row.alignment == KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT) {
			float alignedWidth = 0;
			Key autofit = null;
			row.rowGap = metrics.sidePadding;
			for (int j = 0; j < row.keys.length; j++) {
				Key key = row.keys[j];
				if (key.scale == -1f) {
					autofit = key;
				} else {
					key.width = metrics.keyWidth * key.scale;
					alignedWidth += key.width;
				}
			}
			// The reserved width includes the gaps between keys and the padding on both sides.
			alignedWidth += (row.keys.length - 1) * metrics.horizontalGap + metrics.edgePadding + metrics.sidePadding;

			// Only the last key with scale -1 receives the remaining width. Any earlier -1 key
			// keeps whatever width it already had.
			if (autofit != null) {
				autofit.width = metrics.viewWidth - alignedWidth;
			} else {
				float widthLeft = metrics.viewWidth - alignedWidth;
				// Without an autofit key, any spare width is shared equally among all keys. When
				// the keys overflow, nothing is shrunk.
				if (widthLeft > 0) {
					float growBy = widthLeft / row.keys.length;
					for (int i = 0; i < row.keys.length; i++)
						row.keys[i].width += growBy;
				}
			}
		} else if (row.alignment == KeyboardRow.RowAlignment.ROW_ALIGNMENT_WIDE_EXTREMES) {
			float fitWidth = 0;
			row.rowGap = metrics.sidePadding;
			// The first and last keys are not scaled. Each of them receives half of the width left
			// over after the inner keys.
			for (int j = 1; j < row.keys.length - 1; j++) {
				Key key = row.keys[j];
				key.width = metrics.keyWidth * key.scale;
				fitWidth += key.width;
			}
			fitWidth += (row.keys.length - 1) * metrics.horizontalGap + metrics.edgePadding + metrics.sidePadding;
			float expandBy = (metrics.viewWidth - fitWidth) / 2;
			if (row.keys[0] != null)
				row.keys[0].width = expandBy;
			if (row.keys[row.keys.length - 1] != null)
				row.keys[row.keys.length - 1].width = expandBy;
		} else {
			row.rowGap = metrics.sidePadding;
			for (int j = 0; j < row.keys.length; j++) {
				Key key = row.keys[j];
				// Any other alignment that meets an autofit key is converted to FIT and laid out
				// again.
				if (key.scale == -1f && row.alignment != KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT) {
					row.alignment = KeyboardRow.RowAlignment.ROW_ALIGNMENT_FIT;
					layoutRow(row);
					return;
				}
				key.width = metrics.keyWidth * key.scale;
				key.clearPaths();
			}
		}
	}

	public static KeyboardRow createRow(CharSequence keyString, CharSequence popupString, boolean special) {
		return createStyledRow(keyString, popupString, special, KeyboardRow.RowType.ROW_TYPE_NORMAL, false);
	}

	/**
	 * Create a keyboard row with one key per character. Ethiopic characters
	 * are shifted by the given offset.
	 * 
	 * @param stylizedKeys
	 *            CharSequence containing a list of characters to create the row
	 *            for.
	 * @param stylizedPopups
	 *            CharSequence containing one popup character per key; a space
	 *            means no popup.
	 */
	public static KeyboardRow createShiftedRow(CharSequence stylizedKeys,
			CharSequence stylizedPopups, boolean special, KeyboardRow.RowType rowType, int offset) {
		KeyboardRow ks = new KeyboardRow(rowType);
		Key[] keyArray = new Key[stylizedKeys.length()];
		for (int j = 0; j < stylizedKeys.length(); j++) {
			Key k = new Key();
			char keyChar = stylizedKeys.charAt(j);
			// This variant shifts by the offset argument and leaves the shared charOffset
			// untouched.
			if (keyChar >= 0x1200 && keyChar < 0x136a) {
				keyChar += offset;
				k.label = "" + (char)(keyChar);
			} else {
				k.label = "" + (char)(keyChar);
			}
			k.special = special; // entire row is special
			// A space in the popup string means the key has no popup. Keys beyond the end of the
			// popup string keep their popupText unchanged.
			if (stylizedPopups != null && j < stylizedPopups.length()) {
				if (stylizedPopups.charAt(j) != ' ')
					k.popupText = "" + stylizedPopups.charAt(j);
				else k.popupText = "";
			}
			keyArray[j] = k;
		}
		ks.setKeys(keyArray);
		return ks;
	}


	/**
	 * Create a keyboard row with one key per character. Ethiopic characters
	 * are shifted by the current character offset; other characters are mapped
	 * through the default font style unless system fonts are requested.
	 * 
	 * @param stylizedKeys
	 *            CharSequence containing a list of characters to create the row
	 *            for.
	 * @param stylizedPopups
	 *            CharSequence containing one popup character per key; a space
	 *            means no popup.
	 */
	public static KeyboardRow createStyledRow(CharSequence stylizedKeys,
			CharSequence stylizedPopups, boolean special, KeyboardRow.RowType rowType, boolean useSystemFonts) {
		FontStyles.getInstance();
		KeyboardRow ks = new KeyboardRow(rowType);
		Key[] keyArray = new Key[stylizedKeys.length()];
		for (int j = 0; j < stylizedKeys.length(); j++) {
			Key k = new Key();
			char keyChar = stylizedKeys.charAt(j);

			// Characters in the range 0x1200 to 0x1369 are shifted by the static charOffset, with
			// 0x1369 itself excluded. Because charOffset is static, the shift applies to every row
			// built afterwards by any layout.
			if (keyChar >= 0x1200 && keyChar < 0x136a && keyChar != 0x1369) {
				keyChar += charOffset;
				k.label = "" + (char)(keyChar);
			} else if (FontStyles.defaultStyle != null && !useSystemFonts) {
				k.label = FontStyles.defaultStyle.lookupCodePoint(keyChar);
                k.enabled = true;
			} else {
				k.label = "" + (char)(keyChar);
			}
			k.special = special; // entire row is special
			if (stylizedPopups != null && j < stylizedPopups.length()) {
				if (stylizedPopups.charAt(j) != ' ')
					k.popupText = "" + stylizedPopups.charAt(j);
				else k.popupText = "";
			}
			keyArray[j] = k;
		}
		ks.setKeys(keyArray);
		return ks;
	}

	protected void clearRows() {
		rows.clear();
	}

	public static KeyboardRow createKeyRow(List<String> stylizedKeys, CharSequence stylizedPopups, boolean special, KeyboardRow.RowType rowType) {
		KeyboardRow ks = new KeyboardRow(rowType);
		Key[] keyArray = new Key[stylizedKeys.size()];
		for (int j = 0; j < stylizedKeys.size(); j++) {
			Key k = new Key();
			k.label = stylizedKeys.get(j);
			k.enabled = true;
			k.special = special; // entire row is special
			if (stylizedPopups != null && j < stylizedPopups.length()) {
				if (stylizedPopups.charAt(j) != ' ')
					k.popupText = "" + stylizedPopups.charAt(j);
				else k.popupText = "";
			}
			keyArray[j] = k;
		}
		ks.setKeys(keyArray);
		return ks;
	}

	public static KeyboardRow createWordRow(String[] wordset, CharSequence stylizedPopups) {
		KeyboardRow ks = new KeyboardRow(KeyboardRow.RowType.ROW_TYPE_NORMAL);
		Key[] keyArray = new Key[wordset.length];
		for (int j = 0; j < wordset.length; j++) {
			Key k = new Key();
			k.label = "" + wordset[j];
            k.enabled = true;
            k.special = false;
			if (stylizedPopups != null && j < stylizedPopups.length()) {
				if (stylizedPopups.charAt(j) != ' ')
					k.popupText = "" + stylizedPopups.charAt(j);
				else k.popupText = "";
			}
			keyArray[j] = k;
		}
		ks.setKeys(keyArray);
		return ks;
	}

	// Creates a row without character shifting or font mapping
	public KeyboardRow createPlainRow(CharSequence keyString,
									  CharSequence popupString, boolean special, KeyboardRow.RowType rowType) {
		KeyboardRow ks = new KeyboardRow(rowType);
		Key[] keyArray = new Key[keyString.length()];
		for (int j = 0; j < keyString.length(); j++) {
			Key k = new Key();
			k.label = "" + keyString.charAt(j);
			k.special = special; // entire row is special
			if (popupString != null && j < popupString.length()) {
				if (popupString.charAt(j) != ' ')
					k.popupText = "" + popupString.charAt(j);
				else k.popupText = "";
			}
			keyArray[j] = k;
		}
		ks.setKeys(keyArray);
		return ks;
	}

	public static KeyboardRow createOffsetRow(CharSequence keyString, CharSequence popupString, int offset) {
		return createShiftedRow(keyString, popupString, false, KeyboardRow.RowType.ROW_TYPE_NORMAL, offset);
	}

	/**
	 * Assign key positions and heights from the laid-out rows.
	 */
	private void assignPositions(ArrayList<KeyboardRow> rows) {
		float topY = metrics.keyGap;
		float afterY = 0;
		float defaultWidth = metrics.horizontalGap;
		for (int i = 0; i < rows.size(); i++) {
			KeyboardRow row = rows.get(i);
			Key[] keys = row.keys;
			if (keys == null)
				continue;
			float fx = row.rowGap;
			float dx = 0;
			float rowHeight = metrics.rowHeight;
			if (row.rowType == KeyboardRow.RowType.ROW_TYPE_MINI) {
				rowHeight = metrics.miniRowHeight;
			}
			// The row's top is the top padding, plus rowSpacing per preceding row, plus the
			// heights of all preceding rows.
			float fy = (i * metrics.verticalGap) + topY + afterY;

			for (int j = 0; j < keys.length; j++) {
				Key key = keys[j];
				// Position uses the full widths of the earlier keys, plus one horizontal gap per
				// key, plus this key's gapY offset. Widths are reduced by the per-key gaps only
				// after dx advances, so those gaps never shift the keys that follow.
				key.x = (j * defaultWidth) + fx + dx + key.gapY;
				key.y = fy;
				dx += key.width;
				key.height = rowHeight;
				// Per-key gaps (on top of usual default gaps between keys)
				key.width -= key.gapX;
				key.width -= key.gapY;
			}
			afterY += rowHeight;
		}
	}

	private void clearKeyCache() {
		allKeys = null;
	}

	public static KeyboardLayout create(ArrayList<KeyboardRow> keys,
										Locale locale, KeyboardMetrics keyboardMetrics) {
		KeyboardLayout newLayout = new KeyboardLayout(locale.getLanguage(), true, keyboardMetrics);
		newLayout.setLocale(locale);
		newLayout.setRowsAndBuild(keys);
		return newLayout;
	}

	private KeyboardMetrics createMetrics() {
		int widthHint = FynGeezApp.getInstance().getResources().getDisplayMetrics().widthPixels;
		float scale = KeyboardSizePreference.sizeToScale(
				PreferenceManager.getDefaultSharedPreferences(FynGeezApp.getInstance()).
				getInt("keyboard_size_20.6.0", 30),
				FynGeezApp.getInstance().getResources().getInteger(R.integer.keyboard_size_variable_max));
		int heightHint = KeyboardViewBase.getScaledKeyboardHeight(FynGeezApp.getInstance().getResources(), scale);
		if (compact) {
			// Compact layouts are 15% taller, truncated to an int. For example, a height of 600
			// becomes 690.
			heightHint *= 1.15;
		}
		KeyboardMetrics newMetrics = new KeyboardMetrics(widthHint, heightHint, FynGeezApp.getInstance().getSkin());
		newMetrics.sizeRatio = scale;
		return newMetrics;
	}

	public static String getLocaleName(Locale locale) {
		String namePart = locale.getDisplayName(locale);
		// The display name for Oromo is replaced with "Afaan Oromoo"; all other names pass
		// through.
		if ("Oromoo".equals(namePart))
			namePart = "Afaan Oromoo";
		return namePart;
	}

	private void relayout() {
		ArrayList<KeyboardRow> rows = this.rows;
		if (rows == null || rows.size() == 0)
			return;
		for (int i = 0; i < rows.size(); i++) {
			KeyboardRow row = rows.get(i);
			layoutRow(row);
		}
		// Widths must be final before positions are assigned, and positions must be final before
		// the hit grid is built from them.
		assignPositions(rows);
		buildGrid(metrics.viewWidth, metrics.viewHeight, metrics.touchAreaSize);
		laidOut = true;
		notifyChanged();
	}

	public void dispatchKey(Key key, int[] nearby, boolean sticky, float touchX, float touchY) {
		if(placeholder != null) {
            throw null;
		}
		if (keyListener != null && key != null) {
			// An enabled key whose label has more than one character is committed as text,
			// followed by onKeyUp2(0). Every other key is sent as its code.
			if (key.enabled &&
					key.label != null && key.label.length() > 1) {
				keyListener.onTextCommit(key.label);
				keyListener.onKeyUp2(0);
			} else {
				keyListener.onSwipeMove(key.getCode(), nearby, (int)touchX, (int)touchY, sticky);
			}
		}
	}


    /**
     * Notifies the action listener that the layout changed.
     */
	public void notifyChanged() {
		if (actionListener != null)
			actionListener.refreshLayout();
	}

    public void resetDirtyFlag() {
		dirty = false;
    }

    public void build() {
		// Code-built layouts make their rows on the first build (and again after reset).
		if (!initialized) {
			initialized = true;
			onShow();
		}
		// A leading mini row is moved out to miniRow unless the layout is compact, so it takes no
		// part in layout. Each call removes a leading mini row if one is present.
		if(!compact) {
			if (rows != null && rows.size() > 0 && rows.get(0).rowType == KeyboardRow.RowType.ROW_TYPE_MINI) {
				miniRow = rows.remove(0);
			}
		}
		rebuildKeys();
		if (metrics == null) {
			metrics = createMetrics();
		}
		// Metrics are set up before relayout because layoutRow and buildGrid read the width, gaps
		// and threshold from them.
		metrics.computeLayout(this, metrics.skin, metrics.viewWidth, metrics.viewHeight);
		relayout();
	}

	public void reset() {
		// The key cache is dropped first so that a later getKeys() rebuilds from the rows as they
		// are after clearing.
		clearKeyCache();
		resetKeys();
		clearRows();
		resetDirty();
		overrideRows = null;
		dirty = false;
		initialized = false;
		notifyChanged();
	}

	public void clearOverrides() {
		dirty = false;
		overrideRows = null;
	}

	public boolean hasOverrides() {
		return overrideRows != null || dirty;
	}

	public void setExtraCodes(List<Integer> extras) {
		extraCodes = extras;
	}

	public void setRowsAndBuild(ArrayList<KeyboardRow> rows) {
		this.rows = rows;
		rebuildKeys();
		build();
		onRowsReady();
	}

	public void setCommaKey(Key comma) {
		commaKey = comma;
	}

	public void setPeriodKey(Key period) {
		periodKey = period;
	}

	public void setCompact(boolean newCompact) {
		if (newCompact == this.compact)
			return;
		this.compact = newCompact;
		reset();
	}

	protected int getRowCount() {
		return rows.size();
	}

	@Deprecated
	public void addRow(KeyboardRow newRow) {
		rows.add(newRow);
	}

	private void updateSpaceKey() {
		if(spaceKey == null) {
			return;
		}
		// The space key always gets code 32, sticky set and an empty label, whatever it was
		// configured with. The locale name becomes its secondary label.
		if (getLocale() != null) {
			spaceKey.hintText = getLocaleName(getLocale());
		}
		spaceKey.sticky = true;
		spaceKey.popupText = "Example Keyboard";
		spaceKey.code = 32;
		spaceKey.iconResId = -1;
		spaceKey.label = "";
		spaceKey.setPressed(false);
	}

	public void setActionKey(Key action) {
		actionKey = action;
	}

	public void setNumeric(boolean numeric) {
		numericMode = numeric;
	}

	public void applyEditorInfo(Resources res, EditorInfo ei) {
		if (actionKey != null) {
			// IME_FLAG_NO_ENTER_ACTION is part of the mask, so when that flag is set no action
			// case matches and the return icon is used.
			switch (ei.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
				case EditorInfo.IME_ACTION_GO:
					actionKey.iconResId = R.drawable.action_go;
					break;
				case EditorInfo.IME_ACTION_NEXT:
					actionKey.iconResId = R.drawable.ic_action_next;
					break;
				case EditorInfo.IME_ACTION_SEARCH:
					actionKey.iconResId = R.drawable.sym_keyboard_search;
					break;
				case EditorInfo.IME_ACTION_SEND:
					actionKey.iconResId = R.drawable.ic_action_send;
					break;
				case EditorInfo.IME_ACTION_DONE:
					actionKey.iconResId = R.drawable.ic_done;
					break;
				default:
					actionKey.iconResId = R.drawable.sym_keyboard_return;
					break;
			}
			actionKey.enabled = false;
		}
		if (periodKey != null) {
			periodKey.iconResId = -1;
			switch (ei.inputType & EditorInfo.TYPE_MASK_VARIATION) {
				case EditorInfo.TYPE_TEXT_VARIATION_URI:
					periodKey.label = ".";
					periodKey.enabled = false;
					periodKey.setScale(1f);
					periodKey.neighbors = createWordRow(domainSuffixes, null).keys;
					break;
				case EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
				case EditorInfo.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
					periodKey.label = ".";
					periodKey.enabled = true;
					periodKey.setScale(1f);
					periodKey.neighbors = createWordRow(domainSuffixes, null).keys;
					break;
				default:
					periodKey.label = ".";
					periodKey.enabled = false;
					periodKey.setScale(1f);
					// The popup at index 1 is given code -42 and an emoticon icon, so the popup
					// string must keep at least two characters.
					periodKey.neighbors = createRow("?*;:'\"@&#!()", null, false).keys;
					periodKey.neighbors[1].code = -42;
					periodKey.neighbors[1].iconResId = R.drawable.ic_smile_emoticon;
			}
		}
		if (commaKey != null) {
			switch (ei.inputType & EditorInfo.TYPE_MASK_VARIATION) {
			case EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
			case EditorInfo.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
				commaKey.label = "@";
				break;
			case EditorInfo.TYPE_TEXT_VARIATION_URI:
				commaKey.label = "/";
				break;
			default:
				commaKey.label = ",";
			}
		}
		updateSpaceKey();
		if (actionListener != null) {
			if (commaKey != null)
				actionListener.onRowChanged(commaKey.row);
			if (periodKey != null)
				actionListener.onRowChanged(periodKey.row);
			if (actionKey != null)
				actionListener.invalidateKey(actionKey);
		}
	}

	private final String[] domainSuffixes = {
			".com", ".net", ".org", ".edu", ".gov", ".et", ".co", ".info", ".biz", ".tv" };

	public void resetKeys() {
		for (int i = 0; i < rows.size(); i++) {
			KeyboardRow row = rows.get(i);
			if (row.keys == null)
				continue;
			for (Key item : row.keys)
				item.reset();
		}
	}

	public void setLayoutType(int newType) {
		layoutType = newType;
	}

	public void buildGrid(int width, int height, int hitThreshold) {
		// On a zero size or a zero threshold the previous gridCells stay in place. getKeysAt
		// retries the build while the grid is still missing.
		if (width == 0 || height == 0 || hitThreshold == 0) {
			return;
		}
		// Keys are indexed in a fixed 10x5 grid of cells
		cellWidth = (width + 10 - 1) / 10;
		cellHeight = (height + 5 - 1) / 5;
		int[][] grid = new int[50][];
		Key[] myKeys = getKeys();
		int[] indices = new int[myKeys.length];
		int gridWidth = cellWidth * 10;
		int gridHeight = cellHeight * 5;
		int x;
		int y;
		int keyCount = myKeys.length;
		int count;
		for (x = 0; x < gridWidth; x += cellWidth) {
			for (y = 0; y < gridHeight; y += cellHeight) {
				count = 0;
				for (int j = 0; j < keyCount; j++) {
					Key k = myKeys[j];
					// A key is listed in a cell when any of the cell's four corners lies within
					// hitThreshold of the key, measured as squared distance. A key can therefore
					// appear in several cells, and within each cell the indices follow getKeys()
					// order.
					if (k.squaredDistanceTo(x, y) < hitThreshold
							|| k.squaredDistanceTo(x + cellWidth - 1, y) < hitThreshold
							|| k.squaredDistanceTo(x + cellWidth - 1, y + cellHeight - 1) < hitThreshold
							|| k.squaredDistanceTo(x, y + cellHeight - 1) < hitThreshold) {
						indices[count++] = j;
					}
				}
				// The scratch array is trimmed to the hit count. A cell with no nearby keys gets a
				// zero-length array rather than null.
				int[] cell = new int[count];
				System.arraycopy(indices, 0, cell, 0, count);
				// Cells are stored row-major, ten per row, so the index is row * 10 + column and
				// the highest index is 49.
				grid[(y / cellHeight) * 10 + (x / cellWidth)] = cell;
			}
		}
		gridCells = grid;
	}

	public void setThemeVariant(int newTheme) {
		themeVariant = newTheme;
	}

	public void setLocale(Locale loc) {
		// The space key is refreshed so its secondary label follows the new locale.
		locale = loc;
		if (spaceKey != null)
			setSpaceKey(spaceKey);
	}

	protected boolean isFlagged() {
		return this.flagged;
	}

	public void setCharOffset(int offset) {
		// This changes the offset for all instances and clears only this layout's rows, so the
		// rows must be created again afterwards.
		charOffset = offset;
		clearRows();
		initialized = false;
		resetDirty();
		notifyChanged();
	}

	private boolean flagged = false;

	public void setFlagged(boolean newFlagged) {
		flagged = newFlagged;
	}

	public void setName(String myName) {
		keyboardName = myName;
	}

	public String getName() {
		return keyboardName;
	}

	public ArrayList<KeyboardRow> getRows() {
		return rows;
	}

	public KeyboardViewBase.GeezKeyListener getKeyListener() {
		return keyListener;
	}

	public void setKeyListener(KeyboardViewBase.GeezKeyListener listener) {
		keyListener = listener;
	}

	public void setActionListener(KeyboardActionListener toActivity) {
		actionListener = toActivity;
	}

	public Key[] getKeys() {
		// An empty key array is rebuilt on every call, for example while there are no rows.
		if(allKeys == null || allKeys.length==0)
			rebuildKeys();
		return allKeys;
	}

	public void rebuildKeys() {
		int keyCount = 0;
		for (KeyboardRow r : rows) {
			if (r.keys == null)
				continue;
			keyCount += r.keys.length;
		}
		// Create truncated array of keys
		if(allKeys == null || allKeys.length != keyCount)
			allKeys = new Key[keyCount];
		int next = 0;
		for (KeyboardRow r : rows) {
			if (r.keys == null)
				continue;
			for (Key k : r.keys)
				allKeys[next++] = k;
		}
	}

	public KeyboardRow getRow(int index) {
		// The index must not be negative, since rows.get would throw. An index past the end
		// returns null.
		if (rows.size() > index)
			return rows.get(index);
		return null;
	}

	public void applySkin(Skin mySkin) {
		if(metrics != null) {
			metrics.refreshLayout(this, mySkin);
			build();
			notifyChanged();
		}
	}

	public void updateShiftIcon(boolean shifted, boolean capsLocked) {
		// Set the shift key image state
		if(shiftKey != null) {
			if (shifted || capsLocked) {
				shiftKey.iconResId = R.drawable.sym_keyboard_shift_on;
			} else {
				shiftKey.iconResId = R.drawable.sym_keyboard_shift;
			}
		}
	}

	public KeyboardActionListener getActionListener() {
		return actionListener;
	}

	public Key getShiftKey() {
		return shiftKey;
	}

	public int getCharOffset() {
		return charOffset;
	}

	public void setShiftKey(Key key) {
		shiftKey = key;
	}

	public int getLayoutType() {
		return layoutType;
	}

	public void setTouchRadius(float keySize) {
		// The size is squared to match the squared distances used for hit testing. For example, 9
		// gives 81, so halfRadius is 40 and touchRadius is 80, always an even number.
		keySize *= keySize;
		halfRadius = (int)keySize / 2;
		touchRadius = halfRadius * 2;
	}

	public int getThemeVariant() {
		return themeVariant;
	}

	public void setSpaceKey(Key newKey) {
		if(newKey == null)
			return;
		spaceKey = newKey;
		updateSpaceKey();
	}

	public Key getSpaceKey() {
		return spaceKey;
	}

	public Locale getLocale() {
		return locale;
	}

	public int[] getKeysAt(int x, int y) {
		if(gridCells == null || cellHeight == 0)
			buildGrid(metrics.viewWidth, metrics.viewHeight, metrics.touchAreaSize);
		if (0 <= x && x < metrics.viewWidth && 0 <= y && y < metrics.viewHeight) {
			// Because ten cells cover at least the full width, an x inside the width always maps
			// to a column from 0 to 9.
			int gridX = x / cellWidth;
			int gridY = y / cellHeight;
			int idx = gridY * 10 + gridX;
			if (idx < 50)
				return gridCells[idx];
		}
		// Points outside the keyboard, or outside the grid, get a fresh empty array and never
		// null.
		return new int[0];
	}

	/** Called for a tapped key while overrides are active; returns true if the key was consumed. */
	protected boolean handleSpecialKey(Key key, boolean isHighlighted, float touchX, float touchY, int[] touchNearCodes) {
		FynGeezApp.getInstance().showAdIfReady();
		return false;
	}

    /**
     * Replaces the rows with the given override rows, or refreshes the reload flag when none are given.
     */
	public void setOverrideRows(List<KeyboardRow> newRows, LayoutPlaceholder placeholder) {
		if(newRows != null) {
			// The override rows are copied into the existing rows list, so callers holding that
			// list see the change. The placeholder argument is not stored.
			rows.clear();
			rows.addAll(newRows);
			overrideRows = newRows;
		} else {
			dirty = needsReload();
		}
    }

	public void onKeyTap(Key key, boolean isHighlighted, float touchX, float touchY, int[] touchNearCodes) {
		// Code -46 (the Cancel or back key of a menu) closes the menu and returns, before lastKey is recorded.
		if (key.code == -46) {
			closeMenu();
			return;
		}
		lastKey = key;
		if (hasOverrides()) {
			if (placeholder != null) {
				throw null;
			}
			if (handleSpecialKey(key, isHighlighted, touchX, touchY, touchNearCodes))
                return;
        }

        if (keyListener != null) {
            // An enabled key commits its label. Otherwise a key that sends its popup uses that
            // popup text, either committed whole when sticky or sent as its first character. Every
            // other key is sent as its code.
            if (key.enabled)
                keyListener.onTextCommit(key.label);
            else if (key.sendsPopup
                    && key.popupText != null && key.popupText.length() > 0) {
                if (key.sticky) {
                    keyListener.onTextCommit(key.popupText);
                } else {
                    keyListener.onSwipeMove(key.popupText.charAt(0), touchNearCodes, (int) touchX, (int) touchY, isHighlighted);
                }
			} else
				keyListener.onSwipeMove(key.getCode(), touchNearCodes, (int) touchX, (int) touchY, isHighlighted);
		}
	}

	public Key configureKey(Key key, String popup, int iconId, String label, int code) {
		key.special = true;
		// A code of -100000 leaves the key's code unchanged. An iconId of 0 or less and a null
		// label are ignored as well. Giving a popup also makes the key sticky.
		if(code != -100000)
			key.code = code;
		if(iconId > 0)
			key.iconResId = iconId;
		if(label != null)
			key.label = label;
		if(popup != null) {
			key.popupText = popup;
			key.sticky = true;
		}
    	return key;
	}

	/** Script named by an XML layout's root (KeyboardInflater). */
	private String script;
	/** Extra symbols named by an XML layout's root (KeyboardInflater). */
	public String additionalSymbols;
	/** Right-to-left layout: finishKeyboard reverses the key order of each row. */
	public boolean rtl = false;
	private boolean suggestionsDisabled = false;

	public void setScript(String newScript) {
		script = newScript;
	}

	public String getScript() {
		return script;
	}

	/** Called by KeyboardInflater when the keyboard element closes. */
	public void finishKeyboard() {
		for (KeyboardRow row : rows) {
			row.setReversed(rtl);
		}
		rebuildKeys();
	}

	/** Called by KeyboardInflater after the whole file is read: lays the XML layout out. */
	public void finishInflate() {
		initialized = true;
		rebuildKeys();
		build();
	}

	public boolean isActive() {
		return active;
	}

	public void setSuggestionsDisabled(boolean disabled) {
		suggestionsDisabled = disabled;
	}

	public boolean isSuggestionsDisabled() {
		return suggestionsDisabled;
	}

	private int predictionLevel = 0;

	/** Prediction level the input view manager hands to the layouts that take one. */
	public void setPredictionLevel(int level) {
		predictionLevel = level;
	}

	/** Whether a Ge'ez layout labels its keys with the Latin letters that type them. */
	public void setEnglishLabels(boolean english) {
		subLabels = english;
	}

	/** Drops the rows so the next build makes them again with the current labels. */
	public void refreshLabels() {
		clearRows();
		initialized = false;
		resetDirty();
		notifyChanged();
	}

	/**
	 * First-show hook: code-built layouts make their rows here. build() calls it once, and again
	 * after reset(), setCharOffset() or closeMenu().
	 */
	public void onShow() {
	}

	/** Called after setRowsAndBuild laid out new rows; a layout may change them and build() again. */
	public void onRowsReady() {
	}

	/** Menu-open hook: a layout that has a menu puts its menu rows in place and returns true. */
	protected boolean onMenuOpened() {
		return false;
	}

	/** Opens the layout's menu, if it has one; the menu then gets the taps (handleSpecialKey). */
	public boolean showMenu(Key fromKey, int[] nearCodes) {
		if (onMenuOpened()) {
			setMenuShown(true);
			notifyChanged();
			return true;
		}
		return false;
	}

	/** While a menu is shown, hasOverrides() is true and onKeyTap hands keys to handleSpecialKey. */
	public void setMenuShown(boolean shown) {
		dirty = shown;
	}

	/** Leaves a menu: drops the overrides and makes the normal rows again. */
	public void closeMenu() {
		clearOverrides();
		clearRows();
		initialized = true;
		onShow();
	}

	/** Applies a layout mode chosen in a menu; layouts read it back with getThemeVariant(). */
	public void onModeChanged(int mode) {
		setThemeVariant(mode);
		closeMenu();
	}

	/** Key height in pixels asked for by a code-built layout; 0 leaves it to the metrics. */
	private int keyHeight = 0;

	public void setKeyHeight(int height) {
		keyHeight = height;
	}

	public int getKeyHeight() {
		return keyHeight;
	}

	public boolean isLastKeyGeez() {
		return false;
	}

	public boolean isGeezPending() {
		return false;
	}
}
