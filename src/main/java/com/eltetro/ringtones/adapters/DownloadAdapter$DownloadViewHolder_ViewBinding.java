/*
 * Looks up the five child views of a download row by resource id and stores each, cast to its
 * widget type, in the matching field of a DownloadAdapter.DownloadViewHolder, so later binding
 * needs no view lookups.
 */
package com.eltetro.ringtones.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eltetro.ringtones.R;

public class DownloadAdapter$DownloadViewHolder_ViewBinding implements Unbinder {
    public DownloadAdapter$DownloadViewHolder_ViewBinding(DownloadAdapter.DownloadViewHolder holder, View view) {
        // findRequiredViewAsType raises an error naming the field when the id is missing from the
        // row layout or the view has another type.
        holder.titleView = Utils.findRequiredViewAsType(view, R.id.title, "field 'titleView'", TextView.class);
        holder.statusView = Utils.findRequiredViewAsType(view, R.id.status, "field 'statusView'", TextView.class);
        holder.typeView = Utils.findRequiredViewAsType(view, R.id.type, "field 'typeView'", TextView.class);
        holder.iconView = Utils.findRequiredViewAsType(view, R.id.icon, "field 'iconView'", ImageView.class);
        holder.progressView = Utils.findRequiredViewAsType(view, R.id.progress, "field 'progressView'", ProgressBar.class);
    }

    @Override
    public void unbind() {
    }
}
