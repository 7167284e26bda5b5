/*
 * Drives a running game through a shared ConsoleHost, one command string at a time, and checks the
 * party system end to end. It covers inviting, accepting on the map page, the HUD line, friendly
 * fire, tracking and teleporting to a member, map markers, leaving, kicking, logging out,
 * disbanding and a mock preview. The host starts once with a second player, Bob, who already leads
 * a party. The tests must run in their declared order because each one uses the state the last one
 * left: the second and third rely on the membership the first creates, and the fifth ends it.
 * Clicks given by position assume the window layout the class comment describes.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.epicclassmod.client.ClientPartyTracker;
import com.example.epicclassmod.world.PartyManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Jobs 6, 7, 38: parties with a second player and the class book's map page. Bob invites, Dev
 * answers on the map page. Clicks by position are where the 854x480 window (GUI scale 2) shows
 * them: the map tab, Bob's card, the action rows, the marker slots under the map, Confirm.
 */
@TestMethodOrder(OrderAnnotation.class)
class PartyTest {
    /**
     * One host serves the whole class, so game state carries over from one ordered test to the
     * next.
     */
    static ConsoleHost host;

    @BeforeAll
    static void start() {
        host = new ConsoleHost();
        host.start();
        // Answers the opening screen with enter before any other input; PassivesTest marks the
        // same key press as choosing a warrior.
        host.run("key enter");
        host.run("join Bob");
        // The leave-and-disband test puts Bob back at this same spot, two blocks from Dev's
        // origin, before its attack, so the reach is the same both times.
        host.run("/tp Bob 2 -60 0.5");
        // Bob leads a party named Red from the start, and the invite text on the map page later
        // shows this name next to Bob's.
        host.run("as Bob /ecm party create Red");
    }

    /**
     * Looks Bob up by name on the current server at every call, so each test gets the server-side
     * player entity as it is now.
     */
    static ServerPlayer bob() {
        return ServerLifecycleHooks.getCurrentServer().m_6846_().m_11255_("Bob");
    }

    /**
     * Opens the class book with M, clicks the map tab, and returns the host's output for that
     * click.
     */
    static String openMap() {
        host.run("key M");
        return host.run("click 159 103");
    }

    /** Bob invites Dev; Dev accepts on the map page. */
    static void joinBobsParty() {
        // The invite must reach Dev as a chat line naming Bob before the map page can offer the
        // accept button.
        assertTrue(host.run("as Bob /ecm party invite Dev").contains("[chat] command.ecm.party.invite.target [Bob]"));
        openMap();
        host.run("click gui.epicclassmod.map.party.accept");
        host.run("close");
        // Checks membership on the server, not only on the page, so each caller starts its
        // scenario with Dev and Bob in one party.
        assertTrue(PartyManager.isSameParty(ConsoleHostTest.dev(), bob()));
    }

    @Test @Order(1)
    void inviteAnsweredOnTheMapPageAndShownOnTheHud() {
        assertTrue(host.run("as Bob /ecm party invite Dev").contains("[Bob] command.ecm.party.invite.leader [Dev]"));
        openMap();
        // The pending invite on the map page carries two arguments: the inviter's name and the
        // party name.
        assertTrue(host.run("screen").contains("gui.epicclassmod.map.party.invited_from [Bob, Red]"));
        host.run("click gui.epicclassmod.map.party.accept");
        assertTrue(host.run("screen").contains("Bob"));
        host.run("close");
        // Members come back as names, with the leader Bob listed before Dev.
        assertEquals(java.util.List.of("Bob", "Dev"), PartyManager.getMembersOf(ConsoleHostTest.dev()));
        // Ten ticks pass before the HUD is read; the party line there shows slot number 1 and
        // Bob's name.
        host.run("tick 10");
        assertTrue(host.run("hud").contains("1 | Bob"));
        // One frame draws the party HUD once, not once per overlay.
        Minecraft mc = Minecraft.m_91087_();
        // Renders one GUI frame directly and then counts the strings the font recorded, so a count
        // of exactly 1 shows the line is not painted by more than one overlay.
        mc.f_91065_.m_280421_(new GuiGraphics(mc, mc.m_91269_().m_110104_()), 1.0F);
        assertEquals(1, mc.f_91062_.takeDrawn().stream().filter(d -> d.text().equals("1 | Bob")).count());
    }

    @Test @Order(2)
    void membersCannotHurtEachOther() {
        // Dev hits Bob by entity id; because they share a party, the value read from Bob must stay
        // at 20.
        host.run("attack " + bob().m_19879_());
        assertEquals(20.0F, bob().m_21223_());
    }

    @Test @Order(3)
    void trackingAndTeleportingToAMember() {
        // Integer x and z in /tp are centered on the block, so 60 becomes the 60.5 that the
        // tracker and the teleport are later checked against.
        host.run("/tp Bob 60 -60 5");
        openMap();
        host.run("click 230 107 right"); // Bob's card: kick / teleport / track
        host.run("click 170 118");       // track
        // Twenty-five ticks give the client time to receive Bob's remote position before the
        // tracker is read.
        host.run("tick 25");
        assertEquals("Bob", ClientPartyTracker.getTrackedName());
        assertEquals(60.5, ClientPartyTracker.getRemoteX(), 0.01);
        // Dev gets exactly one eye, and the item count checked after Confirm must then be 0.
        host.run("/give Dev minecraft:ender_eye 1");
        host.run("click 230 107 right");
        host.run("click 170 115");       // teleport
        assertTrue(host.run("click 200 178").contains("Teleported to party member Bob.")); // Confirm
        assertEquals(60.5, ConsoleHostTest.dev().m_20185_(), 0.01);
        assertEquals(0, ConsoleHostTest.dev().m_150109_().m_18947_(Items.f_42545_));
        host.run("close");
    }

    @Test @Order(4)
    void pinsAndServerMarkersAndTheMarkerTeleport() {
        // Dev stands at 20.7, -30.2 when the server marker named house is saved at the current
        // position.
        host.run("/tp Dev 20.7 -60 -30.2");
        host.run("/ecm marker set house current");
        // Moves Dev back to the origin so that a teleport to the marker visibly changes the
        // position.
        host.run("/tp Dev 0.5 -60 0.5");
        openMap();
        host.run("click 180 120 right");  // on the minimap: add a pin here
        host.run("click 171 99");         // the compass icon
        host.run("click 176 139");        // second slot: pins come first, then the server marker
        // With no eye in the inventory, Confirm is refused, the action bar message carries the
        // argument 1, and Dev stays at 0.5.
        assertTrue(host.run("click 200 202").contains("[actionbar] gui.epicclassmod.map.party.teleport_no_eye [1]"));
        assertEquals(0.5, ConsoleHostTest.dev().m_20185_(), 0.01);
        host.run("/give Dev minecraft:ender_eye 1");
        host.run("click 176 139");
        host.run("click 200 202");
        // lands in the marker's block column (20, -31)
        assertEquals(20.5, ConsoleHostTest.dev().m_20185_(), 0.01);
        assertEquals(-30.5, ConsoleHostTest.dev().m_20189_(), 0.01);
        host.run("click 171 139");        // first slot: the pin where Dev stood
        assertTrue(host.run("screen").contains("gui.epicclassmod.map.marker.teleport_to [Marker]"));
        host.run("close");
    }

    @Test @Order(5)
    void leaveKickLogoutAndDisband() {
        // Dev leaves the party joined in the first test; each later scenario rejoins through
        // joinBobsParty and then ends membership in a different way.
        assertTrue(host.run("/ecm party leave").contains("command.ecm.party.leave.success"));
        assertNull(PartyManager.getPartyOf("Dev"));
        joinBobsParty();
        assertTrue(host.run("as Bob /ecm party kick Dev").contains("[chat] [ECM] You have been kicked from the party."));
        assertNull(PartyManager.getPartyOf("Dev"));
        joinBobsParty();
        // Logging out and back in is enough to drop Dev from the party on the server.
        host.run("relog");
        assertNull(PartyManager.getPartyOf("Dev"));
        joinBobsParty();
        assertTrue(host.run("as Bob /ecm party disband").contains("[Bob] command.ecm.party.disband.success"));
        assertNull(PartyManager.getPartyOf("Dev"));
        assertNull(PartyManager.getPartyOf("Bob"));
        // Both players return to their starting spots so the attack can reach; with the party
        // gone, Bob now loses health.
        host.run("/tp Dev 0.5 -60 0.5");
        host.run("/tp Bob 2 -60 0.5");
        host.run("attack " + bob().m_19879_());
        assertTrue(bob().m_21223_() < 20.0F);
    }

    @Test @Order(6)
    void mockPartyPreviewsFakeMembers() {
        // Starts a mock preview named Test with two fake members, which the map page shows without
        // any real party.
        assertTrue(host.run("/ecm party mock begin Test").contains("[ECM] mock begin 'Test'."));
        assertTrue(host.run("/ecm party mock set 2").contains("mock set to 2 fake member(s)."));
        openMap();
        String page = host.run("screen");
        assertTrue(page.contains("Test") && page.contains("Player 2"));
        host.run("close");
        assertTrue(host.run("/ecm party mock clear").contains("[ECM] mock cleared."));
        openMap();
        assertFalse(host.run("screen").contains("Player 2"));
        host.run("close");
        // After the mock is cleared, Dev creates a real party, and the page must show it with one
        // of five slots filled.
        host.run("/ecm party create Real"); // the cleared preview leaves the real party showing
        openMap();
        assertTrue(host.run("screen").contains("1/5"));
    }
}
