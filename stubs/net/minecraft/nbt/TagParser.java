// Stand-in for Minecraft's TagParser: only what this mod calls.
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Parses SNBT text ({a:1b,b:"x",c:[1,2],d:[I;1,2]}) into tags. */
public class TagParser {
    private static final Pattern DOUBLE_NS = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final String s;
    private int pos;

    private TagParser(String s) { this.s = s; }

    private static final SimpleCommandExceptionType ERROR = new SimpleCommandExceptionType(new LiteralMessage("Invalid SNBT"));

    /** parseTag: the text must be one compound */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        try {
            CompoundTag t = p.compound();
            p.skipWs();
            if (p.pos < p.s.length()) throw p.error("Unexpected trailing data");
            return t;
        } catch (ParseError e) {
            throw new CommandSyntaxException(ERROR, new LiteralMessage(e.getMessage()), text, e.at);
        }
    }

    private ParseError error(String msg) { return new ParseError(msg, pos); }

    /** A syntax error at a position. */
    private static final class ParseError extends RuntimeException {
        final int at;

        ParseError(String msg, int at) {
            super(msg);
            this.at = at;
        }
    }

    private void skipWs() { while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++; }

    private char peek() { skipWs(); if (pos >= s.length()) throw error("Unexpected end"); return s.charAt(pos); }

    private void expect(char c) { if (peek() != c) throw error("Expected '" + c + "'"); pos++; }

    private CompoundTag compound() {
        expect('{');
        CompoundTag t = new CompoundTag();
        if (peek() == '}') { pos++; return t; }
        while (true) {
            String key = string();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            t.m_128365_(key, value());
            char c = peek();
            pos++;
            if (c == '}') return t;
            // After each ',' another key must follow here, so {a:1,} fails with "Expected key",
            // while vanilla accepts the trailing comma.
            if (c != ',') throw error("Expected ',' or '}'");
        }
    }

    private Tag value() {
        char c = peek();
        if (c == '{') return compound();
        if (c == '[') return list();
        if (c == '"' || c == '\'') return StringTag.m_129297_(string());
        return typed(unquoted());
    }

    private Tag list() {
        expect('[');
        if (pos + 1 < s.length() && s.charAt(pos + 1) == ';' && "BIL".indexOf(s.charAt(pos)) >= 0) return array();
        ListTag l = new ListTag();
        if (peek() == ']') { pos++; return l; }
        while (true) {
            try { l.add(value()); } catch (UnsupportedOperationException e) { throw error("Mixed list types"); }
            char c = peek();
            pos++;
            if (c == ']') return l;
            // A trailing comma in a list, as in [1,2,], is likewise an error here but accepted by
            // vanilla.
            if (c != ',') throw error("Expected ',' or ']'");
        }
    }

    private Tag array() {
        char kind = s.charAt(pos);
        pos += 2;
        List<Number> nums = new ArrayList<>();
        if (peek() != ']') {
            while (true) {
                Tag t = typed(unquoted());
                // Any numeric element is taken and narrowed to the array's type, so [B;1,300]
                // gives the bytes 1 and 44, whereas vanilla requires each element to already have
                // that type (1b, 1L) and rejects the others.
                if (!(t instanceof NumericTag n)) throw error("Expected number in array");
                nums.add(n.m_8103_());
                char c = peek();
                pos++;
                if (c == ']') break;
                if (c != ',') throw error("Expected ',' or ']'");
            }
        } else pos++;
        switch (kind) {
            case 'B' -> { byte[] a = new byte[nums.size()]; for (int i = 0; i < a.length; i++) a[i] = nums.get(i).byteValue(); return new ByteArrayTag(a); }
            case 'I' -> { int[] a = new int[nums.size()]; for (int i = 0; i < a.length; i++) a[i] = nums.get(i).intValue(); return new IntArrayTag(a); }
            default -> { long[] a = new long[nums.size()]; for (int i = 0; i < a.length; i++) a[i] = nums.get(i).longValue(); return new LongArrayTag(a); }
        }
    }

    private String string() {
        char c = peek();
        if (c != '"' && c != '\'') return unquoted();
        pos++;
        StringBuilder b = new StringBuilder();
        while (pos < s.length()) {
            char ch = s.charAt(pos++);
            // A backslash here keeps whatever character follows it, so "a\nb" reads as anb,
            // whereas vanilla, through Brigadier, allows escaping only the quote or a backslash
            // and throws on any other.
            if (ch == '\\' && pos < s.length()) b.append(s.charAt(pos++));
            else if (ch == c) return b.toString();
            else b.append(ch);
        }
        throw error("Unterminated string");
    }

    private String unquoted() {
        skipWs();
        int start = pos;
        while (pos < s.length()) {
            char ch = s.charAt(pos);
            if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || "_-.+".indexOf(ch) >= 0) pos++;
            else break;
        }
        return s.substring(start, pos);
    }

    private Tag typed(String v) {
        if (v.isEmpty()) throw error("Expected value");
        try {
            if (FLOAT.matcher(v).matches()) return FloatTag.m_128566_(Float.parseFloat(v.substring(0, v.length() - 1)));
            if (BYTE.matcher(v).matches()) return ByteTag.m_128266_(Byte.parseByte(v.substring(0, v.length() - 1)));
            if (LONG.matcher(v).matches()) return LongTag.m_128882_(Long.parseLong(v.substring(0, v.length() - 1)));
            if (SHORT.matcher(v).matches()) return ShortTag.m_129258_(Short.parseShort(v.substring(0, v.length() - 1)));
            if (INT.matcher(v).matches()) return IntTag.m_128679_(Integer.parseInt(v));
            if (DOUBLE.matcher(v).matches()) return DoubleTag.m_128500_(Double.parseDouble(v.substring(0, v.length() - 1)));
            if (DOUBLE_NS.matcher(v).matches()) return DoubleTag.m_128500_(Double.parseDouble(v));
        } catch (NumberFormatException ignored) {
            // out of range: kept as a string, as vanilla does
        }
        if (v.equalsIgnoreCase("true")) return ByteTag.m_128266_((byte) 1);
        if (v.equalsIgnoreCase("false")) return ByteTag.m_128266_((byte) 0);
        return StringTag.m_129297_(v);
    }
}
