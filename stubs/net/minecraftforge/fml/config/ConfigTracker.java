// Stand-in for Forge's ConfigTracker: only what this mod calls.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Keeps the registered configs, each read from config/&lt;modid&gt;-&lt;type&gt;.toml in the folder
 * the game runs in (written with the defaults when absent), and read again when that file changes.
 */
public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigTracker.class);

    private final List<ModConfig> configs = new ArrayList<>();
    /** The file's modification time when each config was last read. */
    private final Map<ModConfig, FileTime> readAt = new HashMap<>();

    public void track(ModConfig config) { configs.add(config); }

    // host: reads every registered config's file and posts ModConfigEvent.Loading on the mod bus.
    public void loadConfigs() {
        for (ModConfig c : new ArrayList<>(configs)) {
            read(c);
            FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Loading(c));
        }
    }

    // host: reads again each config whose file changed since it was read, and posts
    // ModConfigEvent.Reloading for it.
    public void reloadChanged() {
        for (ModConfig c : new ArrayList<>(configs)) {
            if (Objects.equals(time(file(c)), readAt.get(c))) continue;
            read(c);
            FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Reloading(c));
        }
    }

    private static Path file(ModConfig c) {
        // Every type lands under config/, including SERVER, which Forge keeps in each world's
        // serverconfig folder.
        return Path.of("config", c.getModId() + "-" + c.getType().name().toLowerCase(Locale.ROOT) + ".toml");
    }

    private static FileTime time(Path file) {
        try { return Files.getLastModifiedTime(file); } catch (IOException e) { return null; }
    }

    /** Writes the file with the defaults if absent, then takes the spec's values from it. */
    private void read(ModConfig c) {
        Path file = file(c);
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                try (Writer w = Files.newBufferedWriter(file)) { new TomlWriter().write(c.getSpec().defaults(), w); }
            }
            readAt.put(c, time(file));
            c.getSpec().load(new TomlParser().parse(file, FileNotFoundAction.THROW_ERROR));
        } catch (IOException | ParsingException e) {
            LOGGER.error("Failed to read config file {}, keeping its values: {}", file, e.getMessage());
        }
    }
}
