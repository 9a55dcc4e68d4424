/*
 * Lets AnimatorInflater read animator XML from any Resources object by wrapping the caller's
 * context so it answers with those resources and a theme made from them; a missing id is logged
 * and becomes null instead of an exception.
 */
package com.raltetra.fyngeez.animation;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.raltetra.fyngeez.exception.Logger;

/**
 * Loads animators that live in another package's resources, such as a skin pack's key preview
 * animations. AnimatorInflater only takes a Context, so the pack's Resources are handed to it
 * through a context that answers with them (and with a theme made from them).
 */
public final class AnimatorLoader {

    private AnimatorLoader() {
    }

    /**
     * Inflates animator id from resources, or from the context's own resources when resources is
     * null. Returns null when the id cannot be inflated.
     */
    public static Animator loadAnimator(Context context, final Resources resources, int id) {
        // With null resources the caller's context is used unwrapped.
        Context source = context;
        if (resources != null) {
            source = new ContextWrapper(context) {
                private Resources.Theme theme;

                @Override
                public Resources getResources() {
                    return resources;
                }

                @Override
                public Resources.Theme getTheme() {
                    // The theme is made lazily and kept in the wrapper, so one inflation reuses
                    // it; each call builds a new wrapper and so a new theme.
                    if (theme == null) {
                        theme = resources.newTheme();
                    }
                    return theme;
                }
            };
        }
        try {
            return AnimatorInflater.loadAnimator(source, id);
        } catch (Resources.NotFoundException e) {
            Logger.error("AnimatorLoader", e, "cannot load animator 0x%08x", id);
            return null;
        }
    }
}
