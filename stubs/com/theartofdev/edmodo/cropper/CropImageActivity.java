// Stand-in for the Edmodo android-image-cropper library's CropImageActivity (com.theartofdev.edmodo.cropper),
// which no served package provides. Own small implementation without an interactive crop frame: the
// user picks an image with the system picker, the largest centred area of the requested aspect ratio
// is cut out and saved as a JPEG in the cache folder, and its file Uri is returned to the caller.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Only the content picker opens, whereas the library offers a camera or gallery chooser when no
 * image is given. Every failure, including a cancelled pick, returns RESULT_CANCELED rather than
 * the library's own error result code.
 */
public class CropImageActivity extends Activity {

    private static final String TAG = "CropImageActivity";
    private static final int PICK_IMAGE_REQUEST_CODE = 200;
    /** Longest side of the decoded image; larger pictures are subsampled while decoding. */
    private static final int MAX_DECODE_SIZE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the picker is already open and its result will still arrive here.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(pick, PICK_IMAGE_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "No image picker available", e);
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) {
            return;
        }
        final Uri source = data != null ? data.getData() : null;
        if (resultCode != RESULT_OK || source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final Intent options = getIntent();
        // Decoding and writing can take a while for camera pictures, so it runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Uri cropped = crop(source,
                        options.getIntExtra(CropImage.EXTRA_ASPECT_X, 1),
                        options.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1),
                        options.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cropped != null) {
                            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, cropped));
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                    }
                });
            }
        }, "crop-image").start();
    }

    /**
     * Cuts the largest centred aspectX:aspectY area out of the image (the whole image when the
     * ratio is not fixed) and writes it as a JPEG; returns its file Uri, or null on failure.
     */
    Uri crop(Uri source, int aspectX, int aspectY, boolean fixAspectRatio) {
        Bitmap bitmap = decode(source);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (fixAspectRatio && aspectX > 0 && aspectY > 0) {
            // The area is chosen automatically, not from a frame the user placed as in the
            // library. For a decoded 2000x1500 picture at 1:1, 2000 > 1500, so cropWidth becomes
            // 1500 and 250 px go from each side.
            if ((long) width * aspectY > (long) height * aspectX) {
                // wider than asked: keep the full height, cut the sides
                cropWidth = Math.max(1, (int) ((long) height * aspectX / aspectY));
            } else {
                // taller than asked: keep the full width, cut top and bottom
                cropHeight = Math.max(1, (int) ((long) width * aspectY / aspectX));
            }
        }
        Bitmap result = bitmap;
        if (cropWidth != width || cropHeight != height) {
            result = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
            bitmap.recycle();
        }
        File output = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(output);
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return Uri.fromFile(output);
        } catch (IOException e) {
            Log.e(TAG, "Cannot write cropped image", e);
            return null;
        } finally {
            result.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private Bitmap decode(Uri source) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(source);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(source);
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Cannot read picked image", e);
            return null;
        }
    }
}
