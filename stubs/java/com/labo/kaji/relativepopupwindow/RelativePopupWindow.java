/*
 * Measures the content, then shows it with one showAsDropDown call whose offsets come from tables
 * picked by the two codes.
 */
package com.labo.kaji.relativepopupwindow;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Stand-in for the RelativePopupWindow library: a PopupWindow shown at a position relative to
 * an anchor view. Vertical: 0 centre, 1 above, 2 below, 3 top edges aligned, 4 bottom edges
 * aligned. Horizontal: 0 centre, 1 left of, 2 right of, 3 left edges aligned, 4 right edges
 * aligned.
 */
public class RelativePopupWindow extends PopupWindow {

    public RelativePopupWindow(Context context) {
        super(context);
    }

    public void showOnAnchor(View anchor, int vertPos, int horizPos) {
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int[] ys = {-(anchor.getHeight() + height) / 2, -anchor.getHeight() - height, 0, -anchor.getHeight(), -height};
        int[] xs = {(anchor.getWidth() - width) / 2, -width, anchor.getWidth(), 0, anchor.getWidth() - width};
        showAsDropDown(anchor, xs[horizPos], ys[vertPos]);
    }
}
