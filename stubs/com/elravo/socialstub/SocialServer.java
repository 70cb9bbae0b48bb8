/*
 * Stand-in for the Twitter and VK servers (sign-in and social services that are not rebuilt): one small
 * HTTPS server on 127.0.0.1:443. Runs reach it through settings alone: a hosts file given as
 * -Djdk.net.hosts.file maps api.twitter.com and api.vk.com to 127.0.0.1, and a trust store holding its
 * self-signed certificate (made by keytool at build time, -Dsocial.keystore) is given as
 * -Djavax.net.ssl.trustStore. Requests are handed to TwitterApi or VkApi by their Host header.
 */
package com.elravo.socialstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SocialServer {
    private static HttpsServer server;
    public static final TwitterApi twitter = new TwitterApi();
    public static final VkApi vk = new VkApi();

    public static synchronized void start() throws Exception {
        if (server != null) return;
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(System.getProperty("social.keystore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
                try {
                    if (host.startsWith("api.vk.com")) vk.handle(ex); else twitter.handle(ex);
                } catch (RuntimeException e) {
                    reply(ex, 500, e.toString());
                }
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
