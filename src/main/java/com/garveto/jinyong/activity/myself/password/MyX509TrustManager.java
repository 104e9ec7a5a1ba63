/*
 * Server certificate check for TLS connections. checkServerTrusted rejects a null or empty chain
 * and an empty auth type, and accepts only the listed auth types. It runs the chain through each
 * of the platform's default X509 trust managers. It then compares the first certificate's public
 * key with a fixed hex value.
 */
package com.garveto.jinyong.activity.myself.password;

import android.content.Context;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MyX509TrustManager implements X509TrustManager {
    /**
     * Set by the constructor; checkServerTrusted does not read it.
     */
    Context mContext;


    public MyX509TrustManager(Context context){

        mContext = context;
    }
    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authtype) throws CertificateException {

        //验证证书是否为空
        if (x509Certificates == null) {
            throw new CertificateException("checkServerTrusted: X509Certificate array is null");
        }

        //验证长度是否大于0
        if (x509Certificates.length < 1) {
            throw new CertificateException("checkServerTrusted: X509Certificate is empty");
        }

        //AuthType是否为null或者空
        if (!(null != authtype && authtype.length() != 0)) {
            // This case throws IllegalArgumentException, not CertificateException like the other
            // rejections.
            throw new IllegalArgumentException("Authtype is null or empty");
        }

        //判断认证类型是否为RSA或ECDSA类型, 或TLS 1.3的通用类型
        if (authtype.equalsIgnoreCase("ECDHE_RSA") || authtype.equalsIgnoreCase("ECDHE_ECDSA") || authtype.equalsIgnoreCase("RSA") || authtype.equalsIgnoreCase("ECDSA") || authtype.equalsIgnoreCase("GENERIC")) {
            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
                // Passing a null KeyStore makes the factory use the system's default trust store.
                trustManagerFactory.init((KeyStore) null);

                // A default manager that does not trust the chain throws CertificateException,
                // which ends this method before the key comparison.
                for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                    ((X509TrustManager) trustManager).checkServerTrusted(x509Certificates, authtype);
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }
        } else {
            throw new CertificateException("Certificate is not trust");
        }

        PublicKey publicKey = x509Certificates[0].getPublicKey();

        //验证公钥是否正确
        String pubString = new BigInteger(1, publicKey.getEncoded()).toString(16);
        final String publickey = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100d11e2a371bcd101e87936847e44d7d8afe996966a04443bf0c30f7e8894379777cf9cfdcf4f6109c46c4fd428bafc588391d0b5e2425dcfa5ef8aaefd51e74eb3ebd6974cb3a306c138fd735449f1ad533f7288c95102ef18d9d6eff964bf37ac6bfc473a3d8574cb3fc04c9f71b92a005c91c4a6c14ce471938b6eaba1479b8354494b70933c5ffe22e6a7024a9107a8c7e9e14ad9b0473d32957b1cbd4e9107dfacdfaea46b94351c104b27bd3c3ac1fe52424a3130ae402eadce4e73020209c357a8d9333d1978e910ecd978e25c9089b959e2b776d5777d6e0bd2d010465447050c04ea9ab86e4ec975250187c9281b1caaca383202c557dc6fc2a7a8b8b0203010001";

        boolean instanceFlag = publickey.equalsIgnoreCase(pubString);
        if (!instanceFlag) {
            throw new CertificateException("检测到无效证书，请检查您的网络环境");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty array means no accepted issuers are advertised.
        return new X509Certificate[0];
    }
}
