/*
 * Wraps Glide.with and casts the returned RequestManager to GlideRequestManager, so callers get
 * builders typed to this package's subclasses. The cast works only when Glide is set up to create
 * GlideRequestManager instances.
 */
package com.eltetro.ringtones.util;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideHelper {

    public static GlideRequestManager with(Context context) {
        return (GlideRequestManager) Glide.with(context);
    }

    public static GlideRequestManager with(Activity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }

    public static GlideRequestManager with(FragmentActivity fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }
}
