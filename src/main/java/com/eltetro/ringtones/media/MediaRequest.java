/*
 * Describes one item to fetch: its source type, an id kept in the URL field, display text, and
 * lists of bitrate items and sub-items. resolveStreams decides whether the item is ready. Local
 * files and items whose lists are already filled are emitted at once. An audio item flagged for
 * the MP3 fallback gets a backend sound URL added. Everything else goes to
 * MediaResolver.tryExtractors after progress is reset.
 */
package com.eltetro.ringtones.media;

import android.content.Context;

import com.eltetro.ringtones.AppConfig;
import com.eltetro.ringtones.resolve.MediaResolver;
import com.eltetro.ringtones.player.download.DownloadObserver.ProgressCallback;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class MediaRequest extends BaseSource {

    private final List<SubItem> subItems = new ArrayList<>();
    private long fileSize = 0;
    private long duration = -1;
    private boolean mp3Fallback = false;
    private String description = "";
    private String thumbnailUrl = "";
    private List<BitrateItem> bitrateItems = new ArrayList<>();
    private SourceType sourceType;
    private String localId;

    /**
     * The arguments come in the order type, URL, name, while BaseSource takes the name before the
     * URL.
     */
    public MediaRequest(SourceType sourceType, String url, String name) {
        super(name, url);
        this.sourceType = sourceType;
    }

    public MediaRequest setMp3Fallback(boolean mp3Fallback) {
        this.mp3Fallback = mp3Fallback;
        return this;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public long getDuration() {
        return this.duration;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public SourceType getSourceType() {
        return this.sourceType;
    }

    public String getDescription() {
        return this.description;
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    /**
     * Returns the live list, not a copy, so items added through it are what the size checks in
     * resolveStreams see; getStreamItems works the same way.
     */
    public List<SubItem> getSubItems() {
        return this.subItems;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public List<BitrateItem> getStreamItems() {
        return bitrateItems;
    }

    /**
     * The id the extractors and the sound fallback look the item up by.
     */
    public String getVideoId() {
        return getUrl();
    }

    /**
     * The media store id of a local file.
     */
    public void setLocalId(String localId) {
        this.localId = localId;
    }

    /**
     * The line shown under the title: the artist.
     */
    public String getArtist() {
        return description;
    }

    /**
     * Emits this request at once when its items are already known,
     * otherwise resolves them through the extractors.
     */
    public Observable<MediaRequest> resolveStreams(Context context, ProgressCallback progressCallback) {
        // Progress is reported when this method is called, not when the Observable is subscribed,
        // because these calls run before the Observable is returned.
        int nextStep;
        if (sourceType == SourceType.FILE) {
            nextStep = 4;
            int lastProgress = 100;
            progressCallback.onProgress(nextStep, lastProgress);
            return Observable.just(this);
        } else if (sourceType == SourceType.AUDIO_STREAM) {
            if (getStreamItems().size() > 0) {
                progressCallback.onProgress(4, 100);
                return Observable.just(this);
            }
            // Appends one MP3 item at bitrate 250, whose URL is the backend sound path with
            // getUrl() filled into %s, and emits without reporting progress. A second call then
            // finds the list non-empty and reports (4, 100) instead of adding another item.
            if (mp3Fallback) {
                int bitrate = 250;
                List<BitrateItem> list = getStreamItems();
                String url = String.format(AppConfig.backend("https://backend.example/apiv2/common/sounds/%s.mp3"), getUrl());
                list.add(new BitrateItem(url, AudioFormat.MP3, bitrate));
                return Observable.just(this);
            }
            progressCallback.onProgress(0, 0);
            return MediaResolver.tryExtractors(context, this, SourceType.AUDIO_STREAM, progressCallback);
        } else if (getSubItems().size() > 0) {
            progressCallback.onProgress(4, 100);
            return Observable.just(this);
        } else {
            progressCallback.onProgress(0, 0);
            return MediaResolver.tryExtractors(context, this, SourceType.VIDEO_STREAM, progressCallback);
        }

    }

}
