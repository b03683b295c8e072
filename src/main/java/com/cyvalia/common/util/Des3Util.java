/*
 * Encrypts and decrypts UTF-8 strings with Triple DES in CBC mode with PKCS5 padding and a fixed
 * key and IV; the ciphertext travels as Base64. Each call builds a fresh Cipher through
 * cipher(mode), so no Cipher instance is shared between calls. Checked crypto exceptions are
 * rethrown as IllegalStateException.
 */
package com.cyvalia.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES 加解密：DESede/CBC/PKCS5Padding，密文以 Base64 文本传输。
 * 手机号、密码、验证码、token 等敏感字段经它加密后提交，服务端用同一密钥解密；
 * 服务端加密返回的数据（如会员状态）由 decode 解开。
 */
public class Des3Util {
    // 密钥（24 字节）与服务端共用，可用系统属性 xiaofan.des3Key 改写
    private static final String SECRET_KEY = System.getProperty("xiaofan.des3Key", "cyvalia-xiaofan-des3-key");
    // 向量（8 字节）
    private static final String IV = "lelstudt";

    /**
     * 加密
     *
     * @param plainText 明文
     * @return Base64 密文（不换行）
     */
    public static String encode(String plainText) {
        try {
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE);
            byte[] encryptData = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP gives a single line of Base64 with no inserted newlines.
            return Base64.encodeToString(encryptData, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 解密
     *
     * @param encryptText Base64 密文
     * @return 明文
     */
    public static String decode(String encryptText) {
        try {
            Cipher cipher = cipher(Cipher.DECRYPT_MODE);
            // DEFAULT decoding accepts line breaks in the input. Text that doesn't match the key
            // and IV usually fails the padding check, which surfaces as IllegalStateException.
            byte[] decryptData = cipher.doFinal(Base64.decode(encryptText, Base64.DEFAULT));
            return new String(decryptData, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        // DESedeKeySpec takes the first 24 key bytes and throws InvalidKeyException if there are
        // fewer.
        DESedeKeySpec spec = new DESedeKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        cipher.init(mode, keyFactory.generateSecret(spec), new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
