// A plain replacement of the app's backend, for runs and tests on this machine: it answers pub.php
// (one URL switched by "act") and the game-centre open API (/open/v1/*) from a store loaded from
// stubs/backend/seed.json, and keeps what the app adds, changes and uploads while it runs.
package com.dortabex.backend;

import com.dortabex.center.common.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The HTTP side: reads a request as the app's client layers send it (query, form fields, multipart
 * parts and headers; the positional params inside the encrypted token), hands it to {@link Acts}
 * and writes the answer through the app's own codec ({@link StringUtils}). Settings (system
 * properties): backend.port (8080), backend.seed (stubs/backend/seed.json), backend.files (where
 * uploads are kept), backend.signKey (the key the app's request sign ends with).
 */
public class Backend {

    private final HttpServer server;
    final Store store;
    final Acts acts;
    final File files;
    /** files/ beside the seed: the files that the seed's download URLs name. */
    private final File seedFiles;
    final String base;
    private final String signKey = System.getProperty("backend.signKey", "SIGN_KEY_PLACEHOLDER");

    private Backend(int port, String seed) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        String seedText = new String(Files.readAllBytes(new File(seed).toPath()), StandardCharsets.UTF_8);
        store = new Store(JsonParser.parseString(seedText.replace("{base}", base)).getAsJsonObject());
        files = new File(System.getProperty("backend.files", System.getProperty("java.io.tmpdir") + "/backend-files"));
        files.mkdirs();
        seedFiles = new File(new File(seed).getAbsoluteFile().getParentFile(), "files");
        acts = new Acts(this);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts a backend on 127.0.0.1:port (0 picks a free port) with the given seed file. */
    public static Backend start(int port, String seed) throws IOException {
        return new Backend(port, seed);
    }

    /** The address the app's environment setting names, e.g. http://127.0.0.1:8080/. */
    public String base() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "8080"));
        Backend backend = start(port, System.getProperty("backend.seed", "stubs/backend/seed.json"));
        System.out.println("backend on " + backend.base() + " (pub.php and open/v1)");
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Request req = read(ex);
            if (path.endsWith("/pub.php")) {
                String answer;
                synchronized (store) {
                    answer = new Gson().toJson(pub(req));
                }
                send(ex, 200, (acts.plain(req.fields.get("act")) ? answer : StringUtils.encrypt(answer)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/open/v1/")) {
                JsonObject body = req.body.length == 0 ? new JsonObject()
                        : JsonParser.parseString(new String(req.body, StandardCharsets.UTF_8)).getAsJsonObject();
                String answer;
                synchronized (store) {
                    answer = new Gson().toJson(acts.open(path.substring(9), body));
                }
                send(ex, 200, answer.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && new File(files, path.substring(7)).isFile()) {
                send(ex, 200, Files.readAllBytes(new File(files, path.substring(7)).toPath()));
            } else if (path.startsWith("/files/") && new File(seedFiles, path.substring(7)).isFile()) {
                send(ex, 200, Files.readAllBytes(new File(seedFiles, path.substring(7)).toPath()));
            } else if (path.matches("/(faq|questions)/\\d+")) {
                // a help row's page (its sayUrl): the row's title and answer
                JsonObject row;
                synchronized (store) {
                    row = acts.find(path.split("/")[1], path.split("/")[2]);
                }
                send(ex, row == null ? 404 : 200, (row == null ? "not found" : "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>"
                        + Acts.str(row, "title") + "</title></head>\n<body><h1>" + Acts.str(row, "title") + "</h1><p>"
                        + Acts.str(row, "content") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/trace") && "POST".equals(ex.getRequestMethod())) {
                synchronized (store) {
                    JsonObject row = new JsonObject();
                    req.fields.forEach(row::addProperty);
                    store.insert("trace", row);
                }
                send(ex, 200, "{}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One pub.php request: checks the sign, opens the token into its params, answers the act. */
    private JsonObject pub(Request req) {
        String act = req.fields.get("act");
        String token = req.fields.getOrDefault("token", "");
        if (act == null) {
            return Acts.fail("400", "no act");
        }
        String sign = StringUtils.digest(act + req.fields.getOrDefault("appid", "") + req.fields.getOrDefault("ts", "")
                + req.fields.getOrDefault("nettype", "") + (token.isEmpty() ? "null" : token) + signKey);
        if (!sign.equals(req.fields.get("sign"))) {
            return Acts.fail("1003", "sign verify failure");
        }
        String plain = StringUtils.decrypt(URLDecoder.decode(token, StandardCharsets.UTF_8));
        List<String> params = new ArrayList<>(Arrays.asList(plain.split("\\|\\|", -1)));
        if (!params.isEmpty() && params.get(params.size() - 1).isEmpty()) {
            params.remove(params.size() - 1);
        }
        return acts.pub(act, params, req.files);
    }

    /** Keeps an uploaded file and gives the URL it is served back under. */
    String keep(String name, byte[] data) {
        String stored = System.nanoTime() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        try {
            Files.write(new File(files, stored).toPath(), data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return base + "files/" + stored;
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** What a request carries: query, form or multipart fields, headers for missing ones, files. */
    static class Request {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        byte[] body;
    }

    private static Request read(HttpExchange ex) throws IOException {
        Request req = new Request();
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            req.body = out.toByteArray();
        }
        form(ex.getRequestURI().getRawQuery(), req.fields);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(req.body, StandardCharsets.UTF_8), req.fields);
        } else if (type.startsWith("multipart/form-data")) {
            multipart(req, type.substring(type.indexOf("boundary=") + 9));
        }
        for (String key : new String[]{"act", "appid", "ts", "nettype", "token", "sign"}) {
            String header = ex.getRequestHeaders().getFirst(key);
            if (header != null) {
                req.fields.putIfAbsent(key, header);
            }
        }
        return req;
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(Request req, String boundary) {
        // ISO-8859-1 keeps one char per byte, so part bodies can be cut out of the text as bytes
        String text = new String(req.body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = attribute(headers, "name");
            String file = attribute(headers, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (file != null) {
                req.files.put(file, bytes);
            } else if (name != null) {
                req.fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + key + "=\"");
        }
        return at < 0 ? null : headers.substring(at + key.length() + 3, headers.indexOf('"', at + key.length() + 3));
    }

    static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The tables (rows of JSON objects) and single objects of the seed, and what runs add. */
    static class Store {
        final Map<String, List<JsonObject>> tables = new HashMap<>();
        final JsonObject objects;
        private final Map<String, Integer> lastId = new HashMap<>();

        Store(JsonObject seed) {
            objects = seed.has("objects") ? seed.remove("objects").getAsJsonObject() : new JsonObject();
            for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
                if (!table.getValue().isJsonArray()) {
                    continue;
                }
                List<JsonObject> rows = table(table.getKey());
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                    lastId.merge(table.getKey(), Acts.num(Acts.str(row.getAsJsonObject(), "id")), Math::max);
                }
            }
        }

        List<JsonObject> table(String name) {
            return tables.computeIfAbsent(name, k -> new ArrayList<>());
        }

        /** Adds the row under the next id of its table and returns it. */
        JsonObject insert(String table, JsonObject row) {
            int id = lastId.merge(table, 1, Integer::sum);
            row.addProperty("id", id);
            table(table).add(row);
            return row;
        }

        JsonArray array(List<JsonObject> rows) {
            JsonArray array = new JsonArray();
            rows.forEach(array::add);
            return array;
        }
    }
}
