package com.eltetro.ringtones.player;

import android.content.Intent;

/**
 * A player screen that drives the background player service: it keeps the player while bound and
 * lets the subclass attach to it.
 */
public abstract class ServicePlayerActivity extends PlayerActivity {
    protected BasePlayer player;

    public abstract Intent getPlayerIntent();

    public abstract void attachPlayer();

    public abstract void detachPlayer();

    public abstract void openRightDrawer();

    @Override
    public Intent createServiceIntent() {
        return getPlayerIntent();
    }

    @Override
    public void onPlayerConnected() {
        // The subclass attaches only after player is set.
        player = playerService.getPlayer();
        attachPlayer();
    }

    @Override
    public void onPlayerDisconnected() {
        // The subclass detaches before player is cleared.
        detachPlayer();
        player = null;
    }

    @Override
    public void onDownloadsClicked() {
        openRightDrawer();
    }
}
