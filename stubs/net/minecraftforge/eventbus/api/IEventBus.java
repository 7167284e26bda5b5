// Stand-in for Forge's IEventBus: only what this mod calls.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods; an instance its instance methods. */
    void register(Object target);

    /** The event type is found on the first matching post (see EventBus). */
    <T extends Event> void addListener(Consumer<T> consumer);

    /** Typed listener with priority; used by DeferredRegister and the host. */
    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);

    /** Dispatches to every matching listener; true when the event ended up cancelled. */
    boolean post(Event event);
}
