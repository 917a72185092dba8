/*
 * Renders a mixed search list in a RecyclerView, where each Downloadable's concrete class picks
 * the kind of row. A RingtoneSearch.Ringtone becomes a result row with thumbnail, title, uploader
 * and duration; a TextDownloadable becomes a suggestion row; a NullDownloadable becomes a native
 * ad row; and an UnknownDownloadable becomes a loading row. getItemViewType and onCreateViewHolder
 * share the codes 0 to 3 for these, and any other class gets -1 and an empty row. Callers change
 * the public items list through setItems, addItems, removeItem and setLoadingVisible, each
 * followed by a full refresh, and row taps, long presses and handle clicks go to the public
 * listener.
 */
package com.eltetro.ringtones.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.eltetro.ringtones.AppConfig;
import com.eltetro.ringtones.R;
import com.eltetro.ringtones.media.Downloadable;
import com.eltetro.ringtones.media.NullDownloadable;
import com.eltetro.ringtones.media.TextDownloadable;
import com.eltetro.ringtones.media.UnknownDownloadable;
import com.eltetro.ringtones.util.GlideHelper;
import com.eltetro.ringtones.util.RingtoneSearch;

import java.util.ArrayList;
import java.util.Locale;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must be set before any result or suggestion row is tapped, because the click handlers call
     * it without a null check.
     */
    public OnSearchItemListener listener;
    private Activity activity;
    /**
     * A single shared loading marker; setLoadingVisible adds and removes this exact instance.
     */
    private UnknownDownloadable loadingItem = new UnknownDownloadable();
    public ArrayList<Downloadable> items = new ArrayList<>();

    /**
     * onItemMenuRequested gets the entry and the view that was clicked or long-pressed.
     * onItemClick gets the whole live list and the tapped position rather than a single entry.
     */
    public interface OnSearchItemListener {
        void onItemMenuRequested(Downloadable ringtone, View handle);

        void onItemClick(ArrayList<Downloadable> items, int position);
    }

    public SearchAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Appends after the existing entries; a loading marker already in the list stays where it was,
     * ahead of the new entries.
     */
    public void addItems(ArrayList<Downloadable> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * remove(Object) drops the first entry equal to item. If none matches, the list is unchanged
     * but all rows are still redrawn.
     */
    public void removeItem(RingtoneSearch.Ringtone item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Removing before adding moves the marker to the end and stops a repeated true from adding a
     * second one; for example, [a, loading, b] becomes [a, b, loading].
     */
    public void setLoadingVisible(boolean visible) {
        if (visible) {
            items.remove(loadingItem);
            items.add(loadingItem);
        } else {
            items.remove(loadingItem);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces all entries, including any loading marker, with the given references.
     */
    public void setItems(ArrayList<Downloadable> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The codes returned here are the viewType values onCreateViewHolder switches on, so the two
     * must change together.
     */
    @Override
    public int getItemViewType(int position) {
        Downloadable i = items.get(position);
        if (i instanceof RingtoneSearch.Ringtone) {
            return 0;
        } else if (i instanceof TextDownloadable) {
            return 1;
        } else if (i instanceof NullDownloadable) {
            return 2;
        } else if (i instanceof UnknownDownloadable) {
            return 3;
        } else {
            // -1 reaches onCreateViewHolder's default branch and yields an EmptyViewHolder.
            return -1;
        }
    }

    private View inflateView(int res, ViewGroup parent) {
        return LayoutInflater.from(activity).inflate(res, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new SearchViewHolder(
                        inflateView(R.layout.item_search_result, parent)
                );
            case 1:
                return new SuggestionViewHolder(
                        inflateView(R.layout.item_suggestion, parent)
                );
            case 2:
                return new NativeAdViewHolder(
                        inflateView(R.layout.item_ad_2, parent)
                );
            case 3:
                return new LoadingViewHolder(
                        inflateView(R.layout.item_loading, parent)
                );
            default:
                return new EmptyViewHolder(
                        inflateView(R.layout.item_empty, parent)
                );
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row type is decided again from the entry's class, in the same order as
        // getItemViewType, so each cast below matches the holder created for that type. Ad and
        // loading rows take nothing from their entry.
        Downloadable i = items.get(position);
        if (i instanceof RingtoneSearch.Ringtone) {
            SearchAdapter.SearchViewHolder holder_ = (SearchAdapter.SearchViewHolder) holder;
            RingtoneSearch.Ringtone item = (RingtoneSearch.Ringtone) i;
            holder_.titleView.setText(item.title);
            holder_.detailsView.setText(item.uploaderTitle);
            holder_.itemDurationView.setText(item.duration);
            // Thumbnails are requested at 160 by 80 pixels with a tenth-size preview first, and
            // dummy_thumbnail covers both loading and failure.
            GlideHelper.with(activity)
                    .load(item.thumbnailUrl)
                    .override(160, 80)
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.dummy_thumbnail)
                    .error(R.drawable.dummy_thumbnail)
                    .into(holder_.imageView);
        } else if (i instanceof TextDownloadable) {
            SearchAdapter.SuggestionViewHolder holder_ = (SearchAdapter.SuggestionViewHolder) holder;
            TextDownloadable item = (TextDownloadable) i;
            holder_.queryView.setText(item.text);
        } else if (i instanceof NullDownloadable) {
            SearchAdapter.NativeAdViewHolder holder_ = (SearchAdapter.NativeAdViewHolder) holder;
            NullDownloadable item = (NullDownloadable) i;
        } else if (i instanceof UnknownDownloadable) {
            SearchAdapter.LoadingViewHolder holder_ = (SearchAdapter.LoadingViewHolder) holder;
            UnknownDownloadable item = (UnknownDownloadable) i;
        }
    }

    /**
     * Holder for entries of unrecognised classes; it only wraps the item_empty view.
     */
    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.itemThumbnailView)
        ImageView imageView;
        @BindView(R.id.itemVideoTitleView)
        TextView titleView;
        @BindView(R.id.itemAdditionalDetails)
        TextView detailsView;
        @BindView(R.id.itemDurationView)
        TextView itemDurationView;
        @BindView(R.id.itemHandle)
        ImageView itemHandle;

        SearchViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Click and long press both read the entry at the current adapter position. The long
            // press returns true so the event is consumed and no click follows it.
            itemView.setOnClickListener(view -> { if (getAdapterPosition() != RecyclerView.NO_POSITION) listener.onItemClick(items, getAdapterPosition()); });
            itemView.setOnLongClickListener(view -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return true;
                listener.onItemMenuRequested(items.get(getAdapterPosition()), view);
                return true;
            });
            // The handle passes the handle view itself to onItemMenuRequested, while a long press
            // passes the whole row view.
            itemHandle.setOnClickListener(view -> { if (getAdapterPosition() != RecyclerView.NO_POSITION) listener.onItemMenuRequested(items.get(getAdapterPosition()), view); });
        }
    }

    class SuggestionViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.txt_query)
        TextView queryView;

        SuggestionViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(view -> { if (getAdapterPosition() != RecyclerView.NO_POSITION) listener.onItemClick(items, getAdapterPosition()); });
        }
    }

    /**
     * Each ad holder requests its own native ad when it is created, not when it is bound, so a
     * recycled holder keeps the ad it already loaded.
     */
    class NativeAdViewHolder extends RecyclerView.ViewHolder {
        private UnifiedNativeAd nativeAd;
        /**
         * Every use of muteCheckBox, statusView and ctaButton is guarded by a null check.
         */
        private CheckBox muteCheckBox;
        private TextView statusView;
        private Button ctaButton;
        private LinearLayout contentView;

        NativeAdViewHolder(View itemView) {
            super(itemView);

            contentView = itemView.findViewById(R.id.content);
            // The content stays hidden until an ad arrives, so offline mode, a missing unit id or
            // a failed load leave it hidden.
            contentView.setVisibility(View.GONE);

            if (AppConfig.getInstance().offlineMode) return;

            // No request is made when the configured native ad unit id is null or empty.
            if (AppConfig.getInstance().serverConfig.ads.nativeAdUnitId != null && AppConfig.getInstance().serverConfig.ads.nativeAdUnitId.length() > 0) {
                AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(activity, AppConfig.getInstance().serverConfig.ads.nativeAdUnitId);

                // Runs when an ad arrives. itemView must be the UnifiedNativeAdView root of
                // item_ad_2, or the cast below throws ClassCastException.
                adLoaderBuilder.forUnifiedNativeAd((UnifiedNativeAd.OnUnifiedNativeAdLoadedListener) unifiedNativeAd -> {
                    // Destroy the previously loaded ad before replacing it.
                    if (nativeAd != null) {
                        nativeAd.destroy();
                    }
                    nativeAd = unifiedNativeAd;
                    contentView.setVisibility(View.VISIBLE);
                    populateAdView(unifiedNativeAd, (UnifiedNativeAdView) itemView);
                });
                adLoaderBuilder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                });
                adLoaderBuilder.withNativeAdOptions(new NativeAdOptions.Builder().build());

                VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
                // Videos start muted only if a mute checkbox exists and is checked, so with no
                // checkbox they start with sound.
                videoOptionsBuilder.setStartMuted(muteCheckBox != null && muteCheckBox.isChecked());
                VideoOptions videoOptions = videoOptionsBuilder.build();
                NativeAdOptions.Builder options = new NativeAdOptions.Builder();
                options.setVideoOptions(videoOptions);
                adLoaderBuilder.withNativeAdOptions(options.build());

                // On a failed load, the call-to-action button, if present, is enabled again.
                adLoaderBuilder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        if (ctaButton != null) {
                            ctaButton.setEnabled(true);
                        }
                    }
                });


                AdLoader adLoader = adLoaderBuilder.build();
                adLoader.loadAd(new AdRequest.Builder().build());

                if (statusView != null) {
                    statusView.setText("");
                }
            }
        }


        /**
         * Registers each asset view with adView before setNativeAd is called. The headline is
         * always filled, while call to action, star rating and advertiser are hidden when the ad
         * has no value for them and shown when it does, so a reused view does not keep an earlier
         * ad's asset.
         */
        private void populateAdView(UnifiedNativeAd nativeAd,
                                    UnifiedNativeAdView adView) {

            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.GONE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.GONE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.GONE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

            // Attach the ad to its view once all asset views are filled in.
            adView.setNativeAd(nativeAd);

            VideoController vc = nativeAd.getVideoController();

            // Updates the UI to say whether or not this ad has a video asset.
            if (vc.hasVideoContent()) {
                if (statusView != null) {
                    // The ratio prints with two decimals; for example, 1.7777 reads "1.78:1".
                    statusView.setText(String.format(Locale.getDefault(),
                            "Video status: Ad contains a %.2f:1 video asset.",
                            vc.getAspectRatio()));
                }

                // Re-enable the button and update the status when the video ends.
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        if (ctaButton != null) {
                            ctaButton.setEnabled(true);
                        }
                        if (statusView != null) {
                            statusView.setText("Video status: Video playback has ended.");
                        }
                        super.onVideoEnd();
                    }
                });
            } else {
                if (statusView != null) {
                    statusView.setText("Video status: Ad does not contain a video asset.");
                }
                // Without video there is nothing to wait for, so the button is enabled at once.
                if (ctaButton != null) {
                    ctaButton.setEnabled(true);
                }
            }
        }

    }
}
