// Stand-in for Epic Fight's Layer: only what this mod calls.
package yesman.epicfight.api.client.animation;

/** Client animation layers (blending only; nothing is drawn by the stand-in). */
public abstract class Layer {
    public enum LayerType {
        COMPOSITE_LAYER
    }

    public enum Priority {
        MIDDLE, HIGHEST
    }
}
