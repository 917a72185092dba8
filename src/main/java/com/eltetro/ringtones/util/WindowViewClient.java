/*
 * WebViewClient for popup windows that, when openInWindow is set, treats a popup's navigation URL
 * as a download URL. It checks the mime type first if config asks for it. The first URL accepted
 * is reported through the parent DownloadWebView, and returning true keeps the popup from loading
 * it. Every other case returns false, and the popup loads the URL normally.
 */
package com.eltetro.ringtones.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WindowViewClient extends WebViewClient {
    final WebChromeHandler webChromeHandler;

    WindowViewClient(WebChromeHandler webChromeHandler) {
        this.webChromeHandler = webChromeHandler;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        webChromeHandler.downloadWebView.log("onCreateWindow@shouldOverrideUrlLoading: " + url);
        // When opens is not "window", popups browse normally and only their download listener can
        // report a URL.
        if (webChromeHandler.downloadWebView.openInWindow) {

            if (webChromeHandler.config.checkMimeType) {
                webChromeHandler.downloadWebView.log("window.url, checking mime type...");
                // The server check blocks the calling thread, which is why isMimeAccepted relaxes
                // the StrictMode thread policy.
                boolean mimeAccepted = webChromeHandler.downloadWebView.isMimeAccepted(webChromeHandler.config, url);
                if (mimeAccepted) {
                    webChromeHandler.downloadWebView.log("window.url, mime type success...");
                    if (!webChromeHandler.downloadWebView.resourceWaiting) {
                        webChromeHandler.downloadWebView.log("window.url, finishing...");
                        webChromeHandler.downloadWebView.resourceWaiting = true;
                        webChromeHandler.downloadWebView.log("window.url waitingForResource");
                        webChromeHandler.downloadWebView.cancelTimeouts();
                        webChromeHandler.downloadWebView.callback.onResourceFound(url, webChromeHandler.downloadWebView);
                        // The URL now belongs to the callback, so the popup does not load it.
                        return true;
                    } else {
                        // After a URL has been reported, later navigations fall through and load
                        // in the popup.
                        webChromeHandler.downloadWebView.log("main.url, already waiting for resource...");
                    }
                } else {
                    webChromeHandler.downloadWebView.log("main.url, mime type failed...");
                    // A rejected mime type ends the whole attempt, and the popup still loads the
                    // URL because the method returns false.
                    webChromeHandler.downloadWebView.finishDownload("Mime type failed.");
                }
            } else {
                webChromeHandler.downloadWebView.log("window.url, not checking mime type...");
                if (!webChromeHandler.downloadWebView.resourceWaiting) {
                    webChromeHandler.downloadWebView.log("window.url, finishing...");
                    webChromeHandler.downloadWebView.resourceWaiting = true;
                    webChromeHandler.downloadWebView.log("window.url waitingForResource");
                    webChromeHandler.downloadWebView.cancelTimeouts();
                    webChromeHandler.downloadWebView.callback.onResourceFound(url, webChromeHandler.downloadWebView);
                    return true;
                } else {
                    webChromeHandler.downloadWebView.log("window.url, already waiting for resource...");
                }
            }
        }
        return false;
    }
}
