/*
 * Registers the /ecm command tree: npc summon spawns a quest-giver NPC, mana fill/clear/<amount>
 * changes and resyncs mana, and spell clear/notice wipes learned spells or replays the book
 * notice. Each of the three branches requires src.m_6761_(2) to pass. The player-only handlers
 * resolve the caller inside a try block and, on any exception, report not_player and return 0.
 * After changing server data they send a sync packet to that player, and they return 1 on success.
 */
package com.example.epicclassmod.init;

import com.example.epicclassmod.data.PlayerMana;
import com.example.epicclassmod.data.PlayerSpells;
import com.example.epicclassmod.data.quest.QuestRegistry;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SpellBookOpenPacket;
import com.example.epicclassmod.network.SyncManaPacket;
import com.example.epicclassmod.network.SyncSpellsPacket;
import com.example.epicclassmod.world.entity.NpcQuestGiverEntity;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ModCommands {

    private ModCommands() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Without pos, summonAt gets null and uses the source's position. mana clear is the same
        // as setting the amount to 0. The amount must be between 0 and 100,000. npc and spell
        // notice ids are single words, so they cannot contain spaces.
        event.getDispatcher().register(
                Commands.m_82127_("ecm")
                        .then(Commands.m_82127_("npc")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82127_("summon")
                                        .then(Commands.m_82129_("npcId", StringArgumentType.word())
                                                .executes(ctx -> summonAt(ctx, null))
                                                .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                                        .executes(ctx -> summonAt(ctx, Vec3Argument.m_120844_(ctx, "pos")))
                                                )
                                        )
                                )
                        )
                        // 魔力テスト用：/ecm mana fill で満タン、/ecm mana clear でボーナス解除、/ecm mana <amount> でボーナスmana設定
                        .then(Commands.m_82127_("mana")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82127_("fill")
                                        .executes(ctx -> manaFill(ctx)))
                                .then(Commands.m_82127_("clear")
                                        .executes(ctx -> manaSetBonus(ctx, 0)))
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0, 100_000))
                                        .executes(ctx -> manaSetBonus(ctx, IntegerArgumentType.getInteger(ctx, "amount")))))
                        // テスト用：/ecm spell clear — 覚えた呪文を全消しして未保持状態に戻す
                        .then(Commands.m_82127_("spell")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82127_("clear")
                                        .executes(ctx -> spellClear(ctx)))
                                // テスト用：/ecm spell notice <spellId> — 本のお知らせ表示だけ手動再生
                                .then(Commands.m_82127_("notice")
                                        .then(Commands.m_82129_("id", com.mojang.brigadier.arguments.StringArgumentType.word())
                                         .executes(ctx -> spellNotice(ctx, com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "id"))))))
        );
    }

    /** テスト用：指定呪文IDの本のお知らせ表示だけ手動再生。 */
    private static int spellNotice(CommandContext<CommandSourceStack> ctx, String id) {
        // The id is not checked against any spell list here, so any word is sent as is to the
        // caller only.
        try {
            ServerPlayer sp = ctx.getSource().m_81375_();
            ModNetwork.sendTo(sp, new SpellBookOpenPacket(id, true));
            return 1;
        } catch (Exception ex) {
            ctx.getSource().m_81352_(Component.m_237115_("msg.epicclassmod.cmd.not_player"));
            return 0;
        }
    }

    /** テスト用：覚えた呪文を全消しして同期する。 */
    private static int spellClear(CommandContext<CommandSourceStack> ctx) {
        try {
            ServerPlayer sp = ctx.getSource().m_81375_();
            // The sync packet is built after forgetAll, so it carries the cleared state.
            PlayerSpells.forgetAll(sp);
            com.example.epicclassmod.network.ModNetwork.sendTo(sp,
                    com.example.epicclassmod.network.SyncSpellsPacket.of(sp));
            ctx.getSource().m_288197_(
                    () -> Component.m_237115_("msg.epicclassmod.cmd.spells_cleared"), false);
            return 1;
        } catch (Exception ex) {
            ctx.getSource().m_81352_(Component.m_237115_("msg.epicclassmod.cmd.not_player"));
            return 0;
        }
    }

    private static int manaFill(CommandContext<CommandSourceStack> ctx) {
        try {
            ServerPlayer sp = ctx.getSource().m_81375_();
            PlayerMana.fill(sp);
            // Fills mana first, then syncs. Max mana is read again only for the feedback message.
            syncMana(sp);
            int max = PlayerMana.getMaxMana(sp);
            ctx.getSource().m_288197_(() -> Component.m_237110_(
                    "msg.epicclassmod.cmd.mana_filled", max), false);
            return 1;
        } catch (Exception ex) {
            ctx.getSource().m_81352_(Component.m_237115_("msg.epicclassmod.cmd.not_player"));
            return 0;
        }
    }

    private static int manaSetBonus(CommandContext<CommandSourceStack> ctx, int bonus) {
        try {
            ServerPlayer sp = ctx.getSource().m_81375_();
            // The bonus is set before fill, so fill works against whatever max the new bonus
            // produces. Then current and max are synced together. For example, /ecm mana 500 sets
            // a bonus of 500 and refills; /ecm mana clear does the same with 0.
            PlayerMana.setDebugBonus(sp, bonus);
            PlayerMana.fill(sp);
            syncMana(sp);
            int max = PlayerMana.getMaxMana(sp);
            ctx.getSource().m_288197_(() -> Component.m_237110_(
                    "msg.epicclassmod.cmd.mana_bonus", bonus, max), false);
            return 1;
        } catch (Exception ex) {
            ctx.getSource().m_81352_(Component.m_237115_("msg.epicclassmod.cmd.not_player"));
            return 0;
        }
    }

    private static void syncMana(ServerPlayer sp) {
        // Sends current and max mana in one packet, only to this player.
        ModNetwork.sendTo(sp, new SyncManaPacket(PlayerMana.getMana(sp), PlayerMana.getMaxMana(sp)));
    }

    private static int summonAt(CommandContext<CommandSourceStack> ctx, Vec3 posOpt) {
        String npcId = StringArgumentType.getString(ctx, "npcId");
        // An unknown npcId is rejected before any entity is created, so nothing spawns.
        if (QuestRegistry.getNpc(npcId) == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Unknown npcId: " + npcId));
            return 0;
        }

        ServerLevel level = ctx.getSource().m_81372_();
        Vec3 pos = posOpt != null ? posOpt : ctx.getSource().m_81371_();

        NpcQuestGiverEntity ent = ModEntities.NPC_QUEST_GIVER.get().m_20615_(level);
        if (ent == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Failed to create entity"));
            return 0;
        }

        // Position, npcId and m_21530_ are all applied before m_7967_ adds the entity, so it
        // enters the level already configured.
        ent.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        ent.setNpcId(npcId);
        ent.m_21530_();
        level.m_7967_(ent);

        // The feedback shows the integer coordinates of the BlockPos built from pos, not the exact
        // decimals.
        BlockPos bp = BlockPos.m_274446_(pos);
        ctx.getSource().m_288197_(() ->
                Component.m_237113_("Summoned " + npcId + " at " + bp.m_123341_() + ", " + bp.m_123342_() + ", " + bp.m_123343_()), true);
        return 1;
    }
}
