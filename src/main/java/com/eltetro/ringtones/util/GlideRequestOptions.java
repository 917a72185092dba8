package com.eltetro.ringtones.util;

import android.graphics.Bitmap;

import com.bumptech.glide.load.b;
import com.bumptech.glide.load.g_2;
import com.bumptech.glide.load.l;
import com.bumptech.glide.load.n.j_2;

import e.a.a.i_2;
import e.a.a.s.a;
import e.a.a.s.h_2;

public final class GlideRequestOptions extends h_2 implements Cloneable {

    @Override
    public GlideRequestOptions I() {
        super.I();
        return this;
    }

    @Override
    public GlideRequestOptions J() {
        return (GlideRequestOptions) super.J();
    }

    @Override
    public GlideRequestOptions K() {
        return (GlideRequestOptions) super.K();
    }

    @Override
    public GlideRequestOptions L() {
        return (GlideRequestOptions) super.L();
    }

    @Override
    public GlideRequestOptions b(boolean isCacheable) {
        return (GlideRequestOptions) super.b(isCacheable);
    }

    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions b(int exceptionResourceId) {
        return (GlideRequestOptions) super.b(exceptionResourceId);
    }

    @Override
    public GlideRequestOptions a(float sizeMultiplier) {
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    @Override
    public GlideRequestOptions a(j_2 strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    @Override
    public GlideRequestOptions a(i_2 priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    @Override
    public GlideRequestOptions a(int exceptionResourceId) {
        return (GlideRequestOptions) super.a(exceptionResourceId);
    }

    @Override
    public GlideRequestOptions a(boolean onlyRetrieveFromCache) {
        return (GlideRequestOptions) super.a(onlyRetrieveFromCache);
    }

    @Override
    public GlideRequestOptions a(int overrideWidth, int overrideHeight) {
        return (GlideRequestOptions) super.a(overrideWidth, overrideHeight);
    }

    @Override
    public GlideRequestOptions a(g_2 signature) {
        return (GlideRequestOptions) super.a(signature);
    }

    @Override
    public <Y> GlideRequestOptions a(com.bumptech.glide.load.h_2<Y> option, Y value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    @Override
    public GlideRequestOptions a(Class<?> resourceClass) {
        return (GlideRequestOptions) super.a(resourceClass);
    }

    @Override
    public GlideRequestOptions a(b compressionFormat) {
        return (GlideRequestOptions) super.a(compressionFormat);
    }

    @Override
    public GlideRequestOptions a(com.bumptech.glide.load.p.c.j_2 strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    @Override
    public GlideRequestOptions a(l<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    @Override
    public GlideRequestOptions a(a<?> options) {
        return (GlideRequestOptions) super.a(options);
    }

    @Override
    public GlideRequestOptions a() {
        return (GlideRequestOptions) super.a();
    }

}
