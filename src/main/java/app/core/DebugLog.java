package app.core;

/**
 * Second name of AppLog.
 */
public class DebugLog extends AppLog {
}
