package com.allenix.common;

import com.allenix.common.net.RetrofitConfig;
import com.allenix.common.net.RetrofitServiceManager;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
public class ScratchTls {
    @Test
    public void run() throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        ks.load(new FileInputStream("/tmp/ct.jks"), "secret123".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, "secret123".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/", ex -> { byte[] b = "hi-tls".getBytes(); ex.sendResponseHeaders(200, b.length); ex.getResponseBody().write(b); ex.close(); });
        server.start();
        String url = "https://127.0.0.1:18443/";
        for (int i = 0; i < 2; i++) {
        RetrofitConfig.Builder b = new RetrofitConfig.Builder().setUrl(url).setReadTime(5).setWriteTime(5).setConnectTime(5);
        if (i == 0) b.setCertificateIs(new FileInputStream("/tmp/ct.pem"));
        RetrofitServiceManager.getInstance().init(b.builder());
        try {
            System.out.println("TLS answer " + i + " " + RetrofitServiceManager.getInstance().create(EchoApi.TextService.class).send("{}").execute().body());
        } catch (Exception e) { System.out.println("TLS fail " + i + " " + e); }
        }
        server.stop(0);
    }
}
