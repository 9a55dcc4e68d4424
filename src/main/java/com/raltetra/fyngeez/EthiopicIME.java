/*
 * Implements an Android soft keyboard service that composes words in Ethiopic and other scripts,
 * suggests completions and corrects them. Key codes from the keyboard view enter through
 * dispatchKey, which routes them to the character, separator, backspace, shift and layout
 * handlers. Those handlers build the current word in a WordComposer and show it as composing text
 * through the InputConnection. Suggestions are computed by a worker and come back through
 * ImeHandler, whose numbered messages also debounce candidate-page switches, word restarts and
 * cleanup on the main thread. Committed words go to the learning dictionaries, while undoState,
 * cursorPosition and selectionStart track whether an auto-correction can still be undone as
 * onUpdateSelection reports cursor moves. onStartInputView loads preferences first and then lets
 * the editor's field type set keyboard mode, prediction, auto-space and correction for the
 * session.
 */
package com.raltetra.fyngeez;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.PrintWriterPrinter;
import android.util.Printer;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.raltetra.fyngeez.adapter.FancyFontAdapter;
import com.raltetra.fyngeez.download.DownloadController;
import com.raltetra.fyngeez.exception.Logger;
import com.raltetra.fyngeez.layout.InputViewManager;
import com.raltetra.fyngeez.permission.Ask;
import com.raltetra.fyngeez.ui.FontData;
import com.raltetra.fyngeez.ui.KeyboardViewBase;
import com.raltetra.fyngeez.ui.Skin;
import com.raltetra.fyngeez.ui.SkinManager;
import com.raltetra.fyngeez.utils.BackgroundExecutor;
import com.raltetra.fyngeez.utils.CodePointUtils;
import com.raltetra.fyngeez.utils.ColorUtils;
import com.raltetra.fyngeez.utils.CommonUtils;
import com.raltetra.fyngeez.utils.DictionaryFiles;
import com.raltetra.fyngeez.utils.FontStyles;
import com.raltetra.fyngeez.utils.LayoutUtils;
import com.raltetra.fyngeez.utils.MainThreadExecutor;
import com.raltetra.fyngeez.utils.OutOfMemoryRetrier;
import com.raltetra.fyngeez.utils.PointBuffer;
import com.raltetra.fyngeez.utils.ServerAddress;
import com.raltetra.fyngeez.utils.WeakHandler;
import com.raltetra.fyngeez.utils.WordRange;
import com.raltetra.fyngeez.utils.WordTextUtils;
import com.google.android.voiceime.VoiceRecognitionTrigger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the keyboard view's GeezKeyListener, so dispatchKey, onKeyDown2, onKeyUp2, the swipe
 * and gesture hooks and onTextCommit are driven by the view. It is also a preference listener,
 * which onCreate registers on the default shared preferences.
 */
public class EthiopicIME extends InputMethodService
        implements KeyboardViewBase.GeezKeyListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Static, so every instance shares it. updateVoiceInputAvailability sets it from the
     * recognizer being installed and the field not blocking the microphone. It gates the -71 voice
     * key and the voice_mode handling in loadPreferences.
     */
    public static boolean voiceInputAvailable = true;
    private boolean voiceJustFinished;
    private boolean doubleSpaceEnabled;
    private boolean voiceHighlight;
    /**
     * dispatchKey uses this with keyRepeatCount and lastKeyTime to count presses of the same code
     * that arrive at most 200 ms apart; a different code or a longer gap resets the count to 0.
     */
    private int lastKeyCode;
    private boolean voiceSuggestionsVisible;
    private int keyRepeatCount;
    private boolean voiceRecognitionSupported;
    private Vibrator vibrator;
    private boolean predictionOn;
    private boolean completionOn;
    private boolean dictionaryReady;
    private boolean autoSpaceEnabled;
    private boolean justCommitted;
    private boolean recorrectionEnabled;
    private boolean autoCorrectOn;
    private boolean isPersonNameField;
    private boolean autoCompleteEnabled;
    private boolean restartAllowedNow;
    private boolean capsLock;
    private boolean isPasswordFlag;
    private boolean vibrateOnKey;
    /**
     * Last text committed by this service. undoLastCommit deletes this many characters, and
     * getSuggestions passes it to the dictionary as context for the next word.
     */
    private CharSequence lastComposed;
    private boolean soundOn;
    private boolean candidatesAtBottom;
    private boolean popupOn;
    private ViewAnimator candidateSwitcher;
    private boolean autoCap;
    private boolean hasUsedVoiceInput;
    private boolean hasUsedVoiceUnsupported;
    /**
     * Holds 0 when auto-correction is off, 2 when it is on, and 3 when bigram suggestions are on
     * as well; updateCorrectionMode derives it.
     */
    private int correctionMode;
    private boolean voiceOnMainKeyboard;
    private int orientation;
    private List<CharSequence> suggestedPunctuationMarks;
    private CharSequence pendingText;
    private boolean showNumberRow;
    /**
     * Counts backspaces pressed in quick succession. dispatchKey resets it when another key
     * arrives or when more than 200 ms have passed since the previous key.
     */
    private int deleteCount;
    private long lastKeyTime;
    private OptionsPopup optionsPopup;
    private AudioManager audioManager;
    private boolean autoAddedWord;
    private boolean ringerSilent;
    private StringBuilder composingSnapshot;
    private String wordSeparators;
    private String sentenceSeparators;
    private boolean correctionAllowed;
    private String suggestedPunctuations;
    private CandidateView candidateView;
    /**
     * Null while prediction is off, while a dictionary download is pending, or after
     * closeDictionary, so callers check it before use.
     */
    private Suggest dictionary;
    private CharSequence lastEnteredText;
    private CompletionInfo[] completions;
    private boolean preferenceChanged;
    private boolean dictionaryLoading;
    private AlertDialog alertDialog;
    private CharSequence bestWord;
    private UserDictionary userDictionary;
    private boolean replacePrevious;
    private boolean gifSupported;
    private AutoDictionary autoDictionary;
    private long lastShiftTime;
    private boolean imageSupported;
    private ContactsDictionary contactSuggester;
    private InputViewManager keyboardSwitcher;
    private boolean animateSuggestions;
    private UserBigramDictionary bigramDictionary;
    private View inputView;
    /**
     * With selectionComposingEnd, this holds the composing region last reported through
     * onUpdateSelection, or -1 when the editor reports none.
     */
    private int selectionComposingStart;
    private String currentLocale;
    private VoiceRecognitionTrigger voiceInputHelper;
    private int selectionComposingEnd;
    private String systemLocaleTag;
    private Skin currentSkin;
    private int lastCommittedLength;
    private boolean inputViewPending;
    private boolean inVoiceMode;
    private boolean shortMessageMode;
    /**
     * Runs delayed and debounced work on the main looper; ImeHandler.handleMessage lists the
     * message codes it acts on.
     */
    final ImeHandler uiHandler = new ImeHandler(this);
    /**
     * Computes suggestions away from the caller; results come back through
     * uiHandler.deliverSuggestions.
     */
    final SuggestionWorker suggestionWorker = new SuggestionWorker(this);
    final CandidateMenu.Candidate coronaInfo = new CandidateMenu.Candidate(Arrays.asList(new String[]{
            FynGeezApp.getInstance().getString(R.string.corona_info),
            FynGeezApp.getInstance().getString(R.string.corona_info_stay_home),
            FynGeezApp.getInstance().getString(R.string.corona_info_dontshake),
            FynGeezApp.getInstance().getString(R.string.corona_info_wash_hands),
            FynGeezApp.getInstance().getString(R.string.corona_info_dont_touch_face),
            FynGeezApp.getInstance().getString(R.string.corona_info_social_distance),
            FynGeezApp.getInstance().getString(R.string.corona_info_ss),
            FynGeezApp.getInstance().getString(R.string.corona_info_call)}), new CandidateMenu.CandidateAction() {
        @Override
        void run() {
        }
    }, false, 1567892);
    private final float proximityThreshold;
    private final WordComposer composer;
    /**
     * Holds one SuggestionEntry for each word committed by commitWord, each with a copy of the
     * composer taken at that moment; hideWindow clears it.
     */
    private final ArrayList<TextEntry> composedWords;
    /**
     * Sorts dictionary files by name so getDictionaryFiles returns a stable order, for example
     * a.dict before b.dict.
     */
    private final Comparator<File> fileNameComparator;
    /**
     * Mode handed to the keyboard manager in onStartInputView. configureForInputType picks 110 for
     * text and unknown classes, 111 for number and date-time fields, and 113 for phone fields.
     */
    int keyboardMode;
    private boolean bigramSuggestion;
    private LanguageConfig languageSwitcher;
    private boolean quickFixes;
    private boolean showSuggestions;
    private boolean voiceInputOn;
    private ModifierKeyState shiftKeyState;
    private ModifierKeyState modeKeyState;
    private StringListHolder voiceResults;
    /**
     * Cleared each time the window hides, so entries last one visible session at most.
     */
    private Map<String, List<CharSequence>> suggestionCache;
    private int vibrationIntensity;
    private boolean capitalizeOnStart;
    /**
     * Derived from the geez_layout preference: values below 2 map to 0, 2 and 3 map to 1, and
     * larger values map to 3.
     */
    private int geezLayout;
    private long feedbackDuration;
    /**
     * loadPreferences overwrites index 3 with vibrationIntensity on each load.
     */
    private long[] vibrationPattern;
    /**
     * Either 0 or 5; an odd geez_layout value selects 5, and the keyboard manager is told only
     * when the value changes.
     */
    private int layoutOffset;
    /**
     * Time of the last dictionary load, or -1 when none is loaded. updateInputState reloads when
     * it is negative or older than the last finished download.
     */
    private long dictionaryLoadTime;
    private boolean contactsAsked;
    /**
     * Registered in onCreate and unregistered in onDestroy; each ringer change refreshes
     * ringerSilent, which mutes key sounds.
     */
    private BroadcastReceiver ringerModeReceiver;
    private long[] keyTimestamps;
    /**
     * Undo-commit tracker. noPosition (-1) means nothing can be undone, undoAcceptedDefault (-2)
     * means a correction was just committed but its position is not yet known, and any other value
     * is the selection start that onUpdateSelection recorded right after that commit.
     */
    private int undoState;
    private boolean suggestionRestartAllowed;
    private boolean noMicrophone;
    private boolean candidatesEnabled;
    private boolean candidatesForced;
    private int cursorPosition;
    private int selectionStart;
    private int undoAcceptedDefault;
    /**
     * Uptime until which the next selection update counts as caused by this service's own edit.
     * Key handlers set it 1500 ms ahead, and onUpdateSelection consumes it.
     */
    private long ignoreUpdatesUntil;
    /**
     * Uptime of the last typed space, used for the 800 ms double-space rule in handleSeparator.
     * setLastSpaceTime(false) moves it far enough into the past that the rule cannot match.
     */
    private long lastSpaceTime;
    private int noPosition;
    private StringBuilder selectionHistory;
    private boolean numberLayoutDisabled;
    private int pendingActionCount;
    /**
     * Fixed lists shown in place of dictionary suggestions: emailSuffixes in email fields and
     * urlStrings in URI fields, as chosen by updateSuggestionState.
     */
    private List<CharSequence> emailSuffixes;
    private boolean isEmailField;
    private boolean isUrlField;
    private List<CharSequence> urlStrings;
    private boolean suggestionsAllowed;
    private boolean nextWordSuggestion;
    private boolean hasCommittedText;
    private StringBuilder selectionHistoryBuffer;
    /**
     * Wall-clock time of the last contacts prompt; maybeRequestContactsPermission waits an hour
     * (3600000 ms) before prompting again.
     */
    private long lastContactsAsk;

    /**
     * Sets field defaults only. Resources, preferences, the keyboard manager, the voice helper and
     * the receivers are created in onCreate, once the service has a context.
     */
    public EthiopicIME() {
        proximityThreshold = -1.0F;
        composer = new WordComposer();
        composedWords = new ArrayList<>();
        fileNameComparator = new Comparator<File>() {
            @Override
            public int compare(File file, File other) {
                return file.getName().compareTo(other.getName());
            }
        };
        // 110 is also the mode that configureForInputType falls back to and that switchLanguage
        // and the layout toggles return to.
        keyboardMode = 110;
        bigramSuggestion = true;
        languageSwitcher = new LanguageConfig(this);
        quickFixes = false;
        showSuggestions = false;
        voiceInputOn = true;
        shiftKeyState = new ModifierKeyState();
        modeKeyState = new ModifierKeyState();
        voiceResults = new StringListHolder();
        suggestionCache = new HashMap<>();
        vibrationIntensity = 17;
        capitalizeOnStart = true;
        geezLayout = 0;
        feedbackDuration = 10L;
        vibrationPattern = new long[]{0L, 1L, 0L, 6L};
        layoutOffset = 0;
        dictionaryLoadTime = -1L;
        contactsAsked = false;
        // Any intent whose action is not RINGER_MODE_CHANGED_ACTION is ignored before the ringer
        // mode is read again.
        ringerModeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
                    EthiopicIME.this.updateRingerMode();
                }
            }
        };
        keyTimestamps = new long[10];
        // Starts at -2, the same value as undoAcceptedDefault.
        undoState = -2;
        suggestionRestartAllowed = true;
        noMicrophone = false;
        candidatesEnabled = true;
        candidatesForced = false;
        cursorPosition = 0;
        selectionStart = 0;
        undoAcceptedDefault = -2;
        // Long.MIN_VALUE makes the first selection update count as unexpected.
        ignoreUpdatesUntil = Long.MIN_VALUE;
        // Minus 31536000000 ms keeps now - lastSpaceTime far above 800 ms, so no double space is
        // detected before the first real space.
        lastSpaceTime = -31536000000L;
        noPosition = -1;
        selectionHistory = new StringBuilder();
        numberLayoutDisabled = false;
        pendingActionCount = 0;
        emailSuffixes = new ArrayList<>(Arrays.asList(new CharSequence[]{"@yahoo.com", "@gmail.com", "@hotmail.com", "@mail.ru"}));
        isEmailField = false;
        isUrlField = false;
        urlStrings = new ArrayList<>(Arrays.asList(new CharSequence[]{"http://", "https://", "www.", ".com", ".net", ".org",
                ".edu"}));
        suggestionsAllowed = true;
        nextWordSuggestion = true;
        hasCommittedText = false;
        selectionHistoryBuffer = new StringBuilder();
        lastContactsAsk = 0L;
    }

    /**
     * Posted to the handler, so it runs on the main looper after the caller returns. It clears
     * inputViewPending, re-installs the manager's input view, shows the candidate strip,
     * re-evaluates whether the input view is shown and refreshes suggestions. handleVoiceResults
     * calls it to bring the keyboard back after voice input.
     */
    private void restoreInputView() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                EthiopicIME.this.inputViewPending = false;
                if (EthiopicIME.this.keyboardSwitcher != null && EthiopicIME.this.keyboardSwitcher.getInputView() != null) {
                    View view = EthiopicIME.this.keyboardSwitcher.getInputView();
                    EthiopicIME.this.setInputView(view);
                }
                EthiopicIME.this.setCandidatesViewShown(true);
                EthiopicIME.this.updateInputViewShown();
                EthiopicIME.this.updateSuggestionState();
            }
        });
    }

    /**
     * Colors the navigation bar to match the skin on API 21 and above, switching to
     * skin.nightTheme when the system is in night mode. On API 26 and above it also picks the icon
     * style from the readable text color computed for the background.
     */
    private void applyNavigationBarColor(Skin skin) {
        if (skin != null) {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 21) {
                if (skin.nightTheme != null && (getResources().getConfiguration().uiMode
                        & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    skin = skin.nightTheme;
                }
                if (getWindow() != null) {
                    Window window = getWindow().getWindow();
                    if (window != null) {
                        window.setNavigationBarColor(skin.backgroundColor);
                        if (sdk >= 26) {
                            View decorView = window.getDecorView();
                            if (decorView != null) {
                                int systemUiVisibility = decorView.getSystemUiVisibility();
                                // Light navigation bar icons unless the contrast color is black
                                decorView.setSystemUiVisibility(ColorUtils.getReadableTextColor(skin.backgroundColor)
                                        != Color.BLACK ? systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                                        : systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Flips between modes 112 and 110. From any other mode, including 111, the first press goes to
     * 112.
     */
    private void toggleNumberLayout() {
        if (keyboardSwitcher.getKeyboardMode() != 112) {
            keyboardSwitcher.setKeyboardMode(112, getCurrentInputEditorInfo(), false);
        } else {
            keyboardSwitcher.setKeyboardMode(110, getCurrentInputEditorInfo(), false);
        }
    }

    /**
     * Expects child 1 of the candidate switcher to be a CandidateMenu and adds the item there,
     * first when prepend is true. Without that child it only logs.
     */
    private void showCandidateMenu(CandidateMenu.Candidate menuItem, boolean prepend) {
        ViewAnimator animator = candidateSwitcher;
        if (animator != null && animator.getChildAt(1) != null) {
            ((CandidateMenu) candidateSwitcher.getChildAt(1)).addCandidate(menuItem, prepend);
        } else {
            Logger.debug("FynGeez_SK", "CandidateSwitcher = " + candidateSwitcher);
        }
    }

    private boolean isSuggestionActive() {
        return isPredictionOn() && showSuggestions;
    }

    /**
     * Fullscreen mode is evaluated again because the handwriting toggle changes which view is
     * shown.
     */
    private void toggleHandwriting() {
        keyboardSwitcher.toggleHandwriting();
        updateFullscreenMode();
    }

    /**
     * Compares the current editor's package name exactly; it returns false when there is no
     * editor.
     */
    private boolean isCurrentPackage(String packageName) {
        EditorInfo currentInputEditorInfo = getCurrentInputEditorInfo();
        return currentInputEditorInfo != null && currentInputEditorInfo.packageName.equals(packageName);
    }

    /**
     * Moves the language selection (reset, previous or next), saves it and rebuilds the keyboard
     * in mode 110 with the voice key only when recognition is supported and enabled. It then
     * schedules a suggestion refresh and a word restart, may prompt for contacts, and updates
     * fullscreen mode and the candidate locale.
     */
    private void switchLanguage(boolean reset, boolean previous) {
        if (reset) {
            languageSwitcher.reset();
        } else if (previous) {
            languageSwitcher.previous();
        } else {
            languageSwitcher.next();
        }
        languageSwitcher.persist();
        keyboardSwitcher.setLanguageConfig(languageSwitcher);
        keyboardSwitcher.setKeyboardMode(110, getCurrentInputEditorInfo(), voiceRecognitionSupported && voiceInputOn);
        // Message 912 makes the handler call requestSuggestions 100 ms later, so suggestions
        // refresh for the new language.
        uiHandler.sendEmptyMessageDelayed(912, 100L);
        scheduleRestartSuggestion();
        maybeRequestContactsPermission();
        updateFullscreenMode();
        if (hasCandidateView()) {
            candidateView.setLocale(languageSwitcher.getInputLocale());
        }
    }

    /**
     * Shown after a word is committed exactly as typed. Words shorter than 2 characters are
     * skipped. If the word is unknown in both its typed and lower-case forms and was not
     * auto-added, the strip shows the word plus an add hint. Otherwise, if that hint is already
     * showing, the word is added to the user dictionary directly.
     */
    private void offerAddToDictionary(CharSequence tryWord) {
        if (tryWord != null && tryWord.length() >= 2) {
            Suggest dictionary = this.dictionary;
            if (dictionary != null) {
                if (!autoAddedWord && !dictionary.isValidWord(tryWord)
                        && !this.dictionary.isValidWord(tryWord.toString().toLowerCase(languageSwitcher.getInputLocale()))) {
                    List<CharSequence> suggestions = new ArrayList<>();
                    suggestions.add(tryWord);
                    suggestions.add(getLocalizedString(FynGeezApp.getInstance(), R.string.hint_add_to_dictionary,
                            languageSwitcher.getInputLocale()) + " \ud83c\udd97");
                    candidateView.showAddToDictionaryHint(suggestions);
                    scheduleCandidateView(ViewPage.CANDIDATE);
                } else if (candidateView.isShowingAddToDictionaryHint()) {
                    addWordToDictionary(tryWord.toString(), false);
                }
            }
        }
    }

    /**
     * Reports whether the character just before or just after the cursor is not a boundary for the
     * input locale. With text "ab|c" it is true; with "ab |" and nothing after the cursor it is
     * false. It returns false when there is no connection.
     */
    private boolean isCursorInsideWord() {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return false;
        }
        CharSequence textBeforeCursor = ic.getTextBeforeCursor(1, 0);
        if (!TextUtils.isEmpty(textBeforeCursor) && textBeforeCursor.length() == 1
                && !isBoundaryChar(textBeforeCursor.charAt(0), languageSwitcher.getInputLocale())) {
            return true;
        }
        CharSequence textAfterCursor = ic.getTextAfterCursor(1, 0);
        return !TextUtils.isEmpty(textAfterCursor) && textAfterCursor.length() == 1
                && !isBoundaryChar(textAfterCursor.charAt(0), languageSwitcher.getInputLocale());
    }

    /**
     * Mirrors toggleNumberLayout for mode 111: any other mode goes to 111, and 111 returns to 110.
     */
    private void toggleSymbolLayout() {
        if (keyboardSwitcher.getKeyboardMode() != 111) {
            keyboardSwitcher.setKeyboardMode(111, getCurrentInputEditorInfo(), false);
        } else {
            keyboardSwitcher.setKeyboardMode(110, getCurrentInputEditorInfo(), false);
        }
    }

    /**
     * Asks for READ_CONTACTS with a rationale. On grant, the contacts dictionary is loaded unless
     * it already is; on denial, the result is only logged.
     */
    private void requestContactsPermission() {
        FynGeezApp.getInstance().getAsk().forPermission(Manifest.permission.READ_CONTACTS)
                .withRationale("FynGeez needs permission to read contacts. This is important to add contact names in word prediction.")
                .withCallback(new Ask.Callback() {
            @Override
            public void onGranted(List<String> permissions) {
                for (String permission : permissions) {
                    Logger.debug("FynGeez", "permission granted= " + permission);
                    if (permission.equals(Manifest.permission.READ_CONTACTS)) {
                        Logger.debug("FynGeez", "permission granted = READ_CONTACTS");
                        if (EthiopicIME.this.contactSuggester != null && !EthiopicIME.this.contactSuggester.isLoaded()) {
                            EthiopicIME.this.contactSuggester.load();
                        }
                    }
                }
            }

            @Override
            public void onDenied(List<String> permissions) {
                Logger.debug("FynGeez", "permission denied = READ_CONTACTS");
            }
        }).request(true);
    }

    private boolean isPredictionOn() {
        return predictionOn;
    }

    /**
     * Shows an ad on language change at most once per interval, which is stored in preferences and
     * defaults to 86400000 ms. The time is recorded only when an ad actually shows; otherwise ads
     * are refreshed so one is ready next time.
     */
    private void maybeShowLanguageAd() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FynGeezApp.getInstance());
        SharedPreferences.Editor editor = prefs.edit();
        long now = System.currentTimeMillis();
        long adInterval = prefs.getLong("ad.on.language.change.interval", 86400000L);
        if (now - prefs.getLong("pref.last.ad.time.on.language.switch", 0L) > adInterval) {
            if (FynGeezApp.getInstance().showAdIfReady()) {
                editor.putLong("pref.last.ad.time.on.language.switch", now);
            } else {
                FynGeezApp.getInstance().refreshAds();
            }
        }
        SharedPrefsCompat.applyEdits(editor);
    }

    /**
     * Restarting means rebuilding the word under the cursor as composing text. It requires that no
     * word is being predicted, prediction is on, both restart flags are set, the input view is
     * shown, the editor is not com.google.android.gm, and the cursor touches a word character.
     */
    private boolean canRestartSuggestion() {
        if (!TextEntryState.isPredicting() && isPredictionOn() && suggestionRestartAllowed && restartAllowedNow
                && inputView != null && !isCurrentPackage("com.google.android.gm") && inputView.isShown()) {
            if (!isCursorInsideWord()) {
                Logger.debug("FynGeez_SK", "User moved cursor");
                return false;
            }
            return true;
        }
        Logger.debugFormat("FynGeez_SK",
                "performRestartWordSuggestion: no need to restart: mPredicting=%s, isPredictionOn=%s, mAllowSuggestionsRestart=%s, mCurrentlyAllowSuggestionRestart=%s",
                TextEntryState.isPredicting(), isPredictionOn(), suggestionRestartAllowed, restartAllowedNow);
        return false;
    }

    /**
     * Matches the key's single UTF-16 unit against the sentence_separators resource string.
     */
    private boolean isSentenceSeparator(int code) {
        return sentenceSeparators.contains(String.valueOf((char) code));
    }

    /**
     * Tells the dictionary whether the input language shares its first two letters with the system
     * locale's language. For example, input "am_ET" under an "en" system locale gives false.
     */
    private void updateDictionaryLocale() {
        if (dictionary != null) {
            LanguageConfig languageSwitcher = this.languageSwitcher;
            if (languageSwitcher != null && languageSwitcher.getInputLanguage() != null) {
                currentLocale = this.languageSwitcher.getInputLanguage();
                boolean differs = !getResources().getConfiguration().locale.getLanguage()
                        .equalsIgnoreCase(currentLocale.substring(0, 2));
                dictionary.setSystemLanguageMatch(!differs);
            }
        }
    }

    private void cancelWordRefresh() {
        uiHandler.removeMessages(622091);
    }

    /**
     * Enables auto-correction only when recorrection is enabled, the field allows correction and a
     * main dictionary is loaded. For example, with all three and bigram suggestions on,
     * correctionMode becomes 3. If any one is missing, correctionMode is 0, but the dictionary
     * still receives 2, because values below 2 are raised to minimumMode.
     */
    private void updateCorrectionMode() {
        Suggest dictionary = this.dictionary;
        boolean autoCorrect = true;
        int mode = 0;
        boolean ready = dictionary != null && dictionary.hasMainDictionary();
        dictionaryReady = ready;
        if (!recorrectionEnabled || !correctionAllowed || !ready) {
            autoCorrect = false;
        }
        autoCorrectOn = autoCorrect;
        int minimumMode = 2;
        if (autoCorrect) {
            mode = 2;
        }
        correctionMode = mode;
        if (bigramSuggestion && autoCorrect) {
            mode = 3;
        }
        correctionMode = mode;
        Suggest current = this.dictionary;
        if (current != null) {
            current.setCorrectionMode(mode >= 2 ? mode : minimumMode);
        }
    }

    /**
     * Offers a contacts prompt in the candidate menu at most once per session. It is skipped when
     * permission is already granted, when a previous prompt was tapped, or when the last offer was
     * less than an hour ago.
     */
    private void maybeRequestContactsPermission() {
        if (!contactsAsked) {
            ContactsDictionary contactSuggester = this.contactSuggester;
            if (contactSuggester != null && !contactSuggester.hasPermission()) {
                if (PreferenceManager.getDefaultSharedPreferences(FynGeezApp.getInstance())
                        .getBoolean("contact.permission.denied.status", false)) {
                    return;
                }
                if (System.currentTimeMillis() - lastContactsAsk < 3600000L) {
                    return;
                }
                lastContactsAsk = System.currentTimeMillis();
                // Looks up contacts_permission_note_<language> in the app's resource package;
                // identifier 0 means no such string, so the English note is used.
                int identifier = getResources()
                        .getIdentifier("contacts_permission_note_" + languageSwitcher.getInputLanguage(), "string",
                        getResources().getResourcePackageName(R.string.fyn_geez_keyboard));
                String note = getString(identifier == 0 ? R.string.contacts_permission_note_en : identifier);
                showCandidateMenu(new CandidateMenu.Candidate(Arrays.asList(new String[]{note}), new CandidateMenu.CandidateAction() {
                    @Override
                    void run() {
                        EthiopicIME.this.requestContactsPermission();
                        EthiopicIME.this.contactsAsked = true;
                        // Stored as soon as the note is tapped, whatever the user then answers, so
                        // later sessions stop offering it.
                        PreferenceManager.getDefaultSharedPreferences(FynGeezApp.getInstance()).edit()
                                .putBoolean("contact.permission.denied.status", true).apply();
                    }
                }, false, 456789124), false);
            }
        }
    }

    private void loadDictionary() {
        initSuggest(languageSwitcher.getInputLanguage());
    }

    /**
     * Every ringer mode other than RINGER_MODE_NORMAL, including vibrate, counts as silent for key
     * sounds.
     */
    private void updateRingerMode() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        AudioManager manager = audioManager;
        if (manager != null) {
            ringerSilent = manager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
        }
    }

    /**
     * Caches the reported cursor, selection start and composing region. When asked, it also moves
     * the composer's cursor, but only while predicting and only when the selection start lies
     * inside the composing region. For example, a cursor at 12 with composing start 10 sets
     * position 2.
     */
    private void updateSelection(int newCursor, int newSelStart, int composingStart, int composingEnd, boolean moveCursor) {
        cursorPosition = newCursor;
        selectionStart = newSelStart;
        this.selectionComposingStart = composingStart;
        this.selectionComposingEnd = composingEnd;
        if (moveCursor && TextEntryState.isPredicting() && newSelStart >= composingStart && newSelStart <= composingEnd
                && composer.setCursorPosition(newCursor - composingStart)) {
            Logger.debug("FynGeez_SK", "onUpdateSelectionHistory: updated cursor position in composing word");
        }
    }

    /**
     * reset only clears caps lock without touching the view. Otherwise an active caps lock turns
     * off, and a shifted keyboard turns caps lock on. If neither applies, two taps within 400 ms
     * turn caps lock on. For example, a tap at 1000 ms stores 1000, and a tap at 1300 ms satisfies
     * 1400 > 1300.
     */
    private void updateCapsLock(boolean reset) {
        if (reset) {
            capsLock = false;
            return;
        }
        long now = System.currentTimeMillis();
        if (capsLock) {
            capsLock = false;
            keyboardSwitcher.getKeyboardView().setCapsLocK(capsLock);
            lastShiftTime = 0L;
            return;
        }
        if (keyboardSwitcher.getKeyboardView() != null && keyboardSwitcher.getKeyboardView().isShifted()) {
            capsLock = true;
            keyboardSwitcher.getKeyboardView().setCapsLocK(capsLock);
            lastShiftTime = 0L;
            return;
        }
        // A second shift tap within 400 ms toggles caps lock
        if (lastShiftTime + 400L > now) {
            capsLock ^= true;
            lastShiftTime = 0L;
        } else {
            capsLock = false;
            lastShiftTime = now;
        }
        keyboardSwitcher.getKeyboardView().setCapsLocK(capsLock);
    }

    /**
     * A null keyCodes becomes a one-element array holding primaryCode, so later keyCodes[0]
     * lookups find a value.
     */
    private void handleKey(int[] keyCodes, int primaryCode, boolean replace, int x, int y) {
        int[] codes = keyCodes == null ? new int[]{primaryCode} : keyCodes;
        this.replacePrevious = replace;
        dispatchKey(primaryCode, codes, x, y);
    }

    /**
     * Removes the view from any current parent first, because Android refuses to add a view that
     * already has one.
     */
    private void detachFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    /**
     * Keeps the IME window at MATCH_PARENT and pins the input view to the bottom. In fullscreen
     * mode the input view and the inputArea wrap their content; otherwise they also match the
     * parent.
     */
    private void updateLayoutHeight() {
        Window window = getWindow().getWindow();
        if (window == null) {
            return;
        }
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        LayoutUtils.setWindowLayoutHeight(window, ViewGroup.LayoutParams.MATCH_PARENT);
        if (inputView != null) {
            if (isFullscreenMode()) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            LayoutUtils.setLayoutHeight(inputView, height);
            LayoutUtils.setLayoutHeight(window.findViewById(android.R.id.inputArea), height);
            LayoutUtils.setLayoutGravity(inputView, Gravity.BOTTOM);
        }
    }

    /**
     * Cancels queued suggestion work before showing an empty list, which also switches the strip
     * to the MENU page.
     */
    private void clearSuggestions() {
        uiHandler.cancelSuggestions();
        showCandidates(null, false, false, false);
    }

    /**
     * Runs on a background thread, as applyTheme schedules it. It colors the skin from the target
     * app's launch component, then applies it to the keyboard, the navigation bar and the skin
     * manager on the main thread. Editors with no package or no launch intent leave the skin
     * unchanged.
     */
    private void applyThemeForApp(EditorInfo editorInfo, Skin skin) {
        Intent intent;
        if (editorInfo.packageName == null) {
            intent = null;
        } else {
            intent = getPackageManager().getLaunchIntentForPackage(editorInfo.packageName);
        }
        if (intent == null) {
            return;
        }
        SkinManager.applyColorsFromComponent(skin, intent.getComponent());
        MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (EthiopicIME.this.keyboardSwitcher != null) {
                    EthiopicIME.this.keyboardSwitcher.setSkin(skin);
                }
                EthiopicIME.this.applyNavigationBarColor(skin);
                SkinManager.getInstance(EthiopicIME.this.getApplicationContext()).setSelectedSkin(skin);
            }
        });
    }

    /**
     * Voice input counts as available only when the recognizer is installed and the field does not
     * block the microphone.
     */
    private void updateVoiceInputAvailability() {
        boolean available = voiceInputHelper.isInstalled() && !noMicrophone;
        voiceInputAvailable = available;
        keyboardSwitcher.setVoiceAvailable(available);
    }

    /**
     * Commits with newCursorPosition 1, which leaves the cursor after the text, and stores the
     * text for undoLastCommit.
     */
    private void commitAndRemember(InputConnection ic, CharSequence text) {
        if (ic == null) {
            return;
        }
        ic.commitText(text, 1);
        lastComposed = text.toString();
    }

    /**
     * Re-reads all keyboard preferences on each onStartInputView and pushes them to the keyboard
     * manager, the keyboard view and the candidate view.
     */
    private void loadPreferences(EditorInfo info) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        FontData fontData = CommonUtils.loadFontData(prefs);
        // Falls back to the gid built from "iLike" and this package when no theme has been chosen.
        applyTheme(currentSkin = getSkin(prefs.getString("selected_theme", Skin.getGid("iLike", getPackageName()))), info);
        FynGeezApp.applyFont(getApplicationContext(), fontData.fontName);
        candidatesAtBottom = prefs.getBoolean("candidate_bottom", false);
        animateSuggestions = prefs.getBoolean("animate_suggestion_enabled", true);
        InputViewManager keyboardSwitcher = this.keyboardSwitcher;
        // The view-dependent settings are skipped until the manager has created its keyboard view.
        if (keyboardSwitcher != null && keyboardSwitcher.getKeyboardView() != null) {
            this.keyboardSwitcher.getKeyboardView().setSuggestionPositionBottom(candidatesAtBottom);
            this.keyboardSwitcher.setCandidatesAtBottom(candidatesAtBottom);
            this.keyboardSwitcher.getKeyboardView().setFontData(fontData);
            this.keyboardSwitcher.setKeyboardSize(KeyboardSizePreference.toKeyboardSize(prefs.getInt("keyboard_size_20.6.0", 30),
                    getResources().getInteger(R.integer.keyboard_size_variable_max)));
        }
        candidateView.setFont(fontData);
        vibrateOnKey = prefs.getBoolean("vibrate_on_key", false);
        soundOn = prefs.getBoolean("sound_on", false);
        popupOn = prefs.getBoolean("popup_on", getResources().getBoolean(R.bool.default_popup_preview));
        autoCap = prefs.getBoolean("auto_cap", true);
        quickFixes = prefs.getBoolean("quick_fixes", false);
        hasUsedVoiceInput = prefs.getBoolean("has_used_voice_input", false);
        nextWordSuggestion = prefs.getBoolean("next_word_suggestion", true);
        hasUsedVoiceUnsupported = prefs.getBoolean("has_used_voice_input_unsupported_locale", false);
        boolean showSubKeys = prefs.getBoolean("show_sub_keys_", true);
        this.keyboardSwitcher.setShowSubKeys(showSubKeys);
        // Intensity is capped at 50, so a stored 80 becomes 50 before it goes into
        // vibrationPattern.
        if ((vibrationIntensity = prefs.getInt("vibration_intensity", 0)) > 50) {
            vibrationIntensity = 50;
        }
        int layout = 3;
        vibrationPattern[3] = vibrationIntensity;
        // For example, "3" gives layout 1 and, being odd, offset 5, while "4" gives layout 3 and
        // offset 0.
        int geezLayoutValue = Integer.parseInt(prefs.getString("geez_layout", "0"));
        if (geezLayoutValue < 2) {
            layout = 0;
        } else if (geezLayoutValue <= 3) {
            layout = 1;
        }
        geezLayout = layout;
        int offset;
        if (geezLayoutValue % 2.0F > 0.0F) {
            offset = 5;
        } else {
            offset = 0;
        }
        if (layoutOffset != offset) {
            layoutOffset = offset;
            this.keyboardSwitcher.setLayoutOffset(offset);
        }
        doubleSpaceEnabled = prefs.getBoolean("doublespace_enabled", false);
        showNumberRow = prefs.getBoolean("show_number_row", true);
        showSuggestions = prefs.getBoolean("show_suggestions", true);
        // The keyboard view is updated only when the on state or the main-keyboard placement
        // actually changes.
        if (voiceInputAvailable) {
            String voiceMode = prefs.getString("voice_mode", getString(R.string.voice_mode_main));
            boolean voiceOn = !voiceMode.equals(getString(R.string.voice_mode_off)) && voiceRecognitionSupported;
            boolean onMainKeyboard = voiceMode.equals(getString(R.string.voice_mode_main));
            if (this.keyboardSwitcher.getKeyboardView() != null && (voiceOn != voiceInputOn || onMainKeyboard != voiceOnMainKeyboard)) {
                this.keyboardSwitcher.getKeyboardView().setVoiceEnabled(voiceOn, voiceOnMainKeyboard);
            }
            voiceInputOn = voiceOn;
            voiceOnMainKeyboard = onMainKeyboard;
        }
        // Auto-complete and bigram suggestions both depend on show_suggestions being on.
        autoCompleteEnabled = prefs.getBoolean("auto_complete", true) && showSuggestions;
        bigramSuggestion = prefs.getBoolean("bigram_suggestion", true) & showSuggestions;
        updateCorrectionMode();
        updateDictionaryLocale();
        languageSwitcher.loadLocales(prefs);
        boolean hardwareAutoSpace = prefs.getBoolean("hw_auto_space", true);
        this.keyboardSwitcher.setHardwareAutoSpace(hardwareAutoSpace);
    }

    /**
     * Commits the raw typed word without recording a correction.
     */
    private void commitComposedWord(InputConnection ic) {
        commitAndCorrect(ic, composer.getTypedWord(), false);
    }

    private void openSettings() {
        launchSettings();
    }

    /**
     * Email and URI fields show fixed lists instead of dictionary suggestions, and several
     * handlers keep those lists on the strip.
     */
    private boolean isSpecialInputField() {
        return isUrlField || isEmailField;
    }

    /**
     * Derives keyboard mode, prediction, auto-space and field flags from the editor's inputType.
     * The variation values are the TYPE_TEXT_VARIATION_* constants, such as 128 password, 144
     * visible password, 224 web password, 16 URI, 32 and 208 email, 96 person name, 64 short
     * message, 160 web edit text, and 176 filter.
     */
    private void configureForInputType(EditorInfo info, boolean restarting) {
        keyboardSwitcher.getKeyboardView().reset();
        keyboardSwitcher.getKeyboardView().setLanguageSwitcher(languageSwitcher);
        keyboardMode = 110;
        isPasswordFlag = false;
        // Only the variation bits are kept here; the class bits are read separately further down.
        int variation = info.inputType & InputType.TYPE_MASK_VARIATION;
        if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
            isPasswordFlag = true;
        }
        this.inVoiceMode = false;
        voiceJustFinished = false;
        voiceHighlight = false;
        voiceSuggestionsVisible = false;
        predictionOn = true;
        completionOn = false;
        completions = null;
        capsLock = false;
        lastEnteredText = null;
        shortMessageMode = false;
        autoSpaceEnabled = true;
        suggestionRestartAllowed = true;
        isEmailField = false;
        isUrlField = false;
        correctionAllowed = true;
        isPersonNameField = false;
        // When the editor's private options select a language, the class-based setup below is
        // skipped; prediction stays off only for password and URI fields.
        if (languageSwitcher.applyImeOptions(info.privateImeOptions)) {
            predictionOn = true;
            predictionOn = variation != InputType.TYPE_TEXT_VARIATION_PASSWORD
                    && variation != InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD && variation != InputType.TYPE_TEXT_VARIATION_URI;
            keyboardMode = 110;
            if (hasCandidateView()) {
                candidateView.setLocale(languageSwitcher.getInputLocale());
            }
        } else {
            languageSwitcher.applyImeOptions(info.privateImeOptions);
            // Runs after isPasswordFlag is set, so password fields also lose the microphone.
            noMicrophone = isMicrophoneDisabled(info);
            numberLayoutDisabled = shouldDisableNumberLayout();
            int inputType = info.inputType;
            int inputClass = inputType & InputType.TYPE_MASK_CLASS;
            // Phone fields get mode 113 and number or date-time fields get 111, all without
            // prediction. Other non-text classes keep 110 but lose prediction and auto-space. The
            // early returns skip the text-flag checks below.
            if (inputClass != InputType.TYPE_CLASS_TEXT) {
                if (inputClass != InputType.TYPE_CLASS_NUMBER) {
                    if (inputClass == InputType.TYPE_CLASS_PHONE) {
                        keyboardMode = 113;
                        predictionOn = false;
                        return;
                    }
                    if (inputClass != InputType.TYPE_CLASS_DATETIME) {
                        keyboardMode = 110;
                        predictionOn = false;
                        autoSpaceEnabled = false;
                        return;
                    }
                }
                keyboardMode = 111;
                predictionOn = false;
            } else {
                keyboardMode = 110;
                // Text fields predict unless they hold a password; auto-space is dropped for email
                // and person-name fields.
                predictionOn = variation != InputType.TYPE_TEXT_VARIATION_PASSWORD
                        && variation != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        && variation != InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
                autoSpaceEnabled = variation != InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        && variation != InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                        && variation != InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;
                isPersonNameField = variation == InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
                if (variation != InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        && variation != InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
                    if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
                        predictionOn = false;
                        // URI fields switch to English and lose both prediction and correction, so
                        // urlStrings are offered instead.
                        languageSwitcher.switchToEnglish();
                        isUrlField = true;
                        correctionAllowed = false;
                    } else if (variation == InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE) {
                        shortMessageMode = true;
                        predictionOn = true;
                    } else if (variation == InputType.TYPE_TEXT_VARIATION_FILTER) {
                        predictionOn = true;
                    } else if (variation == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT) {
                        predictionOn = true;
                        // A web edit field without the auto-correct flag (0x8000) gets suggestions
                        // but no correction.
                        if ((InputType.TYPE_TEXT_FLAG_AUTO_CORRECT & inputType) == 0) {
                            correctionAllowed = false;
                        }
                    }
                } else {
                    predictionOn = true;
                    isEmailField = true;
                    languageSwitcher.switchToEnglish();
                    if (hasCandidateView()) {
                        candidateView.setLocale(languageSwitcher.getInputLocale());
                    }
                    correctionAllowed = false;
                }
                // The suggestion flags are checked last, so they override the variation choices
                // above. In particular, completions from the editor are used only in fullscreen
                // mode.
                int flags = info.inputType;
                if ((InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS & flags) != 0) {
                    predictionOn = true;
                    correctionAllowed = false;
                }
                if ((flags & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    predictionOn = true;
                    completionOn = isFullscreenMode();
                }
            }
        }
    }

    /**
     * Queues a download of the dictionary for the current input language under the given key, with
     * extras marking it as a dictionary for the locale, and announces it with a toast.
     * isDictionaryAvailable later reads the same key's status.
     */
    private void downloadDictionary(String locale, String key) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ServerAddress.resolve(CommonUtils.SERVER_URL)
                + "/kbdictv2.php?l=" + languageSwitcher.getInputLanguage()))
                .setTitle(getString(R.string.ime_name) + " - Language: "
                + languageSwitcher.getInputLocale().getDisplayLanguage(languageSwitcher.getInputLocale()))
                .setVisibleInDownloadsUi(false).setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        Map<String, String> extras = new LinkedHashMap<>();
        extras.put("download_type", "dictionary");
        extras.put("download_locale", locale);
        extras.put("preset_name", locale);
        Toast.makeText(FynGeezApp.getInstance(),
                "Downloading " + languageSwitcher.getInputLocale().getDisplayLanguage(languageSwitcher.getInputLocale())
                + " suggestion dictionary...", Toast.LENGTH_LONG).show();
        DownloadController.instance.enqueue(key, request, extras);
    }

    /**
     * Commits either the preferred word or the typed word and records the typed word as accepted.
     * It returns true only when the committed word equals what was typed, which tells
     * handleSeparator to offer adding it to the dictionary. An empty word commits nothing and
     * returns false.
     */
    private boolean pickDefaultSuggestion(InputConnection ic, boolean usePreferred) {
        uiHandler.cancelPending();
        uiHandler.removeMessages(4109878);
        StringBuilder typedWord = composer.getTypedWord();
        CharSequence word;
        if (usePreferred) {
            word = composer.getPreferredWord();
        } else {
            word = typedWord;
        }
        if (!TextUtils.isEmpty(word)) {
            TextEntryState.acceptedTyped(typedWord);
            // When the preferred word differs, commitAndCorrect receives correcting = true, which
            // records a CorrectionInfo and arms undo.
            boolean corrected = !typedWord.equals(word);
            bestWord = word;
            commitAndCorrect(ic, word, corrected);
            return !corrected;
        }
        return false;
    }

    /**
     * Returns 0 when auto-capitalization is off, when the connection or editor is missing, or when
     * the editor's inputType is 0; otherwise it asks the editor for the caps mode at the cursor.
     */
    private int getCursorCapsMode(InputConnection ic, EditorInfo info) {
        if (autoCap && ic != null && info != null) {
            int inputType = info.inputType;
            if (inputType != 0) {
                return ic.getCursorCapsMode(inputType);
            }
        }
        return 0;
    }

    /**
     * Commits a whole word from the keyboard view. Caps lock upper-cases all of it, while
     * auto-cap, or a shifted keyboard in mode 110, upper-cases only the first character, for
     * example "selam" becomes "Selam". It then records the word for undo and history and refreshes
     * the shift label.
     */
    private void commitWord(CharSequence word, boolean manual) {
        Locale locale = languageSwitcher.getInputLocale();
        if (capsLock) {
            word = word.toString().toUpperCase(locale);
        } else if ((isAutoCapActive() || isEnglishLayout() && keyboardSwitcher.getKeyboardView().isShifted())
                && !TextUtils.isEmpty(word)) {
            word = word.toString().toUpperCase(locale).charAt(0)
                    + word.subSequence(1, word.length()).toString();
        }
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            if (isEmailField) {
                commitComposedWord(ic);
            }
            saveComposingSnapshot(word);
            CharSequence textBeforeCursor = ic.getTextBeforeCursor(composer.length(), 0);
            if (!TextUtils.isEmpty(textBeforeCursor)) {
                isBoundaryChar(textBeforeCursor.charAt(textBeforeCursor.length() - 1), languageSwitcher.getInputLocale());
            }
            ic.commitText(word, 1);
        }
        rememberCommittedWord(word);
        lastComposed = word;
        lastCommittedLength = word.length();
        keyboardSwitcher.getKeyboardView().setSuggestedWord(null);
        updateShiftLabel(getCurrentInputEditorInfo());
    }

    /**
     * Prefers the editor's extracted text, where the absolute cursor is startOffset plus
     * selectionStart (100 + 5 = 105). It falls back to the cached cursorPosition when there is no
     * connection or no extracted text.
     */
    private int getCursorPosition(InputConnection ic) {
        if (ic == null) {
            return cursorPosition;
        }
        ExtractedText extractedText = ic.getExtractedText(new ExtractedTextRequest(), 0);
        if (extractedText == null) {
            return cursorPosition;
        }
        return extractedText.startOffset + extractedText.selectionStart;
    }

    /**
     * Returns only regular files ending in .dict from the locale's dictionary folder, sorted by
     * name; a missing folder gives an empty array.
     */
    private File[] getDictionaryFiles(String locale) {
        File dir = DictionaryFiles.getDictionaryDir(locale);
        ArrayList<File> list = new ArrayList<>();
        if (dir.exists()) {
            for (File file : dir.listFiles()) {
                if (file.isFile() && file.getName().endsWith(".dict")) {
                    list.add(file);
                }
            }
        }
        File[] files = new File[list.size()];
        list.toArray(files);
        Arrays.sort(files, fileNameComparator);
        return files;
    }

    /**
     * Debounces word restarts: a pending restart is dropped and a new one fires 100 ms after the
     * last call.
     */
    private void scheduleRestartSuggestion() {
        uiHandler.removeMessages(622091);
        uiHandler.sendEmptyMessageDelayed(622091, 100L);
    }

    private Skin getSkin(String id) {
        return SkinManager.getInstance(FynGeezApp.getInstance()).getSkinByGid(id);
    }

    private void saveComposingSnapshot(CharSequence word) {
        composingSnapshot = composer.getTypedWord();
    }

    /**
     * On API 17 and above, reads the string through a configuration context for the given locale,
     * so the service's own resources keep their locale.
     */
    public static String getLocalizedString(Context context, int resId, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        int sdk = Build.VERSION.SDK_INT;
        Locale previous;
        if (sdk >= 17) {
            configuration.setLocale(locale);
            previous = null;
        } else {
            previous = configuration.locale;
            configuration.locale = locale;
        }
        String string = (sdk >= 17 ? context.createConfigurationContext(configuration) : context).getString(resId);
        if (previous != null) {
            configuration.locale = previous;
        }
        return string;
    }

    /**
     * toggleShift(true) clears caps lock first, so the shift state simply flips.
     */
    private void forceShiftState() {
        toggleShift(true);
    }

    /**
     * The caller must recycle the returned array. Below API 17 it briefly switches the shared
     * Resources to the locale and restores the previous locale after reading.
     */
    public static TypedArray getLocalizedTypedArray(Locale locale, int resId, Context context) {
        TypedArray array;
        if (Build.VERSION.SDK_INT >= 17) {
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(locale);
            array = context.createConfigurationContext(configuration).getResources().obtainTypedArray(resId);
        } else {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            Locale previous = configuration.locale;
            configuration.locale = locale;
            resources.updateConfiguration(configuration, null);
            array = resources.obtainTypedArray(resId);
            configuration.locale = previous;
            resources.updateConfiguration(configuration, null);
        }
        return array;
    }

    /**
     * Empty words are ignored; others are stored with a copy of the composer so later changes to
     * composer do not alter the entry.
     */
    private void rememberCommittedWord(CharSequence word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        String text = word.toString();
        SuggestionEntry entry = new SuggestionEntry(text, new WordComposer(composer));
        composedWords.add(entry);
    }

    /**
     * Handles Ethiopic characters on the geez keyboard. While predicting, it adds the code to the
     * composer and re-sends the whole composing text. In password fields it sends the key
     * directly. Otherwise it sends the key inside a batch edit. With replacePrevious set, the
     * previous character is removed first, which lets a key replace the one just typed.
     */
    private void handleGeezCharacter(int code, int[] keyCodes) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        if (TextEntryState.isPredicting()) {
            if (this.replacePrevious) {
                deleteLastCharacter();
            }
            composer.add(code, keyCodes);
            // A cursor inside the word needs its absolute position, because setComposingText would
            // otherwise move the cursor to the end.
            int position;
            if (composer.getCursorPosition() != composer.length()) {
                Logger.debug("FynGeez_SK", "Cursor is not at the end of the word. I'll need to reposition");
                position = getCursorPosition(ic);
            } else {
                position = -1;
            }
            if (position >= 0) {
                ic.beginBatchEdit();
            }
            ic.setComposingText(composer.getTypedWord(), 1);
            if (position >= 0) {
                int replaced = this.replacePrevious ? 1 : 0;
                // replaced ^ 1 is 1 for a plain insert and 0 for a replacement. With the cursor at
                // 3, an insert moves it to 4, while a replacement keeps it at 3 because one
                // character went out and one came in.
                ic.setSelection((replaced ^ 1) + position, position + (replaced ^ 1));
                ic.endBatchEdit();
            }
        } else if (isPasswordFlag) {
            composer.reset();
            if (this.replacePrevious) {
                ic.deleteSurroundingText(1, 0);
            }
            sendKey(code);
        } else {
            ic.beginBatchEdit();
            if (this.replacePrevious) {
                deleteLastCharacter();
            }
            sendKey((char) code);
            ic.endBatchEdit();
        }
        updateShiftLabel(getCurrentInputEditorInfo());
        this.replacePrevious = false;
        if (TextEntryState.isPredicting() || isSpecialInputField()) {
            updateSuggestionState();
        }
    }

    /**
     * Starts a new composing session when a letter arrives and the entry state is ready for a new
     * word. It then applies shift, adds the code to the composer and shows it as composing text,
     * or sends the key directly when not predicting.
     */
    private void handleCharacter(int code, int[] keyCodes) {
        InputConnection ic = getCurrentInputConnection();
        if (TextEntryState.isReadyForNewWord() && isLetter(code)) {
            TextEntryState.newSession(predictionOn);
            undoState = noPosition;
            composer.reset();
            autoCorrectOn = recorrectionEnabled && correctionAllowed;
            TextEntryState.typedCharacter((char) code, false);
        } else if (TextEntryState.isPredicting()) {
            TextEntryState.typedCharacter((char) code, false);
            undoState = noPosition;
        }
        // Ethiopic codes between 4608 and 4974 on the geez keyboard in mode 110 go to
        // handleGeezCharacter and skip the shift handling below.
        if (code > 4607 && code < 4975 && keyboardSwitcher.getKeyboardMode() == 110
                && keyboardSwitcher.getCurrentKeyboard().getName().equals("geez")) {
            handleGeezCharacter(code, keyCodes);
            return;
        }
        if (keyboardSwitcher.getKeyboardView().isShifted()) {
            // A shifted keyboard takes the code from keyCodes[0], and the key is dropped when that
            // is missing or outside 0..1114111, the Unicode code point range.
            if (keyCodes == null || keyCodes[0] < 0 || keyCodes[0] > 1114111) {
                return;
            }
            code = keyCodes[0];
            if (keyboardSwitcher.isUpperCaseMode() && Character.isLowerCase(code)) {
                String upper = new String(new int[]{code}, 0, 1).toUpperCase(languageSwitcher.getInputLocale());
                // Some letters upper-case to more than one code point, such as "ß" becoming "SS",
                // so that result is committed as plain text instead of being composed.
                if (upper.codePointCount(0, upper.length()) != 1) {
                    onTextCommit(upper);
                    return;
                }
                code = upper.codePointAt(0);
            }
        }
        if (TextEntryState.isPredicting()) {
            if (keyboardSwitcher.getKeyboardView().isShifted() && keyboardSwitcher.isUpperCaseMode()) {
                composer.setFirstCharCapitalized(true);
            }
            composer.add(code, keyCodes);
            if (ic != null) {
                int position;
                // As in handleGeezCharacter, a cursor inside the word is re-placed one position
                // further after the insert, for example from 3 to 4.
                if (composer.getCursorPosition() != composer.length()) {
                    Logger.debug("FynGeez_SK", "Cursor is not at the end of the word. I'll need to reposition");
                    position = getCursorPosition(ic);
                } else {
                    position = -1;
                }
                if (position >= 0) {
                    ic.beginBatchEdit();
                }
                ic.setComposingText(composer.getTypedWord(), 1);
                if (position >= 0) {
                    int newPosition = position + 1;
                    ic.setSelection(newPosition, newPosition);
                    ic.endBatchEdit();
                }
            }
        } else {
            sendKey(code);
        }
        updateShiftLabel(getCurrentInputEditorInfo());
        replacePrevious = false;
        if (TextEntryState.isPredicting() || isSpecialInputField()) {
            updateSuggestionState();
        }
    }

    /**
     * Sends a down and an up event for the key with the same down time, flagged as coming from the
     * soft keyboard; nothing is sent without a connection.
     */
    private void sendKeyDownUp(int keyCode) {
        long eventTime = SystemClock.uptimeMillis();
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        long downTime;
        ic.sendKeyEvent(new KeyEvent(eventTime, downTime = eventTime, KeyEvent.ACTION_DOWN, keyCode, 0, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
        ic.sendKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), downTime, KeyEvent.ACTION_UP, keyCode, 0, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }

    /**
     * While predicting, the last character leaves the composer and the composing text is re-sent;
     * an emptied word starts a new session. After an auto-correction, when the entry state reports
     * UNDO_COMMIT with auto-correct on, the correction is undone instead. Otherwise one character
     * is deleted from the editor.
     */
    private void handleBackspace(boolean checkText) {
        uiHandler.cancelSuggestions();
        InputConnection ic = getCurrentInputConnection();
        boolean predicting = TextEntryState.isPredicting();
        TextEntryState.State state = TextEntryState.backspace();
        CharSequence textBeforeCursor = null;
        if (predicting) {
            if (composer.length() > 0 && composer.getCursorPosition() > 0) {
                composer.deleteLast();
                int position;
                if (composer.getCursorPosition() != composer.length()) {
                    position = getCursorPosition(ic);
                } else {
                    position = -1;
                }
                if (position >= 0) {
                    ic.beginBatchEdit();
                }
                ic.setComposingText(composer.getTypedWord(), 1);
                // Once the composer is empty the word is over, so a fresh session begins.
                if (composer.length() == 0) {
                    TextEntryState.newSession(predictionOn);
                } else if (position >= 0) {
                    // With the cursor inside the word, it moves back one to follow the deleted
                    // character, for example from 5 to 4.
                    int newPosition = position - 1;
                    ic.setSelection(newPosition, newPosition);
                }
                if (position >= 0) {
                    ic.endBatchEdit();
                }
            } else if (!checkText) {
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            } else {
                if (ic != null) {
                    textBeforeCursor = ic.getTextBeforeCursor(1, 0);
                }
                if ((TextUtils.isEmpty(textBeforeCursor) ? 0 : textBeforeCursor.length()) > 0) {
                    ic.deleteSurroundingText(1, 0);
                } else {
                    sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                }
            }
            updateSuggestionState();
        } else if (state == TextEntryState.State.UNDO_COMMIT && autoCorrectOn) {
            undoLastCommit();
        } else {
            CandidateView view = candidateView;
            if (view != null) {
                view.dismissAddToDictionaryHint();
            }
            if (!checkText) {
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            } else {
                if (ic != null) {
                    textBeforeCursor = ic.getTextBeforeCursor(1, 0);
                }
                if ((TextUtils.isEmpty(textBeforeCursor) ? 0 : textBeforeCursor.length()) > 0) {
                    ic.deleteSurroundingText(1, 0);
                } else {
                    sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                }
            }
            // Email and URI fields keep their fixed lists after a delete.
            if (TextEntryState.isPredicting()) {
                updateSuggestionState();
            } else if (!isSpecialInputField()) {
                clearSuggestions();
            }
        }
    }

    /**
     * Digits go out as KEYCODE_0 to KEYCODE_9 events; for example, '7' (55) becomes 55 - 48 +
     * KEYCODE_0, which is KEYCODE_7. A newline becomes an Enter key event below API 16, and every
     * other code is committed as text.
     */
    private void sendKey(int code) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            sendKeyDownUp(code);
            return;
        }
        if (code >= '0' && code <= '9') {
            sendKeyDownUp(code - '0' + KeyEvent.KEYCODE_0);
            return;
        }
        if (10 == code && needsKeyEventForEnter()) {
            sendKeyDownUp(KeyEvent.KEYCODE_ENTER);
        } else {
            ic.commitText(CodePointUtils.toText(code), 1);
        }
    }

    /**
     * Ends the current word without correcting it. It finishes composing text, disarms undo,
     * resets the composer and starts a new session, clearing suggestions except in email and URI
     * fields. With forever set, prediction is turned off and the candidate strip hidden until the
     * next configuration.
     */
    private void abortCorrection(boolean forever) {
        autoAddedWord = false;
        uiHandler.cancelPending();
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.finishComposingText();
        }
        undoState = noPosition;
        lastComposed = "";
        composer.reset();
        TextEntryState.newSession(predictionOn);
        if (!isSpecialInputField()) {
            clearSuggestions();
        }
        justCommitted = false;
        autoAddedWord = false;
        if (forever) {
            Logger.debug("FynGeez_SK", "abortCorrection will abort correct forever");
            predictionOn = false;
            setCandidatesViewShown(false);
        }
        TextEntryState.newSession(predictionOn);
    }

    /**
     * Deletes from the composer while a word is composed, and from the editor otherwise.
     */
    private void deleteLastCharacter() {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            if (TextEntryState.isPredicting() && composer.length() > 0) {
                composer.deleteLast();
            } else {
                ic.deleteSurroundingText(1, 0);
            }
        }
    }

    private void commitSpace() {
        sendKey(32);
        updateShiftLabel(getCurrentInputEditorInfo());
    }

    /**
     * Handles spaces, punctuation and newline. It commits the current word, possibly
     * auto-corrected, then types the separator, applying the double-space and quick-fix rules
     * inside one batch edit. Afterwards it either offers to add the committed word to the
     * dictionary or resets the next-word context.
     */
    private void handleSeparator(int code) {
        uiHandler.cancelSuggestions();
        // In right-to-left languages '(' (40) and ')' (41) are swapped, so the bracket shown
        // matches the reading direction.
        if (languageSwitcher.isRtl()) {
            if (code == 41) {
                code = 40;
            } else if (code == 40) {
                code = 41;
            }
        }
        boolean replace = this.replacePrevious;
        boolean showAddHint = false;
        // A swipe that replaces the previous key removes that character before the separator goes
        // in.
        if (replace) {
            deleteLastCharacter();
            this.replacePrevious = false;
        }
        boolean isNewLine = code == 10;
        boolean isSentenceEnd = isNewLine || isSentenceSeparator(code);
        boolean isSpace = code == 32;
        if (hasCandidateView() && candidateView.dismissAddToDictionaryHint()) {
            updateSuggestionState();
        }
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.beginBatchEdit();
        }
        boolean cursorInsideWord = composer.getCursorPosition() < composer.length();
        boolean committedTyped;
        if (TextEntryState.isPredicting() && !cursorInsideWord) {
            // The preferred (corrected) word is used only when auto-correct is enabled and the key
            // is not Enter, so Enter always commits the typed word. A cursor inside the word
            // aborts the word instead.
            committedTyped = pickDefaultSuggestion(ic, isAutoCorrectEnabled() && !isNewLine);
            justCommitted = !isNewLine;
        } else {
            if (cursorInsideWord) {
                abortCorrection(false);
            }
            committedTyped = false;
        }
        boolean handled;
        if (ic != null) {
            if (isSpace) {
                // A space within 800 ms of the previous space replaces that space with a full stop
                // and a space: U+1362 on the geez keyboard, ". " otherwise.
                if (!doubleSpaceEnabled || SystemClock.uptimeMillis() - lastSpaceTime >= 800L) {
                    handled = false;
                } else {
                    // Double space becomes a full stop
                    ic.deleteSurroundingText(1, 0);
                    if (keyboardSwitcher.getCurrentKeyboard().getName().equals("geez")) {
                        ic.commitText("\u1362 ", 1);
                    } else {
                        ic.commitText(". ", 1);
                    }
                    justCommitted = true;
                    handled = true;
                }
            } else if (!quickFixes || !justCommitted && !isSentenceEnd && code != 4962) {
                handled = false;
            } else {
                CharSequence textBeforeCursor = ic.getTextBeforeCursor(1, 0);
                if (textBeforeCursor == null || textBeforeCursor.length() != 1 || textBeforeCursor.charAt(0) != ' ') {
                    handled = false;
                } else {
                    ic.deleteSurroundingText(1, 0);
                    ic.commitText((char) code + " ", 1);
                    updateShiftLabel(getCurrentInputEditorInfo());
                    justCommitted = true;
                    handled = true;
                }
            }
        } else {
            handled = false;
        }
        // Any case not handled above types the separator itself.
        if (!handled) {
            sendKeyChar((char) code);
        }
        TextEntryState.typedCharacter((char) code, true);
        if (ic != null) {
            ic.endBatchEdit();
        }
        // A word committed exactly as typed leads to offerAddToDictionary. Otherwise the
        // dictionary's next-word state is reset, except in email and URI fields.
        if (committedTyped && !isSpecialInputField()) {
            showAddHint = true;
        }
        if (!isSpecialInputField() && !isSpace) {
            clearSuggestions();
        }
        if (showAddHint) {
            offerAddToDictionary(bestWord);
        } else if (!isSpecialInputField()) {
            Suggest dictionary = this.dictionary;
            if (dictionary != null) {
                dictionary.resetNextWord();
            }
        }
    }

    private void updateCandidateVisibility(boolean shown, boolean animate) {
        if (!shown && !isSpecialInputField()) {
            clearSuggestions();
        }
        CandidateView view = candidateView;
        if (view != null) {
            // Email and URL fields keep their fixed lists on the strip.
            view.setSuggestionsVisible(shown || isSpecialInputField());
        }
    }

    private void handleShift() {
        toggleShift(false);
    }

    /**
     * Cancels a pending shift-label refresh (237401) so it cannot overwrite the new state. The
     * keyboard stays shifted while caps lock is on; otherwise the shift state flips.
     */
    private void toggleShift(boolean reset) {
        uiHandler.removeMessages(237401);
        updateCapsLock(reset);
        keyboardSwitcher.getKeyboardView().setShifted(capsLock || !keyboardSwitcher.getKeyboardView().isShifted());
    }

    /**
     * true stores the current uptime for the double-space rule; false moves it far into the past
     * so the next space is not treated as a double space.
     */
    private void setLastSpaceTime(boolean space) {
        if (space) {
            lastSpaceTime = SystemClock.uptimeMillis();
        } else {
            lastSpaceTime = -31536000000L;
        }
    }

    /**
     * Called through handler message 384729 once results are in voiceResults. It marks voice mode,
     * restores the keyboard, capitalizes the first letter of each result when auto-cap or shift
     * applies, and commits only the first result.
     */
    private void handleVoiceResults() {
        inVoiceMode = true;
        voiceJustFinished = true;
        InputConnection ic = getCurrentInputConnection();
        if (!isFullscreenMode() && ic != null) {
            ic.getExtractedText(new ExtractedTextRequest(), 1);
        }
        performHapticFeedback();
        restoreInputView();
        List<CharSequence> results = new ArrayList<>();
        boolean capitalize = isAutoCapActive() || isEnglishLayout() && keyboardSwitcher.getKeyboardView().isShifted();
        for (String result : voiceResults.strings) {
            if (capitalize) {
                result = Character.toUpperCase(result.charAt(0)) + result.substring(1);
            }
            results.add(result);
        }
        if (results.size() != 0) {
            onTextCommit(results.get(0).toString());
        }
    }

    /**
     * A non-empty list switches the strip to the CANDIDATE page and a null or empty one to the
     * MENU page; the switch runs 50 ms later through scheduleCandidateView.
     */
    private void showCandidates(List<CharSequence> suggestions, boolean completions, boolean typedWordValid,
            boolean haveMinimalSuggestion) {
        if (suggestions != null && suggestions.size() != 0) {
            scheduleCandidateView(ViewPage.CANDIDATE);
        } else {
            scheduleCandidateView(ViewPage.MENU);
        }
        if (hasCandidateView()) {
            candidateView.setSuggestions(suggestions, completions, typedWordValid, haveMinimalSuggestion,
                    !isSpecialInputField() && animateSuggestions);
        }
    }

    /**
     * Returns true when the locale's dictionary folder exists, is non-empty and passes
     * isValidDictionaryDir. Otherwise it returns true while the download for key has a status
     * other than 0, STATUS_SUCCESSFUL or STATUS_FAILED, for example STATUS_RUNNING, so initSuggest
     * does not enqueue the same download twice.
     */
    public static boolean isDictionaryAvailable(String locale, String key) {
        File dir = DictionaryFiles.getDictionaryDir(locale);
        boolean exists = dir.exists();
        if (exists && dir.listFiles().length > 0 && CommonUtils.isValidDictionaryDir(dir)) {
            return true;
        }
        int status = DownloadController.instance.getStatus(key);
        return !(status == 0 || status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED);
    }

    /**
     * The editor can hide the microphone key with the private options "nm" or "noMicrophoneKey";
     * password fields hide it as well.
     */
    private boolean isMicrophoneDisabled(EditorInfo info) {
        return !TextUtils.isEmpty(info.privateImeOptions)
                && (info.privateImeOptions.equals("nm") || info.privateImeOptions.equals("noMicrophoneKey")) || isPasswordFlag;
    }

    /**
     * Replaces the active dictionary for a locale. Bundled resources are used when present;
     * otherwise it uses downloaded .dict files, or starts a download and leaves the dictionary
     * null. With prediction off, the old dictionary is closed and none is loaded.
     */
    private void initSuggest(String locale) {
        if (locale == null) {
            return;
        }
        dictionaryLoading = true;
        this.currentLocale = locale;
        // The old dictionary is closed before any new one exists, so every path below starts from
        // nothing.
        Suggest oldDictionary = this.dictionary;
        if (oldDictionary != null) {
            oldDictionary.close();
        }
        Suggest suggest = null;
        if (!predictionOn) {
            this.dictionary = null;
            dictionaryLoading = false;
            return;
        }
        // Bundled resources are checked first. The download key is built as
        // "dictionary:language_name:" plus the input language, matching what downloadDictionary
        // queues.
        int[] resourceIds = getDictionaryResourceIds();
        if (resourceIds != null && resourceIds.length != 0) {
            suggest = new Suggest(this, resourceIds, languageSwitcher.getInputLocale());
        } else {
            String key = "dictionary:language_name:" + languageSwitcher.getInputLanguage();
            if (!isDictionaryAvailable(locale, key)) {
                downloadDictionary(locale, key);
            } else {
                suggest = new Suggest(this, getDictionaryFiles(locale), languageSwitcher.getInputLocale());
            }
        }
        updateDictionaryLocale();
        // The contacts, user, bigram, auto-learned and supplementary dictionaries are attached
        // only when a Suggest was built, so a pending download leaves all of them as they were.
        if (suggest != null) {
            suggest.setContactsDictionary(contactSuggester = new ContactsDictionary(getApplicationContext(), 4));
            bigramDictionary = new UserBigramDictionary(getApplicationContext(), this, this.currentLocale, 3);
            userDictionary = new UserDictionary(getApplicationContext(), this.currentLocale);
            suggest.setAutoDictionary(autoDictionary = new AutoDictionary(getApplicationContext(), this, this.currentLocale, 2));
            suggest.setUserDictionary(userDictionary);
            suggest.setUserBigramDictionary(bigramDictionary);
            suggest.setSupplementaryDictionary(new SupplementaryDictionary(getApplicationContext(), languageSwitcher.getInputLocale()));
        }
        this.dictionary = suggest;
        updateCorrectionMode();
        dictionaryLoading = false;
    }

    /**
     * Lists fancy font styles in a dialog over the keyboard. Picking one sets
     * FontStyles.defaultStyle and reloads the keyboard so the keys take the style.
     */
    private void showFancyFontsDialog() {
        FancyFontAdapter adapter = new FancyFontAdapter(FontStyles.getInstance().styleNames);
        ListView view = new ListView(FynGeezApp.getInstance());
        view.setAdapter(adapter);
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this,
                R.style.Theme_fyn_NoActionBar)).setTitle("Fancy fonts [ENGLISH only]").setView(view).create();
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // Row 0 clears the style, and row n selects styles[n - 1].
                FontStyles.defaultStyle = position == 0 ? null : FontStyles.getInstance().styles[position - 1];
                EthiopicIME.this.keyboardSwitcher.reloadKeyboard();
                FynGeezApp.getInstance().showAdIfReady();
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // A dialog opened from the service needs the keyboard view's window token and the
        // attached-dialog type to appear above the IME window.
        attributes.token = keyboardSwitcher.getKeyboardView().getWindowToken();
        attributes.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(attributes);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.show();
    }

    /**
     * Splits suggested_punctuations into one-character entries, so a string such as ".,?" yields
     * three entries.
     */
    private void loadSeparators() {
        sentenceSeparators = getResources().getString(R.string.sentence_separators);
        this.suggestedPunctuationMarks = new ArrayList<>();
        if ((this.suggestedPunctuations = getResources().getString(R.string.suggested_punctuations)) != null) {
            int next;
            for (int i = 0; i < this.suggestedPunctuations.length(); i = next) {
                next = i + 1;
                this.suggestedPunctuationMarks.add(this.suggestedPunctuations.subSequence(i, next));
            }
        }
    }

    private void showInputMethodPicker() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
    }

    private void requestSuggestions() {
        suggestionWorker.updateSuggestions();
    }

    /**
     * Chooses the word a separator may auto-correct to: entry 1 of the list, but only when
     * correction is available and the typed word is not valid. Outside email and URI fields, the
     * list is emptied when no word is being composed, so stale suggestions vanish.
     */
    private void updateSuggestions(List<CharSequence> suggestions, CharSequence word, boolean typedWordValid,
            boolean correctionAvailable) {
        if (composer != null) {
            if (suggestions != null && suggestions.size() > 1) {
                if (correctionAvailable && !typedWordValid) {
                    composer.setPreferredWord(suggestions.get(1));
                } else {
                    composer.setPreferredWord(null);
                }
            } else {
                composer.setPreferredWord(null);
            }
        }
        if (!isSpecialInputField() && (!TextEntryState.isPredicting() || !composer.hasContent()) && suggestions != null) {
            suggestions.clear();
        }
        showCandidates(suggestions, false, typedWordValid, correctionAvailable);
    }

    /**
     * Clears the strip first so old suggestions do not stay while the recognizer runs for the
     * input language.
     */
    private void startVoiceInput(boolean swipe) {
        clearSuggestions();
        voiceInputHelper.startVoiceRecognition(languageSwitcher.getInputLanguage());
    }

    private void showThemes() {
        Intent intent = new Intent(this, ThemeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    public static boolean isLetter(int code) {
        return Character.isLetter(code);
    }

    /**
     * Debounces page switches: only the last request within 50 ms reaches showCandidatePage
     * through message 45389.
     */
    private void scheduleCandidateView(ViewPage page) {
        uiHandler.removeMessages(45389);
        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(45389, page), 50L);
    }

    /**
     * Pages map to switcher children by ordinal; nothing happens before onCreateInputView sets the
     * switcher.
     */
    private void showCandidatePage(ViewPage page) {
        if (candidateSwitcher == null) {
            return;
        }
        if (page.ordinal() != candidateSwitcher.getDisplayedChild()) {
            if (page != ViewPage.CANDIDATE && !candidateView.isShowingAddToDictionaryHint()) {
                candidateSwitcher.setDisplayedChild(page.ordinal());
            } else {
                candidateSwitcher.setDisplayedChild(page.ordinal());
            }
        }
    }

    /**
     * All three must hold: the auto-correct state set by updateCorrectionMode or a new word, a
     * field that allows correction, and prediction on.
     */
    public boolean isAutoCorrectEnabled() {
        return autoCorrectOn && correctionAllowed && predictionOn;
    }

    /**
     * Dynamic skins on API 21 and above get colors from the target app in the background, while
     * the skin is also applied right away. A null skin is ignored.
     */
    public void applyTheme(Skin skin, EditorInfo info) {
        if (skin == null) {
            return;
        }
        if (skin.isDynamic && Build.VERSION.SDK_INT >= 21 && info != null) {
            BackgroundExecutor.execute(() -> applyThemeForApp(info, skin));
        }
        InputViewManager keyboardSwitcher = this.keyboardSwitcher;
        if (keyboardSwitcher != null) {
            keyboardSwitcher.setSkin(skin);
        }
        SkinManager.getInstance(getApplicationContext()).setSelectedSkin(skin);
        applyNavigationBarColor(skin);
    }

    /**
     * Below API 16, Enter goes out as a key event; later versions commit a newline as text.
     */
    public boolean needsKeyEventForEnter() {
        return Build.VERSION.SDK_INT < 16;
    }

    /**
     * Decides whether a selection update is stale and may be treated as expected. A report equal
     * to the stored selection is stale. A report that starts at the stored selection and moves
     * away is a real move. Otherwise a cursor that lands between the old and stored positions is
     * stale. For example, with stored 10, old 5 and new 8, (8-5)*(10-8) = 6 is not negative, so
     * the update is stale; new 12 gives -14, so it is not.
     */
    public boolean isBelatedExpectedUpdate(int oldSelStart, int newSelStart, int oldSelEnd, int newSelEnd) {
        int expectedStart = selectionStart;
        if (expectedStart == newSelStart && cursorPosition == newSelEnd) {
            return true;
        }
        if (expectedStart == oldSelStart && cursorPosition == oldSelEnd && (oldSelStart != newSelStart || oldSelEnd != newSelEnd)) {
            return false;
        }
        return !(newSelStart != newSelEnd || (newSelStart - oldSelStart) * (expectedStart - newSelStart) < 0
                || (newSelEnd - oldSelEnd) * (cursorPosition - newSelEnd) < 0);
    }

    /**
     * Words need at least 2 non-whitespace characters and are added with frequency 128, after
     * which suggestions refresh. The result is false without a user dictionary.
     */
    public boolean addWordToDictionary(String word, boolean fromSuggestion) {
        if (userDictionary != null && word != null && word.replaceAll("\\s", "").length() >= 2) {
            userDictionary.addWord(word, 128);
            updateSuggestionState();
            return true;
        }
        return false;
    }

    /**
     * Outside Amharic and Tigrinya locales, letters and the apostrophe (39) belong to words and
     * everything else is a boundary. In those two locales, only Ethiopic syllables belong to
     * words, so a Latin 'a' counts as a boundary while 4608 does not.
     */
    public boolean isBoundaryChar(int code, Locale locale) {
        boolean amharic = locale.getLanguage().startsWith("am");
        if (!amharic && !locale.getLanguage().startsWith("ti")) {
            return !(code == 39 || isLetter(code));
        }
        return !isGeezLetter(code);
    }

    /**
     * On the "qwerty" keyboard the caps mode is read away from the main thread and applied to the
     * shift key on the main thread; caps lock keeps it shifted. On other keyboards, or without an
     * editor, the shift key state is only told that another key was pressed.
     */
    public void updateShiftLabel(EditorInfo info) {
        if (info != null) {
            InputViewManager keyboardSwitcher = this.keyboardSwitcher;
            if (keyboardSwitcher != null && keyboardSwitcher.getKeyboardName().equals("qwerty")) {
                InputConnection connection = getCurrentInputConnection();
                if (connection == null) {
                    return;
                }
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final int capsMode;
                        if (EthiopicIME.this.autoCap && info.inputType != 0) {
                            capsMode = EthiopicIME.this.getCursorCapsMode(connection, info);
                        } else {
                            capsMode = 0;
                        }
                        MainThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (EthiopicIME.this.keyboardSwitcher != null && EthiopicIME.this.keyboardSwitcher.getKeyboardView() != null) {
                                    EthiopicIME.this.keyboardSwitcher.getKeyboardView().setShifted(EthiopicIME.this.capsLock || capsMode != 0);
                                }
                            }
                        });
                    }
                });
                return;
            }
        }
        shiftKeyState.onOtherKeyPressed();
    }

    /**
     * Message 46561 calls this 500 ms after input finishes, cancelling suggestion messages and
     * stopping worker activity.
     */
    void releaseWorkers() {
        uiHandler.release();
        suggestionWorker.release();
    }

    /**
     * Intensity 0 uses the view's keyboard-tap haptic, ignoring the global setting. Otherwise it
     * vibrates directly, and if that fails, intensity drops to 0 so later presses use the view
     * haptic.
     */
    void performHapticFeedback() {
        if (!vibrateOnKey) {
            return;
        }
        int intensity = this.vibrationIntensity;
        if (intensity == 0) {
            if (keyboardSwitcher.getInputView() != null) {
                keyboardSwitcher.getInputView().performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
                        HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
        } else if (!CommonUtils.vibrate(vibrator, intensity, false)) {
            this.vibrationIntensity = 0;
        }
    }

    /**
     * Frees the dictionary and its attached learning dictionaries. dictionaryLoadTime goes back to
     * -1, so the next updateInputState loads a fresh one.
     */
    void closeDictionary() {
        Suggest dictionary = this.dictionary;
        if (dictionary != null) {
            dictionary.close();
            this.dictionary = null;
            bigramDictionary = null;
            contactSuggester = null;
            userDictionary = null;
            userDictionary = null;
            System.gc();
        }
        dictionaryLoadTime = -1L;
    }

    /**
     * Opens the help activity at its settings section; FLAG_ACTIVITY_NEW_TASK is needed because a
     * service starts the activity.
     */
    protected void launchSettings() {
        Intent intent = new Intent();
        intent.setClass(this, FynGeezHelp.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(FynGeezHelp.EXTRA_SECTION, R.id.action_settings);
        getApplicationContext().startActivity(intent);
    }

    void checkVibration() {
        if (!vibrateOnKey) {}
    }

    /**
     * Sends an image or GIF to the editor through the content API and shows a toast instead when
     * onStartInputView found no matching MIME type. Read permission for the URI is granted only on
     * API 25 and above.
     */
    public void commitContent(Uri contentUri, String description, String mimeType, Uri linkUri) {
        if (!gifSupported && !imageSupported) {
            Toast.makeText(getApplicationContext(), "NOT SUPPORTED", Toast.LENGTH_LONG).show();
            return;
        }
        InputContentInfoCompat content = new InputContentInfoCompat(contentUri,
                new ClipDescription(description, new String[]{mimeType}), linkUri);
        InputConnectionCompat.commitContent(getCurrentInputConnection(), getCurrentInputEditorInfo(), content,
                Build.VERSION.SDK_INT < 25 ? 0 : InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, null);
    }

    /**
     * Entry point for every key from the keyboard view. Negative codes select commands (shift,
     * layouts, language, voice, settings, themes, fonts, backspace); other codes are text, sent to
     * handleCharacter when they belong to a word and to handleSeparator otherwise.
     */
    public void dispatchKey(int primaryCode, int[] keyCodes, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Backspaces at 0, 150 and 300 ms count 1, 2 and 3; one at 600 ms is more than 200 ms
        // after the previous key, so the count resets first.
        if (primaryCode != -5 || now > lastKeyTime + 200L) {
            deleteCount = 0;
        }
        if (primaryCode == lastKeyCode && now <= lastKeyTime + 200L) {
            keyRepeatCount++;
        } else {
            lastKeyCode = primaryCode;
            keyRepeatCount = 0;
        }
        lastKeyTime = now;
        switch (primaryCode) {
            case -546:
                toggleHandwriting();
                break;
            case -472:
                openSettings();
                break;
            case -129:
                showFancyFontsDialog();
                break;
            case -93:
                showThemes();
                break;
            case -42:
                if (!numberLayoutDisabled) {
                    toggleNumberLayout();
                }
                break;
            case -28:
                break;
            case -17:
                toggleSymbolLayout();
                break;
            case -8:
                showInputMethodPicker();
                break;
            case -1:
                handleShift();
                break;
            case 9:
                sendDownUpKeyEvents(KeyEvent.KEYCODE_TAB);
                break;
            case -72:
                break;
            case -71:
                if (voiceInputAvailable) {
                    startVoiceInput(false);
                }
                break;
            case -6:
                switchLanguage(false, true);
                break;
            case -5:
                // A backspace's own selection update arrives later, so it is marked expected for
                // the next 1500 ms.
                ignoreUpdatesUntil = SystemClock.uptimeMillis() + 1500L;
                handleBackspace(false);
                deleteCount++;
                // A deleted space must not count as the first of a double space.
                setLastSpaceTime(false);
                break;
            default:
                // Enter keeps justCommitted set, so the quick-fix rule in handleSeparator still
                // sees a just-committed word.
                if (primaryCode != 10) {
                    justCommitted = false;
                }
                ignoreUpdatesUntil = SystemClock.uptimeMillis() + 1500L;
                // Ethiopic punctuation goes to handleSeparator even where isBoundaryChar would not
                // treat it as a boundary.
                if (!isBoundaryChar(primaryCode, languageSwitcher.getInputLocale()) && !isGeezPunctuation(primaryCode)) {
                    handleCharacter(primaryCode, keyCodes);
                    justCommitted = false;
                } else {
                    handleSeparator(primaryCode);
                }
                // Only a space arms the double-space rule; any other key disarms it.
                setLastSpaceTime(primaryCode == 32);
                pendingText = null;
                break;
        }
        lastEnteredText = null;
    }

    /**
     * Commits text and, when correcting, tells the editor which typed word was replaced, with an
     * offset of cursorPosition minus the typed length. Outside email and URI fields, a committed
     * word that is not a symbol clears the strip and is passed to the dictionary's acceptWord.
     */
    protected void commitAndCorrect(InputConnection ic, CharSequence text, boolean correcting) {
        if (ic != null) {
            hasCommittedText = true;
            commitAndRemember(ic, text);
            if (correcting) {
                // Arms undo: onUpdateSelection replaces -2 with the cursor position once the
                // editor reports the commit.
                undoState = undoAcceptedDefault;
                ic.commitCorrection(new CorrectionInfo(cursorPosition - composer.getTypedWord().length(),
                        composer.getTypedWord(), text));
            }
        }
        if (!isSpecialInputField() && !CommonUtils.isSymbol(text)) {
            clearSuggestions();
            // the learning dictionaries (auto words, word pairs) count every committed word
            Suggest dictionary = this.dictionary;
            if (dictionary != null) {
                dictionary.acceptWord(text.toString());
            }
        }
    }

    /**
     * Rebuilds the word under the cursor as the composing word so it can be corrected again. It
     * reads the word around the cursor, replays each character into the composer, marks that range
     * as the composing region and places the composer cursor where the editor cursor is. Empty
     * words, words with special characters and ranges reaching before the start of the text are
     * left alone.
     */
    public void restartSuggestion(InputConnection ic) {
        if (canRestartSuggestion()) {
            ic.beginBatchEdit();
            abortCorrection(false);
            WordRange range = getWordAtCursor(ic, 0);
            if (range == null) {
                ic.endBatchEdit();
                return;
            }
            if (range.getLength() <= 0) {
                clearSuggestions();
                ic.endBatchEdit();
                return;
            }
            if (range.hasSpecialChars) {
                ic.endBatchEdit();
                return;
            }
            undoState = noPosition;
            composer.reset();
            int charsBefore = range.getCharsBeforeCursor();
            // More characters before the cursor than the cursor's own offset means the cached
            // cursor is out of date, so the restart is skipped.
            if (charsBefore > cursorPosition) {
                ic.endBatchEdit();
                return;
            }
            CharSequence word = range.word;
            int[] codes = new int[1];
            for (int index = 0; index < word.length(); index++) {
                char charAt = word.charAt(index);
                if (index == 0) {
                    composer.setFirstCharCapitalized(Character.isUpperCase(charAt));
                }
                codes[0] = charAt;
                composer.add(charAt, codes);
                TextEntryState.typedCharacter(charAt, false);
            }
            int position = cursorPosition;
            // The region runs from the cursor minus the characters before it to the cursor plus
            // the characters after it, so the word text stays in place and only becomes composing.
            ic.setComposingRegion(position - charsBefore, position + range.getCharsAfterCursor());
            composer.setCursorPosition(range.getCharsBeforeCursor());
            ic.endBatchEdit();
            if (composer.size() > 0) {
                updateSuggestionState();
            }
        } else {
            Logger.debug("FynGeez_SK", "performRestartWordSuggestion canRestartWordSuggestion == false");
        }
    }

    WordComposer getComposer() {
        return composer;
    }

    /**
     * Commits a tapped suggestion. While the add-to-dictionary hint is showing, a tap adds the
     * typed word instead. Editor completions are committed by index when active. Otherwise the
     * word is committed, followed by one auto-space when allowed, and the add hint is offered for
     * index 0.
     */
    public void pickSuggestion(int index, CharSequence suggestion) {
        onKeyDown2(102);
        String typedWord = composer.getTypedWord().toString();
        if (candidateView.isShowingAddToDictionaryHint()) {
            addWordToDictionary(typedWord, false);
            clearSuggestions();
            return;
        }
        ignoreUpdatesUntil = SystemClock.uptimeMillis() + 1500L;
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        ic.beginBatchEdit();
        if (isSpecialInputField() && TextEntryState.isPredicting()) {
            ic.finishComposingText();
        }
        TextEntryState.acceptedSuggestion(typedWord, suggestion);
        try {
            if (completionOn) {
                CompletionInfo[] completions = this.completions;
                if (completions != null && index >= 0 && index < completions.length) {
                    ic.commitCompletion(completions[index]);
                    lastComposed = suggestion;
                    CandidateView view = candidateView;
                    if (view != null) {
                        view.clear(false);
                    }
                    return;
                }
            }
            commitAndCorrect(ic, suggestion, false);
            TextEntryState.acceptedSuggestion(composer.getTypedWord(), suggestion);
            boolean isSymbol = CommonUtils.isSymbol(suggestion);
            if (autoSpaceEnabled && !isSpecialInputField() && !isSymbol) {
                CharSequence textAfterCursor = ic.getTextAfterCursor(1, 0);
                // An existing space after the cursor is removed first, so "wor|ds next" becomes
                // "words next" with one space, not two.
                if (textAfterCursor != null && textAfterCursor.length() > 0 && textAfterCursor.charAt(0) == ' ') {
                    ic.deleteSurroundingText(0, 1);
                }
                sendKeyChar(' ');
                justCommitted = true;
                // The auto-space counts as a typed space, so with double space enabled a quick
                // space turns it into a full stop.
                setLastSpaceTime(true);
                TextEntryState.typedCharacter(' ', true);
            }
            this.autoAddedWord = false;
            if (!composer.isMostlyCapitals() && !isSpecialInputField()) {
                if (index == 0) {
                    offerAddToDictionary(suggestion);
                } else if (!isSymbol) {
                    clearSuggestions();
                }
            }
        } finally {
            ic.endBatchEdit();
        }
    }

    /**
     * Prefers a raw resource named words_dict_array_<language>; otherwise it reads an array
     * resource of that name in the input locale and returns its resource ids, 0 for any entry that
     * is not a resource. Without either it returns an empty array, which makes initSuggest use
     * downloaded files.
     */
    public int[] getDictionaryResourceIds() {
        Resources resources = getApplicationContext().getResources();
        String packageName = getResources().getResourcePackageName(R.string.fyn_geez_keyboard);
        int arrayId = getResources().getIdentifier("words_dict_array_" + languageSwitcher.getInputLanguage(), "array", packageName);
        int rawId = getResources().getIdentifier("words_dict_array_" + languageSwitcher.getInputLanguage(), "raw", packageName);
        int[] ids;
        if (rawId != 0 && resources.getResourceTypeName(rawId).equalsIgnoreCase("raw")) {
            ids = new int[]{rawId};
        } else if (arrayId != 0) {
            TypedArray array = getLocalizedTypedArray(languageSwitcher.getInputLocale(), arrayId, getApplicationContext());
            ids = new int[array.length()];
            for (int i = 0; i < array.length(); i++) {
                ids[i] = array.getResourceId(i, 0);
            }
            array.recycle();
        } else {
            ids = new int[0];
        }
        return ids;
    }

    /**
     * Maps -5 to the delete sound, 10 and 13 to return, 32 to the spacebar and every other
     * non-zero code to the standard click. Nothing plays when sound is off, the ringer is not
     * normal or the audio manager is missing.
     */
    void playKeySound(int code) {
        if (soundOn && !ringerSilent && code != 0 && audioManager != null) {
            int sound;
            if (code != -5) {
                if (code != 10 && code != 13) {
                    if (code != 32) {
                        sound = AudioManager.FX_KEYPRESS_STANDARD;
                    } else {
                        sound = AudioManager.FX_KEYPRESS_SPACEBAR;
                    }
                } else {
                    sound = AudioManager.FX_KEYPRESS_RETURN;
                }
            } else {
                sound = AudioManager.FX_KEYPRESS_DELETE;
            }
            Logger.debug("FynGeez_SK", "Sound on key-pressed. Sound ID:" + sound + " with volume " + -1.0F);
            audioManager.playSoundEffect(sound, -1.0F);
        }
    }

    /**
     * Tells the suggestion worker which key went down; pickSuggestion also calls it with 102.
     */
    @Override
    public void onKeyDown2(int primaryCode) {
        suggestionWorker.onKeyPressed(primaryCode);
    }

    public IBinder getInputViewToken() {
        View inputView = this.inputView;
        return inputView != null ? inputView.getWindowToken() : null;
    }

    /**
     * Email and URI fields get their fixed lists straight away. A synchronous dictionary, or one
     * still loading, is handled on this thread: nothing happens while loading or with prediction
     * and voice suggestions both off, a composed word gets a debounced update, and otherwise the
     * strip is cleared unless the add hint shows. With no dictionary, or an asynchronous one, the
     * worker is asked through message 912.
     */
    void updateSuggestionState() {
        if (isSpecialInputField()) {
            if (isEmailField) {
                updateSuggestions(emailSuffixes, "", false, false);
                return;
            }
            if (isUrlField) {
                updateSuggestions(urlStrings, "", false, false);
                return;
            }
        }
        Suggest dictionary = this.dictionary;
        if (dictionary != null && !dictionary.isAsync() || dictionaryLoading) {
            if (dictionaryLoading) {
                return;
            }
            if (!isPredictionOn() && !voiceSuggestionsVisible) {
                return;
            }
            if (TextEntryState.isPredicting() && composer.hasContent()) {
                uiHandler.postSuggestionUpdate(composer);
                return;
            }
            if (!candidateView.isShowingAddToDictionaryHint()) {
                clearSuggestions();
            }
            return;
        }
        uiHandler.sendEmptyMessage(912);
    }

    public boolean isPopupOn() {
        return popupOn;
    }

    /**
     * True when the current word was composed with a capital first character.
     */
    public boolean isAutoCapActive() {
        return composer.isFirstCharCapitalized();
    }

    /**
     * Writes the main typing flags after the platform's own dump, for use with dumpsys.
     */
    @Override
    protected void dump(FileDescriptor fd, PrintWriter fout, String[] args) {
        super.dump(fd, fout, args);
        Printer p = new PrintWriterPrinter(fout);
        p.println("FynGeezIME state :");
        p.println("  Keyboard mode = " + keyboardSwitcher.getKeyboardView().getName());
        p.println("  mCapsLock=" + capsLock);
        p.println("  mComposing=" + composer.toString());
        p.println("  mPredictionOn=" + predictionOn);
        p.println("  mCorrectionMode=" + correctionMode);
        p.println("  TextEntryState.isPredicting()=" + TextEntryState.isPredicting());
        p.println("  mAutoCorrectOn=" + autoCorrectOn);
        p.println("  mAutoSpace=" + autoSpaceEnabled);
        p.println("  mCompletionOn=" + completionOn);
        p.println("  TextEntryState.state=" + TextEntryState.getState());
        p.println("  mSoundOn=" + soundOn);
        p.println("  mVibrateOn=" + vibrateOnKey);
        p.println("  mPopupOn=" + popupOn);
    }

    @Override
    public void onSwipeLeft() {
        switchLanguage(false, true);
    }

    /**
     * Commits a whole word from the keyboard view and, where auto-space is allowed, a space,
     * marking the word as just committed for the quick-fix rule.
     */
    @Override
    public void onTextEntered(CharSequence word) {
        commitWord(word, false);
        if (autoSpaceEnabled) {
            commitSpace();
            justCommitted = true;
        }
    }

    /**
     * Records the word in the dictionary, ends the current word and lets the candidate view react;
     * it does nothing without a dictionary.
     */
    public void onWordAccepted(String word) {
        Suggest dictionary = this.dictionary;
        if (dictionary == null) {
            return;
        }
        autoAddedWord = false;
        dictionary.acceptWord(word);
        abortCorrection(false);
        CandidateView view = candidateView;
        if (view != null) {
            view.onWordAccepted(word);
        }
    }

    /**
     * On shift release, a momentary shift (held while another key was typed) flips back through
     * forceShiftState; mode key -2 only records its release.
     */
    @Override
    public void onKeyUp2(int primaryCode) {
        if (primaryCode == -1) {
            if (shiftKeyState.isMomentary()) {
                forceShiftState();
            }
            shiftKeyState.onRelease();
        } else if (primaryCode == -2) {
            modeKeyState.onRelease();
        }
    }

    /**
     * Null without a dictionary; otherwise the dictionary is given the keyboard view, the composer
     * and the last committed text as context.
     */
    List<CharSequence> getSuggestions(WordComposer wordComposer) {
        Suggest dictionary = this.dictionary;
        if (dictionary == null) {
            return null;
        }
        return dictionary.getSuggestions(keyboardSwitcher.getKeyboardView(), wordComposer, false, lastComposed);
    }

    @Override
    public void onKeyHold(int primaryCode) {
        suggestionWorker.onKeyPressed(primaryCode);
        suggestionWorker.setPressed(false);
    }

    /**
     * Reverts the last auto-correction. It deletes the committed word plus the auto-space when one
     * followed it, and puts the composer's typed word back as composing text. For example, "teh"
     * corrected to "the " deletes 3 + 1 = 4 characters and shows "teh" again. Without a last word
     * it sends a plain DEL.
     */
    public void undoLastCommit() {
        CharSequence lastWord = lastComposed;
        if (lastWord == null) {
            autoCorrectOn = false;
            sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            return;
        }
        int lengthToDelete = lastWord.length() + (justCommitted ? 1 : 0);
        if (lengthToDelete > 0) {
            autoCorrectOn = false;
            InputConnection ic = getCurrentInputConnection();
            if (ic == null) {
                return;
            }
            undoState = noPosition;
            ic.beginBatchEdit();
            ic.deleteSurroundingText(lengthToDelete, 0);
            CharSequence typedWord = composer.getTypedWord();
            ic.setComposingText(typedWord, 1);
            TextEntryState.backspace();
            ic.endBatchEdit();
            updateSuggestionState();
            // An undone word that was auto-added is accepted as typed, which also ends the current
            // word.
            if (this.autoAddedWord) {
                onWordAccepted(typedWord.toString());
            }
        } else {
            sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
        }
    }

    /**
     * Dialogs opened by the service are dismissed and the per-session caches cleared before the
     * window hides.
     */
    @Override
    public void hideWindow() {
        setCandidateViewHidden(false);
        AlertDialog alertDialog = this.alertDialog;
        if (alertDialog != null && alertDialog.isShowing()) {
            this.alertDialog.dismiss();
            this.alertDialog = null;
        }
        suggestionCache.clear();
        composedWords.clear();
        super.hideWindow();
    }

    /**
     * Posted to the handler, so swipe keys are handled on the main looper in arrival order.
     */
    @Override
    public void onSwipeMove(int primaryCode, int[] keyCodes, int x, int y, boolean replace) {
        uiHandler.post(() -> handleKey(keyCodes, primaryCode, replace, x, y));
    }

    /**
     * Finds the word around the cursor from up to MAX_WORD_LENGTH characters on each side,
     * stopping at separators and boundaries and stepping over surrogate pairs. For example, before
     * "hello wor" and after "ld now" in English: the backward scan stops at the space, giving
     * start 6; the forward scan stops at index 2; WordRange gets start 6, end 11 and cursor 9 in
     * "hello world now". It returns null without a connection or text.
     */
    public WordRange getWordAtCursor(InputConnection ic, int flags) {
        if (ic == null) {
            return null;
        }
        CharSequence textBeforeCursor = ic.getTextBeforeCursor(Constants.MAX_WORD_LENGTH, 1);
        CharSequence textAfterCursor = ic.getTextAfterCursor(Constants.MAX_WORD_LENGTH, 1);
        if (textBeforeCursor != null && textAfterCursor != null) {
            int start = textBeforeCursor.length();
            while (start > 0) {
                int codePointBefore = Character.codePointBefore(textBeforeCursor, start);
                if (isSentenceSeparator(codePointBefore) || isBoundaryChar(codePointBefore, languageSwitcher.getInputLocale())) {
                    break;
                }
                start--;
                if (Character.isSupplementaryCodePoint(codePointBefore)) {
                    start--;
                }
            }
            int end = -1;
            while (true) {
                end++;
                if (end >= textAfterCursor.length()) {
                    break;
                }
                int codePointAt = Character.codePointAt(textAfterCursor, end);
                if (isSentenceSeparator(codePointAt) || isBoundaryChar(codePointAt, languageSwitcher.getInputLocale())) {
                    break;
                }
                if (Character.isSupplementaryCodePoint(codePointAt)) {
                    end++;
                }
            }
            boolean hasSpecialChars = WordTextUtils.hasSpecialChars(textBeforeCursor, start, textBeforeCursor.length())
                    || WordTextUtils.hasSpecialChars(textAfterCursor, 0, end);
            return new WordRange(WordTextUtils.join(textBeforeCursor, textAfterCursor), start,
                    textBeforeCursor.length() + end, textBeforeCursor.length(), hasSpecialChars);
        }
        return null;
    }

    @Override
    public void onGestureEnd(PointBuffer points) {
        composer.setPoints(points);
    }

    /**
     * Commits a whole string, such as a voice result or an expanded upper-case letter. Any
     * composed word is committed first, then the text; the word state is reset and undo is armed
     * as for an accepted word.
     */
    @Override
    public void onTextCommit(CharSequence text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null && text != null) {
            ic.beginBatchEdit();
            if (TextEntryState.isPredicting()) {
                commitComposedWord(getCurrentInputConnection());
                int position = cursorPosition;
                ic.setSelection(position, position);
            }
            ic.commitText(text, 1);
            abortCorrection(false);
            updateShiftLabel(getCurrentInputEditorInfo());
            pendingText = null;
            justCommitted = false;
            this.lastEnteredText = text;
            lastComposed = text;
            TextEntryState.acceptedTyped(text);
            undoState = undoAcceptedDefault;
            ic.endBatchEdit();
            applyTheme2();
        }
    }

    @Override
    public void onSwipeRight() {
        switchLanguage(false, false);
    }

    @Override
    public void onBindInput() {
        super.onBindInput();
    }

    /**
     * Reports which part of the window is keyboard. With the container gone, the full height is
     * reported and only the visible area takes touches. Otherwise the top is height minus the
     * container and strip heights; for example 900 - 700 - 120 = 80, and touches are taken from 0
     * or 80 down to 900 + 200 = 1100.
     */
    @Override
    public void onComputeInsets(InputMethodService.Insets insets) {
        super.onComputeInsets(insets);
        View view = keyboardSwitcher.getKeyboardContainer();
        if (view != null && hasCandidateView()) {
            int candidateHeight = !keyboardSwitcher.isCandidateStripHidden() && candidateSwitcher.getVisibility() == View.VISIBLE
                    ? candidateSwitcher.getHeight() : 0;
            int height = inputView.getHeight();
            // With the keyboard container gone (visibility 8), the whole view height is reported
            // and only the (empty) visible area takes touches.
            if (view.getVisibility() == View.GONE) {
                insets.touchableInsets = InputMethodService.Insets.TOUCHABLE_INSETS_VISIBLE;
                insets.visibleTopInsets = height;
                return;
            }
            int top = height - view.getHeight() - candidateHeight;
            if (view.isShown()) {
                int touchTop = keyboardSwitcher.isFullscreenTouch() ? 0 : top;
                int width = view.getWidth();
                height += 200;
                insets.touchableInsets = InputMethodService.Insets.TOUCHABLE_INSETS_REGION;
                insets.touchableRegion.set(0, touchTop, width, height);
            }
            insets.contentTopInsets = top;
            insets.visibleTopInsets = top;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        orientation = configuration.orientation;
        InputViewManager keyboardSwitcher = this.keyboardSwitcher;
        if (keyboardSwitcher != null) {
            keyboardSwitcher.onConfigurationChanged(configuration);
        }
    }

    /**
     * Loads separators and locales, then creates the keyboard manager with the loaded language
     * config. It also creates the voice helper and vibrator, records the system locale and
     * registers the ringer receiver and this preference listener, which onDestroy undoes for the
     * receiver.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        wordSeparators = getResources().getString(R.string.word_separators);
        sentenceSeparators = getResources().getString(R.string.sentence_separators);
        Configuration configuration = getResources().getConfiguration();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        languageSwitcher.loadLocales(prefs);
        (keyboardSwitcher = new InputViewManager(this)).setLanguageConfig(languageSwitcher);
        voiceInputHelper = new VoiceRecognitionTrigger(this);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        systemLocaleTag = configuration.locale.toString();
        languageSwitcher.setSystemLocale(configuration.locale);
        if (languageSwitcher.getInputLanguage() == null) {
            configuration.locale.toString();
        }
        recorrectionEnabled = prefs.getBoolean("recorrection_enabled", false);
        orientation = configuration.orientation;
        loadSeparators();
        IntentFilter filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
        registerReceiver(ringerModeReceiver, filter);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * The candidate switcher must be taken from the manager here, before setInputView looks up the
     * candidate view. Failing to enable hardware acceleration is only logged.
     */
    @Override
    public View onCreateInputView() {
        candidateSwitcher = keyboardSwitcher.getCandidateSwitcher();
        try {
            if (Build.VERSION.SDK_INT > 19 && getWindow() != null && getWindow().getWindow() != null) {
                getWindow().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            Logger.debug("FynGeez_SK", "Hardware acceleration failed: " + e.toString());
        }
        return keyboardSwitcher.getInputView();
    }

    @Override
    protected void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {
        super.onCurrentInputMethodSubtypeChanged(subtype);
    }

    /**
     * Handler work is stopped and the worker quit before the keyboard manager is destroyed, so no
     * queued message reaches a destroyed view.
     */
    @Override
    public void onDestroy() {
        releaseWorkers();
        suggestionWorker.quit();
        unregisterReceiver(ringerModeReceiver);
        InputViewManager keyboardSwitcher = this.keyboardSwitcher;
        if (keyboardSwitcher != null) {
            keyboardSwitcher.destroy();
        }
        super.onDestroy();
        SkinManager.getInstance(FynGeezApp.getInstance()).clearSkins();
    }

    /**
     * Shows editor completions only when completionOn was set for this field; null entries are
     * skipped. The preferred word is cleared so a separator does not auto-correct to a completion.
     */
    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
        if (completionOn) {
            this.completions = completions;
            if (completions == null) {
                clearSuggestions();
                return;
            }
            List<CharSequence> available = new ArrayList<>();
            int i = 0;
            while (true) {
                CompletionInfo[] current = this.completions;
                if (i >= current.length) {
                    break;
                }
                CompletionInfo info = current[i];
                if (info != null) {
                    available.add(info.getText());
                }
                i++;
            }
            showCandidates(available, true, true, true);
            composer.setPreferredWord(null);
            setCandidatesViewShown(true);
        }
    }

    /**
     * Goes fullscreen only when the platform suggests it, the resource config allows it and the
     * editor has not set IME_FLAG_NO_EXTRACT_UI.
     */
    @Override
    public boolean onEvaluateFullscreenMode() {
        boolean useFullscreen = getResources().getBoolean(R.bool.config_use_fullscreen_mode);
        boolean onEvaluateFullscreenMode = super.onEvaluateFullscreenMode();
        boolean fullscreen = false;
        if (onEvaluateFullscreenMode && useFullscreen) {
            EditorInfo currentInputEditorInfo = getCurrentInputEditorInfo();
            if (currentInputEditorInfo == null || (currentInputEditorInfo.imeOptions & EditorInfo.IME_FLAG_NO_EXTRACT_UI) == 0) {
                fullscreen = true;
            }
        }
        return fullscreen;
    }

    /**
     * With recorrection and prediction both on, taps on the extracted text are not passed to the
     * platform.
     */
    @Override
    public void onExtractedTextClicked() {
        if (recorrectionEnabled && isPredictionOn()) {
            return;
        }
        super.onExtractedTextClicked();
    }

    /**
     * Pending writes of the learning dictionaries are flushed when input ends, and workers are
     * released 500 ms later unless input starts again first.
     */
    @Override
    public void onFinishInput() {
        super.onFinishInput();
        setCandidateViewHidden(false);
        capsLock = false;
        InputViewManager keyboardSwitcher = this.keyboardSwitcher;
        if (keyboardSwitcher != null) {
            keyboardSwitcher.dismissPopups();
        }
        UserBigramDictionary bigramDictionary = this.bigramDictionary;
        if (bigramDictionary != null) {
            bigramDictionary.flushPendingWrites();
        }
        AutoDictionary autoDictionary = this.autoDictionary;
        if (autoDictionary != null) {
            autoDictionary.flushPendingWrites();
        }
        uiHandler.scheduleCleanup();
    }

    /**
     * Pending restarts and suggestions are cancelled and the current word ended; the ad check runs
     * only when input itself finishes.
     */
    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        cancelWordRefresh();
        uiHandler.cancelSuggestions();
        abortCorrection(false);
        if (finishingInput) {
            maybeShowLanguageAd();
        }
        ((GifImageView) keyboardSwitcher.getEmojiBackgroundView()).stopAnimation();
    }

    /**
     * Back first lets the keyboard view close its own popups, then dismisses the options popup;
     * arrow keys are swallowed while that popup is open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (optionsPopup != null) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        } else if (event.getRepeatCount() == 0 && keyboardSwitcher.getKeyboardView() != null) {
            if (keyboardSwitcher.getKeyboardView().handleBack()) {
                return true;
            }
            if (optionsPopup != null) {
                optionsPopup.dismiss();
                optionsPopup = null;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * While the options popup is open, arrow key releases are swallowed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (optionsPopup != null) {
                    return true;
                }
                if (keyboardSwitcher.getKeyboardView() != null && keyboardSwitcher.getKeyboardView().isShown()
                        && keyboardSwitcher.getKeyboardView().isShifted()) {
                    // Re-send the arrow key with shift held to extend the selection
                    KeyEvent shiftedEvent = new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(),
                            event.getKeyCode(), event.getRepeatCount(), KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON,
                            event.getDeviceId(), event.getScanCode());
                    InputConnection ic = getCurrentInputConnection();
                    if (ic != null) {
                        ic.sendKeyEvent(shiftedEvent);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Language, theme and Ge'ez layout changes take effect at once by rebuilding the keyboard in
     * its current mode. "dummy_theme" is ignored once a skin is set.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("selected_languages".equals(key)) {
            languageSwitcher.loadLocales(prefs);
            preferenceChanged = true;
            InputViewManager keyboardSwitcher = this.keyboardSwitcher;
            keyboardSwitcher.setKeyboardMode(keyboardSwitcher.getKeyboardMode(), getCurrentInputEditorInfo(), voiceInputOn);
        } else if ("recorrection_enabled".equals(key)) {
            recorrectionEnabled = prefs.getBoolean("recorrection_enabled", false);
        } else if ("geez_layout".equals(key)) {
            int layout = 1;
            int offset = 0;
            int geezLayoutValue = Integer.parseInt(prefs.getString("geez_layout", "0"));
            if (geezLayoutValue < 2) {
                layout = 0;
            } else if (geezLayoutValue > 3) {
                layout = 3;
            }
            geezLayout = layout;
            if (geezLayoutValue % 2.0F > 0.0F) {
                offset = 5;
            }
            if (layoutOffset != offset) {
                layoutOffset = offset;
                this.keyboardSwitcher.setLayoutOffset(offset);
            }
            this.keyboardSwitcher.setGeezLayout(geezLayout);
            this.keyboardSwitcher.setLayoutOffset(offset);
            InputViewManager keyboardSwitcher = this.keyboardSwitcher;
            keyboardSwitcher.setKeyboardMode(keyboardSwitcher.getKeyboardMode(), getCurrentInputEditorInfo(), voiceInputOn);
        } else if ("selected_theme".equals(key)) {
            String themeId = prefs.getString("selected_theme", Skin.getGid("iLike", getPackageName()));
            if (currentSkin != null && "dummy_theme".equals(themeId)) {
                return;
            }
            applyTheme(currentSkin = SkinManager.getInstance(FynGeezApp.getInstance()).reload().getSkinByGid(themeId),
                    getCurrentInputEditorInfo());
        }
    }

    /**
     * A fresh field clears the font style and restarts only when restarts are allowed; a restart
     * of the same field always allows word restarts.
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        abortCorrection(false);
        resetTypingState();
        if (!restarting) {
            FontStyles.defaultStyle = null;
            restartAllowedNow = suggestionRestartAllowed;
        } else {
            restartAllowedNow = true;
        }
    }

    /**
     * Sets up a new field: preferences first, then the field type, which can override them, then
     * the keyboard mode, dictionary state, suggestions and the shift label. It finally notes
     * whether the editor accepts GIFs or other images for commitContent.
     */
    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);
        VoiceRecognitionTrigger voiceInputHelper = this.voiceInputHelper;
        if (voiceInputHelper != null) {
            voiceInputHelper.onStartInputView();
        }
        if (preferenceChanged) {
            preferenceChanged = false;
        }
        loadPreferences(attribute);
        configureForInputType(attribute, restarting);
        updateFullscreenMode();
        composer.reset();
        clearSuggestions();
        deleteCount = 0;
        justCommitted = false;
        // Prediction also needs the show_suggestions preference; the result also starts the entry
        // session.
        boolean prediction = predictionOn && showSuggestions;
        predictionOn = prediction;
        TextEntryState.newSession(prediction);
        updateCandidateVisibility(isSuggestionActive() || completionOn, false);
        updateVoiceInputAvailability();
        updateCorrectionMode();
        keyboardSwitcher.setGeezLayout(geezLayout);
        keyboardSwitcher.getKeyboardView().setPreviewEnabled(keyboardMode != 113 && popupOn);
        keyboardSwitcher.getKeyboardView().setProximityCorrectionEnabled(true);
        keyboardSwitcher.setCapitalizeOnStart(capitalizeOnStart);
        keyboardSwitcher.setEmojiDisabled(numberLayoutDisabled);
        keyboardSwitcher.setShowNumberRow(showNumberRow);
        keyboardSwitcher.setKeyboardMode(keyboardMode, attribute, voiceRecognitionSupported && voiceInputOn);
        // Prediction stays on only while correction is active or suggestions are shown.
        predictionOn = predictionOn && (correctionMode > 0 || showSuggestions);
        suggestionWorker.updateSuggestions();
        Suggest dictionary = this.dictionary;
        if (dictionary != null) {
            dictionaryReady = dictionary.hasMainDictionary();
        }
        updateSuggestionState();
        if (isPersonNameField) {
            maybeRequestContactsPermission();
        }
        updateShiftLabel(getCurrentInputEditorInfo());
        // "image/gif" matches are checked first, so a GIF type sets gifSupported and not
        // imageSupported.
        String[] mimeTypes = EditorInfoCompat.getContentMimeTypes(attribute);
        gifSupported = false;
        imageSupported = false;
        for (String mimeType : mimeTypes) {
            if (ClipDescription.compareMimeTypes(mimeType, "image/gif")) {
                gifSupported = true;
            } else if (ClipDescription.compareMimeTypes(mimeType, "image/*")) {
                imageSupported = true;
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Tracks cursor moves. Moves inside the composing word only move the composer cursor, and
     * stale reports are absorbed. Otherwise it records the undo position, drops the word when the
     * cursor left it or text is selected, and schedules a restart for the word under the new
     * cursor.
     */
    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        boolean hasSelection = newSelStart != newSelEnd;
        // A plain cursor inside a non-empty composing region is treated as moving within the word.
        if (candidatesEnd != -1 && candidatesStart != -1 && candidatesStart != candidatesEnd && !hasSelection
                && newSelEnd >= candidatesStart && newSelEnd <= candidatesEnd) {
            updateSelection(newSelEnd, newSelStart, candidatesStart, candidatesEnd, true);
            return;
        }
        if (isBelatedExpectedUpdate(oldSelStart, newSelStart, oldSelEnd, newSelEnd)) {
            Logger.debug("FynGeez_SK", "isBelatedExpectedUpdate = true");
            updateSelection(newSelEnd, newSelStart, candidatesStart, candidatesEnd, true);
            return;
        }
        updateSelection(newSelEnd, newSelStart, candidatesStart, candidatesEnd, false);
        boolean selectionUnchanged = oldSelStart == newSelStart && oldSelEnd == newSelEnd && composer.hasContent();
        // First update after a correction commit: its start becomes the position from which undo
        // is still possible.
        if (undoState == undoAcceptedDefault) {
            Logger.debug("FynGeez_SK",
                    "onUpdateSelection: I am in ACCEPTED_DEFAULT state, time to store the position - I can only undo-commit from here.");
            undoState = newSelStart;
        }
        updateShiftLabel(getCurrentInputEditorInfo());
        if (getCurrentInputConnection() == null) {
            return;
        }
        // Only the first update after a key counts as expected, because the marker is cleared
        // right after this check.
        boolean expected = SystemClock.uptimeMillis() < ignoreUpdatesUntil;
        ignoreUpdatesUntil = -31536000000L;
        if (expected && selectionUnchanged) {
            abortCorrection(false);
            Logger.debug("FynGeez_SK", "onUpdateSelection: Expected event. Discarding.");
            return;
        }
        // In position-sensitive states, a cursor that moves off the recorded undo position cancels
        // the pending undo.
        if (TextEntryState.isPositionSensitive()) {
            int position = undoState;
            if (position == oldSelStart && position != newSelStart) {
                Logger.debug("FynGeez_SK",
                        "onUpdateSelection: I am in a state that is position sensitive but the user moved the cursor, so it is not possible to undo_commit now.");
                abortCorrection(false);
            }
        }
        if (!isPredictionOn()) {
            return;
        }
        Logger.debug("FynGeez_SK", "onUpdateSelection: ok, let's see what can be done");
        if (hasSelection) {
            Logger.debug("FynGeez_SK", "onUpdateSelection: text selection.");
            abortCorrection(false);
        } else if (TextEntryState.isPredicting()) {
            // A cursor still inside the composing region moves within the word; one that left it
            // ends the word and schedules a restart 100 ms later.
            if (newSelStart >= candidatesStart && newSelStart <= candidatesEnd) {
                if (composer.setCursorPosition(newSelEnd - candidatesStart)) {
                    Logger.debug("FynGeez_SK", "onUpdateSelection: cursor moving inside the predicting word");
                }
            } else {
                Logger.debug("FynGeez_SK", "onUpdateSelection: cursor moving outside the currently predicting word");
                abortCorrection(false);
                scheduleRestartSuggestion();
            }
        } else {
            Logger.debug("FynGeez_SK",
                    "onUpdateSelection: not predicting at this moment, maybe the cursor is now at a new word?");
            scheduleRestartSuggestion();
        }
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        InputViewManager keyboardSwitcher = this.keyboardSwitcher;
        if (keyboardSwitcher != null) {
            keyboardSwitcher.dismissPopups();
        }
    }

    public boolean hasCandidateView() {
        return candidateView != null;
    }

    /**
     * In short-message fields whose action is Send (4) on API 22+, Enter inserts a newline instead of
     * sending.
     */
    @Override
    public void sendKeyChar(char charCode) {
        EditorInfo currentInputEditorInfo = getCurrentInputEditorInfo();
        if (charCode == '\n' && shortMessageMode && Build.VERSION.SDK_INT >= 22 && currentInputEditorInfo != null
                && (currentInputEditorInfo.imeOptions & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_SEND) {
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                // handleSeparator has already committed the word unless it is still composing
                if (TextEntryState.isPredicting()) {
                    commitComposedWord(ic);
                }
                ic.commitText("\n", 1);
            }
            Logger.info("FynGeez", "intercepting return key in short message");
        } else {
            super.sendKeyChar(charCode);
        }
    }

    @Override
    public void setCandidatesViewShown(boolean shown) {
        updateCandidateVisibility(shown, true);
    }

    /**
     * Detaches the view before handing it to the platform, then sizes it and binds the candidate
     * view, found by id inside it, to this service.
     */
    @Override
    public void setInputView(View view) {
        detachFromParent(view);
        super.setInputView(view);
        this.inputView = view;
        updateLayoutHeight();
        candidateView = (CandidateView) view.findViewById(R.id.candidates);
        if (hasCandidateView()) {
            candidateView.setService(this, keyboardSwitcher);
        }
    }

    /**
     * The layout height depends on fullscreen mode, so it is re-applied after each re-evaluation.
     */
    @Override
    public void updateFullscreenMode() {
        super.updateFullscreenMode();
        updateLayoutHeight();
    }

    /**
     * Loads through OutOfMemoryRetrier, which receives the load as a retryable task.
     */
    void loadDictionaryAsync() {
        OutOfMemoryRetrier.getInstance().runWithRetry("FynGeez_SK", () -> loadDictionary(), false);
    }

    /**
     * Runs on the suggestion worker's thread before each refresh. It loads the dictionary there
     * when none was loaded for the input language yet, or when a dictionary download finished
     * since the last load, and then has the main thread refresh the shift label.
     */
    void updateInputState() {
        String language = languageSwitcher.getInputLanguage();
        if (predictionOn && !dictionaryLoading && language != null && (dictionaryLoadTime < 0
                || !language.equals(currentLocale)
                || dictionaryLoadTime < DownloadController.instance.getLastCompletionTime())) {
            // The load time is stored before the load starts, so a second pass meanwhile does not
            // start another load.
            dictionaryLoadTime = System.currentTimeMillis();
            loadDictionaryAsync();
        }
        // Message 237401 refreshes the shift label on the main thread.
        uiHandler.sendEmptyMessage(237401);
    }

    /**
     * Called by the suggestion worker when a key goes down; feedback comes with the release.
     */
    void emptyHook() {
    }

    /**
     * True only in mode 110, which also covers the geez keyboard.
     */
    public boolean isEnglishLayout() {
        InputViewManager keyboardSwitcher = this.keyboardSwitcher;
        return keyboardSwitcher != null && keyboardSwitcher.getKeyboardMode() == 110;
    }

    // Ethiopic punctuation and numerals
    public static boolean isGeezPunctuation(int code) {
        return code <= 4989 && code >= 4954;
    }

    private void resetTypingState() {}

    private void applyTheme2() {}

    private boolean shouldDisableNumberLayout() {
        return false;
    }

    // Ethiopic syllables
    public static boolean isGeezLetter(int code) {
        // For example, 4608 is a syllable, while 4954 starts the range of isGeezPunctuation.
        return code > 4607 && code < 4954;
    }

    public void setCandidateViewHidden(boolean hidden) {}

    @Override
    public void onCancel() {}

    @Override
    public void onGestureEvent(PointBuffer points, long startTime) {}

    /**
     * A press that hit no key closes the keyboard.
     */
    @Override
    public void onCloseKeyboard() {
        requestHideSelf(0);
    }

    @Override
    public void onKeyData(String word, String text) {}

    public void onExtraEvent(String category, String action, String label, long value) {}

    @Override
    public View onCreateCandidatesView() {
        return null;
    }

    /**
     * A committed word paired with the composer copy that produced it.
     */
    public class SuggestionEntry extends TextEntry {
        private WordComposer composer;

        public SuggestionEntry(CharSequence text, WordComposer composer) {
            super(text);
            this.composer = composer;
        }
    }

    /**
     * Holds the voice results read by handleVoiceResults.
     */
    private class StringListHolder {
        List<String> strings = new ArrayList<>();
    }

    /**
     * Main-looper handler that reaches the service through getOwner, which can return null, so
     * each message checks before acting.
     */
    public static class ImeHandler extends WeakHandler<EthiopicIME> {
        public ImeHandler(EthiopicIME ime) {
            super(ime);
        }

        /**
         * Turns worker results into strip content. A typed word counts as valid when it is one
         * character long or known to the dictionary. Correction is offered when the dictionary
         * reports a minimal correction, or, with suggestions shown, when the word is valid, but
         * never for mostly upper-case words. For example, an unknown "teh" with a minimal
         * correction makes entry 1 the preferred word.
         */
        private void onSuggestionsReady(List<CharSequence> suggestions) {
            EthiopicIME ime = getOwner();
            if (ime == null) {
                return;
            }
            Suggest dictionary = ime.dictionary;
            boolean typedWordValid = false;
            boolean hasMinimalCorrection = dictionary != null && ime.dictionary.hasMinimalCorrection();
            CharSequence typedWord = ime.composer.getTypedWord();
            if (typedWord != null && (typedWord.length() == 1 || ime.dictionary != null && ime.dictionary.isValidWord(typedWord))) {
                typedWordValid = true;
            }
            ime.updateSuggestions(suggestions, typedWord, typedWordValid,
                    (ime.showSuggestions ? hasMinimalCorrection | typedWordValid : hasMinimalCorrection) & !ime.composer.isMostlyCaps());
        }

        /**
         * Cancels suggestion work and the pending cleanup (46561).
         */
        public void release() {
            cancelSuggestions();
            removeMessages(46561);
        }

        /**
         * Drops the queued suggestion update (7843681) and cancels the worker's current run.
         */
        void cancelSuggestions() {
            removeMessages(7843681);
            EthiopicIME ime = getOwner();
            if (ime != null) {
                ime.suggestionWorker.cancel();
            }
        }

        /**
         * Debounced: only the last call within 500 ms releases the workers.
         */
        public void scheduleCleanup() {
            removeMessages(46561);
            sendEmptyMessageDelayed(46561, 500L);
        }

        /**
         * Each call replaces the previous request, so the worker runs 100 ms after the last
         * keystroke.
         */
        void postSuggestionUpdate(WordComposer composer) {
            if (composer == null) {
                return;
            }
            cancelSuggestions();
            sendMessageDelayed(obtainMessage(7843681, composer), 100L);
        }

        /**
         * Drops queued suggestion updates and word restarts, but not page switches or cleanup.
         */
        void cancelPending() {
            removeMessages(7843681);
            removeMessages(622091);
        }

        /**
         * Can be called from the worker's thread; the list is handled on this handler's looper.
         */
        public void deliverSuggestions(List<CharSequence> suggestions) {
            obtainMessage(298309, suggestions).sendToTarget();
        }

        @Override
        public void handleMessage(Message message) {
            EthiopicIME ime = getOwner();
            switch (message.what) {
                case 912:
                    if (ime != null) {
                        ime.requestSuggestions();
                    }
                    break;
                case 3670:
                    if (ime != null) {
                        ime.playKeySound(message.arg1);
                    }
                    break;
                case 28737:
                    if (ime != null) {
                        ime.performHapticFeedback();
                    }
                    break;
                case 45389:
                    if (ime != null) {
                        Object obj = message.obj;
                        if (obj != null) {
                            ime.showCandidatePage((ViewPage) obj);
                        }
                    }
                    break;
                case 46561:
                    if (ime != null) {
                        ime.releaseWorkers();
                    }
                    break;
                case 237401:
                    if (ime != null) {
                        ime.updateShiftLabel(ime.getCurrentInputEditorInfo());
                    }
                    break;
                case 298309: {
                    Object obj = message.obj;
                    if (obj != null) {
                        onSuggestionsReady((List<CharSequence>) obj);
                    }
                    break;
                }
                case 384729:
                    if (ime != null) {
                        ime.handleVoiceResults();
                    }
                    break;
                case 622091:
                    if (ime != null) {
                        ime.restartSuggestion(ime.getCurrentInputConnection());
                    }
                    break;
                case 7843681:
                    if (ime != null) {
                        Object obj = message.obj;
                        if (obj != null) {
                            ime.suggestionWorker.updateSuggestionsFor((WordComposer) obj);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Base for committed-text records; the hash comes only from the text.
     */
    public abstract static class TextEntry {
        protected CharSequence text;

        public TextEntry(CharSequence text) {
            this.text = text;
        }

        @Override
        public int hashCode() {
            return text.hashCode();
        }
    }
}
