/*
 * Selection contract for items of type T: toggle, query, clear and count them.
 */
package com.github.angads25.picture.adapters;

public interface Selectable<T> {
    int getSelectedItemCount();
    void toggleSelection(T data);
    void clearSelection();
    boolean isSelected(T data);
}
