// Stand-in for Fabric API's Event: a plain host stand-in, not the real Fabric API.
package net.fabricmc.fabric.api.event;

/**
 * Listeners of one callback type. invoker() is one instance of the callback that calls every
 * registered listener in registration order.
 */
public abstract class Event<T> {
    protected volatile T invoker;

    public final T invoker() {
        return invoker;
    }

    public abstract void register(T listener);
}
