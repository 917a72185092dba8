/*
 * Receives a DownloadWebView's callbacks for one DownloadTask and turns them into progress reports
 * and a single onNext plus onComplete on the task's subscriber.
 */
package com.eltetro.ringtones.resolve;

import android.util.Log;

import com.eltetro.ringtones.media.AudioFormat;
import com.eltetro.ringtones.media.BitrateItem;
import com.eltetro.ringtones.media.SourceType;
import com.eltetro.ringtones.media.SubItem;
import com.eltetro.ringtones.util.DownloadWebView;

import org.reactivestreams.Subscriber;

class WebListener implements DownloadWebView.DownloadCallback {

    final DownloadTask task;
    final Subscriber subscriber;

    WebListener(DownloadTask task, Subscriber subscriber) {
        this.task = task;
        this.subscriber = subscriber;
    }

    @Override
    public void onResourceFound(String url, DownloadWebView view) {
        Log.d("DownloadWebview", "FINISH URL => "+url);
        task.progress.onProgress(4, 100);
        if(task.sourceType == SourceType.AUDIO_STREAM)
            task.request.getStreamItems().add(new BitrateItem(url, AudioFormat.MP3, 250));
        else
            task.request.getSubItems().add(new SubItem(url, AudioFormat.MPEG_4, "800x600"));
        // destroy is posted to the view's message queue rather than called directly, so it runs
        // after this callback has returned.
        view.post(view::destroy);
        subscriber.onNext(task.request);
        subscriber.onComplete();
    }

    @Override
    public void onError(String message, DownloadWebView view) {
        Log.d("DownloadWebview", "ERROR =>"+message);
        // An error still emits the request with no item added, so the extractor loop in
        // tryExtractors goes on to its next extractor instead of ending with -1.
        task.progress.onProgress(-2, 0);
        view.post(view::destroy);
        subscriber.onNext(task.request);
        subscriber.onComplete();
    }

    @Override
    public void onProgress(int progress, DownloadWebView view) {
        Log.d("DownloadWebview", "PROGRESS => "+progress);
        task.progress.onProgress(3, progress);
    }
}
