package com.lorvinor.olamoneyrest.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A random id made on the first call and kept in the app's files, so it stays the same until the
 * app's data is cleared.
 */
public class InstallationUtils {

    private static final String INSTALLATION = "INSTALLATION";
    private static String sId;

    public static synchronized String id(Context context) throws IOException {
        if (sId == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            if (!installation.exists()) {
                try (FileOutputStream out = new FileOutputStream(installation)) {
                    out.write(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            try (RandomAccessFile file = new RandomAccessFile(installation, "r")) {
                byte[] bytes = new byte[(int) file.length()];
                file.readFully(bytes);
                sId = new String(bytes, StandardCharsets.UTF_8);
            }
        }
        return sId;
    }
}
