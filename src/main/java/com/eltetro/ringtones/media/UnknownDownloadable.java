/*
 * Downloadable with no fields or methods of its own.
 */
package com.eltetro.ringtones.media;

public class UnknownDownloadable implements Downloadable {
}
