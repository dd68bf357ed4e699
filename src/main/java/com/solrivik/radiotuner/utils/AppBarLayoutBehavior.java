/*
 * Default AppBarLayout scrolling, with dragging removed.
 */
package com.solrivik.radiotuner.utils;

import androidx.annotation.NonNull;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The app bar moves only with the content it sits over: dragging the bar itself does nothing.
 */
public class AppBarLayoutBehavior extends AppBarLayout.Behavior {

    public AppBarLayoutBehavior() {
        setDragCallback(new DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                // Returning false for every bar turns off the touch drag that the default behavior
                // allows.
                return false;
            }
        });
    }
}
