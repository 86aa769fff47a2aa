// Part of the photo library that TakePhotoUtils belongs to (not served by any registry): written
// from this project's calls. The screen that takes the photo: an activity, and the fragment in it
// that wants the result, if any.
package com.jph.takephoto.model;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class TakeHost {
    private final Activity activity;
    private final Fragment fragment;

    public TakeHost(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public Activity getActivity() {
        return activity;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
