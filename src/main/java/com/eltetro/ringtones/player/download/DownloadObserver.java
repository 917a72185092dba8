package com.eltetro.ringtones.player.download;

/**
 * Progress of resolving and downloading one item.
 */
public interface DownloadObserver {

    interface ProgressCallback {
        /**
         * step is 0 to 4 (4 done) or negative on failure; percent is 0 to 100.
         */
        void onProgress(int step, int percent);
    }
}
