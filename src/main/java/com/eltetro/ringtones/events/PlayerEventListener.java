package com.eltetro.ringtones.events;

/**
 * What screens hear about the player service as a whole.
 */
public interface PlayerEventListener {
    void onPlayerStarted();

    void onPlayerStopped();

    /**
     * ServicePlayerActivity answers this by opening its right drawer.
     */
    void onDownloadsClicked();
}
