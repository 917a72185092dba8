package com.eltetro.ringtones.util;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.d_2;

import e.a.a.e_2;

public final class GlideHelper {

    public static GlideRequestManager with(Context context) {
        return (GlideRequestManager) e_2.e(context);
    }

    public static GlideRequestManager with(Activity activity) {
        return (GlideRequestManager) e_2.a(activity);
    }

    public static GlideRequestManager with(d_2 fragment) {
        return (GlideRequestManager) e_2.a(fragment);
    }
}
