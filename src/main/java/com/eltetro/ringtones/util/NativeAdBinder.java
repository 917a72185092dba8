/*
 * Loads one unified native ad into a given container and fills its views. The constructor hides
 * the container, builds an AdLoader with video options and listeners, and starts the request. When
 * an ad arrives, the callback keeps it in nativeAd, shows the container and hands the inner
 * ad_view to populateAdView. playButton, statusView and muteCheckBox are read only behind null
 * checks, so each UI update that uses one of them is skipped while it is null.
 */
package com.eltetro.ringtones.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.eltetro.ringtones.R;

import java.util.Locale;

public class NativeAdBinder {

    /**
     * The ad currently shown; it is destroyed and replaced when a newer ad loads.
     */
    private UnifiedNativeAd nativeAd;
    private CheckBox muteCheckBox;
    private Button playButton;
    private TextView statusView;

    public NativeAdBinder(Activity activity, String unitId, ViewGroup frameLayout) {

        // The container stays hidden until an ad loads, so a failed request leaves no empty space.
        frameLayout.setVisibility(View.GONE);

        AdLoader.Builder builder = new AdLoader.Builder(activity, unitId);
        builder.forUnifiedNativeAd((UnifiedNativeAd unifiedNativeAd) -> {
            // The earlier ad gets its destroy() call before being replaced, so a reload holds only one
            // ad.
            if (this.nativeAd != null) {
                this.nativeAd.destroy();
            }

            this.nativeAd = unifiedNativeAd;

            // The container becomes visible only once an ad is in hand.
            frameLayout.setVisibility(View.VISIBLE);

            // The container must hold a UnifiedNativeAdView with id ad_view, and populateAdView
            // looks up that view's child ids.
            UnifiedNativeAdView adView = frameLayout.findViewById(R.id.ad_view);
            populateAdView(unifiedNativeAd, adView);
        });

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });

        builder.withNativeAdOptions(new NativeAdOptions.Builder().build());

        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        // The video starts muted only when a mute checkbox exists and is checked; otherwise it
        // starts unmuted.
        videoOptionsBuilder.setStartMuted(muteCheckBox != null && muteCheckBox.isChecked());
        VideoOptions videoOptions = videoOptionsBuilder.build();

        NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
        adOptionsBuilder.setVideoOptions(videoOptions);
        NativeAdOptions adOptions = adOptionsBuilder.build();

        builder.withNativeAdOptions(adOptions);

        // On a failed load the play button, if present, is enabled again.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (playButton != null) {
                    playButton.setEnabled(true);
                }

            }
        });

        AdLoader adLoader = builder.build();
        // The request runs asynchronously, and the result comes back through the callbacks
        // registered above.
        adLoader.loadAd(new AdRequest.Builder().build());
        if (statusView != null) {
            statusView.setText("");
        }
    }

    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView   the view to be populated
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the media view.
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        // Each asset view is registered with the ad view before any value is written, so the
        // getters below return these same views.
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Each optional asset view is hidden when the ad lacks that asset and shown with its value
        // otherwise, so the same ad_view reused for a later ad keeps no stale visibility.
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // The ad is handed to the view only after all asset views are set and filled, which lets
        // the SDK attach the ad to them.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad.
        VideoController vc = nativeAd.getVideoController();

        // Updates the UI to say whether or not this ad has a video asset.
        if (vc.hasVideoContent()) {
            // Example: an aspect ratio of 1.7777 is shown as "1.78:1" because of the %.2f format.
            if (statusView != null) {
                statusView.setText(String.format(
                        Locale.getDefault(),
                        "Video status: Ad contains a %.2f:1 video asset.",
                        vc.getAspectRatio()
                ));
            }

            // Create a new VideoLifecycleCallbacks object and pass it to the VideoController.
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    // When the video ends, the play button is enabled again and the status line
                    // reports the end.
                    if (playButton != null) {
                        playButton.setEnabled(true);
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
            // With no video there is nothing to wait for, so the play button is enabled at once.
            if (playButton != null) {
                playButton.setEnabled(true);
            }
        }
    }

}
