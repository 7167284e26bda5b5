/*
 * Builds the mod's single Forge SimpleChannel, binds each packet class to a fixed integer ID with
 * its encoder, decoder and handler, and provides the helpers that send those packets. register()
 * attaches the messages to the channel; the send helpers then put packets on that channel. sendTo
 * is the base server→client path: the quest, dialogue and nearby-player helpers build their
 * packets and send them through it. Most handlers live in the packet classes. The inline ones for
 * server→client state, such as level, casting, spells, gauges and cooldowns, forward the decoded
 * values into client-only classes through DistExecutor.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.ClientGunCooldowns;
import com.example.epicclassmod.client.ClientPacketHandlers;
import com.example.epicclassmod.data.quest.JobQuestJsonLoader;
import com.example.epicclassmod.data.quest.PlayerQuests;
import com.example.epicclassmod.data.quest.QuestDef;
import com.example.epicclassmod.data.quest.QuestJsonLoader;
import com.example.epicclassmod.network.dash.SyncDashStackPacket;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated, so
 * the channel and helpers are reached through the class name.
 */
public final class ModNetwork {
    private ModNetwork() {}

    /**
     * Both sides accept only this exact string, so a client and a server whose copies differ are
     * refused when they connect. Any change to an ID value, to a packet's field layout or to the
     * set of registered messages should come with a new value here, changed on both sides
     * together.
     */
    private static final String PROTOCOL = "53";
    /**
     * Created when the class loads, so the channel exists before register() attaches any message
     * to it. The resource location epicclassmod:main names the channel on the wire. The version
     * suppliers and predicates compare against PROTOCOL with String.equals, so a null or a
     * differently cased version is rejected.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(ResourceLocation.fromNamespaceAndPath("epicclassmod", "main"))
            .networkProtocolVersion(() -> PROTOCOL)
            .clientAcceptedVersions(PROTOCOL::equals)
            .serverAcceptedVersions(PROTOCOL::equals)
            .simpleChannel();

    /**
     * Each constant is the discriminator passed to registerMessage, so it alone tells a receiver
     * which decoder to run; it must be unique and identical on client and server. The values are
     * not contiguous: 0 to 9, 19, 39, 42, 46, 47, 87 and 90 have no constant. A new packet can
     * take a free value, but renumbering an existing one changes the wire format.
     */
    private static final int ID_SYNC_LEVEL = 10;
    private static final int ID_ALLOCATE_STAT = 11;
    private static final int ID_CHOOSE_CLASS = 12;
    private static final int ID_OPEN_CLASS_SCREEN = 13;
    private static final int ID_COMPLETE_QUEST = 14;
    private static final int ID_SYNC_QUEST_DONE = 15;
    private static final int ID_REQUEST_QUEST_DONE = 16;
    private static final int ID_SYNC_CLASS = 17;
    private static final int ID_SHOW_MOB_LEVEL = 18;
    private static final int ID_SET_JOBRESTR_TOGGLE = 20;
    private static final int ID_OPEN_DIALOGUE = 21;
    private static final int ID_RESPOND_DIALOGUE = 22;
    private static final int ID_SYNC_ACCEPTED_QUESTS = 23;
    private static final int ID_ABANDON_QUEST = 24;
    private static final int ID_SHOW_QUEST_MARKER = 25; // 좌표 패킷
    private static final int ID_UPDATE_COMBO = 26;
    private static final int ID_SET_QUESTPREVIEW_TOGGLE = 27;
    private static final int ID_REQUEST_OPEN_MERCHANT = 28;
    private static final int ID_SYNC_PARTY = 29;
    private static final int ID_TELEPORT_TO_MARKER = 30;
    private static final int ID_SYNC_PLAYER_MARKERS = 31;
    private static final int ID_PARTY_INVITE = 32;
    private static final int ID_PARTY_INVITE_RESPONSE = 33;
    private static final int ID_TELEPORT_TO_PARTY_MEMBER = 34;
    private static final int ID_SYNC_PARTY_HUD = 35;
    private static final int ID_SET_TRACKED_PARTY_TARGET = 36;
    private static final int ID_SYNC_TRACKED_PARTY_POS = 37;
    private static final int ID_DASH_KEY = 38;
    private static final int ID_SYNC_MAIN_QUEST_CHAIN = 40; // 메인 퀘스트 체인 전송(서버→클라)
    private static final int ID_REQUEST_MAIN_QUEST_CHAIN = 41; // 메인 퀘스트 체인 요청(클라→서버)
    private static final int ID_SYNC_DASH_STACK = 43; // 질풍(Dash) 스택 동기화
    private static final int ID_SYNC_REAPER_VANISH_RENDER = 44; // 리퍼 vanish 렌더 상태 동기화
    private static final int ID_RESET_STATS = 45; // 스탯 초기화
    private static final int ID_TRACK_STRUCTURE = 48; // 추적기: 구조물 선택(클라→서버)
    private static final int ID_SYNC_TRACKED_STRUCTURE_POS = 49; // 추적기: 좌표 동기(서버→클라)
    private static final int ID_SPAWN_MAGIC_CIRCLE = 50; // 마법진 이펙트
    private static final int ID_SPAWN_ORBITAL_BEAM = 51; // 오비탈(포격 빔) 이펙트 트리거
    private static final int ID_SYNC_LEVITATION = 52; // 공중 부유 동기화

    private static final int ID_JOB_CHANGE_CONFIRM = 53; // 전직 확인

    // 조드락 카운터어택
    private static final int ID_ZOLDRAK_CHARGE = 54; // 충전
    private static final int ID_ZOLDRAK_BEAM   = 55; // 빔 트리거
    private static final int ID_ZOLDRAK_RELEASE = 56; // 릴리스
    private static final int ID_SYNC_MANA = 57; // server→client: 마나 동기화
    private static final int ID_CAST_SPELL = 58; // 주문 시전
    private static final int ID_SYNC_SPELLS = 59; // server→client: 습득/장착 주문 동기화
    private static final int ID_ASSIGN_SPELL_SLOT = 60; // 주문 슬롯 장착
    private static final int ID_SET_ACTIVE_SLOT = 61; // 활성 주문 변경
    private static final int ID_CAST_STATE = 62; // server→client: 시전 상태(캐스팅 바)
    private static final int ID_LEARN_SPELL = 63; // 주문 습득 요청
    private static final int ID_SPELL_BOOK_OPEN = 64; // server→client: 스펠북 GUI 열기 데이터
    private static final int ID_MULTI_ZOLDRAK_STATE = 65; // 마공의 전율 조드락 상태

    private static final int ID_BIND_STATE   = 66; // 바인드 상태 HUD
    private static final int ID_FLAME_VOLLEY_ORBS = 67; // 염제 flame orb 상태
    private static final int ID_MAGIC_SHIELD_STATE = 68; // magic shield 상태
    private static final int ID_GUARDIAN_WARD_STATE  = 69; // 성벽 상태 HUD
    private static final int ID_OPEN_TRANSFORM_WHEEL = 70; // open transform polymorph wheel
    private static final int ID_SELECT_TRANSFORM     = 71; // selected transform kind
    private static final int ID_SYNC_DISGUISE        = 72; // player disguise visual state
    private static final int ID_POLYMORPH_SOUND      = 73; // polymorph sound
    private static final int ID_REVERT_DISGUISE      = 74; // revert disguise
    private static final int ID_SYNC_SUMMON_GAUGE    = 75; // server→client: summon gauge timer sync
    private static final int ID_SYNC_KILL_PROGRESS   = 76; // kill count progress sync
    private static final int ID_CHOOSE_SPELL_REWARD  = 77; // 클래스 주문 보상 선택
    private static final int ID_SYNC_JOB_QUEST_CHAINS = 78; // server→client: 전직 퀘스트 체인 전송
    private static final int ID_SKYWARD_LEAP_CHARGE = 79; // Skyward Leap charge
    private static final int ID_SKYWARD_LEAP_PLUNGE = 80; // Skyward Leap plunge
    private static final int ID_SKYWARD_BOOM = 81;        // B'Boom
    private static final int ID_SKYWARD_CHARGE_ACK = 82;  // B'Boom charge start ack
    private static final int ID_CLIENT_AIM = 83;          // client aim direction
    private static final int ID_SYNC_BERSERK_GAUGE = 84;  // server→client: 버서크 게이지 타이머 동기화
    private static final int ID_CHARACTER_RESET_CONFIRM = 85; // 캐릭터 초기화 확인
    private static final int ID_SYNC_RESET_RITUAL = 86;       // 초기화 의식 동기화
    private static final int ID_RELOAD_KEY = 88;          // 재장전 키
    private static final int ID_HEADSHOT_TARGET = 89;     // 헤드샷 대상 동기화
    private static final int ID_DEADEYE_TARGETS = 91;     // 데드아이 대상 동기화
    private static final int ID_FAN_STATE = 92;            // 팬 상태
    private static final int ID_REVOLVER_TRACER = 93;     // 리볼버 발사 트레이서 시각 효과
    private static final int ID_GUN_COOLDOWN = 94;        // server→client: 무기/스킬 쿨타임 HUD 동기화
    private static final int ID_HEADSHOT_KEY = 95;        // 헤드샷 키
    private static final int ID_MOCK_PARTY = 96;          // party HUD preview (/ecm party mock)

    /**
     * Binds each ID constant above to its packet class, encoder, decoder and handler. The calls
     * here do not follow ID order; for example 78 sits beside 40 and 41, and 69 comes before 68.
     * That has no effect because every message carries its explicit ID. No NetworkDirection is
     * passed to any registration, so the channel itself does not restrict which side may send a
     * message. Direction is decided by whoever sends and by each handler.
     */
    public static void register() {
        // Inline handlers in this method share one pattern. DistExecutor.unsafeRunWhenOn with
        // Dist.CLIENT runs the client call only on a physical client, and the nested supplier
        // keeps the client handler class from being loaded on a dedicated server.
        // setPacketHandled(true) is then set on every side, so the packet counts as handled even
        // where nothing ran.
        CHANNEL.registerMessage(ID_SYNC_LEVEL, SyncLevelPacket.class,
                SyncLevelPacket::encode,
                SyncLevelPacket::decode,
                (pkt, ctx) -> {
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleSyncLevel(pkt));
                    ctx.get().setPacketHandled(true);
                }
        );

        // Here and in most registrations below, the packet's own static handle receives the raw
        // context supplier, so any move onto the game thread and the handled flag are left to that
        // method.
        CHANNEL.registerMessage(ID_ALLOCATE_STAT, AllocateStatPacket.class,
                AllocateStatPacket::encode,
                AllocateStatPacket::decode,
                AllocateStatPacket::handle);

        CHANNEL.registerMessage(ID_CHOOSE_CLASS, ChooseClassPacket.class,
                ChooseClassPacket::encode,
                ChooseClassPacket::decode,
                ChooseClassPacket::handle);

        // Server→client message whose handler only opens the class selection screen through
        // ClientPacketHandlers; on a dedicated server the body is skipped and the packet is just
        // marked handled.
        CHANNEL.registerMessage(ID_OPEN_CLASS_SCREEN, OpenClassScreenPacket.class,
                OpenClassScreenPacket::encode,
                OpenClassScreenPacket::decode,
                (pkt, ctx) -> {
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleOpenClassScreen(pkt));
                    ctx.get().setPacketHandled(true);
                }
        );

        CHANNEL.registerMessage(ID_COMPLETE_QUEST, CompleteQuestPacket.class,
                CompleteQuestPacket::encode,
                CompleteQuestPacket::decode,
                CompleteQuestPacket::handle);

        CHANNEL.registerMessage(ID_SYNC_QUEST_DONE, SyncQuestDonePacket.class,
                SyncQuestDonePacket::encode,
                SyncQuestDonePacket::decode,
                SyncQuestDonePacket::handle
        );

        CHANNEL.registerMessage(ID_REQUEST_QUEST_DONE, RequestQuestDonePacket.class,
                RequestQuestDonePacket::encode,
                RequestQuestDonePacket::decode,
                RequestQuestDonePacket::handle);

        CHANNEL.registerMessage(ID_SYNC_CLASS, SyncClassPacket.class,
                SyncClassPacket::encode,
                SyncClassPacket::decode,
                SyncClassPacket::handle);

        CHANNEL.registerMessage(ID_SHOW_MOB_LEVEL, ShowMobLevelPacket.class,
                ShowMobLevelPacket::encode,
                ShowMobLevelPacket::decode,
                ShowMobLevelPacket::handle);

        // 무기 제한 토글 패킷 등록
        CHANNEL.registerMessage(ID_SET_JOBRESTR_TOGGLE, SetJobWeaponRestrEnabledPacket.class,
                SetJobWeaponRestrEnabledPacket::toBytes,
                SetJobWeaponRestrEnabledPacket::new,
                (pkt, ctx) -> pkt.handle(ctx)
        );

        // 대화/퀘스트 패킷 등록
        CHANNEL.registerMessage(ID_OPEN_DIALOGUE, OpenDialoguePacket.class,
                OpenDialoguePacket::encode,
                OpenDialoguePacket::decode,
                (pkt, ctx) -> {
                    // Opens the NPC dialogue on the client from the packet that the
                    // sendOpenDialogue helpers below build from an entity ID, an NPC ID and the
                    // accepted and trade flags.
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleOpenDialogue(pkt));
                    ctx.get().setPacketHandled(true);
                }
        );
        CHANNEL.registerMessage(ID_RESPOND_DIALOGUE, RespondDialoguePacket.class,
                RespondDialoguePacket::encode,
                RespondDialoguePacket::decode,
                RespondDialoguePacket::handle);
        CHANNEL.registerMessage(ID_SYNC_ACCEPTED_QUESTS, SyncAcceptedQuestsPacket.class,
                SyncAcceptedQuestsPacket::encode,
                SyncAcceptedQuestsPacket::decode,
                (pkt, ctx) -> {
                    // Receives the full accepted-quest key set that syncAcceptedQuests sends and
                    // hands the whole packet to ClientPacketHandlers.handleSyncAcceptedQuests.
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleSyncAcceptedQuests(pkt));
                    ctx.get().setPacketHandled(true);
                }
        );

        // 퀘스트 포기 패킷 등록
        CHANNEL.registerMessage(ID_ABANDON_QUEST, AbandonQuestPacket.class,
                AbandonQuestPacket::encode,
                AbandonQuestPacket::decode,
                AbandonQuestPacket::handle);

        // 퀘스트 미니맵 마커 패킷 등록
        CHANNEL.registerMessage(ID_SHOW_QUEST_MARKER, ShowQuestMarkerPacket.class,
                ShowQuestMarkerPacket::encode,
                ShowQuestMarkerPacket::decode,
                ShowQuestMarkerPacket::handle);

        // 콤보 HUD 업데이트 패킷 등록
        CHANNEL.registerMessage(ID_UPDATE_COMBO, UpdateComboPacket.class,
                UpdateComboPacket::encode,
                UpdateComboPacket::new,
                (pkt, ctx) -> {
                    // Decoded through UpdateComboPacket's buffer constructor instead of a static
                    // decode method; the combo HUD update then runs only on a physical client.
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.onUpdateCombo(pkt));
                    ctx.get().setPacketHandled(true);
                }
        );

        // 퀘스트 선택 미리보기 토글 패킷 등록
        CHANNEL.registerMessage(ID_SET_QUESTPREVIEW_TOGGLE, SetQuestPreviewEnabledPacket.class,
                SetQuestPreviewEnabledPacket::encode,
                SetQuestPreviewEnabledPacket::decode,
                SetQuestPreviewEnabledPacket::handle);

        // 상인 창 열기 요청
        CHANNEL.registerMessage(ID_REQUEST_OPEN_MERCHANT, RequestOpenMerchantPacket.class,
                RequestOpenMerchantPacket::encode,
                RequestOpenMerchantPacket::decode,
                RequestOpenMerchantPacket::handle);

        // 파티 관련 패킷 등록
        CHANNEL.registerMessage(ID_SYNC_PARTY, SyncPartyPacket.class,
                SyncPartyPacket::encode,
                SyncPartyPacket::decode,
                SyncPartyPacket::handle);
        // Like several packets here, decoded through a constructor that takes the buffer. The
        // packet's encode and that constructor must write and read the same fields in the same
        // order, or every field after the first mismatch is read wrongly.
        CHANNEL.registerMessage(ID_TELEPORT_TO_MARKER, TeleportToMarkerPacket.class,
                TeleportToMarkerPacket::encode,
                TeleportToMarkerPacket::new,
                TeleportToMarkerPacket::handle);
        CHANNEL.registerMessage(ID_SYNC_PLAYER_MARKERS, SyncPlayerMarkersPacket.class,
                SyncPlayerMarkersPacket::encode,
                SyncPlayerMarkersPacket::decode,
                SyncPlayerMarkersPacket::handle);
        CHANNEL.registerMessage(ID_PARTY_INVITE, PartyInvitePacket.class,
                PartyInvitePacket::encode,
                PartyInvitePacket::decode,
                PartyInvitePacket::handle);
        CHANNEL.registerMessage(ID_PARTY_INVITE_RESPONSE, PartyInviteResponsePacket.class,
                PartyInviteResponsePacket::encode,
                PartyInviteResponsePacket::decode,
                PartyInviteResponsePacket::handle);
        CHANNEL.registerMessage(ID_TELEPORT_TO_PARTY_MEMBER, TeleportToPartyMemberPacket.class,
                TeleportToPartyMemberPacket::encode,
                TeleportToPartyMemberPacket::new,
                TeleportToPartyMemberPacket::handle);
        // Encoding goes through the packet instance's own encode. SyncPartyHudPacket.handle runs
        // inside DistExecutor, so it receives the context only on a physical client, while the
        // handled flag is set right after regardless of side.
        CHANNEL.registerMessage(ID_SYNC_PARTY_HUD, SyncPartyHudPacket.class,
                (pkt, buf) -> pkt.encode(buf),
                SyncPartyHudPacket::new,
                (pkt, ctx) -> {
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> SyncPartyHudPacket.handle(pkt, ctx));
                    ctx.get().setPacketHandled(true);
                });
        CHANNEL.registerMessage(ID_SET_TRACKED_PARTY_TARGET, SetTrackedPartyTargetPacket.class,
                SetTrackedPartyTargetPacket::encode,
                SetTrackedPartyTargetPacket::decode,
                SetTrackedPartyTargetPacket::handle);
        CHANNEL.registerMessage(ID_SYNC_TRACKED_PARTY_POS, SyncTrackedPartyPosPacket.class,
                SyncTrackedPartyPosPacket::encode,
                SyncTrackedPartyPosPacket::decode,
                (pkt, ctx) -> {
                    // Copies the packet's public name, dimension and x, y, z fields straight into
                    // ClientPartyTracker.updateRemotePos; nothing else from the packet is used.
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                            () -> com.example.epicclassmod.client.ClientPartyTracker.updateRemotePos(pkt.name, pkt.dimension, pkt.x, pkt.y, pkt.z)
                    );
                    ctx.get().setPacketHandled(true);
                }
        );

        // 대시 키 패킷
        CHANNEL.registerMessage(ID_DASH_KEY, DashKeyPacket.class, DashKeyPacket::encode, DashKeyPacket::decode, DashKeyPacket::handle);

        // 메인 퀘스트 체인 동기화/요청 패킷 등록
        CHANNEL.registerMessage(ID_SYNC_MAIN_QUEST_CHAIN, SyncMainQuestChainPacket.class,
                SyncMainQuestChainPacket::encode,
                SyncMainQuestChainPacket::decode,
                SyncMainQuestChainPacket::handle);
        // Registered next to the main-chain messages although its ID is 78; placement in this
        // method does not change the wire format.
        CHANNEL.registerMessage(ID_SYNC_JOB_QUEST_CHAINS, SyncJobQuestChainsPacket.class,
                SyncJobQuestChainsPacket::encode,
                SyncJobQuestChainsPacket::decode,
                SyncJobQuestChainsPacket::handle);
        CHANNEL.registerMessage(ID_REQUEST_MAIN_QUEST_CHAIN, RequestMainQuestChainPacket.class,
                RequestMainQuestChainPacket::encode,
                RequestMainQuestChainPacket::decode,
                RequestMainQuestChainPacket::handle);

        // 질풍(Dash) 스택 동기화 패킷 등록
        CHANNEL.registerMessage(ID_SYNC_DASH_STACK, SyncDashStackPacket.class,
                SyncDashStackPacket::encode,
                SyncDashStackPacket::decode,
                SyncDashStackPacket::handle);

        // 리퍼 vanish 렌더 동기화 패킷
        CHANNEL.registerMessage(ID_SYNC_REAPER_VANISH_RENDER, com.example.epicclassmod.network.reaper.SyncReaperVanishRenderPacket.class,
                com.example.epicclassmod.network.reaper.SyncReaperVanishRenderPacket::encode,
                com.example.epicclassmod.network.reaper.SyncReaperVanishRenderPacket::decode,
                com.example.epicclassmod.network.reaper.SyncReaperVanishRenderPacket::handle);

        // 스탯 초기화 패킷 등록 (45)
        CHANNEL.registerMessage(ID_RESET_STATS, ResetStatsPacket.class,
                ResetStatsPacket::encode,
                ResetStatsPacket::decode,
                ResetStatsPacket::handle);

        // 추적기 패킷 등록 (48/49)
        CHANNEL.registerMessage(ID_TRACK_STRUCTURE, com.example.epicclassmod.network.tracker.TrackStructurePacket.class,
                com.example.epicclassmod.network.tracker.TrackStructurePacket::encode,
                com.example.epicclassmod.network.tracker.TrackStructurePacket::decode,
                com.example.epicclassmod.network.tracker.TrackStructurePacket::handle);
        // Encoder delegates to the packet instance and decoder is the buffer constructor, so the
        // same read/write order rule applies as for the other constructor-decoded packets.
        CHANNEL.registerMessage(ID_SYNC_TRACKED_STRUCTURE_POS, com.example.epicclassmod.network.tracker.SyncTrackedStructurePosPacket.class,
                (pkt, buf) -> pkt.encode(buf),
                com.example.epicclassmod.network.tracker.SyncTrackedStructurePosPacket::new,
                com.example.epicclassmod.network.tracker.SyncTrackedStructurePosPacket::handle);

        // 마법진 이펙트 패킷 등록 (50)
        CHANNEL.registerMessage(ID_SPAWN_MAGIC_CIRCLE, SpawnMagicCirclePacket.class,
                SpawnMagicCirclePacket::encode,
                SpawnMagicCirclePacket::decode,
                SpawnMagicCirclePacket::handle);

        // 오비탈(포격 빔) 이펙트 트리거 패킷 등록 (51)
        CHANNEL.registerMessage(ID_SPAWN_ORBITAL_BEAM, SpawnOrbitalBeamPacket.class,
                SpawnOrbitalBeamPacket::encode,
                SpawnOrbitalBeamPacket::decode,
                SpawnOrbitalBeamPacket::handle);

        // 공중 부유 동기화 등록 (52)
        CHANNEL.registerMessage(ID_SYNC_LEVITATION, SyncLevitationPacket.class,
                SyncLevitationPacket::encode,
                SyncLevitationPacket::decode,
                SyncLevitationPacket::handle);

        // 전직 확인 패킷 등록 (53)
        CHANNEL.registerMessage(ID_JOB_CHANGE_CONFIRM, com.example.epicclassmod.network.JobChangeConfirmPacket.class,
                com.example.epicclassmod.network.JobChangeConfirmPacket::encode,
                com.example.epicclassmod.network.JobChangeConfirmPacket::decode,
                com.example.epicclassmod.network.JobChangeConfirmPacket::handle);

        // 조드락 카운터어택 패킷 등록 (54/55/56)
        CHANNEL.registerMessage(ID_ZOLDRAK_CHARGE, ZoldrakChargePacket.class,
                ZoldrakChargePacket::encode,
                ZoldrakChargePacket::decode,
                ZoldrakChargePacket::handle);
        CHANNEL.registerMessage(ID_ZOLDRAK_BEAM, ZoldrakBeamPacket.class,
                ZoldrakBeamPacket::encode,
                ZoldrakBeamPacket::decode,
                ZoldrakBeamPacket::handle);
        CHANNEL.registerMessage(ID_ZOLDRAK_RELEASE, ZoldrakReleasePacket.class,
                ZoldrakReleasePacket::encode,
                ZoldrakReleasePacket::decode,
                ZoldrakReleasePacket::handle);

        // 마공의 전율 조드락 상태 패킷 등록 (65)
        CHANNEL.registerMessage(ID_MULTI_ZOLDRAK_STATE, MultiZoldrakStatePacket.class,
                MultiZoldrakStatePacket::encode,
                MultiZoldrakStatePacket::decode,
                MultiZoldrakStatePacket::handle);

        // 바인드 상태 HUD 패킷
        CHANNEL.registerMessage(ID_BIND_STATE, BindStatePacket.class,
                BindStatePacket::encode,
                BindStatePacket::decode,
                BindStatePacket::handle);

        // 염제의 격노 오브 동기화 패킷
        CHANNEL.registerMessage(ID_FLAME_VOLLEY_ORBS, FlameVolleyOrbsPacket.class,
                FlameVolleyOrbsPacket::encode,
                FlameVolleyOrbsPacket::decode,
                FlameVolleyOrbsPacket::handle);

        // 성벽 상태 패킷
        CHANNEL.registerMessage(ID_GUARDIAN_WARD_STATE, GuardianWardStatePacket.class,
                GuardianWardStatePacket::encode,
                GuardianWardStatePacket::decode,
                GuardianWardStatePacket::handle);

        // 마법 방벽 state packet
        CHANNEL.registerMessage(ID_MAGIC_SHIELD_STATE, MagicShieldStatePacket.class,
                MagicShieldStatePacket::encode,
                MagicShieldStatePacket::decode,
                MagicShieldStatePacket::handle);

        CHANNEL.registerMessage(ID_SYNC_MANA, com.example.epicclassmod.network.SyncManaPacket.class,
                com.example.epicclassmod.network.SyncManaPacket::encode,
                com.example.epicclassmod.network.SyncManaPacket::decode,
                com.example.epicclassmod.network.SyncManaPacket::handle);

        CHANNEL.registerMessage(ID_CAST_SPELL, CastSpellPacket.class,
                CastSpellPacket::encode,
                CastSpellPacket::decode,
                CastSpellPacket::handle);

        // client aim direction
        CHANNEL.registerMessage(ID_CLIENT_AIM, com.example.epicclassmod.network.AimPacket.class,
                com.example.epicclassmod.network.AimPacket::encode,
                com.example.epicclassmod.network.AimPacket::decode,
                com.example.epicclassmod.network.AimPacket::handle);

        // Skyward Leap 패킷
        CHANNEL.registerMessage(ID_SKYWARD_LEAP_CHARGE, SkywardLeapChargePacket.class,
                SkywardLeapChargePacket::encode,
                SkywardLeapChargePacket::decode,
                SkywardLeapChargePacket::handle);
        CHANNEL.registerMessage(ID_SKYWARD_LEAP_PLUNGE, SkywardLeapPlungePacket.class,
                SkywardLeapPlungePacket::encode,
                SkywardLeapPlungePacket::decode,
                SkywardLeapPlungePacket::handle);
        CHANNEL.registerMessage(ID_SKYWARD_BOOM, SkywardBoomPacket.class,
                SkywardBoomPacket::encode,
                SkywardBoomPacket::decode,
                SkywardBoomPacket::handle);
        // B'Boom 충전 시작 ack
        CHANNEL.registerMessage(ID_SKYWARD_CHARGE_ACK, SkywardChargeAckPacket.class,
                SkywardChargeAckPacket::encode,
                SkywardChargeAckPacket::decode,
                SkywardChargeAckPacket::handle);

        CHANNEL.registerMessage(ID_SYNC_SPELLS, SyncSpellsPacket.class,
                SyncSpellsPacket::encode,
                SyncSpellsPacket::decode,
                (pkt, ctx) -> {
                    // This is the only inline handler in register() that goes through enqueueWork,
                    // so ClientSpells.set runs on the game's main thread. It receives the known
                    // spells, the slot assignments and the active slot from the packet. The other
                    // inline handlers call their client code directly from the handler lambda.
                    ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                            com.example.epicclassmod.client.ClientSpells.set(pkt.known(), pkt.slots(), pkt.activeSlot())));
                    // The handled flag is set at once and does not wait for the queued spell
                    // update to run.
                    ctx.get().setPacketHandled(true);
                });

        CHANNEL.registerMessage(ID_ASSIGN_SPELL_SLOT, AssignSpellSlotPacket.class,
                AssignSpellSlotPacket::encode,
                AssignSpellSlotPacket::decode,
                AssignSpellSlotPacket::handle);

        CHANNEL.registerMessage(ID_SET_ACTIVE_SLOT, SetActiveSlotPacket.class,
                SetActiveSlotPacket::encode,
                SetActiveSlotPacket::decode,
                SetActiveSlotPacket::handle);

        CHANNEL.registerMessage(ID_CAST_STATE, CastStatePacket.class,
                CastStatePacket::encode,
                CastStatePacket::decode,
                (pkt, ctx) -> {
                    // The cast bar is driven entirely by the active flag: one packet type both
                    // starts and ends the client cast display.
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                        // With active true the client cast starts for spellId over totalTicks.
                        // With active false the state is cleared, and spellId and totalTicks are
                        // not read on that path.
                        if (pkt.active()) {
                            com.example.epicclassmod.client.ClientCasting.start(pkt.spellId(), pkt.totalTicks());
                        } else {
                            com.example.epicclassmod.client.ClientCasting.clear();
                        }
                    });
                    ctx.get().setPacketHandled(true);
                });

        CHANNEL.registerMessage(ID_LEARN_SPELL, LearnSpellPacket.class,
                LearnSpellPacket::encode,
                LearnSpellPacket::decode,
                LearnSpellPacket::handle);

        CHANNEL.registerMessage(ID_SPELL_BOOK_OPEN, SpellBookOpenPacket.class,
                SpellBookOpenPacket::encode,
                SpellBookOpenPacket::decode,
                (pkt, ctx) -> {
                    // Passes only the spell ID and the learned flag from the packet to the spell
                    // book opener.
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                            ClientPacketHandlers.handleSpellBookOpen(pkt.spellId(), pkt.learned()));
                    ctx.get().setPacketHandled(true);
                });
        // Sorcerer Polymorph / Transform Disguise packets (70-74).
        CHANNEL.registerMessage(ID_OPEN_TRANSFORM_WHEEL, OpenTransformWheelPacket.class,
                OpenTransformWheelPacket::encode,
                OpenTransformWheelPacket::decode,
                OpenTransformWheelPacket::handle);
        CHANNEL.registerMessage(ID_SELECT_TRANSFORM, SelectTransformPacket.class,
                SelectTransformPacket::encode,
                SelectTransformPacket::decode,
                SelectTransformPacket::handle);
        CHANNEL.registerMessage(ID_SYNC_DISGUISE, SyncDisguisePacket.class,
                SyncDisguisePacket::encode,
                SyncDisguisePacket::decode,
                SyncDisguisePacket::handle);
        CHANNEL.registerMessage(ID_POLYMORPH_SOUND, PolymorphSoundPacket.class,
                PolymorphSoundPacket::encode,
                PolymorphSoundPacket::decode,
                PolymorphSoundPacket::handle);
        CHANNEL.registerMessage(ID_REVERT_DISGUISE, RevertDisguisePacket.class,
                RevertDisguisePacket::encode,
                RevertDisguisePacket::decode,
                RevertDisguisePacket::handle);

        // Summon gauge.
        CHANNEL.registerMessage(ID_SYNC_SUMMON_GAUGE, SyncSummonGaugePacket.class,
                SyncSummonGaugePacket::encode,
                SyncSummonGaugePacket::decode,
                (pkt, ctx) -> {
                    // Only an absolute end game-time is sent, not a remaining count. A packet that
                    // arrives late still names the same end moment, so the client value does not
                    // drift by the time the packet spent in flight.
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                            () -> com.example.epicclassmod.client.ClientSummonState.set(pkt.endGameTime()));
                    ctx.get().setPacketHandled(true);
                });
        // 버서크 게이지 타이머 동기화 패킷 (84)
        CHANNEL.registerMessage(ID_SYNC_BERSERK_GAUGE, SyncBerserkGaugePacket.class,
                SyncBerserkGaugePacket::encode,
                SyncBerserkGaugePacket::decode,
                (pkt, ctx) -> {
                    // Same end-time scheme as the summon gauge, with totalTicks added so the
                    // client has the full length of the gauge as well as its end point.
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                            () -> com.example.epicclassmod.client.ClientBerserkState.set(pkt.endGameTime(), pkt.totalTicks()));
                    ctx.get().setPacketHandled(true);
                });
        // 캐릭터 초기화 확인 패킷 (85)
        CHANNEL.registerMessage(ID_CHARACTER_RESET_CONFIRM,
                CharacterResetConfirmPacket.class,
                CharacterResetConfirmPacket::encode,
                CharacterResetConfirmPacket::decode,
                CharacterResetConfirmPacket::handle);
        // 초기화 의식 동기화 패킷 (86)
        CHANNEL.registerMessage(ID_SYNC_RESET_RITUAL, SyncResetRitualPacket.class,
                SyncResetRitualPacket::encode,
                SyncResetRitualPacket::decode,
                SyncResetRitualPacket::handle);

        // Kill count progress display.
        CHANNEL.registerMessage(ID_SYNC_KILL_PROGRESS, SyncKillProgressPacket.class,
                SyncKillProgressPacket::encode,
                SyncKillProgressPacket::decode,
                SyncKillProgressPacket::handle);

        // 클래스 주문 보상 선택
        CHANNEL.registerMessage(ID_CHOOSE_SPELL_REWARD,
                ChooseSpellRewardPacket.class,
                ChooseSpellRewardPacket::encode,
                ChooseSpellRewardPacket::decode,
                ChooseSpellRewardPacket::handle);

        // 재장전 키
        CHANNEL.registerMessage(ID_RELOAD_KEY,
                ReloadKeyPacket.class,
                ReloadKeyPacket::encode,
                ReloadKeyPacket::decode,
                ReloadKeyPacket::handle);

        // 헤드샷 대상 동기화
        CHANNEL.registerMessage(ID_HEADSHOT_TARGET,
                SyncHeadshotTargetPacket.class,
                SyncHeadshotTargetPacket::encode,
                SyncHeadshotTargetPacket::decode,
                SyncHeadshotTargetPacket::handle);

        // 데드아이 대상 동기화
        CHANNEL.registerMessage(ID_DEADEYE_TARGETS,
                SyncDeadeyeTargetsPacket.class,
                SyncDeadeyeTargetsPacket::encode,
                SyncDeadeyeTargetsPacket::decode,
                SyncDeadeyeTargetsPacket::handle);

        // 팬 상태 동기화
        CHANNEL.registerMessage(ID_FAN_STATE,
                FanStatePacket.class,
                FanStatePacket::encode,
                FanStatePacket::decode,
                FanStatePacket::handle);

        // 리볼버 발사 트레이서 시각 효과
        CHANNEL.registerMessage(ID_REVOLVER_TRACER,
                RevolverTracerPacket.class,
                RevolverTracerPacket::encode,
                RevolverTracerPacket::decode,
                RevolverTracerPacket::handle);

        // 헤드샷 키
        CHANNEL.registerMessage(ID_HEADSHOT_KEY,
                com.example.epicclassmod.network.HeadshotKeyPacket.class,
                com.example.epicclassmod.network.HeadshotKeyPacket::encode,
                com.example.epicclassmod.network.HeadshotKeyPacket::decode,
                com.example.epicclassmod.network.HeadshotKeyPacket::handle);

        // 무기/스킬 쿨타임 HUD 동기화 서버→클라
        CHANNEL.registerMessage(ID_GUN_COOLDOWN,
                SyncGunCooldownPacket.class,
                SyncGunCooldownPacket::encode,
                SyncGunCooldownPacket::decode,
                (pkt, ctx) -> {
                    // Passes the cooldown kind together with its end game-time and total length to
                    // ClientGunCooldowns; like the gauges, the end is absolute rather than a
                    // countdown.
                    DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                            () -> ClientGunCooldowns.set(pkt.kind(), pkt.endGameTime(), pkt.totalTicks()));
                    ctx.get().setPacketHandled(true);
                });

        CHANNEL.registerMessage(ID_MOCK_PARTY, MockPartyPacket.class,
                MockPartyPacket::encode,
                MockPartyPacket::decode,
                MockPartyPacket::handle);
    }

    /**
     * Server→client send that drops the message silently when the player or the message is null,
     * or when the f_8906_ field or its f_9742_ field is null. Otherwise it sends directly over
     * that f_9742_ value with PLAY_TO_CLIENT. Callers get no signal that a send was dropped, so
     * code that needs delivery cannot learn of a failure from here.
     */
    public static void sendTo(ServerPlayer sp, Object msg) {
        if (sp == null || msg == null) return;
        // Both values are checked before use; without this, a null would reach CHANNEL.sendTo as
        // the send target.
        if (sp.f_8906_ == null || sp.f_8906_.f_9742_ == null) return;
        CHANNEL.sendTo(msg, sp.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }
    /**
     * Reaches every client tracking sp plus sp itself through Forge's TRACKING_ENTITY_AND_SELF
     * distributor. It checks only for null arguments, not the connection fields that sendTo
     * checks.
     */
    public static void sendToTrackingAndSelf(ServerPlayer sp, Object msg) {
        if (sp == null || msg == null) return;
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp), msg);
    }
    /**
     * Same distributor for any entity. When the entity is not a player, the self part has no
     * client to reach, so only the players tracking it receive the message.
     */
    public static void sendToTrackingEntityAndSelf(Entity entity, Object msg) {
        if (entity == null || msg == null) return;
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), msg);
    }
    /**
     * Sends one copy per qualifying player through sendTo, so each recipient gets sendTo's null
     * and connection checks. Only players in the list that level.m_6907_() returns are considered;
     * players in other levels never receive it.
     */
    public static void sendToPlayersNear(ServerLevel level, Vec3 center, double range, Object msg) {
        if (level == null || center == null || msg == null) return;
        // The limit is compared in squared form. With range 16, rangeSqr is 256. Because of the
        // squaring, a negative range acts like its absolute value, and a range of 0 only reaches a
        // player whose m_20238_ value is exactly 0.
        double rangeSqr = range * range;
        for (ServerPlayer player : level.m_6907_()) {
            if (player == null) continue;
            // The comparison is inclusive: a player whose m_20238_ value for center is exactly 256
            // with range 16 still receives the message.
            if (player.m_20238_(center) <= rangeSqr) {
                sendTo(player, msg);
            }
        }
    }
    /**
     * Client→server send; a null message is ignored instead of being passed to the channel,
     * mirroring the null guards on the server→client helpers.
     */
    public static void sendToServer(Object msg) {
        if (msg == null) return;
        CHANNEL.sendToServer(msg);
    }

    // ===== 헬퍼 API =====
    public static void sendOpenDialogue(net.minecraft.server.level.ServerPlayer sp, int entityId, String npcId, boolean alreadyAccepted) {
        // Four-argument form: canTrade is fixed to false, so it behaves exactly like the
        // five-argument overload called with false.
        sendTo(sp, new OpenDialoguePacket(entityId, npcId, alreadyAccepted, false));
    }

    public static void sendOpenDialogue(net.minecraft.server.level.ServerPlayer sp, int entityId, String npcId, boolean alreadyAccepted, boolean canTrade) {
        // Five-argument form that carries the caller's canTrade flag into the dialogue packet
        // unchanged.
        sendTo(sp, new OpenDialoguePacket(entityId, npcId, alreadyAccepted, canTrade));
    }

    public static void syncAcceptedQuests(net.minecraft.server.level.ServerPlayer sp) {
        // Sends the whole accepted-key set from PlayerQuests in one packet, so the client receives
        // the full list on every call instead of just the change.
        java.util.Set<String> keys = PlayerQuests.getAcceptedKeys(sp);
        sendTo(sp, new SyncAcceptedQuestsPacket(keys));
    }

    // 메인 퀘스트 체인 동기화 헬퍼
    public static void syncMainQuestChain(net.minecraft.server.level.ServerPlayer sp) {
        if (sp == null) return;
        QuestDef[] arr = QuestJsonLoader.getLoadedChain(); // null 반환 가능 → NPE 방지 처리
        // Substituting an empty array means a client still gets a chain message when nothing is
        // loaded, holding zero entries instead of nothing at all.
        if (arr == null) arr = new QuestDef[0];
        // Arrays.asList wraps the array as a fixed-size list view, which the packet receives as
        // its list of definitions.
        sendTo(sp, new SyncMainQuestChainPacket(java.util.Arrays.asList(arr)));
    }

    // 전직 퀘스트 체인 동기화 헬퍼
    public static void syncJobQuestChains(net.minecraft.server.level.ServerPlayer sp) {
        if (sp == null) return;
        // Sends whatever JobQuestJsonLoader.getAll() returns in one packet; sp is checked first,
        // and sendTo applies its own checks after the packet is built.
        sendTo(sp, new SyncJobQuestChainsPacket(JobQuestJsonLoader.getAll()));
    }

    /**
     * Pushes the main quest chain to each player in the list that m_11314_ returns. Each player
     * goes through syncMainQuestChain, so the loader is read and a new packet is built once per
     * player.
     */
    public static void syncMainQuestChainToAll(net.minecraft.server.MinecraftServer server) {
        if (server == null) return;
        net.minecraft.server.players.PlayerList list = server.m_6846_();
        // A null player list ends the call early with nothing sent.
        if (list == null) return;
        for (net.minecraft.server.level.ServerPlayer p : list.m_11314_()) {
            syncMainQuestChain(p);
        }
    }

    // 서버 레벨을 클라에 동기화하기 위한 헬퍼
    public static void syncLevelToClient(ServerPlayer sp) {
        if (sp == null) return;
        // Builds the snapshot with SyncLevelPacket.of(sp) at call time and sends it through the
        // PLAYER distributor instead of sendTo. The connection-field checks in sendTo are
        // therefore not applied on this path, only the null check on sp.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), SyncLevelPacket.of(sp));
    }
}
