/*
 * Owns one PlayerImpl for the service's life: a start intent carrying a PlaybackQueue starts it
 * playing, binding hands it out through a PlayerBinder, and the close broadcast or service
 * destruction releases it.
 */
package com.eltetro.ringtones.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.eltetro.ringtones.events.PlayerEvents;
import com.eltetro.ringtones.player.queue.PlaybackQueue;

/**
 * The service that plays in the background. Screens bind to it for its player, and the close
 * button's broadcast ends it.
 */
public class BackgroundPlayer extends Service {
    public static final String ACTION_CLOSE = "com.eltetro.ringtones.player.BackgroundPlayer.CLOSE";
    public static final String EXTRA_QUEUE = "queue";

    private PlayerImpl player;

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The player is released before stopSelf, and onDestroy calls destroy again; by then
            // the ExoPlayer is null, so the second call releases nothing.
            player.destroy();
            PlayerEvents.notifyPlayerStopped();
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        player = new PlayerImpl(AudioContextWrapper.wrap(this));
        registerReceiver(closeReceiver, new IntentFilter(ACTION_CLOSE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without a queue, including a null intent, leave current playback untouched;
        // START_NOT_STICKY keeps the system from restarting the service after it is killed.
        if (intent != null && intent.getSerializableExtra(EXTRA_QUEUE) instanceof PlaybackQueue) {
            player.play((PlaybackQueue) intent.getSerializableExtra(EXTRA_QUEUE));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new PlayerBinder(player);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(closeReceiver);
        player.destroy();
        super.onDestroy();
    }

    /**
     * The player screens attach to, to hear what it plays.
     */
    public static class PlayerImpl extends BasePlayer {
        PlayerImpl(Context context) {
            super(context);
        }

        /**
         * The activity hears from now on, starting with what plays now.
         */
        public void attachActivity(PlaybackNotifier.PlaybackListener activity) {
            notifier.add(activity);
            // A screen attaching mid-playback first gets the current item, null before any queue,
            // then the current state, so it can draw itself at once.
            activity.onMediaChanged(getCurrentItem());
            notifyState();
        }

        public void detachActivity(PlaybackNotifier.PlaybackListener activity) {
            notifier.remove(activity);
        }
    }
}
