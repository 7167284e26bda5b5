// Stand-in for Forge's FMLJavaModLoadingContext: only what this mod calls.
package net.minecraftforge.fml.javafmlmod;

import java.lang.reflect.Constructor;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();

    /** The single mod bus (registry, config, setup and other lifecycle events). */
    private final IEventBus modEventBus = new EventBus();

    public static FMLJavaModLoadingContext get() { return INSTANCE; }

    /**
     * Every mod gets this same bus, while Forge gives each mod its own.
     */
    public IEventBus getModEventBus() { return modEventBus; }

    // host: constructs a @Mod class as FML does, with its mod id active (for registerConfig).
    public static Object constructMod(Class<?> modClass) {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(modClass + " is not annotated with @Mod");
        Object[] out = new Object[1];
        ModLoadingContext.withActiveMod(mod.value(), () -> {
            try {
                Constructor<?> c = modClass.getDeclaredConstructor();
                c.setAccessible(true);
                out[0] = c.newInstance();
            } catch (java.lang.reflect.InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException re) throw re;
                if (cause instanceof Error err) throw err;
                throw new RuntimeException(cause);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        return out[0];
    }
}
