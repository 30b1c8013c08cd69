/*
 * Computes a file's MD5 by streaming it through MessageDigest in 8 KB chunks. The 16-byte digest
 * is then formatted as 32 upper-case hex characters.
 */
package com.solreren.funcontrol.infor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file as 32 hex digits, e.g. to check an upload against the server's copy.
 */
public class JmGoMD5Util {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String getFileMD5String(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        // try-with-resources closes the stream even when a read throws. A missing file throws an
        // IOException before any hashing.
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, read);
            }
        }
        byte[] digest = messageDigest.digest();
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Each byte gives two digits, high nibble first, and masking with 0xf drops the sign
            // bits. For example, byte 0xA5 (-91) gives A, then 5.
            hex.append(HEX_DIGITS[(b >> 4) & 0xf]).append(HEX_DIGITS[b & 0xf]);
        }
        return hex.toString();
    }
}
