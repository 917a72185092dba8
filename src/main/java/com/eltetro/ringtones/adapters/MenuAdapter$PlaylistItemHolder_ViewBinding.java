/*
 * Finds the text view of a menu row by its id and stores it as a TextView in the text field of a
 * MenuAdapter.PlaylistItemHolder.
 */
package com.eltetro.ringtones.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eltetro.ringtones.R;

public class MenuAdapter$PlaylistItemHolder_ViewBinding implements Unbinder {
    public MenuAdapter$PlaylistItemHolder_ViewBinding(MenuAdapter.PlaylistItemHolder holder, View view) {
        holder.text = Utils.findRequiredViewAsType(view, R.id.text, "field 'text'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
