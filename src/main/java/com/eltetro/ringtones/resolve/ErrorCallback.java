/*
 * Wraps MediaResolver.onResolveStreamsError as an RxJava Function that carries a cancel flag, a
 * progress callback and the request being resolved. The input is cast to Throwable, so it fits
 * only an operator that hands it an error. The request it returns takes the error's place as the
 * stream's next value.
 */
package com.eltetro.ringtones.resolve;

import com.eltetro.ringtones.media.MediaRequest;
import com.eltetro.ringtones.player.download.DownloadObserver;

import io.reactivex.functions.Function;

import java.util.concurrent.atomic.AtomicBoolean;

// Hands a resolve error to MediaResolver and passes the request on.
public final class ErrorCallback implements Function {
   private final AtomicBoolean cancelled;
   private final DownloadObserver.ProgressCallback listener;
   private final MediaRequest manager;

   public ErrorCallback(AtomicBoolean cancelled, DownloadObserver.ProgressCallback listener, MediaRequest manager) {
      this.cancelled = cancelled;
      this.listener = listener;
      this.manager = manager;
   }

   @Override
   public final Object apply(Object error) {
      AtomicBoolean cancelled = this.cancelled;
      DownloadObserver.ProgressCallback listener = this.listener;
      MediaRequest manager = this.manager;
      MediaResolver.onResolveStreamsError(cancelled, listener, manager, (Throwable) error);
      return manager;
   }
}
