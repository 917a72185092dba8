/*
 * Loads an extractor page for one video id and waits for it to yield a download URL, which goes to
 * the caller through DownloadCallback. startDownload sets up the view, its clients and the JSIAPP
 * bridge, loads the config URL with the id filled in, and arms a page timeout. After the first
 * page finish it runs the config script and calls window.download with the id. A URL can come from
 * four places: the script calling JSIAPP.finish, this view's download listener, or a popup
 * window's download listener or navigation (WebChromeHandler, WindowViewClient). These paths share
 * resourceWaiting, the two timeout tasks on handler, and callback, so setCallback must be called
 * before startDownload.
 */
package com.eltetro.ringtones.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltetro.ringtones.R;
import com.eltetro.ringtones.media.ExtractorConfig;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadWebView extends WebView {

    /**
     * Becomes true once a download URL has been handed to the callback. After that the page
     * timeout and host-lookup errors stay silent, and the listener and window paths skip any
     * further URL.
     */
    boolean resourceWaiting = false;
    /**
     * Makes sure the config script runs only on the first onPageFinished, even if redirects finish
     * more pages.
     */
    boolean jsEvaluated = false;
    /**
     * Set by startDownload, then put into the config URL and passed to window.download.
     */
    public String videoId;

    /**
     * Posted config.timeout ms after loadUrl and removed by onPageFinished. So it reports an error
     * only when the page never finishes and no URL has been found.
     */
    Runnable pageTimeoutTask = () -> {
        if (!resourceWaiting) {
            this.callback.onError("Page load timeout.", DownloadWebView.this);
        }
    };
    /**
     * Posted by JsBridge.finish with a null URL. It reports an error unless some path finds a URL
     * first and cancelTimeouts removes it.
     */
    Runnable resourceTimeoutTask = () -> this.callback.onError("Resource timeout.", DownloadWebView.this);

    /**
     * The no-argument Handler uses the Looper of the thread that builds this view, so both timeout
     * tasks run on that thread.
     */
    Handler handler = new Handler();

    /**
     * Every reporting path calls into this field. Only JsBridge checks it for null, so it has to
     * be set before startDownload.
     */
    DownloadCallback callback;

    /**
     * True when config.opens is "window", ignoring case and surrounding spaces. Only then does
     * WindowViewClient capture popup navigations as download URLs.
     */
    boolean openInWindow = false;

    public interface DownloadCallback {
        /**
         * On download url found callback.
         *
         * @param url    url to download.
         * @param webView webview.
         */
        void onResourceFound(String url, DownloadWebView webView);

        /**
         * On error callback.
         *
         * @param msg    error message.
         * @param webView webview.
         */
        void onError(String msg, DownloadWebView webView);

        /**
         * Receives the number that the page script passes to JSIAPP.progress, unchanged.
         */
        void onProgress(int progress, DownloadWebView webView);
    }

    public DownloadWebView(Context context) {
        super(context);
    }


    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Ends the attempt with msg as an error. The body is posted to the view's thread, so the JS
     * bridge thread and the mime-check worker thread can both call it. Removing JSIAPP afterwards
     * stops the page from reporting again.
     */
    final void finishDownload(String msg) {
        post(() -> {
            cancelTimeouts();
            callback.onError(msg, DownloadWebView.this);
            removeJavascriptInterface("JSIAPP");
        });
    }


    /**
     * Removing a task that was never posted does nothing, so every result path can call this
     * without tracking which timeout is armed.
     */
    final void cancelTimeouts() {
        handler.removeCallbacks(pageTimeoutTask);
        handler.removeCallbacks(resourceTimeoutTask);
    }

    /**
     * evaluateJavascript needs API 19. Older versions run the script as a javascript: URL load
     * instead.
     */
    private void runJavascript(String js) {
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript(js, null);
        } else {
            loadUrl("javascript:" + js);
        }
    }


    /**
     * All of this view's helpers, including WebChromeHandler and WindowViewClient, log under one
     * tag.
     */
    final void log(String msg) {
        Log.d("DownloadWebview", msg);
    }

    /**
     * Returns this so it can be chained straight into startDownload.
     */
    public DownloadWebView setCallback(DownloadCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Checks whether the Content-Type of the url is one of the allowed mime types of the config.
     *
     * @param downloadUrl url to check
     * @return true if the mime type is allowed
     */

    final boolean isMimeAccepted(ExtractorConfig config, String downloadUrl) {
        // Lifts StrictMode's thread policy on the calling thread, so the blocking request below is
        // allowed even from a WebView callback on the UI thread, which is how the popup paths call
        // it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try {
            URL url = new URL(downloadUrl);
            URLConnection connection = url.openConnection();

            // Asking for a header makes the connection send the request, so the network round trip
            // happens here.
            String contentType = connection.getHeaderField("Content-Type");
            // Only the header is needed, so the connection is released at once.
            if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();

            // Compares the whole header value, ignoring case. "audio/mpeg" matches an allowed
            // "AUDIO/MPEG", but "audio/mpeg; charset=x" matches nothing. A null header matches no
            // entry.
            for (String mime : config.allowed) {
                log("checking mime is: " + contentType + " - comparing with: " + mime + " url: " + downloadUrl);
                if (mime.equalsIgnoreCase(contentType)) {
                    log("got mime is: " + contentType + " - comparing with: " + mime + " url: " + downloadUrl);
                    return true;
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached when no entry matches, the URL is malformed, or the request fails.
        return false;
    }

    /**
     * Configures this view, installs the bridge and both clients, starts the load and returns
     * this. All listeners keep a reference to config.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public DownloadWebView startDownload(ExtractorConfig config, String videoId) {
        // Every literal ${ID} in config.url is replaced, so "page?v=${ID}" with id "abc" becomes
        // "page?v=abc".
        log("download: " + config.name + " | " + config.url.replace("${ID}", videoId));
        this.videoId = videoId;
        openInWindow = config.opens.trim().equalsIgnoreCase("window");

        // JavaScript has to be on both for config.js and for the JSIAPP bridge calls.
        getSettings().setJavaScriptEnabled(true);
        // Allowing multiple windows, together with automatic window opening further down, sends
        // the page's window.open calls to WebChromeHandler.onCreateWindow.
        getSettings().setSupportMultipleWindows(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setDisplayZoomControls(false);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setSupportZoom(true);
        setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        getSettings().setBuiltInZoomControls(false);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setDomStorageEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setSavePassword(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setEnableSmoothTransition(true);
        getSettings().setPluginState(WebSettings.PluginState.ON);
        getSettings().setSaveFormData(true);
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        setScrollbarFadingEnabled(true);

        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // The name must match the one finishDownload removes and the one the page script calls.
        addJavascriptInterface(new JsBridge(), "JSIAPP");

        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                log("onPageFinished: " + url);
                // Once the page has finished, only the resource timeout or a found URL can end the
                // attempt.
                handler.removeCallbacks(pageTimeoutTask);
                if (config.js != null && !jsEvaluated) {
                    log("evaluating js...");
                    // The config script runs before the call to window.download below, so that
                    // function has to exist by the time the script has run.
                    runJavascript(config.js);
                    // the id is passed as a quoted JS string literal
                    runJavascript("window.download(" + JSONObject.quote(DownloadWebView.this.videoId) + ")");
                    jsEvaluated = true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                log("onPageStarted: " + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                log("onReceivedError: " + errorCode + " | " + description + " | " + failingUrl);
                // Only a host-lookup failure ends the attempt, and only before a URL is found. All
                // other errors are just logged.
                if (errorCode == ERROR_HOST_LOOKUP && !resourceWaiting) {
                    finishDownload("Page load error.");
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (errorResponse != null) {
                    if (errorResponse.getData() != null)
                        log("error => [http]" + errorResponse.getData().toString());
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                log("error => [ssl]" + error.getUrl());
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // WebResourceError.getErrorCode and getDescription need API 23. Older versions log
                // the object's string form instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    log("error => [error2][" + error.getErrorCode() + "] " + error.getDescription());
                } else {
                    log("error => [error2] " + error.toString());
                }
            }
        });

        getSettings().setSupportMultipleWindows(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        setWebChromeClient(new WebChromeHandler(this, config));

        // Fires when the main page starts a download. The URL it gets is the candidate result.
        setDownloadListener(((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            log("main.download, download listener activated");
            if (config.checkMimeType) {
                log("main.download, checking mime type...");
                // The check asks the server, so it runs off the UI thread.
                new Thread(() -> {
                // On this worker thread, onResourceFound is called from the worker itself, not
                // from the UI thread.
                boolean mimeAccepted = isMimeAccepted(config, url);
                if (mimeAccepted) {
                    log("main.download, mime type success...");
                    // The first accepted URL wins. Later downloads are only logged.
                    if (!resourceWaiting) {
                        log("main.download, finishing...");
                        log("main.download waitingForResource");
                        resourceWaiting = true;
                        cancelTimeouts();
                        callback.onResourceFound(url, DownloadWebView.this);
                    } else {
                        log("main.download, already waiting for resource...");
                    }
                } else {
                    log("main.download, mime type failed...");
                    // A rejected mime type ends the whole attempt, not just this one URL.
                    finishDownload("Mime type failed.");
                }
                }).start();
            } else {
                log("main.download, not checking mime type...");
                // Without a mime check, the URL is reported right away on the listener's own
                // thread.
                if (!resourceWaiting) {
                    log("main.download, finishing...");
                    resourceWaiting = true;
                    log("main.download waitingForResource");
                    cancelTimeouts();
                    callback.onResourceFound(url, DownloadWebView.this);
                } else {
                    log("main.download, already waiting for resource...");
                }
            }
        }));

        // The page timeout is armed only when config.timeout is positive. Zero or negative means
        // the page may take as long as it needs.
        loadUrl(config.url.replace("${ID}", videoId));
        if (config.timeout > 0) {
            handler.postDelayed(pageTimeoutTask, (long) config.timeout);
        }
        return DownloadWebView.this;
    }


    // capture results here
    private class JsBridge {

        /**
         * Reports the download url found by the page script.
         * @param downloadUrl      download url, null if waiting for download.
         * @param waitingTime time in milliseconds to wait for the resource when no url is given.
         */
        @JavascriptInterface
        public void finish(String downloadUrl, int waitingTime) {
            // Bridge methods run on a WebView background thread. The timeout is therefore posted
            // through handler, and finishDownload posts its work back.
            if (callback != null) {
                // A non-null URL is reported directly, without checking resourceWaiting as the
                // listener paths do.
                if (downloadUrl != null) {
                    log("JavascriptInterface@finish waitingForResource");
                    resourceWaiting = true;
                    cancelTimeouts();
                    callback.onResourceFound(downloadUrl, DownloadWebView.this);
                } else {
                    // With no URL, the page gets waitingTime ms for another path to find one.
                    // finish(null, 5000) ends in "Resource timeout." after 5 s unless
                    // cancelTimeouts runs first.
                    handler.postDelayed(resourceTimeoutTask, waitingTime);
                }
            }
        }

        @JavascriptInterface
        public void error(String msg) {
            // Goes through finishDownload, so the timeouts are cleared and the bridge is removed.
            finishDownload(msg);
        }

        @JavascriptInterface
        public void progress(int progress) {
            if (callback != null) {
                // Passed to the caller as is. This view does not scale or check the value.
                callback.onProgress(progress, DownloadWebView.this);
            }
        }
    }

}
