// Stand-in for Minecraft's Options: only what this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;

public class Options {
    public boolean f_92062_; // hideGui
    public boolean f_92063_; // renderDebug
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", 87, "key.categories.movement");   // W
    public final KeyMapping f_92086_ = new KeyMapping("key.left", 65, "key.categories.movement");      // A
    public final KeyMapping f_92087_ = new KeyMapping("key.back", 83, "key.categories.movement");      // S
    public final KeyMapping f_92088_ = new KeyMapping("key.right", 68, "key.categories.movement");     // D
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", 32, "key.categories.movement");      // space
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", 340, "key.categories.movement");    // left shift
    public final KeyMapping f_92091_ = new KeyMapping("key.sprint", 341, "key.categories.movement");   // left control
    public final KeyMapping f_92095_ = mouse("key.use", 1, "key.categories.gameplay");                 // right button
    public final KeyMapping f_92096_ = mouse("key.attack", 0, "key.categories.gameplay");              // left button
    public final KeyMapping f_92103_ = new KeyMapping("key.togglePerspective", 294, "key.categories.misc"); // F5
    // host: keyMappings, those of the controls screen; mods add theirs through RegisterKeyMappingsEvent
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(
            f_92085_, f_92086_, f_92087_, f_92088_, f_92089_, f_92090_, f_92091_, f_92095_, f_92096_, f_92103_));
    /**
     * The field of view is a fixed 70 in this stub, since it has no setter and reads no saved
     * value; Minecraft's option is loaded from the options file and can be changed.
     */
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    /**
     * Nothing is read from disk here, unlike Minecraft's constructor, which takes the game
     * directory and loads the saved options.
     */
    Options() {
    }

    private static KeyMapping mouse(String name, int button, String category) {
        return new KeyMapping(name, net.minecraftforge.client.settings.KeyConflictContext.UNIVERSAL,
                net.minecraftforge.client.settings.KeyModifier.NONE, InputConstants.Type.MOUSE.m_84895_(button), category);
    }

    // fov
    public OptionInstance<Integer> m_231837_() {
        return fov;
    }

    // getCameraType
    public CameraType m_92176_() {
        return cameraType;
    }

    // setCameraType
    public void m_92157_(CameraType type) {
        this.cameraType = type;
    }
}
