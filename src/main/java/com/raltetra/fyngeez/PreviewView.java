package com.raltetra.fyngeez;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.raltetra.fyngeez.utils.ColorUtils;

/**********
 * Preview view to display text popup over the keyboard while typing.
 */
public class PreviewView extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Computed once when the class loads, from the application's resources, and shared by every
     * instance.
     */
    public static final int arrowSpacing = dpToPx(2, FynGeezApp.getInstance().getResources()); // 2dp converted to pixels.
    public static Drawable rightArrow   = null;
    public static Drawable leftArrow    = null;
    private static float baseTextSize = 30;
    final  Rect        paddingRect    = new Rect();
    final  Rect        textBounds     = new Rect();
    float currentTextSize;
    private boolean        smallText      = false;
    private int            textStyle      = Typeface.NORMAL;
    private int            textColor      = Color.BLACK;
    private Drawable       backgroundDrawable, icon;
    private ValueAnimator  animator;
    /* Popup text for the key */
    private CharSequence   text;
    private int            popupType      = 1;
    private float          animationFactor= 0.0f;
    private float          horizontalOffset = 0.0f;
    private Typeface       typeface;

    private boolean  miniSymbolOn;

    private String subText = "";

    private TextPaint textPaint = new TextPaint();


    /****
     * Default constructor
     * @param context app context
     */
    public PreviewView(Context context) {

        this(context, null);
    }


    /******
     * Constructor
     * @param context app context
     * @param attrs attributes
     */
    public PreviewView(Context context, AttributeSet attrs) {

        super(context, attrs);

        // baseTextSize is static, so each new instance resets the size for all previews, including
        // any value set earlier through setTextSize.
        baseTextSize = getResources().getDimension(R.dimen.key_preview_text_size_large);

        this.setDrawingCacheEnabled(false);
        this.setHorizontalFadingEdgeEnabled(true);
        animator = ValueAnimator.ofFloat(0, 1.0f);
        animator.addUpdateListener(this);

        // The arrow drawables are static and loaded only by the first instance. setTextColor tints
        // these shared objects, so the last colour set applies to every preview.
        if(rightArrow == null){

            rightArrow = ContextCompat.getDrawable(context, R.drawable.ic_action_right_arrow);
            leftArrow = ContextCompat.getDrawable(context,  R.drawable.ic_action_left_arrow);

        }

    }


    /*************
     * Converts the DPs to Pixels.
     * @param dp the value in DPs to be converted into pixels.
     * @param res the resources
     * @return the number of pixels.
     */
    public static int dpToPx(float dp, Resources res)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }


    /******
     * This draws left and right arrows over the key.
     * @param canvas the canvas to draw on.
     * @param keyHeight the hight of the key being pressed.
     * @param keyWidth the with of the key.
     * @param padding the padding values.
     * @param textPaint the paint for the text.
     * @param xOffset the X offset of the drawing
     * @param yOffset the Y offset of the drawing
     * @param textWidth the text width of the char
     */
    static public void drawArrows(Canvas canvas,
                                  int keyHeight,
                                  int keyWidth,
                                  Rect padding,
                                  Paint textPaint,
                                  float xOffset,
                                  float yOffset,
                                  float textWidth)
    {

        float left = padding.left + xOffset;

        if(textWidth > 0){

            // With a positive textWidth, the arrows frame the centred text; with zero, they span
            // the whole key from xOffset.
            left += (( keyWidth  - textWidth) / 2);
        }

        float right = (textWidth > 0) ? (left + textWidth) : (xOffset + keyWidth);

        // Only rightArrow is checked, because the constructor always assigns both arrows together.
        if(rightArrow == null) return;

        // The arrows are squares with a side of textSize / 1.5, centred vertically in the key. For
        // example, textSize 30 gives a 20px side, and keyHeight 100 gives top = 40.
        float top   =  ((keyHeight - (textPaint.getTextSize() / 1.5f)) / 2) + yOffset;
        float bottom = (textPaint.getTextSize() / 1.5f) + top;

        // The right arrow ends flush at the right edge.
        rightArrow.setBounds((int) (right - (textPaint.getTextSize() / 1.5f)), (int)  top, (int)  right, (int)  bottom);
        rightArrow.draw        (canvas);

        left = left + arrowSpacing;
        // The left arrow starts arrowSpacing in from the left edge and has the same square size.
        right = (int) left + (textPaint.getTextSize() / 1.5f);

        leftArrow.setBounds ((int) left, (int) top, (int) right, (int) bottom);
        leftArrow.draw         (canvas);

    }


    /*****
     * Weather page scrolling (horizontal offset) is needed or not.
     * @return true if displaying horizontally scrolling text.
     */
    private boolean hasOffset(){

       return (horizontalOffset != 0);

    }


    /****
     * Draws the preview of text/char that is currently pressed and displays over the key-board.
     * @param canvas The canvas
     */
    public void drawPreview(Canvas canvas){

        if(canvas == null) return;

        int width  = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();


        if(width <= 0 || height <= 0) return;  // No size to draw.

        fillPadding    (paddingRect);

        canvas.save();

        if(hasOffset() )
            canvas.clipRect(getPaddingLeft() + arrowSpacing * 2 + textPaint.measureText(" \u25B9"),
                            getPaddingTop(),
                            getPaddingLeft() + width - arrowSpacing - textPaint.measureText(" \u25B9"),
                            getPaddingTop() + height);

        else
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);

         textPaint.setTypeface(typeface);

        if(smallText){
            textPaint.setTextSize(baseTextSize / 1.6f);
            textPaint.setColor(ColorUtils.dimColor(textColor));
        }
        else {
            textPaint.setColor(textColor);
            textPaint.setTextSize(baseTextSize);
        }

        textPaint.setAntiAlias(true);

        if (textStyle == Typeface.BOLD) {
            textPaint.setFakeBoldText(true);
        } else {
            textPaint.setFakeBoldText(false);
        }

        if (!TextUtils.isEmpty(text)) {

            // The size restarts from baseTextSize on every draw, so shrinking done for an earlier,
            // longer text does not carry over.
            currentTextSize = baseTextSize;

            if (smallText) {
                textPaint.setTextSize(currentTextSize /= 1.6f);
                textPaint.setColor(ColorUtils.dimColor(textColor));

            } else {
                textPaint .setColor    (textColor);
                textPaint.setTextSize(currentTextSize = baseTextSize);
            }

            textPaint.setTextSize(currentTextSize);
            // shrink the font if the text is too long
            while (textPaint.measureText(text.toString()) > width - dpToPx(4, getResources())) {

                textPaint.setTextSize(--currentTextSize);
            }

            textPaint .getTextBounds(text.toString(), 0, text.length(), textBounds);

            float left = paddingRect.left + ((width - textPaint.measureText(text.toString())) / 2) + horizontalOffset;

            // The text fades as it slides away from centre. With width 200 and offset 50: 150 /
            // 200 * 250 = 187.
            textPaint.setAlpha((int) (((width - Math.abs(horizontalOffset)) / (float) width) * 250));

            // Popup type 0 puts the baseline at 1.2 times the base size below the top. Other types
            // centre the text's bounds vertically: with height 100 and bounds 20, the baseline is
            // at top + 60.
            canvas.drawText(text
                    .toString(), left, ((popupType == 0)?paddingRect.top + (baseTextSize * 1.2f)
                    : (paddingRect.top + (height - textBounds.height()) / 2f
                    + textBounds.height())), textPaint);

            if(!TextUtils.isEmpty(subText) && (horizontalOffset != 0)){

                boolean left2Right = (horizontalOffset > 0);

                float subLeft = left;

                float length = textPaint.measureText(subText);

                // The sub text trails the main text by width / 6 on the side it is sliding away
                // from.
                if(left2Right)
                    subLeft =  left - (width / 6) -  length;

                else
                    subLeft = left + textPaint.measureText(text.toString()) + (width / 6);

                // The clamp stops the sub text at the centred position, so it comes to rest in the
                // middle instead of passing it.
                if(left2Right){

                    if(subLeft > ((width - length) / 2)) subLeft = (width - length) / 2;

                }
                else {

                    if(subLeft < ((width - length) / 2)) subLeft = (width - length) / 2;

                }

                // This inverts the main text's alpha, so the sub text fades in as the main text
                // fades out. An alpha of 187 becomes 68.
                textPaint.setAlpha(Math.abs(textPaint.getAlpha() - 255));

                canvas.drawText(subText, subLeft , ((popupType == 0)?paddingRect.top + (baseTextSize * 1.2f)
                : (paddingRect.top + (height - textBounds.height()) / 2f
                + textBounds.height())), textPaint);

            }
        }
        else
        if (this.icon != null) {

            float drawableWidth = this.icon.getIntrinsicWidth();

            float drawableHeight = this.icon.getIntrinsicHeight();

            // The icon is scaled down, never up, keeping its aspect ratio: height first, then
            // width. A 48x24 icon in a 30x20 area becomes 40x20, then 30x15.
            if (height < drawableHeight) {
                drawableWidth = drawableWidth * height / drawableHeight;
                drawableHeight = height;
            }

            if (width < drawableWidth) {
                drawableHeight = drawableHeight * width / drawableWidth;
                drawableWidth = width;
            }

            float cx = paddingRect.left + ((width - drawableWidth) / 2)  + horizontalOffset;
            // The top offset is 5% of the full view height, padding included.
            float cy = paddingRect.top  + getHeight() * 0.05f;

            this.icon.setBounds((int) cx, (int) cy, (int)(cx + drawableWidth), (int)(cy + drawableHeight));

            this.icon.draw(canvas);

        }

        if(miniSymbolOn){

            textPaint.setTextSize(baseTextSize / 1.5f);

            textPaint.setColor(textColor);

            // The ellipsis sits at the bottom-right corner, 7px in from the right edge and 2dp
            // above the bottom.
            canvas.drawText("\u2026",
                    paddingRect.left + (width - textPaint.measureText("\u2026") - 7f),
                    height - ColorUtils.dpToPx(2, getResources()),
                    textPaint);
        }

        // The clip is restored first, so the arrows can draw in the strips that were excluded from
        // the text clip.
        canvas.restore();

        // The colour is reset because small text dims it and the arrows are drawn with this paint.
        textPaint.setColor(textColor);

        if(hasOffset()) {

            drawArrows(canvas, height, width, paddingRect, textPaint, 0, 0, 0);
        }

    }



    /******
     * Fills the padding rectangle from it padding view.
     * @param padding the padding rect
     */
    public void fillPadding(Rect padding) {

         if(padding == null) padding = new Rect();  // Creat new rect

         padding.left   = getPaddingLeft();
         padding.right  = getPaddingRight();
         padding.top    = getPaddingTop();
         padding.bottom = getPaddingBottom();
    }


    /*****
     * Sets the text for the popup window.
     * @param text Text to be displayed
     * @param smallText if the text is small
     * @param xOffset the x offset
     * @param creditPopupText the subtext
     */
    public void setPreviewText(CharSequence text, boolean smallText, float xOffset, String creditPopupText) {

        this.text      = text;
        this.smallText = smallText;
        this.subText   = creditPopupText;
        horizontalOffset = xOffset;
        this.invalidate();

    }



    /*******
     * Updates the type-face with a given style.
     * @param typeface the typeface to use
     * @param style the text style
     */
    public void applyTypeface(Typeface typeface, int style) {

        this.typeface = typeface;
        this.textStyle = style;
        this.invalidate();

    }


    /***
     * Gets the texy of the preview window
     * @return the text if there is any.
     */
    public CharSequence getText() {

        return text;

    }


    /*****
     * Handles animation update
     * @param animation the animation to handle.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        // The animator runs from 0 to 1, so the offset moves from 0 up to animationFactor.
        horizontalOffset = animationFactor  * (Float) animation.getAnimatedValue();

        invalidate();

    }


    /******
     * Draws the preview on the key-board.
     * @param canvas the canvas to draw on.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if(canvas == null) return;
                
        drawPreview(canvas);

    }


    /*****
     * Do nothing.
     * @param changed if there is change.
     * @param l left boundary.
     * @param t top boundary.
     * @param r right boundary
     * @param b bottom boundary.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);

    }


    /*****
     * Sets the background to a provided resource.
     * @param resource the drawable resource.
     */
    @Override
    public void setBackgroundResource(int resource) {

        // The old background's callback is detached so it no longer refers to this view.
        if(backgroundDrawable != null)
            backgroundDrawable.setCallback(null);

        destroyDrawingCache();

        super.setBackgroundResource(resource);

        this.backgroundDrawable = getBackground();

    }


    /******
     * Sets the icon for the popup.
     * @param icon the icon to set.
     */
    public void setDrawableIcon(Drawable icon){

        // The previous icon's callback is cleared before it is replaced, for the same reason.
        if(this.icon != null){

            this.icon.setCallback(null);

            this.icon = null;

        }

        destroyDrawingCache();

        this.icon = icon;

        invalidate();



    }


    /******
     * Sets mini symbol
     * @param miniSymbol the symbol to set.
     */
    public void setMiniSymboleOn(boolean miniSymbol){

        miniSymbolOn = miniSymbol;

        invalidate();

    }


    /*******
     * Sets the popup type.
     * @param popupType the type to set.
     */
    public void setPopupType(int popupType){

        this.popupType = popupType;

    }


    /******
     * Sets the popup text color.
     * @param color the text color to set.
     */
    public void setTextColor(int color){

        // An unchanged colour skips re-tinting the shared arrows and redrawing.
        if(textColor != color){

            textColor = color;

            if(leftArrow  != null)
                leftArrow . setColorFilter(textColor,PorterDuff.Mode.SRC_IN);

            if(rightArrow != null)
                rightArrow. setColorFilter(textColor,PorterDuff.Mode.SRC_IN);

            invalidate();

        }
    }


    /***
     * Sets the base text size.
     * @param factor the text size to set.
     */
    public void setTextSize(float factor){

        baseTextSize = factor;

        // This also writes the static base size, so every instance is affected.
        textPaint.setTextSize(factor);

        invalidate();
    }


}
