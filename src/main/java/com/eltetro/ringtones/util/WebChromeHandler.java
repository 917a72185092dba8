/*
 * WebChromeClient for DownloadWebView that logs console messages and page progress and answers
 * popup requests. For each popup, onCreateWindow creates a child WebView, hands it back through
 * the WebViewTransport message, and gives it a WindowViewClient and a download listener. That
 * listener reports through the parent view's shared state: resourceWaiting, cancelTimeouts,
 * callback and finishDownload. config is the same object the parent's own listener uses.
 */
package com.eltetro.ringtones.util;

import android.os.Message;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.eltetro.ringtones.media.ExtractorConfig;

class WebChromeHandler extends WebChromeClient {
    final DownloadWebView downloadWebView;
    final ExtractorConfig config;

    WebChromeHandler(DownloadWebView downloadWebView, ExtractorConfig config) {
        this.downloadWebView = downloadWebView;
        this.config = config;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Page console output is logged at error level, with the line and source of each message.
        Log.e("IWEBVIEW", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
        return super.onConsoleMessage(consoleMessage);
    }

    /**
     * Each popup gets a fresh WebView with JavaScript and multiple windows enabled, so it can open
     * further popups too.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        downloadWebView.log("onCreateWindow");
        WebView newWebView = new WebView(downloadWebView.getContext());

        WebSettings webSettings = newWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportMultipleWindows(true);

        // The popup is added as a child view of the requesting WebView.
        view.addView(newWebView);
        // resultMsg.obj carries the transport. Setting the new view and sending the message is
        // what loads the page's window.open target into newWebView.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        newWebView.setWebViewClient(new WindowViewClient(this));
        newWebView.setDownloadListener(((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            downloadWebView.log("window.download, download listener activated");
            // Here the mime check runs inline in the listener, blocking it until the server
            // answers.
            if (config.checkMimeType) {
                downloadWebView.log("window.download, checking mime type...");
                boolean mimeAccepted = downloadWebView.isMimeAccepted(config, url);
                if (mimeAccepted) {
                    downloadWebView.log("window.download, mime type success...");
                    // A download from a popup counts only if no path has already reported a URL.
                    if (!downloadWebView.resourceWaiting) {
                        downloadWebView.log("window.download, finishing...");
                        downloadWebView.log("window.download waitingForResource");
                        downloadWebView.resourceWaiting = true;
                        downloadWebView.cancelTimeouts();
                        downloadWebView.callback.onResourceFound(url, downloadWebView);
                    } else {
                        downloadWebView.log("window.download, already waiting for resource...");
                    }
                } else {
                    downloadWebView.log("window.download, mime type failed...");
                    // A rejected mime type ends the whole attempt through the parent view.
                    downloadWebView.finishDownload("Mime type failed.");
                }
            } else {
                downloadWebView.log("window.download, not checking mime type...");
                if (!downloadWebView.resourceWaiting) {
                    downloadWebView.log("window.download, finishing...");
                    downloadWebView.resourceWaiting = true;
                    downloadWebView.log("window.download waitingForResource");
                    downloadWebView.cancelTimeouts();
                    downloadWebView.callback.onResourceFound(url, downloadWebView);
                } else {
                    downloadWebView.log("window.download, already waiting for resource...");
                }
            }
        }));
        // Returning true tells the WebView that a window was created for the request.
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Progress is only logged. It is not forwarded to callback.onProgress.
        downloadWebView.log("onProgressChanged: %" + newProgress + " | " + view.getUrl());
    }
}
