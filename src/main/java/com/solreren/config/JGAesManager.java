/*
 * Makes a request signature by encrypting the current time in milliseconds, as decimal text, with
 * AES in CBC mode and PKCS5 padding, then Base64 with no line breaks. The key and IV are
 * constants, so two calls in the same millisecond give the same output. One shared instance comes
 * from getInstance.
 */
package com.solreren.config;

import android.util.Base64;

import com.solreren.config.debug.JGDebugManager;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// 接口签名：当前时间戳 AES/CBC 加密后 Base64
public class JGAesManager {
    private static final String SIGN_KEY = "solreren-sign-k1";
    private static final String SIGN_IV = "solreren-sign-iv";
    private static final JGAesManager INSTANCE = new JGAesManager();

    public static JGAesManager getInstance() {
        return INSTANCE;
    }

    public String getAesStr() {
        // A 13-digit millisecond value pads to one 16-byte block, which Base64 renders as 24
        // characters.
        String content = String.valueOf(System.currentTimeMillis());
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key and IV text are used as raw UTF-8 bytes; the IV must be 16 bytes, the AES
            // block size, or init throws.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SIGN_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(SIGN_IV.getBytes(StandardCharsets.UTF_8)));
            String sign = Base64.encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            JGDebugManager.getInstance().debugAESMsg("sign " + content + " -> " + sign);
            return sign;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
