/*
 * Shows a list of DownloadState entries in a RecyclerView, with each row showing the entry's
 * title, an MP3 or MP4 label and a status line chosen from its numeric status code. Callers change
 * the list through setItems, addItem, updateItem and removeItem, and each of these also tells the
 * RecyclerView which rows to redraw. Because items is public, direct edits to it need their own
 * notify call. Tapping a row opens a DownloadMenuItemListDialogFragment for that entry on the
 * hosting activity's fragment manager.
 */
package com.eltetro.ringtones.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eltetro.ringtones.R;
import com.eltetro.ringtones.dialogs.DownloadMenuItemListDialogFragment;
import com.eltetro.ringtones.download.DownloadState;
import com.eltetro.ringtones.media.SourceType;

import java.util.ArrayList;
import java.util.Locale;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {
    /**
     * Backing list that every adapter position indexes; setItems refills this same instance rather
     * than replacing it.
     */
    public ArrayList<DownloadState> items = new ArrayList<>();
    /**
     * Supplies string resources, the layout inflater and the fragment manager for the row menu.
     */
    private AppCompatActivity activity;
    private Drawable errorIcon;
    private Drawable doneIcon;

    /**
     * Both status icons are loaded once here, and the same Drawable objects are set on every
     * finished or failed row.
     */
    public DownloadAdapter(AppCompatActivity activity) {
        this.activity = activity;
        errorIcon = activity.getResources().getDrawable(R.drawable.ic_error_outline_black_24dp);
        doneIcon = activity.getResources().getDrawable(R.drawable.ic_done_all_black_24dp);
    }

    /**
     * Scans the whole list and keeps the last index whose id equals the download's id, so if two
     * entries share an id only the later one is replaced. With no match the list is left unchanged
     * and nothing is redrawn.
     */
    public void updateItem(DownloadState download) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == download.getId()) {
                index = i;
            }
        }
        if (index >= 0) {
            items.set(index, download);
            // A full refresh rather than notifyItemChanged(index), so every visible row is
            // rebound.
            notifyDataSetChanged();
        }
    }

    /**
     * Copies the entries into the existing list, so later changes to the caller's list do not
     * reach the adapter; an empty argument clears all rows.
     */
    public void setItems(ArrayList<DownloadState> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadViewHolder(inflateView(R.layout.item_download, parent));
    }

    /**
     * Uses the same id search as updateItem. Removing by index with notifyItemRemoved animates
     * just that row; for example, removing index 2 of 5 moves the former rows 3 and 4 to 2 and 3.
     */
    public void removeItem(DownloadState download) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == download.getId()) {
                index = i;
            }
        }
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Inserts at index 0, so the most recently added download appears at the top.
     */
    public void addItem(DownloadState download) {
        items.add(0, download);
        notifyItemInserted(0);
    }

    @Override
    public void onBindViewHolder(final DownloadViewHolder holder, int position) {
        DownloadState item = items.get(position);
        holder.titleView.setText(item.request.getTitle());

        // Any other source type, including null, is labelled MP4.
        if (item.request.getSourceType() == SourceType.AUDIO_STREAM) {
            holder.typeView.setText("MP3");
        } else {
            holder.typeView.setText("MP4");
        }

        // Codes 1, 2, 3 and 5 and the default case append progress when it is above zero: "%s -
        // %%%d" with progress 42 gives the label followed by " - %42", where %% prints a literal
        // percent sign, while progress 0 or below shows the label alone. Codes 4 and 6 never show
        // progress. Codes 1 to 6 and any unknown code keep the progress bar visible, and codes 7,
        // -1 and -2 hide it and show the done or error icon.
        switch (item.status) {
            case 4:
                String waitingText = activity.getString(R.string.state_wait);
                holder.statusView.setText(waitingText);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                break;
            case 1:
                String queueText = activity.getString(R.string.state_queue);
                if (item.progress > 0) {
                    queueText = String.format(Locale.getDefault(), "%s - %%%d", queueText, item.progress);
                } else {
                    queueText = String.format(Locale.getDefault(), "%s", queueText);
                }
                holder.statusView.setText(queueText);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                break;
            case 5:
                String downloadingText = activity.getString(R.string.state_downloading);
                if (item.progress > 0) {
                    downloadingText = String.format(Locale.getDefault(), "%s - %%%d", downloadingText, item.progress);
                } else {
                    downloadingText = String.format(Locale.getDefault(), "%s", downloadingText);
                }
                holder.statusView.setText(downloadingText);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                break;
            case 2:
                String preparingText = activity.getString(R.string.state_preparing);
                if (item.progress > 0) {
                    preparingText = String.format(Locale.getDefault(), "%s - %%%d", preparingText, item.progress);
                } else {
                    preparingText = String.format(Locale.getDefault(), "%s", preparingText);
                }
                holder.statusView.setText(preparingText);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                break;
            case 6:
                String scanningText = activity.getString(R.string.state_scanning);
                holder.statusView.setText(scanningText);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                break;
            case 3:
                String converting = activity.getString(R.string.state_converting);
                if (item.progress > 0) {
                    converting = String.format(Locale.getDefault(), "%s - %%%d", converting, item.progress);
                } else {
                    converting = String.format(Locale.getDefault(), "%s", converting);
                }
                holder.statusView.setText(converting);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                break;
            case 7:
                String completedText = activity.getString(R.string.state_completed);
                holder.statusView.setText(completedText);
                holder.progressView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageDrawable(doneIcon);
                break;
            case -2:
            case -1:
                String errorText = activity.getString(R.string.state_error);
                holder.statusView.setText(errorText);
                holder.progressView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageDrawable(errorIcon);
                break;
            // Unlisted codes read like the waiting state but, unlike code 4, include progress when
            // it is positive.
            default:
                String defaultText = activity.getString(R.string.state_wait);
                if (item.progress > 0) {
                    defaultText = String.format(Locale.getDefault(), "%s - %%%d", defaultText, item.progress);
                } else {
                    defaultText = String.format(Locale.getDefault(), "%s", defaultText);
                }
                holder.statusView.setText(defaultText);
                holder.progressView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * attachToRoot is false so the RecyclerView adds the row itself; parent is passed so the
     * layout's root parameters are applied.
     */
    private View inflateView(int res, ViewGroup parent) {
        return LayoutInflater.from(activity).inflate(res, parent, false);
    }

    /**
     * Inner class, so its click handler can read the adapter's items and activity.
     */
    class DownloadViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView titleView;
        @BindView(R.id.status)
        TextView statusView;
        @BindView(R.id.type)
        TextView typeView;
        @BindView(R.id.icon)
        ImageView iconView;
        @BindView(R.id.progress)
        ProgressBar progressView;

        DownloadViewHolder(View itemView) {
            super(itemView);
            // Fills the five @BindView fields from itemView through the
            // DownloadAdapter$DownloadViewHolder_ViewBinding lookups.
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(view -> {
                // A row that is being removed or rebound has no position yet.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // The entry is read at tap time by adapter position, so the dialog gets whichever
                // download occupies the row now, even after insertions above it.
                // "DOWNLOAD_ITEM_MENU" is the fragment's tag in the manager.
                DownloadMenuItemListDialogFragment dialog = DownloadMenuItemListDialogFragment.newInstance(items.get(getAdapterPosition()), activity);
                dialog.show(activity.getSupportFragmentManager(), "DOWNLOAD_ITEM_MENU");
            });
        }
    }
}
