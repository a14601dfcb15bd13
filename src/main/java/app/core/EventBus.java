/*
 * Keeps one list of subscribers and hands every posted object to each of them, in registration
 * order, on the main thread.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One bus for the whole app. Every post is delivered to the registered subscribers on the main
 * thread.
 */
public class EventBus {

    public interface Subscriber {
        void onEvent(Object event);
    }

    private static final EventBus INSTANCE = new EventBus();

    /**
     * Copy-on-write, so registering or unregistering from any thread can't disturb a delivery loop
     * in progress.
     */
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    private EventBus() {
    }

    public static EventBus getDefault() {
        return INSTANCE;
    }

    public void register(Subscriber subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        // Queued even when called on the main thread, so post returns first; subscribers
        // registered when the runnable runs get the event.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Subscriber subscriber : subscribers) {
                    subscriber.onEvent(event);
                }
            }
        });
    }
}
