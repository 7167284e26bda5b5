package com.example.epicclassmod.client;

import com.example.epicclassmod.client.render.MagicShieldRenderer;
import com.example.epicclassmod.init.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The magic shield as an arc of beads drawn near the top middle of the screen,
 * draining as the shield absorbs damage. The arc has a fixed pixel radius; its
 * peak sits at a fixed fraction of the screen height from the top.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class MagicShieldOverlay {

    // The arc pivots RADIUS px beneath its own peak, whose height is a fraction
    // of the screen height measured from the top.
    private static final int   RADIUS   = 56;     // arc pivot depth below the peak
    private static final float PEAK_Y   = 0.30F;  // peak height, fraction from top
    private static final double ARC_DEG = 80.0;   // total sweep of the arc, centred on the peak
    private static final int   BEADS    = 48;     // number of beads along the arc
    private static final int   BEAD     = 2;      // half the side length of each square bead

    private MagicShieldOverlay() {}

    // Registered above the hotbar overlay.
    private static final IGuiOverlay GAUGE = (gui, g, pt, sw, sh) -> {
        Minecraft mc = Minecraft.m_91087_();
        // Skips drawing when there is no local player, while the HUD is hidden, or while any
        // screen is open, so the gauge never sits over a menu.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91080_ != null) return;

        float frac = MagicShieldRenderer.localHpFrac();
        // A negative fraction means there is no shield, so the whole gauge is left out rather than
        // shown as an empty arc.
        if (frac < 0f) return; // no shield to show for this player

        int cx = sw / 2;
        int peakY = (int) (sh * PEAK_Y);
        // The pivot sits below the peak, so an angle of 0 lands on the peak. With sh = 240, the
        // peak is at y = 72 and the pivot at y = 128.
        int ccy = peakY + RADIUS;                   // pivot of the arc
        double span = Math.toRadians(ARC_DEG);

        // Colour ramp: light blue while full, fading to red when worn down.
        int rr = (int) Mth.m_14179_(frac, 0xFF, 0x50);
        // At frac = 1 the colour is 0x50, 0xD2, 0xFF (light blue). At frac = 0 it is 0xFF, 0x46,
        // 0x46 (red), matching the ramp described above.
        int gg = (int) Mth.m_14179_(frac, 0x46, 0xD2);
        int bb = (int) Mth.m_14179_(frac, 0x46, 0xFF);
        int cFill  = 0xFF000000 | (rr << 16) | (gg << 8) | bb;
        int cEmpty = 0x66223038; // translucent empty track

        for (int i = 0; i < BEADS; i++) {
            // Dividing by BEADS - 1 puts the first bead at t = 0 and the last at exactly t = 1, so
            // both ends of the arc get a bead.
            double t  = (double) i / (BEADS - 1);
            double th = -span / 2d + span * t;      // sweeps from the left end over the peak to the right end
            int x = cx + (int) Math.round(Math.sin(th) * RADIUS);
            // At the ends (plus or minus 40 degrees), x is about 36 px from the centre and y is 43
            // px below the pivot, so the ends sit 13 px under the peak.
            int y = ccy - (int) Math.round(Math.cos(th) * RADIUS);
            // At frac = 0.5, beads 0 to 23 are filled (23/47 is at most 0.5). At frac = 0, only
            // the leftmost bead stays filled, because t = 0.
            int col = (t <= frac) ? cFill : cEmpty; // beads drain from the right end
            g.m_280509_(x - BEAD, y - BEAD, x + BEAD, y + BEAD, col);
        }

        // Numeric readout below the peak in the fill colour. While the Wing Shield is held
        // and broken, it shows the recharge countdown instead.
        int brokenSecs = holdingWingShield(mc) ? MagicShieldRenderer.localBrokenSecs() : 0;
        if (brokenSecs > 0) {
            String s = Component.m_237110_("hud.epicclassmod.wing_shield.recharge", brokenSecs).getString();
            int w = mc.f_91062_.m_92895_(s);
            g.m_280056_(mc.f_91062_, s, cx - w / 2, peakY + 5, 0xFFFF6B6B, true);
            // Returning here keeps the countdown from being drawn on top of the number.
            return;
        }
        // The maximum depends on which shield is active: the Wing Shield holds less than the aura.
        float maxHp = holdingWingShield(mc) ? 30.0F : 150.0F;
        // For example, frac 0.5 on the Wing Shield shows 15, and on the aura shows 75.
        int hp = Math.round(frac * maxHp);
        String s = String.valueOf(hp);
        int w = mc.f_91062_.m_92895_(s);
        g.m_280056_(mc.f_91062_, s, cx - w / 2, peakY + 5, cFill, true);
    };

    /** True while the player holds the Wing Shield in the offhand. */
    private static boolean holdingWingShield(Minecraft mc) {
        if (mc.f_91074_ == null) return false;
        return mc.f_91074_.m_21206_().m_41720_()
                == com.example.epicclassmod.init.ModItems.PALADIN_WING_SHIELD.get();
    }

    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "magic_shield_gauge", GAUGE);
    }
}
