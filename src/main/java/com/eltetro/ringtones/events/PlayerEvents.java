/*
 * A static fan-out of player service events: screens register, and each notify call reaches every
 * listener registered at that moment.
 */
package com.eltetro.ringtones.events;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands player events to every registered screen.
 */
public class PlayerEvents {
    /**
     * Static, so a registered screen stays referenced until it unregisters; register does not
     * check for duplicates, so registering twice means two calls per event.
     */
    private static final List<PlayerEventListener> listeners = new ArrayList<>();

    public static void register(PlayerEventListener listener) {
        listeners.add(listener);
    }

    public static void unregister(PlayerEventListener listener) {
        listeners.remove(listener);
    }

    public static void notifyPlayerStarted() {
        for (PlayerEventListener listener : new ArrayList<>(listeners)) listener.onPlayerStarted();
    }

    public static void notifyPlayerStopped() {
        for (PlayerEventListener listener : new ArrayList<>(listeners)) listener.onPlayerStopped();
    }

    public static void notifyDownloadsClicked() {
        for (PlayerEventListener listener : new ArrayList<>(listeners)) listener.onDownloadsClicked();
    }
}
