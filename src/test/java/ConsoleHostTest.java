import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.epicclassmod.data.PlayerLevelData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;

/** The start: the host loads the mod, logs the player in and runs typed commands. */
class ConsoleHostTest {
    /** The player as the server holds it. */
    static ServerPlayer dev() {
        // Looked up again on each call, because respawn and relog replace the player object.
        return ServerLifecycleHooks.getCurrentServer().m_6846_().m_11255_("Dev");
    }

    @Test
    void levelAndXpCommandsReachTheServerAndTheChat() {
        ConsoleHost host = new ConsoleHost();
        assertTrue(host.start().contains("[screen] TitleScreen"));
        assertTrue(host.run("/ecm level add 2").contains("Level +2"));
        // Worked: from level 1, adding 2 gives 3.
        assertEquals(3, PlayerLevelData.getLevel(dev()));
        assertTrue(host.run("/ecm xp add 50").contains("XP +50"));
        assertEquals(50, PlayerLevelData.getXp(dev()));
        assertTrue(host.run("hud").contains("Lv 3"));
    }
}
