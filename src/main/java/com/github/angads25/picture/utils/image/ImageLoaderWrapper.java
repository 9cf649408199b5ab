/*
 * Contract for showing an image in a TARGET from a Uri, File, string or drawable resource, each
 * call using an OPTION that newOption builds for a given width and height.
 */
package com.github.angads25.picture.utils.image;

import android.net.Uri;
import android.support.annotation.DrawableRes;

import java.io.File;

public interface ImageLoaderWrapper<TARGET, OPTION extends ImageLoaderWrapper.ImageOption> {
    OPTION newOption(int width, int height);

    void showImage(TARGET target, Uri uri, OPTION option);

    void showImage(TARGET target, File file, OPTION option);

    void showImage(TARGET target, String uriString, OPTION option);

    void showImage(TARGET target, @DrawableRes int drawableResId, OPTION option);

    /**
     * Empty marker type, so each implementation adds its own settings.
     */
    interface ImageOption {
    }
}
