/*
 * Holds one NPC's quest definition (id, texture path, dialogue lines and quest offers) and turns
 * its dialogue lines into chat components on request.
 */
package com.example.epicclassmod.data.quest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class NpcQuestData {
    public final String id;
    public final String texturePath;
    public final List<String> dialogueLines;
    public final List<QuestOffer> offers;

    public NpcQuestData(String id, String texturePath, List<String> dialogueLines, List<QuestOffer> offers) {
        this.id = id;
        this.texturePath = texturePath;
        this.dialogueLines = dialogueLines;
        this.offers = offers;
    }

    /**
     * Builds a fresh list on each call, with one component per dialogue line in the same order; no
     * dialogue lines gives an empty list.
     */
    public List<Component> dialoguePagesAsComponents() {
        List<Component> out = new ArrayList<>();
        for (String line : dialogueLines) {
            out.add(Component.m_237115_(line));
        }
        return out;
    }
}
