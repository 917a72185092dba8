/*
 * Finds the query text view of a suggestion row by its id and stores it as a TextView in the
 * queryView field of a SearchAdapter.SuggestionViewHolder.
 */
package com.eltetro.ringtones.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eltetro.ringtones.R;

public class SearchAdapter$SuggestionViewHolder_ViewBinding implements Unbinder {
    public SearchAdapter$SuggestionViewHolder_ViewBinding(SearchAdapter.SuggestionViewHolder holder, View view) {
        holder.queryView = Utils.findRequiredViewAsType(view, R.id.txt_query, "field 'queryView'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
