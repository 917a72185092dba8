/*
 * Holds the mutable record of one download: its request, a status code, a percent, the saved file
 * and an id used to find its task.
 */
package com.eltetro.ringtones.download;

import com.eltetro.ringtones.media.MediaRequest;

import java.io.File;
import java.io.Serializable;

public class DownloadState implements Serializable {

    private static int nextId = 1;

    public MediaRequest request;
    public int status = 0;
    public int progress = 0;
    public File file = null;
    /**
     * Field initializers run before the constructor body. So the first state gets id 1, the next
     * gets 5, then 9.
     */
    private int id = nextId;

    public DownloadState(MediaRequest request) {
        // ids are handed out in steps of four
        nextId = id + 4;
        this.request = request;
    }

    public int getId(){
        return id;
    }
}
