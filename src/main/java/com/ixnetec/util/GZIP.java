/*
 * Compresses and decompresses byte arrays in GZIP format entirely in memory, and detects GZIP data
 * by its first two bytes. FileManager.parseIndexFile calls isGZIP to decide whether its index data
 * must go through decomppress before JSON parsing.
 */
package com.ixnetec.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP工具类
 */
@SuppressWarnings("unused")
public class GZIP {

    /**
     * 将以字节数组的形式表示的文本字符串进行压缩。
     *
     * @param input 所要压缩的字符串。
     * @return 压缩好的字符串。
     * @throws IOException 如果压缩发生错误。
     */
    public static byte[] compress(byte[] input) throws IOException {
        // The buffer starts at the input size and grows as needed; a null input throws
        // NullPointerException here.
        ByteArrayOutputStream out = new ByteArrayOutputStream(input.length);
        GZIPOutputStream zout = new GZIPOutputStream(out);
        zout.write(input);
        zout.flush();
        // close writes the GZIP trailer, so toByteArray must come after it or the result would be
        // truncated.
        zout.close();
        return out.toByteArray();
    }

    /**
     * 将以字节数组的形式表示的文本字符串进行解压缩。
     *
     * @param compressed 所要解压的字符串。
     * @return 解压缩后的正常字符串。
     * @throws IOException 如果解压缩发生错误。
     */
    public static byte[] decomppress(byte[] compressed) throws IOException {
        if (compressed == null || compressed.length == 0){
            // Null and empty input are returned as they are rather than treated as malformed data.
            return compressed;
        }
        // Initial capacity is a guess: 1000 compressed bytes reserve 10000, and the buffer still
        // grows if the output is larger.
        ByteArrayOutputStream out = new ByteArrayOutputStream(compressed.length * 10);
        GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(compressed));
        while(true) {
            // Reads one byte at a time until -1; corrupt or truncated data throws an IOException
            // subclass out of this method.
            int b = gis.read();
            if (b == -1) {
                break;
            }
            out.write(b);
        }
        gis.close();
        return out.toByteArray();
    }

    /**
     * 判断指定的字节数组是否被gzip压缩过
     */
    public static boolean isGZIP(byte[] byteArray) {
        // The magic constant is compared low byte first, then high byte. Arrays shorter than two
        // bytes return false, and null throws.
        return byteArray.length >= 2 && byteArray[0] == (byte) (GZIPInputStream.GZIP_MAGIC) && byteArray[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8);
    }

}
