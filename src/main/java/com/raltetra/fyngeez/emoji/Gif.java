/*
 * An immutable pair of strings, set once in the constructor without checks and read through two
 * getters; EmojiClickListener.onGifClick receives it.
 */
package com.raltetra.fyngeez.emoji;

/**
 * A GIF picked on the GIF page: the address of the image content and the address of the page
 * it links to.
 */
public class Gif {
    private final String contentUrl;
    private final String linkUrl;

    public Gif(String contentUrl, String linkUrl) {
        this.contentUrl = contentUrl;
        this.linkUrl = linkUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
