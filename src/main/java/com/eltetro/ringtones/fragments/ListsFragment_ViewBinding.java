/*
 * Assigns ListsFragment's recyclerView by id, failing if it is missing or not a RecyclerView;
 * unbind leaves the field set.
 */
package com.eltetro.ringtones.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eltetro.ringtones.R;

public class ListsFragment_ViewBinding implements Unbinder {
    public ListsFragment_ViewBinding(ListsFragment listsFragment, View view) {
        listsFragment.recyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
    }
}
