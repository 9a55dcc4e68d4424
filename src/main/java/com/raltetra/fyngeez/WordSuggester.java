/*
 * Builds ranked word suggestions for the typed word by asking several dictionaries for candidates;
 * each dictionary calls back into onCandidate with a word and its score. onCandidate keeps two
 * score-sorted lists with parallel score arrays: unigrams capped at 16 and bigrams capped at 60. A
 * unigram that also appears among the bigrams gets a score boost, and the lists reuse pooled
 * StringBuilders. getSuggestions first resets that state, then queries the dictionaries, puts the
 * typed word first, adds AutoText replacements, removes duplicates, inserts correction-provider
 * results and posts the list to a shared LiveData. acceptWord teaches the auto and bigram
 * dictionaries the words the user keeps.
 */
package com.raltetra.fyngeez;

import android.content.Context;
import android.text.AutoText;
import android.text.TextUtils;
import android.view.View;

import com.raltetra.fyngeez.BaseDictionary.NgramType;
import com.raltetra.fyngeez.BaseDictionary.SuggestionCallback;
import com.raltetra.fyngeez.exception.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class WordSuggester implements SuggestionCallback {
    /**
     * Static, so every instance posts to the same LiveData; getSuggestions posts its own
     * suggestions list object, and later calls clear and refill that list.
     */
    protected static androidx.lifecycle.MutableLiveData<List<CharSequence>> suggestionsLiveData = new androidx.lifecycle.MutableLiveData<>();

    private final List<CharSequence> pendingSuggestions = new ArrayList<>();
    /**
     * Holds candidates reported as BIGRAM. onCandidate looks up unigram candidates here to boost
     * their scores, and index i matches bigramFreqs[i].
     */
    ArrayList<CharSequence> bigramSuggestions = new ArrayList<>();

    private BinaryDictionary mainDictionary;
    private BaseDictionary whitelistDictionary;
    private BaseDictionary contactsDictionary;
    private UserWordDictionary userDictionary;
    private WordListDictionary shortcutDictionary;
    private EmojiDictionary correctionProvider;
    private AutoDictionary autoDictionary;
    private UserBigramDictionary bigramDictionary;
    private String previousAcceptedWord;

    /**
     * Capacity of the unigram list and of unigramFreqs, and also the number of builders the pool
     * starts with.
     */
    private int maxSuggestions = 16;
    /**
     * Scores in descending order, parallel to suggestions. The last slot holds the score a new
     * unigram must beat, and zero marks an empty slot.
     */
    private int[] unigramFreqs = new int[maxSuggestions];
    /**
     * Sixty slots, matching the bigram cap used in onCandidate.
     */
    private int[] bigramFreqs = new int[60];
    /**
     * Scratch array of 1280 ints handed to each dictionary lookup and zeroed at the start of every
     * getSuggestions call.
     */
    private int[] scoreBuffer = new int[1280];

    private CharSequence typedWord;
    private CharSequence typedWordLower;

    private boolean autoCorrectApplied;
    /**
     * The typed word lower-cased with the default locale, compared by matchesCapitalized and
     * isSimilar; it is empty when no word is typed.
     */
    private String lowerCaseTyped;
    private boolean capitalized;
    private boolean allUpperCase;

    private ArrayList<CharSequence> suggestions = new ArrayList<>();
    /**
     * Reusable StringBuilders. onCandidate takes them from the end, and eviction, duplicate
     * removal and recyclePool return them. Plain strings in the lists are never added here.
     */
    private ArrayList<CharSequence> stringPool = new ArrayList<>();

    /**
     * Mode 1 is the default. Modes 2 and 3 let getSuggestions flag an auto-correction, and any
     * mode other than 1 checks more entries for AutoText.
     */
    private int correctionMode = 1;
    private String logTag = "Suggest";

    private Locale locale = Locale.getDefault();

    private int wordLimit = 2;
    private boolean autoTextEnabled;

    /**
     * Hands the main dictionary to DictionaryAsyncLoader and fills the pool with maxSuggestions
     * builders. A null locale keeps the default locale.
     */
    public WordSuggester(Context context, int[] dictionary, Locale locale) {
        if (locale != null) {
            this.locale = locale;
        }
        mainDictionary = new BinaryDictionary(context, dictionary, 1);

        DictionaryAsyncLoader.load(mainDictionary);

        fillPool();
    }

    /**
     * Same as the other constructor, but the main dictionary is built from files.
     */
    public WordSuggester(Context context, File[] files, Locale locale) {
        if (locale != null) {
            this.locale = locale;
        }
        mainDictionary = new BinaryDictionary(context, files, 1);

        DictionaryAsyncLoader.load(mainDictionary);

        fillPool();
    }

    public int getPoolCapacity() {
        return 32;
    }

    /**
     * Returns StringBuilders from the end of the list to the pool until it holds poolLimit
     * entries, then clears the list. Example: pool 10, limit 16, eight builders: six are pooled,
     * two dropped.
     */
    private void recyclePool(ArrayList<CharSequence> activeSuggestions, int poolLimit) {
        // A null list or pool leaves the list untouched and uncleared.
        if (activeSuggestions == null || stringPool == null) {
            return;
        }

        int amountInPool = stringPool.size();

        // Walks from the last entry backwards, so the lowest-ranked builders are pooled first.
        for (int i = activeSuggestions.size(); i > 0; --i) {
            if (amountInPool >= poolLimit) {
                break;
            }

            CharSequence suggestion = activeSuggestions.get(i - 1);

            if (suggestion != null && suggestion instanceof StringBuilder) {
                stringPool.add(suggestion);
                ++amountInPool;
            }
        }

        // warn when the pool has grown past its limit
        if (amountInPool == poolLimit + 1) {
            Logger.warn("Suggest", "String pool got too big: " + amountInPool);
        }

        // Clears the list after recycling, so entries that are not builders, or that do not fit
        // under the limit, are simply dropped.
        activeSuggestions.clear();
    }

    // the lower-case typed word matches this candidate apart from its capital first letter
    private boolean matchesCapitalized(String dictionaryWord, char[] candidateWord, int offset, int length) {
        // Example: typed "paris" against candidate "Paris" of length 5 gives true, while candidate
        // "paris" gives false because its first character is not upper case.
        if (dictionaryWord == null || candidateWord == null) {
            return false;
        }

        int dictionaryWordLength = dictionaryWord.length();

        if (dictionaryWordLength != length) {
            return false;
        }

        if (Character.isUpperCase(candidateWord[offset])) {
            for (int i = 0; i < dictionaryWordLength; ++i) {
                // Only the candidate's characters are lower-cased; the dictionary word is compared
                // as it stands.
                if (dictionaryWord.charAt(i) != Character.toLowerCase(candidateWord[offset + i])) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Compares characters after normalizeChar. A character equal at the same position counts as a
     * direct match, and one equal to the next suggested character counts as a shifted match;
     * collisions counts both, so best equals collisions. If the shorter length is 2 or less the
     * words are always similar, up to 4 needs at least 2 matches, and longer needs more than
     * length / 3 (integer division). Example: "house" and "mouse" give 4 matches against 5 / 3 =
     * 1, so they are similar.
     */
    private boolean isSimilar(String typed, CharSequence suggestedWord) {
        if (typed == null || suggestedWord == null) {
            return false;
        }

        boolean similar = false;
        int typedLen = typed.length();
        int suggestedLen = suggestedWord.length();
        int directMatches = 0;
        int collisions = 0;
        int length = Math.min(typedLen, suggestedLen);

        if (length <= 2) {
            return true;
        }

        for (int i = 0; i < length; ++i) {
            char typedChar = WordListDictionary.normalizeChar(typed.charAt(i));

            if (typedChar == WordListDictionary.normalizeChar(suggestedWord.charAt(i))) {
                ++directMatches;
            } else if (i + 1 >= suggestedLen
                    || typedChar != WordListDictionary.normalizeChar(suggestedWord.charAt(i + 1))) {
                continue;
            }

            // counts direct matches and matches shifted by one character
            ++collisions;
        }

        int best = Math.max(directMatches, collisions);

        if (length <= 4) {
            return best >= 2;
        }

        if (best > length / 3) {
            similar = true;
        }

        return similar;
    }

    /**
     * Creates maxSuggestions builders, each with an initial capacity of 32 characters.
     */
    private void fillPool() {
        for (int i = 0; i < maxSuggestions; ++i) {
            StringBuilder word = new StringBuilder(getPoolCapacity());
            stringPool.add(word);
        }
    }

    // remove duplicate
    private void removeDuplicates() {
        // Keeps the first occurrence of each text, compared by content with TextUtils.equals. The
        // i-- before the i++ keeps the index in place, so the entry that shifts into the removed
        // slot is checked next.
        final ArrayList<CharSequence> suggestions = this.suggestions;

        if (suggestions.size() < 2) {
            return;
        }

        for (int i = 1; i < suggestions.size(); ) {
            final CharSequence result = suggestions.get(i);

            for (int j = 0; j < i; j++) {
                final CharSequence previous = suggestions.get(j);

                if (TextUtils.equals(result, previous)) {
                    moveToPool(i);// repool this unwanted suggestion sequence
                    i--;
                    break;
                }

            }

            i++;
        }

    }

    /**
     * Removes the entry at the index; builders go back to the pool and strings are dropped.
     */
    private void moveToPool(int pos) {
        CharSequence suggestion = suggestions.remove(pos);

        if (suggestion != null && suggestion instanceof StringBuilder) {
            stringPool.add(suggestion);
        }

    }

    /**
     * Returns the index of the first bigram equal to the candidate, compared exactly and
     * case-sensitively, or -1. The same index reads the bigram's score from bigramFreqs.
     */
    private int indexOfBigram(char[] word, int offset, int length) {
        if (bigramSuggestions == null) {
            return -1;
        }

        final int count = bigramSuggestions.size();

        for (int i = 0; i < count; ++i) {
            if (bigramSuggestions.get(i).length() != length) {
                continue;
            }

            boolean rightWord = true;

            for (int w = 0; w < length; ++w) {
                if (bigramSuggestions.get(i).charAt(w) != word[offset + w]) {
                    rightWord = false;
                    break;
                }
            }

            if (rightWord) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Adds a candidate word to the unigram or bigram suggestion list, ordered by score.
     *
     * @return false only when no word is given, else true to receive further candidates
     **/
    @Override
    public boolean onCandidate(char[] word, int offset, int length, int score, int source, NgramType ngram, boolean forceCommit, String smartSuffix) {
        // Becomes BIGRAM when a unigram is boosted by a matching bigram; this type is what
        // SettingsListener receives.
        NgramType reportedType = ngram;

        if (word == null) {
            return false;
        }

        ArrayList<CharSequence> activeList = suggestions;
        int[] activeFreq = unigramFreqs;
        int maxActiveValues = maxSuggestions;

        if (ngram == NgramType.BIGRAM) {// bigram candidates are kept in their own list
            activeList = bigramSuggestions;
            activeFreq = bigramFreqs;
            maxActiveValues = 60;
        }

        int insertPos;

        // A candidate equal to the typed word apart from its capital first letter goes straight to
        // slot 0, without any score comparison.
        if (matchesCapitalized(lowerCaseTyped, word, offset, length)) {
            insertPos = 0;
        } else {
            if (ngram == NgramType.UNIGRAM) {
                int bigramIndex = indexOfBigram(word, offset, length);

                if (bigramIndex >= 0) {
                    // The boost multiplier runs from 1.2 to 1.5 as the bigram score runs from 0 to
                    // 127. Example: bigram score 127 and unigram score 100 give 1.5 × 100 = 150;
                    // bigram score 0 gives 120.
                    double foundProbability = (double) bigramFreqs[bigramIndex] / 127; // max freq
                    double boostPercentage = 1.2;
                    double factor = (boostPercentage + foundProbability * 0.30000000000000004);
                    double addition = factor * score; //  default score

                    reportedType = NgramType.BIGRAM;
                    score = (int) Math.round(addition);// round to make int
                }
            }

            // avoid the score if lowest is not passed
            if (activeFreq[maxActiveValues - 1] >= score) {
                // Scores are zeroed at the start of each round, so a candidate scoring 0 or less
                // never enters the list.
                return true;
            }

            // find the insert position by score, shorter words first on equal score
            for (insertPos = 0; insertPos < maxActiveValues; insertPos++) {

                // Example: scores [90, 50, 50, 0…] and a 3-letter candidate scoring 50 whose list
                // entry at 1 has 5 letters. Slot 0 is skipped, and slot 1 has an equal score but a
                // longer word, so the candidate is inserted at 1.
                if (activeFreq[insertPos] >= score) {
                    if (activeFreq[insertPos] != score || length >= activeList.get(insertPos).length()) {
                        continue;
                    }
                }

                break;
            }

        }

        if (insertPos >= maxActiveValues) return true;

        // Shifts the scores at and after the insert point one slot right, dropping the last one,
        // so the array stays sorted and aligned with the list.
        System.arraycopy(activeFreq, insertPos, activeFreq, insertPos + 1, maxActiveValues - insertPos - 1);
        activeFreq[insertPos] = score;// put it in array to compare the next time

        int suggestionIndex = insertPos;
        final int stringsPoolSize = stringPool.size();
        StringBuilder lookupSuggestion;

        // Takes the last pooled builder, or allocates a new one with capacity 32 when the pool is
        // empty.
        if (stringsPoolSize > 0) {
            lookupSuggestion = (StringBuilder) stringPool.remove(stringsPoolSize - 1);
        } else {
            lookupSuggestion = new StringBuilder(getPoolCapacity());
        }

        lookupSuggestion.setLength(0);// reset value

        // Matches the typed word's case: the whole word upper-cased when the typed word is mostly
        // capitals, otherwise only the first letter when the typed word is capitalized.
        if (allUpperCase) {
            lookupSuggestion.append(new String(word, offset, length).toUpperCase());
        } else if (capitalized) {
            lookupSuggestion.append(Character.toUpperCase(word[offset]));

            if (length > 1) {
                lookupSuggestion.append(word, offset + 1, length - 1);
            }
        } else {
            lookupSuggestion.append(word, offset, length);
        }

        // a word made of one of these one-letter prefixes and the suffix also offers the form without the prefix
        if (smartSuffix != null && smartSuffix.length() > 0 && lookupSuggestion.indexOf(smartSuffix) == 1) {
            // The suffix starting at index 1 means it follows exactly one leading character; only
            // the four characters listed below qualify.
            char prefix = lookupSuggestion.charAt(0);

            if (prefix == '\u12e8' || prefix == '\u1208' || prefix == '\u1260' || prefix == '\u12a8') {
                int suffixStart = lookupSuggestion.indexOf(smartSuffix);
                CharSequence withoutPrefix = lookupSuggestion.subSequence(suffixStart, lookupSuggestion.length());

                // The form without the prefix is a plain String, so it is never pooled. It sits
                // ahead of the full word, which moves to the next index.
                activeList.add(suggestionIndex++, withoutPrefix);
                // the word without the prefix takes a score slot of its own, at the same score
                System.arraycopy(activeFreq, insertPos, activeFreq, insertPos + 1, maxActiveValues - insertPos - 1);
            }
        }

        activeList.add(suggestionIndex, lookupSuggestion);

        // The settings listener hears of the word only when the list had room; on overflow the
        // last entries are evicted instead.
        if (activeList.size() > maxActiveValues) {// recycle it
            // Removing at index maxActiveValues drops the lowest-ranked entries, matching the
            // score slots already shifted out of the array.
            while (activeList.size() > maxActiveValues) {
                CharSequence poolSuggest = activeList.remove(maxActiveValues);

                if (poolSuggest instanceof StringBuilder) {
                    stringPool.add(poolSuggest);
                }
            }
        } else {
            SettingsListener.onSettingChanged(lookupSuggestion.toString(), source, reportedType);
        }

        return true;
    }

    /**
     * Releases all dictionary resources
     */
    public void closeDictionaries() {
        // autoDictionary and bigramDictionary, when set through their setters, are also the
        // whitelist and shortcut dictionaries, so they are closed through those fields. Their own
        // fields stay set, and acceptWord checks isClosed.
        Logger.debug(logTag, "closeDictionaries");

        if (mainDictionary != null) {
            mainDictionary.close();
            mainDictionary = null;
        }

        // Releases the user dictionary and clears pending suggestions before the user dictionary
        // is closed below.
        clearUserDictionary();

        if (contactsDictionary != null) {
            contactsDictionary.close();
            contactsDictionary = null;
        }

        if (whitelistDictionary != null) {
            whitelistDictionary.close();
            whitelistDictionary = null;
        }

        if (userDictionary != null) {
            userDictionary.close();
            userDictionary = null;
        }

        if (shortcutDictionary != null) {
            shortcutDictionary.close();
            shortcutDictionary = null;
        }

        if (correctionProvider != null) {
            correctionProvider.close();
            correctionProvider = null;
        }
    }

    // transform user inputted text input into suggestions with totalWords > 1
    public List<CharSequence> getSuggestions(View view, final WordComposer mainKeyboardWords, boolean includeTypedWordIfValid, CharSequence prevPartialWord) {
        SettingsListener.onTextChanged(prevPartialWord);
        // Works on a copy, so setAllCaps(false) leaves the caller's composer unchanged; the
        // capitalization flags are read from the original.
        WordComposer keyboardWords = new WordComposer(mainKeyboardWords);

        keyboardWords.setAllCaps(false);
        autoCorrectApplied = false;
        capitalized = mainKeyboardWords.isFirstCharCapitalized();
        allUpperCase = mainKeyboardWords.isMostlyCapitals();
        // Old suggestions return to the pool and unigram and bigram scores are zeroed, so every
        // slot accepts new candidates and only bigrams of this previous word boost unigrams.
        recyclePool(suggestions, maxSuggestions);
        recyclePool(bigramSuggestions, maxSuggestions);
        Arrays.fill(bigramFreqs, 0);
        Arrays.fill(unigramFreqs, 0);
        Arrays.fill(scoreBuffer, 0);

        typedWord = keyboardWords.getTypedWord();
        typedWordLower = typedWord.toString().toLowerCase(locale);

        if (typedWord != null) {
            typedWord = typedWord.toString();
            lowerCaseTyped = typedWord.toString().toLowerCase();
            // Reports the typed word itself to the settings listener as a unigram with source 0.
            SettingsListener.onSettingChanged(typedWord.toString(), 0, NgramType.UNIGRAM);
        } else {
            lowerCaseTyped = "";
        }

        // The typed word is valid if any of the main, user, contacts or whitelist dictionaries
        // accepts it.
        final boolean validTyped = isValidWord(typedWord);

        // Dictionaries are queried only when the composer holds at least one entry. Shortcut
        // bigrams are requested before the main dictionary, so bigram candidates reported there
        // can already boost the main dictionary's unigrams in onCandidate.
        if (keyboardWords.size() >= 1) {
            if (userDictionary != null || whitelistDictionary != null) {

                if (userDictionary != null) {
                    userDictionary.getSuggestions(keyboardWords, this, scoreBuffer);
                }

                if (whitelistDictionary != null) {
                    whitelistDictionary.getSuggestions(keyboardWords, this, scoreBuffer);
                }

                // In modes 2 and 3, more than one candidate from the user or whitelist
                // dictionaries plus a valid typed word marks an auto-correction.
                if (suggestions.size() > 1 && validTyped
                        && (correctionMode == 2
                        || correctionMode == 3)) {
                    autoCorrectApplied = true;
                }
            }

            if (shortcutDictionary != null) {
                shortcutDictionary.getBigramSuggestions(prevPartialWord, this);
            }

            if (mainDictionary != null) {
                mainDictionary.getSuggestions(keyboardWords, this, scoreBuffer);
            }

            // In modes 2 and 3, any candidate at all marks an auto-correction; the similarity
            // check below can cancel it.
            if (correctionMode == 2
                    || correctionMode == 3) {

                if (suggestions.size() > 0) {
                    autoCorrectApplied = true;
                }

            }

        }

        if (typedWord != null) {
            // The typed word goes in front as a String, so index 1 now holds the best-scoring
            // candidate.
            suggestions.add(0, typedWord.toString());
        }

        if (keyboardWords.size() > 0 && suggestions.size() > 1
                && (correctionMode == 2
                || correctionMode == 3)) {

            CharSequence suggestion = suggestions.get(1);

            // The auto-correction is cancelled when the best candidate is not similar to the typed
            // word according to isSimilar.
            if (!isSimilar(lowerCaseTyped, suggestion)) {
                autoCorrectApplied = false;
            }

        }

        // insert AutoText replacements right after the suggestions they replace
        if (autoTextEnabled && view != null) {
            // Mode 1 checks only the first entry, the typed word. Other modes check up to six
            // entries, and replacements inserted along the way count toward that six.
            int index = 0;
            int maxNumberOfAutoText = correctionMode == 1 ? 1 : 6;

            while (index < suggestions.size() && index < maxNumberOfAutoText) {

                String currentWord = suggestions.get(index).toString().toLowerCase();
                String autoText = AutoText.get(currentWord, 0, currentWord.length(), view);

                // The & evaluates both sides, and TextUtils.equals returns false when autoText is
                // null, so the result is false either way in that case.
                boolean newSuggestion = autoText != null & !TextUtils.equals(autoText, suggestions.get(index));

                if (newSuggestion) {
                    int nextIndex = index + 1;

                    // Outside mode 1, a replacement that already follows the entry is not inserted
                    // a second time.
                    if (nextIndex < suggestions.size() && correctionMode != 1)
                        newSuggestion &= !TextUtils.equals(autoText, suggestions.get(nextIndex));

                }

                if (newSuggestion) {
                    autoCorrectApplied = true;
                    // ++index together with the index++ below steps past the inserted replacement,
                    // so that replacement is not checked for AutoText itself.
                    suggestions.add(++index, autoText);
                }

                index++;
            }

        }

        // Runs after the typed word and AutoText entries are added, so the typed word at index 0
        // always survives as the first occurrence.
        removeDuplicates();

        final ArrayList<CharSequence> suggests = suggestions;

        if (suggests != null && suggests.size() > 0 && correctionProvider != null) {
            final CharSequence top = suggests.get(0);
            // The provider receives the top entry (the typed word) and the next entry, or null
            // when there is no next entry.
            String output[] = correctionProvider.lookup(top, suggests.size() > 1 ? suggests.get(1) : null);

            if (output != null) {

                for (int i = 0; i < Math.min(3, output.length); i++) {
                    // Up to three results are each inserted at index 2, or at the end of a shorter
                    // list, so they end up in reverse order. Example: [t, s] plus [a, b, c] gives
                    // [t, s, c, b, a].
                    suggests.add(Math.min(2, suggests.size()), output[i]);
                }

            }

        }

        suggestionsLiveData.postValue(suggestions);

        return suggestions;
    }

    public boolean isLargeDictionary() {
        // The main dictionary counts as large when getSize reports more than 200000.
        return mainDictionary != null && mainDictionary.getSize() > 200000;
    }

    public boolean isAutoCorrectApplied() {
        return autoCorrectApplied;
    }

    boolean isDictionaryBusy() {
        // A missing main dictionary counts as busy, and so does a closed one.
        if (mainDictionary == null) {
            return true;
        }

        return mainDictionary.isClosed();
    }

    public boolean isValidWord(CharSequence word) {
        if (word == null || word.length() == 0) {
            return false;
        }

        // A closed main dictionary is never asked; any one of the four dictionaries accepting the
        // word makes it valid.
        if ((mainDictionary == null || mainDictionary.isClosed() || !mainDictionary.isValidWord(word))
                && (userDictionary == null || !userDictionary.isValidWord(word))
                && (contactsDictionary == null || !contactsDictionary.isValidWord(word))
                && (whitelistDictionary == null || !whitelistDictionary.isValidWord(word))) {
            return false;
        }

        return true;
    }

    public void addWordToUser(String word) {
        if (userDictionary == null || TextUtils.isEmpty(word)) {
            return;
        }

        // User words are added with frequency 128.
        userDictionary.addWord(word, 128);
    }

    public void clearUserDictionary() {
        // Pending suggestions are cleared only when a user dictionary is set. It is released but
        // stays referenced until closeDictionaries nulls it.
        if (userDictionary != null) {

            if (pendingSuggestions != null) {
                pendingSuggestions.clear();
            }

            userDictionary.release();
        }

    }

    public void setContactsDictionary(BaseDictionary dictionary) {
        contactsDictionary = dictionary;
    }

    public void setAutoTextEnabled(boolean autoTextEnabled) {
        this.autoTextEnabled = autoTextEnabled;
    }

    public void setWhitelistDictionary(BaseDictionary dictionary) {
        whitelistDictionary = dictionary;
    }

    public void setCorrectionMode(int mode) {
        correctionMode = mode;
    }

    public void setCorrectionProvider(EmojiDictionary provider) {
        correctionProvider = provider;
    }

    public void setShortcutDictionary(WordListDictionary shortcutDictionary) {
        this.shortcutDictionary = shortcutDictionary;
    }

    public void setUserDictionary(UserWordDictionary dictionary) {
        userDictionary = dictionary;
    }

    /**
     * Closes all dictionaries; same as closeDictionaries.
     */
    public void close() {
        closeDictionaries();
    }

    /**
     * True while a main dictionary is set and neither closed nor failed to load (a failed load
     * closes it); it may still be loading.
     */
    public boolean hasMainDictionary() {
        return mainDictionary != null && !mainDictionary.isClosed();
    }

    /**
     * True when the last getSuggestions applied an auto-correction.
     */
    public boolean hasMinimalCorrection() {
        return isAutoCorrectApplied();
    }

    /**
     * Suggestions are computed on the calling thread by getSuggestions, never asynchronously.
     */
    public boolean isAsync() {
        return false;
    }

    /**
     * AutoText replacements follow the system language, so they are used only when it matches
     * the input language.
     */
    public void setSystemLanguageMatch(boolean match) {
        setAutoTextEnabled(match);
    }

    /**
     * Learns a word the user kept: the auto dictionary counts it, and the bigram dictionary
     * records it after the previously accepted word.
     */
    public void acceptWord(String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }

        // Each accepted word adds 1 to its count in the auto dictionary.
        if (autoDictionary != null && !autoDictionary.isClosed()) {
            autoDictionary.addWord(word, 1);
        }

        // Example: accepting "a" and then "b" records the pair (a, b); after resetNextWord,
        // accepting "c" records no pair.
        if (bigramDictionary != null && !bigramDictionary.isClosed() && previousAcceptedWord != null) {
            bigramDictionary.addBigram(previousAcceptedWord, word);
        }

        previousAcceptedWord = word;
    }

    /**
     * Starts a new word sequence, e.g. after a sentence separator: the next accepted word has no
     * predecessor.
     */
    public void resetNextWord() {
        previousAcceptedWord = null;
    }

    public void setAutoDictionary(AutoDictionary dictionary) {
        // The auto dictionary also becomes the whitelist dictionary, so getSuggestions queries it
        // and isValidWord consults it.
        autoDictionary = dictionary;
        setWhitelistDictionary(dictionary);
    }

    public void setUserBigramDictionary(UserBigramDictionary dictionary) {
        // The bigram dictionary also becomes the shortcut dictionary, so getSuggestions asks it
        // for bigram suggestions after the previous partial word.
        bigramDictionary = dictionary;
        setShortcutDictionary(dictionary);
    }

    public void setSupplementaryDictionary(EmojiDictionary dictionary) {
        // The supplementary dictionary acts as the correction provider, and its lookup results are
        // inserted from index 2.
        setCorrectionProvider(dictionary);
    }

}
