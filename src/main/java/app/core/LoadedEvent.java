package app.core;

/**
 * Posted when a record list has loaded empty. Not a DataEvent.
 */
public class LoadedEvent {
}
