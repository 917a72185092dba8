/*
 * Finds the text and image views of a playlist row by id and assigns them, cast to their widget
 * types, to the text and img fields of a ListAdapter.PlaylistItemHolder.
 */
package com.eltetro.ringtones.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eltetro.ringtones.R;

public class ListAdapter$PlaylistItemHolder_ViewBinding implements Unbinder {
    public ListAdapter$PlaylistItemHolder_ViewBinding(ListAdapter.PlaylistItemHolder holder, View view) {
        holder.text = Utils.findRequiredViewAsType(view, R.id.text, "field 'text'", TextView.class);
        holder.img = Utils.findRequiredViewAsType(view, R.id.img, "field 'img'", ImageView.class);
    }

    @Override
    public void unbind() {
    }
}
