package com.example.epicclassmod.client;

/** Handed a spell that was just learned or unlocked; opens its page in the Spell Book. */
public final class SpellLearnNotice {
    private SpellLearnNotice() {}

    public static void handle(String spellId, boolean learned) {
        // The learned flag is not used; learned and unlocked spells both open the same page.
        SpellBookOpener.open(spellId);
    }
}
