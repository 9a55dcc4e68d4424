/*
 * There are no default methods, so implementors must supply all five; onEmojiClick's addToRecent
 * flag lets the caller say whether the pick should also be recorded as recent.
 */
package com.raltetra.fyngeez.emojikit.listener;

import android.view.View;

import com.raltetra.fyngeez.emoji.EmojiItem;
import com.raltetra.fyngeez.emoji.Gif;

/**
 * Receives what the emoji keyboard produces: emoji and GIF picks, the enter, space and backspace
 * keys, and the button that switches back to the letter keyboard.
 */
public interface EmojiClickListener {
    void onEmojiClick(EmojiItem item, boolean addToRecent);

    void onKeyboardToggle(View v);

    void onGifClick(Gif gif);

    void onKeyCode(int keyCode);

    void onBackspace(View v);
}
