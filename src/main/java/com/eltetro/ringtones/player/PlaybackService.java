package com.eltetro.ringtones.player;

import com.eltetro.ringtones.media.MediaRequest;

/**
 * What the player bar drives.
 */
public interface PlaybackService {
    /**
     * BasePlayer returns null until the first play and after destroy.
     */
    BasePlayer getPlayer();

    MediaRequest getCurrentItem();

    void togglePlayPause();

    void skipToNext();

    void skipToPrevious();

    /**
     * Cycles 0 off, 1 repeat one, 2 repeat all.
     */
    void toggleRepeatMode();

    void toggleShuffle();

    void seekTo(int positionMs);
}
