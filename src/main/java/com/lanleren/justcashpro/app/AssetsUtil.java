/*
 * One static helper that copies an asset stream into memory and decodes it as text.
 */
package com.lanleren.justcashpro.app;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads bundled asset files.
 */
public class AssetsUtil {

    /**
     * Returns the whole asset as UTF-8 text, or null when it cannot be read.
     */
    public static String loadJSONFromAsset(Context context, String name) {
        try {
            InputStream is = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads up to 4096 bytes at a time into a growing buffer until read returns -1, so the
            // asset size is not limited by this buffer.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = is.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            is.close();
            // Decoding happens once at the end, so a multi-byte character split across two reads
            // still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
