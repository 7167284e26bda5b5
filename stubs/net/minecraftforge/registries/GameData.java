// Stand-in for Forge's GameData: only what this mod calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class GameData {
    // host: posts one RegisterEvent per registry on the mod bus: blocks, then items, then the rest in creation order.
    public static void postRegisterEvents() {
        List<ForgeRegistry<?>> order = new ArrayList<>(ForgeRegistry.all());
        order.sort(java.util.Comparator.comparingInt(GameData::rank));
        for (ForgeRegistry<?> r : order)
            FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterEvent(r.getRegistryKey(), r));
    }

    private static int rank(ForgeRegistry<?> r) {
        ResourceLocation id = r.getRegistryKey().m_135782_();
        if (id.equals(ForgeRegistries.Keys.BLOCKS.m_135782_())) return 0;
        if (id.equals(ForgeRegistries.Keys.ITEMS.m_135782_())) return 1;
        return 2;
    }
}
