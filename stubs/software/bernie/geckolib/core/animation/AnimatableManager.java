// Stand-in for GeckoLib's AnimatableManager: only what this mod calls.
package software.bernie.geckolib.core.animation;

public class AnimatableManager<T> {
    /** Collects an animatable's animation controllers. */
    public static class ControllerRegistrar {
    }
}
