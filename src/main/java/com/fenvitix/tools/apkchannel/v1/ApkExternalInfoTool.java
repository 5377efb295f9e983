package com.fenvitix.tools.apkchannel.v1;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads the channel id that v1-signed packaging writes into the APK's zip comment.
 */
public class ApkExternalInfoTool {
    static final int EOCD_SIGNATURE = 0x06054b50;
    static final int EOCD_SIZE = 22;

    /**
     * The zip comment's text, trimmed, or null when the APK has no comment.
     */
    public static String readChannelId(File apk) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long eocd = findEndOfCentralDirectory(file);
            file.seek(eocd + 20);
            int commentLength = Short.toUnsignedInt(Short.reverseBytes(file.readShort()));
            if (commentLength == 0) {
                return null;
            }
            byte[] comment = new byte[commentLength];
            file.readFully(comment);
            String channel = new String(comment, StandardCharsets.UTF_8).trim();
            return channel.isEmpty() ? null : channel;
        }
    }

    /**
     * The offset of the End of Central Directory record, searched from the end of the file.
     */
    public static long findEndOfCentralDirectory(RandomAccessFile file) throws IOException {
        long length = file.length();
        long stop = Math.max(0, length - EOCD_SIZE - 0xffff);
        for (long offset = length - EOCD_SIZE; offset >= stop; offset--) {
            file.seek(offset);
            if (Integer.reverseBytes(file.readInt()) == EOCD_SIGNATURE) {
                return offset;
            }
        }
        throw new IOException("not a zip file: no end of central directory");
    }
}
