// Stand-in for Epic Fight's WeaponCapability: only what this mod calls.
package yesman.epicfight.world.capabilities.item;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** A weapon: its category, style, collider, innate skills and combo per style. */
public class WeaponCapability extends CapabilityItem {
    private final CapabilityItem.WeaponCategories category;
    private final Function<LivingEntityPatch<?>, CapabilityItem.Styles> styleProvider;
    /**
     * The collider, offhand flag and innate skills are stored, but nothing in this stub reads
     * them, whereas Epic Fight uses them for hit detection, offhand placement and the weapon's
     * innate skill.
     */
    private final Collider collider;
    private final boolean canBePlacedOffhand;
    private final Map<CapabilityItem.Styles, Function<ItemStack, Skill>> innateSkills;
    private final Map<CapabilityItem.Styles, List<AnimationManager.AnimationAccessor<? extends AttackAnimation>>> autoAttackMotions;

    private WeaponCapability(Builder b) {
        this.category = b.category;
        this.styleProvider = b.styleProvider;
        this.collider = b.collider;
        this.canBePlacedOffhand = b.canBePlacedOffhand;
        this.innateSkills = new EnumMap<>(b.innateSkills);
        this.autoAttackMotions = new EnumMap<>(b.autoAttackMotions);
    }

    public static Builder builder() {
        return new Builder();
    }

    public CapabilityItem.Styles getStyle(LivingEntityPatch<?> entitypatch) {
        return styleProvider == null ? CapabilityItem.Styles.ONE_HAND : styleProvider.apply(entitypatch);
    }

    @Override
    public List<AnimationManager.AnimationAccessor<? extends AttackAnimation>> getAutoAttackMotion(PlayerPatch<?> playerpatch) {
        return autoAttackMotions.getOrDefault(getStyle(playerpatch), List.of());
    }

    @Override
    public String toString() {
        return "WeaponCapability[" + category + "]";
    }

    public static class Builder {
        private CapabilityItem.WeaponCategories category;
        private Function<LivingEntityPatch<?>, CapabilityItem.Styles> styleProvider;
        private Collider collider;
        private boolean canBePlacedOffhand = true;
        private final Map<CapabilityItem.Styles, Function<ItemStack, Skill>> innateSkills = new EnumMap<>(CapabilityItem.Styles.class);
        private final Map<CapabilityItem.Styles, List<AnimationManager.AnimationAccessor<? extends AttackAnimation>>> autoAttackMotions = new EnumMap<>(CapabilityItem.Styles.class);

        public Builder category(CapabilityItem.WeaponCategories category) {
            this.category = category;
            return this;
        }

        public Builder styleProvider(Function<LivingEntityPatch<?>, CapabilityItem.Styles> styleProvider) {
            this.styleProvider = styleProvider;
            return this;
        }

        public Builder collider(Collider collider) {
            this.collider = collider;
            return this;
        }

        public Builder canBePlacedOffhand(boolean canBePlacedOffhand) {
            this.canBePlacedOffhand = canBePlacedOffhand;
            return this;
        }

        public Builder innateSkill(CapabilityItem.Styles style, Function<ItemStack, Skill> skill) {
            innateSkills.put(style, skill);
            return this;
        }

        /** The style's combo in order; the last two are the dash and the air attack. */
        @SafeVarargs
        public final Builder newStyleCombo(CapabilityItem.Styles style, AnimationManager.AnimationAccessor<? extends AttackAnimation>... motions) {
            autoAttackMotions.put(style, List.copyOf(Arrays.asList(motions)));
            return this;
        }

        public WeaponCapability build() {
            return new WeaponCapability(this);
        }
    }
}
