// Stand-in for Epic Fight's Collider: only what this mod calls.
package yesman.epicfight.api.collider;

/** A weapon's hit volume. Only named here: the stand-in does not run collider hit tests. */
public class Collider {
    private final String name;

    public Collider(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
