// Stand-in for the event bus bundled with the IM UI kit (io.rong.eventbus.EventBus): subscribers'
// public one-argument onEvent / onEventMainThread methods receive each posted event whose type
// they accept; onEventMainThread runs on the main thread.
package io.rong.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {
    private static final EventBus defaultInstance = new EventBus();
    private final List<Object> subscribers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return defaultInstance;
    }

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return subscribers.contains(subscriber);
    }

    public void post(final Object event) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers);
        }
        for (final Object subscriber : targets) {
            for (final Method method : subscriber.getClass().getMethods()) {
                if (method.getParameterTypes().length != 1 || !method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                // Only onEvent and onEventMainThread are matched here; the kit's EventBus, like
                // greenrobot EventBus 2, also delivers to onEventBackgroundThread and onEventAsync
                // on background threads.
                if ("onEvent".equals(method.getName())) {
                    invoke(subscriber, method, event);
                } else if ("onEventMainThread".equals(method.getName())) {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        invoke(subscriber, method, event);
                    } else {
                        mainHandler.post(() -> invoke(subscriber, method, event));
                    }
                }
            }
        }
    }

    private void invoke(Object subscriber, Method method, Object event) {
        if (!isRegistered(subscriber)) {
            return;
        }
        try {
            method.invoke(subscriber, event);
        } catch (Exception e) {
            throw new RuntimeException("event handler failed: " + method, e);
        }
    }
}
