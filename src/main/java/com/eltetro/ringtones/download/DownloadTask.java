/*
 * Runs one download, from stream lookup to a saved file that the media scanner has been told
 * about. The constructor subscribes at once. The request resolves its streams, and the first item
 * is fetched over HTTP into the music or video folder. mp3 output is then tagged and scanned. Each
 * step writes status and progress into the shared DownloadState and calls DownloadManager so its
 * listener sees the change. Status -1 marks a failed download, and -2 marks no usable stream or a
 * resolve error.
 */
package com.eltetro.ringtones.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.eltetro.ringtones.AppConfig;
import com.eltetro.ringtones.resolve.MediaResolver;
import com.eltetro.ringtones.media.MediaRequest;
import com.eltetro.ringtones.media.SourceType;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

import okio.BufferedSink;
import okio.Source;

import java.io.File;
import java.util.Locale;

import org.jaudiotagger.TaggerUtils;

public class DownloadTask {

    private Activity activity;
    private DownloadState state;
    private DownloadManager manager;
    private Disposable disposable;

    public DownloadTask(Context context, DownloadState state, DownloadManager manager, Activity activity) {
        this.state = state;
        this.manager = manager;
        this.activity = activity;

        // Each progress report from stream resolution is copied into the state and forwarded to
        // the listener.
        disposable = state.request.resolveStreams(context, (status, progress) -> {
            this.state.status = status;
            this.state.progress = progress;
            DownloadManager.notifyProgress(this);
        }).flatMap(new Function<MediaRequest, ObservableSource<Integer>>() {
            // This function runs on the thread that delivers the resolved request. The observeOn
            // below moves only the subscriber callbacks to the main thread, so the whole download
            // and its listener calls stay off it.
            @Override
            public ObservableSource<Integer> apply(MediaRequest request) {
                // The type is read from the original request, but the stream list comes from the
                // resolved one. The first item's name field is passed as the download URL.
                if (state.request.getSourceType() == SourceType.AUDIO_STREAM) {
                    if (request.getStreamItems().size() > 0) {
                        startDownload(activity, request.getStreamItems().get(0).name, request.getTitle(), "mp3");
                    } else {
                        // no stream found
                        state.status = -2;
                        DownloadManager.notifyProgress(DownloadTask.this);
                    }
                } else {
                    if (request.getSubItems().size() > 0) {
                        startDownload(activity, request.getSubItems().get(0).name, request.getTitle(), "mp4");
                    } else {
                        // no stream found
                        state.status = -2;
                        DownloadManager.notifyProgress(DownloadTask.this);
                    }
                }
                // startDownload blocks until the file is written or the download fails, and it
                // catches its own exceptions. So this single value only marks that the work has
                // ended.
                return io.reactivex.Observable.just(1);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
        }, throwable -> {
            // An error from resolving, or one thrown while choosing a stream, ends here as status
            // -2.
            this.state.status = -2;
            DownloadManager.notifyProgress(DownloadTask.this);
        });
    }

    /**
     * Stops the subscription if it is still live and drops the task from the manager's list. The
     * listener is not told here.
     */
    public void dispose() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        manager.removeTask(state.getId());
    }

    public DownloadState getState() {
        return state;
    }

    public void cancel() {
        dispose();
    }

    /**
     * The word must not be empty: an empty word has no last char, and index -1 throws.
     */
    public boolean endsWithLetter(String word) {
        char[] chars = word.toCharArray();
        return Character.isLetter(chars[chars.length - 1]);
    }

    private void startDownload(Activity activity, String resourceUrl, String query, String ext) {

        // Drops trailing characters that are not letters, digits included, so "Track 01!" becomes
        // "Track". A title with no letters at all becomes empty, which gives a file named ".mp3"
        // or ".mp4".
        while (query.length() > 0 && !endsWithLetter(query)) {
            query = query.substring(0, query.length() - 1);
        }

        // Strips forward and back slashes so the name stays inside the output folder. The second
        // pattern is a regex for one backslash.
        String filePostfix = query.replaceAll("/", "").replaceAll("\\\\", "");
        String fileName = ext.equals("mp3") ? String.format(Locale.getDefault(), "%s.mp3", filePostfix) : String.format(Locale.getDefault(), "%s.mp4", filePostfix);

        Source in = null;
        BufferedSink sink = null;
        try {

            // 5: downloading
            state.status = 5;
            state.progress = 0;
            DownloadManager.notifyProgress(DownloadTask.this);

            File outputDir;
            // get the output folder
            if (ext.equals("mp3")) {
                outputDir = new File(AppConfig.getInstance().musicDir);
            } else {
                outputDir = new File(AppConfig.getInstance().videoDir);
            }
            // create output dir if it doesnt exist
            if (!outputDir.exists()) {
                // If mkdirs fails, the task ends with status -1. The finally block still runs,
                // with nothing to close.
                if (!outputDir.mkdirs()) {
                    MediaResolver.logError("could not created directory");
                    state.status = -1;
                    state.progress = 0;
                    DownloadManager.notifyProgress(DownloadTask.this);
                    return;
                }
            }

            Request.Builder builder = new Request.Builder();
            builder.url(resourceUrl);
            Request request = builder.build();
            OkHttpClient client = MediaResolver.createClient(true);
            Log.d("XXXD", "executing request.");
            ResponseBody response = client.newCall(request).execute().body();
            Log.d("XXXD", "request executed.");
            if (response != null) {
                in = response.source();
                long contentLength = response.contentLength();

                Log.d("XXXD", "content length is => " + contentLength);

                File outFile = new File(outputDir, fileName);
                sink = okio.Okio.buffer(okio.Okio.sink(outFile));
                okio.Buffer buffer = sink.buffer();

                int firstProgress = 1;
                long bytesRead;
                long total = 0;
                int progress;
                // Each read moves up to 8192 bytes from the response into the sink's own buffer,
                // and emit pushes them on to the file. This avoids an extra copy and a large
                // buffer in memory.
                while ((bytesRead = in.read(buffer, 8192)) != -1) {
                    sink.emit();
                    total += bytesRead;
                    // Whole percent of the bytes so far, e.g. 4,000,000 of 8,000,000 gives 50.
                    // A server that sends no length (-1) leaves the percent at 0.
                    progress = contentLength < 0 ? 0 : (int)(total * 100L / contentLength);
                    // The first chunk is always reported. After that, a report goes out only when
                    // the whole percent rises by at least one. For example, 1,000,000 bytes in
                    // full 8192-byte reads is 123 reads but at most 101 reports. With no length,
                    // the percent stays 0 and only the first report is sent.
                    if (firstProgress == 1) {
                        state.status = 5;
                        state.progress = progress;
                        DownloadManager.notifyProgress(DownloadTask.this);
                        firstProgress = 0;
                        int finalProgress = progress;
                        // These main-thread posts only log; the state and listener updates happen
                        // on the download thread.
                        activity.runOnUiThread(() -> {
                            Log.d("XXXD", "download first progress");
                            Log.d("XXXD", "download progress " + finalProgress);

                        });
                    } else if (progress - state.progress >= 1) {
                        state.progress = progress;
                        DownloadManager.notifyProgress(DownloadTask.this);
                        int finalProgress1 = progress;
                        activity.runOnUiThread(() -> Log.d("XXXD", "download progress " + finalProgress1));
                    }
                }
                // flush it
                sink.flush();

                // 6: finalizing
                state.status = 6;
                state.progress = 100;
                DownloadManager.notifyProgress(DownloadTask.this);

                if (ext.equals("mp3")) {
                    // Only mp3 output is tagged, and the state is passed to the tagger.
                    TaggerUtils.tag(activity, outFile, state);
                }

                String[] filesToScan = new String[] {outFile.getAbsolutePath()};

                // Before KitKat, a media-mounted broadcast with the file URI is sent and the task
                // completes at once. From KitKat on, only this path is scanned, and the task
                // completes in the scan callback.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    Uri contentUri = Uri.parse("file://" + filesToScan[0]);
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, contentUri));
                    MediaResolver.logInfo("Media Scanner broadcast sent! " + filesToScan[0]);
                    // 7: completed
                    state.status = 7;
                    state.progress = 100;
                    // file is set only on completion, so a non-null file marks a finished
                    // download.
                    state.file = outFile;
                    DownloadManager.notifyCompleted(DownloadTask.this);
                } else {
                    MediaScannerConnection.scanFile(activity, filesToScan, null, (path, uri) -> {
                        MediaResolver.logInfo("Media Scanner Completed! " + path);
                        state.status = 7;
                        state.progress = 100;
                        state.file = outFile;
                        DownloadManager.notifyCompleted(DownloadTask.this);
                    });
                }
            } else {
                MediaResolver.logError("body is null");
                state.status = -1;
                state.progress = 0;
                DownloadManager.notifyProgress(DownloadTask.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("XXXD", "exception => " + e.getLocalizedMessage());
            state.status = -1;
            state.progress = 0;
            DownloadManager.notifyProgress(DownloadTask.this);
        } finally {
            if (sink != null) {
                okhttp3.internal.Util.closeQuietly(sink);
            }
            if (in != null) {
                okhttp3.internal.Util.closeQuietly(in);
            }
        }
    }
}
