/*
 * Writes an Ancient Journey book for a player. The player's class is mapped to a JobClass, and
 * JobNpcSavedData supplies the cached structure origin for that job. When no origin is cached,
 * JobMasterPlacer places the building and the result is stored. The page is a translatable
 * component carrying the origin's three coordinates; a player without a class, or a job whose
 * building cannot be placed, gets a single fallback page instead.
 */
package com.example.epicclassmod.item;

import com.example.epicclassmod.data.JobClass;
import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.init.ModItems;
import com.example.epicclassmod.world.JobMasterPlacer;
import com.example.epicclassmod.world.JobNpcSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class AncientJourneyBookHelper {

    private AncientJourneyBookHelper() {}

    /**
     * This flag is set only after a page holding the position is written; AncientJourneyItem reads
     * it to decide whether the server must fill the book again.
     */
    public static final String TAG_KEY = "ecmAncientJourney";

    public static void fillForPlayer(ServerPlayer sp, ItemStack stack) {
        // Empty stacks, and any item other than Items.f_42615_ or the ANCIENT_JOURNEY item, are
        // left untouched.
        if (stack.m_41619_()) return;
        final boolean isBook  = stack.m_150930_(Items.f_42615_);
        final boolean isToken = stack.m_150930_(ModItems.ANCIENT_JOURNEY.get());
        if (!isBook && !isToken) return;

        System.out.println("[ECM][AncientJourney] fillForPlayer for " + sp.m_36316_().getName());

        CompoundTag tag = stack.m_41784_();
        tag.m_128359_("title", "Ancient Journey");
        tag.m_128359_("author", sp.m_36316_().getName());
        // Marks the book as resolved.
        tag.m_128379_("resolved", true);

        // Each run builds a fresh list and replaces the whole pages entry, so refilling never
        // appends to older pages.
        ListTag pages = new ListTag();
        PlayerClassData.ClassType classType = PlayerClassData.get(sp);
        JobClass job = toJobClass(classType);
        // A null class and NONE both reach this branch, giving one no_class page without TAG_KEY.
        if (job == null) {
            Component c = Component.m_237115_("book.epicclassmod.ancient_journey.no_class");
            pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(c)));
            tag.m_128365_("pages", pages);
            return;
        }

        ServerLevel level = sp.m_284548_();
        JobNpcSavedData data = JobNpcSavedData.get(level);

        // Migrate old NPC-position -> structure origin if needed
        data.migrateNpcPosToOriginIfNeeded(job);

        BlockPos origin = data.getStructureOrigin(job);
        // The origin is cached only when placement succeeds, so a failed placement is retried on
        // the next fill.
        if (origin == null) {
            // Place building if missing and cache origin
            origin = JobMasterPlacer.placeIfAbsent(level, job, sp.m_20183_());
            if (origin != null) {
                data.setStructureOrigin(job, origin);
                System.out.println("[ECM][AncientJourney] placed & cached origin for " + job.id() + " = " + origin);
            } else {
                System.out.println("[ECM][AncientJourney] failed to place building for job " + job.id());
            }
        }

        if (origin == null) {
            Component c = Component.m_237115_("book.epicclassmod.ancient_journey.no_pos");
            pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(c)));
            tag.m_128365_("pages", pages);
            return;
        }

        // For example, a job whose id() is "x" uses the key book.epicclassmod.ancient_journey.x,
        // with the origin's three coordinates as its arguments.
        final String key = "book.epicclassmod.ancient_journey." + job.id();
        Component page = Component.m_237110_(key, origin.m_123341_(), origin.m_123342_(), origin.m_123343_());
        pages.add(StringTag.m_129297_(Component.Serializer.m_130703_(page)));
        tag.m_128365_("pages", pages);
        // TAG_KEY marks a journey book that holds the position; the fallback pages leave it unset.
        tag.m_128379_(TAG_KEY, true);
    }

    /**
     * This switch expression has no default, so adding a ClassType constant fails to compile until
     * it is mapped here.
     */
    private static JobClass toJobClass(PlayerClassData.ClassType t) {
        if (t == null) return null;
        return switch (t) {
            case WARRIOR    -> JobClass.WARRIOR;
            case PALADIN    -> JobClass.PALADIN;
            case BERSERKER  -> JobClass.BERSERKER;
            case REAPER     -> JobClass.REAPER;
            case SORCERER   -> JobClass.SORCERER;
            case ARCHER     -> JobClass.ARCHER;
            case NONE       -> null;
        };
    }
}
