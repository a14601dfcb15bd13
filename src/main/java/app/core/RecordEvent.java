package app.core;

/**
 * A records-changed event.
 */
public class RecordEvent extends DataEvent {
}
