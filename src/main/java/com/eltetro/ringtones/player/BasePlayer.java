/*
 * Resolves each queue item's streams on an IO thread, loads the first stream into one ExoPlayer
 * and reports item, preparation progress, state and position through the notifier on the main
 * thread. Repeat-all is done by wrapping the queue, repeat-one by ExoPlayer itself. play must run
 * first, since it builds the ExoPlayer that most methods check for, and destroy drops it again.
 */
package com.eltetro.ringtones.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.eltetro.ringtones.media.MediaRequest;
import com.eltetro.ringtones.player.queue.PlaybackQueue;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

import java.io.File;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Plays a queue through ExoPlayer: resolves each item's stream first, then tells the attached
 * screens the item, its preparation, the player's state and its position.
 */
public abstract class BasePlayer implements PlaybackService, Player.Listener {
    public static final int STATE_LOADING = 123;
    public static final int STATE_PLAYING = 124;
    public static final int STATE_PAUSED = 126;
    public static final int STATE_COMPLETED = 128;

    private static final int REPEAT_OFF = 0;
    private static final int REPEAT_ONE = 1;
    private static final int REPEAT_ALL = 2;
    private static final long POSITION_INTERVAL_MS = 500;

    protected final Context context;
    protected final PlaybackNotifier notifier = new PlaybackNotifier();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable positionUpdate = this::updatePosition;
    private ExoPlayer exoPlayer;
    private PlaybackQueue queue;
    /**
     * The item whose stream was loaded into ExoPlayer; null while a new item is still resolving,
     * which currentState reports as loading.
     */
    private MediaRequest preparedItem;
    private Disposable resolveDisposable;
    private int repeatMode = REPEAT_OFF;

    protected BasePlayer(Context context) {
        this.context = context;
    }

    /**
     * Starts the queue from its item and position.
     */
    public void play(PlaybackQueue newQueue) {
        queue = newQueue;
        if (exoPlayer == null) {
            exoPlayer = new ExoPlayer.Builder(context).build();
            exoPlayer.addListener(this);
        }
        prepareCurrent(queue.getPosition());
    }

    private void prepareCurrent(long position) {
        MediaRequest item = queue.getItem();
        // Clearing preparedItem and stopping first makes the state read as loading and silences
        // the old stream while the new item resolves.
        preparedItem = null;
        exoPlayer.stop();
        notifier.mediaChanged(item);
        notifyState();
        // Disposing the previous resolution drops its late results; the identity checks below
        // guard any that slip through.
        if (resolveDisposable != null) resolveDisposable.dispose();
        resolveDisposable = item.resolveStreams(context, (step, percent) ->
                        handler.post(() -> notifier.prepareStateChanged(item, step, percent)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(request -> {
                    // Only the first non-empty result for the still-current item loads; later
                    // emissions, or a result for an item already skipped away from, are ignored.
                    if (item != queue.getItem() || preparedItem == item || request.getStreamItems().isEmpty()) return;
                    preparedItem = item;
                    exoPlayer.setMediaItem(MediaItem.fromUri(toUri(request.getStreamItems().get(0).name)));
                    exoPlayer.prepare();
                    // position is the queue's start position on play and 0 on skips and
                    // auto-advance, so only the first item of a new queue resumes mid-way.
                    exoPlayer.seekTo(position);
                    exoPlayer.setPlayWhenReady(true);
                }, error -> notifier.prepareStateChanged(item, -1, 0), () -> {
                    if (item == queue.getItem() && preparedItem != item) notifier.prepareStateChanged(item, -2, 0);
                });
    }

    private static Uri toUri(String location) {
        return location.contains("://") ? Uri.parse(location) : Uri.fromFile(new File(location));
    }

    @Override
    public BasePlayer getPlayer() {
        return exoPlayer != null ? this : null;
    }

    @Override
    public MediaRequest getCurrentItem() {
        return queue != null ? queue.getItem() : null;
    }

    @Override
    public void togglePlayPause() {
        if (exoPlayer == null) return;
        if (exoPlayer.getPlaybackState() == Player.STATE_ENDED) {
            exoPlayer.seekTo(0);
            exoPlayer.setPlayWhenReady(true);
        } else {
            exoPlayer.setPlayWhenReady(!exoPlayer.getPlayWhenReady());
        }
    }

    @Override
    public void skipToNext() {
        if (queue != null && queue.next(repeatMode == REPEAT_ALL)) prepareCurrent(0);
    }

    @Override
    public void skipToPrevious() {
        if (queue != null && queue.previous(repeatMode == REPEAT_ALL)) prepareCurrent(0);
    }

    @Override
    public void toggleRepeatMode() {
        // Cycles 0, 1, 2, 0. Only repeat-one is passed to ExoPlayer; repeat-all stays off there
        // because onEvents and the skips wrap the queue themselves.
        repeatMode = (repeatMode + 1) % 3;
        if (exoPlayer != null) {
            exoPlayer.setRepeatMode(repeatMode == REPEAT_ONE ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        }
        notifyState();
    }

    @Override
    public void toggleShuffle() {
        if (queue == null) return;
        queue.toggleShuffle();
        notifyState();
    }

    @Override
    public void seekTo(int positionMs) {
        if (exoPlayer != null) exoPlayer.seekTo(positionMs);
    }

    /**
     * Stops playing and lets go of the player.
     */
    public void destroy() {
        handler.removeCallbacks(positionUpdate);
        if (resolveDisposable != null) resolveDisposable.dispose();
        if (exoPlayer != null) {
            exoPlayer.removeListener(this);
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        // When an item ends and the queue has a next one (under repeat-all, wrapping from last to
        // first), that item is prepared; prepareCurrent sends its own state, so ENDED is not
        // reported.
        if (events.contains(Player.EVENT_PLAYBACK_STATE_CHANGED) && player.getPlaybackState() == Player.STATE_ENDED
                && queue.next(repeatMode == REPEAT_ALL)) {
            prepareCurrent(0);
            return;
        }
        notifyState();
        // Removing pending callbacks before updating keeps a single 500 ms update chain running,
        // however many events arrive.
        handler.removeCallbacks(positionUpdate);
        updatePosition();
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        notifier.prepareStateChanged(queue.getItem(), -1, 0);
    }

    protected void notifyState() {
        if (exoPlayer == null) return;
        notifier.stateChanged(currentState(), repeatMode, queue != null && queue.isShuffled(), exoPlayer.getCurrentTracks());
    }

    private int currentState() {
        switch (exoPlayer.getPlaybackState()) {
            case Player.STATE_READY:
                // Example: READY with playWhenReady false reads as paused; IDLE or BUFFERING reads
                // as loading unless an item is prepared and playback is paused.
                return exoPlayer.getPlayWhenReady() ? STATE_PLAYING : STATE_PAUSED;
            case Player.STATE_ENDED:
                return STATE_COMPLETED;
            default:
                return preparedItem == null || exoPlayer.getPlayWhenReady() ? STATE_LOADING : STATE_PAUSED;
        }
    }

    private void updatePosition() {
        if (exoPlayer == null || exoPlayer.getPlaybackState() == Player.STATE_IDLE) return;
        long duration = exoPlayer.getDuration();
        // A duration at or below zero, as ExoPlayer gives while it is unknown, is sent as 0.
        notifier.positionChanged((int) exoPlayer.getCurrentPosition(), duration > 0 ? (int) duration : 0,
                exoPlayer.getBufferedPercentage());
        if (exoPlayer.isPlaying()) {
            handler.postDelayed(positionUpdate, POSITION_INTERVAL_MS);
        }
    }
}
