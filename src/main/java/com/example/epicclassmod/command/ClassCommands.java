/*
 * Registers two Brigadier command trees when Forge fires its command-registration event. The
 * `/class` tree reopens or clears a player's class choice. The `/ecm` tree holds admin and test
 * tools: level, XP and stat-point edits, saved map markers, job NPC lookup and teleport, party
 * management, and a mock party preview. Each executor gets the player from the command source,
 * calls a data or manager class (PlayerClassData, PlayerLevelData, PlayerMapMarkers,
 * JobNpcSavedData, PartyManager), and then pushes the result to that player's client through a
 * ModNetwork packet or sync call. The only state this file owns is MockState, whose per-UUID maps
 * are shared across the mock subcommands, so their calls can come in any order.
 */
package com.example.epicclassmod.command;

import com.example.epicclassmod.data.JobClass;
import com.example.epicclassmod.data.PlayerLevelData;
import com.example.epicclassmod.network.MockPartyPacket;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.OpenClassScreenPacket;
import com.example.epicclassmod.network.SyncPlayerMarkersPacket;
import com.example.epicclassmod.world.JobNpcSavedData;
import com.example.epicclassmod.world.PlayerMapMarkers;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * The annotation puts this class on the Forge event bus, so the static onRegisterCommands below
 * runs each time the command dispatcher is rebuilt, with no manual registration.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ClassCommands {

    /**
     * Used only for tab-completion of `/ecm jobnpc tp`. The argument is a free word, so the real
     * check is JobClass.fromId inside the executor.
     */
    private static final String[] JOB_IDS = { "warrior", "paladin", "berserker", "reaper", "sorcerer" };
    /**
     * Also suggestion-only. StringArgumentType.word accepts any single word, so a type not in this
     * array still reaches PlayerMapMarkers.set unchanged.
     */
    private static final String[] MARKER_TYPES = { "house", "mine", "boss", "farm", "custom" };

    /**
     * Builds and registers the two trees in turn, `/class` first and then `/ecm`. Each branch
     * returns 1 on success and 0 on a handled failure, and Brigadier passes that number back as
     * the command result.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {

        /* ===== (A) /class open | /class reset ===== */
        var root = Commands.m_82127_("class")
                .then(Commands.m_82127_("open")
                        .requires(src -> src.m_6761_(2))
                        .executes(ctx -> {
                            // The player is fetched inside the executor, so each run acts on
                            // whoever issued the command.
                            var sp = ctx.getSource().m_81375_();
                            com.example.epicclassmod.data.PlayerClassData.setChosen(sp, false); // so the pick on the screen counts
                            // OpenClassScreenPacket carries no data and goes only to this one
                            // player, so no other client opens the screen.
                            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                                    new OpenClassScreenPacket());
                            return 1;
                        }))
                .then(Commands.m_82127_("reset")
                        .requires(src -> src.m_6761_(2))
                        .executes(ctx -> {
                            // The reset writes NONE on the server first. The packet built next
                            // carries that same NONE, so server and clients agree.
                            var sp = ctx.getSource().m_81375_();
                            com.example.epicclassmod.data.PlayerClassData.set(sp,
                                    com.example.epicclassmod.data.PlayerClassData.ClassType.NONE);
                            // sendToTrackingAndSelf reaches nearby clients as well as the player's
                            // own, so anyone who can see this player also drops the old class, not
                            // just the player.
                            ModNetwork.sendToTrackingAndSelf(sp, new com.example.epicclassmod.network.SyncClassPacket(
                                    sp.m_20148_(), com.example.epicclassmod.data.PlayerClassData.ClassType.NONE));
                            // The text comes from a translation key, so each client shows it in
                            // its own language. The boolean is true here, while most `/ecm`
                            // messages pass false.
                            ctx.getSource()
                                    .m_288197_(() -> net.minecraft.network.chat.Component
                                            .m_237115_("command.epicclassmod.class.reset"), true);
                            return 1;
                        }));

        event.getDispatcher().register(root);

        /* ===== (B) /ecm === */
        var ecm = Commands.m_82127_("ecm")

                /* ecm level */
                .then(Commands.m_82127_("level")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            // IntegerArgumentType.integer(1) sets a minimum of 1,
                                            // so Brigadier rejects 0 or negative amounts before
                                            // this executor runs.
                                            var sp = ctx.getSource().m_81375_();
                                            int amt = IntegerArgumentType.getInteger(ctx, "amount");
                                            // The sync runs as a callback that addLevel receives,
                                            // which leaves it to PlayerLevelData to choose when
                                            // the client is updated.
                                            com.example.epicclassmod.data.PlayerLevelData.addLevel(sp, amt,
                                                    () -> com.example.epicclassmod.network.ModNetwork
                                                            .syncLevelToClient(sp));
                                            // The message calls getLevel after addLevel has
                                            // returned, so it shows the resulting level, not the
                                            // amount. For example, level 5 plus 3 prints "Level +3
                                            // → 8" if addLevel adds the amount straight on.
                                            ctx.getSource().m_288197_(
                                                    () -> Component.m_237113_(
                                                            "[ECM] Level +" + amt + " → "
                                                                    + com.example.epicclassmod.data.PlayerLevelData
                                                                            .getLevel(sp)),
                                                    false);
                                            return 1;
                                        })))
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("level", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            var sp = ctx.getSource().m_81375_();
                                            int lvl = IntegerArgumentType.getInteger(ctx, "level");
                                            // Same callback pattern as add. The `level` argument
                                            // also has a floor of 1, so `/ecm level set 0` fails
                                            // at parse time.
                                            com.example.epicclassmod.data.PlayerLevelData.setLevelDirect(sp, lvl,
                                                    () -> com.example.epicclassmod.network.ModNetwork
                                                            .syncLevelToClient(sp));
                                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                    "[ECM] Level set → "
                                                            + com.example.epicclassmod.data.PlayerLevelData
                                                                    .getLevel(sp)),
                                                    false);
                                            return 1;
                                        })))
                        .then(Commands.m_82127_("reset")
                                .executes(ctx -> {
                                    var sp = ctx.getSource().m_81375_();
                                    com.example.epicclassmod.data.PlayerLevelData.resetStats(sp);
                                    // Here the sync is called directly after resetStats, with no
                                    // callback, so the client gets the new values right away.
                                    com.example.epicclassmod.network.ModNetwork.syncLevelToClient(sp);
                                    ctx.getSource()
                                            .m_288197_(() -> Component.m_237113_("[ECM] Level/stats fully reset → Lv "
                                                    + com.example.epicclassmod.data.PlayerLevelData.getLevel(sp)),
                                                    false);
                                    return 1;
                                })))

                /* ecm xp */
                .then(Commands.m_82127_("xp").requires(src -> src.m_6761_(2))
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            var sp = ctx.getSource().m_81375_();
                                            int amt = IntegerArgumentType.getInteger(ctx, "amount");
                                            // XP goes through addXp with the same sync callback.
                                            // The message then reads the level, not the XP total,
                                            // so it shows whether the added XP raised the level.
                                            com.example.epicclassmod.data.PlayerLevelData.addXp(sp, amt, () -> ModNetwork.syncLevelToClient(sp));
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("[ECM] XP +" + amt + " (Lv " + com.example.epicclassmod.data.PlayerLevelData.getLevel(sp) + ")"), false);
                                            return 1;
                                        }))))

                /* ecm marker */
                .then(Commands.m_82127_("marker")
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("type", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.m_82967_(MARKER_TYPES, b))
                                        .then(Commands.m_82127_("current")
                                                .executes(ctx -> {
                                                    ServerPlayer sp = ctx.getSource().m_81375_();
                                                    String type = StringArgumentType.getString(ctx, "type");
                                                    // The position is read once into locals, so the
                                                    // stored marker and the coordinates in the chat
                                                    // message are the same values.
                                                    double x = sp.m_20185_(), y = sp.m_20186_(), z = sp.m_20189_();
                                                    // The marker is saved before the list is read back
                                                    // on the next lines, so the list sent to the client
                                                    // already includes it.
                                                    PlayerMapMarkers.set(sp, type, x, y, z);
                                                    ctx.getSource().m_288197_(
                                                            () -> Component.m_237113_("[ECM] marker '" + type
                                                                    + "' saved at " + String.format("(%.1f, %.1f, %.1f)", x, y, z)),
                                                            false);

                                                    // The whole list is re-read and sent, not just the
                                                    // new marker, so the client's marker view is
                                                    // replaced as a whole on every save.
                                                    List<PlayerMapMarkers.Marker> list = PlayerMapMarkers.get(sp);
                                                    // Each Marker record is copied field by field into a
                                                    // MarkerDTO. The packet takes only DTOs, so the
                                                    // world-side Marker type is kept out of the network
                                                    // code.
                                                    List<SyncPlayerMarkersPacket.MarkerDTO> dtoList = list.stream()
                                                            .map(m -> {
                                                                SyncPlayerMarkersPacket.MarkerDTO dto = new SyncPlayerMarkersPacket.MarkerDTO();
                                                                dto.type = m.type();
                                                                dto.x = m.x();
                                                                dto.y = m.y();
                                                                dto.z = m.z();
                                                                return dto;
                                                            })
                                                            .toList();

                                                    // The sync goes only to the player who saved the
                                                    // marker, because markers are stored per player.
                                                    ModNetwork.CHANNEL.send(
                                                            PacketDistributor.PLAYER.with(() -> sp),
                                                            new SyncPlayerMarkersPacket(dtoList));
                                                    return 1;
                                                }))))
                        .then(Commands.m_82127_("list")
                                .executes(ctx -> {
                                    ServerPlayer sp = ctx.getSource().m_81375_();
                                    List<PlayerMapMarkers.Marker> list = PlayerMapMarkers.get(sp);
                                    // On an empty list a single "no markers." line is sent, so the
                                    // command still answers and returns 1.
                                    if (list.isEmpty()) {
                                        ctx.getSource().m_288197_(
                                                () -> Component.m_237113_("[ECM] no markers."), false);
                                    } else {
                                        ctx.getSource().m_288197_(
                                                () -> Component.m_237113_("[ECM] markers:"), false);
                                        // Each marker gets its own chat line, coordinates to one
                                        // decimal place. For example, x=12.345 prints as 12.3.
                                        for (PlayerMapMarkers.Marker m : list) {
                                            ctx.getSource().m_288197_(
                                                    () -> Component.m_237113_(" - " + m.type() + ": "
                                                            + String.format("(%.1f, %.1f, %.1f)", m.x(), m.y(), m.z())),
                                                    false);
                                        }
                                    }
                                    return 1;
                                }))
                )

                /* ecm jobnpc */
                .then(Commands.m_82127_("jobnpc")
                        .requires(src -> src.m_6761_(2))

                        /* /ecm jobnpc list */
                        .then(Commands.m_82127_("list")
                                .executes(ctx -> {
                                    // The saved data comes from the source's current level, so
                                    // results depend on the dimension the command is run in.
                                    ServerLevel level = ctx.getSource().m_81372_();
                                    JobNpcSavedData savedData = JobNpcSavedData.get(level);

                                    ctx.getSource().m_288197_(
                                            () -> Component.m_237113_("=== ECM Job NPC List ==="), false);

                                    // Every JobClass value is listed, including ones with no saved
                                    // position, which show "null". This makes gaps visible.
                                    for (JobClass jc : JobClass.values()) {
                                        var pos = savedData.getNpcPos(jc);
                                        // `right` is set once before the lambda, so it is
                                        // effectively final and can be captured by the message
                                        // supplier below.
                                        Component right = (pos == null) ? Component.m_237113_("null")
                                                : Component.m_237113_(pos.m_123344_());
                                        ctx.getSource().m_288197_(
                                                () -> Component.m_237113_
                                                        (" - " + jc.id() + ": " + right.getString()),
                                                false
                                        );
                                    }
                                    return 1;
                                }))

                        /* /ecm jobnpc ping */
                        .then(Commands.m_82127_("ping")
                                .executes(ctx -> {
                                    // The player is fetched here because ping answers by sending
                                    // the player messages directly, not through the source's
                                    // success message.
                                    ServerLevel level = ctx.getSource().m_81372_();
                                    JobNpcSavedData savedData = JobNpcSavedData.get(level);
                                    ServerPlayer player = ctx.getSource().m_81375_();

                                    // Only classes with a saved position get particles and a line.
                                    // If none are saved, the command prints nothing yet still
                                    // returns 1.
                                    for (JobClass jc : JobClass.values()) {
                                        BlockPos pos = savedData.getNpcPos(jc);
                                        if (pos != null) {
                                            // The particles are centred on the block with +0.5 on
                                            // x and z and placed 1.5 above its base. A saved (10,
                                            // 64, 20) spawns them at (10.5, 65.5, 20.5).
                                            level.m_8767_(
                                                    ParticleTypes.f_123748_,
                                                    pos.m_123341_() + 0.5,
                                                    pos.m_123342_() + 1.5,
                                                    pos.m_123343_() + 0.5,
                                                    30, 0.6, 0.6, 0.6, 0.01
                                            );
                                            player.m_5661_(Component.m_237113_
                                                            ("[ECM] " + jc.id() + " ping → " + pos.m_123344_()),
                                                    false);
                                        }
                                    }
                                    return 1;
                                }))

                        /* /ecm jobnpc tp <class> */
                        .then(Commands.m_82127_("tp")
                                .then(Commands.m_82129_("class", StringArgumentType.word())
                                        .suggests((c, b) -> SharedSuggestionProvider.m_82967_(
                                                JOB_IDS, b))
                                        .executes(ctx -> {
                                            ServerLevel level = ctx.getSource().m_81372_();
                                            String id = StringArgumentType.getString(ctx, "class");

                                            // An unknown ID makes fromId return null. The command
                                            // then reports the raw ID and returns 0 before
                                            // touching any saved data.
                                            JobClass jc = JobClass.fromId(id);
                                            if (jc == null) {
                                                ctx.getSource().m_81352_(Component.m_237113_
                                                        ("[ECM] Invalid job ID: " + id));
                                                return 0;
                                            }

                                            var savedData = JobNpcSavedData.get(level);
                                            BlockPos saved = savedData.getNpcPos(jc);
                                            ServerPlayer pl = ctx.getSource().m_81375_();

                                            // A valid class that was never saved fails with its
                                            // own translation key, which names the ID, so the
                                            // player can tell it apart from an invalid one.
                                            if (saved == null) {
                                                ctx.getSource().m_81352_(Component.m_237110_
                                                        ("command.ecm.jobnpc.tp.not_found", id));
                                                return 0;
                                            }
                                            // If m_46749_ on the saved position is false, the
                                            // command stops with the chunk_unloaded key before it
                                            // reads the heightmap.
                                            if (!level.m_46749_(saved)) {
                                                ctx.getSource().m_81352_(Component.m_237115_
                                                        ("command.ecm.jobnpc.tp.chunk_unloaded"));
                                                return 0;
                                            }

                                            // minY is the world floor that both Y checks below
                                            // compare against.
                                            int minY = level.m_141937_();
                                            int x = saved.m_123341_();
                                            int z = saved.m_123343_();

                                            // Fall back to the terrain height when the saved Y is at or below the world floor
                                            int y = saved.m_123342_();
                                            // A saved Y at or below the floor counts as unset. The
                                            // motion-blocking-no-leaves heightmap at the same x
                                            // and z is used instead, which puts the player on the
                                            // surface and not inside the canopy.
                                            if (y <= minY) {
                                                y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                                            }
                                            // If the heightmap still gives the floor or lower, the
                                            // column is treated as not ready. The command stops
                                            // rather than sending the player to the floor.
                                            if (y <= minY) {
                                                ctx.getSource().m_81352_(Component.m_237115_
                                                        ("command.ecm.jobnpc.tp.terrain_unready"));
                                                return 0;
                                            }

                                            // y may be reassigned above, so it is not effectively
                                            // final. Copying it to fy lets the success lambda
                                            // capture it.
                                            final int fy = y;
                                            // The target is the block centre, one block above y,
                                            // and the player keeps its current rotation. Saved
                                            // (100, 64, -20) becomes (100.5, 65, -19.5).
                                            pl.m_8999_(level, x + 0.5, fy + 1, z + 0.5,
                                                    pl.m_146908_(), pl.m_146909_());

                                            // This message is built with x, fy and z, so it
                                            // reports the Y actually used, which may differ from
                                            // the saved one.
                                            ctx.getSource().m_288197_(() -> Component.m_237110_
                                                    ("command.ecm.jobnpc.tp.success", id, x, fy, z), true);
                                            return 1;
                                        })))
                )

                /* /ecm addsp <amount> */
                .then(Commands.m_82127_("addsp")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    var sp = ctx.getSource().m_81375_();
                                    int amt = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "amount");
                                    // The current total comes from PlayerLevelData.getSp, while
                                    // the write below goes straight to NBT, so the two must use
                                    // the same tag and key for the sum to stick.
                                    int cur = PlayerLevelData.getSp(sp);
                                    // This writes the new total straight into the player's
                                    // persistent NBT under ecm_leveling/stat_points, then syncs
                                    // the client as the level and xp commands do.
                                    sp.getPersistentData().m_128469_("ecm_leveling").m_128405_("stat_points", cur + amt);
                                    // Sync follows the write, so the client's SP display matches
                                    // the new total.
                                    ModNetwork.syncLevelToClient(sp);
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("[ECM] Added " + amt + " SP."), false);
                                    return 1;
                                })))

                /* ecm party ... (calls PartyManager + sends S2C packets) */
                .then(Commands.m_82127_("party")
                        .then(Commands.m_82127_("create")
                                .executes(ctx -> {
                                    // With no name, createParty gets only the player. The
                                    // confirmation is a translation key with the fixed argument 1.
                                    var sp = ctx.getSource().m_81375_();
                                    com.example.epicclassmod.world.PartyManager.createParty(sp);
                                    ctx.getSource().m_288197_(() -> Component.m_237110_("command.ecm.party.create", 1), false);
                                    return 1;
                                })
                                .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            var sp = ctx.getSource().m_81375_();
                                            // greedyString takes the rest of the input, so names
                                            // with spaces are kept whole. The same applies to the
                                            // mock `begin` name and the invite `party` argument.
                                            String pname = StringArgumentType.getString(ctx, "name");
                                            com.example.epicclassmod.world.PartyManager.createParty(sp, pname);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("[ECM] party '" + pname + "' created."), false);
                                            return 1;
                                        })))
                        .then(Commands.m_82127_("leave")
                                .executes(ctx -> {
                                    var sp = ctx.getSource().m_81375_();
                                    // PartyManager.leave reports success as a boolean, and that
                                    // alone chooses between the failure key with result 0 and the
                                    // success key with result 1.
                                    boolean ok = com.example.epicclassmod.world.PartyManager.leave(sp);
                                    if (!ok) {
                                        ctx.getSource().m_81352_(Component.m_237115_("command.ecm.party.leave.failed"));
                                        return 0;
                                    }
                                    ctx.getSource().m_288197_(() -> Component.m_237115_("command.ecm.party.leave.success"), false);
                                    return 1;
                                }))
                        .then(Commands.m_82127_("disband")
                                .executes(ctx -> {
                                    var sp = ctx.getSource().m_81375_();
                                    boolean ok = com.example.epicclassmod.world.PartyManager.disband(sp);
                                    if (!ok) {
                                        ctx.getSource().m_81352_(Component.m_237115_("command.ecm.party.disband.failed"));
                                        return 0;
                                    }
                                    // This is the only party success message sent with the flag
                                    // true. Every other party confirmation passes false.
                                    ctx.getSource().m_288197_(() -> Component.m_237115_("command.ecm.party.disband.success"), true);
                                    return 1;
                                }))
                        .then(Commands.m_82127_("invite")
                                .then(Commands.m_82129_("target", StringArgumentType.word())
                                        .suggests((c, b) -> {
                                            // Suggestions list the names of the players in the
                                            // collection that m_11314_ returns. Only the word
                                            // typed is used at run time, so any name can be
                                            // entered.
                                            var src = c.getSource();
                                            return SharedSuggestionProvider.m_82981_(src.m_81377_().m_6846_().m_11314_().stream().map(p -> p.m_36316_().getName()), b);
                                        })
                                        .executes(ctx -> {
                                            var leader = ctx.getSource().m_81375_();
                                            String targetName = StringArgumentType.getString(ctx, "target");
                                            // The name is looked up at run time. If no player is
                                            // found, the command stops before PartyManager is
                                            // called, so invite only ever receives a real player
                                            // object.
                                            var targetP = ctx.getSource().m_81377_().m_6846_().m_11255_(targetName);
                                            if (targetP == null) {
                                                ctx.getSource().m_81352_(Component.m_237110_("command.ecm.party.invite.not_found", targetName));
                                                return 0;
                                            }
                                            // The invite packet and both notices are sent only
                                            // after invite returns true, so a target is never told
                                            // of an invite that failed.
                                            boolean ok = com.example.epicclassmod.world.PartyManager.invite(leader, targetP);
                                            if (!ok) {
                                                ctx.getSource().m_81352_(Component.m_237110_("command.ecm.party.invite.failed", targetName));
                                                return 0;
                                            }
                                            // With no party name given, the name shown in the
                                            // packet comes from the leader's current party. If
                                            // getPartyOf finds none, "(unknown)" is sent.
                                            var party = com.example.epicclassmod.world.PartyManager.getPartyOf(leader.m_36316_().getName());
                                            String partyName = party != null ? party.name : "(unknown)";
                                            com.example.epicclassmod.network.ModNetwork.CHANNEL.send(
                                                    PacketDistributor.PLAYER.with(() -> targetP),
                                                    new com.example.epicclassmod.network.PartyInvitePacket(partyName, leader.m_36316_().getName()));
                                            leader.m_5661_(Component.m_237110_("command.ecm.party.invite.leader", targetName), false);
                                            targetP.m_5661_(Component.m_237110_("command.ecm.party.invite.target", leader.m_36316_().getName()), false);
                                            return 1;
                                        })
                                        .then(Commands.m_82129_("party", StringArgumentType.greedyString())
                                                .suggests((c, b) -> {
                                                    String srcName = c.getSource().m_81368_();
                                                    var names = com.example.epicclassmod.world.PartyManager.getPartyNamesOf(srcName);
                                                    return SharedSuggestionProvider.m_82970_(names, b);
                                                })
                                                .executes(ctx -> {
                                                    var leader = ctx.getSource().m_81375_();
                                                    String targetName = StringArgumentType.getString(ctx, "target");
                                                    // Here the given party name is passed to invite and
                                                    // used in the packet as typed, with no getPartyOf
                                                    // lookup.
                                                    String partyName = StringArgumentType.getString(ctx, "party");
                                                    var targetP = ctx.getSource().m_81377_().m_6846_().m_11255_(targetName);
                                                    if (targetP == null) {
                                                        ctx.getSource().m_81352_(Component.m_237110_("command.ecm.party.invite.not_found", targetName));
                                                        return 0;
                                                    }
                                                    boolean ok = com.example.epicclassmod.world.PartyManager.invite(leader, targetP, partyName);
                                                    if (!ok) {
                                                        ctx.getSource().m_81352_(Component.m_237110_("command.ecm.party.invite.failed", targetName));
                                                        return 0;
                                                    }
                                                    com.example.epicclassmod.network.ModNetwork.CHANNEL.send(
                                                            PacketDistributor.PLAYER.with(() -> targetP),
                                                            new com.example.epicclassmod.network.PartyInvitePacket(partyName, leader.m_36316_().getName()));
                                                    leader.m_5661_(Component.m_237110_("command.ecm.party.invite.leader", targetName), false);
                                                    targetP.m_5661_(Component.m_237110_("command.ecm.party.invite.target", leader.m_36316_().getName()), false);
                                                    return 1;
                                                }))))
                        .then(Commands.m_82127_("kick")
                                .then(Commands.m_82129_("target", StringArgumentType.word())
                                        .suggests((c, b) -> {
                                            var src = c.getSource();
                                            return SharedSuggestionProvider.m_82981_(src.m_81377_().m_6846_().m_11314_().stream().map(p -> p.m_36316_().getName()), b);
                                        })
                                        .executes(ctx -> {
                                            var sp = ctx.getSource().m_81375_();
                                            String targetName = StringArgumentType.getString(ctx, "target");
                                            boolean ok = com.example.epicclassmod.world.PartyManager.kick(sp, targetName);
                                            if (!ok) {
                                                ctx.getSource().m_81352_(Component.m_237115_("command.ecm.party.kick.failed"));
                                                return 0;
                                            }
                                            ctx.getSource().m_288197_(() -> Component.m_237110_("command.ecm.party.kick.success", targetName), false);
                                            return 1;
                                        })))

                        /* ===== 🔽 /ecm party mock ... ===== */
                        .then(Commands.m_82127_("mock")
                                .executes(ctx -> { // 사용법 안내
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                                            "[ECM] mock usage:\n" +
                                                    " - /ecm party mock begin [partyName]\n" +
                                                    " - /ecm party mock next\n" +
                                                    " - /ecm party mock set <N>\n" +
                                                    " - /ecm party mock clear\n"
                                    ), false);
                                    return 1;
                                })

                                .then(Commands.m_82127_("begin")
                                        .executes(ctx -> {
                                            // begin resets the fake-member count to 0 and stores
                                            // the default name "My Party". The packet that follows
                                            // lists only the caller, who is also its leader.
                                            var sp = ctx.getSource().m_81375_();
                                            MockState.begin(sp, "My Party");
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("[ECM] mock begin 'My Party'."), false);
                                            // The name sent is read back through getPartyName
                                            // instead of the literal, so the packet matches what
                                            // MockState holds.
                                            ModNetwork.sendTo(sp, new MockPartyPacket(
                                                    MockState.getPartyName(sp),
                                                    sp.m_36316_().getName(),
                                                    List.of(sp.m_36316_().getName()),
                                                    false, null, null));
                                            return 1;
                                        })
                                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                                .executes(ctx -> {
                                                    var sp = ctx.getSource().m_81375_();
                                                    String name = StringArgumentType.getString(ctx, "name");
                                                    // Same as the bare begin, but with the typed name.
                                                    // Running begin again replaces both the count and
                                                    // the name.
                                                    MockState.begin(sp, name);
                                                    ctx.getSource().m_288197_(() -> Component.m_237113_("[ECM] mock begin '" + name + "'."), false);
                                                    ModNetwork.sendTo(sp, new MockPartyPacket(
                                                            MockState.getPartyName(sp),
                                                            sp.m_36316_().getName(),
                                                            List.of(sp.m_36316_().getName()),
                                                            false, null, null));
                                                    return 1;
                                                })))

                                .then(Commands.m_82127_("next")
                                        .executes(ctx -> {
                                            var sp = ctx.getSource().m_81375_();
                                            // inc works without an earlier begin, since a missing
                                            // count starts at 0. The first `next` gives 1, the
                                            // second 2.
                                            int count = MockState.inc(sp); // 현재 가짜 멤버 수
                                            // buildMembers puts the real player first, so
                                            // members.get(0) exists even with zero fakes and is
                                            // sent as the leader.
                                            var members = MockState.buildMembers(sp, count);
                                            ModNetwork.sendTo(sp, new MockPartyPacket(
                                                    MockState.getPartyName(sp),
                                                    members.get(0),
                                                    members,
                                                    false, null, null));
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("[ECM] mock next → " + count + " fake member(s)."), false);
                                            return 1;
                                        }))

                                .then(Commands.m_82127_("set")
                                        .then(Commands.m_82129_("n", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    var sp = ctx.getSource().m_81375_();
                                                    // `n` is taken as a word and parsed by hand, so bad
                                                    // input does not fail the command. Anything that is
                                                    // not an integer becomes 0.
                                                    String raw = StringArgumentType.getString(ctx, "n");
                                                    int n;

                                                    try {
                                                        n = Integer.parseInt(raw);
                                                    } catch (NumberFormatException e) {
                                                        n = 0;
                                                    }

                                                    // The count is clamped to 0..20 before it is stored.
                                                    // For example, "25" becomes 20, "-3" becomes 0 and
                                                    // "abc" becomes 0, so at most 21 names are sent.
                                                    if (n < 0) n = 0;
                                                    if (n > 20) n = 20;

                                                    // set overwrites the count outright, so a following
                                                    // `next` goes up from this value.
                                                    MockState.set(sp, n);
                                                    var members = MockState.buildMembers(sp, n);

                                                    ModNetwork.sendTo(sp, new MockPartyPacket(
                                                            MockState.getPartyName(sp),
                                                            members.get(0),
                                                            members,
                                                            false, null, null));

                                                    // n is reassigned in the clamp, so it is not
                                                    // effectively final. nn is an effectively final copy
                                                    // that the message can use.
                                                    int nn = n;
                                                    String msg = "[ECM] mock set to " + nn + " fake member(s).";
                                                    ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
                                                    return 1;
                                                })))

                                .then(Commands.m_82127_("clear")
                                        .executes(ctx -> {
                                            var sp = ctx.getSource().m_81375_();
                                            // clear removes both map entries. A later getPartyName
                                            // falls back to "My Party" and inc starts again from
                                            // 0.
                                            MockState.clear(sp);
                                            // Empty strings and an empty member list go to the
                                            // client as the cleared state, in place of the usual
                                            // name, leader and members.
                                            ModNetwork.sendTo(sp, new MockPartyPacket(
                                                    "", "", List.of(), false, null, null));
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("[ECM] mock cleared."), false);
                                            return 1;
                                        })))
                );

        event.getDispatcher().register(ecm);
    }

    /** 간단 서버 측 mock 상태 저장 */
    static final class MockState {
        /**
         * Holds the number of fake members per player, which begin resets, set and inc write, and
         * clear removes.
         */
        private static final Map<UUID, Integer> FAKE_MEMBER_COUNTS = new HashMap<>();
        /**
         * Holds the mock party name per player. set and inc only fill it when it is missing, so a
         * name from begin survives until clear.
         */
        private static final Map<UUID, String> PARTY_NAMES = new HashMap<>();

        static void begin(ServerPlayer sp, String partyName) {
            FAKE_MEMBER_COUNTS.put(sp.m_20148_(), 0);
            // A null name is stored as "My Party", so getPartyName has a non-null value for
            // players with an entry.
            PARTY_NAMES.put(sp.m_20148_(), partyName == null ? "My Party" : partyName);
        }
        static void set(ServerPlayer sp, int n) {
            FAKE_MEMBER_COUNTS.put(sp.m_20148_(), n);
            // putIfAbsent keeps a name chosen earlier by begin and sets the default only if none
            // was stored.
            PARTY_NAMES.putIfAbsent(sp.m_20148_(), "My Party");
        }
        static int inc(ServerPlayer sp) {
            // A missing entry counts as 0, so the first call returns 1 and stores it. The
            // incremented value is then written back and returned.
            int v = FAKE_MEMBER_COUNTS.getOrDefault(sp.m_20148_(), 0) + 1;
            FAKE_MEMBER_COUNTS.put(sp.m_20148_(), v);
            PARTY_NAMES.putIfAbsent(sp.m_20148_(), "My Party");
            return v;
        }
        static void clear(ServerPlayer sp) {
            FAKE_MEMBER_COUNTS.remove(sp.m_20148_());
            PARTY_NAMES.remove(sp.m_20148_());
        }
        static String getPartyName(ServerPlayer sp) {
            // Falls back to "My Party" for players with no entry, for example after clear or
            // before any begin.
            return PARTY_NAMES.getOrDefault(sp.m_20148_(), "My Party");
        }
        /**
         * The result is the real player followed by numbered fakes. A fakeCount of 2 gives [name,
         * "Player 1", "Player 2"]. A count of 0 or less gives only the real player, because the
         * loop does not run.
         */
        static List<String> buildMembers(ServerPlayer sp, int fakeCount) {
            List<String> list = new java.util.ArrayList<>();
            list.add(sp.m_36316_().getName()); // 실제 플레이어 먼저
            for (int i=1;i<=fakeCount;i++) list.add("Player " + i);
            return list;
        }
    }
}
