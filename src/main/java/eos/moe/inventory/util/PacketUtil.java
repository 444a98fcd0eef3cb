/*
 * Builds plugin-channel messages for clients and sends them, with fixed and generated payloads
 * GZIP-compressed. Fixed messages are precompressed constants passed to sendPluginMessage, which
 * prefixes one byte and picks the channel from the config flag. Variable messages share one static
 * buffer: begin creates it, the write methods append to it, and generate compresses and discards
 * it, so each message needs begin, writes, generate in that order, and two messages must not be
 * built at once.
 */
package eos.moe.inventory.util;

import com.google.common.primitives.Bytes;

import eos.moe.armourers.config.Config;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class PacketUtil {

    private static Plugin plugin;
    private static ByteBuf byteBuf;
    private static Constructor<?> constructor_PacketDataSerializer;
    private static Method method_writeItemStack;
    private static Method method_toNMSItemStack;
    private static final byte[] openInvBytes = compressedByteArray(new byte[]{0, 0, 0, 0x11});
    private static final byte[] clearDataBytes = compressedByteArray(new byte[]{0, 0, 0, 0x0F});

    static {
        String s = Bukkit.getServer().getClass().getPackage().getName();
        // The text after the last dot of the server implementation's package is appended to the
        // internal package base to name the matching internal classes.
        String nmsName = "net.minecraft.server." + s.substring(s.lastIndexOf('.') + 1);
        try {
            Class<?> nmsItemStack = Class.forName(nmsName + ".ItemStack");
            constructor_PacketDataSerializer = Class.forName(nmsName + ".PacketDataSerializer").getConstructor(ByteBuf.class);
            method_writeItemStack = Class.forName(nmsName + ".PacketDataSerializer").getDeclaredMethod("a", nmsItemStack);
            method_toNMSItemStack = Class.forName(s + ".inventory.CraftItemStack").getDeclaredMethod("asNMSCopy", ItemStack.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Plugin getDragonArmourersPlugin() {
        // The lookup by name is cached once found; while the plugin is absent the result stays
        // null and is retried on each call.
        if (plugin == null) {
            plugin = Bukkit.getPluginManager().getPlugin("DragonArmourers");
        }
        return plugin;
    }

    /**
     * 直接按byte发送
     */
    public static void sendOpenPlayerInventory(Player player) {
        sendPluginMessage(player, openInvBytes);
    }

    /**
     * 清空全服客户端数据
     */
    public static void sendClearAllPlayerClientData() {
        Bukkit.getOnlinePlayers().forEach(PacketUtil::sendClearPlayerClientData);
    }

    public static void sendClearPlayerClientData(Player player) {
        if (player != null && player.isOnline()) {
            sendPluginMessage(player, clearDataBytes);
        }
    }

    /**
     * 发送PluginMessage
     */
    public static void sendPluginMessage(Player player, byte[] data) {
        if (player != null && player.isOnline()) {
            // The byte is prepended after compression, so it sits outside the GZIP stream.
            data = Bytes.concat(new byte[]{0x40}, data);
            player.sendPluginMessage(getDragonArmourersPlugin(), Config.changeChannel ? "armourers:main" : "armourers", data);
        }
    }

    private static byte[] readBytes(ByteBuf buf) {
        byte[] bytes = new byte[buf.readableBytes()];
        // Copies from the reader index without moving it, so the buffer's read position is left
        // unchanged.
        int readerIndex = buf.readerIndex();
        buf.getBytes(readerIndex, bytes);
        return bytes;
    }

    /**
     * 新建缓冲区并写入包id
     */
    public static void begin() {
        byteBuf = Unpooled.buffer();
        byteBuf.writeInt(9);
    }

    /**
     * 写入带VarInt长度前缀的String
     */
    public static void writeString(ByteBuf byteBuf, String string) {
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        int input;

        // Emits seven bits per byte, low bits first, setting the high bit while more remain; a
        // length of 300 gives 0xAC then 0x02, and any length below 128 takes a single byte.
        for (input = bytes.length; (input & -128) != 0; input >>>= 7) {
            byteBuf.writeByte(input & 127 | 128);
        }

        byteBuf.writeByte(input);
        byteBuf.writeBytes(bytes);
    }

    /**
     * 写入当前缓冲区
     */
    public static void writeString(String string) {
        writeString(byteBuf, string);
    }

    public static void writeInt(int input) {
        byteBuf.writeInt(input);
    }

    public static void writeFloat(float input) {
        byteBuf.writeFloat(input);
    }

    public static void writeBoolean(boolean input) {
        byteBuf.writeBoolean(input);
    }

    public static void writeStringList(List<String> string) {
        // The count is a fixed four-byte int, unlike the VarInt length in front of each string.
        byteBuf.writeInt(string.size());
        for (String s : string) {
            writeString(s);
        }
    }

    public static byte[] generate() {
        // Throws if begin was not called since the last generate, because the buffer field is null
        // then; returns null if compression fails.
        byte[] bytes = compressedByteArray(readBytes(byteBuf));
        byteBuf = null;
        return bytes;
    }

    public static byte[] compressedByteArray(byte[] data) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzos = null;
        try {
            gzos = new GZIPOutputStream(baos);
            gzos.write(data);
            // Closing the GZIP stream finishes the compressed data before toByteArray reads it;
            // closing a ByteArrayOutputStream has no effect, so its bytes stay readable.
            gzos.close();
        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly(baos);
            closeQuietly(gzos);
            return null;
        } finally {
            closeQuietly(baos);
            closeQuietly(gzos);
        }
        return baos.toByteArray();
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {

        }
    }

    public static String getVersion() {
        String s = Bukkit.getServer().getClass().getPackage().getName();
        // Returns only the last package segment, the same value the static initializer splices
        // into internal class names.
        return s.substring(s.lastIndexOf('.') + 1);
    }

}
