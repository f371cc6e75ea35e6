/*
 * Sends events to a named transport backend off the caller's thread. On the executor it looks up
 * the backend, lets the backend transform the payload, then inside the work queue stores the
 * transformed event and schedules an upload for that context. The callback gets null after this
 * work is done, or an exception. An exception is passed when the backend is not registered or any
 * step throws.
 */
package app.transport;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import callback.ResultCallback;

import event.EventPayload;
import event.TransportContext;
import event.TransportLogger;

import backend.BackendRegistry;
import backend.TransportBackend;

import scheduling.JobScheduler;

import store.EventStore;

import sync.WorkQueue;

public class EventScheduler implements EventDispatcher {
  private static final Logger logger = Logger.getLogger(TransportLogger.class.getName());
  private final Executor executor;
  private final BackendRegistry backends;
  private final WorkQueue syncQueue;
  private final JobScheduler jobScheduler;
  private final EventStore eventStore;

   public EventScheduler(
      Executor executor,
      BackendRegistry backends,
      JobScheduler jobScheduler,
      EventStore eventStore,
      WorkQueue syncQueue) {
    this.executor = executor;
    this.backends = backends;
    this.jobScheduler = jobScheduler;
    this.eventStore = eventStore;
    this.syncQueue = syncQueue;
  }

  @Override
  public void dispatch(final TransportContext transportContext,
      final EventPayload eventPayload,
      final ResultCallback callback) {
    // dispatch returns at once; the callback runs on the executor thread.
    executor.execute(() -> {
      try {
        final TransportBackend backend = backends.get(transportContext.getBackendName());
        if (backend == null) {
          String message = String.format("Transport backend '%s' is not registered",
              transportContext.getBackendName());
          logger.warning(message);
          callback.onComplete(new IllegalArgumentException(message));
        } else {
          // The payload is transformed before storing, so the store holds the backend's version
          // and not the caller's.
          final EventPayload modifiedEventPayload = backend.transform(eventPayload);

          // Store the event and schedule its upload inside the queue
          syncQueue.run(() -> {
            eventStore.store(transportContext, modifiedEventPayload);
            // Scheduling comes after storing inside the same queue task, so the job is only
            // scheduled once the event has been handed to the store.
            jobScheduler.schedule(transportContext, 1);
            return null;
          });

          // Success is reported only after syncQueue.run returns without throwing.
          callback.onComplete(null);
        }
      } catch (Exception e) {
        logger.warning("Error scheduling event " + e.getMessage());
        // Exceptions from the lookup, transform, store or scheduling steps all reach the callback
        // here.
        callback.onComplete(e);
      }
    });
  }
}
