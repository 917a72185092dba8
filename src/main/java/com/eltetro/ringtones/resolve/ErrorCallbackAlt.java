/*
 * Has the same shape as ErrorCallback, but routes the error to
 * MediaResolver.onResolveStreamsFastError instead. It holds a cancel flag, a progress callback and
 * the request, and casts its input to Throwable, so any other input throws ClassCastException. The
 * held request is returned to stand in for the error.
 */
package com.eltetro.ringtones.resolve;

import com.eltetro.ringtones.media.MediaRequest;
import com.eltetro.ringtones.player.download.DownloadObserver;

import io.reactivex.functions.Function;

import java.util.concurrent.atomic.AtomicBoolean;

// Hands a resolve error to MediaResolver and passes the request on.
public final class ErrorCallbackAlt implements Function {
   private final AtomicBoolean cancelled;
   private final DownloadObserver.ProgressCallback listener;
   private final MediaRequest manager;

   public ErrorCallbackAlt(AtomicBoolean cancelled, DownloadObserver.ProgressCallback listener, MediaRequest manager) {
      this.cancelled = cancelled;
      this.listener = listener;
      this.manager = manager;
   }

   @Override
   public final Object apply(Object error) {
      AtomicBoolean cancelled = this.cancelled;
      DownloadObserver.ProgressCallback listener = this.listener;
      MediaRequest manager = this.manager;
      MediaResolver.onResolveStreamsFastError(cancelled, listener, manager, (Throwable) error);
      return manager;
   }
}
