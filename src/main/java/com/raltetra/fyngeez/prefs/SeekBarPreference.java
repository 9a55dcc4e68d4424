/*
 * A preference row that shows a seek bar over an int range from min to max and persists the chosen
 * value. The bar itself runs from 0 to max - min, so every step between bar progress and stored
 * value adds or subtracts min. Binding wires the bar and the row's key presses back to this
 * preference. Drags outside touch tracking update the value as they happen; during a touch drag
 * the value is synced when tracking stops. Info text views, registered in a static weak map, show
 * the latest bar progress for the preference that bound them last.
 */
package com.raltetra.fyngeez.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.StyleableIds;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class SeekBarPreference extends Preference implements
        SeekBar.OnSeekBarChangeListener, View.OnKeyListener {
    /**
     * Carries value, max and min through instance state when the preference isn't persistent. The
     * parcel constructor reads the three ints in the same order writeToParcel writes them.
     */
    private static class SavedState extends BaseSavedState {
        int value;
        int max;
        int min;

        public SavedState(Parcel source) {
            super(source);
            value = source.readInt();
            max = source.readInt();
            min = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(value);
            dest.writeInt(max);
            dest.writeInt(min);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }
        /**
         * The Parcelable contract needs this creator so the framework can rebuild SavedState from
         * a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    /**
     * Keys and owners are weak, so an info view and the screen that holds it can be collected once
     * they are no longer in use. Each view maps to the preference that bound it last, so a
     * recycled view follows its newest owner.
     */
    private static final WeakHashMap<TextView, WeakReference<SeekBarPreference>> infoViewOwners = new WeakHashMap<TextView, WeakReference<SeekBarPreference>>();

    /**
     * Default range 0 to 100, used as fallbacks when readAttributes reads the styled attributes.
     */
    private int min = 0;
    private int max = 100;

    /**
     * Kept within [min, max] as they were when setValueInternal last ran.
     */
    private int value;
    private CharSequence infoText;

    private SeekBar.OnSeekBarChangeListener changeListener;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, user progress changes
     * don't update value.
     */
    private boolean tracking;
    /**
     * Copied from the bound seek bar so onKey can step the value; it stays 0 until the first bind.
     */
    private int keyIncrement;

    public SeekBarPreference(Context context) {
        this(context, null);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarPreferenceStyle);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,R.style.PrferenceSeekBarPreference);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context,attrs,defStyleAttr,defStyleRes);
    }

    private void updateInfoView(TextView infoView) {
        // Empty or null text still leaves the view visible, just showing an empty string.
        if (TextUtils.isEmpty(infoText)) {
            infoView.setVisibility(View.VISIBLE);
            infoView.setText("");
        } else {
            infoView.setText(infoText);
            infoView.setVisibility(View.VISIBLE);
        }
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Styleable indexes 1, 4 and 3 give max, min and info text. Missing ints fall back to the
        // current defaults, and a missing text gives null, which leaves infoText unchanged.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.SeekBarPreference, defStyleAttr, defStyleRes);
        setMax(a.getInt(1, max));
        setMin(a.getInt(4, min));
        setInfoText(a.getText(3));
        a.recycle();
    }

    private void setValueInternal(int value, boolean notifyProgramaticChange) {
        // Clamps before comparing, so with min 0 and max 100 a request of 130 stores 100. An
        // unchanged result does nothing. Otherwise the value is persisted, and views are rebound
        // only when the caller asks; the seek bar path passes false because the bar already shows
        // the new position.
        if (value > max)
            value = max;
        if (value < min)
            value = min;
        if (value != this.value) {
            this.value = value;
            persistInt(value);
            if (notifyProgramaticChange) {
                notifyChanged();
            }
        }
    }

    public int getValue() {
        return value;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The row itself takes no clicks; input goes to the seek bar and to onKey.
        holder.itemView.setClickable(false);

        SeekBar seekbar = (SeekBar) holder.findViewById(R.id.seekbar);
        seekbar.setOnSeekBarChangeListener(this);
        // The bar works in offsets from min: with min 10, max 50 and value 30, it gets max 40 and
        // progress 20.
        seekbar.setMax(max - min);
        seekbar.setProgress(value - min);
        seekbar.setEnabled(isEnabled());
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        { // only needed for APIs older than ICS.
            int state[] = seekbar.getDrawableState();

            Drawable thumb = SeekBarCompat.getThumb(seekbar);
            if (thumb != null)
                thumb.setState(state);
            Drawable progressDrawable = seekbar.getProgressDrawable();
            if (progressDrawable != null)
                progressDrawable.setState(state);
            Drawable indeterminateDrawable = seekbar.getIndeterminateDrawable();
            if (indeterminateDrawable != null)
                indeterminateDrawable.setState(state);
            Drawable background = seekbar.getBackground();
            if (background != null)
                background.setState(state);
        }

        // Step size in value units, because each bar step equals one value step.
        keyIncrement = seekbar.getKeyProgressIncrement();

        // Key presses on the item view are handled explicitly by onKey.
        holder.itemView.setOnKeyListener(this);

        TextView infoView = (TextView) holder.findViewById(R.id.asp_info);
        if (infoView != null) {
            // Marks this preference as the view's latest owner, so refreshInfoViews from an
            // earlier owner skips a recycled view.
            infoViewOwners.put(infoView, new WeakReference<SeekBarPreference>(this));
            updateInfoView(infoView);
        }
    }

    public void refreshInfoViews() {
        // Entries whose owner has been collected yield null and never match this.
        for (Map.Entry<TextView, WeakReference<SeekBarPreference>> entry : infoViewOwners
                .entrySet()) {
            TextView infoView = entry.getKey();
            SeekBarPreference owner = entry.getValue().get();
            if (owner == this) {
                updateInfoView(infoView);
            }
        }
    }

    public void setInfoText(CharSequence text) {
        // Refreshes views only on a real change: null to null, or text equal to the current text,
        // is a no-op.
        if ((text == null && infoText != null) || (text != null && !text.equals(infoText))) {
            infoText = text;
            refreshInfoViews();
        }
    }

    public void setMax(int max) {
        // The current value isn't re-clamped here; the new bound applies on the next set.
        if (max != this.max) {
            this.max = max;
            notifyChanged();
        }
    }

    public void setMin(int min) {
        if (min != this.min) {
            this.min = min;
            notifyChanged();
        }
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        changeListener = listener;
        refreshInfoViews();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // A default attribute that isn't set resolves to 0.
        return a.getInt(index, 0);
    }

    public void setValue(int value) {
        setValueInternal(value, true);
    }

    /**
     * Updates the preference value from the seek bar's current progress
     * without notifying a change to the bound views.
     *
     * @param seekBar The seek bar to read progress from
     */
    void syncValueFromBar(SeekBar seekBar) {
        // Progress is an offset, so it is compared with value - min. The preference change
        // listener receives the raw progress. If the listener rejects it, the bar moves back to
        // the stored value, and value stays unchanged.
        int newValue = seekBar.getProgress();
        if (newValue != value - min) {
            if (callChangeListener(newValue)) {
                setValueInternal(newValue + min, false);
            } else {
                // Restore previous value
                seekBar.setProgress(value - min);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any state not of this exact class, such as the parent state returned when the preference
        // is persistent, goes straight to the superclass.
        if (!state.getClass().equals(SavedState.class))
        {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Restore the minimum/maximum first so the value is properly constrained
        max=savedState.max;
        min = savedState.min;
        // Notifies, if the restored value differs, so bound views are rebound with the restored
        // range.
        setValueInternal(savedState.value, true);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // A persistent preference reloads its value from storage, so only the parent state is
        // saved.
        if (isPersistent())
            return superState;

        SavedState state = new SavedState(superState);
        state.value = value;
        state.max = max;
        state.min = min;
        return state;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Key-up events are not consumed; only the other actions step the value.
        if (!isEnabled() || event.getAction() == KeyEvent.ACTION_UP) {
            return false;
        }

        int keyProgressIncrement = this.keyIncrement;
        switch (keyCode) {
            // MINUS negates the step and falls through to the plus case. With step 1 and value 5
            // it sets 4, while EQUALS and PLUS set 6; setValue clamps to the range.
            case KeyEvent.KEYCODE_MINUS:
                keyProgressIncrement = -keyProgressIncrement;
            case KeyEvent.KEYCODE_EQUALS:
            case KeyEvent.KEYCODE_PLUS:
                setValue(getValue() + keyProgressIncrement);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left negates the step and RTL negates it again, so in right-to-left layouts the
                // left arrow increases the value.
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    keyProgressIncrement = -keyProgressIncrement;
                }
                // Arrow keys follow the layout direction
                if (ViewCompat.getLayoutDirection(v) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                    keyProgressIncrement = -keyProgressIncrement;
                }
                setValue(getValue() + keyProgressIncrement);
                return true;
        }
        // Other keys are passed on unhandled.
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // User changes outside a touch drag update the value at once; during a drag,
        // onStopTrackingTouch syncs the final position instead.
        if (fromUser && !tracking) {
            syncValueFromBar(seekBar);
        }
        // The info text shows the raw progress, while the external listener below receives
        // progress shifted by min.
        setInfoText("" + progress);
        if (changeListener != null) {
            changeListener.onProgressChanged(seekBar, progress + min, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
        if (changeListener != null) {
            changeListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        // Catches the final drag position, since changes made while tracking were skipped.
        if (seekBar.getProgress() != value - min) {
            syncValueFromBar(seekBar);
        }
        if (changeListener != null) {
            changeListener.onStopTrackingTouch(seekBar);
        }
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Restoring reads the persisted int, falling back to the current value; otherwise the
        // default from onGetDefaultValue is applied, clamped by setValue.
        setValue(restoreValue ? getPersistedInt(value) : (Integer) defaultValue);
    }

}
