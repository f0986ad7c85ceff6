/*
 * Stand-in for the app's server, https://www.messaging-service.example/sms/gratis/appconnection,
 * which cannot be had here. It runs on 127.0.0.1:443 with the key in stubs/server.p12; the tests'
 * JVM resolves the host to it through stubs/hosts and trusts it through stubs/trust.p12. Phones,
 * pending activation codes and passwords are kept in memory.
 */
package com.ixsavio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppConnectionServer {

    private static final char[] CLAVE = "stubpass".toCharArray();

    private final Map<String, String> codigos = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpsServer server;

    public AppConnectionServer() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/server.p12")) {
            ks.load(in, CLAVE);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, CLAVE);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/sms/gratis/appconnection", this::atender);
        server.start();
    }

    /** A phone that has signed up and waits for activation with codigo. */
    public void registrar(String tlf, String codigo) {
        codigos.put(tlf, codigo);
    }

    public void stop() {
        server.stop(0);
    }

    private void atender(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String par : query == null ? new String[0] : query.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                q.put(par.substring(0, igual), URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] cuerpo = responder(q).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, cuerpo.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(cuerpo);
        }
    }

    private String responder(Map<String, String> q) {
        String tlf = q.getOrDefault("tlf", "");
        String cmd = q.getOrDefault("cmd", "");
        if ("activarusuario".equals(cmd)) {
            String codigo = codigos.get(tlf);
            if (codigo == null || !codigo.equals(q.get("act"))) {
                return "[NOK]";
            }
            codigos.remove(tlf);
            String password = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
            passwords.put(tlf, password);
            return password;
        }
        if ("reenviarpassword".equals(cmd)) {
            if (!codigos.containsKey(tlf) && !passwords.containsKey(tlf)) {
                return "[ERROR]El teléfono " + tlf + " no está registrado";
            }
            codigos.computeIfAbsent(tlf, t -> String.format("%05d", random.nextInt(100000)));
            return "[INFO]Código enviado por SMS al " + tlf;
        }
        if ("login".equals(cmd)) {
            String password = passwords.get(tlf);
            if (password != null && password.equals(q.get("pwd"))) {
                return "[OK]" + tlf;
            }
            if (password == null && codigos.containsKey(tlf)) {
                return "[NO_ACTIVE]La cuenta está pendiente de activación";
            }
            return "[ERROR]ERROR PASSWORD INCORRECTO";
        }
        return "[ERROR]Comando desconocido: " + cmd;
    }
}
