/*
 * Fills InfoItemsFragment's recyclerView, loaderLayout and noResultLayout fields from the inflated
 * layout when ButterKnife.bind is called in onCreateView. unbind does nothing, so the fields keep
 * pointing at their views after unbinding.
 */
package com.eltetro.ringtones.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eltetro.ringtones.R;

public class InfoItemsFragment_ViewBinding implements Unbinder {
    /**
     * Binds the three views by id; Utils.findRequiredViewAsType fails if a view is missing or of another type.
     */
    public InfoItemsFragment_ViewBinding(InfoItemsFragment infoItemsFragment, View view) {
        infoItemsFragment.recyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        infoItemsFragment.loaderLayout = Utils.findRequiredViewAsType(view, R.id.loaderLayout, "field 'loaderLayout'", RelativeLayout.class);
        infoItemsFragment.noResultLayout = Utils.findRequiredViewAsType(view, R.id.noResultLayout, "field 'noResultLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
    }
}
