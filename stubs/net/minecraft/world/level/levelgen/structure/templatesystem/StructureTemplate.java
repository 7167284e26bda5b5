// Stand-in for Minecraft's StructureTemplate: only what this mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A saved box of blocks: its size and the blocks at positions relative to its origin, read from a
 * structure tag (size, palette, blocks).
 */
public class StructureTemplate {
    private Vec3i size = new Vec3i(0, 0, 0);
    private final List<Placed> blocks = new ArrayList<>();

    private record Placed(BlockPos pos, BlockState state) {}

    /** getSize. */
    public Vec3i m_163801_() { return size; }

    /**
     * placeInWorld(level, offset, pivot, settings, random, flags): sets every block at offset +
     * its position. Returns false when the template holds no blocks.
     */
    public boolean m_230328_(LevelAccessor level, BlockPos offset, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        // Settings, pivot and random are ignored here, so no rotation, mirror or processors apply,
        // unlike Minecraft, which applies them.
        for (Placed b : blocks) level.m_7731_(offset.m_121955_(b.pos()), b.state(), flags);
        return true;
    }

    /** load: reads size, palette and blocks from a structure tag; unknown blocks are skipped. */
    void load(CompoundTag tag) {
        int[] s = ints(tag.m_128423_("size"));
        size = s.length == 3 ? new Vec3i(s[0], s[1], s[2]) : new Vec3i(0, 0, 0);
        blocks.clear();
        List<BlockState> palette = new ArrayList<>();
        Tag pal = tag.m_128423_("palette");
        if (pal instanceof ListTag list) for (Tag t : list) palette.add(state(t));
        Tag data = tag.m_128423_("blocks");
        if (!(data instanceof ListTag list)) return;
        for (Tag t : list) {
            if (!(t instanceof CompoundTag entry)) continue;
            int[] p = ints(entry.m_128423_("pos"));
            Tag st = entry.m_128423_("state");
            BlockState state = st instanceof NumericTag n && n.m_7047_() >= 0 && n.m_7047_() < palette.size()
                    ? palette.get(n.m_7047_()) : null;
            if (p.length == 3 && state != null) blocks.add(new Placed(new BlockPos(p[0], p[1], p[2]), state));
        }
    }

    private static int[] ints(Tag t) {
        if (t instanceof ListTag l) {
            int[] out = new int[l.size()];
            for (int i = 0; i < out.length; i++) out[i] = l.get(i) instanceof NumericTag n ? n.m_7047_() : 0;
            return out;
        }
        return new int[0];
    }

    /** A palette entry: {Name:"ns:id", Properties:{k:"v"}}. */
    private static BlockState state(Tag t) {
        if (!(t instanceof CompoundTag c)) return null;
        String name = c.m_128461_("Name");
        List<String[]> props = new ArrayList<>();
        CompoundTag p = c.m_128469_("Properties");
        for (String k : p.m_128431_()) props.add(new String[]{k, p.m_128461_(k)});
        ResourceLocation id = ResourceLocation.m_135820_(name);
        Block block = id == null ? null : ForgeRegistries.BLOCKS.getValue(id);
        if (block == null) return null;
        BlockState state = block.m_49966_();
        for (String[] kv : props) {
            Property<?> prop = block.m_49965_().m_61081_(kv[0]);
            if (prop != null) state = with(state, prop, kv[1]);
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> prop, String value) {
        return prop.m_6215_(value).map(v -> state.m_61124_(prop, v)).orElse(state);
    }
}
