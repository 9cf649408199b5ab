/*
 * Empty support-library Fragment subclass shared as the base of the screen fragments.
 */
package com.nortazo.battery.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
