/*
 * Computes the MD5 digest of a string's UTF-8 bytes as 32 lowercase hexadecimal characters;
 * ConfigUtil uses it to fingerprint the settings last built.
 */
package com.oppo.statistics.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String getMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder md5 = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff maps negative bytes to 128 to 255, and %02x pads to two
                // digits, so 0x0a gives "0a" and -1 gives "ff".
                md5.append(String.format("%02x", b & 0xff));
            }
            return md5.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
