/*
 * Declares a one-method callback that receives a single String result.
 */
package com.nortazo.battery.dialog;

public interface CallBackInterface {

    void callBackFunction(final String result);

}
