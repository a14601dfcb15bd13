package app.core;

/**
 * "Records changed": list screens reload when they receive one.
 */
public class DataEvent {
}
