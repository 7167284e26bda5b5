/*
 * Calls the mod's mixin handlers by reflection with hand-built CallbackInfo objects and then
 * checks game state after host ticks. attackOnServer repeats the server order of an attack click:
 * the rules handler, then isExecutableState, then the gun-action handler, and executeOnServer only
 * when that handler did not cancel. The tests share one archer and one warden and run by @Order,
 * so the revolver's ammo carries through them: reloaded to 12, 11 after the headshot, then four
 * fewer after the slide shots. The last two tests call the rendering handlers directly, and the
 * config test reads the mixin JSON from the classpath.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.epicclassmod.item.GunCooldowns;
import com.example.epicclassmod.item.HeadshotAim;
import com.example.epicclassmod.item.RevolverAmmo;
import com.example.epicclassmod.mixin.EfBasicAttackExecuteMixin;
import com.example.epicclassmod.mixin.EfBasicAttackMixin;
import com.example.epicclassmod.mixin.EfItemInHandLayerMixin;
import com.example.epicclassmod.mixin.ItemInHandRendererMixin;
import com.example.epicclassmod.mixin.ItemRendererTunerMixin;
import com.mojang.blaze3d.vertex.PoseStack;
import io.netty.buffer.Unpooled;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.api.data.reloader.SkillManager;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Jobs 35 and 42, the woven parts: the host does not weave these five mixins, so each handler is
 * called here on its stand-in target, as the woven method would call it.
 */
@TestMethodOrder(OrderAnnotation.class)
class MixinsTest {
    static ConsoleHost host;
    /**
     * Entity id of the warden 10 blocks ahead; attacks in later tests aim at it.
     */
    static int warden;

    @BeforeAll
    static void archerFacingAWarden() throws InterruptedException {
        host = new ConsoleHost();
        host.start();
        RevolverTest.archer(host);
        warden = RevolverTest.summon(host, "minecraft:warden 0.5 -60 10");
        host.run("look " + warden);
    }

    /**
     * Matches by name only and invokes the first declared method with that name, ignoring
     * parameter types; the args must fit that method's parameter list exactly.
     */
    static Object call(Object mixin, String handler, Object... args) throws Exception {
        for (Method m : mixin.getClass().getDeclaredMethods()) {
            if (m.getName().equals(handler)) {
                // Allows the handler to be invoked whatever its declared access.
                m.setAccessible(true);
                return m.invoke(mixin, args);
            }
        }
        // Reached only when the mixin class declares no method with that name.
        throw new NoSuchMethodException(handler);
    }

    /**
     * The server side of an attack click with both basic attack mixins woven: the rules at the head
     * of isExecutableState, then the gun action at the head of executeOnServer, else Epic Fight's
     * attack. False when the attack was refused.
     */
    static boolean attackOnServer() throws Exception {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(ConsoleHostTest.dev(), ServerPlayerPatch.class);
        SkillContainer container = patch.getSkill(SkillManager.getSkill("epicfight:basic_attack"));
        // Built cancellable, so the handler may cancel it and set the return value.
        CallbackInfoReturnable<Boolean> rules = new CallbackInfoReturnable<>("isExecutableState", true);
        call(new EfBasicAttackMixin(), "epicclassmod$blockWhileReloading", patch, rules);
        // When the handler cancelled, its return value decides, so a cancel with false refuses the
        // attack; otherwise the skill's own isExecutableState does.
        if (rules.isCancelled() ? !rules.getReturnValue() : !container.getSkill().isExecutableState(patch)) return false;
        // An empty buffer takes the place of the client's packet arguments.
        FriendlyByteBuf args = new FriendlyByteBuf(Unpooled.buffer());
        CallbackInfo action = new CallbackInfo("executeOnServer", true);
        call(new EfBasicAttackExecuteMixin(), "epicclassmod$slideShots", container, args, action);
        // Epic Fight's attack runs only when the gun action did not take over the click.
        if (!action.isCancelled()) container.getSkill().executeOnServer(container, args);
        return true;
    }

    @Test
    @Order(0)
    void theMixinConfigListsTheFiveMixins() throws Exception {
        String config;
        // The try-with-resources closes the classpath stream once it has been read.
        try (var in = MixinsTest.class.getClassLoader().getResourceAsStream("epicclassmod.mixins.json")) {
            config = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        // Matches the package entry with exactly one space after the colon.
        assertTrue(config.contains("\"package\": \"" + EfBasicAttackMixin.class.getPackageName() + '"'));
        for (Class<?> c : new Class<?>[] { EfBasicAttackMixin.class, EfBasicAttackExecuteMixin.class, EfItemInHandLayerMixin.class,
                ItemInHandRendererMixin.class, ItemRendererTunerMixin.class }) {
            assertTrue(config.contains('"' + c.getSimpleName() + '"'), c.getSimpleName());
        }
    }

    @Test
    @Order(1)
    void anEmptyRevolverFiresNothingAndStartsTheReload() throws Exception {
        var dev = ConsoleHostTest.dev();
        RevolverAmmo.set(dev.m_21205_(), 0); // the last round spent
        float before = RevolverTest.hp(warden);
        assertFalse(attackOnServer());
        // After 30 ticks the warden's health is unchanged and the ammo is back to 12, so the
        // reload finishes within that time.
        host.run("tick 30");
        assertEquals(before, RevolverTest.hp(warden));
        assertEquals(12, RevolverAmmo.get(dev.m_21205_()));
        dev.m_6853_(false); // airborne outside a slide window: refused
        assertFalse(attackOnServer());
        host.run("tick");
    }

    @Test
    @Order(2)
    void anAttackWhileAimingFiresTheHeadshot() throws Exception {
        host.run("look " + warden);
        host.run("key Y");
        float before = RevolverTest.hp(warden);
        assertTrue(attackOnServer());
        host.run("tick 10");
        assertFalse(HeadshotAim.isAiming(ConsoleHostTest.dev()));
        float damage = (float) ConsoleHostTest.dev().m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_);
        // The expected loss is the player's attack damage attribute times 3, with a 0.01
        // tolerance.
        assertEquals(3 * damage, before - RevolverTest.hp(warden), 0.01F, "three times the attack damage");
        assertTrue(GunCooldowns.onCooldown(ConsoleHostTest.dev(), GunCooldowns.Kind.HEADSHOT));
        // The headshot spent one round of the 12 loaded.
        assertEquals(11, RevolverAmmo.get(ConsoleHostTest.dev().m_21205_()));
    }

    @Test
    @Order(3)
    void aSneakingAttackKicks() throws Exception {
        var dev = ConsoleHostTest.dev();
        int near = RevolverTest.summon(host, "minecraft:warden 0.5 -60 -1.5");
        host.run("look " + near);
        dev.m_20260_(true); // the sneak key (the host sends no movement input)
        assertTrue(attackOnServer());
        dev.m_20260_(false);
        host.run("tick 10");
        // Health below the near warden's max shows the kick landed.
        assertTrue(RevolverTest.hp(near) < ((net.minecraft.world.entity.LivingEntity) dev.m_9236_().m_6815_(near)).m_21233_());
        assertTrue(GunCooldowns.onCooldown(dev, GunCooldowns.Kind.KICK));
        // Kills only wardens within 3 blocks, so the warden 10 blocks away stays for the slide
        // test.
        host.run("/kill @e[type=minecraft:warden,distance=..3]");
    }

    @Test
    @Order(4)
    void aSprintAttackSlidesAndTheNextAttackFiresTheSlideShots() throws Exception {
        var dev = ConsoleHostTest.dev();
        host.run("look " + warden);
        dev.m_6858_(true); // the sprint key (the host sends no movement input)
        assertTrue(attackOnServer());
        dev.m_6858_(false);
        // The DASH cooldown confirms the sprint attack started the slide.
        assertTrue(GunCooldowns.onCooldown(dev, GunCooldowns.Kind.DASH));
        int ammo = RevolverAmmo.get(dev.m_21205_());
        float before = RevolverTest.hp(warden);
        // Repeats the attack each tick while it is refused, up to 20 tries.
        for (int i = 0; i < 20 && !attackOnServer(); i++) host.run("tick"); // until the slide's recovery
        host.run("tick 30");
        // The slide shots spent four rounds.
        assertEquals(ammo - 4, RevolverAmmo.get(dev.m_21205_()));
        assertTrue(RevolverTest.hp(warden) < before);
    }

    @Test
    @Order(5)
    void dualWieldLendsTheRevolverToAnEmptyOffHand() throws Exception {
        var mc = Minecraft.m_91087_();
        ItemInHandRendererMixin renderer = new ItemInHandRendererMixin();
        Field offhand = ItemInHandRendererMixin.class.getDeclaredField("f_109301_");
        offhand.setAccessible(true);
        // The off-hand stack is set to the empty stack, so the lend handler sees an empty off
        // hand.
        offhand.set(renderer, ItemStack.f_41583_);
        call(renderer, "epicclassmod$lendOffhand", 1.0F, new PoseStack(), null, mc.f_91074_, 0, new CallbackInfo("renderHandsWithItems", false));
        // assertSame checks identity: the lent stack is the very main-hand stack, not a copy.
        assertSame(mc.f_91074_.m_21205_(), offhand.get(renderer));
        call(renderer, "epicclassmod$returnOffhand", 1.0F, new PoseStack(), null, mc.f_91074_, 0, new CallbackInfo("renderHandsWithItems", false));
        // Returning puts back the same empty-stack instance.
        assertSame(ItemStack.f_41583_, offhand.get(renderer));
        var patch = EpicFightCapabilities.getEntityPatch(mc.f_91074_,
                yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch.class);
        // Nulls and an empty matrix array are passed, and the test passes as long as the call
        // returns without throwing.
        call(new EfItemInHandLayerMixin(), "epicclassmod$renderDualWieldOffhand", patch, mc.f_91074_, null, new PoseStack(),
                null, 0, new yesman.epicfight.api.utils.math.OpenMatrix4f[0], 0F, 0F, 0F, 1.0F, new CallbackInfo("renderLayer", false));
    }

    @Test
    @Order(6)
    void theItemTunerMovesTheItemItEdits() throws Exception {
        host.run("/itemtune");
        host.run("key P"); // rotation -> position
        host.run("key I");
        PoseStack pose = new PoseStack();
        // The array follows the handler's parameter order; the context at index 1 and the
        // PoseStack at index 3 are replaced for the second call.
        Object[] args = { ConsoleHostTest.dev().m_21205_(), ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, false, pose, null, 0, 0, null,
                new CallbackInfo("render", false) };
        call(new ItemRendererTunerMixin(), "epicclassmod$tunerPosition", args);
        assertEquals(0.25F / 16F, pose.m_85850_().m_252922_().getTranslation(new Vector3f()).x, 1e-6);
        args[1] = ItemDisplayContext.GUI;
        PoseStack other = new PoseStack();
        args[3] = other;
        call(new ItemRendererTunerMixin(), "epicclassmod$tunerPosition", args);
        // For the GUI context the handler leaves the new PoseStack untranslated.
        assertEquals(0F, other.m_85850_().m_252922_().getTranslation(new Vector3f()).x);
        host.run("/itemtune");
    }
}
