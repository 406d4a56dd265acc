/*
 * Decrypts Base64 text with AES in ECB mode and PKCS5 padding, using the UTF-8 bytes of key as the
 * AES key. Key bytes that don't number 16, 24 or 32 make init throw InvalidKeyException, and bad
 * padding makes doFinal throw.
 */
package com.velmetia.hwlib.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Description: 解密服务器下发的license key（AES，Base64文本）
 *
 */
public class CryptoUtil {
    public static final String KEY = "YOUR_CIPHER_KEY!";

    public static String decrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
    }
}
