// Stand-in for the app's remote content server: serves a local folder over HTTP on loopback,
// so NewContentActivity can fetch "<base>com.jalbeza.app.zipperlock/" (that folder's
// index.json) and the images it lists. Point the app at it with the system property PROPERTY.
package com.jalbeza.contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContentServer {
    /** System property the app reads for its content base URL. */
    public static final String PROPERTY = "zipperlock.contentServer";

    private static final int DEFAULT_PORT = 8080;

    private final File root;
    private final int port;
    private HttpServer server;
    private ExecutorService executor;

    /** Port 0 picks any free port. */
    public ContentServer(File root, int port) {
        this.root = root;
        this.port = port;
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        created.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        created.setExecutor(executor);
        created.start();
        server = created;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    public synchronized String baseUrl() {
        int actualPort = server != null ? server.getAddress().getPort() : port;
        return "http://127.0.0.1:" + actualPort + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
                sendText(exchange, 405, "Method not allowed");
                return;
            }
            String path = exchange.getRequestURI().getPath();
            if (path == null || path.isEmpty()) {
                path = "/";
            }
            if (path.contains("..")) {
                sendText(exchange, 403, "Forbidden");
                return;
            }
            if (path.endsWith("/")) {
                path = path + "index.json";
            }
            File file = new File(root, path.substring(1));
            if (!file.isFile()) {
                sendText(exchange, 404, "Not found");
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            send(exchange, 200, body);
        } finally {
            exchange.close();
        }
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".json")) {
            return "application/json";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends a fixed-length body, so Content-Length is set (an empty body is sent as length 0). */
    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** args[0]: the folder to serve; args[1]: optional port (default 8080). Runs until killed. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("Usage: ContentServer <folder> [port]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        ContentServer contentServer = new ContentServer(new File(args[0]), port);
        contentServer.start();
        System.out.println("Serving " + new File(args[0]).getAbsolutePath() + " at " + contentServer.baseUrl());
        System.out.println("Use -D" + PROPERTY + "=" + contentServer.baseUrl());
    }
}
