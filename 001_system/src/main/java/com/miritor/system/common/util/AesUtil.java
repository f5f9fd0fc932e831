package com.miritor.system.common.util;

import com.miritor.system.entity.Company;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 decryption of stored payment secrets. Input is Base64(IV(16) + cipher text); the
 * key is the first 16 bytes of SHA-256(key.encrypt.urs + company id).
 */
public final class AesUtil {

    private AesUtil() {
    }

    public static String decryptData(Company company, String data, AppConfig appConfig) throws GeneralSecurityException {
        if (data == null || data.isEmpty()) return data;
        byte[] raw = Base64.getDecoder().decode(data);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(company, appConfig), new IvParameterSpec(Arrays.copyOfRange(raw, 0, 16)));
        return new String(cipher.doFinal(raw, 16, raw.length - 16), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec key(Company company, AppConfig appConfig) throws GeneralSecurityException {
        String seed = appConfig.keyEncryptUrs + (company != null ? company.getId() : "");
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }
}
