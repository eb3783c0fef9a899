/*
 * Chooses a display rotation in degrees for an image, first from the EXIF orientation tag of a
 * file: URI and otherwise by comparing the image's shape with the target view's shape. Callers set
 * the URI with setImageUri and the view shape with setViewLandscape or measureTarget, then call
 * getRotation. The fields keep that state between calls. A result of -1 means no rotation was read
 * and none was guessed.
 */
package com.cysadex.calistoga.frontend;

import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;

import com.cysadex.calistoga.util.Logger;

import java.io.IOException;

/**
 * Utility class for determine the correct rotation for an image decoded into an
 * ImageView.
 */
public final class ImageRotationHelper {

    /**
     * URI to check the exif orientation for.
     */
    private Uri imageUri;

    /**
     * Is the target view a landscape?
     */
    private boolean viewLandscape;

    /**
     * Guess the rotation from the view orientation when there is no exif
     * rotation?
     */
    private boolean rotationEnabled = true;

    /**
     * Read the exif rotation value.
     *
     * @return -1 if the exif value can't be read.
     */
    private int readExifRotation() {
        // -1 is the unknown marker for getRotation. It stays -1 for a null URI, a non-file scheme,
        // a read failure, or an orientation tag outside the four handled values, such as the
        // mirrored ones or UNDEFINED.
        int result = -1;
        // ExifInterface is opened from a filesystem path, so only file: URIs are read.
        if (imageUri != null && "file".equals(imageUri.getScheme())) {
            // try to get the exif rotation
            Logger.verbose("ImageRotations", "path: " + imageUri.getPath());
            ExifInterface exif;
            try {
                exif = new ExifInterface(imageUri.getPath());
                // A missing tag yields ORIENTATION_UNDEFINED, which matches no case below and
                // leaves the result at -1.
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                Logger.verbose("ImageRotations", "Orientation: " + orientation);

                // Convert the exif orientation to degrees rotation
                switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL: {
                    result = 0;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    result = 180;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    result = 90;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    result = 270;
                    break;
                }
                }
            } catch (IOException e) {
                Logger.error("ImageRotations", "can't get exif data", e);
                result = -1;
            }
        }
        return result;
    }

    /**
     * Return the rotation to set for the associated ImageView. This is the
     * exif rotation value if it exists, otherwise it is estimated from the
     * provided width and height.
     *
     * @param width
     *            The width of the associated ImageView. May be the size of the
     *            original image.
     * @param height
     *            The height of the associated ImageView. May be the size of the
     *            original image.
     * @return The rotation value required to display the image in landscape or
     *         portrait.
     */
    public final int getRotation(int width, int height) {

        // See if we can get the exif rotation data
        int result = readExifRotation();
        Logger.verbose("ImageRotations", "Exif rotation " + result);

        // Guess the rotation based on view orientation...
        if (result == -1 && rotationEnabled) {
            Logger.verbose("ImageRotations", "rotation not set " + width + "x"
                    + height);
            // A square image counts as portrait: 800x600 is landscape, while 600x800 and 600x600
            // are not.
            boolean imageLandscape = (height < width);
            Logger.verbose("ImageRotations", "landscape " + viewLandscape);
            Logger.verbose("ImageRotations", "imageLandscape " + imageLandscape);
            // Rotate?
            if (viewLandscape != imageLandscape) {
                Logger.verbose("ImageRotations", "image and view don't match");
                result = 90;
            }
        }

        // Returns the EXIF degrees (0, 90, 180 or 270), 90 from the guess, or -1 when neither
        // applies. That includes the case where rotationEnabled is false and no EXIF value was
        // read.
        return result;
    }

    /**
     * Set the image URI to use. This is used to read exif data.
     *
     * @param imageUri
     *            the image URI.
     */
    public final void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    /**
     * Set the view landscape/portrait behavior.
     *
     * @param viewLandscape
     *            - whether the target view is in landscape orientation. This
     *            should be set before calling getRotation(). This can be
     *            obtained by calling measureTarget() once the View is created.
     */
    public final void setViewLandscape(boolean viewLandscape) {
        this.viewLandscape = viewLandscape;
        Logger.verbose("ImageRotations", "View landscape " + this.viewLandscape);
    }

    /**
     * Set whether we should rotate the image to match the view orientation if
     * necessary.
     *
     * @param rotation
     *            whether we should rotate the image when there is no exif
     *            rotation. If false, only the exif information is used.
     */
    public final void setRotationEnabled(boolean rotation) {
        this.rotationEnabled = rotation;
    }

    /**
     * Sets the view landscape flag based on the view dimensions.
     *
     * @param view
     *            the View associated with the ImageView.
     */
    public final void measureTarget(View view) {
        // Uses the view's laid-out size. Before layout both sides are 0, so the view counts as
        // portrait.
        setViewLandscape(view.getHeight() < view.getWidth());
    }
}
