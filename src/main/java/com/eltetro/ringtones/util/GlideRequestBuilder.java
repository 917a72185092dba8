package com.eltetro.ringtones.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.b;
import com.bumptech.glide.load.g_2;
import com.bumptech.glide.load.h_2;
import com.bumptech.glide.load.n.j_2;

import e.a.a.e_2;
import e.a.a.i_2;
import e.a.a.k;
import e.a.a.l;
import e.a.a.s.a;

public class GlideRequestBuilder<TranscodeType> extends k<TranscodeType> implements Cloneable {

    GlideRequestBuilder(e_2 glide, l requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> J() {
        return (GlideRequestBuilder<TranscodeType>) super.J();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> K() {
        return (GlideRequestBuilder<TranscodeType>) super.K();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> L() {
        return (GlideRequestBuilder<TranscodeType>) super.L();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> b(boolean isCacheable) {
        return (GlideRequestBuilder<TranscodeType>) super.b(isCacheable);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> b(int exceptionResourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.b(exceptionResourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    public GlideRequestBuilder<TranscodeType> sizeMultiplier(float val) {
        super.b(val);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(j_2 strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.a(strategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(i_2 priority) {
        return (GlideRequestBuilder<TranscodeType>) super.a(priority);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(int exceptionResourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.a(exceptionResourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(boolean onlyRetrieveFromCache) {
        return (GlideRequestBuilder<TranscodeType>) super.a(onlyRetrieveFromCache);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(int overrideWidth, int overrideHeight) {
        return (GlideRequestBuilder<TranscodeType>) super.a(overrideWidth, overrideHeight);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(g_2 signature) {
        return (GlideRequestBuilder<TranscodeType>) super.a(signature);
    }

    @Override
    public <Y> GlideRequestBuilder<TranscodeType> a(h_2<Y> option, Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.a(option, value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.a(resourceClass);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(b compressionFormat) {
        return (GlideRequestBuilder<TranscodeType>) super.a(compressionFormat);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(com.bumptech.glide.load.p.c.j_2 strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.a(strategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(com.bumptech.glide.load.l<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.a(transformation);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(a<?> options) {
        return (GlideRequestBuilder<TranscodeType>) super.a(options);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(e.a.a.s.g_2<TranscodeType> listener) {
        super.a(listener);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(Object o) {
        super.a(o);
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(String s) {
        super.a(s);
        return this;
    }
}
