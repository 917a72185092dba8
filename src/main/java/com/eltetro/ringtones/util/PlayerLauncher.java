/*
 * Starts BackgroundPlayer as a started service whose intent carries the queue under EXTRA_QUEUE,
 * then announces the start through PlayerEvents.
 */
package com.eltetro.ringtones.util;

import android.content.Context;
import android.content.Intent;

import com.eltetro.ringtones.events.PlayerEvents;
import com.eltetro.ringtones.player.BackgroundPlayer;
import com.eltetro.ringtones.player.queue.PlaybackQueue;

/**
 * Starts the background player with a queue.
 */
public class PlayerLauncher {
    public static void launch(Context context, PlaybackQueue queue, boolean resumePlayback) {
        Intent intent = new Intent(context, BackgroundPlayer.class);
        intent.putExtra(BackgroundPlayer.EXTRA_QUEUE, queue);
        context.startService(intent);
        // Sent right after startService returns, so listeners hear of the start before the service
        // has necessarily handled the intent.
        PlayerEvents.notifyPlayerStarted();
    }
}
