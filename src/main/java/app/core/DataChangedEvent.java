package app.core;

/**
 * A records-changed event.
 */
public class DataChangedEvent extends DataEvent {
}
