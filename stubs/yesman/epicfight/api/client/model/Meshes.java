// Stand-in for Epic Fight's Meshes: only what this mod calls.
package yesman.epicfight.api.client.model;

public class Meshes {
    public static final MeshAccessor BIPED = new MeshAccessor("epicfight:entity/biped");

    /** Handle to a skinned mesh (meshes are not loaded: nothing is drawn). */
    public static final class MeshAccessor {
        private final String id;

        private MeshAccessor(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return id;
        }
    }
}
