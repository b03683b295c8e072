package com.cyvalia.server;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The server side of the app's Des3Util: triple DES (DESede/CBC/PKCS5Padding), Base64 text.
 * The key is the one the app uses: system property xiaofan.des3Key, same default; same IV.
 */
final class Des3 {
    private static final String KEY = System.getProperty("xiaofan.des3Key", "cyvalia-xiaofan-des3-key");
    private static final String IV = "lelstudt";

    private Des3() {
    }

    static String encode(String plain) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Throws ApiError(-1) when the text is not a valid encoding under the shared key. */
    static String decode(String text) {
        try {
            byte[] raw = Base64.getMimeDecoder().decode(text);
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(raw), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new ApiError(ApiError.FAIL, "参数解密失败");
        }
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("desede");
        Cipher c = Cipher.getInstance("desede/CBC/PKCS5Padding");
        c.init(mode, factory.generateSecret(new DESedeKeySpec(KEY.getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return c;
    }
}
