/*
 * Wraps MediaResolver.onStreamsResolved as an RxJava Function that holds a shared counter, a
 * source type, a done flag and the request being resolved. When applied, it casts its input to
 * MediaRequest, so other input throws ClassCastException. It then gives the handler the four held
 * values plus that resolved request, and returns the resolved request as it came in.
 */
package com.eltetro.ringtones.resolve;

import com.eltetro.ringtones.media.MediaRequest;
import com.eltetro.ringtones.media.SourceType;

import io.reactivex.functions.Function;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

// Hands a resolved request to MediaResolver and passes it on unchanged.
public final class ProgressCallback implements Function {
   private final AtomicInteger counter;
   private final SourceType mediaType;
   private final AtomicBoolean done;
   private final MediaRequest manager;

   public ProgressCallback(AtomicInteger counter, SourceType mediaType, AtomicBoolean done, MediaRequest manager) {
      this.counter = counter;
      this.mediaType = mediaType;
      this.done = done;
      this.manager = manager;
   }

   @Override
   public final Object apply(Object value) {
      AtomicInteger counter = this.counter;
      SourceType mediaType = this.mediaType;
      AtomicBoolean done = this.done;
      MediaRequest manager = this.manager;
      MediaRequest result = (MediaRequest) value;
      MediaResolver.onStreamsResolved(counter, mediaType, done, manager, result);
      return result;
   }
}
