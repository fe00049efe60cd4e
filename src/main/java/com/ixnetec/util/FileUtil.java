/*
 * Reads a whole file or stream into a byte array, and writes a byte array to a file. Both paths
 * close their stream in finally and rethrow any IOException. The File overload opens a
 * FileInputStream and hands it to the stream overload, which closes it.
 */
package com.ixnetec.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    public static byte[] loadFileData(File fileObj) throws IOException {
        InputStream ins = new FileInputStream(fileObj);
        return loadFileData(ins);
    }

    public static byte[] loadFileData(InputStream ins) throws IOException {
        try {
            // The wrapper replaces ins, so finally closes the wrapper, which also closes the
            // caller's stream; callers must not reuse it.
            ins = new BufferedInputStream(ins);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] tmp = new byte[64000];
            int count;
            // Reads 64000-byte chunks until -1 and skips zero counts, so an empty stream yields an
            // empty array.
            while ((count = ins.read(tmp)) >= 0) {
                if (count == 0) {
                    continue;
                }
                buffer.write(tmp, 0, count);
            }
            return buffer.toByteArray();
        } catch (IOException e) {
            throw e;
        } finally {
            if (ins != null)
                try {
                    ins.close();
                } catch (IOException e1) {
                }
        }
    }

    public static void saveFileData(File fileObj, byte[] data)
            throws IOException {
        FileOutputStream outs = null;
        try {
            // Truncates an existing file and creates no parent directories; onFileDownloaded calls
            // mkdirs first for this reason.
            outs = new FileOutputStream(fileObj);
            outs.write(data);
        } catch (IOException e) {
            throw e;
        } finally {
            if (outs != null) try {
                outs.close();
            } catch (IOException e1) {
            }
        }
    }
}
