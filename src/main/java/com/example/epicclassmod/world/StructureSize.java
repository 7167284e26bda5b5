/*
 * Immutable holder for three integer dimensions, with no validation of their values.
 */
package com.example.epicclassmod.world;

public class StructureSize {

    public final int width;
    public final int height;
    public final int length;

    public StructureSize(int w, int h, int l) {
        this.width = w;
        this.height = h;
        this.length = l;
    }
}
