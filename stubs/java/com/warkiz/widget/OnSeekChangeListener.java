/*
 * Receives the events that IndicatorSeekBar forwards.
 */
package com.warkiz.widget;

/**
 * Stand-in for the IndicatorSeekBar library's listener.
 */
public interface OnSeekChangeListener {

    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
