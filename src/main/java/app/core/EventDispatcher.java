package app.core;

/**
 * Second name of EventBus.
 */
public class EventDispatcher extends EventBus {
}
