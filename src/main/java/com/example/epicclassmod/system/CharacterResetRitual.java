package com.example.epicclassmod.system;

import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.init.ModItems;
import com.example.epicclassmod.integration.epicfight.EfCombat;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.OpenClassScreenPacket;
import com.example.epicclassmod.network.SyncResetRitualPacket;
import com.example.epicclassmod.world.RandomLandingLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CharacterResetRitual {

    private CharacterResetRitual() {}

    /** 재착지 시 착지 지점 위로 띄워 떨어뜨리는 높이(블록). */
    public static final int FALL_HEIGHT = 226;
    /** 재착지 낙하 데미지 보정 틱 — 약 40초. */
    private static final int NOFALL_TICKS = 800;
    /** 안전 타임아웃 — 5분. */
    private static final int TIMEOUT_TICKS = 6000;

    /** NBT 마킹 키(ServerPlayer persistentData). 로그인/리스폰 후 세션 복구용. */
    public static final String NBT_RITUAL = "ecm_reset_ritual"; // 부유 중
    private static final String NBT_NOFALL_UNTIL = "ecm_reset_nofall_until"; // 이 tick까지 추락데미지 0
    private static final String NBT_PREV_INVULNERABLE = "ecm_reset_prev_invulnerable"; // 의식 전 무적 여부

    private static final class State {
        final long startedAt;
        final boolean prevInvulnerable;

        State(long startedAt, boolean prevInvulnerable) {
            this.startedAt = startedAt;
            this.prevInvulnerable = prevInvulnerable;
        }
    }

    /** 부유 의식 중인 플레이어 추적. 종료·로그아웃·타임아웃 시 제거. */
    private static final Map<UUID, State> ACTIVE = new ConcurrentHashMap<>();

    /**
     * 개발자 부유 미리보기 플래그(티켓/클래스 선택 없는 시각 확인용). 클래스 선택 흐름과 진행 데이터를
     * 건드리지 않는다. ACTIVE와 독립적으로 관리해 실제 세션과 섞이지 않게 한다.
     */
    private static final String NBT_PREVIEW = "ecm_reset_preview";

    // ─── 진입 ──────────────────────────────────────────────
    /**
     * 제물 티켓 1개를 소비한 뒤 모든 진행을 삭제하고, 부유 무적 상태로 들어가 클래스 선택 화면을 연다.
     * 인벤토리에 티켓이 없으면 아무 일도 일어나지 않는다.
     */
    public static void begin(ServerPlayer sp) {
        if (sp == null) return;
        // The ACTIVE check comes before the ticket is consumed, so a repeated request while
        // floating never uses up a second ticket.
        if (ACTIVE.containsKey(sp.m_20148_())) return; // 이미 부유 중 (티켓 중복 소비 방지)
        if (!(sp.m_9236_() instanceof ServerLevel level)) return;

        // Consuming the ticket comes before the wipe; with no ticket in the inventory, progress is
        // left untouched and nothing else happens.
        if (!consumeOneTicket(sp)) return; // 제물 티켓 1개 소비 — 없으면 부유 불가

        // 1) 모든 진행 삭제 — 클래스·스탯·마나·스펠·퀘스트·시작 아이템 마커까지 지워 새로 선택할 상태로 만든다.
        CharacterResetService.wipeProgress(sp);

        // 2) Epic Fight float 힌트 + 무적/정지 — 공중에 떠있게.
        State st = new State(level.m_46467_(), sp.m_20147_());
        // The State records the world tick and the prior invulnerable flag before startHover
        // overwrites it, so stopHover can restore exactly that flag later.
        ACTIVE.put(sp.m_20148_(), st);

        // The persistent flag outlives logout and respawn, while ACTIVE does not; resume()
        // rebuilds the session from this flag.
        sp.getPersistentData().m_128379_(NBT_RITUAL, true);
        sp.getPersistentData().m_128379_(NBT_PREV_INVULNERABLE, st.prevInvulnerable);
        startHover(sp, level);
        ModNetwork.sendToTrackingAndSelf(sp, new SyncResetRitualPacket(sp.m_19879_(), true));
        EfCombat.playResetFloat(sp);
        spawnBeginVfx(level, sp);

        sp.m_213846_(Component.m_237115_("msg.epicclassmod.character_reset.begin"));

        // 3) 클래스 선택 화면을 직접 띄운다. 클래스를 고르면 onClassChosen()이 finish()를 부른다.
        ModNetwork.sendTo(sp, new OpenClassScreenPacket(true));
    }

    private static void startHover(ServerPlayer sp, ServerLevel level) {
        sp.m_20242_(true);
        sp.m_20256_(Vec3.f_82478_);
        sp.f_19864_ = true;       // 0 모션을 클라이언트에 동기화
        sp.f_19789_ = 0f;
        sp.m_20331_(true);
    }

    private static void stopHover(ServerPlayer sp, State st) {
        sp.m_20242_(false);
        sp.m_20331_(st != null && st.prevInvulnerable);
        sp.m_20256_(Vec3.f_82478_);
        sp.f_19864_ = true;       // 0 모션을 명시적으로 동기화
        sp.f_19789_ = 0f;
    }

    // ─── 종료: 클래스 선택 완료 시점 ────────────────────────
    /**
     * 플레이어가 클래스를 고른 직후 호출. 부유 의식 중이었으면 마무리한다.
     */
    public static void onClassChosen(ServerPlayer sp) {
        if (sp == null) return;
        // Without an ACTIVE entry there is no State to restore, so a class chosen outside the
        // ritual must not trigger a teleport.
        if (!ACTIVE.containsKey(sp.m_20148_())) return; // 부유 의식 중이 아님
        finish(sp);
    }

    private static void finish(ServerPlayer sp) {
        // 1) 먼저 NBT 클리어 + 추적 제거 + Epic Fight float 힌트 해제.
        State st = ACTIVE.remove(sp.m_20148_());
        sp.getPersistentData().m_128473_(NBT_RITUAL);
        ModNetwork.sendToTrackingAndSelf(sp, new SyncResetRitualPacket(sp.m_19879_(), false));
        EfCombat.stopResetFloat(sp);

        // 2) 현 위치에 남은 아이템 회수 → 착지 좌표로 따라가게 할 준비.
        List<ItemStack> leftBehind = java.util.List.of();
        // Items are gathered in the old level before teleporting, because once the player moves,
        // the search box would no longer cover them.
        if (sp.m_9236_() instanceof ServerLevel origin) {
            leftBehind = collectJustDroppedItems(origin, sp);
            spawnPoofVfx(origin, sp);
        }

        // 3) 무중력/무적 복원.
        stopHover(sp, st);

        // 4) 오버월드의 랜덤 안전 좌표로 이동.
        MinecraftServer server = sp.m_20194_();
        // The fallback target is the overworld, whatever level the player is floating in.
        ServerLevel target = server != null ? server.m_129783_() : null;
        if (target == null) {
            sp.m_213846_(Component.m_237115_("msg.epicclassmod.character_reset.done"));
            return;
        }
        BlockPos spot = RandomLandingLocator.findRandomSafeSpot(target);
        if (spot == null) {
            // 스캐너 실패 → 월드 스폰 근처로 폴백(스폰 청크를 불러온 뒤 지면 높이 계산).
            sp.m_213846_(Component.m_237115_("msg.epicclassmod.character_reset.no_spot"));
            BlockPos spawn = target.m_220360_();
            // The spawn chunk is loaded first so the heightmap reads real terrain; block
            // coordinates shift right by 4 to give chunk coordinates, e.g. x=100 gives chunk 6.
            target.m_6325_(spawn.m_123341_() >> 4, spawn.m_123343_() >> 4);
            int y = target.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn.m_123341_(), spawn.m_123343_());
            // The Y value is clamped to one block above the world's minimum height, so an empty
            // column never places the player below the floor.
            spot = new BlockPos(spawn.m_123341_(), Math.max(y, target.m_141937_() + 1), spawn.m_123343_());
        }

        // 5) 착지 지점 위 FALL_HEIGHT 높이에서 떨어뜨려 재착지. 낙하 데미지는 NOFALL 보정 틱으로 막는다.
        dropFromSky(sp, target, spot);

        // 6) 회수한 아이템을 착지 지점에 다시 생성.
        for (ItemStack stack : leftBehind) {
            // Recovered items appear at the block centre, one half block above the landing spot,
            // not up at the drop height.
            target.m_7967_(new ItemEntity(target, spot.m_123341_() + 0.5, spot.m_123342_() + 0.5, spot.m_123343_() + 0.5, stack));
        }

        sp.m_213846_(Component.m_237115_("msg.epicclassmod.character_reset.done"));
    }

    /**
     * 클래스 선택 중에 버린 아이템들을 착지 좌표로 옮기기 위해 회수.
     * 4블록 반경 안의 해당 플레이어 드롭을 모은 뒤 소멸시킨다.
     */
    private static java.util.List<ItemStack> collectJustDroppedItems(ServerLevel level, ServerPlayer sp) {
        // Only live item entities owned by this player within 4 blocks of the bounding box are
        // taken; drops from other players stay where they are.
        java.util.List<ItemEntity> found = level.m_6443_(
                ItemEntity.class,
                sp.m_20191_().m_82400_(4.0),
                e -> e.m_6084_() && sp.equals(e.m_19749_()));
        if (found.isEmpty()) return java.util.List.of();
        java.util.List<ItemStack> out = new ArrayList<>(found.size());
        for (ItemEntity it : found) {
            // The stack is copied before the entity is discarded, so the respawned item does not
            // share state with the removed entity.
            out.add(it.m_32055_().m_41777_());
            it.m_146870_();
        }
        return out;
    }

    /**
     * 플레이어를 대상 레벨의 {@code spot.y + FALL_HEIGHT}(같은 X/Z)로 이동시켜 떨어뜨린다.
     *
     * <p>NOFALL 보정 틱을 {@code NBT_NOFALL_UNTIL}에 기록 → onLivingFall이 낙하 데미지를 0으로 만든다.
     */
    private static void dropFromSky(ServerPlayer sp, ServerLevel target, BlockPos spot) {
        double x = spot.m_123341_() + 0.5;
        double z = spot.m_123343_() + 0.5;
        double y = spot.m_123342_() + FALL_HEIGHT;

        // 추락데미지 보정 timestamp 기록.
        sp.getPersistentData().m_128356_(NBT_NOFALL_UNTIL, target.m_46467_() + NOFALL_TICKS);

        // Yaw and pitch are kept as they were, so only the position changes.
        sp.m_8999_(target, x, y, z, sp.m_146908_(), sp.m_146909_());
        sp.m_20256_(Vec3.f_82478_);
        sp.f_19864_ = true;
        sp.f_19789_ = 0f;

        // 체력을 최대치로 채운다.
        sp.m_21153_(sp.m_21233_());

        // 재착지 SFX — 도착 지점에서.
        target.m_6263_(null, x, y, z, SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 0.7f);
    }

    // ─── 안전망: 재착지 낙하 데미지 보정 ────────────────────
    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        // Client-side fall events are ignored; the NBT deadline only exists on the server.
        if (sp.m_9236_().f_46443_) return;
        CompoundTag data = sp.getPersistentData();
        long until = data.m_128454_(NBT_NOFALL_UNTIL);
        // A value of 0 means no deadline, which is also what the read returns when the key is
        // missing.
        if (until <= 0L) return;
        // The comparison is inclusive, so a landing exactly on the deadline tick still takes no
        // damage.
        boolean inNoFallWindow = sp.m_9236_().m_46467_() <= until;
        if (inNoFallWindow) {
            // 기록된 틱 이내의 낙하는 데미지 0.
            e.setDistance(0f);
            e.setDamageMultiplier(0f);
            sp.m_213846_(Component.m_237110_("msg.epicclassmod.character_reset.landed",
                    sp.m_146903_(), sp.m_146907_()));
        }
        // 한 번이라도 발동했으면 만료 — 오래된 timestamp가 이후 낙하를 삼키는 걸 방지.
        data.m_128356_(NBT_NOFALL_UNTIL, 0L);
    }

    // ─── 서버 틱: 타임아웃(오류) + 위치 홀드 ────────────────
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (ACTIVE.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (Map.Entry<UUID, State> entry : ACTIVE.entrySet()) {
            // Players who are not online are skipped but keep their entry; onLogout normally
            // removes them.
            ServerPlayer sp = server.m_6846_().m_11259_(entry.getKey());
            if (sp == null) continue;
            State st = entry.getValue();
            long now = sp.m_9236_().m_46467_();
            // Elapsed ticks use the player's current level clock against startedAt: e.g. started
            // 1000, now 7001 gives 6001 > 6000, so the session is aborted.
            if (now - st.startedAt > TIMEOUT_TICKS) {
                // 타임아웃은 오류로 간주 → 부유를 해제하고 일반 상태로 복귀.
                abort(sp);
                continue;
            }
            // 위치 홀드 — 부유 동안은 제자리에.
            sp.m_20256_(Vec3.f_82478_);
            // Zeroing velocity and fall distance every tick stops the float from drifting or
            // building up damage from a long fall.
            sp.f_19789_ = 0f; // fallDistance 누적 방지.
            // 유실 시 자가복구: 20틱마다 float 패킷 재발행 + 무중력 재확인.
            if ((now % 20L) == 0L) {
                ModNetwork.sendToTrackingAndSelf(sp, new SyncResetRitualPacket(sp.m_19879_(), true));
                if (!sp.m_20068_()) sp.m_20242_(true);
            }
        }
    }

    /** 타임아웃 오류 복구 — 무적/무중력 해제 후 짧은 느린 낙하 부여. */
    private static void abort(ServerPlayer sp) {
        // Abort clears the same markers as finish but does not teleport, and it leaves the chosen
        // class empty.
        State st = ACTIVE.remove(sp.m_20148_());
        sp.getPersistentData().m_128473_(NBT_RITUAL);
        ModNetwork.sendToTrackingAndSelf(sp, new SyncResetRitualPacket(sp.m_19879_(), false));
        EfCombat.stopResetFloat(sp);
        stopHover(sp, st);
        sp.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 200, 0, false, false, false));
    }

    // ─── NBT 질의 ──────────────────────────────────────────
    /** 리셋 의식이 진행 중이면 true. */
    public static boolean isPending(ServerPlayer sp) {
        return sp != null && sp.getPersistentData().m_128471_(NBT_RITUAL);
    }

    // ─── 개발자 부유 미리보기 ─────────────────────────────────
    /**
     * 토글: ON 시 즉시 허공에 띄워(무중력+float) 시각 확인을 가능하게 한다. 클래스 선택·아이템 소모 없이
     * NBT 플래그만 사용. 티켓/재착지는 일절 발동하지 않는다.
     */
    public static void togglePreview(ServerPlayer sp) {
        if (sp == null) return;
        // Preview is refused during a real session so the two float states never overlap.
        if (ACTIVE.containsKey(sp.m_20148_())) return; // 실제 세션 중엔 미리보기 금지
        if (!(sp.m_9236_() instanceof ServerLevel level)) return;
        // The new state is the inverse of the stored flag; a missing key reads as false, so the
        // first toggle turns preview on.
        boolean on = !sp.getPersistentData().m_128471_(NBT_PREVIEW);
        if (on) {
            sp.getPersistentData().m_128379_(NBT_PREVIEW, true);
            sp.m_20242_(true);
            sp.m_20256_(Vec3.f_82478_);
            sp.f_19864_ = true;
            sp.f_19789_ = 0f;
            ModNetwork.sendToTrackingAndSelf(sp, new SyncResetRitualPacket(sp.m_19879_(), true));
            EfCombat.playResetFloat(sp);
            spawnBeginVfx(level, sp);
            sp.m_213846_(Component.m_237113_(
                    "§d[개발] 부유 미리보기 ON §7— F5로 3인칭, F8로 해제"));
        } else {
            endPreview(sp);
            sp.m_213846_(Component.m_237113_("§7[개발] 부유 미리보기 OFF"));
        }
    }

    /** 미리보기 정리 — 이동 없이 현 위치에서 해제. */
    private static void endPreview(ServerPlayer sp) {
        sp.getPersistentData().m_128473_(NBT_PREVIEW);
        ModNetwork.sendToTrackingAndSelf(sp, new SyncResetRitualPacket(sp.m_19879_(), false));
        EfCombat.stopResetFloat(sp);
        sp.m_20242_(false);
        sp.m_20256_(Vec3.f_82478_);
        sp.f_19864_ = true;
        sp.f_19789_ = 0f;
        // 해제 직후 짧은 느린 낙하 부여.
        sp.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 160, 0, false, false, false));
    }

    // ─── 재접속/리스폰 세션 복구 ─────────────────────────────
    /** 미리보기 세션은 재접속 시 복구하지 않는다(그냥 해제). */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            if (sp.getPersistentData().m_128471_(NBT_PREVIEW)) {
                // Cleanup is queued on the server thread instead of run inside the login event.
                sp.f_8924_.execute(() -> endPreview(sp));
            }
            resume(sp);
        }
    }

    /** 리스폰 직후 부유 상태를 다시 적용. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) resume(sp);
    }

    /**
     * 진행 NBT가 마킹된 플레이어를 부유 상태로 복구한다(ACTIVE 재구성 + 무적/정지/무중력 + float 패킷).
     * 클래스가 이미 선택돼 있으면 바로 마무리한다.
     */
    private static void resume(ServerPlayer sp) {
        // Only players marked in NBT are restored; a plain login with no ritual does nothing.
        if (!sp.getPersistentData().m_128471_(NBT_RITUAL)) return;
        if (!(sp.m_9236_() instanceof ServerLevel level)) return;
        // The ACTIVE check comes before queueing, but the put happens inside the queued task, so
        // two resumes in the same tick can still both queue.
        if (ACTIVE.containsKey(sp.m_20148_())) return; // 이미 복구됨(중복 resume 방지)
        // 서버 스레드에서 실행.
        sp.f_8924_.execute(() -> {
            // startedAt resets to the current tick, so the timeout runs from the moment of the
            // resume, not from the original begin.
            ACTIVE.put(sp.m_20148_(), new State(level.m_46467_(), sp.getPersistentData().m_128471_(NBT_PREV_INVULNERABLE)));
            if (PlayerClassData.isChosen(sp)) {
                // If a class was chosen just before disconnecting, the ritual finishes at once
                // instead of reopening the screen.
                finish(sp); // 클래스가 이미 있음 → 바로 마무리
                return;
            }
            sp.m_20331_(true);
            sp.m_20242_(true);
            sp.m_20256_(Vec3.f_82478_);
            sp.f_19789_ = 0f;
            ModNetwork.sendToTrackingAndSelf(sp, new SyncResetRitualPacket(sp.m_19879_(), true));
            EfCombat.playResetFloat(sp);       // Epic Fight float 힌트 복원
            ModNetwork.sendTo(sp, new OpenClassScreenPacket(true)); // 클래스 선택 UI 재오픈
        });
    }

    /** 로그아웃 — 추적 맵에서만 제거(진행 NBT는 유지해 재접속 시 resume이 복구). */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only the in-memory entry is dropped; the NBT flag stays so the next login resumes the
        // session.
        ACTIVE.remove(event.getEntity().m_20148_());
    }

    // ─── VFX/SFX ──────────────────────────────────────────
    private static void spawnBeginVfx(ServerLevel level, ServerPlayer sp) {
        double x = sp.m_20185_(), y = sp.m_20186_(), z = sp.m_20189_();
        // 발밑
        level.m_8767_(ParticleTypes.f_123810_, x, y + 0.1, z, 60, 0.6, 0.2, 0.6, 0.08);
        // 허리-가슴 높이
        level.m_8767_(ParticleTypes.f_123760_, x, y + 1.0, z, 50, 0.5, 0.8, 0.5, 0.4);
        // 머리 높이
        level.m_8767_(ParticleTypes.f_123809_, x, y + 1.6, z, 40, 0.5, 0.6, 0.5, 0.6);
        // SFX 2겹
        level.m_6263_(null, x, y, z, SoundEvents.f_11736_, SoundSource.PLAYERS, 0.9f, 1.3f);
        level.m_6263_(null, x, y, z, SoundEvents.f_11868_, SoundSource.PLAYERS, 0.7f, 1.1f);
    }

    private static void spawnPoofVfx(ServerLevel level, ServerPlayer sp) {
        double x = sp.m_20185_(), y = sp.m_20186_(), z = sp.m_20189_();
        level.m_8767_(ParticleTypes.f_123747_, x, y + 1.0, z, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123760_, x, y + 1.0, z, 120, 0.4, 0.9, 0.4, 0.9);
        level.m_8767_(ParticleTypes.f_123796_, x, y + 0.2, z, 40, 0.5, 0.1, 0.5, 0.15);
        level.m_6263_(null, x, y, z, SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 0.8f);
        level.m_6263_(null, x, y, z, SoundEvents.f_12052_, SoundSource.PLAYERS, 0.8f, 1.0f);
    }

    // ─── 티켓 소비 ──────────────────────────────────────────
    /**
     * 인벤토리에서 제물 티켓을 정확히 1개 소비한다. 없으면 false.
     * 인벤토리 전체를 순회해 처음 만나는 CHARACTER_RESET_TICKET 1개만 제거.
     */
    private static boolean consumeOneTicket(ServerPlayer sp) {
        var inv = sp.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack st = inv.m_8020_(i);
            // Empty stacks and other items are skipped; the first matching slot found is the only
            // one used.
            if (st.m_41619_() || !st.m_150930_(ModItems.CHARACTER_RESET_TICKET.get())) continue;
            st.m_41774_(1);
            // A stack emptied to zero is replaced with the empty stack so the slot does not keep a
            // zero-count item.
            if (st.m_41619_()) inv.m_6836_(i, ItemStack.f_41583_);
            inv.m_6596_();
            return true;
        }
        return false;
    }
}
