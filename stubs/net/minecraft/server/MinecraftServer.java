// Stand-in for Minecraft's MinecraftServer: only what this mod calls.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.TickEvent;

/**
 * The server: three flat levels (overworld, the_nether, the_end), the player list, the data
 * resources (the classpath, then the data packs in datapacks/ of the folder it runs in), loot
 * tables, templates, and a queue of tasks run on the next tick.
 */
public class MinecraftServer implements Executor {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Path datapacks;
    private StructureTemplateManager structureManager;
    private final LootDataManager lootData = new LootDataManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private Commands commands;
    private int tickCount;

    // host: builds the levels; the data packs are the sub-folders of <runFolder>/datapacks.
    public MinecraftServer(Path runFolder) {
        datapacks = runFolder.resolve("datapacks");
        for (ResourceKey<Level> key : List.of(Level.f_46428_, Level.f_46429_, Level.f_46430_)) {
            levels.put(key, new ServerLevel(this, key));
        }
    }

    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); } // overworld

    public Iterable<ServerLevel> m_129785_() { return Collections.unmodifiableCollection(levels.values()); } // getAllLevels
    public Iterable<ServerLevel> getAllLevels() { return m_129785_(); }

    public PlayerList m_6846_() { return playerList; } // getPlayerList
    public StructureTemplateManager m_236738_() { return structureManager; } // getStructureManager
    public LootDataManager getLootData() { return lootData; }

    // host: (re)loads the data, as on start and /reload: the mod's, then each folder in datapacks/
    // holding a pack.mcmeta, by name; runs the reload listeners, then the data-pack sync to players.
    public void reloadResources() {
        List<Path> packs;
        try (Stream<Path> s = Files.isDirectory(datapacks) ? Files.list(datapacks) : Stream.empty()) {
            packs = s.filter(p -> Files.isRegularFile(p.resolve("pack.mcmeta"))).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ResourceManager resourceManager = new MultiPackResourceManager(PackType.SERVER_DATA, packs);
        structureManager = new StructureTemplateManager(resourceManager);
        AddReloadListenerEvent ev = new AddReloadListenerEvent(new ReloadableServerResources(), m_129783_().m_9598_());
        MinecraftForge.EVENT_BUS.post(ev);
        ev.getListeners().forEach(l -> l.reload(resourceManager));
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(playerList, null));
    }

    /** getProfilePermissions: the operator level of the profile, 0 for other players. */
    public int m_129944_(GameProfile profile) { return playerList.opLevel(profile); }

    /** getCommands: the command dispatcher holder, made on first use. */
    public Commands m_129892_() {
        if (commands == null) commands = new Commands();
        return commands;
    }

    /** execute: queues the task; it runs at the start of the next tick. */
    @Override
    public void execute(Runnable task) {
        // This always queues, even on the server thread, where Minecraft's execute runs the task
        // at once.
        synchronized (tasks) { tasks.add(task); }
    }

    /** tell: queues the task, even from the server thread. */
    public void m_6937_(TickTask task) { execute(task); }

    public int m_129921_() { return tickCount; } // getTickCount

    // host: one server tick: runs the tasks queued before it, posts ServerTickEvent START, ticks
    // every level (its entities and players), then posts ServerTickEvent END.
    public void tick() {
        List<Runnable> due;
        synchronized (tasks) { due = new ArrayList<>(tasks); tasks.clear(); }
        for (Runnable r : due) r.run();
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, this));
        for (ServerLevel level : levels.values()) level.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, this));
    }
}
