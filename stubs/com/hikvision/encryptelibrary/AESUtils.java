/*
 * Stand-in for the maker's encryption library (com.hikvision.encryptelibrary), which no registry
 * serves. Only the members that the device SDK calls are here, doing real AES with javax.crypto.
 *
 * Convention (the app and the stand-in dashcam use the same one): AES/ECB/PKCS5Padding, the key is
 * the bytes of the key string (16 ASCII characters for AES-128), the cipher text is Base64 on one
 * line, the plain text is UTF-8 when encrypting and GB2312 when decrypting.
 */
package com.hikvision.encryptelibrary;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /** Returns the Base64 cipher text, or null when the key or the text can't be used. */
    public static String AESEncrypt(String plainText, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    /** Returns the plain text read as GB2312, or null when the cipher text or the key is wrong. */
    public static String AESDecryptGB2312(String cipherText, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText.trim())), Charset.forName("GB2312"));
        } catch (Exception e) {
            return null;
        }
    }
}
