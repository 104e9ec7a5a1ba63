/*
 * Static RSA and digest helpers working on Base64 text: encrypt with an X.509 public key, sign and
 * verify with SHA1withRSA, and hex-encode an MD5 hash. Each method catches every exception, prints
 * the stack trace and returns null, or false for doCheck. Callers must therefore test the result
 * rather than catch errors.
 */
package com.garveto.jinyong.other;

import android.util.Log;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class Rsa {
    /**
     * 加密算法RSA
     */
    private static final String ALGORITHM = "RSA";
    /**
     * Decodes the Base64 key text and parses it as an X.509 SubjectPublicKeyInfo for the given
     * algorithm.
     */
    private static PublicKey getPublicKeyFromX509(String algorithm, String key) throws NoSuchAlgorithmException, Exception {
        byte[] keyBytes;
        keyBytes = Base64.decode(key);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        return keyFactory.generatePublic(x509KeySpec);
    }

    public static String encrypt(String content, String key) {
        try {
            PublicKey pubKey = getPublicKeyFromX509(ALGORITHM, key);
            //RSA加密
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            // With PKCS#1 v1.5 padding, the UTF-8 input can be at most the key size in bytes minus
            // 11, e.g. 117 bytes for a 1024-bit key. Longer content throws, and the method returns
            // null.
            byte[] data = content.getBytes("UTF-8");
            return new String(Base64.encode(cipher.doFinal(data)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //签名算法
    public static final String SIGN_ALGORITHMS = "SHA1WithRSA";


    /**
     * content签名
     *
     * @param content 待签名的数据
     * @param privateKey 私钥
     * @return 签名后的值
     */
    public static String sign(String content, String privateKey) {
        try {
            //base64编码的私钥
            byte[] decoded = Base64.decode(privateKey);
            // Asks for the "BC" provider by name; if it is not installed, the exception is caught
            // and null is returned. The key text must be Base64 PKCS#8.
            PrivateKey priKey = KeyFactory.getInstance("RSA", "BC").generatePrivate(new PKCS8EncodedKeySpec(decoded));
            //RSA签名
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(priKey);
            signature.update(content.getBytes("UTF-8"));
            return Base64.encode(signature.sign());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String getMD5(String str){
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };

        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance( "MD5" );
            // getBytes() here uses the platform default charset, unlike the UTF-8 used by the
            // other methods, so hashes of non-ASCII input depend on it.
            md.update ( str.getBytes() );
            byte temp[] = md.digest();
            int j = temp.length;

            char buf[] = new char[j*2];
            int k = 0;
            // The loop is fixed at 16 because an MD5 digest is 16 bytes, giving 32 hex characters.
            // Each byte is sign-extended to int before the shift, so the & 0xf keeps just the high
            // nibble: 0xA3 becomes 0xFFFFFFA3, shifts to 0x0FFFFFFA and masks to 0xA; with the low
            // nibble 3 it writes "a3".
            for (int i = 0; i < 16; i++) {
                byte byte0 = temp[i];
                buf[k++] = hexDigits[byte0 >>> 4 & 0xf];
                buf[k++] = hexDigits[byte0 & 0xf];
            }
            result = new String(buf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean doCheck(String content, String sign, String publicKey) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            byte[] encodedKey = Base64.decode(publicKey);

            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);

            signature.initVerify(pubKey);
            signature.update(content.getBytes("utf-8"));

            Log.i("Result", "content :   " + content);
            Log.i("Result", "sign:   " + sign);

            // A mismatched signature and any decode or parse error both end as false, so the
            // result cannot tell them apart.
            boolean bverify = signature.verify(Base64.decode(sign));

            Log.i("Result", "bverify = " + bverify);

            return bverify;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
