/*
 * Triple DES (DESede, CBC, PKCS5 padding) encryption with a fixed eight-byte IV of zeros, plus hex
 * and MD5 helpers. encrypt and decrypt take the key string from the caller and pass ciphertext as
 * lowercase hex, while encryptPassword derives its key from md5 of a salt and returns Base64. With
 * the IV fixed, the same input and key or salt always give the same output. Checked crypto and
 * encoding exceptions are rethrown as the unchecked SecurityException.
 */
package com.quanelio.drivewerner.security;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {
    /**
     * Expects even-length hex as produced by encrypt; an odd length makes
     * getByteArrayFromHexString read past the end, and that StringIndexOutOfBoundsException is
     * caught and rethrown as SecurityException.
     */
    public static String decrypt(String string, String key) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "DESede");
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[8]));
            byte[] decrypted = cipher.doFinal(getByteArrayFromHexString(string));
            return new String(decrypted);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException | StringIndexOutOfBoundsException e) {
            throw new SecurityException(e);
        }
    }

    /**
     * Returns the UTF-8 bytes' ciphertext as hex; PKCS5 padding rounds up to whole 8-byte blocks,
     * so a 5-character ASCII text gives 8 bytes (16 hex characters) and an 8-character one gives
     * 16 bytes. text must not be null.
     */
    public static String encrypt(String text, String key) {
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "DESede");
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(new byte[8]));
            byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
            return getHexString(encrypted);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException | UnsupportedEncodingException e) {
            throw new SecurityException(e);
        }
    }

    /**
     * Lowercases both the answer and the username, so the result ignores case in either.
     */
    public static String encryptAnswer(String answerText, String username) {
        return encryptPassword(answerText.toLowerCase(), username.toLowerCase());
    }

    public static String encryptPassword(String inputString, String saltString) {
        try {
            // md5 returns 48 hex characters, which decode to the 24-byte DESede key.
            byte[] _key = getByteArrayFromHexString(md5(saltString.toLowerCase()));
            SecretKeySpec key = new SecretKeySpec(_key, "DESede");
            String input = inputString;
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[8]));
            // Flag 0 is Base64.DEFAULT, which ends the text with a newline; trim removes it.
            return Base64.encodeToString(cipher.doFinal(input.getBytes("UTF-8")), 0).trim();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            throw new SecurityException(e);
        }
    }

    /**
     * Decodes two hex digits per byte, high digit first: "0aff" gives {0x0a, (byte) 0xff}. The
     * length must be even, since the loop reads s.charAt(i + 1).
     */
    public static byte[] getByteArrayFromHexString(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static String getHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Adding 0x100 forces three hex digits so substring(1) keeps exactly two, including a
            // leading zero: 0x0a becomes 0x10a, "10a", then "0a".
            sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * Unlike a plain MD5 hex string, this returns 48 hex characters: the 16-byte digest followed
     * by its first eight bytes.
     */
    public static String md5(String message) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(message.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();
            // Pads the 16-byte digest to 24 bytes; the loop then copies bytes 0 to 7 into
            // positions 16 to 23.
            byte[] thedigest = Arrays.copyOf(messageDigest, 24);
            for (int i = 0, j = 16; i < 8; i++, j++) {
                thedigest[j] = thedigest[i];
            }
            return getHexString(thedigest);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new SecurityException(e);
        }
    }
}
