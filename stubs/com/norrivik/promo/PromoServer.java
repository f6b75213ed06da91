// Stand-in for the game's promo server (not to be had here): a small HTTP server on loopback that
// answers EngineActivity's form POST (promo_code, email, app_id, and purchaseId after a purchase)
// with JSON. It holds the codes it was started with: a known code is accepted once per email
// {"rs":1}; the same code again from that email {"rs":0,"errorCode":3}; an unknown code
// {"rs":0,"errorCode":1}; a post without a code {"rs":0,"errorCode":2}. A post with a purchaseId is
// recorded and answered {"rs":1}.
// Run: PromoServer.start(port, codes...) or main(port, codes...); promo_code_url names the port.
package com.norrivik.promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PromoServer implements HttpHandler {
    private final HttpServer server;
    private final Set<String> codes;
    private final Set<String> used = new HashSet<String>();
    private final List<Map<String, String>> purchases = new ArrayList<Map<String, String>>();

    private PromoServer(int port, String... codes) throws IOException {
        this.codes = new HashSet<String>(Arrays.asList(codes));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    /**
     * A server that this JVM started before on the port (from any class loader: the start and the
     * tests run in different sandboxes) is stopped first, so the new one starts afresh.
     */
    public static synchronized PromoServer start(int port, String... codes) throws IOException {
        Object running = System.getProperties().get(PromoServer.class.getName() + port);
        if (running instanceof HttpServer)
            ((HttpServer) running).stop(0);
        PromoServer server = new PromoServer(port, codes);
        System.getProperties().put(PromoServer.class.getName() + port, server.server);
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("promo server on 127.0.0.1:" + args[0]);
    }

    public void stop() {
        server.stop(0);
    }

    /** The posts with a purchaseId, each its form fields. */
    public synchronized List<Map<String, String>> getPurchases() {
        return new ArrayList<Map<String, String>>(purchases);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String body = "{\"rs\":0,\"errorCode\":2}";
            if ("POST".equals(exchange.getRequestMethod()))
                body = answer(parse(read(exchange.getRequestBody())));
            byte[] bytes = body.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        } finally {
            exchange.close();
        }
    }

    private synchronized String answer(Map<String, String> form) {
        String code = form.get("promo_code");
        if (form.containsKey("purchaseId")) {
            purchases.add(form);
            return "{\"rs\":1}";
        }
        if (code == null || code.length() == 0)
            return "{\"rs\":0,\"errorCode\":2}";
        if (!codes.contains(code))
            return "{\"rs\":0,\"errorCode\":1}";
        if (!used.add(code + "\n" + form.get("email")))
            return "{\"rs\":0,\"errorCode\":3}";
        return "{\"rs\":1}";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0)
            buf.write(b, 0, n);
        return buf.toString("UTF-8");
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }
}
