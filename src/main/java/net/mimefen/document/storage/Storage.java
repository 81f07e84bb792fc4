/*
 * A storage is a health probe that can shut down and names its provider. By default it has no
 * event manager support, and setting one does nothing.
 */
package net.mimefen.document.storage;

import net.mimefen.health.probe.HealthProbe;
import net.mimefen.session.events.EventManager;

import org.jetbrains.annotations.NotNull;

public interface Storage extends HealthProbe {

    void shutdown(boolean force);

    @NotNull
    String getProviderName();

    default boolean isEventManagerSupported() {
        return false;
    }

    default void setEventManager(EventManager eventManager) {
    }
}
