// Stand-in for Minecraft's TickTask: only what this mod calls.
package net.minecraft.server;

/** A task for the server's queue, stamped with the tick it was made on. */
public class TickTask implements Runnable {
    private final Runnable runnable;

    /**
     * The tick is dropped, while Minecraft's TickTask keeps it.
     */
    public TickTask(int tick, Runnable runnable) { this.runnable = runnable; }

    @Override
    public void run() { runnable.run(); }
}
