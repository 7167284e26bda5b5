// Stand-in for Minecraft's StructureTemplateManager: only what this mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.zip.GZIPInputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** Structure templates by id, read once from data/<ns>/structures/<path>.nbt (gzipped binary NBT). */
public class StructureTemplateManager {
    private final ResourceManager resources;
    private final Map<ResourceLocation, Optional<StructureTemplate>> cache = new HashMap<>();

    public StructureTemplateManager(ResourceManager resources) { this.resources = resources; }

    /** get(id): the template, or empty when there is no such file or it does not parse. */
    public synchronized Optional<StructureTemplate> m_230407_(ResourceLocation id) {
        return cache.computeIfAbsent(id, this::load);
    }

    private Optional<StructureTemplate> load(ResourceLocation id) {
        // Only pack resources are read here; Minecraft's manager first looks in the world's folder
        // of generated structures.
        List<Resource> stack = resources.m_213829_(new ResourceLocation(id.m_135827_(), "structures/" + id.m_135815_() + ".nbt"));
        if (stack.isEmpty()) return Optional.empty();
        try (InputStream in = stack.get(stack.size() - 1).m_215507_()) {
            StructureTemplate t = new StructureTemplate();
            DataInputStream data = new DataInputStream(new GZIPInputStream(in));
            if (data.readByte() != 10) throw new IOException("root tag is not a compound");
            data.readUTF(); // the root's name
            t.load((CompoundTag) read(data, 10));
            return Optional.of(t);
        } catch (IOException | RuntimeException e) {
            System.err.println("Couldn't load structure " + id + ": " + e);
            return Optional.empty();
        }
    }

    /** One tag payload: big-endian, UTF names; only the types a structure template holds. */
    private static Tag read(DataInputStream in, int type) throws IOException {
        // Only int, string, list and compound tags are read and any other type throws, so such a
        // file gives empty here; Minecraft reads every NBT tag type.
        switch (type) {
            case 3: return IntTag.m_128679_(in.readInt());
            case 8: return StringTag.m_129297_(in.readUTF());
            case 9: {
                int element = in.readByte();
                ListTag list = new ListTag();
                for (int i = in.readInt(); i > 0; i--) list.add(read(in, element));
                return list;
            }
            case 10: {
                CompoundTag tag = new CompoundTag();
                for (int t = in.readByte(); t != 0; t = in.readByte()) tag.m_128365_(in.readUTF(), read(in, t));
                return tag;
            }
            default: throw new IOException("unsupported tag type " + type);
        }
    }
}
