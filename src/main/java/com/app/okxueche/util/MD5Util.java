/*
 * Hashes the text, encoded in the given charset, with MD5 and writes the 16-byte digest as 32
 * lower-case hex digits.
 */
package com.app.okxueche.util;

import java.security.MessageDigest;

/** MD5 digests as lower-case hex, used to sign request parameters. */
public class MD5Util {

    public static String MD5Encode(String text, String charsetName) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charsetName));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            // An unknown charset name gives null here instead of an exception.
            return null;
        }
    }
}
