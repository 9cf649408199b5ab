/*
 * Listener that receives a count of selected items through onItemSelected.
 */
package com.github.angads25.picture;

public interface PickerManagerListener {
    void onItemSelected(int count);
}
