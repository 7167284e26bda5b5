package com.example.epicclassmod.client;

/**
 * Entity id currently marked as the headshot target on the client; -1 when none.
 */
public final class ClientHeadshotTarget {
    private ClientHeadshotTarget() {}

    private static int id = -1;

    public static void set(int entityId)      { id = entityId; }
    public static int  get()                  { return id; }
    public static boolean is(int entityId)    { return id >= 0 && id == entityId; }
}
