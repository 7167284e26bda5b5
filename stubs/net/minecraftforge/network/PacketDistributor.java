// Stand-in for Forge's PacketDistributor: only what this mod calls.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Who a server-to-client packet goes to; resolved to players when the packet is sent. */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> List.of(p));
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(e -> trackers(e, false));
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(e -> trackers(e, true));

    /** A player tracks entities of its own level within this horizontal distance (10 chunks). */
    private static final double TRACKING_RANGE = 160.0;

    private final Function<T, List<ServerPlayer>> resolver;

    private PacketDistributor(Function<T, List<ServerPlayer>> resolver) { this.resolver = resolver; }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(() -> resolver.apply(input.get())); }

    private static List<ServerPlayer> trackers(Entity entity, boolean self) {
        List<ServerPlayer> out = new ArrayList<>();
        if (entity == null) return out;
        if (self && entity instanceof ServerPlayer sp) out.add(sp);
        if (!(entity.m_9236_() instanceof ServerLevel level)) return out;
        for (Player pl : level.m_6907_()) {
            if (!(pl instanceof ServerPlayer p) || p == entity) continue;
            // Tracking here is a square of 160 blocks on X and Z in the entity's level, with Y
            // ignored; Forge asks the server's entity tracker, whose range depends on the entity
            // type and view distance.
            if (Math.abs(p.m_20185_() - entity.m_20185_()) <= TRACKING_RANGE
                    && Math.abs(p.m_20189_() - entity.m_20189_()) <= TRACKING_RANGE) out.add(p);
        }
        return out;
    }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) { this.players = players; }

        /** The recipients, resolved now. */
        public List<ServerPlayer> players() { return players.get(); }
    }
}
