/*
 * Kinds of media source; MediaRequest.resolveStreams handles FILE and AUDIO_STREAM in their own
 * ways and treats all the others alike.
 */
package com.eltetro.ringtones.media;

public enum SourceType {
    NONE,
    VIDEO_STREAM,
    AUDIO_STREAM,
    LIVE_STREAM,
    AUDIO_LIVE_STREAM,
    FILE,
}
