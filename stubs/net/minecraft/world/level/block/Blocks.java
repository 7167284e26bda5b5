// Stand-in for Minecraft's Blocks: only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/** The vanilla blocks the mod names, registered under their vanilla ids. */
public class Blocks {
    public static final Block f_50016_ = reg("air", new AirBlock(Properties.m_284310_().m_60910_().m_280170_()));
    public static final Block f_50069_ = reg("stone", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    public static final Block f_50334_ = reg("andesite", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    public static final Block f_50440_ = reg("grass_block", new Block(Properties.m_284310_().m_60978_(0.6F)));
    public static final Block f_50493_ = reg("dirt", new Block(Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_50652_ = reg("cobblestone", new Block(Properties.m_284310_().m_60913_(2.0F, 6.0F)));
    public static final Block f_50705_ = reg("oak_planks", new Block(Properties.m_284310_().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    public static final Block f_50752_ = reg("bedrock", new Block(Properties.m_284310_().m_60913_(-1.0F, 3_600_000.0F).m_222994_()));
    public static final Block f_49990_ = reg("water", new LiquidBlock(Properties.m_284310_().m_60910_().m_280170_().m_60978_(100.0F).m_222994_()));
    /**
     * Sand and red sand are plain blocks in this stub, so nothing makes them fall, unlike
     * Minecraft, where both are falling blocks.
     */
    public static final Block f_49992_ = reg("sand", new Block(Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_49993_ = reg("red_sand", new Block(Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_50034_ = reg("grass", new Block(Properties.m_284310_().m_60910_().m_280170_()));
    public static final Block f_50060_ = reg("lapis_block", new Block(Properties.m_284310_().m_60913_(3.0F, 3.0F)));
    public static final Block f_50080_ = reg("obsidian", new Block(Properties.m_284310_().m_60913_(50.0F, 1200.0F)));
    public static final Block f_50083_ = reg("fire", new FireBlock(Properties.m_284310_().m_60910_().m_280170_().m_60953_(s -> 15).m_222994_()));
    public static final Block f_50125_ = reg("snow", new Block(Properties.m_284310_().m_60910_().m_280170_().m_60978_(0.1F)));
    public static final Block f_50127_ = reg("snow_block", new Block(Properties.m_284310_().m_60978_(0.2F)));
    public static final Block f_50134_ = reg("netherrack", new Block(Properties.m_284310_().m_60978_(0.4F)));
    /**
     * A plain block in this stub, so standing on it does no damage, unlike Minecraft's magma
     * block, which hurts entities on top.
     */
    public static final Block f_50450_ = reg("magma_block", new Block(Properties.m_284310_().m_60978_(0.5F).m_60953_(s -> 3)));
    public static final Block f_50730_ = reg("blackstone", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    public static final Block f_152476_ = reg("water_cauldron", new Block(Properties.m_284310_().m_60978_(2.0F)));
    public static final Block f_152481_ = reg("dirt_path", new Block(Properties.m_284310_().m_60978_(0.65F)));

    private static Block reg(String id, Block block) {
        ForgeRegistry.byKey(ForgeRegistries.Keys.BLOCKS).register(new ResourceLocation("minecraft", id), block);
        return block;
    }
}
