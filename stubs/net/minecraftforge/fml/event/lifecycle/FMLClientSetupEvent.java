// Stand-in for Forge's FMLClientSetupEvent: only what this mod calls.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
    // host: posted on the mod bus after common setup, then runEnqueuedWork().
    public FMLClientSetupEvent() {}
}
