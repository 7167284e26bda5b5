// Stand-in for Forge's FMLCommonSetupEvent: only what this mod calls.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    // host: posted on the mod bus after registries and configs, then runEnqueuedWork().
    public FMLCommonSetupEvent() {}
}
