// Stand-in for Minecraft's InteractionResult: only what this mod calls.
package net.minecraft.world;

/** Outcome of a use/interaction. */
public enum InteractionResult {
    SUCCESS, CONSUME, CONSUME_PARTIAL, PASS, FAIL;

    /** consumesAction */
    public boolean m_19077_() { return this == SUCCESS || this == CONSUME || this == CONSUME_PARTIAL; }

    /** shouldSwing */
    public boolean m_19080_() { return this == SUCCESS; }

    /** sidedSuccess: SUCCESS on the client, CONSUME on the server */
    public static InteractionResult m_19078_(boolean clientSide) { return clientSide ? SUCCESS : CONSUME; }
}
