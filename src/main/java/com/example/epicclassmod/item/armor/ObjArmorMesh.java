package com.example.epicclassmod.item.armor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;

/** Loads a baked mesh ({@code assets/<ns>/models/armor/<name>.json}) whose faces are grouped
 *  by name, transformed into model space. The fit (scale + offsets) comes from {@link ObjArmorConfig}. */
public final class ObjArmorMesh {
    private ObjArmorMesh() {}

    /** One mesh vertex in model space with its normal and UV. */
    public static final class Vtx {
        public final float x, y, z, nx, ny, nz, u, v;
        Vtx(float x, float y, float z, float nx, float ny, float nz, float u, float v) {
            this.x = x; this.y = y; this.z = z; this.nx = nx; this.ny = ny; this.nz = nz; this.u = u; this.v = v;
        }
    }

    /**
     * Keyed by config name only, so two configs sharing a name but not a fit would share the first
     * loaded mesh.
     */
    private static final Map<String, Map<String, Vtx[][]>> CACHE = new ConcurrentHashMap<>();

    /** group name -> faces (each face = corner vertices) for the given armor config. */
    public static Map<String, Vtx[][]> groups(ObjArmorConfig cfg) {
        // The first call loads from resources and later calls reuse it; a failed load throws and
        // caches nothing.
        return CACHE.computeIfAbsent(cfg.name(), k -> load(cfg));
    }

    private static Map<String, Vtx[][]> load(ObjArmorConfig cfg) {
        ResourceManager rm = Minecraft.m_91087_().m_91098_();
        try (Reader r = new InputStreamReader(
                rm.m_215593_(cfg.mesh()).m_215507_(), StandardCharsets.UTF_8)) {
            JsonObject root = GsonHelper.m_13859_(r);
            JsonObject groups = GsonHelper.m_13930_(root, "groups");

            Map<String, Vtx[][]> out = new HashMap<>();
            for (Map.Entry<String, JsonElement> g : groups.entrySet()) {
                JsonArray faces = g.getValue().getAsJsonArray();
                // Faces keep their file order, and a face may hold any vertex count; the renderer
                // reads at least three.
                Vtx[][] outFaces = new Vtx[faces.size()][];
                for (int i = 0; i < faces.size(); i++) {
                    JsonArray face = faces.get(i).getAsJsonArray();
                    Vtx[] outVerts = new Vtx[face.size()];
                    for (int j = 0; j < face.size(); j++) {
                        // [x, y, z, nx, ny, nz, u, v]
                        JsonArray vtx = face.get(j).getAsJsonArray();
                        float ox = vtx.get(0).getAsFloat(), oy = vtx.get(1).getAsFloat(),
                              oz = vtx.get(2).getAsFloat();
                        float nx = vtx.get(3).getAsFloat(), ny = vtx.get(4).getAsFloat(),
                              nz = vtx.get(5).getAsFloat();
                        float u = vtx.get(6).getAsFloat(), v = vtx.get(7).getAsFloat();
                        // Scale and offset into model space; Y is flipped.
                        outVerts[j] = new Vtx(
                                cfg.xOff() + ox * cfg.s() * cfg.sx(),
                                cfg.yOff() - oy * cfg.s(),
                                cfg.zOff() + oz * cfg.s() * cfg.sz(),
                                nx * cfg.sx(), -ny, nz * cfg.sz(), u, v);
                    }
                    outFaces[i] = outVerts;
                }
                out.put(g.getKey(), outFaces);
            }
            return out;
        } catch (Exception e) {
            // Wraps every failure, including a missing file or a malformed array, with the mesh
            // path.
            throw new RuntimeException("Failed to load OBJ armor mesh: " + cfg.mesh(), e);
        }
    }
}
