/*
 * Builds the headshot Epic Fight skill when Epic Fight fires its skill build event on the mod bus,
 * and keeps the result in a static field for other code to read. The skill is set up as a
 * weapon-innate, cooldown-based, one-shot skill.
 */
package com.example.epicclassmod.init;

import com.example.epicclassmod.integration.epicfight.HeadshotSkill;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.forgeevent.SkillBuildEvent;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillBuilder;
import yesman.epicfight.skill.SkillCategories;

/**
 * Epic Fight のスキルを epicclassmod 名前空間に登録する (SkillBuildEvent, mod バス)。
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModSkills {
    private ModSkills() {}

    /**
     * Holds null until onSkillBuild has run. It is not final because the handler assigns it.
     */
    public static Skill HEADSHOT;

    @SubscribeEvent
    public static void onSkillBuild(SkillBuildEvent event) {
        SkillBuildEvent.ModRegistryWorker worker = event.createRegistryWorker("epicclassmod");
        SkillBuilder<HeadshotSkill> builder = new SkillBuilder<HeadshotSkill>()
                .setCategory(SkillCategories.WEAPON_INNATE)
                .setResource(Skill.Resource.COOLDOWN)
                .setActivateType(Skill.ActivateType.ONE_SHOT)
                .setRegistryName(new ResourceLocation("epicclassmod", "headshot"));
        // The worker scopes the build to the epicclassmod namespace, and the name headshot matches
        // the path already set on the builder.
        HEADSHOT = worker.build("headshot", HeadshotSkill::new, builder);
    }
}
