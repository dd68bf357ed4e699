/*
 * Replaces Robolectric's AudioTrack playback head with one that advances by elapsed uptime times
 * the sample rate while the track plays. The head is capped at the frame count the parent shadow
 * reports. Each call to getPlaybackHeadPosition both advances and reads the head, so time is only
 * accounted for between calls.
 */
package com.solrivik.radiotuner;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Robolectric's AudioTrack counts every written frame as played at once, so a stream's audio
 * clock would race ahead of what the server has sent and the player would keep rebuffering. Here
 * the playback head moves with the (Robolectric) clock while the track plays, as a device's does.
 */
@Implements(AudioTrack.class)
public class PacedShadowAudioTrack extends ShadowAudioTrack {

    @RealObject
    AudioTrack realTrack;
    private long headFrames;
    private long lastMillis = -1;

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        long now = SystemClock.uptimeMillis();
        // The first call only records the time, and time spent paused or stopped adds nothing.
        // Example: 20 ms at 44100 Hz adds 20 * 44100 / 1000 = 882 frames.
        if (lastMillis >= 0 && realTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            headFrames += (now - lastMillis) * realTrack.getSampleRate() / 1000;
        }
        lastMillis = now;
        // The head never passes what the parent reports, so when the stream stalls the clock stops
        // instead of running past the audio.
        headFrames = Math.min(headFrames, super.getPlaybackHeadPosition());
        return (int) headFrames;
    }
}
