/*
 * Turns certificate InputStreams into an SSLSocketFactory whose trust managers know only those
 * certificates. Each certificate is parsed as X.509 and stored in a fresh in-memory KeyStore. That
 * store feeds a TrustManagerFactory, whose managers initialise a TLS SSLContext. Both methods
 * return null instead of throwing when any step fails.
 */
package com.allenix.common.net;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SslUtils {


    public static SSLSocketFactory SSLContext(InputStream... certificates) {


        try {

            // Asks for the BC provider by name; if that provider is not registered, getInstance
            // throws and the method returns null.
            CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
            // 创建一个默认类型的KeyStore，存储我们信任的证书
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null) creates an empty store instead of reading one from a stream.
            keyStore.load(null);
            for (int i = 0; i < certificates.length; i++) {
                Certificate certificate = cf.generateCertificate(certificates[i]);
                // Aliases are index based, for example certificateNew0 and certificateNew1 for two
                // streams, so no entry overwrites another.
                keyStore.setCertificateEntry("certificateNew" + i, certificate);

            }


            // 创建一个默认类型的TrustManagerFactory
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
// 用我们之前的keyStore实例初始化TrustManagerFactory,这样tmf就会信任keyStore中的证书
            tmf.init(keyStore);


            // 创建一个默认类型的KeyManagerFactory
            String kmfAlgorithm = KeyManagerFactory.getDefaultAlgorithm();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(kmfAlgorithm);
// 用我们之前的keyStore实例初始化KeyManagerFactory
            kmf.init(keyStore, null);

//根据上面得到的tmf（TrustManager）,kmf（KeyManager）来初始化我们的sslContext

            String sslContextType = "TLS";
            javax.net.ssl.SSLContext sslContext = javax.net.ssl.SSLContext.getInstance(sslContextType);
            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());
// 通过我们的sslContext获取SSLSocketFactory对象
            return sslContext.getSocketFactory();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes every stream whether parsing succeeded or not, so callers
            // cannot read these streams again.
            for (InputStream certificate : certificates) {
                try {
                    if (certificate != null) {
                        certificate.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Unlike SSLContext, this uses the default X.509 provider, names aliases server0, server1 and
     * so on, passes no key managers, and closes each stream right after it is parsed.
     */
    public static SSLSocketFactory getSSLSocketFactory(InputStream... certificates) {


        SSLSocketFactory ssfFactory = null;
        try {

            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                String certificateAlias = "server" + Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, cf.generateCertificate(certificate));

                try {
                    if (certificate != null) {
                        certificate.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }


            }

            SSLContext sslContext = SSLContext.getInstance("TLS");

            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());

            ssfFactory = sslContext.getSocketFactory();


        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssfFactory;
    }
}
