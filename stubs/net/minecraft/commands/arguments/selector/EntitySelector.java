// Stand-in for Minecraft's EntitySelector: only what this mod calls.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A target: a player name, or @s / @p / @a / @e with options [type=(!)id, limit=n,
 * sort=nearest|furthest|arbitrary, distance=a..b].
 */
public class EntitySelector {
    private static final SimpleCommandExceptionType ERROR_INVALID_NAME = new SimpleCommandExceptionType(new LiteralMessage("Invalid name or UUID"));
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR = new DynamicCommandExceptionType(t -> new LiteralMessage("Unknown selector type '" + t + "'"));
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_OPTION = new DynamicCommandExceptionType(o -> new LiteralMessage("Unknown option '" + o + "'"));
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_TYPE = new DynamicCommandExceptionType(t -> new LiteralMessage("Invalid or unknown entity type '" + t + "'"));
    private static final SimpleCommandExceptionType ERROR_EXPECTED_END = new SimpleCommandExceptionType(new LiteralMessage("Expected end of options"));

    private enum Kind { NAME, SELF, NEAREST_PLAYER, ALL_PLAYERS, ALL_ENTITIES }

    private enum Sort { NEAREST, FURTHEST, ARBITRARY }

    private final Kind kind;
    private String playerName;
    private EntityType<?> type;
    private boolean typeInverse;
    private int limit = Integer.MAX_VALUE;
    private Sort sort = Sort.ARBITRARY;
    private double minDistance = 0, maxDistance = Double.MAX_VALUE;

    private EntitySelector(Kind kind) { this.kind = kind; }

    public static EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (!reader.canRead() || reader.peek() != '@') {
            // Here a UUID is read as a player name, so it never selects an entity by UUID as it
            // does in Minecraft.
            String name = reader.readUnquotedString();
            if (name.isEmpty()) { reader.setCursor(start); throw ERROR_INVALID_NAME.createWithContext(reader); }
            EntitySelector s = new EntitySelector(Kind.NAME);
            s.playerName = name;
            s.limit = 1;
            return s;
        }
        reader.skip();
        if (!reader.canRead()) throw ERROR_UNKNOWN_SELECTOR.createWithContext(reader, "");
        char c = reader.read();
        EntitySelector s;
        switch (c) {
            case 's' -> { s = new EntitySelector(Kind.SELF); s.limit = 1; }
            case 'p' -> { s = new EntitySelector(Kind.NEAREST_PLAYER); s.limit = 1; s.sort = Sort.NEAREST; }
            case 'a' -> s = new EntitySelector(Kind.ALL_PLAYERS);
            case 'e' -> s = new EntitySelector(Kind.ALL_ENTITIES);
            // Minecraft also knows @r, a random player; here it reaches this unknown-selector
            // error.
            default -> { reader.setCursor(start); throw ERROR_UNKNOWN_SELECTOR.createWithContext(reader, "@" + c); }
        }
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            s.parseOptions(reader);
        }
        return s;
    }

    private void parseOptions(StringReader reader) throws CommandSyntaxException {
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            int optStart = reader.getCursor();
            String key = reader.readUnquotedString();
            reader.skipWhitespace();
            reader.expect('=');
            reader.skipWhitespace();
            switch (key) {
                case "type" -> {
                    typeInverse = reader.canRead() && reader.peek() == '!';
                    if (typeInverse) reader.skip();
                    int at = reader.getCursor();
                    String id = readToken(reader);
                    ResourceLocation rl = ResourceLocation.m_135820_(id);
                    type = rl == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(rl);
                    if (type == null) { reader.setCursor(at); throw ERROR_UNKNOWN_TYPE.createWithContext(reader, id); }
                }
                // No lower bound is checked here; Minecraft rejects a limit below 1.
                case "limit" -> limit = reader.readInt();
                case "sort" -> {
                    String v = reader.readUnquotedString();
                    sort = switch (v) {
                        case "nearest" -> Sort.NEAREST;
                        case "furthest" -> Sort.FURTHEST;
                        // Here an unknown value falls back to arbitrary order. Minecraft reports
                        // an invalid sort type and also accepts random.
                        default -> Sort.ARBITRARY;
                    };
                }
                case "distance" -> {
                    // Here a malformed number throws NumberFormatException instead of a command
                    // syntax error.
                    String v = readToken(reader);
                    int dots = v.indexOf("..");
                    if (dots < 0) { minDistance = maxDistance = Double.parseDouble(v); }
                    else {
                        if (dots > 0) minDistance = Double.parseDouble(v.substring(0, dots));
                        if (dots + 2 < v.length()) maxDistance = Double.parseDouble(v.substring(dots + 2));
                    }
                }
                default -> { reader.setCursor(optStart); throw ERROR_UNKNOWN_OPTION.createWithContext(reader, key); }
            }
            reader.skipWhitespace();
            if (reader.canRead() && reader.peek() == ',') { reader.skip(); reader.skipWhitespace(); continue; }
            if (!reader.canRead() || reader.peek() != ']') throw ERROR_EXPECTED_END.createWithContext(reader);
        }
        if (!reader.canRead()) throw ERROR_EXPECTED_END.createWithContext(reader);
        reader.skip();
    }

    private static String readToken(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ',' && reader.peek() != ']' && reader.peek() != ' ') reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }

    /** The matching entities, sorted and limited. */
    public List<Entity> findEntities(CommandSourceStack source) {
        List<Entity> candidates = new ArrayList<>();
        switch (kind) {
            case NAME -> {
                ServerPlayer p = source.m_81377_().m_6846_().m_11255_(playerName);
                if (p != null) candidates.add(p);
            }
            case SELF -> { if (source.m_81373_() != null) candidates.add(source.m_81373_()); }
            case NEAREST_PLAYER, ALL_PLAYERS -> candidates.addAll(source.m_81377_().m_6846_().m_11314_());
            // Only the source's level is searched here. Minecraft's @e without distance or
            // position options searches every level.
            case ALL_ENTITIES -> { for (Entity e : source.m_81372_().m_8583_()) candidates.add(e); }
        }
        Vec3 origin = source.m_81371_();
        List<Entity> out = new ArrayList<>();
        for (Entity e : candidates) {
            // Dead entities are dropped for every kind here. Minecraft applies this only to @e, so
            // its @a, @p and named targets still include dead players.
            if (!e.m_6084_()) continue;
            if (type != null && (e.m_6095_() == type) == typeInverse) continue;
            double d = Math.sqrt(e.m_20238_(origin));
            if (d < minDistance || d > maxDistance) continue;
            out.add(e);
        }
        if (sort == Sort.NEAREST) out.sort(Comparator.comparingDouble(e -> e.m_20238_(origin)));
        if (sort == Sort.FURTHEST) out.sort(Comparator.comparingDouble((Entity e) -> e.m_20238_(origin)).reversed());
        return out.size() > limit ? new ArrayList<>(out.subList(0, limit)) : out;
    }

    /** The matching players. */
    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : findEntities(source)) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }
}
