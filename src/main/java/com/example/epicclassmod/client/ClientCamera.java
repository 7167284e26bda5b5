/*
 * Keeps a stack of earlier camera modes so nested switches unwind in order: pushThirdPerson saves
 * the current mode before forcing rear third person, and pop restores the most recently saved
 * mode. Calling pop on an empty stack does nothing.
 */
package com.example.epicclassmod.client;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;

/** 一時的な三人称視点切替え用。直前の視点を積んで元に戻す。 */
public final class ClientCamera {

    private static final Deque<CameraType> STACK = new ArrayDeque<>();

    private ClientCamera() {}

    /** 三人称(後方)へ切替え。直前の視点を退避する。 */
    public static void pushThirdPerson() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) return;
        STACK.push(mc.f_91066_.m_92176_());
        mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
    }

    /** 退避した視点へ戻す。 */
    public static void pop() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) return;
        if (!STACK.isEmpty()) {
            mc.f_91066_.m_92157_(STACK.pop());
        }
    }
}
