// Stand-in for Epic Fight's AnimationManager: only what this mod calls.
package yesman.epicfight.api.animation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.animation.types.StaticAnimation;

public class AnimationManager {
    // Every animation built so far, by registry name.
    private static final Map<ResourceLocation, AnimationAccessor<?>> ANIMATIONS = new LinkedHashMap<>();

    /** Handle to one registered animation. */
    public interface AnimationAccessor<A extends StaticAnimation> extends Supplier<A> {
        @Override
        A get();

        ResourceLocation registryName();
    }

    private static final class Accessor<A extends StaticAnimation> implements AnimationAccessor<A> {
        private final ResourceLocation id;
        private A animation;

        private Accessor(ResourceLocation id) {
            this.id = id;
        }

        @Override
        public A get() {
            return animation;
        }

        @Override
        public ResourceLocation registryName() {
            return id;
        }

        @Override
        public String toString() {
            return id.toString();
        }
    }

    /** Builds the animations of one namespace. */
    public static class AnimationBuilder {
        private final String namespace;

        public AnimationBuilder(String namespace) {
            this.namespace = namespace;
        }

        /** Registers `namespace:id` and builds its animation with the factory. */
        public <A extends StaticAnimation> AnimationAccessor<A> nextAccessor(String id, Function<AnimationAccessor<A>, A> factory) {
            ResourceLocation key = new ResourceLocation(namespace, id);
            if (ANIMATIONS.containsKey(key)) throw new IllegalStateException("Duplicate animation " + key);
            Accessor<A> accessor = new Accessor<>(key);
            accessor.animation = factory.apply(accessor);
            ANIMATIONS.put(key, accessor);
            return accessor;
        }
    }

    /** Posted on the mod bus; each builder task runs at once against its namespace. */
    public static class AnimationRegistryEvent extends net.minecraftforge.eventbus.api.Event {
        public void newBuilder(String namespace, Consumer<AnimationBuilder> task) {
            task.accept(new AnimationBuilder(namespace));
        }
    }
}
