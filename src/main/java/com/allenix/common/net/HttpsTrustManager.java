package com.allenix.common.net;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Handed to OkHttp together with the socket factory SslUtils builds from the configured
 * certificates; that factory's own trust managers decide whether the server is trusted. This one
 * names no issuers and refuses only an empty chain or a certificate outside its validity dates.
 */
public class HttpsTrustManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        checkChain(chain);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        checkChain(chain);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // The returned array is empty: this manager names no accepted issuers.
        return new X509Certificate[0];
    }

    /**
     * A null or empty chain throws. Otherwise checkValidity throws for any certificate outside its
     * validity dates at the current time.
     */
    private void checkChain(X509Certificate[] chain) throws CertificateException {
        if (chain == null || chain.length == 0) {
            throw new CertificateException("证书链为空");
        }
        for (X509Certificate certificate : chain) {
            certificate.checkValidity();
        }
    }
}
