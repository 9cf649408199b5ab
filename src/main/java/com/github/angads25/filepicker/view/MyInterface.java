/*
 * Callback interface that hands a single string back to whoever implements it.
 */
package com.github.angads25.filepicker.view;

public interface MyInterface {
    void callBackFunction(String callBackString);
}
