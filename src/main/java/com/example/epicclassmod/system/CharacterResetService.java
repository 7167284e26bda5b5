package com.example.epicclassmod.system;

import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.data.PlayerLevelData;
import com.example.epicclassmod.data.PlayerMana;
import com.example.epicclassmod.data.PlayerSpells;
import com.example.epicclassmod.event.RestrictionEvents;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.ServerQuestHandler;
import com.example.epicclassmod.network.SyncClassPacket;
import com.example.epicclassmod.network.SyncLevelPacket;
import com.example.epicclassmod.network.SyncManaPacket;
import com.example.epicclassmod.network.SyncSpellsPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * 캐릭터 전면 삭제(wipe)를 한 곳에 모은 서비스.
 *
 * <p>캐릭터(클래스·레벨·스탯·마나·스펠·퀘스트·시작아이템 마커)를 지우는 경로가 여럿이어도 같은 절차를
 * 밟도록, 삭제 부작용 전부를 여기 모으고 호출처는 이 메서드만 부른다.
 */
public final class CharacterResetService {
    private CharacterResetService() {}

    /**
     * 한 플레이어 캐릭터의 모든 진행을 초기 상태로 삭제한다(서버 스레드에서 호출).
     *
     * <p>클라 동기화 패킷까지 여기서 일괄로 보내므로(레벨/클래스/스펠/마나), 호출자는 별도 동기화를
     * 보낼 필요 없다.
     *
     * <p><b>추가 시 주의:</b> 새로 저장하는 NBT 키나 플레이어 상태가 있으면 여기에 함께 청소 로직을
     * 붙여야 모든 초기화 경로가 일관된다.
     */
    public static void wipeProgress(ServerPlayer sp) {
        if (sp == null) return;
        CompoundTag tag = sp.getPersistentData();

        // 1) 퀘스트 초기화.
        ServerQuestHandler.resetAllQuests(sp);

        // 2) 배운 스펠 해제.
        PlayerSpells.forgetAll(sp);

        // 3) 캐릭터 상태 NBT 전면 삭제.
        for (String key : WIPE_KEYS) {
            // Removing a key that does not exist does nothing, so calling wipe twice is harmless.
            tag.m_128473_(key);
        }
        // 4) 클래스별 시작 아이템 1회 지급 마커(접두어로 일괄). 다시 지급되도록.
        List<String> startItemFlags = new ArrayList<>();
        // Matching keys are gathered first and removed afterwards, because removing them during
        // the loop would change the key set while it is being read.
        for (String key : tag.m_128431_()) {
            if (key.startsWith("ecm_start_items_")) startItemFlags.add(key);
        }
        for (String key : startItemFlags) tag.m_128473_(key);

        // 5) 레벨/스탯 초기화.
        PlayerLevelData.resetStats(sp);

        // 6) 클래스 NONE + 마나 fill + 제한 재계산.
        PlayerClassData.set(sp, PlayerClassData.ClassType.NONE);
        PlayerMana.fill(sp);
        RestrictionEvents.recalc(sp);

        // 7) 클라 동기화.
        ModNetwork.sendTo(sp, SyncLevelPacket.of(sp, 0));
        ModNetwork.sendToTrackingAndSelf(sp, new SyncClassPacket(sp.m_20148_(), PlayerClassData.ClassType.NONE));
        ModNetwork.sendTo(sp, SyncSpellsPacket.of(sp));
        ModNetwork.sendTo(sp, new SyncManaPacket(PlayerMana.getMana(sp), PlayerMana.getMaxMana(sp)));
    }

    /**
     * Every persistent key this service clears must be listed here; a key left off the list
     * survives a reset.
     */
    private static final String[] WIPE_KEYS = {
            // 클래스
            "ecm_class_chosen", "ecm_class_name", "ecm_class_ord", "epicclassmod_class",
            // 체력
            "ecm_base_max_health", "ecm_extra_max_health",
            // 마나
            "ecm_mana", "ecm_mana_applied_once", "ecm_mana_debug",
            // 스펠
            "ecm_spell_cd", "ecm_spell_hotbar",
            // 클래스별 리소스
            "ecm_berserk_gauge", "ecm_summon_gauge", "ecm_summons",
            "ecm_water_breath_gauge", "ecm_wing_hp", "ecm_disguise_keys",
            // 기타
            "ecm_used",
    };
}
