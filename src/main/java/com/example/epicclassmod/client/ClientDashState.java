/*
 * Plain mutable dash HUD fields with no logic; other code writes and reads them directly, and
 * showDashHud starts false.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.data.PlayerClassData;

public final class ClientDashState {
    private ClientDashState() {}
    public static boolean showDashHud = false;
    public static PlayerClassData.ClassType dashClass = PlayerClassData.ClassType.NONE;
    public static int dashStack = 0;
    public static int dashMax   = 0;
}
