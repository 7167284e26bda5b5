/*
 * Declares the mod's blocks in a DeferredRegister under the epicclassmod namespace: six named
 * blocks built by one shared factory, and a Magic Table. Nothing is registered until register
 * hands BLOCKS to an event bus, and the RegistryObjects resolve only after that.
 */
package com.example.epicclassmod.init;

import com.example.epicclassmod.block.MagicTableBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "epicclassmod");

    /**
     * Builds a new Block with properties copied from Blocks.f_50060_. Hardness -1 means it cannot
     * be mined, and a resistance of 3,600,000 stops explosions from breaking it. m_222994_ is
     * applied last.
     */
    private static Block unbreakableNoDropLapisLike() {
        return new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50060_)
                .m_60913_(-1.0F, 3_600_000.0F)
                .m_222994_());
    }

    /**
     * The method reference builds a separate Block instance for each registry entry. The six
     * entries differ only in their registry names.
     */
    public static final RegistryObject<Block> WARRIOR_BLOCK = BLOCKS.register("warrior_block", ModBlocks::unbreakableNoDropLapisLike);
    public static final RegistryObject<Block> PALADIN_BLOCK = BLOCKS.register("paladin_block", ModBlocks::unbreakableNoDropLapisLike);
    public static final RegistryObject<Block> BERSERKER_BLOCK = BLOCKS.register("berserker_block", ModBlocks::unbreakableNoDropLapisLike);
    public static final RegistryObject<Block> REAPER_BLOCK = BLOCKS.register("reaper_block", ModBlocks::unbreakableNoDropLapisLike);
    public static final RegistryObject<Block> SORCERER_BLOCK = BLOCKS.register("sorcerer_block", ModBlocks::unbreakableNoDropLapisLike);
    public static final RegistryObject<Block> ARCHER_BLOCK = BLOCKS.register("archer_block", ModBlocks::unbreakableNoDropLapisLike);

    /**
     * Copies its properties from Blocks.f_50705_, then sets hardness 2, resistance 6, sound type
     * f_56736_, light level 15 in every state, and m_60955_.
     */
    public static final RegistryObject<Block> MAGIC_TABLE = BLOCKS.register("magic_table", () -> new MagicTableBlock(
            BlockBehaviour.Properties.m_60926_(Blocks.f_50705_)
                    .m_60913_(2.0F, 6.0F)
                    .m_60918_(SoundType.f_56736_)
                    .m_60953_(state -> 15)
                    .m_60955_()
    ));

    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
