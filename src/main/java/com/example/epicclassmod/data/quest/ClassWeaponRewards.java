package com.example.epicclassmod.data.quest;

import com.example.epicclassmod.data.PlayerClassData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 직업별 무기/장비 보상 묶음.
 *
 * 모드 아이템이 registry에 없으면 지정된 vanilla 아이템으로 폴백한다.
 */
public final class ClassWeaponRewards {

    private ClassWeaponRewards() {}

    /** 해당 직업의 고유 무기 보상 묶음 반환. null 또는 그 외 직업은 빈 리스트. */
    public static List<ItemStack> forClass(PlayerClassData.ClassType cls) {
        List<ItemStack> out = new ArrayList<>();
        // Null returns an empty mutable list rather than throwing, so callers can add to it.
        if (cls == null) return out;
        switch (cls) {
            case WARRIOR:
                // 단일 타치
                out.add(resolve("epicfight:iron_tachi", Items.f_42383_));
                break;
            case BERSERKER:
                // 양손 대검
                out.add(resolve("epicfight:iron_greatsword", Items.f_42383_));
                break;
            case REAPER:
                // 단검 2개
                ItemStack dag = resolve("epicfight:iron_dagger", Items.f_42383_);
                out.add(dag);
                out.add(dag.m_41777_());
                break;
            case PALADIN:
                // 한손 장검 + 방패
                out.add(resolve("epicfight:iron_longsword", Items.f_42383_));
                out.add(new ItemStack(Items.f_42740_));
                break;
            case SORCERER:
                // 주문서(rotten spell book) 1개
                out.add(resolve("irons_spellbooks:rotten_spell_book", Items.f_42517_));
                break;
            case ARCHER:
                // 무한(Infinity) 마법 부여 마법의 책
                out.add(infinityBook());
                break;
            default: break;
        }
        return out;
    }

    /** registry 이름으로 아이템 검색. 없으면 fallback. */
    private static ItemStack resolve(String registryName, net.minecraft.world.item.Item fallback) {
        // A malformed name yields null here and goes straight to the fallback.
        ResourceLocation rl = ResourceLocation.m_135820_(registryName);
        if (rl != null) {
            Item item = ForgeRegistries.ITEMS.getValue(rl);
            // An unknown id can resolve to the air item rather than null, so air also counts as
            // missing.
            if (item != null && item != Items.f_41852_) return new ItemStack(item);
        }
        return new ItemStack(fallback);
    }

    /** 무한 마법 부여된 마법의 책 (Infinity I). */
    private static ItemStack infinityBook() {
        // The enchantment is added to the book's stored enchantments, the form an anvil can apply.
        ItemStack book = new ItemStack(Items.f_42690_);
        EnchantedBookItem.m_41153_(book, new EnchantmentInstance(Enchantments.f_44952_, 1));
        return book;
    }
}
