package com.garneren.library.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests for request signs.
 */
public class MD5Util {

    /**
     * The lower-case hex MD5 of the text's UTF-8 bytes.
     */
    public static String GetMD5Code(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // "& 0xff" makes the byte unsigned so %02x prints two digits: -1 gives ff, 10
                // gives 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Java platforms must provide MD5 and UTF-8, so this is not expected.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The part of a sign that ties it to the user: the first eight hex digits of the openId's MD5.
     */
    public static String getTail(String openId) {
        // The hex is always 32 characters, so the tail is always 8.
        return GetMD5Code(openId).substring(0, 8);
    }
}
