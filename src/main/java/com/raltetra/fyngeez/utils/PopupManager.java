/*
 * Owns the popup views drawn over the keyboard. Key previews come from a pool of PreviewView
 * children of the placer view, are mapped to the Key that shows them, and are shown or hidden
 * through an AnimatorPair stored as each view's tag. showKeyPreview skips some keys, fetches,
 * recycles or creates a view in getPreviewView, places it and shows it. dismissKeyPreviewDelayed
 * has the handler later run dismissKeyPreview, which hides the view and returns it to the free
 * queue. Mini keyboards are placed and animated here but not pooled, and a new skin re-attaches
 * animators to every view in both queues.
 */
package com.raltetra.fyngeez.utils;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.raltetra.fyngeez.PreviewView;
import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.exception.Logger;
import com.raltetra.fyngeez.resnames.ResourceNames;
import com.raltetra.fyngeez.ui.DrawingPreviewPlacerView;
import com.raltetra.fyngeez.ui.Key;
import com.raltetra.fyngeez.ui.KeyboardGestureListener;
import com.raltetra.fyngeez.ui.MiniKeyboardView;
import com.raltetra.fyngeez.ui.PreviewParams;
import com.raltetra.fyngeez.ui.Skin;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * The popup animations for all preview popup elements are managed by this class.
 */
public class PopupManager {

    private Context mContext;
    private final ArrayList<AnimatorPair> mAnimatorPairs;
    /**
     * Views not bound to a key; dismissKeyPreview and hideAllPreviews put views back here, and
     * getPreviewView takes from the head.
     */
    private final Queue<PreviewView> mFreePreviews;
    /**
     * Views bound to a key, oldest first; once no free view is left and mMaxPreviews are active,
     * getPreviewView recycles the head.
     */
    private final Queue<PreviewView> mActivePreviews;
    private HashMap<Integer, PreviewView> mPreviewsByCode;
    /**
     * Key to its current preview; to recycle a view, getPreviewView finds its old key by a linear
     * scan of these entries.
     */
    private final Map<Key, PreviewView> mPreviewsByKey;
    private DrawingPreviewPlacerView mPlacerView;
    private float mPaddingPx;
    private DismissHandler mDismissHandler;
    /**
     * Set by showMiniKeyboard; the flip-in animator calls its onRepeat when it ends.
     */
    private KeyboardGestureListener mPreviewController;
    private String mTag = "PreViewTextTool";
    /**
     * Cap on views in use; setSinglePointerMode replaces it with 2 or 5 before filling the pool.
     */
    private int mMaxPreviews = 10;
    private Skin mSkin;

    public PopupManager(Context context, DrawingPreviewPlacerView previewPlacerView) {
        mPlacerView = previewPlacerView;
        mContext = context;

        mAnimatorPairs = new ArrayList();
        mFreePreviews = new LinkedList();
        mActivePreviews = new LinkedList();
        mPreviewsByCode = new HashMap();
        mPreviewsByKey = new HashMap();
        // Dismissals run 12 ms after they are scheduled. The pool is not filled here;
        // setSinglePointerMode or setDistinctMultitouch does that, and getPreviewView also creates
        // views on demand.
        mDismissHandler = new DismissHandler(this, 12L);

        mPaddingPx = ColorUtils.dpToPx(5.0F, mContext.getResources());

        initAllPreviews();
    }

    /**
     * The end listener hides the view with GONE, so a view played out with playHide ends invisible
     * without another call.
     */
    private Animator createDismissAnimator(final View v, int dismissAnim) {
        Animator animator = AnimatorInflater.loadAnimator(v.getContext(), dismissAnim);
        animator.setTarget(v);
        animator.setInterpolator(sPopupInterpolator);
        animator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                hidePreview(false, v);
            }
        });
        return animator;
    }

    /**
     * The start listener makes the view visible, so a view left GONE by an earlier dismissal
     * appears from the first frame.
     */
    private Animator createShowAnimator(final View v, int showAnim) {
        Animator animator = AnimatorInflater.loadAnimator(v.getContext(), showAnim);
        animator.setTarget(v);
        animator.setInterpolator(sPopupInterpolator);
        animator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                showView(v, false);
            }

            public void onAnimationEnd(Animator animation) {
            }
        });
        return animator;
    }

    /**
     * Like the show animator, but once the flip-in finishes it calls the controller from the
     * latest showMiniKeyboard call, if any.
     */
    private Animator createFlipInAnimator(final View v, int flipInAnim) {
        Animator animator = AnimatorInflater.loadAnimator(v.getContext(), flipInAnim);
        animator.setTarget(v);
        animator.setInterpolator(sPopupInterpolator);
        animator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                showView(v, false);
            }

            public void onAnimationEnd(Animator animation) {
                if (mPreviewController != null) {
                    mPreviewController.onRepeat();
                }
            }
        });
        return animator;
    }

    private void createPreviewPool() {
        PreviewView previewView;
        // Creates only the shortfall: with mMaxPreviews 5, two active and one free view, two are
        // made. A negative count creates nothing, so the pool never shrinks.
        int toCreateNum = mMaxPreviews - mActivePreviews.size() - mFreePreviews.size();
        for(int i = 0; i < toCreateNum; ++i) {
            // Each pool view gets its index as text and the placeholder key's weight, is measured
            // to 0 by 0, hidden, added to the placer and moved offscreen before joining the free
            // queue.
            Key tempKey = new Key(String.valueOf(i).charAt(0));
            tempKey.code = -1000000;
            previewView = new PreviewView(mContext);
            attachAnimations(previewView);
            previewView.setPreviewText(""+i, false, tempKey.weight, mTag);
            previewView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
            previewView.setVisibility(View.GONE);
            mPlacerView.addView(previewView);
            hidePreviewOffscreen(previewView);
            mFreePreviews.add(previewView);
        }
    }

    /**
     * getPreviewView also cancels a pending delayed dismissal for this key. A key without a view,
     * or whose view is not shown, is left as it is. Otherwise the view is hidden, unmapped from
     * its key and returned to the free pool.
     */
    private void dismissKeyPreview(boolean animate, Key key) {
        // tempOnly true means no view is allocated here; the call still cancels the key's pending
        // dismissal.
        PreviewView view = getPreviewView(key, true);
        if (view == null || !view.isShown()) {
            return;
        }
        // The view is hidden before it is unbound, then moves to the free tail and leaves the
        // active queue, so it sits in only one of the two.
        hidePreview(animate, view);
        mPreviewsByKey.remove(key);
        mFreePreviews.add(view);
        mActivePreviews.remove(view);
    }

    private void placeKeyPreview(Key key, PreviewView previewView, int keyboardBoundX, int[] kPos, int previewViewWidth, int previewViewHeight, PreviewParams params) {
        int x;
        int y;
        if(previewView == null)  {
            return;
        }
        int keyWidth = (int)key.width;

        // Centres the preview over the key, then clamps it inside the keyboard. With offset 0,
        // key.x 100, key width 60 and preview width 80, x = 100 - 10 = 90. Key.x 0 gives -10,
        // clamped to 0; with bound 320, key.x 290 and width 30, x = 265 and 265 + 80 > 320, so x
        // becomes 240.
        x = (int)((float)key.x - (float)(previewViewWidth - keyWidth) / 2.0F + IntPairs.getFirst(kPos));
        if (x < IntPairs.getFirst(kPos)) {
            x = IntPairs.getFirst(kPos);
        }

        // The right clamp runs last, so a preview wider than the keyboard is aligned to the right
        // edge and starts left of the offset.
        if (x + previewViewWidth > IntPairs.getFirst(kPos) + keyboardBoundX) {
            x = IntPairs.getFirst(kPos) + keyboardBoundX - previewViewWidth;
        }

        float previewHeight = (float) previewViewHeight;
        // yAbove puts the preview's bottom params.height above the key's top edge.
        int yAbove = (int)(key.y - previewHeight - params.height + IntPairs.getSecond(kPos));

        // Popup type 0 (the tall popup) is placed relative to the key's bottom edge. Other types
        // sit fully above the key.
        if (params.popupType == 0) {
            // Here the preview's bottom lands at key bottom + params.height + bottom padding, so
            // the preview covers the key.
            y = (int)(key.y + key.height + params.height + previewView.getPaddingBottom() - previewHeight + IntPairs.getSecond(kPos));
        } else  {
            y = yAbove;
        }

        ViewLayoutUtil.setLayoutBounds(previewView, x, y, previewViewWidth, previewViewHeight);
        // Pivot at bottom centre, so scale animations grow out of and collapse toward the key.
        previewView.setPivotX((float) previewViewWidth / 2.0F);
        previewView.setPivotY(previewHeight);
    }


    private void placeMiniKeyboard(Key key, MiniKeyboardView miniKeyboard, int keyboardBoundX, int[] kPos, boolean useLxxView, int[] outPosition, PreviewParams params) {
        if(miniKeyboard == null)  {
            return;
        }
        int placementType = 0;
        int wMini = miniKeyboard.getMeasuredWidth();
        int hMini = miniKeyboard.getMeasuredHeight();
        // Starts centred over the key. placementType records which edge forced a move (-1 left, 1
        // right, 0 none) and goes to setCenterType unless params.selected, in which case
        // params.state is used.
        int x = (int)((float)key.x - (float)(wMini - key.width) / 2.0F + IntPairs.getFirst(kPos));
        if (x < IntPairs.getFirst(kPos)) {
            // On a left overflow x comes from params.position[0]; on a right overflow the right
            // edge goes to params.position[0] + params.lineIndex. Both are clamped again below,
            // the right edge last.
            x = params.position[0] + IntPairs.getFirst(kPos);
            placementType = -1;
        }
        if (x + wMini > keyboardBoundX + IntPairs.getFirst(kPos)) {
            x = params.position[0] + params.lineIndex + IntPairs.getFirst(kPos) - wMini;
            placementType = 1;
        }
        if (x < IntPairs.getFirst(kPos)) {
            x = IntPairs.getFirst(kPos);
        }
        if (x + wMini > IntPairs.getFirst(kPos) + keyboardBoundX) {
            x = IntPairs.getFirst(kPos) + keyboardBoundX - wMini;
        }
        miniKeyboard.setKeyboardState(params.enabled);
        if (!params.selected) {
            miniKeyboard.setCenterType(placementType);
        } else {
            miniKeyboard.setCenterType(params.state);
        }

        miniKeyboard.getResources().getDimension(R.dimen.key_preview_height);
        // The mini keyboard's bottom sits on the key's top edge.
        int y = (int)((float)key.y - (float)hMini + IntPairs.getSecond(kPos));

        Logger.debugFull(mTag,"placeView: x = " + x + " y=" + y);

        // outPosition, when given, receives the final top-left corner after clamping.
        if(outPosition != null) {
            outPosition[0] = x;
            outPosition[1] = y;
        }
        ViewLayoutUtil.setLayoutBounds(miniKeyboard, x, y, wMini, hMini);

        if (useLxxView) {
            miniKeyboard.bringToFront();
        }
        miniKeyboard.setPivotX((float)wMini / 2);
        miniKeyboard.setPivotY((float)hMini);
    }

    private  void hidePreviewOffscreen(View v)  {
        // Moves the view just past the placer's left edge with a 5 px gap, keeping its size.
        ViewLayoutUtil.setLayoutBounds(v, -v.getWidth() -5, 0, v.getWidth(), v.getHeight());
    }

    private void initAllPreviews()  {
        if(mPreviewsByCode == null)  {
            return;
        }
        for(int q=0;q < mPreviewsByCode.size(); ++q)  {
            attachAnimations(mPreviewsByCode.get(q));
        }
    }

    /**
     * For every popup element there are two animators, used to show and dismiss them.
     * An element can be a Key, a MiniKeyboard and various other popup elements
     *
     * @param view the popup element that gets the animators as its tag
     */
    public void attachAnimations(View view) {
        Animator dismissAnimator;
        Animator showAnimator;
        if (view == null) {
            return;
        }
        // For an external skin, createResource runs for each view before the animators are looked
        // up. The tag is replaced only when both animators exist; otherwise the view keeps its
        // previous tag, or none.
        if(mSkin != null && mSkin.external)  {
            mSkin.createResource();
            showAnimator = mSkin.getAnimation(ResourceNames.keyPreviewShowUpAnimator);
            if(showAnimator != null) {
                showAnimator.setTarget(view);
                showAnimator.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationStart(Animator animation) {
                        showView(view, false);
                    }

                    public void onAnimationEnd(Animator animation) {
                    }
                });
            }

            dismissAnimator = mSkin.getAnimation(ResourceNames.keyPreviewDismissAnimator);
            if(dismissAnimator != null)  {
                dismissAnimator.setTarget(view);
                dismissAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        hidePreview(false, view);
                    }

                });

            }
            if(dismissAnimator != null && showAnimator != null)  {
                view.setTag(new AnimatorPair(showAnimator, dismissAnimator));
            }
        } else {
            // Without an external skin the built-in show and dismiss animators are used.
            view.setTag(new AnimatorPair(
                    createShowAnimator(view, R.animator.key_preview_show_up_lxx),
                    createDismissAnimator(view, R.animator.key_preview_dismiss_lxx)));
        }
    }

    public void attachFlipAnimations(View miniKeyboardView) {
        // Flip-out is built as a dismiss animator, so it also ends with the view GONE.
        Animator flipIn = createFlipInAnimator(miniKeyboardView, R.animator.mini_keyboard_flip_in);
        Animator flipOut = createDismissAnimator(miniKeyboardView, R.animator.mini_keyboard_flip_out);
        miniKeyboardView.setTag(new AnimatorPair(flipIn, flipOut));
    }

    /**
     * Without distinct multitouch only one pointer is tracked, so the small pool is enough.
     */
    public void setDistinctMultitouch(boolean distinct) {
        setSinglePointerMode(!distinct);
    }

    public void setSinglePointerMode(boolean singlePointer) {
        // Single pointer gets 2 views, otherwise 5, and createPreviewPool then tops the pool up to
        // that count.
        mMaxPreviews = singlePointer ? 2 : 5;
        createPreviewPool();
    }

    /**
     * Make all preview texts invisible.
     *
     * Basically make any active preview popup invisible and return them to free preview pool
     */
    public void hideAllPreviews() {
        // Every active preview goes back to the free pool and no key keeps its view. Every child
        // of the placer, not only previews, is then made invisible.
        for(PreviewView v : mActivePreviews) {
            hidePreview(false, v);
            mFreePreviews.add(v);
        }
        for (int i = 0; i < mPlacerView.getChildCount(); ++i) {
            mPlacerView.getChildAt(i).setVisibility(View.INVISIBLE);
        }

        // Free views, including the ones just moved from the active queue, are shifted offscreen
        // as well.
        for(PreviewView v : mFreePreviews) {
            hidePreviewOffscreen(v);
        }
        // Clearing only after the loops keeps the iteration over mActivePreviews from failing with
        // a concurrent modification.
        mActivePreviews.clear();
        mPreviewsByKey.clear();
    }

    public void hidePreview(boolean animate, View view) {
        if (view == null) {
            Logger.warn(mTag,"dismissKeyPreview: preview view is null");
            return;
        }
        // An animated hide returns early and the dismiss animator's end listener applies GONE
        // later. Without an AnimatorPair tag the view is hidden at once even when animate is true.
        if (animate) {
            Object tag = view.getTag();
            if (tag != null && (tag instanceof AnimatorPair)) {
                ((AnimatorPair) tag).playHide();
                return;
            }
        }
        view.setVisibility(View.GONE);
    }

    public void dismissKeyPreviewDelayed(boolean animate, Key key) {
        // Each call replaces any pending dismissal for the same key.
        mDismissHandler.scheduleDismiss(key, animate);
    }

    public PreviewView getPreviewView(Key key, boolean tempOnly)  {
        // Any lookup cancels the key's pending dismissal, so showing the key again within the
        // delay keeps its preview.
        mDismissHandler.cancelDismiss(key);
        // With tempOnly true nothing is allocated and an unmapped key gives null. Otherwise a view
        // comes from the free queue head first, then from the oldest active view once mMaxPreviews
        // are active, and only then from a new view.
        if(!mPreviewsByKey.containsKey(key) && !tempOnly) {
            PreviewView pv;
            if(!mFreePreviews.isEmpty()) {
                pv = mFreePreviews.remove();
                mPreviewsByKey.put(key, pv);
                mActivePreviews.add(pv);
            }
            else  {
                if(mActivePreviews.size()  >= mMaxPreviews)  {
                    // The recycled view is taken while still shown for its old key; it is rebound
                    // without being hidden and moved to the active tail.
                    pv = mActivePreviews.remove();
                    Key oldKey = null;
                    for(Map.Entry entry :  mPreviewsByKey.entrySet())  {
                        PreviewView view = (PreviewView) entry.getValue();
                        if(view == pv)  {
                            oldKey = (Key) entry.getKey();
                            break;
                        }
                    }
                    mPreviewsByKey.remove(oldKey);
                    mPreviewsByKey.put(key, pv);
                    mActivePreviews.add(pv);
                } else  {
                    // Unlike pool views, this one is not moved offscreen; showKeyPreview places it
                    // right after.
                    PreviewView previewView = new PreviewView(mContext);
                    attachAnimations(previewView);
                    previewView.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
                    previewView.setVisibility(View.GONE);

                    mPlacerView.addView(previewView);

                    mPreviewsByKey.put(key, previewView);
                    mActivePreviews.add(previewView);
                }
            }
        }
        return mPreviewsByKey.get(key);
    }

    public void showKeyPreview(Key key, int keyboardBoundX, int[] kPos, boolean useLxxView, int previewViewWidth, int previewViewHeight, PreviewParams params) {
        if(shouldSkipPreview(key)) {
            return;
        }
        PreviewView textView = getPreviewView(key, false);
        placeKeyPreview(key, textView, keyboardBoundX, kPos, previewViewWidth, previewViewHeight, params);
        showView(textView, useLxxView);
    }
    public void showMiniKeyboard(Key k, View miniKeyboard, int keyboardBoundX, int[] kPos, boolean useLxxView, boolean selected, int[] pos, KeyboardGestureListener previewController, PreviewParams params) {
        mPreviewController = previewController;
        // Placement sets bounds and pivot before the flip animators are attached and before
        // showView starts them.
        placeMiniKeyboard(k, (MiniKeyboardView) miniKeyboard, keyboardBoundX, kPos, useLxxView, pos, params);
        if(useLxxView)  {
            attachFlipAnimations(miniKeyboard);
        }
        showView(miniKeyboard, useLxxView);
    }

    public void refreshAnimations()  {
        // Re-attaching replaces each view's AnimatorPair tag, except where an external skin lacks
        // one of the two animators.
        for(View v : mActivePreviews)  {
            attachAnimations(v);
        }
        for(View v : mFreePreviews)  {
            attachAnimations(v);
        }
    }

    public void setSkin(Skin skin)  {
        mSkin = skin;
        refreshAnimations();
    }

    public boolean shouldSkipPreview(Key k) {
        // Null keys, codes <= 0 and code 10 get no preview.
        return k == null || k.getCode() <= 0 || isSpecialKeyCode(k.getCode());
    }

    private boolean isSpecialKeyCode(int code)  {
        return code <= 0 || code == 10;
    }

    public void showView(View view, boolean useLxxView) {
        if (view == null) {
            return;
        }
        // The view becomes visible before any animator runs; with useLxxView the stored show
        // animator then plays, otherwise nothing animates.
        view.setVisibility(View.VISIBLE);
        if (!useLxxView) {
            view.setVisibility(View.VISIBLE);
            return;
        }
        Object tag = view.getTag();
        if (tag != null && (tag instanceof AnimatorPair)) {
            ((AnimatorPair) tag).playShow();
        }
    }

    /**
     * Show and hide animators of one popup view, stored as that view's tag.
     */
    private static class AnimatorPair extends AnimatorListenerAdapter {
        private final Animator mShowAnimator;
        private final Animator mHideAnimator;
        private String mTag = "KPT";

        public AnimatorPair(Animator show, Animator hide) {
            this.mShowAnimator = show;
            this.mHideAnimator = hide;
        }

        public void playHide() {
            // The show animator is cancelled first so the two never drive the same properties at
            // once; a hide already running is not restarted.
            if (this.mShowAnimator.isRunning()) {
                this.mShowAnimator.cancel();
            }
            if (!this.mHideAnimator.isRunning()) {
                this.mHideAnimator.start();
            }
        }

        public void playShow() {
            // Android calls onAnimationEnd after cancel, so cancelling the hide briefly sets the
            // view GONE before the show animator's start listener makes it visible again.
            if (this.mHideAnimator.isRunning()) {
                this.mHideAnimator.cancel();
            }
            if (!this.mShowAnimator.isRunning()) {
                this.mShowAnimator.start();
            }
        }
    }

    private static final AccelerateInterpolator sShowInterpolator = new AccelerateInterpolator();

    
    private static final Interpolator sPopupInterpolator = new DecelerateInterpolator();

  
    private static class DismissHandler extends Handler {
        /**
         * A weak reference keeps delayed messages from holding the manager reachable; a message
         * arriving after it is collected is dropped.
         */
        private final WeakReference<PopupManager> mOwner;
        private final long mDelayMs;
        private final static int MSG_DISMISS_KEY_PREVIEW = 32648;

        public DismissHandler(PopupManager owner, long delayMs) {
            this.mDelayMs = delayMs;
            this.mOwner = new WeakReference(owner);
        }

        public void cancelDismiss(Key k) {
            // removeMessages matches this Key object itself, so only that key's dismissal is
            // cancelled.
            this.removeMessages(MSG_DISMISS_KEY_PREVIEW, k);
        }

        public void scheduleDismiss(Key k, boolean animate) {
            this.cancelDismiss(k);
            Message msg = this.obtainMessage(MSG_DISMISS_KEY_PREVIEW, k);
            // arg1 carries the animate flag; handleMessage reads any positive value as true.
            msg.arg1 = animate ? 1 : 0;
            this.sendMessageDelayed(msg, this.mDelayMs);
        }

        public void handleMessage(Message msg) {
            PopupManager owner = this.mOwner.get();
            if (owner == null) {
                return;
            }
            switch (msg.what) {
                case MSG_DISMISS_KEY_PREVIEW:
                    owner.dismissKeyPreview(msg.arg1 > 0, (Key) msg.obj);
                    break;
            }
        }
    }
}
