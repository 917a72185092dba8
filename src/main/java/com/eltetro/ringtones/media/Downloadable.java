/*
 * Marker type with no methods, implemented by the null, text and unknown downloadables.
 */
package com.eltetro.ringtones.media;

public interface Downloadable {
}
