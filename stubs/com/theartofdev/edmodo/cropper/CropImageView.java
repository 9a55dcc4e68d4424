// Stand-in for the Edmodo android-image-cropper library's CropImageView (com.theartofdev.edmodo.cropper),
// which no served package provides. Only the nested types the app uses: the guideline option and the
// crop result.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

/**
 * This is a bare class with no view behaviour, whereas the library's CropImageView is a
 * FrameLayout.
 */
public class CropImageView {

    private CropImageView() {
    }

    /** When crop guidelines are shown; the stand-in's crop has no frame, so this is only stored. */
    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }

    /** Outcome of a crop: the Uri of the cropped image file. */
    public static class CropResult {
        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }

        public boolean isSuccessful() {
            return uri != null;
        }
    }
}
