package app.core;

/**
 * A records-changed event.
 */
public class RecordsChangedEvent extends DataEvent {
}
