// Stand-in for the game's net.minecraft.network.PacketBuffer (the real game is not served by any registry).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.JsonToNBT;
import net.minecraft.util.math.BlockPos;

/** A growable byte array with a read index; numbers are big-endian. */
public class PacketBuffer {
    private byte[] data;
    private int writeIndex;
    private int readIndex;

    public PacketBuffer() {
        this.data = new byte[64];
    }

    /** A buffer to read the given bytes from. */
    public PacketBuffer(byte[] bytes) {
        this.data = bytes.clone();
        this.writeIndex = bytes.length;
    }

    /** The bytes written so far. */
    public byte[] toByteArray() {
        return Arrays.copyOf(data, writeIndex);
    }

    public void writeByte(int value) {
        if (writeIndex == data.length) {
            data = Arrays.copyOf(data, data.length * 2 + 16);
        }
        data[writeIndex++] = (byte) value;
    }

    public byte readByte() {
        if (readIndex >= writeIndex) {
            throw new IndexOutOfBoundsException("Read past the end of the buffer");
        }
        return data[readIndex++];
    }

    public void writeBoolean(boolean value) {
        writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public void writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            writeByte(value >>> shift);
        }
    }

    public int readInt() {
        int value = 0;
        for (int k = 0; k < 4; k++) {
            value = value << 8 | readByte() & 0xFF;
        }
        return value;
    }

    public void writeLong(long value) {
        writeInt((int) (value >>> 32));
        writeInt((int) value);
    }

    public long readLong() {
        return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL;
    }

    public void func_150787_b(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    public int func_150792_a() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    public void func_179250_a(byte[] bytes) {
        func_150787_b(bytes.length);
        for (byte b : bytes) {
            writeByte(b);
        }
    }

    public byte[] func_189425_b(int max) {
        int length = func_150792_a();
        if (length < 0 || length > max) {
            throw new IllegalStateException("Byte array of " + length + " bytes, at most " + max + " allowed");
        }
        if (length > writeIndex - readIndex) {
            throw new IndexOutOfBoundsException("Read past the end of the buffer");
        }
        byte[] bytes = Arrays.copyOfRange(data, readIndex, readIndex + length);
        readIndex += length;
        return bytes;
    }

    public void func_180714_a(String value) {
        func_179250_a(value.getBytes(StandardCharsets.UTF_8));
    }

    public String func_150789_c(int max) {
        String value = new String(func_189425_b(max * 4), StandardCharsets.UTF_8);
        if (value.length() > max) {
            throw new IllegalStateException("String of " + value.length() + " chars, at most " + max + " allowed");
        }
        return value;
    }

    public void func_179255_a(BlockPos pos) {
        writeLong(pos.func_218275_a());
    }

    public BlockPos func_179259_c() {
        return BlockPos.func_218283_e(readLong());
    }

    /** Written as a presence flag and the SNBT text; null reads back as null. */
    public void func_150786_a(CompoundNBT nbt) {
        // The game writes binary NBT, with a single zero byte for null, so these bytes differ from
        // its packets and only this class's reader understands them.
        writeBoolean(nbt != null);
        if (nbt != null) {
            func_179250_a(nbt.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public CompoundNBT func_150793_b() {
        // No size limit is applied here, where the game limits how large a read tag may be.
        return readBoolean() ? JsonToNBT.func_180713_a(new String(func_189425_b(Integer.MAX_VALUE), StandardCharsets.UTF_8)) : null;
    }
}
