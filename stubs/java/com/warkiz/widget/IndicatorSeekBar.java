/*
 * Holds a platform SeekBar shifted to start at 0; getProgress and the listener add min back, so
 * min 20, max 120, progress 50 stores 30 of 100.
 */
package com.warkiz.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * Stand-in for the IndicatorSeekBar library: a SeekBar over min..max, in the colours given. It
 * draws no indicator bubble, so the indicator colour is not used.
 */
public class IndicatorSeekBar extends FrameLayout {

    private final SeekBar seekBar;
    private int min;

    IndicatorSeekBar(Context context) {
        super(context);
        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public int getProgress() {
        return seekBar.getProgress() + min;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                listener.onSeeking(new SeekParams(IndicatorSeekBar.this, progress + min));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    public static class Builder {
        private final Context context;
        private float min = 0, max = 100, progress = 0;
        private int thumbColor, trackProgressColor;

        Builder(Context context) {
            this.context = context;
        }

        public Builder min(float min) {
            this.min = min;
            return this;
        }

        public Builder max(float max) {
            this.max = max;
            return this;
        }

        public Builder progress(float progress) {
            this.progress = progress;
            return this;
        }

        public Builder thumbColor(int color) {
            this.thumbColor = color;
            return this;
        }

        public Builder indicatorColor(int color) {
            return this;
        }

        public Builder trackProgressColor(int color) {
            this.trackProgressColor = color;
            return this;
        }

        public IndicatorSeekBar build() {
            IndicatorSeekBar bar = new IndicatorSeekBar(context);
            // Here min, max and progress are cut to int; the library keeps them as floats.
            bar.min = (int) min;
            bar.seekBar.setMax((int) (max - min));
            bar.seekBar.setProgress((int) (progress - min));
            bar.seekBar.getThumb().setColorFilter(thumbColor, PorterDuff.Mode.SRC_IN);
            bar.seekBar.getProgressDrawable().setColorFilter(trackProgressColor, PorterDuff.Mode.SRC_IN);
            return bar;
        }
    }
}
