/*
 * VimeoStubServer: a stand-in for the Vimeo web API (api.vimeo.com) and the Vimeo player host
 * (player.vimeo.com/video/{id}/config), for tests and for running the app where Vimeo can't be reached.
 * It serves a small catalogue read from vimeo-catalogue.tsv (classpath "/vimeo-catalogue.tsv", else the
 * file stubs/vimeo/vimeo-catalogue.tsv under the working dir); searching, sorting and paging are computed
 * from that catalogue. Video files (/files/...) and thumbnails (/pictures/...) are generated on the fly.
 * Plain JDK 17 (com.sun.net.httpserver), binds 127.0.0.1 only. The Authorization header is ignored.
 */
package com.dranovo.fastdownloader.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class VimeoStubServer {

    record User(String id, String name) {}
    record Channel(String id, String name, String created) {}
    record Category(String slug, String name) {}
    record Video(String id, String title, String owner, String channel, String category,
                 long plays, long likes, String created, int duration) {}
    record Comment(String id, String video, String author, String created, String text) {}
    record Catalogue(Map<String, User> users, Map<String, Channel> channels, Map<String, Category> categories,
                     Map<String, Video> videos, List<Comment> comments) {}
    private record Resp(int code, String type, byte[] body) {}

    /** Thrown by handlers to answer with an error status and {"error": message}. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private static final int[][] SIZES = {{100, 75}, {200, 150}, {295, 166}, {640, 360}, {960, 540}};
    private static final String[] QUALITIES = {"720p", "360p", "270p"};
    private static final int[] FILE_BYTES = {300_000, 120_000, 60_000};
    private static final int[][] FILE_DIMS = {{1280, 720}, {640, 360}, {480, 270}};
    private static final Comparator<Video> NEWEST =
            Comparator.comparing(Video::created).thenComparing(Video::id).reversed();
    private static Catalogue cached;

    private final HttpServer server;
    private final ExecutorService pool;
    private final String base;
    private final Catalogue cat;

    private VimeoStubServer(HttpServer server, ExecutorService pool, Catalogue cat) {
        this.server = server;
        this.pool = pool;
        this.cat = cat;
        this.base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static VimeoStubServer start(int port) {
        Catalogue cat = catalogue();
        try {
            HttpServer http = HttpServer.create(
                    new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "vimeo-stub");
                t.setDaemon(true);
                return t;
            });
            VimeoStubServer stub = new VimeoStubServer(http, pool, cat);
            http.createContext("/", stub::handle);
            http.setExecutor(pool);
            http.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException("VimeoStubServer: cannot bind 127.0.0.1:" + port, e);
        }
    }

    public String url() { return base; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        VimeoStubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(stub.url());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Resp r;
        try {
            String method = ex.getRequestMethod();
            // Only GET and HEAD are answered, and every other method gets 405. The Vimeo API also
            // accepts writes such as POST, PATCH and DELETE.
            if (!method.equals("GET") && !method.equals("HEAD")) throw new Fail(405, "Method not allowed");
            r = route(ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()));
        } catch (Fail f) {
            r = json(f.code, "{\"error\":" + q(f.getMessage()) + "}");
        } catch (RuntimeException e) {
            r = json(500, "{\"error\":" + q("Stub failure: " + e) + "}");
        }
        try (ex) {
            ex.getResponseHeaders().set("Content-Type", r.type);
            if (ex.getRequestMethod().equals("HEAD")) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(r.body.length));
                ex.sendResponseHeaders(r.code, -1);
            } else {
                ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
                try (OutputStream out = ex.getResponseBody()) { out.write(r.body); }
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private Resp route(String path, Map<String, String> q) {
        String[] s = path.replaceAll("^/+|/+$", "").split("/+");
        String p0 = s[0], p1 = s.length > 1 ? s[1] : null;
        switch (s.length) {
            case 1:
                if (p0.equals("videos")) return searchVideos(q);
                if (p0.equals("channels")) return searchChannels(q);
                if (p0.equals("categories")) return page(new ArrayList<>(cat.categories.values()), q, this::categoryJson);
                break;
            case 2:
                if (p0.equals("pictures") && p1.matches("[A-Za-z0-9_.-]+\\.png")) return new Resp(200, "image/png", png(p1));
                break;
            case 3:
                String p2 = s[2];
                if (p0.equals("videos") && p2.equals("comments")) {
                    Video v = video(p1);
                    List<Comment> cs = cat.comments.stream().filter(c -> c.video.equals(v.id))
                            .sorted(Comparator.comparing(Comment::created).thenComparing(Comment::id).reversed())
                            .collect(Collectors.toList());
                    return page(cs, q, this::commentJson);
                }
                if (p0.equals("videos") && p2.equals("videos")) {
                    Video v = video(p1);
                    return videos(x -> !x.id.equals(v.id) && (x.category.equals(v.category) || x.owner.equals(v.owner)), NEWEST, q);
                }
                if (p0.equals("users") && p2.equals("videos")) {
                    known(cat.users, p1, "user");
                    return videos(x -> x.owner.equals(p1), NEWEST, q);
                }
                if (p0.equals("channels") && p2.equals("videos")) {
                    known(cat.channels, p1, "channel");
                    return videos(x -> x.channel.equals(p1), NEWEST, q);
                }
                if (p0.equals("categories") && p2.equals("videos")) {
                    known(cat.categories, p1, "category");
                    return videos(x -> x.category.equals(p1), NEWEST, q);
                }
                if (p0.equals("video") && p2.equals("config")) return json(200, configJson(video(p1)));
                if (p0.equals("files")) return file(p1, p2);
                break;
            default:
        }
        throw new Fail(404, "The requested path " + path + " was not found.");
    }

    private Video video(String id) {
        Video v = cat.videos.get(id);
        if (v == null) throw new Fail(404, "The requested video " + id + " couldn't be found.");
        return v;
    }

    private static void known(Map<String, ?> map, String id, String what) {
        if (!map.containsKey(id)) throw new Fail(404, "The requested " + what + " " + id + " couldn't be found.");
    }

    // ---------------------------------------------------------------- endpoints

    private Resp searchVideos(Map<String, String> q) {
        String needle = q.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        Comparator<Video> order;
        switch (q.getOrDefault("sort", "relevant")) {
            case "plays": order = Comparator.comparingLong(Video::plays).reversed(); break;
            case "likes": order = Comparator.comparingLong(Video::likes).reversed(); break;
            case "date": order = NEWEST; break;
            // Relevance here means only this: titles that start with the query come first, then
            // higher play counts, then id. The match itself is a substring test on the title
            // alone. This is not the Vimeo API's own relevance ranking.
            default: order = Comparator.comparing((Video v) -> !v.title.toLowerCase(Locale.ROOT).startsWith(needle))
                    .thenComparing(Comparator.comparingLong(Video::plays).reversed());
        }
        return videos(v -> v.title.toLowerCase(Locale.ROOT).contains(needle), order.thenComparing(Video::id), q);
    }

    private Resp searchChannels(Map<String, String> q) {
        String needle = q.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        Comparator<Channel> order = "date".equals(q.get("sort"))
                ? Comparator.comparing(Channel::created).reversed()
                : Comparator.comparing((Channel c) -> !c.name.toLowerCase(Locale.ROOT).startsWith(needle))
                    .thenComparing(Channel::name);
        List<Channel> list = cat.channels.values().stream()
                .filter(c -> c.name.toLowerCase(Locale.ROOT).contains(needle)).sorted(order).collect(Collectors.toList());
        return page(list, q, this::channelJson);
    }

    private Resp videos(Predicate<Video> filter, Comparator<Video> order, Map<String, String> q) {
        return page(cat.videos.values().stream().filter(filter).sorted(order).collect(Collectors.toList()), q, this::videoJson);
    }

    private static <T> Resp page(List<T> items, Map<String, String> q, Function<T, String> render) {
        int page = intParam(q, "page", 1), perPage = intParam(q, "per_page", 25);
        if (perPage < 1 || perPage > 100) throw new Fail(400, "Invalid parameter: per_page must be between 1 and 100.");
        if (page < 1) throw new Fail(400, "Invalid parameter: page must be 1 or more.");
        int last = Math.max(1, (items.size() + perPage - 1) / perPage);
        if (page > last) throw new Fail(400, "Page is out of bounds. The last page is " + last + ".");
        String data = items.subList((page - 1) * perPage, Math.min(items.size(), page * perPage)).stream()
                .map(render).collect(Collectors.joining(","));
        // A list response carries only total, page, per_page and data. The Vimeo API also returns
        // a paging object with next, previous, first and last links, so a client that follows
        // those links gets nothing to follow here.
        return json(200, "{\"total\":" + items.size() + ",\"page\":" + page + ",\"per_page\":" + perPage
                + ",\"data\":[" + data + "]}");
    }

    private static int intParam(Map<String, String> q, String name, int def) {
        String v = q.get(name);
        if (v == null || v.isEmpty()) return def;
        try { return Integer.parseInt(v.trim()); }
        catch (NumberFormatException e) { throw new Fail(400, "Invalid parameter: " + name + " must be a number."); }
    }

    private Resp file(String id, String name) {
        Video v = video(id);
        for (int i = 0; i < QUALITIES.length; i++) {
            if (!name.equals(QUALITIES[i] + ".mp4")) continue;
            // Each file is an MP4 ftyp box followed by deterministic filler bytes, with a fixed
            // size per quality. It is not playable video like the progressive files that Vimeo
            // serves.
            byte[] b = new byte[FILE_BYTES[i]];
            byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
            System.arraycopy(head, 0, b, 0, head.length);
            long seed = Long.parseLong(v.id) * 31 + i;
            for (int k = head.length; k < b.length; k++) b[k] = (byte) (seed + k * 131L + (k >> 8));
            return new Resp(200, "video/mp4", b);
        }
        throw new Fail(404, "No " + name + " file for video " + id + ".");
    }

    // ---------------------------------------------------------------- JSON

    private String videoJson(Video v) {
        return "{\"uri\":" + q("/videos/" + v.id) + ",\"name\":" + q(v.title) + ",\"link\":" + q("https://vimeo.com/" + v.id)
                + ",\"duration\":" + v.duration + ",\"created_time\":" + q(v.created)
                + ",\"stats\":{\"plays\":" + v.plays + "}"
                + ",\"metadata\":{\"connections\":{\"likes\":{\"total\":" + v.likes + "},\"comments\":{\"total\":"
                + cat.comments.stream().filter(c -> c.video.equals(v.id)).count() + "}}}"
                + ",\"user\":" + userJson(cat.users.get(v.owner)) + ",\"pictures\":" + pictures("v" + v.id) + "}";
    }

    private String userJson(User u) {
        return "{\"uri\":" + q("/users/" + u.id) + ",\"name\":" + q(u.name) + ",\"link\":" + q("https://vimeo.com/user" + u.id)
                + ",\"pictures\":" + pictures("u" + u.id) + "}";
    }

    private String channelJson(Channel c) {
        long n = cat.videos.values().stream().filter(v -> v.channel.equals(c.id)).count();
        return "{\"uri\":" + q("/channels/" + c.id) + ",\"name\":" + q(c.name) + ",\"link\":" + q("https://vimeo.com/channels/" + c.id)
                + ",\"created_time\":" + q(c.created) + ",\"metadata\":{\"connections\":{\"videos\":{\"total\":" + n + "}}}"
                + ",\"pictures\":" + pictures("c" + c.id) + "}";
    }

    private String categoryJson(Category c) {
        return "{\"uri\":" + q("/categories/" + c.slug) + ",\"name\":" + q(c.name) + ",\"link\":" + q("https://vimeo.com/categories/" + c.slug)
                + ",\"pictures\":" + pictures("cat-" + c.slug) + "}";
    }

    private String commentJson(Comment c) {
        return "{\"uri\":" + q("/videos/" + c.video + "/comments/" + c.id) + ",\"text\":" + q(c.text) + ",\"created_on\":" + q(c.created)
                + ",\"link\":" + q("https://vimeo.com/" + c.video + "#comment_" + c.id) + ",\"user\":" + userJson(cat.users.get(c.author)) + "}";
    }

    private String configJson(Video v) {
        StringBuilder files = new StringBuilder();
        for (int i = 0; i < QUALITIES.length; i++) {
            files.append(i == 0 ? "" : ",").append("{\"url\":").append(q(base + "/files/" + v.id + "/" + QUALITIES[i] + ".mp4"))
                 .append(",\"quality\":").append(q(QUALITIES[i])).append(",\"mime\":\"video/mp4\",\"width\":")
                 .append(FILE_DIMS[i][0]).append(",\"height\":").append(FILE_DIMS[i][1]).append("}");
        }
        return "{\"video\":{\"id\":" + v.id + ",\"title\":" + q(v.title) + ",\"duration\":" + v.duration
                + ",\"owner\":{\"name\":" + q(cat.users.get(v.owner).name) + "}}"
                + ",\"request\":{\"files\":{\"progressive\":[" + files + "]}}}";
    }

    private String pictures(String prefix) {
        StringBuilder b = new StringBuilder("{\"sizes\":[");
        for (int i = 0; i < SIZES.length; i++) {
            b.append(i == 0 ? "" : ",").append("{\"width\":").append(SIZES[i][0]).append(",\"height\":").append(SIZES[i][1])
             .append(",\"link\":").append(q(base + "/pictures/" + prefix + "-" + SIZES[i][0] + ".png")).append("}");
        }
        return b.append("]}").toString();
    }

    private static Resp json(int code, String body) {
        return new Resp(code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** JSON string literal of s, quotes included. */
    static String q(String s) {
        StringBuilder b = new StringBuilder(s.length() + 2).append('"');
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
            }
        }
        return b.append('"').toString();
    }

    // ---------------------------------------------------------------- PNG

    /** A 64x36 solid-colour RGB PNG whose colour is derived from the name. */
    static byte[] png(String name) {
        int w = 64, h = 36, hash = name.hashCode() * 0x9E3779B1;
        byte r = (byte) (64 + (hash >>> 24) % 160), g = (byte) (64 + (hash >>> 12 & 0xfff) % 160), bl = (byte) (64 + (hash & 0xfff) % 160);
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int o = y * (1 + 3 * w) + 1 + 3 * x;   // each row starts with filter byte 0
                raw[o] = r; raw[o + 1] = g; raw[o + 2] = bl;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(o, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
            chunk(o, "IDAT", z.toByteArray());
            chunk(o, "IEND", new byte[0]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }

    // ---------------------------------------------------------------- catalogue

    static synchronized Catalogue catalogue() {
        if (cached != null) return cached;
        List<String> lines;
        try (InputStream in = VimeoStubServer.class.getResourceAsStream("/vimeo-catalogue.tsv")) {
            if (in != null) {
                lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines().collect(Collectors.toList());
            } else {
                lines = Files.readAllLines(Path.of("stubs/vimeo/vimeo-catalogue.tsv"), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("VimeoStubServer: vimeo-catalogue.tsv not on the classpath nor in stubs/vimeo/", e);
        }
        Map<String, User> users = new LinkedHashMap<>();
        Map<String, Channel> channels = new LinkedHashMap<>();
        Map<String, Category> categories = new LinkedHashMap<>();
        Map<String, Video> videos = new LinkedHashMap<>();
        List<Comment> comments = new ArrayList<>();
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n);
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            int want = Map.of("user", 3, "channel", 4, "category", 3, "video", 10, "comment", 6).getOrDefault(f[0], -1);
            if (f.length != want) throw new IllegalStateException("vimeo-catalogue.tsv line " + (n + 1) + ": bad row: " + line);
            switch (f[0]) {
                case "user": users.put(f[1], new User(f[1], f[2])); break;
                case "channel": channels.put(f[1], new Channel(f[1], f[2], f[3])); break;
                case "category": categories.put(f[1], new Category(f[1], f[2])); break;
                case "video":
                    if (!users.containsKey(f[3]) || !categories.containsKey(f[5]) || !(f[4].equals("-") || channels.containsKey(f[4])))
                        throw new IllegalStateException("vimeo-catalogue.tsv line " + (n + 1) + ": unknown user/channel/category");
                    videos.put(f[1], new Video(f[1], f[2], f[3], f[4], f[5], Long.parseLong(f[6]), Long.parseLong(f[7]),
                            f[8], Integer.parseInt(f[9])));
                    break;
                default:
                    if (!videos.containsKey(f[2]) || !users.containsKey(f[3]))
                        throw new IllegalStateException("vimeo-catalogue.tsv line " + (n + 1) + ": unknown video/user");
                    comments.add(new Comment(f[1], f[2], f[3], f[4], f[5]));
            }
        }
        cached = new Catalogue(Collections.unmodifiableMap(users), Collections.unmodifiableMap(channels),
                Collections.unmodifiableMap(categories), Collections.unmodifiableMap(videos), List.copyOf(comments));
        return cached;
    }
}
