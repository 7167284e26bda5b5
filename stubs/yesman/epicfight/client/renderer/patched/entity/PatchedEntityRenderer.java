// Stand-in for Epic Fight's PatchedEntityRenderer: only what this mod calls.
package yesman.epicfight.client.renderer.patched.entity;

/** Renders an entity through its patch's skeleton (draws nothing in the stand-in). */
public abstract class PatchedEntityRenderer {
}
