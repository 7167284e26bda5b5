// Stand-in for GeckoLib's AnimatableInstanceCache: only what this mod calls.
package software.bernie.geckolib.core.animatable.instance;

/** Per-animatable animation state holder. */
public abstract class AnimatableInstanceCache {
    protected final Object animatable;

    protected AnimatableInstanceCache(Object animatable) {
        this.animatable = animatable;
    }
}
