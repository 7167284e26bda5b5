// Stand-in for Minecraft's StructureTemplateManager: only what this mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** Structure templates by id, read once from data/<ns>/structures/<path>.snbt. */
public class StructureTemplateManager {
    private final ResourceManager resources;
    private final Map<ResourceLocation, Optional<StructureTemplate>> cache = new HashMap<>();

    public StructureTemplateManager(ResourceManager resources) { this.resources = resources; }

    /** get(id): the template, or empty when there is no such file or it does not parse. */
    public synchronized Optional<StructureTemplate> m_230407_(ResourceLocation id) {
        return cache.computeIfAbsent(id, this::load);
    }

    private Optional<StructureTemplate> load(ResourceLocation id) {
        List<Resource> stack = resources.m_213829_(new ResourceLocation(id.m_135827_(), "structures/" + id.m_135815_() + ".snbt"));
        if (stack.isEmpty()) return Optional.empty();
        try (InputStream in = stack.get(stack.size() - 1).m_215507_()) {
            StructureTemplate t = new StructureTemplate();
            t.load(TagParser.m_129359_(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            return Optional.of(t);
        } catch (IOException | CommandSyntaxException | RuntimeException e) {
            System.err.println("Couldn't load structure " + id + ": " + e);
            return Optional.empty();
        }
    }
}
