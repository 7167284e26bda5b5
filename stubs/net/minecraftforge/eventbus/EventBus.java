// Stand-in for Forge's EventBus: only what this mod calls.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * A real bus: listeners sorted by priority (registration order within one priority), dispatch by
 * event type (a listener of a superclass hears subclasses), cancelled events skipped unless the
 * listener receives cancelled ones.
 */
public class EventBus implements IEventBus {
    private static final class Listener {
        final EventPriority priority;
        final boolean receiveCanceled;
        final Class<?> type;            // null: plain Consumer, type found by trial
        final Consumer<Event> call;
        final Map<Class<?>, Boolean> accepts = new ConcurrentHashMap<>();

        Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call) {
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.type = type;
            this.call = call;
        }
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        List<Method> found = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.isAnnotationPresent(SubscribeEvent.class)) continue;
                if (Modifier.isStatic(m.getModifiers()) != statics) continue;
                if (found.stream().anyMatch(f -> f.getName().equals(m.getName())
                        && java.util.Arrays.equals(f.getParameterTypes(), m.getParameterTypes()))) continue;
                found.add(m);
            }
            if (statics) break;
        }
        for (Method m : found) {
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0]))
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take exactly one Event");
            m.setAccessible(true);
            SubscribeEvent ann = m.getAnnotation(SubscribeEvent.class);
            Object receiver = statics ? null : target;
            add(new Listener(ann.priority(), ann.receiveCanceled(), params[0], e -> invoke(m, receiver, e)));
        }
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // Forge works out the event type from the lambda's generic signature when the listener is
        // added. This stub leaves the type null and learns it for each event class by calling the
        // listener and catching the ClassCastException. So an untyped listener's first call for
        // each event class is also its type test.
        add(new Listener(EventPriority.NORMAL, false, null, e -> ((Consumer<Event>) consumer).accept(e)));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(priority, receiveCanceled, eventType, e -> ((Consumer<Event>) consumer).accept(e)));
    }

    private synchronized void add(Listener l) {
        int i = listeners.size();
        while (i > 0 && listeners.get(i - 1).priority.ordinal() > l.priority.ordinal()) i--;
        listeners.add(i, l);
    }

    @Override
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (this) { snapshot = new ArrayList<>(listeners); }
        for (Listener l : snapshot) {
            if (event.isCanceled() && !l.receiveCanceled) continue;
            if (l.type != null) {
                if (l.type.isInstance(event)) l.call.accept(event);
                continue;
            }
            Boolean known = l.accepts.get(event.getClass());
            if (known == Boolean.FALSE) continue;
            if (known == Boolean.TRUE) { l.call.accept(event); continue; }
            try {
                l.call.accept(event);
                l.accepts.put(event.getClass(), Boolean.TRUE);
            } catch (ClassCastException ex) {
                if (!castAtLambdaEntry(ex)) throw ex;
                l.accepts.put(event.getClass(), Boolean.FALSE);
            }
        }
        return event.isCanceled();
    }

    /** True when the cast that failed is the lambda's own parameter cast (it takes another event type). */
    private static boolean castAtLambdaEntry(ClassCastException ex) {
        StackTraceElement[] st = ex.getStackTrace();
        if (st.length == 0) return true;
        String top = st[0].getClassName();
        // Lambda proxy frames are hidden by default, so the top frame is then this bus itself.
        return top.contains("$$Lambda") || top.equals(EventBus.class.getName());
    }
}
