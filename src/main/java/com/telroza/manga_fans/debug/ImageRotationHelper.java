/*
 * Each rotation first resets the horizontal scale to 1 and then sets the orientation.
 * flipHorizontal does the reverse, so a transform set by one method is replaced by the next call,
 * never added to it.
 */
package com.telroza.manga_fans.debug;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * Rotates or mirrors a page image. A rotation also undoes an earlier mirror.
 */
public class ImageRotationHelper {

    public static void rotate0(SubsamplingScaleImageView view) {
        rotate(view, SubsamplingScaleImageView.ORIENTATION_0);
    }

    public static void rotate90(SubsamplingScaleImageView view) {
        rotate(view, SubsamplingScaleImageView.ORIENTATION_90);
    }

    public static void rotate180(SubsamplingScaleImageView view) {
        rotate(view, SubsamplingScaleImageView.ORIENTATION_180);
    }

    public static void rotate270(SubsamplingScaleImageView view) {
        rotate(view, SubsamplingScaleImageView.ORIENTATION_270);
    }

    public static void flipHorizontal(SubsamplingScaleImageView view) {
        // The orientation goes back to 0 first, so the mirror is always of the upright page and
        // never of a rotated one.
        view.setOrientation(SubsamplingScaleImageView.ORIENTATION_0);
        view.setScaleX(-1f);
    }

    private static void rotate(SubsamplingScaleImageView view, int orientation) {
        // setScaleX is the plain View scale, and the value 1 clears a -1 left by flipHorizontal.
        view.setScaleX(1f);
        view.setOrientation(orientation);
    }
}
