/*
 * Carries a player's yes/no answer to an NPC dialogue from client to server. The handler finds a
 * quest key for the NPC id, then accepts or rejects that quest for the sender and resyncs accepted
 * quests. The key comes from the NPC's registered offers, or else from a dynamic id with its fixed
 * prefix removed. Keys under the sub-quest prefix also get a cap check on accept, a chat message,
 * and marker hiding.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.data.quest.NpcQuestData;
import com.example.epicclassmod.data.quest.PlayerQuests;
import com.example.epicclassmod.data.quest.PlayerQuestsExt;
import com.example.epicclassmod.data.quest.QuestKeys;
import com.example.epicclassmod.data.quest.QuestRegistry;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** 양자택일 대화 이후 클라 → 서버 로 결과를 보내는 패킷. */
public record RespondDialoguePacket(int entityId, String npcId, boolean accepted) {

    /**
     * Fields are written in the same order that decode reads them, so changing one side without
     * the other misaligns the buffer.
     */
    public static void encode(RespondDialoguePacket pkt, FriendlyByteBuf buf){
        buf.m_130130_(pkt.entityId());
        buf.m_130070_(pkt.npcId());
        buf.writeBoolean(pkt.accepted());
    }

    public static RespondDialoguePacket decode(FriendlyByteBuf buf){
        int ent = buf.m_130242_();
        String id = buf.m_130277_();
        boolean ok = buf.readBoolean();
        return new RespondDialoguePacket(ent, id, ok);
    }

    public static void handle(RespondDialoguePacket pkt, Supplier<NetworkEvent.Context> ctx){
        // The work is queued onto the main server thread, so quest state is changed there and not
        // on the network thread.
        ctx.get().enqueueWork(() -> {
            ServerPlayer sp = ctx.get().getSender();
            if (sp == null) return;

            // 1) npcId로 퀘스트 키(번역키) 확보
            String questKey = null;

            // 1-1) 정적 NPC 등록정의
            NpcQuestData def = QuestRegistry.getNpc(pkt.npcId());
            if (def != null) {
                List<Object> offers = QuestKeys.offersFrom(def);
                if (!offers.isEmpty()) {
                    // Only the first offer is used, so an NPC with several registered offers
                    // resolves to the first one.
                    questKey = QuestKeys.keyFrom(offers.get(0));
                }
            }

            // 1-2) 서브퀘(동적 npcId: "villager_sub__xxx")면 prefix 제거
            if (questKey == null) {
                final String DYN_NPC_PREFIX = "villager_sub__";
                if (pkt.npcId().startsWith(DYN_NPC_PREFIX)) {
                    // For example, "villager_sub__gui.epicclassmod.quest.sub.x" becomes
                    // "gui.epicclassmod.quest.sub.x".
                    questKey = pkt.npcId().substring(DYN_NPC_PREFIX.length()); // sub id만 뽑음
                }
            }

            // If neither lookup gives a key, nothing is changed or synced.
            if (questKey == null) return;

            // 2) 서브퀘면 ".title" 보정
            final String SUB_PREFIX = "gui.epicclassmod.quest.sub.";
            boolean isSub = questKey.startsWith(SUB_PREFIX);
            // For example, "gui.epicclassmod.quest.sub.x" becomes
            // "gui.epicclassmod.quest.sub.x.title", and a key that already ends in ".title" is
            // kept as is.
            if (isSub && !questKey.endsWith(".title")) {
                questKey = questKey + ".title";
            }

            // 3) Accept/Reject 처리
            if (pkt.accepted() && isSub && !PlayerQuestsExt.canAcceptMoreSub(sp)) {
                sp.m_5661_(Component.m_237115_("msg.ecm.sub.too_many"), true);
                // The refused accept still resyncs, so the client's quest view matches the
                // unchanged server state.
                ModNetwork.syncAcceptedQuests(sp);
                return;
            }

            if (pkt.accepted()) {
                PlayerQuests.acceptQuest(sp, questKey);
                if (isSub) {
                    sp.m_5661_(Component.m_237110_("msg.ecm.sub.accepted",
                            new Object[]{Component.m_237115_(questKey)}), true);

                    // 대상 엔티티의 퀘스트 마커 숨김
                    if (pkt.entityId() >= 0) {
                        // A negative entity id skips the marker packet, while the quest is still
                        // accepted.
                        ModNetwork.sendTo(sp, new ShowQuestMarkerPacket(pkt.entityId(), false));
                    }
                }
            } else {
                PlayerQuests.rejectQuest(sp, questKey);
                if (isSub) {
                    sp.m_5661_(Component.m_237110_("msg.ecm.sub.rejected",
                            new Object[]{Component.m_237115_(questKey)}), true);
                }
            }

            // 4) 동기화는 공통적으로 한 번만
            ModNetwork.syncAcceptedQuests(sp);
        });

        // The packet is marked handled right away, before the queued work runs.
        ctx.get().setPacketHandled(true);
    }

}
