/*
 * RequestManager subclass whose as() creates GlideRequestBuilder. asBitmap, asDrawable and loadUrl
 * cast their results to that type, which relies on the base methods building their requests
 * through as(). setRequestOptions makes sure the stored default options are always a
 * GlideRequestOptions.
 */
package com.eltetro.ringtones.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;

public class GlideRequestManager extends RequestManager {

    public GlideRequestManager(Glide glide, Lifecycle lifecycle, com.bumptech.glide.manager.RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // glide and context are the base class's fields. Every typed builder passes through here.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    /**
     * Has its own name because it returns the narrowed builder for a Drawable load of the string
     * s.
     */
    public GlideRequestBuilder<Drawable> loadUrl(String s) {
        return (GlideRequestBuilder<Drawable>) super.load(s);
    }

    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions options) {
        // Options already of type GlideRequestOptions pass through unchanged. Plain RequestOptions
        // are copied onto a fresh GlideRequestOptions with apply.
        com.bumptech.glide.request.RequestOptions requestOptions = options instanceof GlideRequestOptions
                ? options
                : new GlideRequestOptions().apply(options);
        super.setRequestOptions(requestOptions);
    }
}
