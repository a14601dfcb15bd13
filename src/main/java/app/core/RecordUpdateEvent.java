package app.core;

/**
 * A records-changed event.
 */
public class RecordUpdateEvent extends DataEvent {
}
