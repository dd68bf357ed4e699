/*
 * Holds fewer fields than the library's version.
 */
package com.warkiz.widget;

/**
 * Stand-in for the IndicatorSeekBar library: what a listener is told while the bar moves.
 */
public class SeekParams {

    public final IndicatorSeekBar seekBar;
    public final int progress;

    SeekParams(IndicatorSeekBar seekBar, int progress) {
        this.seekBar = seekBar;
        this.progress = progress;
    }
}
