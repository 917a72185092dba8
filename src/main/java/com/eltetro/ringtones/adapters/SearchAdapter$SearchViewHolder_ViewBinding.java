/*
 * Looks up the thumbnail, title, details, duration and handle views of a search result row by id
 * and stores each, cast to its widget type, in the matching field of a
 * SearchAdapter.SearchViewHolder. SearchAdapter turns a click on the handle into a menu request.
 */
package com.eltetro.ringtones.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eltetro.ringtones.R;

public class SearchAdapter$SearchViewHolder_ViewBinding implements Unbinder {
    public SearchAdapter$SearchViewHolder_ViewBinding(SearchAdapter.SearchViewHolder holder, View view) {
        holder.imageView = Utils.findRequiredViewAsType(view, R.id.itemThumbnailView, "field 'imageView'", ImageView.class);
        holder.titleView = Utils.findRequiredViewAsType(view, R.id.itemVideoTitleView, "field 'titleView'", TextView.class);
        holder.detailsView = Utils.findRequiredViewAsType(view, R.id.itemAdditionalDetails, "field 'detailsView'", TextView.class);
        holder.itemDurationView = Utils.findRequiredViewAsType(view, R.id.itemDurationView, "field 'itemDurationView'", TextView.class);
        holder.itemHandle = Utils.findRequiredViewAsType(view, R.id.itemHandle, "field 'itemHandle'", ImageView.class);
    }

    @Override
    public void unbind() {
    }
}
