/*
 * Stand-in for the app's backend server, which can't be had: the six POST paths of UserClient on
 * the JDK's own HTTP server, answering {"data":[...]} with TagDetails' JSON names. Users and seals
 * come from the tab-separated files in stubs/server/data; what the app changes is kept while it
 * runs. Each request is logged on standard output.
 *
 * Start: java stubs/server/backend/SealServer.java [port, default 8080] [data folder]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SealServer {

    private final List<Map<String, String>> users;
    private final List<Map<String, String>> seals;
    /** The queries of the scans of known seals (tid, port, LAT, LON, MacAddress), oldest first. */
    public final List<Map<String, String>> scans = new ArrayList<>();
    /** Seal numbers declared tampered, with their comments. */
    public final Map<String, String> tampered = new LinkedHashMap<>();

    public SealServer(Path dataFolder) throws IOException {
        users = readTable(dataFolder.resolve("users.tsv"));
        seals = readTable(dataFolder.resolve("seals.tsv"));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        HttpServer server = new SealServer(data).start(port);
        System.out.println("Seal backend listening on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** Serves on the loopback address; port 0 takes a free one. */
    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        // A form body's fields count with the query's, and only the query shows in the log.
        Map<String, String> params = new HashMap<>(query);
        params.putAll(parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        List<Map<String, String>> data;
        synchronized (this) {
            data = answer(path.substring(path.lastIndexOf('/') + 1), params);
        }
        System.out.println(exchange.getRequestMethod() + " " + path + " " + query
                + (data == null ? " -> 404" : " -> " + data.size() + " row(s)"));
        byte[] body = (data == null ? "{\"error\":\"not found\"}" : toJson(data)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(data == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private List<Map<String, String>> answer(String page, Map<String, String> query) {
        List<Map<String, String>> data = new ArrayList<>();
        switch (page) {
            case "login.php":
                for (Map<String, String> user : users) {
                    if (user.get("user").equals(query.get("user")) && user.get("pass").equals(query.get("pass"))) {
                        Map<String, String> row = new LinkedHashMap<>(user);
                        row.remove("pass");
                        data.add(row);
                    }
                }
                return data;
            case "sealdetailapi.php":
                data = rowsOf(query.get("tid"));
                if (!data.isEmpty()) {
                    scans.add(query);
                }
                return data;
            case "Last10Seal.php":
                Set<String> tids = new LinkedHashSet<>();
                for (int i = scans.size() - 1; i >= 0 && tids.size() < 10; i--) {
                    if (scans.get(i).get("MacAddress").equals(query.get("MacAddress"))) {
                        tids.add(scans.get(i).get("tid"));
                    }
                }
                for (String tid : tids) {
                    data.add(rowsOf(tid).get(0));
                }
                return data;
            case "approveSeal.php":
                return setStatus(query, "1");
            case "rejectSeal.php":
                return setStatus(query, "2");
            case "temperSeal.php":
                tampered.put(query.get("sealno"), query.get("comment"));
                return data;
            default:
                return null;
        }
    }

    private List<Map<String, String>> setStatus(Map<String, String> query, String status) {
        for (Map<String, String> row : rowsOf(query.get("tid"))) {
            row.put("appr_rej_status", status);
            row.put("comment", query.get("comment"));
        }
        return new ArrayList<>();
    }

    /** The rows of the seal with that TID, one a shipping-bill entry. */
    public synchronized List<Map<String, String>> rowsOf(String tid) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> seal : seals) {
            if (seal.get("tid").equalsIgnoreCase(String.valueOf(tid))) {
                rows.add(seal);
            }
        }
        return rows;
    }

    /** A header line of column names, then a row a line; an empty cell is a missing value. */
    private static List<Map<String, String>> readTable(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        String[] names = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < names.length && i < cells.length; i++) {
                if (!cells[i].isEmpty()) {
                    row.put(names[i], cells[i]);
                }
            }
            rows.add(row);
        }
        return rows;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String toJson(List<Map<String, String>> rows) {
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (int r = 0; r < rows.size(); r++) {
            json.append(r == 0 ? "{" : ",{");
            int c = 0;
            for (Map.Entry<String, String> cell : rows.get(r).entrySet()) {
                json.append(c++ == 0 ? "" : ",").append(quote(cell.getKey())).append(':').append(quote(cell.getValue()));
            }
            json.append('}');
        }
        return json.append("]}").toString();
    }

    private static String quote(String text) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : text.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }
}
