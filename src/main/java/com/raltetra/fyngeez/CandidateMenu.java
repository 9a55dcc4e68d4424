/*
 * Shows a horizontal strip above the keyboard that holds either a row of icon buttons or one
 * scrolling line of candidate text. Candidates wait in a list, and only the one at index 0 is
 * shown; tapping the text runs that candidate's action, removes it and shows the next. Button taps
 * go to a weakly held keyboard listener as negative codes, or to a CandidateActionListener for the
 * layout button. The collapsed flag is stored under "pref.collapsed.candidate.btns" and, with the
 * locale, decides which buttons are visible. A WeakHandler delivers the delayed message that
 * starts the marquee.
 */
package com.raltetra.fyngeez;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;

import com.raltetra.fyngeez.campaign.Campaign;
import com.raltetra.fyngeez.resnames.ResourceNames;
import com.raltetra.fyngeez.ui.KeyboardViewBase;
import com.raltetra.fyngeez.ui.Skin;
import com.raltetra.fyngeez.utils.ColorContrast;
import com.raltetra.fyngeez.utils.ColorUtils;
import com.raltetra.fyngeez.utils.WeakHandler;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CandidateMenu extends LinearLayout {
    private int fillerId = 231748;
    private int placeholderId = 4035668;
    /**
     * These ids are compile-time constants, which lets onButtonClick use them as case labels; they
     * must stay final with literal values, and they must differ from the literal ids used in the
     * same switch.
     */
    private final int emojiButtonId = 624326911;
    private final int chevronButtonId = 2468607;
    private final int fancyFontsId = 625304847;
    private final int settingsId = 6846067;
    private final int handwritingId = 428003;
    private boolean candidateShowing = false;
    /**
     * True means the buttons are hidden and the text slot is shown, either empty or with a
     * candidate; the chevron click flips it and saves it to preferences.
     */
    private boolean collapsed = false;
    private Skin skin;
    /**
     * A queue where index 0 is the candidate on screen; addCandidate keeps at most one entry per
     * id.
     */
    List<Candidate> candidates;
    private Locale locale;
    /**
     * Held weakly so the strip does not keep the listener alive; every forwarding site checks both
     * the reference and get() for null.
     */
    WeakReference<KeyboardViewBase.GeezKeyListener> keyboardListener;
    CandidateActionListener actionListner;
    private TextView candidateText;
    private ImageButton micButton;
    private ImageButton settingsButton;
    private ImageButton themeButton;
    private ImageButton emojiButton;
    private ImageButton fancyFontsButton;
    private ImageButton handwritingButton;
    private ImageButton appPromoButton;
    private ImageButton layoutButton;
    private ImageView chevronIcon;
    private CardView cardView;
    private final Handler handler;
    private SharedPreferences prefs;

    public CandidateMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Messages are routed to getOwner(); a null message, or any what value other than the two
        // cases, is passed to the base handler.
        handler = new WeakHandler<CandidateMenu>(this) {
            @Override
            @SuppressLint("HandlerLeak")
            public void handleMessage(Message msg) {
                if (msg == null) {
                    super.handleMessage(msg);
                    return;
                }
                switch (msg.what) {
                    // remove the candidate carried by the message
                    case 6548415: {
                        // msg.obj must be a Candidate; it is removed by equality and the text is
                        // refreshed, and onVisibilityChanged cancels these messages when they
                        // carry the current head.
                        getOwner().removeCandidate((Candidate) msg.obj);
                        break;
                    }
                    // start the marquee of the candidate text
                    case 54416489: {
                        // release() sets candidateText to null, so this check keeps a marquee
                        // message that arrives late from throwing.
                        if (candidateText != null) {
                            getOwner().candidateText.setSelected(true);
                        }
                        break;
                    }
                    default:
                        super.handleMessage(msg);
                }
            }
        };

        setOrientation(LinearLayout.HORIZONTAL);

        // The list must exist before createViews, because createViews ends in updateCandidateText,
        // which reads it.
        candidates = new ArrayList<>();
        // The transition is installed before the children are added, so the first addView calls
        // already use the appearing animation.
        setupLayoutTransition();
        createViews();
        prefs = PreferenceManager.getDefaultSharedPreferences(FynGeezApp.getInstance());
        // Assigns and tests in one step; collapsed is still false while createViews runs, so this
        // call sets the first real button visibility.
        if (collapsed = prefs.getBoolean("pref.collapsed.candidate.btns", false)) {
            hideButtons();
        } else {
            showButtons();
        }
    }

    /**
     * Rebuilds all children in order: chevron card, settings, theme, handwriting, emoji, fancy
     * fonts, candidate text, layout. The promo button is only set up here, and updateAppPromo
     * appends it later. All icon buttons share one weighted 40dp LayoutParams object.
     */
    private void createViews() {
        removeAllViews();
        OnClickListener listener = this::onButtonClick;
        LinearLayout.LayoutParams candidateParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        candidateParams.weight = 1;
        LinearLayout.LayoutParams buttonsParams = new LayoutParams(ColorUtils.dpToPx(40, getResources()), ColorUtils.dpToPx(40, getResources()));
        buttonsParams.weight = 1;
        buttonsParams.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams appPromoButtonsParams = new LayoutParams(ColorUtils.dpToPx(40, getResources()), ColorUtils.dpToPx(40, getResources()));
        appPromoButtonsParams.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams chevronParams = new LayoutParams(ColorUtils.dpToPx(28, getResources()), ColorUtils.dpToPx(28, getResources()));
        chevronParams.leftMargin = ColorUtils.dpToPx(8, getResources());

        // Sets the start margin on API 17 and above, so the 8dp gap also holds in right-to-left
        // layouts; the left margin covers older versions.
        if (Build.VERSION.SDK_INT >= 17) {
            chevronParams.setMarginStart(ColorUtils.dpToPx(8, getResources()));
        }
        chevronParams.gravity = Gravity.CENTER_VERTICAL;


        cardView = new CardView(getContext());
        cardView.setCardElevation(4f);
        cardView.setClickable(true);
        cardView.setRadius(ColorUtils.dpToPx(14, getResources()));

        chevronIcon = new ImageView(getContext());
        setBg(chevronIcon);
        chevronIcon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        chevronIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        chevronIcon.setImageResource(R.drawable.ic_chevron_right_small);

        cardView.addView(chevronIcon);
        cardView.setId(chevronButtonId);
        cardView.setOnClickListener(listener);
        addView(cardView, chevronParams);

        settingsButton = new ImageButton(FynGeezApp.getInstance());
        setBg(settingsButton);
        settingsButton.setImageResource(R.drawable.ic_action_settings_small);
        settingsButton.setId(settingsId);
        settingsButton.setOnClickListener(listener);
        addView(settingsButton, buttonsParams);

        themeButton = new ImageButton(FynGeezApp.getInstance());
        setBg(themeButton);
        themeButton.setImageResource(R.drawable.ic_action_theme_small);
        themeButton.setId(2437795);
        themeButton.setOnClickListener(listener);
        addView(themeButton, buttonsParams);

        handwritingButton = new ImageButton(FynGeezApp.getInstance());
        setBg(handwritingButton);
        handwritingButton.setImageResource(R.drawable.ic_handwriting);
        handwritingButton.setId(handwritingId);
        handwritingButton.setOnClickListener(listener);
        addView(handwritingButton, buttonsParams);

        emojiButton = new ImageButton(FynGeezApp.getInstance());
        setBg(emojiButton);
        emojiButton.setImageResource(R.drawable.ic_action_emoji_small);
        emojiButton.setId(emojiButtonId);
        emojiButton.setOnClickListener(listener);
        addView(emojiButton, buttonsParams);

        fancyFontsButton = new ImageButton(FynGeezApp.getInstance());
        setBg(fancyFontsButton);
        fancyFontsButton.setImageResource(R.drawable.ic_fancy_fonts);
        fancyFontsButton.setId(fancyFontsId);
        fancyFontsButton.setOnClickListener(listener);
        addView(fancyFontsButton, buttonsParams);

        appPromoButton = new ImageButton(FynGeezApp.getInstance());
        setBg(appPromoButton);
        appPromoButton.setId(16083688);
        appPromoButton.setLayoutParams(appPromoButtonsParams);
        appPromoButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        appPromoButton.setOnClickListener(listener);

        candidateText = new TextView(FynGeezApp.getInstance());
        setBg(candidateText);
        // Hidden at first; updateCandidateText decides whether the text or the buttons show.
        candidateText.setVisibility(GONE);
        if (Build.VERSION.SDK_INT >= 23) {
            candidateText.setTextAppearance(R.style.TextAppearance_AppCompat_Small);
        } else {
            candidateText.setTextAppearance(getContext(), R.style.TextAppearance_AppCompat_Small);
        }
        candidateText.setGravity(Gravity.CENTER);
        candidateText.setText("");
        candidateText.setMaxLines(1);
        if (Build.VERSION.SDK_INT >= 21)
            candidateText.setElegantTextHeight(true);
        candidateText.setSingleLine(true);
        // A marquee only scrolls on a single-line TextView that is selected; the handler message
        // sent 1500 ms after each update sets it selected.
        candidateText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        candidateText.setClickable(true);
        candidateText.setOnClickListener(listener);
        candidateText.setId(11294174);
        addView(candidateText, candidateParams);

        layoutButton = new ImageButton(FynGeezApp.getInstance());
        setBg(layoutButton);
        layoutButton.setImageResource(R.drawable.ic_action_layout);
        layoutButton.setId(16764136);
        layoutButton.setOnClickListener(listener);
        addView(layoutButton, buttonsParams);

        candidateParams.weight = 1;
        candidateText.setLayoutParams(candidateParams);
        updateCandidateText();
    }

    /**
     * The disappearing animation slides a view 120dp left in 300 ms, and the appearing one moves
     * it in from -20dp in 60 ms with overshoot. The animators have no target, because
     * LayoutTransition sets each child as the target when it runs them.
     */
    private void setupLayoutTransition() {
        Animator disappearingAnim = ObjectAnimator.ofFloat(null, "translationX", 0f, -ColorUtils.dpToPx(120, getResources()));
        disappearingAnim.setDuration(300);
        Animator appearingAnim = ObjectAnimator.ofFloat(null, "translationX", -ColorUtils.dpToPx(20, getResources()), 0f);
        appearingAnim.setDuration(60);
        appearingAnim.setInterpolator(new OvershootInterpolator());
        LayoutTransition transition = new LayoutTransition();
        transition.setAnimator(LayoutTransition.APPEARING, appearingAnim);
        transition.setAnimator(LayoutTransition.DISAPPEARING, disappearingAnim);
        transition.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {

            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                // Resets the offset after each transition, so a view whose animation was cut short
                // is not left shifted.
                view.setTranslationX(0f);
            }
        });
        setLayoutTransition(transition);
    }

    /**
     * Reads the theme's borderless selectable background, which is a ripple on newer platforms,
     * and recycles the TypedArray only after the drawable has been taken out of it.
     */
    public static Drawable getSelectableBackground(Context context) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackgroundBorderless});
        Drawable background = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
        return background;
    }

    /**
     * Candidate does not override equals, so this removes the exact instance passed in.
     */
    private void removeCandidate(Candidate candidate) {
        if (candidates != null && candidates.size() > 0) {
            candidates.remove(candidate);
            updateCandidateText();
        }
    }

    private void hideButtons() {
        setButtonVisibility(GONE);
    }

    /**
     * Each icon maps to its own negative code, sent through onSwipeMove with null and zero
     * arguments; the layout button goes to actionListner instead. Any id not listed here, such as
     * the promo button, which gets its own listener, does nothing.
     */
    private void onButtonClick(View v) {
        switch (v.getId()) {
            case handwritingId:
                if (keyboardListener != null && keyboardListener.get() != null) {
                    keyboardListener.get().onSwipeMove(-546, null, 0, 0, false);
                }
                break;
            // theme button
            case 2437795:
                if (keyboardListener != null && keyboardListener.get() != null) {
                    keyboardListener.get().onSwipeMove(-93, null, 0, 0, false);
                }
                break;
            case chevronButtonId:
                collapsed = !collapsed;
                // apply() writes the flag asynchronously; the in-memory field is already updated,
                // so the toggle takes effect at once.
                prefs.edit().putBoolean("pref.collapsed.candidate.btns", collapsed).apply();
                if (collapsed) {
                    // A collapsed strip shows an empty text slot, and a queued candidate comes
                    // back only on the next updateCandidateText call.
                    candidateText.setText("");
                    candidateText.setVisibility(VISIBLE);
                    hideButtons();
                } else {
                    candidateText.setVisibility(GONE);
                    showButtons();
                }
                break;
            case settingsId:
                if (keyboardListener != null && keyboardListener.get() != null) {
                    keyboardListener.get().onSwipeMove(-472, null, 0, 0, false);
                }
                break;
            // candidate text
            case 11294174:
                if (candidates != null && candidates.size() > 0) {
                    // The head is removed before its action runs, so an action that adds
                    // candidates sees the list without it; the next candidate is shown afterwards.
                    candidates.remove(0).runAction();
                    updateCandidateText();
                }
                break;
            // mic button
            case 16763992:
                if (keyboardListener != null && keyboardListener.get() != null) {
                    keyboardListener.get().onSwipeMove(-71, null, 0, 0, false);
                }
                break;
            // layout chooser button
            case 16764136:
                if (actionListner != null) {
                    actionListner.onMenuButtonClicked();
                }
                break;
            case emojiButtonId:
                if (keyboardListener != null && keyboardListener.get() != null) {
                    keyboardListener.get().onSwipeMove(-42, null, 0, 0, false);
                }
                break;
            case fancyFontsId:
                if (keyboardListener != null && keyboardListener.get() != null) {
                    keyboardListener.get().onSwipeMove(-129, null, 0, 0, false);
                }
                break;
        }

    }

    /**
     * Uses only the first campaign. Picasso loads its image into the button asynchronously, and
     * the button is appended at the end of the row only if it is not already attached. With no
     * campaigns the button is detached and its listener cleared.
     */
    private void updateAppPromo() {
        Campaign appCampaign = null;

        if (FynGeezApp.getInstance().campaigns.size() > 0) {
            appCampaign = FynGeezApp.getInstance().campaigns.get(0);
        }

        if (appCampaign != null) {
            Picasso.get().load(appCampaign.imageUrl).into(appPromoButton);
            if (appPromoButton.getParent() == null) {
                addView(appPromoButton);
            }
            final Campaign finalAppCampaign = appCampaign;
            appPromoButton.setOnClickListener(v -> {
                // The app path wins only when the android flag is set and the package name is
                // non-empty; if the app is not installed, the store listing opens. If the flag is
                // set but the package name is empty, control falls through to the web branch.
                if (finalAppCampaign.android && finalAppCampaign.androidPackageName != null && !finalAppCampaign.androidPackageName.isEmpty()) {
                    Intent launch = FynGeezApp.getInstance().getPackageManager().getLaunchIntentForPackage(finalAppCampaign.androidPackageName);
                    if (launch != null) {
                        FynGeezApp.getInstance().startActivity(launch);
                    } else {
                        AboutFynGeez.openStoreListing(FynGeezApp.getInstance(), finalAppCampaign.androidPackageName, false);
                    }
                } else {
                    if (finalAppCampaign.web && finalAppCampaign.url != null && !TextUtils.isEmpty(finalAppCampaign.url)) {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalAppCampaign.url));
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // the application context, not from an activity.
                        viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        FynGeezApp.getInstance().startActivity(viewIntent);
                    }
                }
            });
        } else {
            if (appPromoButton.getParent() != null) {
                removeView(appPromoButton);
            }
            appPromoButton.setOnClickListener(null);
        }
    }

    private void showButtons() {
        setButtonVisibility(VISIBLE);
    }

    /**
     * Shows the head candidate's current word and then advances its cursor, so each refresh
     * rotates through that candidate's words. Example: with words a and b, the first call shows a
     * and the cursor moves to 1; the next call shows b and the cursor wraps to 0. A null head, or
     * an empty list, restores the state chosen by collapsed.
     */
    private void updateCandidateText() {
        candidateShowing = false;
        if (candidateText != null) {
            // Clearing the selection stops any running marquee, so the new text scrolls from the
            // start once the delayed message selects it again.
            candidateText.setSelected(false);
            if (candidates != null && candidates.size() > 0) {
                final Candidate candidate = candidates.get(0);
                if (candidate != null) {
                    hideButtons();
                    candidateText.setText(candidate.getCurrentText());
                    candidateText.setVisibility(VISIBLE);
                    candidate.advance();
                    handler.sendEmptyMessageDelayed(54416489, 1500);
                } else {
                    if(!collapsed) {
                        candidateText.setVisibility(GONE);
                        showButtons();
                    } else {
                        candidateText.setVisibility(VISIBLE);
                        hideButtons();
                        candidateText.setText("");
                    }
                }
            } else {
                if (!collapsed) {
                    candidateText.setVisibility(GONE);
                    showButtons();
                } else {
                    candidateText.setVisibility(VISIBLE);
                    hideButtons();
                    candidateText.setText("");
                }
            }
        }
    }

    /**
     * Affects only ImageButton children, so the chevron card and the candidate text keep their own
     * visibility. Hiding leaves the promo button visible. Showing applies the locale rules: for
     * example, with locale am and not collapsed, fancy fonts stays GONE and layout becomes
     * VISIBLE. With a null locale both just take the given value.
     */
    private void setButtonVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageButton) {
                if (visibility == GONE && child == appPromoButton) {
                    //Do nothing
                } else if (visibility == VISIBLE && child == fancyFontsButton && locale != null) {
                    String language = locale.getLanguage();
                    fancyFontsButton.setVisibility(!collapsed && (language.startsWith("am") || language.startsWith("ti") || language.startsWith("iw") || language.startsWith("ar")) ? GONE : visibility);
                } else if (visibility == VISIBLE && child == layoutButton && locale != null) {
                    String language = locale.getLanguage();
                    layoutButton.setVisibility(!collapsed && (language.startsWith("en") || language.startsWith("om") || language.startsWith("so") || language.startsWith("am") || language.startsWith("ti"))
                            ? visibility : GONE);
                } else {
                    child.setVisibility(visibility);
                }
            }
        }
        // The card is rotated 180 degrees while expanded and 0 while collapsed, so the same
        // chevron drawable points the other way in each state.
        cardView.setRotation(collapsed ? 0 : 180);
    }

    /**
     * A candidate with the same id as one in the list replaces it, and it moves to the front or
     * back as prepend says. A null candidate is ignored. The text refreshes only if the strip is
     * on screen; otherwise onVisibilityChanged refreshes it when it becomes visible.
     */
    public void addCandidate(Candidate candidate, boolean prepend) {
        if (candidates != null && null != candidate) {
            Candidate existing = null;
            for (Candidate c : candidates) {
                if (c.id == candidate.id) {
                    existing = c;
                    break;
                }
            }

            if (null != existing) {
                candidates.remove(existing);
            }

            if (prepend) {
                candidates.add(0, candidate);
            } else {
                candidates.add(candidate);
            }

            if (isShown()) {
                updateCandidateText();
            }
        }
    }

    /**
     * Drops click listeners and icons and nulls these fields, but the views stay attached as
     * children; later calls null-check candidateText and the buttons.
     */
    public void release() {
        if (candidateText != null) {
            candidateText.setOnClickListener(null);
            candidateText.setText("");
            candidateText = null;
        }
        if (settingsButton != null) {
            settingsButton.setOnClickListener(null);
            settingsButton.setImageResource(0);
            settingsButton = null;
        }
        if (emojiButton != null) {
            emojiButton.setOnClickListener(null);
            emojiButton.setImageResource(0);
            emojiButton = null;
        }
        if (themeButton != null) {
            themeButton.setOnClickListener(null);
            themeButton.setImageResource(0);
            themeButton = null;
        }
        if (micButton != null) {
            micButton.setOnClickListener(null);
            micButton.setImageResource(0);
            micButton = null;
        }
        if (layoutButton != null) {
            layoutButton.setOnClickListener(null);
            layoutButton.setImageResource(0);
            layoutButton = null;
        }
    }

    /**
     * skin must already be set, because its background color is read here; setSkin assigns it
     * before calling. The card gets a color derived from the skin background, and the chevron gets
     * a color readable on that card.
     */
    public void applyIconColor(@ColorInt int color) {
        int chevronColor = ColorUtils.adjustColor(skin.backgroundColor, 25);
        cardView.setCardBackgroundColor(chevronColor);
        chevronIcon.setColorFilter(ColorUtils.getReadableTextColor(chevronColor));
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ImageButton) {
                // the app promo image keeps its own colors
                if (getChildAt(i).getId() != 16083688) {
                    ((ImageButton) getChildAt(i)).setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            } else if (getChildAt(i) instanceof TextView) {
                ((TextView) getChildAt(i)).setTextColor(color);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible refreshes the text, which also moves the head candidate on to its next
        // word.
        if (visibility == VISIBLE) {
            updateCandidateText();
        } else {
            if (handler != null) {
                if (candidates != null && candidates.size() > 0) {
                    // Cancels only the removal messages tagged with the current head, plus any
                    // pending marquee start, so nothing fires while hidden.
                    handler.removeMessages(6548415, candidates.get(0));
                }
                handler.removeMessages(54416489);
            }
        }
    }

    public void setBg(View v) {
        // KITKAT_WATCH is API 20, so the ripple background applies from API 21 and a drawable
        // resource is used below that.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            v.setBackground(CandidateMenu.getSelectableBackground(getContext()));
        } else {
            v.setBackgroundResource(R.drawable.lolli_normal);
        }
    }

    public void setCandidateActionListner(CandidateActionListener actionListner) {
        this.actionListner = actionListner;
    }

    /**
     * locale must be non-null, because getLanguage is called on it. When collapsed, every button
     * except the promo is hidden. Otherwise mic shows only for en, fancy fonts is hidden for am,
     * ti, iw and ar, and layout shows only for en, am, ti, so and om, the same lists that
     * setButtonVisibility uses.
     */
    public void setLocale(Locale locale) {
        this.locale = locale;

        if (collapsed) {
            hideButtons();
        } else {
            String language = locale.getLanguage();
            if (micButton != null) {
                micButton.setVisibility(language.startsWith("en") ? VISIBLE : GONE);
            }
            if (fancyFontsButton != null) {
                fancyFontsButton.setVisibility(!collapsed && (language.startsWith("am") || language.startsWith("ti") || language.startsWith("iw") || language.startsWith("ar")) ? GONE : VISIBLE);
            }
            if (layoutButton != null) {
                layoutButton.setVisibility(!collapsed && (language.startsWith("en") || language.startsWith("am") || language.startsWith("ti") || language.startsWith("so") || language.startsWith("om")) ?
                        VISIBLE : GONE);
            }
        }
    }

    public void setOnKeyboardActionListener(KeyboardViewBase.GeezKeyListener keyboardListener) {
        this.keyboardListener = new WeakReference<>(keyboardListener);
    }

    /**
     * The promo button refreshes even when skin is null. External skins provide icons by resource
     * name, and other skins use the default Skin's resource ids. Tinting and the visibility
     * refresh happen only when tintCandidateIcon is true.
     */
    public void setSkin(Skin skin) {
        updateAppPromo();
        if (skin == null) {
            return;
        }

        this.skin = skin;
        Skin defaultSkin = new Skin();
        if (skin.external) {
            if (settingsButton != null) {
                settingsButton.setImageDrawable(skin.getDrawable(ResourceNames.settingsKeyIcon));
            }
            if (themeButton != null) {
                themeButton.setImageDrawable(skin.getDrawable(ResourceNames.themeIcon));
            }
            if (emojiButton != null) {
                emojiButton.setImageDrawable(skin.getDrawable(ResourceNames.emojiIcon));
            }
            if (micButton != null) {
                micButton.setImageDrawable(skin.getDrawable(ResourceNames.voiceKeyIcon));
            }
        } else {
            if (settingsButton != null) {
                settingsButton.setImageResource(defaultSkin.settingKeyIconResId);
            }
            if (themeButton != null) {
                themeButton.setImageResource(defaultSkin.skinKeyIconResId);
            }
            if (emojiButton != null) {
                emojiButton.setImageResource(defaultSkin.emojiKeyIconResId);
            }
            if (micButton != null) {
                micButton.setImageResource(defaultSkin.micIconResId);
            }
        }

        if (!skin.tintCandidateIcon) {
            return;
        }

        // The mask is composited over the background to get the color the icons actually sit on.
        @ColorInt int keyboardColor = androidx.core.graphics.ColorUtils.compositeColors(skin.backgroundMask, skin.backgroundColor);

        // Picks the first color with enough contrast: normal key text, then special key text, then
        // the border color, skipped when it is 0, and finally a readable color computed from the
        // keyboard color.
        if (ColorContrast.isContrastSufficient(skin.normalKeyTextColor, keyboardColor)) {
            applyIconColor(skin.normalKeyTextColor);
        } else if (ColorContrast.isContrastSufficient(skin.specialKeyTextColor, keyboardColor)) {
            applyIconColor(skin.specialKeyTextColor);
        } else if (skin.normalKeyBorderColor != 0 && ColorContrast.isContrastSufficient(skin.normalKeyBorderColor, keyboardColor)) {
            applyIconColor(skin.normalKeyBorderColor);
        } else {
            applyIconColor(ColorUtils.getReadableTextColor(keyboardColor));
        }

        // Reapplies visibility so the locale rules hold after the icons change.
        if (collapsed) {
            hideButtons();
        } else {
            showButtons();
        }
    }

    /**
     * A cycling list of display words with an optional tap action; id is the key that addCandidate
     * uses to replace duplicates.
     */
    public static class Candidate {
        final ArrayList<String> words = new ArrayList<>();
        int cursor = 0;
        final CandidateAction action;
        final boolean sticky;
        final int id;

        public Candidate(final List<String> advanceTextArray, final CandidateAction action, final boolean sticky, final int id) {
            // Copies the given list's elements, so later changes to the caller's list do not
            // affect this candidate; a null list throws here.
            words.addAll(advanceTextArray);
            this.action = action;
            this.sticky = sticky;
            this.id = id;
        }

        public String getCurrentText() {
            // Returns null when words is empty, so the text shown is empty.
            return 0 <= cursor && cursor < words.size() ? words.get(cursor) : null;
        }

        public void advance() {
            // Wraps to 0 past the end; with an empty list the cursor goes from 0 to 1 and straight
            // back to 0.
            cursor++;
            if (cursor >= words.size()) {
                cursor = 0;
            }
        }

        public void runAction() {
            // A candidate without an action is still removed when tapped; only the call is
            // skipped.
            if (action != null) {
                action.run();
            }
        }
    }

    public interface CandidateActionListener {
        void onMenuButtonClicked();
    }

    public abstract static class CandidateAction {

        abstract void run();
    }
}
