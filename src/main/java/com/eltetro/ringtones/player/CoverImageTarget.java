package com.eltetro.ringtones.player;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import e.a.a.s.l.c_2;
import e.a.a.s.m.b;

/**
 * Puts each delivered bitmap into the activity's cover and background views, keeping a reference
 * to the activity.
 */
class CoverImageTarget extends c_2<Bitmap> {

    final PlayerActivity activity;

    CoverImageTarget(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Bitmap resource, b<? super Bitmap> transition) {
        // Both views receive the same bitmap.
        activity.coverImage.setImageBitmap(resource);
        activity.backgroundImage.setImageBitmap(resource);
    }

    @Override
    public void a(Drawable placeholder) {

    }

    @Override
    public void b(Drawable errorDrawable) {

    }

    @Override
    public void c(Drawable placeholder) {

    }
}
