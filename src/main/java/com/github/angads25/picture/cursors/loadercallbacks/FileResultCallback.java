/*
 * Callback that receives one whole list of results of type T.
 */
package com.github.angads25.picture.cursors.loadercallbacks;

import java.util.List;

public interface FileResultCallback<T> {
    void onResultCallback(List<T> files);
}
