/*
 * Keeps one Fragment in a static field, so every instance gets and sets the same value.
 */
package com.torvotro.glodeveloper.transportincharge.javaclasses;

import android.app.Fragment;

public class fragobj {
    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        fragobj.fragment = fragment;
    }

    static Fragment fragment;

}
