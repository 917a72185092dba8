/*
 * Resumes a deferred download: run hands the saved session and the activity straight to
 * DownloadManager.enqueue.
 */
package com.eltetro.ringtones.actions;

import android.app.Activity;

import com.eltetro.ringtones.download.DownloadManager;
import com.eltetro.ringtones.download.DownloadState;

/**
 * Runs what waited for a permission.
 */
public class PendingActions {
    public static void run(DownloadState session, Activity activity) {
        DownloadManager.enqueue(session, activity);
    }
}
