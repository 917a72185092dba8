/*
 * Keeps one process-wide list of download tasks and a single listener that hears about them. Every
 * static method works on one eagerly built instance. enqueue builds a DownloadTask that starts at
 * once and hands that instance to it. The task later calls notifyProgress, notifyCompleted and
 * removeTask back on that instance. Events reach only the listener that was set last.
 */
package com.eltetro.ringtones.download;

import android.app.Activity;

import com.eltetro.ringtones.AppConfig;
import com.eltetro.ringtones.player.MainActivity;
import com.eltetro.ringtones.util.PermissionUtils;

import java.util.ArrayList;

public class DownloadManager {
    private static DownloadManager instance = new DownloadManager();

    /**
     * Newest task comes first, since enqueue inserts at index 0, and publishAll reports the tasks
     * in this order.
     */
    private ArrayList<DownloadTask> tasks = new ArrayList<>();
    private Listener listener;

    /**
     * The listener is told once for each task with a matching id, but only the last match is
     * removed. The task's own work is not stopped here.
     */
    public static void remove(int id) {
        int remove = -1;
        for (int i = 0; i < instance.tasks.size(); i++) {
            DownloadTask task = instance.tasks.get(i);
            if (id == task.getState().getId()) {
                if (instance.listener != null) {
                    instance.listener.onCancelled(task.getState());
                }
                remove = i;
            }
        }
        if (remove >= 0) {
            instance.tasks.remove(remove);
        }
    }

    public static void enqueue(DownloadState downloadState, Activity activity) {
        // check permission
        if (PermissionUtils.checkPermission(activity, 1)) {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).onDownloadStarted();
            }
            // The task begins resolving inside its constructor, so work has already started before
            // onAdded fires.
            instance.tasks.add(0, new DownloadTask(activity, downloadState, instance, activity));
            if (instance.listener != null) {
                instance.listener.onAdded(downloadState);
            }
        } else {
            // Without the permission nothing is queued; the state is only kept in the app config's
            // session field.
            AppConfig.getInstance().session = downloadState;
        }

    }

    public interface Listener {
        void onAdded(DownloadState downloadState);
        void onProgress(DownloadState downloadState);
        void onCompleted(DownloadState downloadState);
        void onCancelled(DownloadState downloadState);
        void onListChanged(ArrayList<DownloadState> downloads);
    }

    public static void setListener(Listener listener) {
        instance.listener = listener;
    }

    public static void clearListener(Listener listener) {
        instance.listener = null;
    }

    public static void notifyProgress(DownloadTask task) {
        if (instance.listener != null) {
            instance.listener.onProgress(task.getState());
        }
    }

    public static void cancelById(int id) {
        for (DownloadTask task : instance.tasks) {
            if (id == task.getState().getId()) {
                task.cancel();
                if (instance.listener != null) {
                    instance.listener.onCancelled(task.getState());
                }
                // cancel removes this task, through removeTask, from the very list being iterated.
                // The loop must stop here, or its next step would throw
                // ConcurrentModificationException.
                break;
            }
        }
    }

    public static void publishAll() {
        if (instance.listener != null) {
            ArrayList<DownloadState> all = new ArrayList<>();
            for (int i = 0; i < instance.tasks.size(); i++) {
                all.add(instance.tasks.get(i).getState());
            }
            instance.listener.onListChanged(all);
        }
    }

    public static void notifyCompleted(DownloadTask task) {
        if (instance.listener != null) {
            instance.listener.onCompleted(task.getState());
        }
    }

    /**
     * Removes the first task with this id and does nothing if none matches. DownloadTask.dispose
     * calls this.
     */
    public void removeTask(int id) {
        DownloadTask found = null;
        for (DownloadTask task : tasks) {
            if (task.getState().getId() == id) {
                found = task;
                break;
            }
        }
        if (found != null) {
            tasks.remove(found);
        }
    }
}
