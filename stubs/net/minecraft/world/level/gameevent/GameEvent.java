// Stand-in for Minecraft's GameEvent: only what this mod calls.
package net.minecraft.world.level.gameevent;

/** A named in-world event that vibration listeners could hear. */
public class GameEvent {
    public static final GameEvent f_223704_ = new GameEvent("drink", 16); // DRINK

    private final String name;
    private final int notificationRadius;

    public GameEvent(String name, int notificationRadius) {
        this.name = name;
        this.notificationRadius = notificationRadius;
    }

    @Override public String toString() { return "GameEvent{" + name + "}"; }
}
