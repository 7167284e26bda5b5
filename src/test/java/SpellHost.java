import com.example.epicclassmod.item.SpellScrollItem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/** A sorcerer with a magic table beside it, who learns and slots spells as a player does. */
final class SpellHost {
    /**
     * One console host per SpellHost; the constructor starts it.
     */
    final ConsoleHost host = new ConsoleHost();

    SpellHost() {
        host.start();
        // the sorcerer tile of the class screen; the main quest's first dialogue opens 2.5 s later
        run("click 100 160", "key enter");
        // An interrupt is rethrown unchecked, so the constructor needs no throws clause.
        try { Thread.sleep(2600); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        run("tick", "close", "/ecm mana 100000", "/setblock 2 -60 0 epicclassmod:magic_table");
    }

    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        // Outputs are joined in order, so a caller can search the text of all its lines at once.
        for (String l : lines) out.append(host.run(l));
        return out.toString();
    }

    /** Reads a fresh scroll of that spell and puts it alone in the table, then takes up the staff. */
    void learn(String id) {
        // Known spells are cleared first, so the spell learned here is the only one.
        run("/ecm spell clear", "/tp Dev 0.5 -60 0.5", "/give Dev epicclassmod:spell_scroll_" + id);
        int slot = 0;
        while (slot < 9 && !(dev().m_150109_().m_8020_(slot).m_41720_() instanceof SpellScrollItem s && s.spellId().equals(id))) slot++;
        if (slot == 9) throw new IllegalStateException("no scroll of " + id + " in the hotbar");
        // the table screen is 280x280 in the middle of a 427x240 window; hotbar slots start at x 140, y 236
        run("slot " + slot, "use", "close", "look 2.5 -59.5 0.5", "use", "click " + (140 + 18 * slot) + " 236 shift",
                "close", "slot 0", "look 0.5 -58.4 20");
    }

    static ServerPlayer dev() {
        return player("Dev");
    }

    static ServerPlayer player(String name) {
        return ServerLifecycleHooks.getCurrentServer().m_6846_().m_11255_(name);
    }

    /** Summons one entity of that type there and returns it. */
    LivingEntity summon(String type, String pos) {
        run("/summon " + type + " " + pos);
        return mob(type);
    }

    /** Ticks until that mob goes for Dev (at most 100 ticks). */
    void untilTargeted(Mob mob) {
        // Stops as soon as any target is set; the assertion then checks that the target is Dev.
        for (int i = 0; i < 100 && mob.m_5448_() == null; i++) run("tick");
        org.junit.jupiter.api.Assertions.assertEquals(dev(), mob.m_5448_());
    }

    /** The living entity of that type (e.g. minecraft:warden) last summoned in Dev's level. */
    static LivingEntity mob(String type) {
        // Each match overwrites the last, so the last one met in iteration wins; null when none is
        // found.
        LivingEntity found = null;
        for (var e : dev().m_284548_().m_8583_()) {
            if (e instanceof LivingEntity le && ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()).toString().equals(type)) found = le;
        }
        return found;
    }
}
