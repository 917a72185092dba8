package com.eltetro.ringtones.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import e.a.a.e_2;
import e.a.a.l;
import e.a.a.p.h_2;

public class GlideRequestManager extends l {

    public GlideRequestManager(e_2 glide, h_2 lifecycle, e.a.a.p.m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> a(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(b, this, resourceClass, c);
    }

    @Override
    public GlideRequestBuilder<Bitmap> b() {
        return (GlideRequestBuilder<Bitmap>) super.b();
    }

    @Override
    public GlideRequestBuilder<Drawable> c() {
        return (GlideRequestBuilder<Drawable>) super.c();
    }

    public GlideRequestBuilder<Drawable> loadUrl(String s) {
        return (GlideRequestBuilder<Drawable>) super.a(s);
    }

    @Override
    protected void a(e.a.a.s.h_2 options) {
        e.a.a.s.h_2 requestOptions = options instanceof GlideRequestOptions
                ? options
                : new GlideRequestOptions().a(options);
        super.a(requestOptions);
    }
}
