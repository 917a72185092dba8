package com.eltetro.ringtones.util;

import android.content.Context;

import com.bumptech.glide.load.DecodeFormat;

import e.a.a.f_2;
import e.a.a.q.a;
import e.a.a.s.h_2;

public final class IGlideModule extends a {

    /**
     * Requests ARGB_8888 decoding after the superclass has applied its own setup.
     */
    @Override
    public void a(Context context, f_2 f_) {
        super.a(context, f_);
        f_.a(new h_2()
                .a(DecodeFormat.PREFER_ARGB_8888));
    }
}
