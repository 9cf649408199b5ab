/*
 * Collects the picker options through chained setters and packs them into the launch intent for
 * PhotoPickerActivity, which reads the same extra keys. The caller gets the result in its own
 * onActivityResult under REQUEST_CODE_PHOTO, with the chosen paths in the KEY_SELECTED_PHOTOS
 * list.
 */
package com.github.angads25.picture;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Opens PhotoPickerActivity for request code 233; the picked paths come back in the
 * "SELECTED_PHOTOS" extra with RESULT_OK.
 */
public class FilePickerBuilder {

    public static final int REQUEST_CODE_PHOTO = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_THEME = "THEME";

    /**
     * Default limit when setMaxCount is never called; the picker also falls back to 9 when the
     * extra is absent.
     */
    private int maxCount = 9;
    private ArrayList<String> selectedFiles = new ArrayList<>();
    /**
     * Left at 0 unless setActivityTheme is called, and 0 makes the picker keep its own theme.
     */
    private int theme;

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FilePickerBuilder setSelectedFiles(ArrayList<String> selectedFiles) {
        this.selectedFiles = selectedFiles;
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public void pickPhoto(Activity activity) {
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        // A null list arrives in the picker as null, which it treats as nothing preselected.
        intent.putStringArrayListExtra(KEY_SELECTED_PHOTOS, selectedFiles);
        intent.putExtra(EXTRA_THEME, theme);
        activity.startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }
}
