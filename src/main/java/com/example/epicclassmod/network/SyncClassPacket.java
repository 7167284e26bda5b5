/*
 * Tells clients which class a player has. The server builds it from a ClassType, but only the
 * ordinal travels with the UUID. The client handler turns the ordinal back into a ClassType and
 * stores it in ClientClassState. The public constructor is for sending and the private one for
 * decode, so a raw ordinal only enters through the wire.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.client.ClientClassState;
import com.example.epicclassmod.data.PlayerClassData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class SyncClassPacket {

    // ここは UUID と int(ordinal) だけにする（フィールドに ClassType を持たない）
    private final UUID playerId;
    private final int ord;

    // 送信側（サーバー）用コンストラクタ：引数で ClassType を受け取り ordinal に変換して保持
    public SyncClassPacket(UUID playerId, PlayerClassData.ClassType t) {
        this.playerId = playerId;
        // An ordinal depends on the ClassType declaration order, so sender and receiver must share
        // the same enum order.
        this.ord = t.ordinal();
    }

    // 受信側（decode）で使う内部コンストラクタ
    private SyncClassPacket(UUID playerId, int ord) {
        this.playerId = playerId;
        this.ord = ord;
    }

    // ---------- Codec ----------
    public static void encode(SyncClassPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.playerId);
        buf.m_130130_(msg.ord);
    }

    public static SyncClassPacket decode(FriendlyByteBuf buf) {
        UUID id = buf.m_130259_();
        int ord = buf.m_130242_();
        return new SyncClassPacket(id, ord);
    }

    // ---------- Handler ----------
    public static void handle(SyncClassPacket msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // The store runs on the main thread and only on the client dist.
        ctx.enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                        // クライアントのみインポートされるクラスを“遅延ロード”させるため Runnable (supplier) を返す
                        () -> ClientClassState.setClassOf(msg.playerId, msg.classType())
                )
        );
        ctx.setPacketHandled(true);
    }

    // ---------- Getters ----------
    public UUID playerId() { return playerId; }

    public int ord() { return ord; }

    /** ordinal を ClassType に安全に復元 */
    public PlayerClassData.ClassType classType() {
        // Out-of-range ordinals are clamped, not rejected. -2 becomes 0, and any value past the
        // end becomes the last type, so a bad value maps to a real class instead of throwing.
        int i = Math.max(0, Math.min(ord, PlayerClassData.ClassType.values().length - 1));
        return PlayerClassData.ClassType.values()[i];
    }
}
