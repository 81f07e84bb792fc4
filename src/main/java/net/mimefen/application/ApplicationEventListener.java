package net.mimefen.application;

import org.jetbrains.annotations.NotNull;

/**
 * Listener to get notified regarding server node status changes.
 */
public interface ApplicationEventListener {

  /**
   * Enum with available event types.
   */
  enum Event {
    /**
     * SHUTDOWN is the only event type, so onEvent never receives anything else.
     */
    SHUTDOWN
  }

  /**
   * Handle a server node status event.
   *
   * @param event the event to handle
   */
  void onEvent(@NotNull Event event);

}
