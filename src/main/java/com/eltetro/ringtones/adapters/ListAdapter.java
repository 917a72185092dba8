/*
 * Lists promo ListEntry items in a RecyclerView, with each row showing the entry's name and an
 * image loaded from its imageUrl. Taps are reported to an optional ListItemClickListener along
 * with the entry and its position. setItems replaces the contents and redraws every row.
 */
package com.eltetro.ringtones.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eltetro.ringtones.R;
import com.eltetro.ringtones.api.response.AppConfigResponse;
import com.eltetro.ringtones.util.GlideHelper;

import java.util.ArrayList;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.PlaylistItemHolder> {
    private ListItemClickListener listener;
    private ArrayList<AppConfigResponse.PromoConfig.ListEntry> items = new ArrayList<>();
    private Activity activity;

    public ListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Copies the entries into the adapter's own list, so later edits to the argument do not show;
     * an empty argument leaves no rows.
     */
    public void setItems(ArrayList<AppConfigResponse.PromoConfig.ListEntry> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public PlaylistItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistItemHolder(
                inflateView(R.layout.item_playlist, parent)
        );
    }

    public void setOnItemClickListener(ListItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final PlaylistItemHolder holder, int position) {
        AppConfigResponse.PromoConfig.ListEntry item = items.get(position);
        holder.text.setText(item.name);
        // The request loads a tenth-size thumbnail first and shows dummy_thumbnail while loading
        // and when the load fails, so a recycled row shows the placeholder rather than the
        // previous entry's image while it waits.
        GlideHelper.with(activity)
                .load(item.imageUrl)
                .thumbnail(0.1f)
                .placeholder(R.drawable.dummy_thumbnail)
                .error(R.drawable.dummy_thumbnail)
                .into(holder.img);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private View inflateView(int res, ViewGroup parent) {
        return LayoutInflater.from(activity).inflate(res, parent, false);
    }

    class PlaylistItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text)
        TextView text;

        @BindView(R.id.img)
        ImageView img;

        PlaylistItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // A tap is dropped while the row has no adapter position or no listener is set.
            // Otherwise the listener gets the entry at the current position and that position.
            itemView.setOnClickListener(view -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                if (listener != null) {
                    listener.onItemClick(items.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }

    /**
     * Callback for row taps; position is the adapter position at the moment of the tap.
     */
    public interface ListItemClickListener {
        void onItemClick(AppConfigResponse.PromoConfig.ListEntry item, int position);
    }

}
