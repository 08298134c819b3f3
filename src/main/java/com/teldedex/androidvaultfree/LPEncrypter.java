package com.teldedex.androidvaultfree;

import android.content.Context;
import android.util.Base64;

import com.teldedex.patternlocklib.Encrypter;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the pattern before the pattern library stores it, with AES under a key made from the
 * app's package name, so that the stored pattern is not plain.
 */
public class LPEncrypter implements Encrypter {

    @Override
    public String encrypt(Context context, String pattern) {
        try {
            byte[] out = cipher(context, Cipher.ENCRYPT_MODE).doFinal(pattern.getBytes("UTF-8"));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String decrypt(Context context, String encrypted) {
        try {
            byte[] out = cipher(context, Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(out, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(Context context, int mode) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(context.getPackageName().getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
        return cipher;
    }
}
