/*
 * Glide target that puts a loaded bitmap into the player's cover and background image views; loads
 * that start, fail or are cleared change nothing.
 */
package com.eltetro.ringtones.player;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

class CoverImageTarget extends CustomTarget<Bitmap> {

    final PlayerActivity activity;

    CoverImageTarget(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        // The same bitmap fills both views, so the cover and the background always match after a
        // load.
        activity.coverImage.setImageBitmap(resource);
        activity.backgroundImage.setImageBitmap(resource);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {

    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {

    }

    @Override
    public void onLoadStarted(Drawable placeholder) {

    }
}
