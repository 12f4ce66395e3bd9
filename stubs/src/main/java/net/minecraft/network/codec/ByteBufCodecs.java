// Stand-in for Minecraft's ByteBufCodecs: the basic network codecs (varints, UTF-8 strings, NBT).
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

    StreamCodec<ByteBuf, Integer> VAR_INT =
            StreamCodec.of((buf, v) -> writeVarLong(buf, v & 0xFFFFFFFFL), buf -> (int) readVarLong(buf, 5));

    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(ByteBufCodecs::writeVarLong, buf -> readVarLong(buf, 10));

    /** A varint byte count, then the UTF-8 bytes. */
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buf, s) -> {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarLong(buf, bytes.length);
        buf.writeBytes(bytes);
    }, buf -> {
        int n = (int) readVarLong(buf, 5);
        if (n < 0 || n > buf.readableBytes()) throw new IllegalArgumentException("Bad string length " + n);
        byte[] bytes = new byte[n];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    });

    /** The compound's SNBT text as a string. */
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = STRING_UTF8.map(s -> {
        try {
            return TagParser.parseTag(s);
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad compound tag: " + e.getMessage(), e);
        }
    }, CompoundTag::toString);

    /** Seven bits a byte, low bits first; the top bit says another byte follows. */
    private static void writeVarLong(ByteBuf buf, long v) {
        while ((v & ~0x7FL) != 0) {
            buf.writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        buf.writeByte((int) v);
    }

    private static long readVarLong(ByteBuf buf, int maxBytes) {
        long v = 0;
        for (int i = 0; i < maxBytes; i++) {
            byte b = buf.readByte();
            v |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return v;
        }
        throw new IllegalArgumentException("Varint longer than " + maxBytes + " bytes");
    }
}
