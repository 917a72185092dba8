/*
 * Keeps the listeners attached to one player and fans each kind of event out to them; the firing
 * methods are package-private, so only player-package code such as BasePlayer sends events.
 */
package com.eltetro.ringtones.player;

import com.eltetro.ringtones.media.MediaRequest;
import com.google.android.exoplayer2.Tracks;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes what the player does to the screens attached to it.
 */
public class PlaybackNotifier {

    public interface PlaybackListener {
        void onPlayerStateChanged(int playbackState, int repeatMode, boolean shuffleModeEnabled, Tracks tracks);

        void onPositionChanged(int position, int duration, int percent);

        void onMediaChanged(MediaRequest request);

        void onPrepareStateChanged(MediaRequest request, int status, int percent);
    }

    private final List<PlaybackListener> listeners = new ArrayList<>();

    void add(PlaybackListener listener) {
        // Duplicates are ignored, so a screen attached twice still gets each event once and a
        // single remove detaches it.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    void remove(PlaybackListener listener) {
        listeners.remove(listener);
    }

    void stateChanged(int playbackState, int repeatMode, boolean shuffle, Tracks tracks) {
        // Each loop walks a copy, so a listener may detach itself or others during a callback
        // without a ConcurrentModificationException.
        for (PlaybackListener l : new ArrayList<>(listeners)) l.onPlayerStateChanged(playbackState, repeatMode, shuffle, tracks);
    }

    void positionChanged(int position, int duration, int percent) {
        for (PlaybackListener l : new ArrayList<>(listeners)) l.onPositionChanged(position, duration, percent);
    }

    void mediaChanged(MediaRequest request) {
        for (PlaybackListener l : new ArrayList<>(listeners)) l.onMediaChanged(request);
    }

    void prepareStateChanged(MediaRequest request, int status, int percent) {
        for (PlaybackListener l : new ArrayList<>(listeners)) l.onPrepareStateChanged(request, status, percent);
    }
}
