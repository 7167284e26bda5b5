/*
 * A scroll item bound to one spell id at construction. A server-side use teaches that spell at
 * most once per stack and then opens the spell book view on every use. A boolean NBT flag on the
 * stack records use: isUsed reads it without creating a tag, and setUsed creates the tag if
 * needed. That flag drives the grey name and the choice of last tooltip line. The rarity and the
 * staff line come from the EcmSpell looked up by id, and an unknown id falls back to the default
 * rarity and skips those lines.
 */
package com.example.epicclassmod.item;

import com.example.epicclassmod.data.PlayerSpells;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SpellBookOpenPacket;
import com.example.epicclassmod.network.SyncSpellsPacket;
import com.example.epicclassmod.spell.EcmSpell;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * One item = one spell. Rarity comes from the spell's tier, mapped onto the
 * vanilla Rarity enum. Right-click teaches the spell and marks the scroll as used.
 */
public class SpellScrollItem extends Item {
    /**
     * This is the NBT key of the used flag, so renaming it makes scrolls that were already used
     * read as unused.
     */
    private static final String K_USED = "ecm_used";

    /** Spells whose scrolls show the destructive warning in the tooltip. */
    private static final java.util.Set<String> DESTRUCTIVE_SPELLS =
            java.util.Set.of("meteor", "orbital_beam");

    /**
     * The id serves both as the EcmSpell lookup key and as the suffix of the translation key
     * spell.epicclassmod.<id>.
     */
    private final String spellId;

    public SpellScrollItem(Properties p, String spellId) {
        super(p);
        this.spellId = spellId;
    }

    public String spellId() { return spellId; }

    @Override
    public net.minecraft.world.item.Rarity m_41460_(ItemStack stack) {
        EcmSpell s = EcmSpell.byId(spellId);
        // A spell id with no EcmSpell falls back to the base item rarity instead of failing.
        return s != null ? s.tier.vanilla : super.m_41460_(stack);
    }

    public static boolean isUsed(ItemStack stack) {
        // The tag is only read, never created, so checking a fresh stack leaves it unchanged. A
        // missing tag or a missing key both read as false.
        CompoundTag t = stack.m_41783_();
        return t != null && t.m_128471_(K_USED);
    }

    private static void setUsed(ItemStack stack) {
        CompoundTag t = stack.m_41784_();
        t.m_128379_(K_USED, true);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Every right-click shows what the scroll teaches (learn on first use).
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            boolean newly = false;
            // Only an unused stack can teach. If the player already knows the spell, the scroll is
            // still marked used but newly stays false, so no sync packet or message is sent.
            if (!isUsed(stack)) {
                if (!PlayerSpells.isKnown(sp, spellId)) {
                    PlayerSpells.learn(sp, spellId);
                    // The client's spell list is synced right after learning, before the book
                    // packet below is sent.
                    ModNetwork.sendTo(sp, SyncSpellsPacket.of(sp));
                    sp.m_5661_(Component.m_237110_("message.epicclassmod.spell_learned",
                            Component.m_237115_("spell.epicclassmod." + spellId)), true);
                    newly = true;
                }
                setUsed(stack);
            }
            // This is sent on every server-side use, whether the scroll is used or not. newly
            // tells the client whether this particular use taught the spell.
            ModNetwork.sendTo(sp, new SpellBookOpenPacket(spellId, newly));
        }
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public net.minecraft.network.chat.Component m_7626_(ItemStack stack) {
        // A used scroll passes its normal name as an argument of the used translation key and
        // shows it in grey.
        if (isUsed(stack)) {
            return Component.m_237110_("item.epicclassmod.spell_scroll.used", super.m_7626_(stack))
                    .m_130940_(net.minecraft.ChatFormatting.GRAY);
        }
        return super.m_7626_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tip, TooltipFlag flag) {
        EcmSpell spell = EcmSpell.byId(spellId);
        if (spell != null) {
            tip.add(Component.m_237110_("tooltip.epicclassmod.rarity", spell.tier.tooltipName())
                    .m_130940_(net.minecraft.ChatFormatting.GRAY));
            tip.add(spell.requiresStaff
                    ? Component.m_237115_("tooltip.epicclassmod.staff.required").m_130940_(net.minecraft.ChatFormatting.GOLD)
                    : Component.m_237115_("tooltip.epicclassmod.staff.not_required").m_130940_(net.minecraft.ChatFormatting.GREEN));
        }
        // The warning depends only on this id set, so it appears even when EcmSpell.byId finds no
        // spell.
        if (DESTRUCTIVE_SPELLS.contains(spellId)) {
            tip.add(Component.m_237115_("tooltip.epicclassmod.destructive.title")
                    .m_130944_(net.minecraft.ChatFormatting.DARK_RED, net.minecraft.ChatFormatting.BOLD));
            tip.add(Component.m_237115_("tooltip.epicclassmod.destructive.desc")
                    .m_130944_(net.minecraft.ChatFormatting.RED, net.minecraft.ChatFormatting.ITALIC));
        }
        if (isUsed(stack)) {
            tip.add(Component.m_237115_("item.epicclassmod.spell_scroll.used_tip")
                    .m_130940_(net.minecraft.ChatFormatting.DARK_GRAY));
        } else {
            tip.add(Component.m_237115_("item.epicclassmod.spell_scroll.tip")
                    .m_130938_(s -> s.m_178520_(0xAA88FF)));
        }
    }
}
