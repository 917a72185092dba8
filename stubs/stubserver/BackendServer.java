/*
 * Stand-in for the servers the app talks to and that can't be had here: its backend (config,
 * rating, list items, status polls, sounds), the suggestion service, the search results page and
 * the converter. It serves them on 127.0.0.1 from the small catalog beside it (catalog.json), with
 * every URL pointing back at itself; the app is pointed at it through the system property
 * AppConfig.BACKEND_PROPERTY.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BackendServer {
    private static final String APP = "/apiv2/com.eltetro.ringtones/";
    private static final String COMMON = "/apiv2/common/";
    private static final String PACKAGE = "com.eltetro.ringtones";
    private static final int PASS = 7;
    private static final Gson gson = new Gson();

    /**
     * The catalog it serves from; a change shows in the next answer.
     */
    public final Catalog catalog;
    private final Map<String, Integer> conversions = new ConcurrentHashMap<>();
    private HttpServer server;
    private String base;

    static class Item {
        String id;
        String title;
        String artist;
        int duration;
        boolean ringtone;
    }

    static class PlayList {
        String id;
        String name;
        List<String> items;
    }

    public static class Catalog {
        List<Item> items;
        List<PlayList> lists;
        int page_size;
        public Map<String, Object> rating;
        public List<Object> popups;
        public Object update;
        public Object redirect;
    }

    public BackendServer() {
        catalog = gson.fromJson(new InputStreamReader(BackendServer.class.getResourceAsStream("catalog.json"),
                StandardCharsets.UTF_8), Catalog.class);
    }

    /**
     * Starts on a free port of 127.0.0.1 and returns the base URL, e.g. "http://127.0.0.1:40123".
     */
    public String start() throws IOException {
        return start(0);
    }

    /**
     * Starts on the given port of 127.0.0.1 (0 for a free one) and returns the base URL.
     */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        System.out.println(new BackendServer().start());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals(APP + "config")) {
                json(exchange, 200, config());
            } else if (path.equals(APP + "rating")) {
                json(exchange, 200, rating());
            } else if (path.startsWith(APP + "lists/")) {
                PlayList list = list(path.substring((APP + "lists/").length()));
                if (list == null) json(exchange, 404, error("no such list"));
                else json(exchange, 200, Map.of("items", rows(list)));
            } else if (path.startsWith(APP + "status/")) {
                String[] parts = path.substring((APP + "status/").length()).split("/");
                json(exchange, 200, status(parts[0], parts[1], query));
            } else if (path.startsWith(COMMON + "sounds/") && item(stripExt(path, "sounds/")) != null) {
                send(exchange, 200, "audio/mpeg", silentMp3(Math.min(item(stripExt(path, "sounds/")).duration, 3)));
            } else if (path.startsWith(COMMON + "videos/") && item(stripExt(path, "videos/")) != null) {
                send(exchange, 200, "video/mp4", emptyMp4(Math.min(item(stripExt(path, "videos/")).duration, 3)));
            } else if (path.startsWith(COMMON + "thumbs/")) {
                send(exchange, 200, "image/png", png(stripExt(path, "thumbs/").hashCode()));
            } else if (path.equals("/complete/search")) {
                json(exchange, 200, Arrays.asList(query.get("q"), suggestions(query.getOrDefault("q", ""))));
            } else if (path.equals("/search")) {
                // Like a real server, the page number is read in ASCII digits only.
                String page = query.getOrDefault("page", "1");
                if (!page.matches("[0-9]+")) throw new IllegalArgumentException("bad page number: " + page);
                send(exchange, 200, "text/html; charset=utf-8", searchPage(query.getOrDefault("q", ""),
                        Integer.parseInt(page)).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/converter/info")) {
                converterInfo(exchange, readJson(exchange));
            } else if (path.equals("/converter/hashes")) {
                converterHashes(exchange, readJson(exchange));
            } else if (path.equals("/converter/fetch")) {
                json(exchange, 200, converterFetch(query));
            } else {
                json(exchange, 404, error("not found: " + path));
            }
        } catch (RuntimeException e) {
            json(exchange, 400, error(String.valueOf(e.getMessage())));
        }
    }

    private Map<String, Object> config() {
        Map<String, Object> appInfo = new LinkedHashMap<>();
        appInfo.put("url", base + "/converter/info");
        appInfo.put("package_name", PACKAGE);
        appInfo.put("version_name", "1.0.5");
        appInfo.put("pass", PASS);

        Map<String, Object> ads = new LinkedHashMap<>();
        for (String key : new String[]{"id", "banner", "main", "download", "search"}) {
            ads.put(key, "stub-" + key);
        }

        Map<String, Object> page = new LinkedHashMap<>();
        page.put("search", base + "/search?q=%s&page=%d&hl=%s");
        page.put("section", "div.results");
        page.put("lockup", "div.title");
        page.put("correction", "p.correction");
        page.put("message", "p.error");
        page.put("id", "(?<=v=)[\\w-]+");
        page.put("live", "span.live");
        page.put("overlay_live", "span.live-overlay");
        page.put("collection_badge", "span.playlist");
        page.put("line", "div.channel");
        page.put("thumbnail", base + COMMON + "thumbs/%s.png");
        page.put("badge_ad", "span.ad");
        page.put("time", "span.time");
        page.put("video", "div.video");
        page.put("icon_not_available", "span.unavailable");

        List<Map<String, Object>> lists = new ArrayList<>();
        for (PlayList list : catalog.lists) {
            lists.add(Map.of("id", list.id, "name", list.name, "img_url", base + COMMON + "thumbs/" + list.id + ".png"));
        }
        Map<String, Object> configuration = new LinkedHashMap<>();
        configuration.put("lists", lists);
        configuration.put("is_mp4_active", true);
        configuration.put("popups", catalog.popups);
        if (catalog.update != null) {
            configuration.put("new_version", catalog.update);
            configuration.put("new_version_code", 106);
        }
        if (catalog.redirect != null) configuration.put("redirect", catalog.redirect);

        List<Map<String, Object>> extractors = List.of(Map.of("type", "api", "direct", false), Map.of("type", "record"));
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("type", 1);
        config.put("tbz", appInfo);
        config.put("ads", ads);
        config.put("api", page);
        config.put("configuration", configuration);
        config.put("extractors", Map.of("mp3", extractors, "mp4", extractors));
        return config;
    }

    private Map<String, Object> rating() {
        Map<String, Object> settings = new LinkedHashMap<>();
        settings.put("rating_enabled", catalog.rating.get("enabled"));
        settings.put("rating_text_all", catalog.rating.get("message"));
        settings.put("rating_text_again_low", catalog.rating.get("repeat_message"));
        List<?> stars = (List<?>) catalog.rating.get("star_messages");
        for (int i = 0; i < stars.size(); i++) {
            settings.put("rating_message_" + (i + 1), stars.get(i));
        }
        return Map.of("configuration", settings);
    }

    private List<Map<String, Object>> rows(PlayList list) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String id : list.items) {
            Item item = item(id);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", item.id);
            row.put("title", item.title);
            row.put("uploaderTitle", item.artist);
            row.put("duration", String.format(Locale.US, "%d:%02d", item.duration / 60, item.duration % 60));
            row.put("thumbnailUrl", base + COMMON + "thumbs/" + item.id + ".png");
            row.put("isRingtone", item.ringtone);
            rows.add(row);
        }
        return rows;
    }

    /**
     * The "api" extractor's poll: queued, then (when converting) converting, then download.
     */
    private Map<String, Object> status(String format, String id, Map<String, String> query) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", true);
        if (item(id) == null) {
            reply.put("type", "error");
            reply.put("status", "not_found");
            return reply;
        }
        int step = Integer.parseInt(query.getOrDefault("step", "0"));
        boolean convert = "1".equals(query.get("convert"));
        if (step == 0 || (step == 1 && convert)) {
            reply.put("type", "queued");
            reply.put("status", step == 0 ? "queued" : "converting");
            reply.put("timeout", 100);
            reply.put("url", String.format(Locale.US, "%s%sstatus/%s/%s?convert=%s&step=%d", base, APP, format, id,
                    convert ? "1" : "0", step + 1));
        } else {
            reply.put("type", "download");
            reply.put("status", "done");
            reply.put("url", fileUrl(base, format, id));
        }
        return reply;
    }

    private static String fileUrl(String host, String format, String id) {
        return host + COMMON + (format.equals("mp4") ? "videos/" + id + ".mp4" : "sounds/" + id + ".mp3");
    }

    private List<String> suggestions(String prefix) {
        String p = prefix.toLowerCase(Locale.ROOT).trim();
        LinkedHashSet<String> out = new LinkedHashSet<>();
        for (Item item : catalog.items) {
            for (String text : new String[]{item.title, item.artist}) {
                String lower = text.toLowerCase(Locale.ROOT);
                if (!p.isEmpty() && (lower.startsWith(p) || lower.contains(" " + p))) out.add(text);
            }
        }
        return new ArrayList<>(out);
    }

    private List<Item> matching(String query) {
        List<Item> hits = new ArrayList<>();
        for (Item item : catalog.items) {
            if ((item.title + " " + item.artist).toLowerCase(Locale.ROOT).contains(query)) hits.add(item);
        }
        return hits;
    }

    /**
     * A title word close to the query (one or two letters off), or null.
     */
    private String nearMiss(String query) {
        for (Item item : catalog.items) {
            for (String word : (item.title + " " + item.artist).toLowerCase(Locale.ROOT).split(" ")) {
                if (distance(query, word) <= 2) return word;
            }
        }
        return null;
    }

    private static int distance(String a, String b) {
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) row[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int up = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = up;
            }
        }
        return row[b.length()];
    }

    private String searchPage(String rawQuery, int page) {
        String query = rawQuery.toLowerCase(Locale.ROOT).trim();
        List<Item> hits = matching(query);
        String suggestion = null;
        if (hits.isEmpty() && !query.isEmpty()) {
            suggestion = nearMiss(query);
            if (suggestion != null) hits = matching(suggestion);
        }
        StringBuilder html = new StringBuilder("<html><body><div class=\"results\">");
        if (suggestion != null && page == 1) {
            html.append("<div class=\"item\"><p class=\"correction\">Did you mean <a href=\"/search?q=")
                    .append(escape(suggestion)).append("\">").append(escape(suggestion)).append("</a></p></div>");
        }
        int from = (page - 1) * catalog.page_size;
        List<Item> shown = hits.subList(Math.min(from, hits.size()), Math.min(from + catalog.page_size, hits.size()));
        if (shown.isEmpty()) {
            html.append("<div class=\"item\"><p class=\"error\">")
                    .append(page == 1 ? "No results for " + escape(rawQuery) : "No more results").append("</p></div>");
        }
        for (Item item : shown) {
            html.append("<div class=\"item\"><div class=\"video\"><div class=\"title\"><h3><a href=\"/watch?v=")
                    .append(item.id).append("\">").append(escape(item.title)).append("</a></h3></div>")
                    .append("<div class=\"channel\"><a href=\"/artist\">").append(escape(item.artist)).append("</a></div>")
                    .append(String.format(Locale.US, "<span class=\"time\">%d:%02d</span>", item.duration / 60, item.duration % 60))
                    .append("</div></div>");
        }
        return html.append("</div></body></html>").toString();
    }

    private void converterInfo(HttpExchange exchange, JsonObject request) throws IOException {
        if (!request.has("package") || !PACKAGE.equals(request.get("package").getAsString())
                || !request.has("passme") || request.get("passme").getAsInt() != PASS) {
            json(exchange, 403, error("unknown app"));
            return;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("downUrl", base + "/converter/hashes");
        reply.put("zamankontrol", String.valueOf(System.currentTimeMillis() / 1000));
        reply.put("arabulpasskoy", secret("search"));
        reply.put("birpassbk1", secret("first"));
        reply.put("fbiprepass2", secret("second"));
        json(exchange, 200, reply);
    }

    private void converterHashes(HttpExchange exchange, JsonObject request) throws IOException {
        if (!secret("first").equals(text(request, "Primerdifpass1")) || !secret("second").equals(text(request, "Secpass2key"))) {
            json(exchange, 403, error("wrong keys"));
            return;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("hash", "key=" + secret("hash"));
        reply.put("hash_yedek", "key=" + secret("spare"));
        for (String site : new String[]{"site", "site_yedek", "site_mp4", "site_mp4_yedek"}) {
            reply.put(site, base + "/converter/");
        }
        json(exchange, 200, reply);
    }

    /**
     * One conversion: in queue, converting, then done with protocol-relative file URLs.
     */
    private Map<String, Object> converterFetch(Map<String, String> query) {
        Map<String, Object> reply = new LinkedHashMap<>();
        String video = query.getOrDefault("v", "");
        String id = video.substring(video.indexOf("v=") + 2);
        String key = query.get("key");
        if (!secret("hash").equals(key) && !secret("spare").equals(key)) {
            reply.put("status", "error");
            reply.put("message", "key refused");
        } else if (item(id) == null) {
            reply.put("status", "error");
            reply.put("message", "video not found");
        } else {
            String format = "mp4".equals(query.get("type")) ? "mp4" : "mp3";
            int step = conversions.merge(format + id, 1, Integer::sum);
            reply.put("timeout", 0);
            if (step == 1) {
                reply.put("status", "queued");
                reply.put("step_id", "in_queue");
                reply.put("progress", 10);
            } else if (step == 2) {
                reply.put("status", "ok");
                reply.put("step_id", "converting");
                reply.put("step_progress", 50);
                reply.put("progress", 50);
            } else {
                conversions.remove(format + id);
                String host = "//" + base.substring("http://".length());
                reply.put("status", "ok");
                reply.put("step_id", "done");
                reply.put("ready", true);
                reply.put("progress", 100);
                reply.put("url", fileUrl(host, "mp3", id));
                reply.put("video_url", fileUrl(host, "mp4", id));
            }
        }
        return reply;
    }

    private static String secret(String name) {
        return Integer.toHexString((PACKAGE + PASS + name).hashCode());
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    private Item item(String id) {
        for (Item item : catalog.items) {
            if (item.id.equals(id)) return item;
        }
        return null;
    }

    private PlayList list(String id) {
        for (PlayList list : catalog.lists) {
            if (list.id.equals(id)) return list;
        }
        return null;
    }

    private static String stripExt(String path, String folder) {
        String name = path.substring(path.indexOf(folder) + folder.length());
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    private static Map<String, Object> error(String message) {
        return Map.of("error", message);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static JsonObject readJson(HttpExchange exchange) {
        return gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
    }

    private static void json(HttpExchange exchange, int code, Object body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * MPEG-1 Layer III, 128 kbit/s, 44.1 kHz mono frames that decode to silence.
     */
    static byte[] silentMp3(int seconds) {
        int frames = (int) Math.ceil(seconds * 44100 / 1152.0);
        byte[] mp3 = new byte[frames * 417];
        for (int f = 0; f < frames; f++) {
            mp3[f * 417] = (byte) 0xFF;
            mp3[f * 417 + 1] = (byte) 0xFB;
            mp3[f * 417 + 2] = (byte) 0x90;
            mp3[f * 417 + 3] = (byte) 0xC0;
        }
        return mp3;
    }

    /**
     * An MP4 file with a movie header of the given length and an empty media box.
     */
    static byte[] emptyMp4(int seconds) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(24);
        out.writeBytes("ftypisom");
        out.writeInt(0x200);
        out.writeBytes("isommp41");
        out.writeInt(8 + 108);
        out.writeBytes("moov");
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(1000);
        out.writeInt(seconds * 1000);
        out.writeInt(0x00010000);
        out.writeShort(0x0100);
        out.write(new byte[10]);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int value : matrix) out.writeInt(value);
        out.write(new byte[24]);
        out.writeInt(1);
        out.writeInt(8);
        out.writeBytes("mdat");
        return bytes.toByteArray();
    }

    /**
     * A 16x9 PNG of one colour picked from the seed.
     */
    static byte[] png(int seed) throws IOException {
        int width = 16, height = 9;
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int at = y * (1 + width * 3) + 1 + x * 3;
                raw[at] = (byte) (seed >> 16);
                raw[at + 1] = (byte) (seed >> 8);
                raw[at + 2] = (byte) seed;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] compressed = new byte[raw.length + 64];
        int length = deflater.deflate(compressed);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", Arrays.copyOf(compressed, length));
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        out.writeInt(data.length);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
