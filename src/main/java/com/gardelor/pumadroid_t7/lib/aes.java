/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, passing ciphertext around
 * as Base64 text. Both methods derive a 16-byte key and a 16-byte IV from the key string in the
 * same way, so decrypt reverses encrypt when given the same key string.
 */
package com.gardelor.pumadroid_t7.lib;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class aes {
    public static String encrypt(String plainText, String encryptionKey) throws Throwable {
        byte[] plainBytes = plainText.getBytes("UTF-8");

        // At most 16 bytes of the UTF-8 key string are copied and the rest stay zero, giving
        // AES-128; the same bytes also fill the IV. For example, a three-letter key fills bytes
        // 0-2 and leaves 13 zeros.
        int mainLen = encryptionKey.length();
        if (mainLen > 16) mainLen = 16;

        byte[] key = new byte[16];
        System.arraycopy(encryptionKey.getBytes("UTF-8"), 0, key, 0, mainLen);
        byte[] iv = new byte[16];
        System.arraycopy(encryptionKey.getBytes("UTF-8"), 0, iv, 0, mainLen);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // Base64.DEFAULT wraps long output into lines ending in newlines; Base64.decode in decrypt
        // accepts them.
        return Base64.encodeToString(cipher.doFinal(plainBytes), Base64.DEFAULT);
    }

    public static String decrypt(String cipherText, String encryptionKey) throws Throwable {
        byte[] cipheredBytes = Base64.decode(cipherText, Base64.DEFAULT);

        int mainLen = encryptionKey.length();
        if (mainLen > 16) mainLen = 16;

        byte[] key = new byte[16];
        System.arraycopy(encryptionKey.getBytes("UTF-8"), 0, key, 0, mainLen);
        byte[] iv = new byte[16];
        System.arraycopy(encryptionKey.getBytes("UTF-8"), 0, iv, 0, mainLen);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));

        // doFinal throws when the padding does not check out, for example when the text was
        // encrypted under a different key string.
        byte[] decryptedBytes = cipher.doFinal(cipheredBytes);
        return new String(decryptedBytes, "UTF-8");
    }
}
