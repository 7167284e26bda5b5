package com.example.epicclassmod.item;

import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.data.quest.JobQuestProgress;
import com.example.epicclassmod.data.quest.PlayerQuests;
import com.example.epicclassmod.data.quest.QuestCatalog;
import com.example.epicclassmod.data.quest.QuestDef;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Job Quest Book - the player's handle on the job quest chain.
 *
 * <p>Right-click with a base class: the job quest line of that class is
 * unlocked in the player's persistent data, its first quest is accepted and
 * the book is marked used. If the line is already unlocked, only feedback is
 * shown and the book stays unused. A used book does nothing but show a message.
 */
public class JobQuestBookItem extends Item {

    /** Persistent-data flag prefix; full key = prefix + base ClassType name. */
    public static final String FLAG_PREFIX = "ecm_jobchain_unlocked_";
    /** Set on the stack once this copy has unlocked a job line. */
    public static final String NBT_USED = "ecm_used";

    public JobQuestBookItem(final Properties props) {
        super(props);
    }

    /** True once this copy has unlocked its one Job line. */
    public static boolean isUsed(final ItemStack stack) {
        // A stack without a tag counts as unused.
        return stack.m_41782_() && stack.m_41783_().m_128471_(NBT_USED);
    }

    @Override
    public void m_7373_(final ItemStack stack, final Level level,
                        final List<Component> tooltip, final TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        if (isUsed(stack)) {
            tooltip.add(Component.m_237115_("item.epicclassmod.job_quest_book.used_tip")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    /** Glints while the book is still unused. */
    @Override
    public boolean m_5812_(final ItemStack stack) {
        return !isUsed(stack);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(final Level level, final Player player,
                                                      final InteractionHand hand) {
        final ItemStack stack = player.m_21120_(hand);
        if (isUsed(stack)) {
            if (!level.f_46443_ && player instanceof ServerPlayer sp) {
                sp.m_5661_(
                        Component.m_237115_("item.epicclassmod.job_quest_book.used_msg"), true);
            }
            // Fail, so using a spent book does nothing else.
            return InteractionResultHolder.m_19100_(stack);
        }

        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            final PlayerClassData.ClassType cls = PlayerClassData.get(sp);
            if (cls == PlayerClassData.ClassType.NONE) {
                sp.m_5661_(
                        Component.m_237115_("item.epicclassmod.job_quest_book.no_class"), true);
                // Players with no class get a message and the book stays unused.
                return InteractionResultHolder.m_19092_(stack, false);
            }
            final QuestDef[] jobQuests = QuestCatalog.getJobQuests(toJobClass(cls));
            // Without a quest line there is nothing to unlock; the call fails quietly and the book
            // stays unused.
            if (jobQuests == null || jobQuests.length == 0 || jobQuests[0] == null) {
                return InteractionResultHolder.m_19092_(stack, false);
            }
            final String firstKey = jobQuests[0].key();
            final CompoundTag pd = sp.getPersistentData();
            // The flag is per base class, so a player who changes class can unlock that class's
            // line with another book.
            final String flag = FLAG_PREFIX + cls.name();
            // Flag check before marking: a second book on an already unlocked line is not spent.
            if (!pd.m_128471_(flag)) {
                pd.m_128379_(flag, true);
                PlayerQuests.acceptQuest(sp, firstKey);
                JobQuestProgress.sync(sp);
                sp.m_5661_(
                        Component.m_237115_("item.epicclassmod.job_quest_book.unlocked"), true);
                // Only the server marks the stack used; the client sees it through item sync.
                stack.m_41784_().m_128379_(NBT_USED, true);
            } else {
                sp.m_5661_(
                        Component.m_237115_("item.epicclassmod.job_quest_book.already"), true);
            }
        }
        // Swing only on the client side to avoid a double swing.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    /** ClassType -> QuestCatalog.JobClass; unlisted classes map to WARRIOR. */
    private static QuestCatalog.JobClass toJobClass(final PlayerClassData.ClassType t) {
        // Listed classes keep their own quest line; everything else falls back to the warrior
        // line.
        return switch (t) {
            case PALADIN -> QuestCatalog.JobClass.PALADIN;
            case BERSERKER -> QuestCatalog.JobClass.BERSERKER;
            case REAPER -> QuestCatalog.JobClass.REAPER;
            case SORCERER -> QuestCatalog.JobClass.SORCERER;
            case ARCHER -> QuestCatalog.JobClass.ARCHER;
            default -> QuestCatalog.JobClass.WARRIOR;
        };
    }
}
