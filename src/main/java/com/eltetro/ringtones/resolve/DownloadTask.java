/*
 * Wraps one web-based extractor run as a Flowable. Each subscription loads a fresh DownloadWebView
 * for the request's video id, and WebListener turns the view's callbacks into one emitted
 * MediaRequest followed by completion.
 */
package com.eltetro.ringtones.resolve;

import android.content.Context;

import com.eltetro.ringtones.media.ExtractorConfig;
import com.eltetro.ringtones.media.MediaRequest;
import com.eltetro.ringtones.media.SourceType;
import com.eltetro.ringtones.player.download.DownloadObserver;
import com.eltetro.ringtones.util.DownloadWebView;

import io.reactivex.Flowable;

import org.reactivestreams.Subscriber;

class DownloadTask extends Flowable<MediaRequest> {

    /**
     * These fields are package-private because WebListener reads them to report progress and to
     * add the found stream to request.
     */
    final Context context;
    final DownloadObserver.ProgressCallback progress;
    final SourceType sourceType;
    final MediaRequest request;
    final ExtractorConfig extractor;

    DownloadTask(Context context, DownloadObserver.ProgressCallback callback, SourceType type, MediaRequest request, ExtractorConfig config) {
        this.context = context;
        this.progress = callback;
        this.sourceType = type;
        this.request = request;
        this.extractor = config;
    }

    @Override
    protected void subscribeActual(Subscriber<? super MediaRequest> subscriber) {
        // A new view is built per subscription, so resubscribing starts a new download;
        // createDownloadTask subscribes on the main thread for this.
        DownloadWebView webView = new DownloadWebView(context);
        webView.setCallback(new WebListener(this, subscriber));
        progress.onProgress(0,0);
        webView.startDownload(extractor, request.getVideoId());
    }
}
