/*
 * Shows promo ListEntry items as text-only menu rows that display each entry's name, and forwards
 * taps to an optional MenuItemClickListener. Entries arrive one at a time through addItem, which
 * appends them to the end; nothing in this class removes or replaces them.
 */
package com.eltetro.ringtones.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eltetro.ringtones.R;
import com.eltetro.ringtones.api.response.AppConfigResponse;

import java.util.ArrayList;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.PlaylistItemHolder> {
    private MenuItemClickListener listener;
    private ArrayList<AppConfigResponse.PromoConfig.ListEntry> items = new ArrayList<>();
    private Activity activity;

    public MenuAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Appends at the end and redraws every row, so adding three entries causes three full
     * refreshes.
     */
    public void addItem(AppConfigResponse.PromoConfig.ListEntry item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public PlaylistItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistItemHolder(
                inflateView(R.layout.item_menu, parent)
        );
    }

    @Override
    public void onBindViewHolder(final PlaylistItemHolder holder, int position) {
        AppConfigResponse.PromoConfig.ListEntry item = items.get(position);
        holder.text.setText(item.name);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private View inflateView(int res, ViewGroup parent) {
        return LayoutInflater.from(activity).inflate(res, parent, false);
    }

    /**
     * Shares its name with ListAdapter's holder but binds only the text view of the item_menu
     * layout.
     */
    class PlaylistItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text)
        TextView text;

        PlaylistItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // A tap at NO_POSITION or with no listener set does nothing. Otherwise the listener
            // gets the entry and its current position.
            itemView.setOnClickListener(view -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                if (listener != null) {
                    listener.onItemClick(items.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }

    /**
     * Callback for menu taps, given the tapped entry and its adapter position.
     */
    public interface MenuItemClickListener {
        void onItemClick(AppConfigResponse.PromoConfig.ListEntry item, int position);
    }

}
