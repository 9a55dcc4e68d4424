/*
 * Draws a horizontally scrolling strip of suggestion words for the EthiopicIME and turns taps on
 * it into picks or dictionary additions. setSuggestions copies up to 20 words, then calls
 * onDraw(null) to measure each slot and store its target x in a KeyAnimator without drawing; a
 * ValueAnimator then moves the animators and redraws. onTouchEvent stores the raw touch x, and the
 * next onDraw finds the slot under it and records pressedWord and pressedIndex; ACTION_UP, or a
 * drag above the top edge, passes them to the IME. setService must run before drawing or touches,
 * because onDraw and the pick paths call ime and setFont uses controller.
 */
package com.raltetra.fyngeez;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltetra.fyngeez.layout.InputViewManager;
import com.raltetra.fyngeez.ui.FontData;
import com.raltetra.fyngeez.ui.KeyListener;
import com.raltetra.fyngeez.utils.ColorUtils;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Locale;

public class CandidateView extends View {

    /**
     * Sentinel for touchedX, previewIndex and pressedIndex meaning no touch, no preview or no
     * pressed slot; clearSuggestions writes the same value as a literal -1.
     */
    private static final int				OUT_OF_BOUNDS = -1;

    /**
     * Static, so one font is shared by every instance; setFont replaces it.
     */
    private static FontData					font = new FontData();

    private EthiopicIME						ime;
    private final ArrayList<CharSequence>	suggestions = new ArrayList<CharSequence>();
    private boolean							showingCompletions;
    private int								touchedX;
    /**
     * Static, yet each constructor reassigns it from the suggestion_horizontal_padding dimension.
     */
    private static int						suggestionPadding;
    private Rect							backgroundPadding;
    private Paint							paint;
    private int								descent;
    private boolean							recommendedShown;
    /**
     * Chooses the recommended slot in onDraw: slot 0 when true, otherwise slot 1.
     */
    private boolean							typedWordFirst;
    private boolean							isScrolling;
    private boolean							suggestionsVisible;
    private boolean							autoScroll;
    /**
     * Minimum slot width; it is also passed as the touch slop, so a drag must pass keyWidth
     * squared before it counts as a scroll.
     */
    private final int						keyWidth;
    private final GestureDetector			gestureDetector;
    private KeyListener						candidateListener;
    private CharSequence					pressedWord;
    private int								pressedIndex;
    private InputViewManager				controller;
    private final PopupWindow				previewPopup;
    private final TextView					previewView;
    private int 							previewX;
    private int 							previewY;
    private int 							previewIndex;
    private float 							animationProgress = 1f;
    private boolean							animated = false;
    private long							animationDuration = 300;
    private int								recommendedIndex = -1;
    /**
     * Per-slot layout state; its length of 20 is also the cap on copied suggestions and the loop
     * bound in clearSuggestions.
     */
    private final KeyAnimator[]				animators = new KeyAnimator[20];
    private ValueAnimator					keyAnimation;

    private class CandidateGestureListener extends GestureDetector.SimpleOnGestureListener {
        private final int	touchSlopSquare;

        /**
         * Stored squared so onScroll can compare squared distances without a square root.
         */
        public CandidateGestureListener(int touchSlop) {
            touchSlopSquare = touchSlop * touchSlop;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false leaves the down event unconsumed, so onTouchEvent still reaches its
            // ACTION_DOWN case and invalidates.
            isScrolling = false;
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Adding e.getX() and getScrollX() gives a content x, and animators[0].initial is the
            // width of slot 0; a long press counts only inside the first slot and only while the
            // strip is scrolled less than 10 px.
            if (suggestions.size() > 0 && e.getX() + getScrollX() < animators[0].initial && getScrollX() < 10) {
                addTypedWord();
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!isScrolling) {
                int deltaX = (int) (e2.getX() - e1.getX());
                int deltaY = (int) (e2.getY() - e1.getY());
                int distance = deltaX * deltaX + deltaY * deltaY;
                // Small moves are consumed but ignored. With keyWidth 40 the slop is 1600, so a
                // drag of (30, 20) gives 900 + 400 = 1300 and does not scroll yet.
                if (distance < touchSlopSquare) {
                    return true;
                }
                isScrolling = true;
            }

            final int width = getWidth();
            isScrolling = true;
            int scrollX = getScrollX();
            scrollX += (int) distanceX;
            if (scrollX < 0) {
                scrollX = 0;
            }
            // Past the right end, the step is undone rather than clamped. With width 400,
            // contentWidth 600, scroll 180 and distanceX 30, 210 + 400 exceeds 600, so the scroll
            // stays at 180.
            if (distanceX > 0 && scrollX + width > contentWidth) {
                scrollX -= (int) distanceX;
            }
            // Setting scrollTarget too keeps animateScroll, run from onDraw, from pulling the
            // strip back.
            scrollTarget = scrollX;
            scrollTo(scrollX, getScrollY());
            // dismissPreview also clears touchedX, so no slot stays highlighted during the scroll.
            dismissPreview();
            invalidate();
            return true;
        }
    }

    /**
     * True only when both lists hold equal elements at i. It is false for a negative index, a null
     * list, or an index past the end of compareList.
     */
    private boolean sameAt(int i, List<CharSequence> list, ArrayList<CharSequence> compareList){
    	if (i < 0 || compareList == null || list == null){
    		return false;
    	}
    	if (i >= compareList.size() || i > list.size()){
    		return false;
    	}
    	return compareList.get(i).equals(list.get(i));
    }
    
    private void dismissPreview() {
        touchedX = OUT_OF_BOUNDS;
        previewIndex = OUT_OF_BOUNDS;
        previewPopup.dismiss();
    }

    /**
     * Callers reach this only with a pressed word or a non-empty list. Words shorter than two
     * characters are skipped, and the confirmation preview shows over slot 0 only when the IME
     * reports the word as added.
     */
    private void addTypedWord() {
    	CharSequence word = suggestions.get(0);
    	if (word.length() < 2){
    		return;
    	}
    	if (ime.addWordToDictionary(word.toString(), false)){
    		showPreview(0, getContext().getResources().getString(R.string.added_word));
    	}
    }
    
    private ArrayList<CharSequence>			previousSuggestions;
    private int								currentScrollX;
    private boolean							showingAddHint;

    public List<CharSequence> getSuggestions() {
        return suggestions;
    }

    public void clearSuggestions(boolean comingFromAnimation){
    	// The snapshot is what setSuggestions compares against through sameAt, so it must be taken
    	// before the list is emptied.
    	previousSuggestions = new ArrayList<CharSequence>(suggestions);
        suggestions.clear();
        touchedX = OUT_OF_BOUNDS;
        pressedWord = null;
        pressedIndex = -1;
        showingAddHint = false;

        // A width of 0 tells onDraw to measure the slot again.
        for (int i = 0; i < 20; i++){
        	animators[i].initial = 0;
        }
    }
    
    /**
     * Stops showing the add-to-dictionary hint.
     * @return true if it was showing the hint, else false. 
     */
    public boolean dismissAddToDictionaryHint(){
    	if (!showingAddHint){
    		return false;
    	}
    	clearSuggestions(false);
    	invalidate();
    	return true;
    }
    
    public boolean isShowingAddToDictionaryHint(){
    	return showingAddHint;
    }

    public CandidateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onDetachedFromWindow(){
    	super.onDetachedFromWindow();
    	keyAnimation.cancel();
    	dismissPreview();
    }

    public CandidateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        suggestionPadding = (int) getResources().getDimension(R.dimen.suggestion_horizontal_padding);

        for (int i = 0; i < 20; i++){
        	animators[i] = new KeyAnimator();
        	// Starting positions are spaced 4 paddings apart, e.g. padding 8 gives 0, 32, 64 and
        	// so on.
        	animators[i].target = suggestionPadding * 4 * i;
        	animators[i].current = suggestionPadding * 4 * i;
        }

        keyAnimation = ValueAnimator.ofFloat(0f, 1f).setDuration(animationDuration);
        keyAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame hands the shared progress, the slot index and the slot count to every
				// animator, then redraws; onDraw reads animators[i].current while animated is set.
				animationProgress = (float)animation.getAnimatedValue();
				for (int i = 0; i < animators.length; i++){
					animators[i].animate(animationProgress, i, animators.length);
				}
				invalidate();
			}
		});

        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Resources res = context.getResources();
        previewPopup = new PopupWindow(context);
        previewView = (TextView) inflate.inflate(R.layout.candidate_preview, null);
        previewPopup.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        previewPopup.setContentView(previewView);
        previewPopup.setBackgroundDrawable(null);
        previewPopup.setAnimationStyle(R.style.KeyPreviewAnimation);

        normalColor = res.getColor(R.color.candidate_normal);
        recommendedColor = res.getColor(R.color.candidate_recommended);
        otherColor = res.getColor(R.color.candidate_other);
        addToDictionaryHint = res.getString(R.string.hint_add_to_dictionary);

        paint = new Paint();
        paint.setColor(normalColor);
        paint.setAntiAlias(true);
        // Strip text uses the same size as the preview popup text.
        paint.setTextSize(previewView.getTextSize());
        paint.setStrokeWidth(0);
        paint.setTextAlign(Align.CENTER);
        
        // Cached descent feeds the baseline math in onDraw.
        descent = (int) paint.descent();
        keyWidth = (int) res.getDimension(R.dimen.candidatekey_width);

        gestureDetector = new GestureDetector(new CandidateGestureListener(keyWidth));

        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        scrollTo(0, getScrollY());
    }
    
    /**
     * contentWidth is the sum of slot widths from the last onDraw pass.
     */
    @Override
    public int computeHorizontalScrollRange() {
        return contentWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	// With a null canvas this method is only a layout pass: it fills in widths, targets and
    	// contentWidth and skips all drawing.
    	if (canvas != null) super.onDraw(canvas);
        contentWidth = 0;
        final int height = getHeight();
        
        if (backgroundPadding == null) {
            backgroundPadding = new Rect(0, 0, 0, 0);
            if (getBackground() != null) {
                getBackground().getPadding(backgroundPadding);
            }
        }
        int x = 0;

        final int scrollX = getScrollX();
        currentScrollX = scrollX;

        final Paint paint = this.paint;    
        // Vertically centred baseline. Height 100, text size 40 and descent 10 give (100 + 40 -
        // 10) / 2 = 65.
        final int y = (int) (height + paint.getTextSize() - descent) / 2;
        int left = 0;

        recommendedShown = false;

        final int count = suggestions.size();
        // x is the running content-space left edge of the slot, and it becomes that slot's target.
        for (int i = 0; i < count; i++){
            CharSequence suggestion = suggestions.get(i);
            
            // A null entry takes no width, but it still uses up its animator index.
            if (suggestion == null) continue;

        	int suggestionLength = suggestion.length();
        	// Paint is shared across slots, so its color, underline, italic skew and bold are
        	// reset before each slot.
        	paint.setColor(normalColor);
        	paint.setUnderlineText(false);
            paint.setTextSkewX(-0.25f);
            paint.setFakeBoldText(false);
            recommendedIndex = -1;

            int w = animators[i].initial;
            // Widths are measured once per list and cached. With keyWidth 80 and padding 10, text
            // 50 wide gives max(80, 70) = 80, and text 90 wide gives 110.
            if (w == 0) {
            	float textWidth = paint.measureText(suggestion, 0, suggestionLength);
            	w = Math.max(keyWidth, (int) textWidth + suggestionPadding * 2);
            	
            	animators[i].initial = w;
            }
            animators[i].target = x;

            if ((i == 1 && ! typedWordFirst) || (i == 0 && typedWordFirst)) {
                if (showingAddHint) {
                    paint.setColor(recommendedColor);
                    paint.setFakeBoldText(false);
                    paint.setTextSkewX(0);
                } else {
                	paint.setColor(recommendedColor);
                	paint.setFakeBoldText(true);
                	paint.setTextSkewX(0);
                }
                recommendedShown = true;
                recommendedIndex = i;
            } else if (i != 0 || suggestionLength == 1 && suggestions.size() > 1) {
            	paint.setColor(otherColor);
            	paint.setTextSkewX(0);
            }

            // Drawing uses the animated position, but hit testing below uses the content x, so the
            // two can differ during an animation.
            left = animated ? animators[i].current : animators[i].target;

            if (canvas != null) {
                // The touched slot gets a filled box in its text color, and the text is then drawn
                // in a contrasting color. While the hint shows only the pressed word is recorded.
                if (touchedX != OUT_OF_BOUNDS && touchedX + scrollX >= x && touchedX + scrollX < x + w){
                    if (!showingAddHint){
                        final float textSize = paint.getTextSize();
                        // Top of the box, centred on the text. Height 100, text 40 and descent 10
                        // give (100 - 40 - 20) / 2 = 20, so the box spans 20 to 80.
                        final int textTop = (int) (height - textSize - paint.descent() * 2) / 2;
                        // The float-coordinate drawRoundRect overload needs Lollipop, so older
                        // versions get a square box.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            canvas.drawRoundRect(left - (suggestionPadding / 5f), textTop, w + left + (suggestionPadding / 5f), height - textTop, suggestionPadding * 3, suggestionPadding * 3, paint);
                        }
                        else {
                            canvas.drawRect(left - (suggestionPadding / 5f), textTop, w + left + (suggestionPadding / 5f), height - textTop, paint);
                        }
                        paint.setColor(ColorUtils.getReadableTextColor(paint.getColor()));
                    }
	                // The pressed word is known only after a redraw, which is why ACTION_DOWN
	                // invalidates.
	                pressedWord = suggestion;
	                pressedIndex = i;
                }
                else if (recommendedShown && recommendedIndex == i) {
                	int textColor = paint.getColor();
                	paint.setColor(highlightColor);
                    
                    final float textSize = paint.getTextSize();
                    final int textTop = (int) (height - textSize - paint.descent() * 2) / 2;
                    
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        canvas.drawRoundRect(left, textTop, w + left, height - textTop, suggestionPadding * 3, suggestionPadding * 3, paint);
                    }
                    else {
                        canvas.drawRect(left, textTop, w + left, height - textTop, paint);
                    }
                    
                	paint.setColor(textColor);
                	paint.setStyle(Style.FILL);
                } 

                // With Align.CENTER, x is the middle of the slot.
                canvas.drawText(suggestion.toString(), left + w / 2, y, paint);
            }

            x += w;
        }
        // recommendedShown is true once a slot matched the recommended index, so normally when
        // there are two or more words, or one word with typedWordFirst.
        ime.setCandidateViewHidden(recommendedShown);
        contentWidth = x;
        // Each draw moves the scroll one step and invalidates, so redraws repeat until scrollX
        // reaches scrollTarget.
        if (scrollTarget != scrollX) {
            animateScroll();
        }
    }
    
    private int scrollTarget;
    private int contentWidth;

    /**
     * Moves 20 px per call toward scrollTarget and snaps onto it when it would pass. From 50
     * toward 85 it goes to 70, then snaps to 85 instead of 90.
     */
    private void animateScroll(){
        int scrollX = getScrollX();
    	if (scrollTarget > scrollX){
            scrollX += 20;
            if (scrollX >= scrollTarget){
            	scrollTo(scrollTarget, getScrollY());
                requestLayout();
            } 
            else {
            	scrollTo(scrollX, getScrollY());
            }
        }
        else {
        	scrollX -= 20;
            if (scrollX <= scrollTarget){
            	scrollTo(scrollTarget, getScrollY());
                requestLayout();
            } 
            else {
            	scrollTo(scrollX, getScrollY());
            }
        }
        invalidate();
    }

    private void showPreview(int i, String altText) {
        int oldIndex = previewIndex;
        previewIndex = i;

        // The popup is refreshed only when the slot changes or a replacement text is given;
        // OUT_OF_BOUNDS closes it.
        if (oldIndex != previewIndex || altText != null) {
            if (previewIndex == OUT_OF_BOUNDS) {
            	dismissPreview();
            } else {
            	CharSequence text = altText != null ? altText : suggestions.get(i);
            	previewView.setText(text);
            	previewView.setTextColor(Color.WHITE);
            	previewView.setBackgroundColor(Color.DKGRAY);
            	previewView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
            			MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            	int popupWidth = previewView.getMeasuredWidth() + previewView.getPaddingLeft() + previewView.getPaddingRight();
            	final int popupHeight = previewView.getMeasuredHeight();

            	// Centres the popup over the slot in view coordinates. Target 100, slot width 80,
            	// measured 60, left padding 5 and scroll 0 give 100 - 5 + 10 = 105.
            	previewX = animators[i].target - previewView.getPaddingLeft() - getScrollX() + ((animators[i].initial - previewView.getMeasuredWidth()) / 2);
            	// A negative y plus the view's window offset puts the popup just above the strip.
            	previewY = -popupHeight;

            	final int[] offsets = new int[2];
				getLocationInWindow(offsets);
            	// A popup that is already showing is moved and resized in place; otherwise it is
            	// sized and shown.
            	if (previewPopup.isShowing()){
            		previewPopup.update(previewX, previewY + offsets[1], popupWidth, popupHeight);
            	}
            	else {
	            	previewPopup.setWidth(popupWidth);
	            	previewPopup.setHeight(popupHeight);
	            	previewPopup.showAtLocation(this, Gravity.NO_GRAVITY, previewX, previewY + offsets[1]);
            	}

            	previewView.setVisibility(VISIBLE);
            }
        }
    }

    private CharSequence			addToDictionaryHint;
    private Locale					locale;
    private int						normalColor;
    private int						recommendedColor;
    private int						otherColor;
    /**
     * Default translucent gray; setColors derives it from the other color with alpha 30.
     */
    int highlightColor = Color.parseColor("#17333333");

    public void removeSuggestion(String word) {
    	// Removes only the first equal entry.
    	suggestions.remove(word);
    	invalidate();
    }

    /**
     * Mind the argument order: other, recommended, normal.
     */
    public void setColors(int other, int recommended, int normal) {
        normalColor = normal;
        otherColor = other;
        recommendedColor = recommended;
        highlightColor = ColorUtils.withAlpha(other, 30);
        invalidate();
    }
    
    public void setFont(FontData font){
    	CandidateView.font = font;
    	// Needs controller from setService, since it reads the keyboard from it.
    	ColorUtils.applyFont(getContext(), paint, font, controller.getKeyboardView().getKeyboard(), true);
    }

    /**
     * Only the add-to-dictionary hint text is reloaded, in the given locale; null falls back to
     * the default resources.
     */
    public void setLocale(Locale locale) {
        this.locale = locale;

    	if (getResources() == null) return;

        if (locale == null) {
        	addToDictionaryHint = getResources().getString(R.string.hint_add_to_dictionary);
        }
        else {
	        if (Build.VERSION.SDK_INT >= 17){
	        	// From API 17 a separate configuration context is used, so the shared Resources
	        	// stay untouched.
	        	Configuration conf = new Configuration(getResources().getConfiguration());
	        	conf.setLocale(locale);
	        	Context lc = getContext().createConfigurationContext(conf);
	        	addToDictionaryHint = lc.getString(R.string.hint_add_to_dictionary);
	        }
	        else {
	        	// Older versions switch the shared Resources locale for a moment and then restore
	        	// it, so other readers could see the switched locale during this call.
	        	Configuration conf = getResources().getConfiguration();
	        	Locale old = conf.locale;
	        	conf.locale = locale;
	        	getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
	        	addToDictionaryHint = getContext().getString(R.string.hint_add_to_dictionary);
	        	conf.locale = old;
	        	getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
	        }
        }
    }

    /**
     * The listener gets onKey with the suggestion count on every setSuggestions call.
     */
    public void setOnCandidateListener(KeyListener listener) {
    	candidateListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final int touchX = (int) event.getX();
        final int touchY = (int) event.getY();
        // touchedX holds the raw touch x, not a slot index. onDraw adds scrollX and tests it
        // against each slot's [x, x + w) range.
        touchedX = touchX;

        // A scroll consumed by the detector skips the switch below, so a drag never picks a word.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        switch (action) {
        	case MotionEvent.ACTION_DOWN:
        		invalidate();
        		break;
	        case MotionEvent.ACTION_MOVE:
	            // Dragging above the top edge picks the pressed word at once and clears it, so the
	            // later ACTION_UP does not pick it again.
	            if (touchY <= 0) {
	                if (pressedWord != null) {
	                    ime.pickSuggestion(pressedIndex, pressedWord);
	                	pressedWord = null;
	                	pressedIndex = -1;
	                }
	            }
	            break;
	        case MotionEvent.ACTION_UP:
	            if (!isScrolling) {
	                if (pressedWord != null) {
                        // While the hint shows, a tap adds the typed word to the dictionary and
                        // clears the strip instead of picking it.
                        if (showingAddHint){
                            addTypedWord();
                            clearSuggestions(false);
                        }
	                    else {
	                        ime.pickSuggestion(pressedIndex, pressedWord);
	                    }
	                }
	            }
	            // The pressed state is always reset on release, even after a scroll.
	            pressedWord = null;
	            pressedIndex = OUT_OF_BOUNDS;
	            dismissPreview();
	            invalidate();
	        	break;
        }

        return true;
    }

	/**
	 * When false, setSuggestions still clears the strip but adds nothing.
	 */
	public void setSuggestionsVisible(boolean visible) {
		suggestionsVisible = visible;
	}

	public void setService(EthiopicIME ethiopicIME, InputViewManager inputViewController) {
		ime = ethiopicIME;
		controller = inputViewController;
	}

	@SuppressLint("WrongCall")
	/**
	 * Explicitly call onDraw to immediately update key animators information collected in onDraw.
	 */
	public void setSuggestions(List<CharSequence> suggestions, boolean completions, boolean typedWordValid, boolean haveMinimalSuggestion, boolean canAnimate) {
		animated = canAnimate;
		if (candidateListener != null){
		        // The listener is told first with the count, or 0 for null, even when suggestions
		        // are hidden.
		        candidateListener.onKey(suggestions == null ? 0 : suggestions.size());
		}

		// Without animation any running animation is cancelled, so slots jump to their targets.
		boolean shouldReset = ! animated;
		if (shouldReset) {
			keyAnimation.cancel();
		}

		try {
	        clearSuggestions(shouldReset);
	        if (! suggestionsVisible) {
	            return;
	        }
	        if (suggestions != null) {
	        	// At most 20 words are copied, to match the animators; 25 words copy indices 0 to
	        	// 19, and an empty list copies nothing.
	        	int count = Math.min(suggestions.size(), 20);
	        	for (int i = 0; i < suggestions.size(); i++){
	        		// frozen marks a slot whose word equals the word at the same index in the
	        		// previous list.
	        		animators[i].frozen = sameAt(i, suggestions, previousSuggestions);
	        		this.suggestions.add(suggestions.get(i));
	        		count--;
	        		if (count == 0){
	        			break;
	        		}
	        	}
	        }
	        showingCompletions = completions;
	        this.typedWordFirst = typedWordValid;
	        // Scroll and target both return to 0, so onDraw starts no scroll animation.
	        scrollTo(0, getScrollY());
	        scrollTarget = 0;
	        autoScroll = haveMinimalSuggestion;
	        //update key animators by calculating new positions
	        onDraw(null);
	        // A running animation is not restarted, so it keeps its progress; in every other case
	        // the view only redraws.
	        if (animated && !keyAnimation.isStarted()) {
	        	keyAnimation.start();
	        }
	        else {
	        	invalidate();
	        }
        }
        catch (ArrayIndexOutOfBoundsException e){
        	e.printStackTrace();
        }
        catch (ConcurrentModificationException e){
    		e.printStackTrace();
        }
	}
	
	public void showAddToDictionaryHint(List<CharSequence> builder) {
		// typedWordFirst is false here, so slot 1 is the recommended one and shows without bold.
		setSuggestions(builder, false, false, false, true);
		// Set after setSuggestions, because clearSuggestions inside it resets showingAddHint to
		// false.
		showingAddHint = true;
	}

	/**
	 * Empties the strip and redraws it.
	 */
	public void clear(boolean comingFromAnimation) {
		clearSuggestions(comingFromAnimation);
		invalidate();
	}

	/**
	 * An accepted word needs no add-to-dictionary hint any more.
	 */
	public void onWordAccepted(String word) {
		// TextUtils.equals compares the text content, so the String word matches a CharSequence
		// entry with the same characters.
		if (showingAddHint && suggestions.size() > 0 && TextUtils.equals(suggestions.get(0), word)) {
			dismissAddToDictionaryHint();
		}
	}
}
