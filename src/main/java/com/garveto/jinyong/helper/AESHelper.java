/*
 * Copies one file to another through an AES/CBC/PKCS5Padding cipher in either direction. enCrypt
 * writes a fresh 16-byte IV and then the ciphertext, and decrypt expects exactly that layout. Both
 * build their cipher from the same key string through cipher, and both report any exception as
 * false instead of throwing.
 */
package com.garveto.jinyong.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts downloaded files under the device's key: AES-128/CBC with the key taken from the
 * SHA-256 of the key string, and a random IV stored before the data.
 */
public class AESHelper {

    private static final String CIPHER = "AES/CBC/PKCS5Padding";

    public static boolean enCrypt(File src, File dst, String key) {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        try (InputStream in = new FileInputStream(src); OutputStream file = new FileOutputStream(dst)) {
            file.write(iv);
            // Closing the cipher stream before the return writes the final padded block. A
            // 1000-byte file becomes 16 IV bytes plus 1008 ciphertext bytes, 1024 in all, while a
            // 1024-byte file gains a full padding block and becomes 1056.
            try (OutputStream out = new CipherOutputStream(file, cipher(Cipher.ENCRYPT_MODE, key, iv))) {
                copy(in, out);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // The destination is not deleted on failure and may hold a partial write.
            return false;
        }
    }

    public static boolean decrypt(File src, File dst, String key) {
        try (InputStream file = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] iv = new byte[16];
            // A source shorter than 16 bytes fails here, before any decryption.
            if (file.read(iv) != iv.length) return false;
            try (InputStream in = new CipherInputStream(file, cipher(Cipher.DECRYPT_MODE, key, iv))) {
                copy(in, out);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance(CIPHER);
        // The digest is 32 bytes and copyOf keeps the first 16, so the key size does not depend on
        // the string's length.
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        // Writes only the n bytes each read returned, up to 8192 at a time, until the stream ends.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
