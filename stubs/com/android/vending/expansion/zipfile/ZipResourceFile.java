/*
 * Stand-in for the APK expansion zip library's ZipResourceFile: reads a zip's central directory and
 * hands out stored (uncompressed) entries as descriptors over the zip file itself.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class ZipResourceFile {
    private static final String TAG = "ZipResourceFile";
    private final File mFile;
    /** Stored entries: name -> {data offset, length}. */
    private final HashMap<String, long[]> mEntries = new HashMap<String, long[]>();

    public ZipResourceFile(String zipFileName) throws IOException {
        mFile = new File(zipFileName);
        try (RandomAccessFile f = new RandomAccessFile(mFile, "r")) {
            // The end record (22 bytes plus a comment of at most 64 KiB) closes the file.
            int tail = (int) Math.min(f.length(), 22 + 0xffff);
            ByteBuffer end = read(f, f.length() - tail, tail);
            int at = tail - 22;
            while (at >= 0 && end.getInt(at) != 0x06054b50) at--;
            if (at < 0) throw new IOException("not a zip file: " + zipFileName);
            int count = end.getShort(at + 10) & 0xffff;
            ByteBuffer cd = read(f, end.getInt(at + 16) & 0xffffffffL, end.getInt(at + 12));
            for (int i = 0, p = 0; i < count; i++) {
                int nameLen = cd.getShort(p + 28) & 0xffff;
                String name = new String(cd.array(), p + 46, nameLen, StandardCharsets.UTF_8);
                if (cd.getShort(p + 10) == 0) {
                    long local = cd.getInt(p + 42) & 0xffffffffL;
                    ByteBuffer header = read(f, local, 30);
                    long data = local + 30 + (header.getShort(26) & 0xffff) + (header.getShort(28) & 0xffff);
                    mEntries.put(name, new long[] {data, cd.getInt(p + 20) & 0xffffffffL});
                }
                p += 46 + nameLen + (cd.getShort(p + 30) & 0xffff) + (cd.getShort(p + 32) & 0xffff);
            }
        }
        Log.i(TAG, zipFileName + ": " + mEntries.size() + " stored entries");
    }

    private static ByteBuffer read(RandomAccessFile f, long offset, int length) throws IOException {
        byte[] b = new byte[length];
        f.seek(offset);
        f.readFully(b);
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** The stored entry as the zip's descriptor with the entry's data offset and length; null when absent. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        long[] entry = mEntries.get(assetPath);
        Log.i(TAG, "getAssetFileDescriptor(" + assetPath + "): "
                + (entry == null ? "absent" : "offset " + entry[0] + ", length " + entry[1]));
        if (entry == null) return null;
        try {
            return new AssetFileDescriptor(ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY),
                    entry[0], entry[1]);
        } catch (FileNotFoundException e) {
            Log.w(TAG, "cannot open " + mFile, e);
            return null;
        }
    }
}
