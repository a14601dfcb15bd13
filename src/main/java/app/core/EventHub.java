package app.core;

/**
 * Second name of EventBus.
 */
public class EventHub extends EventBus {
}
