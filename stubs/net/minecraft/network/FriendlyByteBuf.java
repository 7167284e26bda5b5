// Stand-in for Minecraft's FriendlyByteBuf: only what this mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

/** Minecraft's packet codec over a netty buffer; reads and writes go straight to the wrapped buffer's indices. */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    // --- plain ByteBuf access ---
    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeByte(int v) { source.writeByte(v); return this; }
    public byte readByte() { return source.readByte(); }
    public FriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }
    public int readInt() { return source.readInt(); }
    public FriendlyByteBuf writeLong(long v) { source.writeLong(v); return this; }
    public long readLong() { return source.readLong(); }
    public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }
    public float readFloat() { return source.readFloat(); }
    public FriendlyByteBuf writeDouble(double v) { source.writeDouble(v); return this; }
    public double readDouble() { return source.readDouble(); }
    public int readableBytes() { return source.readableBytes(); }

    // --- var ints ---
    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) {
            source.writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        source.writeByte(v);
        return this;
    }

    /** readVarInt */
    public int m_130242_() {
        int result = 0, shift = 0;
        byte b;
        do {
            b = source.readByte();
            result |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 0x80) != 0);
        return result;
    }

    // --- strings ---
    /** writeUtf */
    public FriendlyByteBuf m_130070_(String s) { return m_130072_(s, 32767); }

    /** writeUtf(maxLength) */
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        // Strings that are too long raise IllegalArgumentException in this stub. Minecraft raises
        // a netty EncoderException instead, and it also rejects a string whose UTF-8 bytes exceed
        // three times the limit.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /** readUtf */
    public String m_130277_() { return m_130136_(32767); }

    /** readUtf(maxLength) */
    public String m_130136_(int maxLength) {
        int len = m_130242_();
        // Bad lengths raise IllegalArgumentException here, whereas Minecraft raises a netty
        // DecoderException.
        if (len > maxLength * 3) throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + len + " > " + maxLength * 3 + ")");
        if (len < 0) throw new IllegalArgumentException("The received encoded string buffer length is less than zero! Weird string!");
        byte[] bytes = new byte[len];
        source.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    // --- enums, ids, uuids, components ---
    /** writeEnum (by ordinal) */
    public FriendlyByteBuf m_130068_(Enum<?> e) { return m_130130_(e.ordinal()); }

    /** readEnum */
    public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[m_130242_()]; }

    /** writeResourceLocation */
    public FriendlyByteBuf m_130085_(ResourceLocation id) { return m_130070_(id.toString()); }

    /** readResourceLocation */
    public ResourceLocation m_130281_() { return new ResourceLocation(m_130136_(32767)); }

    /** writeUUID */
    public FriendlyByteBuf m_130077_(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    /** readUUID */
    public UUID m_130259_() { return new UUID(source.readLong(), source.readLong()); }

    // --- nullable values ---
    /** writeNullable */
    public <T> void m_236821_(T value, BiConsumer<FriendlyByteBuf, T> writer) {
        writeBoolean(value != null);
        if (value != null) writer.accept(this, value);
    }

    /** readNullable */
    public <T> T m_236868_(Function<FriendlyByteBuf, T> reader) {
        return readBoolean() ? reader.apply(this) : null;
    }

    // --- NBT and item stacks ---
    /** writeNbt: null is written as an end tag */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) source.writeByte(0);
        else { source.writeByte(10); writeTagBody(tag); }
        return this;
    }

    /** readNbt: null when an end tag was written */
    public CompoundTag m_130260_() {
        // No size limit applies while reading here, unlike Minecraft's readNbt, which caps the
        // bytes it reads with an NbtAccounter.
        byte type = source.readByte();
        if (type == 0) return null;
        if (type != 10) throw new IllegalStateException("Expected compound tag, got type " + type);
        return (CompoundTag) readTagBody(type);
    }

    /** writeItem: presence, item id, count, tag */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        if (stack.m_41619_()) { writeBoolean(false); return this; }
        writeBoolean(true);
        // The item is written as its registry name string, whereas Minecraft writes the item's
        // numeric registry id as a var int.
        m_130085_(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
        writeByte(stack.m_41613_());
        m_130079_(stack.m_41783_());
        return this;
    }

    /** readItem */
    public ItemStack m_130267_() {
        if (!readBoolean()) return ItemStack.f_41583_;
        Item item = BuiltInRegistries.f_257033_.m_7745_(m_130281_());
        int count = readByte();
        CompoundTag tag = m_130260_();
        if (item == null) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(item, count);
        stack.m_41751_(tag);
        return stack;
    }

    private void writeTagBody(Tag t) {
        switch (t.m_7060_()) {
            case 1, 2, 3, 4, 5, 6 -> {
                NumericTag n = (NumericTag) t;
                switch (t.m_7060_()) {
                    case 1 -> source.writeByte(n.m_7063_());
                    case 2 -> source.writeShort(n.m_7053_());
                    case 3 -> source.writeInt(n.m_7047_());
                    case 4 -> source.writeLong(n.m_7046_());
                    case 5 -> source.writeFloat(n.m_7057_());
                    default -> source.writeDouble(n.m_7061_());
                }
            }
            case 7 -> { byte[] a = ((ByteArrayTag) t).m_128227_(); source.writeInt(a.length); source.writeBytes(a); }
            // Tag strings and compound keys use the var-int-prefixed UTF-8 form here, not the
            // DataOutput string form that Minecraft's NBT uses, so the bytes differ from
            // Minecraft's.
            case 8 -> m_130072_(t.m_7916_(), Integer.MAX_VALUE / 4);
            case 9 -> {
                ListTag l = (ListTag) t;
                source.writeByte(l.isEmpty() ? 0 : l.m_7264_());
                source.writeInt(l.size());
                for (Tag e : l) writeTagBody(e);
            }
            case 10 -> {
                CompoundTag c = (CompoundTag) t;
                for (String k : c.m_128431_()) {
                    Tag v = c.m_128423_(k);
                    source.writeByte(v.m_7060_());
                    m_130072_(k, Integer.MAX_VALUE / 4);
                    writeTagBody(v);
                }
                source.writeByte(0);
            }
            case 11 -> { int[] a = ((IntArrayTag) t).m_128648_(); source.writeInt(a.length); for (int v : a) source.writeInt(v); }
            case 12 -> { long[] a = ((LongArrayTag) t).m_128851_(); source.writeInt(a.length); for (long v : a) source.writeLong(v); }
            default -> throw new IllegalStateException("Unknown tag type " + t.m_7060_());
        }
    }

    private Tag readTagBody(int type) {
        switch (type) {
            case 1: return ByteTag.m_128266_(source.readByte());
            case 2: return ShortTag.m_129258_(source.readShort());
            case 3: return IntTag.m_128679_(source.readInt());
            case 4: return LongTag.m_128882_(source.readLong());
            case 5: return FloatTag.m_128566_(source.readFloat());
            case 6: return DoubleTag.m_128500_(source.readDouble());
            case 7: { byte[] a = new byte[source.readInt()]; source.readBytes(a); return new ByteArrayTag(a); }
            case 8: return StringTag.m_129297_(m_130136_(Integer.MAX_VALUE / 4));
            case 9: {
                int et = source.readByte(), n = source.readInt();
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(readTagBody(et));
                return l;
            }
            case 10: {
                CompoundTag c = new CompoundTag();
                int t;
                while ((t = source.readByte()) != 0) {
                    String k = m_130136_(Integer.MAX_VALUE / 4);
                    c.m_128365_(k, readTagBody(t));
                }
                return c;
            }
            case 11: { int[] a = new int[source.readInt()]; for (int i = 0; i < a.length; i++) a[i] = source.readInt(); return new IntArrayTag(a); }
            case 12: { long[] a = new long[source.readInt()]; for (int i = 0; i < a.length; i++) a[i] = source.readLong(); return new LongArrayTag(a); }
            default: throw new IllegalStateException("Unknown tag type " + type);
        }
    }
}
