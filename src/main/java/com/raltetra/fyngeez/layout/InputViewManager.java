/*
 * Builds and drives the input method's on-screen view. One inflated tree holds a view animator
 * that switches between an emoji panel (child 0), the key grid (child 1) and a handwriting panel
 * (child 2), plus a candidate strip and a candidate menu. The service calls setKeyboardMode with a
 * mode number and the field's EditorInfo. The mode and the LanguageConfig's language pick a layout
 * name, loadKeyboard turns that name into a KeyboardLayout cached per language, name and
 * number-row flag, and the layout is handed to the FGKeyboardView. Skin, size, number-row,
 * prediction and offset setters update shared fields and cached layouts so later loads use them,
 * while taps are forwarded as key codes or text to the service, held only through a weak
 * reference.
 */
package com.raltetra.fyngeez.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.raltetra.fyngeez.CandidateMenu;
import com.raltetra.fyngeez.CandidateView;
import com.raltetra.fyngeez.EthiopicIME;
import com.raltetra.fyngeez.FynGeezApp;
import com.raltetra.fyngeez.LanguageConfig;
import com.raltetra.fyngeez.PrefKeys;
import com.raltetra.fyngeez.R;
import com.raltetra.fyngeez.emoji.recyclerview.EmojiKeyboardView;
import com.raltetra.fyngeez.emoji.Gif;
import com.raltetra.fyngeez.emojikit.EmojiHistory;
import com.raltetra.fyngeez.emojikit.listener.EmojiClickListener;
import com.raltetra.fyngeez.emoji.EmojiItem;
import com.raltetra.fyngeez.ml.DrawingView;
import com.raltetra.fyngeez.ml.StrokeManager;
import com.raltetra.fyngeez.resnames.ResourceNames;
import com.raltetra.fyngeez.ui.FGKeyboardView;
import com.raltetra.fyngeez.ui.KeyListener;
import com.raltetra.fyngeez.ui.KeyboardLayout;
import com.raltetra.fyngeez.ui.KeyboardMetrics;
import com.raltetra.fyngeez.ui.KeyboardViewBase;
import com.raltetra.fyngeez.ui.Skin;
import com.raltetra.fyngeez.utils.ColorUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Manages input view
 * The class will take care of creating and holding different keyboard
 * Also calling methods and changing configuration
 * to turn on or off components
 */

public class InputViewManager
{
    /**
     * Part of every cache key in loadKeyboard, and it raises the keyboard height by a factor of
     * 1.15 when a layout is made or rebuilt.
     */
    private boolean numberRowEnabled;
    private boolean compactMode;


    /**
     * Held weakly so this manager does not keep the service alive; the callbacks read get() and do
     * nothing when it returns null.
     */
    private WeakReference<EthiopicIME> imeRef;

    private Skin skin;

    /**
     * Input locale, refreshed from languageConfig by setLanguageConfig, setKeyboardMode,
     * loadKeyboard and getCurrentKeyboard; it is used for cache keys, layout languages and the
     * handwriting language.
     */
    private Locale locale = Locale.getDefault();
    /**
     * Current mode number; the event text in setKeyboardMode labels 110 alphabet, 111 symbol, 112
     * emoji and 113 phone, and getKeyboardName maps each of them to a layout name.
     */
    private int mode = 110;
    private int predictionLevel = 0;
    /**
     * Ge'ez layout choice read by getKeyboardName: 1 gives Geez_Qwerty, 2 Geez_LongPress, 3
     * Geez_Qwerty_ENG, and any other value the plain geez layout.
     */
    private int keyboardVariant;
    /**
     * Scale passed to getScaledKeyboardHeight and stored in each layout's metrics as sizeRatio.
     */
    private float sizeVariable = 1;
    /**
     * SharedPreferences object used to fetch info related to app
     */
    private SharedPreferences prefs;
    private boolean emojiDisabled;
    // flag to cache the candidate list location
    private boolean candidatesAtBottom = false;
    private int imeOptions;
    // keyboards
    private KeyboardLayout currentKeyboard;
    /**
     * Layouts keyed as language, name and number-row flag, e.g. am_geez_numberrow_true;
     * reloadKeyboard clears it, and setShowNumberRow, setLayoutOffset and getMoreKeyboards walk
     * its values.
     */
    private HashMap<String, KeyboardLayout> keyboardCache;
    private HashMap<String, String> keyboardNames;
    private LanguageConfig languageConfig;
    private String currentKeyboardName;
    /**
     * Shared with the DrawingView in setupHandwritingListeners and attached to the service in the
     * constructor.
     */
    final StrokeManager strokeManager = new StrokeManager();
    private Set<String> downloadedLanguages;
    /**
     * Changed only by toggleHandwriting; while it is true, setKeyboardMode leaves the switcher
     * where it is for non-emoji modes.
     */
    private boolean handwritingEnabled = false;
    /**
     * Last EditorInfo given to setKeyboardMode, reused by reloadKeyboard.
     */
    private EditorInfo editorInfo = new EditorInfo();
    private boolean capitalizeOnStart;
    private boolean hardwareAutoSpace;

    public int getKeyboardMode() {
        return mode;
    }

    private View rootView;
    private ViewAnimator keyboardSwitcher;
    private final FrameLayout emojiContainer;
    private final ImageView emojiBackground;
    private final LinearLayout inputView;
    private FGKeyboardView keyboardView;
    private final View handwritingContainer;
    private final TextView handwritingLanguage;
    private final TextView handwritingTitle;
    private final DrawingView drawingView;
    private ImageButton moreSuggestionsButton;
    private Animator showMoreAnimator;
    private final Animator hideMoreAnimator;
    private ViewAnimator candidateSwitcher;
    private final CandidateMenu candidateMenu;
    private EmojiKeyboardView emojiView;

    public InputViewManager(EthiopicIME ime) {
        imeRef = new WeakReference<>(ime);
        keyboardCache = new HashMap<>();
        keyboardNames = new HashMap<>();
        // Inflates against the app context wrapped in the fyn theme, so styling comes from that
        // theme and not from the caller. The null parent means the root's XML layout params are
        // not applied here.
        final Context themedContext = new ContextThemeWrapper(FynGeezApp.getInstance(), R.style.Base_Theme_fyn);
        LayoutInflater inflater = LayoutInflater.from(themedContext);
        rootView = inflater.inflate(R.layout.both_input_emoji, null);
        keyboardSwitcher = rootView.findViewById(R.id.mainKeyboardFrame);
        emojiContainer = rootView.findViewById(R.id.emoji_vw);
        emojiBackground = rootView.findViewById(R.id.emoji_bg);
        inputView = rootView.findViewById(R.id.input_view);
        keyboardView = rootView.findViewById(R.id.keyboard);
        handwritingContainer = rootView.findViewById(R.id.hw_container);
        handwritingLanguage = rootView.findViewById(R.id.handwriting_language);
        handwritingTitle = rootView.findViewById(R.id.handwriting_title);
        drawingView = rootView.findViewById(R.id.drawingView);
        // Setup handwriting view
        setupHandwritingListeners();
        strokeManager.attach(ime);
        //Setup more suggestions
        moreSuggestionsButton = inputView.findViewById(R.id.more_suggestions_btn);
        CandidateView candidateView = inputView.findViewById(R.id.candidates);
        moreSuggestionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full suggestion list in the key view, taking the current list from the
                // candidate strip.
                keyboardView.showSuggestions(candidateView.getSuggestions());
            }
        });

        AnimatorListenerAdapter hideOnEnd = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                moreSuggestionsButton.setVisibility(View.INVISIBLE);
            }
        };
        AnimatorListenerAdapter showOnStart = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                moreSuggestionsButton.setVisibility(View.VISIBLE);
            }
        };

        // Two rotation animators built with a duration argument of 200. One turns the button from
        // 0 to -90 and hides it when it ends; the other makes it visible when it starts and turns
        // it from -90 back to 0.
        showMoreAnimator = ColorUtils.createAnimator(moreSuggestionsButton, "rotation", "float", 200, hideOnEnd, 0, -90);
        hideMoreAnimator = ColorUtils.createAnimator(moreSuggestionsButton, "rotation", "float", 200, showOnStart, -90, 0);

        candidateView.setOnCandidateListener(new KeyListener() {
            @Override
            public void onKey(int pos) {
                if(moreSuggestionsButton == null)
                    return;
                // With a column count of 4, positions up to 4 run the hiding rotation, but only if
                // the button is showing and that animation is not already running. Position 5 or
                // more runs the other one if the button is hidden. The test pos - 1 <= columns - 1
                // equals pos <= columns.
                int columns = moreSuggestionsButton.getResources().getInteger(R.integer.more_suggestions_column);
                if(pos - 1 <= columns - 1){
                    if(moreSuggestionsButton.isShown() && !showMoreAnimator.isStarted())
                        showMoreAnimator.start();
                }else{
                    if(!moreSuggestionsButton.isShown())
                        hideMoreAnimator.start();
                }
            }
        });
        candidateSwitcher = inputView.findViewById(R.id.candidateSwitcher);
        // Child 1 is the candidate menu, which setLanguageConfig later casts back to
        // CandidateMenu.
        candidateSwitcher.setDisplayedChild(1);
        candidateMenu = inputView.findViewById(R.id.candidate_menu);
        candidateMenu.setCandidateActionListner(new CandidateMenu.CandidateActionListener() {
            @Override
            public void onMenuButtonClicked() {
                if (currentKeyboard != null) {
                    // Without a layout there is no menu to show; the two null arguments are passed
                    // to showMenu as they are.
                    currentKeyboard.showMenu(null, null);
                }
            }
        });
        candidateMenu.setOnKeyboardActionListener(ime);
        // Emoji panel callbacks; each one checks the weak service reference first and is dropped
        // when the service is gone.
        emojiView = new EmojiKeyboardView(emojiContainer, new EmojiClickListener() {
            @Override
            public void onEmojiClick(EmojiItem emojiItem, boolean addToRecent) {
                if (imeRef != null && imeRef.get() != null) {
                    // Sends -1 to onKeyDown2 before committing the emoji text, then records the
                    // emoji in the shared history only when the panel asks for it.
                    imeRef.get().onKeyDown2(-1);
                    imeRef.get().onTextCommit(emojiItem.getText());
                    if (addToRecent)
                        EmojiHistory.getInstance(FynGeezApp.getInstance()).add(emojiItem);
                }
            }

            @Override
            public void onKeyboardToggle(View emojiRecentView) {
                if (imeRef != null && imeRef.get() != null) {
                    // The same code -42 goes through both onKeyDown2 and dispatchKey, as the
                    // backspace callback below does with -5.
                    imeRef.get().onKeyDown2(-42);
                    imeRef.get().dispatchKey(-42, null, 0, 0);
                }
            }

            @Override
            public void onGifClick(Gif gifForShareWithApg) {
                if (gifForShareWithApg != null && imeRef != null && imeRef.get() != null) {
                    // Hands the service the GIF's content URL as a URI, an empty description, the
                    // image/gif MIME type and the link URL.
                    imeRef.get().commitContent(Uri.parse(gifForShareWithApg.getContentUrl()), "", "image/gif", Uri.parse(gifForShareWithApg.getLinkUrl()));
                }
            }

            @Override
            public void onKeyCode(int keycode) {
                if (imeRef != null && imeRef.get() != null) {
                    imeRef.get().dispatchKey(keycode, null, 0, 0);
                }
            }

            @Override
            public void onBackspace(View backspaceImg) {
                if (imeRef != null && imeRef.get() != null) {
                    //delete one emoji
                    imeRef.get().onKeyDown2(-5);
                    imeRef.get().dispatchKey(-5, null, 0, 0);
                }

            }
        });
        // start in alphabet mode
        setKeyboardMode(110, new EditorInfo(), false);
        // The initial alphabet-mode load just above ran with an empty EditorInfo; it must come
        // after emojiView is created, because non-emoji modes call emojiView.detachPager. The
        // listener passed here is null when the service reference is already cleared.
        keyboardView.setOnGeezKeyListener(imeRef != null && imeRef.get() != null ? imeRef.get() : null); //  could be null
        //Apply skin to keyboard
        if (skin != null && keyboardView != null) {
            keyboardView.setSkin(skin);
        }

    }

    /**
     * Sends -17 and then flips the handwriting flag. From the handwriting panel, where the flag is
     * true, this returns the switcher to the key grid. The key is not sent when the service is
     * gone, and the flag is not flipped either.
     */
    private void onSymbolButtonClick(View v) {
        if(imeRef.get() != null){
            imeRef.get().dispatchKey(-17, null, 0, 0);
            toggleHandwriting();
        }
    }

    /**
     * Forwards code -546 only; the handwriting flag is left unchanged.
     */
    private void onToggleKeyboardClick(View v) {
        if(imeRef.get() != null){
            imeRef.get().dispatchKey(-546, null, 0, 0);
        }
    }

    /**
     * Forwards -6. When handwriting is on, it then gives the drawing view the locale this manager
     * holds once the dispatch returns: a BCP 47 tag such as am-ET from API 21 on, and only the
     * language code on older versions.
     */
    private void onToggleLanguageClick(View v) {
        if(imeRef.get() != null){
            imeRef.get().dispatchKey(-6, null, 0, 0);
        }
        if(handwritingEnabled){
            drawingView.setLanguage(Build.VERSION.SDK_INT >= 21  ? locale.toLanguageTag() : locale.getLanguage());
        }
    }

    /**
     * Same steps as onToggleLanguageClick, bound to the language label in the handwriting panel.
     */
    private void onHandwritingLanguageClick(View v) {
        if(imeRef.get() != null){
            imeRef.get().dispatchKey(-6, null, 0, 0);
        }
        if(handwritingEnabled){
            drawingView.setLanguage(Build.VERSION.SDK_INT >= 21  ? locale.toLanguageTag() : locale.getLanguage());
        }
    }

    /**
     * Code 32 is the space character.
     */
    private void onSpaceClick(View v) {
        if(imeRef.get() != null){
            imeRef.get().dispatchKey(32, null, 0, 0);
        }
    }

    /**
     * Code 10 is the newline character.
     */
    private void onEnterClick(View v) {
        if(imeRef.get() != null){
            imeRef.get().dispatchKey(10, null, 0, 0);
        }
    }

    /**
     * Code -5 is the same one the emoji panel's backspace callback sends.
     */
    private void onDeleteClick(View v) {
        if(imeRef.get() != null){
            imeRef.get().dispatchKey(-5, null, 0, 0);
        }
    }

    /**
     * Links the drawing view to the shared stroke manager and wires each handwriting panel button
     * to its handler above. Languages that the stroke manager reports as downloaded are stored
     * here and passed on to the drawing view.
     */
    private void setupHandwritingListeners() {
        drawingView.setStrokeManager(strokeManager);
        strokeManager.setLanguagesListener(new StrokeManager.StrokeListener() {
            @Override
            public void onLanguagesDownloaded(Set<String> languages) {
                downloadedLanguages = languages;
                drawingView.setDownloadedLanguages(languages);
            }
        });
        handwritingContainer.findViewById(R.id.symboleBtn).setOnClickListener(v -> {onSymbolButtonClick(v);});
        handwritingContainer.findViewById(R.id.toggleKeyboard).setOnClickListener(v -> {onToggleKeyboardClick(v);});
        handwritingContainer.findViewById(R.id.toggleLanguage).setOnClickListener(v -> {onToggleLanguageClick(v);});
        handwritingContainer.findViewById(R.id.handwriting_language).setOnClickListener(v -> {onHandwritingLanguageClick(v);});
        handwritingContainer.findViewById(R.id.spaceBtn).setOnClickListener(v -> {onSpaceClick(v);});
        handwritingContainer.findViewById(R.id.enterKey).setOnClickListener(v -> {onEnterClick(v);});
        handwritingContainer.findViewById(R.id.deleteKey).setOnClickListener(v -> {onDeleteClick(v);});
    }

    /**
     * Gives the emoji container the input view's current height, so switching to emojis keeps the
     * keyboard area the same size. The params are reset only when the height differs, which avoids
     * a needless layout request.
     */
    private void syncEmojiHeight() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) emojiContainer.getLayoutParams();
        if (layoutParams.height != inputView.getHeight()) {
            layoutParams.height = inputView.getHeight();
            emojiContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Same height copy, applied to the handwriting panel.
     */
    private void syncHandwritingHeight() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) handwritingContainer.getLayoutParams();
        if (params.height != inputView.getHeight()) {
            params.height = inputView.getHeight();
            handwritingContainer.setLayoutParams(params);
        }
    }

    /**
     * Builds a new layout from a name and a language code. Names are tested first: symboles, geez
     * or Geez_LongPress, the two Geez_Qwerty names, then phone. Any other name, such as qwerty,
     * falls through to the language: om, ar, iw or he, nb, no or nn, else the Latin layout. Each
     * language test uses startsWith, so any code beginning with ar takes the Arabic layout.
     */
    private KeyboardLayout createKeyboard(String keyboardName, String language) {
        final int screenWidth = FynGeezApp.getInstance().getResources().getDisplayMetrics().widthPixels;
        int keyboardHeight = KeyboardViewBase.getScaledKeyboardHeight(FynGeezApp.getInstance().getResources(), sizeVariable);
        if (numberRowEnabled) {
            // The compound assignment on an int truncates: a 600 px height becomes 690, a 250 px
            // one becomes 287.
            keyboardHeight *= 1.15;
        }
        //Start creating different keys
        KeyboardMetrics kbdSetting = new KeyboardMetrics(screenWidth, keyboardHeight,skin);
        kbdSetting.sizeRatio = sizeVariable;
        KeyboardLayout createdKeyboard;

        if (keyboardName.equals("symboles")) {
            //Setting up symbole
            createdKeyboard = new GeezSymbolKeyboard(locale.getLanguage(), numberRowEnabled, kbdSetting);
            // The symbol and Ge'ez branches return here, so the five-row height adjustment below
            // never reaches them.
            return createdKeyboard;
        }
        //Ge'ez
        else if (keyboardName.equals("geez") || "Geez_LongPress".equals(keyboardName)) {
            createdKeyboard = new GeezLayoutKeyboard(locale.getLanguage(), numberRowEnabled, kbdSetting);
            createdKeyboard.setPredictionLevel(predictionLevel);
            return createdKeyboard;
        }
        //Qwerty geeze
        else if ("Geez_Qwerty".equals(keyboardName) || "Geez_Qwerty_ENG".equals(keyboardName)) {
            // The boolean tells GeezKeyboard whether this is the English-labelled variant; for
            // that variant the labels are then switched and refreshed explicitly.
            createdKeyboard = new GeezKeyboard(locale.getLanguage(), numberRowEnabled, "Geez_Qwerty_ENG".equals(keyboardName), kbdSetting);

            //This means key texts should be English
            if ("Geez_Qwerty_ENG".equals(keyboardName)) {
                createdKeyboard.setEnglishLabels(true);
                createdKeyboard.refreshLabels();
            }
            createdKeyboard.setPredictionLevel(predictionLevel);
        } else if (keyboardName.equals("phone")) {
            createdKeyboard = new PhoneLayout(locale.getLanguage(), numberRowEnabled, kbdSetting);
        } else if (language.startsWith("om")) {
            createdKeyboard = new ApostropheLayout(locale.getLanguage(), numberRowEnabled, kbdSetting);
        } else if (language.startsWith("ar")) {
            createdKeyboard = new KeyboardLayout(FynGeezApp.getInstance(), R.xml.kbd_arabic, language, numberRowEnabled, kbdSetting);
        } else if (language.startsWith("iw") || language.startsWith("he")) {
            createdKeyboard = new KeyboardLayout(FynGeezApp.getInstance(), R.xml.kbd_hebrew, language, numberRowEnabled, kbdSetting);
        } else if (language.startsWith("nb") || language.startsWith("no") || language.startsWith("nn")) {
            createdKeyboard = new QwertyLayout(language, numberRowEnabled, kbdSetting);
        } else {
            createdKeyboard = new LatinLayoutKeyboard(locale.getLanguage(), numberRowEnabled, kbdSetting);
        }


        // Layouts with more than four rows and no number row get the 1.15 factor after
        // construction. Their metrics height is replaced and the rows are built again. With a
        // number row the factor was already applied above, so it is not applied twice.
        if (createdKeyboard.getRows().size() > 4 && !numberRowEnabled) {
            // for most languages, the normal keyboard will be 4 rows, but some have 5, increase height for that case
            keyboardHeight *= 1.15;
            KeyboardMetrics kbs = createdKeyboard.metrics;
            kbs.viewHeight = keyboardHeight;
            createdKeyboard.build();
        }
        return createdKeyboard;
    }

    public boolean isEmojiVisible() {
        return emojiContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * True only while the mini keyboard popup is open, the same test that isFullscreenTouch makes.
     */
    public boolean isKeyboardShowing() {
        // hmm.. this logic ought to be inside the keyboard view class
        return keyboardView != null && keyboardView.isMiniKeyboardShown();
    }

    /**
     * Only the current layout is relabelled.
     */
    public void refreshKeyLabels() {
        KeyboardLayout kbd = currentKeyboard;

        if (kbd != null) {
            kbd.refreshLabels();
        }
    }

    /**
     * Stores the variant only; it takes effect when getKeyboardName is next called, i.e. on the
     * next setKeyboardMode.
     */
    public void setGeezLayout(int geezVariant) {
        keyboardVariant = geezVariant;
    }

    public void setStrokeRecognition(boolean enabled) {
        if (strokeManager != null) {
            strokeManager.setRecognitionEnabled(enabled);
        }
    }


    /**
     * Moves the candidate switcher between the top and bottom frames. It is removed from both
     * first because a view that still has a parent cannot be added elsewhere; removeView on a
     * frame that does not hold it changes nothing. Repeating the current value returns early.
     */
    public void setCandidatesAtBottom(boolean candidatesAtBottom) {
        if (this.candidatesAtBottom == candidatesAtBottom) {
            return;
        }

        this.candidatesAtBottom = candidatesAtBottom;

        // move the view which contains candidates and keyboard container
        View view = inputView.findViewById(R.id.candidateSwitcher);
        FrameLayout topCandidates = inputView.findViewById(R.id.topCandidateFL);
        FrameLayout bottomCandidates = inputView.findViewById(R.id.bottomCandidateFL);
        topCandidates.removeView(view);
        bottomCandidates.removeView(view);
        if (candidatesAtBottom) {
            bottomCandidates.addView(view);
        }else{
            topCandidates.addView(view);
        }
    }



    /**
     * The flag is stored and pushed to the key view; emoji mode itself is not blocked here.
     */
    public void setEmojiDisabled(boolean emojiDisabled) {
        this.emojiDisabled = emojiDisabled;
        if(keyboardView != null)
            keyboardView.setEmojiDisabled(emojiDisabled);
    }

    /**
     * Cached layouts pick up the new size when loadKeyboard next rebuilds their metrics.
     */
    public void setKeyboardSize(float sizeVar) {
        if (sizeVariable == sizeVar) {
            return;
        }

        sizeVariable = sizeVar;
        if (keyboardView != null) {
            keyboardView.setSizeVariable(sizeVariable);
        }
    }

    /**
     * Restarts input in the given mode with the details of the given {@link EditorInfo}
     * @param inputMode Input mode to show
     * @param editorInfo Editor info of the current editor
     * @param restarting Whether the input is being restarted
     */
    public void setKeyboardMode(int inputMode, EditorInfo editorInfo, boolean restarting) {
        // Nothing is inflated when the root is null, so there is nothing to switch.
        if (rootView == null) {
            return;
        }
        // Reports the change to the service as an event. For example, mode 110 with input language
        // am gives ALPHABET - Language = am; without a LanguageConfig the language shows as en.
        String keyboardLanguage = "Language = " + (languageConfig != null ? languageConfig.getInputLanguage() : "en");
        if (imeRef != null && imeRef.get() != null) {
            imeRef.get().onExtraEvent("ModeChange",
                inputMode == 110 ? "ALPHABET - " + keyboardLanguage :
                    inputMode == 113 ?
                        "PHONE" : inputMode == 111 ?
                        "SYMBOL" : inputMode == 112 ? "EMOJI" :
                        "UNKNOWN","Mode", inputMode);
        }
        mode = inputMode;
        // The EditorInfo is kept so reloadKeyboard can rebuild with the same field settings.
        imeOptions = editorInfo.imeOptions;
        this.editorInfo = editorInfo;
        if (languageConfig != null) {
            locale = languageConfig.getInputLocale();
        }
        // Emoji mode shows switcher child 0 and attaches the emoji pager. currentKeyboard keeps
        // the previous layout, so getCurrentKeyboard still returns the last key layout while
        // emojis are shown.
        if (mode == 112) {
            syncEmojiHeight();
            keyboardSwitcher.setDisplayedChild(0);
            currentKeyboardName = getKeyboardName();
            emojiView.attachPager();
        } else{
            // Other modes sync the handwriting panel height. The switcher moves to the key grid
            // only when handwriting is off, so an open handwriting panel stays up across mode
            // changes.
            syncHandwritingHeight();
            if(!isHandwritingEnabled()){
                keyboardSwitcher.setDisplayedChild(1);
                if(handwritingEnabled){
                    drawingView.setLanguage(Build.VERSION.SDK_INT >= 21  ? locale.toLanguageTag() : locale.getLanguage());
                }
            }
            // Key previews follow the service's popup setting and are off when the service is
            // gone.
            keyboardView.setPreviewEnabled(imeRef == null || imeRef.get() == null ? false : this.imeRef.get().isPopupOn());
            /*
               Switch to different keyboard based on input mode
             */
            String nextKeyboardName = getKeyboardName();
            // The layout may come from the cache. Shift and caps lock are cleared before it is
            // attached, then the field's EditorInfo is applied and the rows are built again.
            currentKeyboard = loadKeyboard(nextKeyboardName);
            if (currentKeyboard != null) {
                emojiView.detachPager();
                if (currentKeyboard.getLayoutType() == 400) {
                    if (languageConfig != null) {
                        currentKeyboard.setLocale(languageConfig.getInputLocale());
                    }
                }

                keyboardView.setShifted(false);
                keyboardView.setCapsLocK(false);
                keyboardView.setKeyBoard(currentKeyboard);
                keyboardView.setEditorInfo(editorInfo);

                currentKeyboardName = nextKeyboardName;
                currentKeyboard.applyEditorInfo(FynGeezApp.getInstance().getResources(), editorInfo);
                currentKeyboard.build();

                if (candidateMenu != null && languageConfig != null) {
                    candidateMenu.setLocale(languageConfig.getInputLocale());
                }
            }
        }
    }

    /**
     * Stores the config and pushes its locale to candidate switcher child 1, the CandidateMenu set
     * up in the constructor. The locale also goes to the drawing view when handwriting is on, and
     * to the language label, where its name is shown in its own language. A null config throws
     * NullPointerException at getInputLocale.
     */
    public void setLanguageConfig(LanguageConfig languageConfig) {
        this.languageConfig = languageConfig;
        this.locale = languageConfig.getInputLocale();
        if(candidateSwitcher.getChildAt(1) != null){
            ((CandidateMenu)candidateSwitcher.getChildAt(1)).setLocale(this.locale);
        }
        if(handwritingEnabled){
            drawingView.setLanguage(Build.VERSION.SDK_INT >= 21  ? locale.toLanguageTag() : locale.getLanguage());
        }
        handwritingLanguage.setText(locale.getDisplayName(locale));
    }

    /**
     * Only layouts returned by getMoreKeyboards are updated; Ge'ez layouts created later read the
     * field in createKeyboard. Passing the current level again returns early.
     */
    public void setPredictionLevel(int predictionLevel) {
        if (this.predictionLevel == predictionLevel) {
            return;
        }

        List<KeyboardLayout> keyboards = getMoreKeyboards();
        this.predictionLevel = predictionLevel;
        for (KeyboardLayout keyboard : keyboards) {
            keyboard.setPredictionLevel(this.predictionLevel);
        }
    }

    /**
     * Under a night-mode configuration, a skin with a nightTheme is replaced by it first.
     * skinChanged compares names, so a skin resolving to the current name restyles the views but
     * skips applySkin on the current layout. The first skin always counts as a change.
     */
    public void setSkin(Skin skin) {
        Skin selectedSkin = skin;
        if (selectedSkin.nightTheme != null) {
            int nightModeMask =
                rootView.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (nightModeMask == Configuration.UI_MODE_NIGHT_YES) {
                selectedSkin = selectedSkin.nightTheme;
            }
        }
        // Reset the keyboard caches if the theme changed
        boolean skinChanged =
                this.skin == null || selectedSkin.name.equals(this.skin.name) == false;
        this.skin = selectedSkin;
        if (selectedSkin.external) {
            applyExternalSkin(selectedSkin);
        } else {
            applyBuiltinSkin(selectedSkin);
        }
        if (currentKeyboard != null && skinChanged) {
            currentKeyboard.applySkin(this.skin);
        }
        // Handwriting colors
        drawingView.setTheme(this.skin);
        handwritingLanguage.setTextColor(this.skin.candidateOtherColor);
        handwritingTitle.setTextColor(this.skin.candidateOtherColor);
        // One tint list built from candidateOtherColor tints the compound icons of both
        // handwriting labels.
        ColorStateList iconColorList = ColorStateList.valueOf(this.skin.candidateOtherColor);
        TextViewCompat.setCompoundDrawableTintList(handwritingLanguage, iconColorList);
        TextViewCompat.setCompoundDrawableTintList(handwritingTitle, iconColorList);
    }


    /**
     * Styles the key view, the more-suggestions icon, the emoji panel, the background and the
     * candidate strip from a built-in skin. The background is chosen in this order: an image file
     * under the app's skins folder, then a resource id other than -1 (raw resources play as an
     * animated GIF, others are drawn as a drawable), then a gradient when gradientLevel is above
     * 0, else a flat background colour.
     */
    private void applyBuiltinSkin(Skin skin) {
        if (keyboardView != null) {
            keyboardView.setSkin(skin);
        }

        if (moreSuggestionsButton != null) {
            moreSuggestionsButton.setColorFilter(skin.candidateUserColor, PorterDuff.Mode.SRC_ATOP);
        }
        if (emojiView != null) {
            emojiView.applySkin(skin);
        }
        GifImageView imgView = (GifImageView) getEmojiBackgroundView();
        if (!TextUtils.isEmpty(skin.backgroundImagePath)) {
            // For example, backgroundImagePath bg.png resolves to skins/bg.png inside the app's
            // files directory.
            File backgroundImage = new File(FynGeezApp.getInstance().getFilesDir(), "skins"
                                                    + File.separator + skin.backgroundImagePath);
            Bitmap bgBitmap = BitmapFactory.decodeFile(backgroundImage.getPath());
            imgView.setImageDrawable(new BitmapDrawable(FynGeezApp.getInstance().getResources(), bgBitmap));
        } else if (skin.backgroundResId != -1) {
            if(FynGeezApp.getInstance().getResources().getResourceTypeName(skin.backgroundResId).equals("raw")){
                //set gif resource
                try {
                    InputStream is = FynGeezApp.getInstance().getResources().openRawResource(skin.backgroundResId);
                    // The whole raw resource is read into one array sized by available() and
                    // handed to the GIF view, which starts playing it. An IOException is only
                    // logged and leaves the previous background in place.
                    int size = is.available();
                    byte[] b = new byte[size];
                    is.read(b);
                    is.close();
                    imgView.setBytes(b);
                    imgView.startAnimation();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else
                imgView.setImageDrawable(ContextCompat.getDrawable(FynGeezApp.getInstance(), skin.backgroundResId));
        } else if (skin.gradientLevel > 0) {
            imgView.setImageDrawable(ColorUtils.createBackgroundDrawable(skin));
        } else {
            imgView.setImageDrawable(new ColorDrawable(skin.backgroundColor));
        }
        if (candidateMenu != null) {
            candidateMenu.setSkin(skin);
        }
        // backgroundMask colours the whole candidate strip; the candidate view takes the other,
        // recommended and user colours in that order.
        candidateSwitcher.setBackgroundColor(skin.backgroundMask);
        CandidateView candidateView = candidateSwitcher.findViewById(R.id.candidates);
        candidateView.setColors(skin.candidateOtherColor,
                    skin.candidateRecommendColor,
                    skin.candidateUserColor);
    }

    /**
     * After the resource check, the background comes from the pack. Its keyboardBackground
     * drawable is used when the id map has a non-zero entry for it, else its GIF raw resource,
     * else a gradient or a flat colour.
     */
    private void applyExternalSkin(Skin skin) {
        if (skin == null) {
            return;
        }

        // Resources are built first so idMap is filled; if the pack's resources cannot be loaded
        // (e.g. it was uninstalled), an error toast is shown and the skin is not applied.
        skin.createResource();
        if (skin.resources == null) {
            Toast toast = Toast.makeText(FynGeezApp.getInstance(), "UnExpected Error", Toast.LENGTH_LONG);
            if (toast.getView() != null) // text toasts have no view from Android 11 on
                toast.getView().setBackgroundResource(R.drawable.red_normal_xml);
            toast.setGravity(Gravity.TOP, 0, 100);
            toast.show();
            return;
        }

        if (keyboardView != null) {
            keyboardView.setSkin(skin);
        }
        if (moreSuggestionsButton != null) {
            moreSuggestionsButton.setColorFilter(skin.candidateUserColor, PorterDuff.Mode.SRC_ATOP);
        }
        if (emojiView != null) {
            emojiView.applySkin(skin);
        }

        GifImageView imgView = (GifImageView) getEmojiBackgroundView();
        // If createResource left the id map null, the resources are built again before the map is
        // read.
        if (skin.idMap == null) {
            skin.createResource();
        }
        if (skin.idMap.get(ResourceNames.keyboardBackground) != 0) {
            imgView.setImageDrawable(
                skin.getDrawable(ResourceNames.keyboardBackground));
        } else if(skin.idMap.get(ResourceNames.keyboardBackgroundGif) != 0){
            try {
                skin.createResource();
                InputStream is = skin.openExternalRawResource(ResourceNames.keyboardBackgroundGif);
                int size = is.available();
                byte[] b = new byte[size];
                is.read(b);
                is.close();
                imgView.setBytes(b);
                imgView.startAnimation();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            // gl comes from the pack's gradientLevel string and stays 0 when the pack has none;
            // the branch itself is chosen by skin.gradientLevel. Text that is not a number makes
            // parseFloat throw NumberFormatException.
            String gradientLevelStr = skin.getString(ResourceNames.gradientLevel);
            float gl = 0;
            if (gradientLevelStr != null) {
                gl = Float.parseFloat(gradientLevelStr);
            }
            if(skin.gradientLevel > 0){
                Drawable dr = ColorUtils.gradientDrawable(skin.backgroundColor, gl);
                imgView.setImageDrawable(dr);
            }else {
                Drawable dr = new ColorDrawable(skin.backgroundColor);
                imgView.setImageDrawable(dr);
            }
        }
        skin.backgroundResId = 0; // Use custom image instead.

        if (candidateMenu != null) {
            candidateMenu.setSkin(skin);
        }
        candidateSwitcher.setBackgroundColor(skin.backgroundMask);
        CandidateView candidateView = candidateSwitcher.findViewById(R.id.candidates);
        candidateView.setColors(skin.candidateOtherColor,
                    skin.candidateRecommendColor,
                    skin.candidateUserColor);
    }

    /**
     * @param compactEnabled if compact mode is enabled
     */
    public void setCompactMode(boolean compactEnabled) {
        // The flag is stored and passed to the key view's setVoiceEnabled together with true.
        compactMode = compactEnabled;
        if (keyboardView != null) {
            keyboardView.setVoiceEnabled(compactEnabled, true);
        }
    }

    public void setShowNumberRow(boolean numberRowEnabled) {
        // The flag is passed to setCompact on every cached layout. Since it is also part of the
        // cache key, the next loadKeyboard looks up the entry for the new value and creates one if
        // there is none.
        this.numberRowEnabled = numberRowEnabled;
        Collection<KeyboardLayout> keyboardLayouts = keyboardCache.values();
        for (KeyboardLayout kbd : keyboardLayouts ) {
            if (kbd != null) {
                kbd.setCompact(this.numberRowEnabled);
            }
        }
        if (keyboardView != null) {
            keyboardView.setNumberRowEnabled(numberRowEnabled);
        }
    }

    public void setShowSubKeys(boolean showSubKeys) {
        // Relies on keyboardView, which the constructor takes from the inflated layout.
        keyboardView.setShowSubKeys(showSubKeys);
    }
    /**
     *
     * @return name of the current keyboard
     */
    public String getKeyboardName() {
        // In mode 110, an input language of en, or no config at all, gives qwerty; am or ti give a
        // Ge'ez name chosen by keyboardVariant. Mode 112 gives Emoji, which setKeyboardMode stores
        // but never loads.
        switch (mode) {
            case 110:
                if(languageConfig == null)
                    return "qwerty";
                String language = languageConfig.getInputLanguage();
                if (language.startsWith("am") || language.startsWith("ti")) {
                    if (keyboardVariant == 1) {
                        return "Geez_Qwerty";
                    }else if(keyboardVariant == 3){
                        return "Geez_Qwerty_ENG";
                    }else if(keyboardVariant == 2) {
                        return  "Geez_LongPress";
                    }
                    return "geez";
                }
                return "qwerty";
            case 111:
                //geez symbol layout
                return "symboles";
            case 112:
                return "Emoji";
            case 113:
                //nummber layout
                return "phone";
            default:
                return "qwerty";
        }
    }

    /**
     * Toggle handwriting mode
     */
    public void toggleHandwriting() {
        handwritingEnabled = !handwritingEnabled; // toggle
        // Flipping the flag alone changes nothing on screen; updateHandwritingMode applies it.
        updateHandwritingMode();
    }

    /**
     * Show or hide the handwriting view depending on the handwriting flag
     */
    private void updateHandwritingMode() {
        // Turning it on sets the recognizer language, matches the panel height and shows child 2.
        // It then stops recognition, clears the canvas and starts again, so old strokes do not
        // carry over. Turning it off passes null as the language and shows the key grid, child 1.
        if (handwritingEnabled) {
            drawingView.setLanguage(Build.VERSION.SDK_INT >= 21  ? locale.toLanguageTag() : locale.getLanguage());
            syncHandwritingHeight();
            // Show handwriting UI and hide keyboard
            keyboardSwitcher.setDisplayedChild(2);
            // Stop recognition, clear canvas and strokes, and restart
            strokeManager.stopRecognition();
            drawingView.clear();
            strokeManager.startRecognition();
        } else {
            drawingView.setLanguage(null);
            // Hide handwriting UI and show keyboard
            keyboardSwitcher.setDisplayedChild(1);
        }
    }


    public boolean isHandwritingEnabled() {
        return handwritingEnabled;
    }
    public void onConfigurationChanged(Configuration configuration) {


    }

    public void setWindowShown(boolean shown) {
    }

    /**
     * Releases the key view's resources, clears the background image and detaches the emoji panel;
     * unlike destroy, it leaves the listeners set.
     */
    public void releaseViews() {
        if(keyboardView != null)
            keyboardView.releaseResources();
        if (getEmojiGifView() != null)
            getEmojiGifView().setImageResource(0);
        if (getEmojiBackgroundView() != null)
            getEmojiBackgroundView().setImageResource(0);
        if (keyboardView != null)
            keyboardView.releaseResources();
        if (this.emojiView != null)
            this.emojiView.detach();
    }

    /**
     * Clears the layout and removes the service as key listener, so later key events no longer
     * reach it. It also detaches the emoji panel, releases the candidate menu, drops its action
     * listener and clears the background image.
     */
    public void destroy() {
        if (keyboardView != null) {
            keyboardView.clearKeyboard();
            keyboardView.setOnGeezKeyListener(null);
        }
        if (this.emojiView != null)
            this.emojiView.detach();
        if (this.candidateMenu != null) {
            this.candidateMenu.release();
            this.candidateMenu.setCandidateActionListner(null);
        }

        if (getEmojiGifView() != null)
            getEmojiGifView().setImageResource(0);
        if (getEmojiBackgroundView() != null)
            getEmojiBackgroundView().setImageResource(0);

    }

    public ViewAnimator getCandidateSwitcher() {
        return candidateSwitcher;
    }

    public boolean isAlphabetMode() {
        return mode == 110;
    }

    /**
     * Refreshes the locale from the config as a side effect; in emoji mode the returned layout is
     * still the last key layout.
     */
    public KeyboardLayout getCurrentKeyboard() {
        if (languageConfig != null) {
            this.locale = languageConfig.getInputLocale();
        }
        return currentKeyboard;
    }

    /**
     * Looks up emoji_bg inside emoji_vw on each call, the same view the emojiBackground field
     * holds; it returns null only when no root view exists.
     */
    public GifImageView getEmojiGifView() {
        if (getInputView() == null)
            return null;
        return (GifImageView) getInputView().findViewById(R.id.emoji_vw).findViewById(R.id.emoji_bg);
    }

    /**
     * Collects cached layouts of type 602, 401 or 604 and skips null entries; the order follows
     * the HashMap and is not fixed.
     */
    public List<KeyboardLayout> getMoreKeyboards() {
        ArrayList<KeyboardLayout> moreKeyboards = new ArrayList<>();
        Collection<KeyboardLayout> keyboards = keyboardCache.values();
        for (KeyboardLayout kbd : keyboards ) {
            if (kbd == null) continue;
            switch (kbd.getLayoutType()) {
                case 602:
                case 401:
                case 604:
                moreKeyboards.add(kbd);
                    break;
                }

        }
        return moreKeyboards;
    }

    public FGKeyboardView getKeyboardView() {
        return keyboardView;
    }

    /**
     * Returns the layout for a name under the current locale and number-row flag. On a miss, or
     * when the cached layout has no rows, a new layout is created and cached. On a hit it gets
     * fresh metrics from the current screen width, size and skin, using the 1.15 factor when a
     * number row is on or it has more than four rows, and its keys are reset and built again.
     * Either way, the saved theme variant for its name (default 0) is applied. A null name returns
     * null.
     */
    public KeyboardLayout loadKeyboard(String keyboardName) {
        if (keyboardName == null) {
            return null;
        }
        KeyboardLayout keyboard;
        if (languageConfig != null) {
            this.locale = languageConfig.getInputLocale();
        }
        String currentLangKeyboard = this.locale.getLanguage()+"_"+keyboardName+"_numberrow_"+numberRowEnabled;


        keyboard = keyboardCache.get(currentLangKeyboard);
        if (keyboard == null || keyboard.getRows().size() == 0) {
            keyboard = createKeyboard(keyboardName, this.locale.getLanguage());
            keyboardCache.put(currentLangKeyboard, keyboard);
        }
        else {
            final int screenWidth = FynGeezApp.getInstance().getResources().getDisplayMetrics().widthPixels;
            int keyboardHeight = KeyboardViewBase.getScaledKeyboardHeight(FynGeezApp.getInstance().getResources(), sizeVariable);
            if (numberRowEnabled || keyboard.getRows().size() > 4) {
                keyboardHeight *= 1.15;
            }
            KeyboardMetrics kbdSetting = new KeyboardMetrics(screenWidth, keyboardHeight, skin);
            kbdSetting.sizeRatio = sizeVariable;
            keyboard.metrics = kbdSetting;
            keyboard.resetKeys();
            keyboard.build();
        }
        if (prefs == null) {
            // Preferences are fetched once and kept in the field.
            prefs = PreferenceManager.getDefaultSharedPreferences(FynGeezApp.getInstance());
        }
        keyboard.setThemeVariant(prefs.getInt(PrefKeys.withLayoutVariant(keyboard.getName()), 0));
        return keyboard;
    }
    public ImageView getEmojiBackgroundView() {
        return emojiBackground;
    }

    public View getInputView() {
        return rootView;
    }

    public View getKeyboardContainer() {
        // Returns the emoji container while it is visible, else the key view, including while the
        // handwriting panel is shown.
        if (isEmojiVisible()) {
            return emojiContainer;
        }
        return keyboardView;
    }

    /**
     * Without a voice recogniser, or with the microphone key turned off for the field, the voice
     * key is hidden; otherwise the service's voice-mode setting decides.
     */
    public void setVoiceAvailable(boolean available) {
        // Only the unavailable case acts; passing true leaves the voice key as it is.
        if (!available && keyboardView != null) {
            keyboardView.setVoiceEnabled(false, true);
        }
    }

    /**
     * Shifts the Ge'ez key codes by the offset the Ge'ez layout preference selects. The offset is
     * shared by all layouts; the cached ones make their rows again the next time they are shown.
     */
    public void setLayoutOffset(int offset) {
        // getCharOffset reads the shared offset, which the first setCharOffset already changes,
        // so the test is made once and every cached layout is cleared after it.
        boolean changed = false;
        for (KeyboardLayout kbd : keyboardCache.values()) {
            if (kbd != null && (changed || kbd.getCharOffset() != offset)) {
                changed = true;
                kbd.setCharOffset(offset);
            }
        }
    }

    /**
     * The "auto space with a hardware keyboard" setting, kept for input from a hardware keyboard.
     */
    public void setHardwareAutoSpace(boolean autoSpace) {
        hardwareAutoSpace = autoSpace;
    }

    /**
     * True on the letter layouts of cased scripts, where shift gives capitals; on the Ge'ez
     * layouts shift selects other syllables instead.
     */
    public boolean isUpperCaseMode() {
        // For example, mode 110 with input language en gives qwerty and so true; with am a Ge'ez
        // name gives false; every other mode gives false.
        return mode == 110 && "qwerty".equals(getKeyboardName());
    }

    /**
     * Builds the layouts again, e.g. after the fancy-font style changed, and shows the current one.
     */
    public void reloadKeyboard() {
        // Clearing the cache makes loadKeyboard create each layout afresh. The current mode and
        // saved EditorInfo are then applied again; in emoji mode that only reattaches the pager.
        keyboardCache.clear();
        setKeyboardMode(mode, editorInfo, false);
    }

    public boolean isCandidateStripHidden() {
        // Also true while the strip or any of its ancestors is not visible, since isShown checks
        // the whole parent chain.
        return candidateSwitcher == null || !candidateSwitcher.isShown();
    }

    /**
     * While a popup keyboard is open it may reach above the keyboard, so the whole input view
     * takes touches.
     */
    public boolean isFullscreenTouch() {
        return keyboardView != null && keyboardView.isMiniKeyboardShown();
    }

    public void dismissPopups() {
        // Closes an open mini keyboard, passing false to dismissMiniKeyboard; nothing happens when
        // none is shown.
        if (keyboardView != null && keyboardView.isMiniKeyboardShown()) {
            keyboardView.dismissMiniKeyboard(false);
        }
    }

    /**
     * Whether a new field starts with a capital on the letter layouts.
     */
    public void setCapitalizeOnStart(boolean capitalize) {
        capitalizeOnStart = capitalize;
    }
}
