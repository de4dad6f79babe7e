/*
 * Stand-in for the ringtone catalogue API server that RingtoneApi and PathStore call; serves a
 * small catalogue from catalogue.json (categories, ringtones, promo message, dialogs) and the audio
 * files beside it. Listing, searching, sorting and paging work on that data; downloads, ratings and
 * reports change it in memory only, so every start begins from the file again.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    private static final String ROOT = "/android/app/";
    private static final int PAGE_TOP = 20;
    private static final int REPORT_REASONS = 5;

    /** Catalogue file layout; fields not sent to the app are marked server-only. */
    static class Catalogue {
        String message;
        Map<String, JsonObject> dialogs;
        List<Category> categories;
        List<Ringtone> ringtones;
    }

    static class Category {
        int cat_id;
        String icon;
        String category_name;
        String active;
        boolean premium; // server-only
    }

    static class Ringtone {
        long id;
        String title;
        String artist;
        String ringtone;
        long download_count;
        double avg_rating;
        long total_votes;
        String user_name;
        String category_name;
        String thumbnail;
        boolean featured; // server-only
        boolean premium; // server-only
        String campaign; // server-only
        String date; // server-only, yyyy-MM-dd
    }

    /** A request answer: status, content type and body (null body means an empty one). */
    private static class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final Comparator<Ringtone> BY_ID = new Comparator<Ringtone>() {
        public int compare(Ringtone a, Ringtone b) {
            return Long.compare(a.id, b.id);
        }
    };
    private static final Comparator<Ringtone> BY_DOWNLOADS = new Comparator<Ringtone>() {
        public int compare(Ringtone a, Ringtone b) {
            int c = Long.compare(b.download_count, a.download_count);
            return c != 0 ? c : Long.compare(a.id, b.id);
        }
    };
    private static final Comparator<Ringtone> BY_RATING = new Comparator<Ringtone>() {
        public int compare(Ringtone a, Ringtone b) {
            int c = Double.compare(b.avg_rating, a.avg_rating);
            return c != 0 ? c : Long.compare(a.id, b.id);
        }
    };
    private static final Comparator<Ringtone> BY_DATE = new Comparator<Ringtone>() {
        public int compare(Ringtone a, Ringtone b) {
            int c = String.valueOf(b.date).compareTo(String.valueOf(a.date));
            return c != 0 ? c : Long.compare(a.id, b.id);
        }
    };

    private final Gson gson = new Gson();
    private final File folder;
    private final Catalogue catalogue;
    private final List<String> reports = new ArrayList<String>();
    private final HttpServer server;
    private final ExecutorService executor;

    private ApiServer(File catalogueFile) throws IOException {
        folder = catalogueFile.getAbsoluteFile().getParentFile();
        Reader reader = new InputStreamReader(new FileInputStream(catalogueFile), "UTF-8");
        try {
            catalogue = gson.fromJson(reader, Catalogue.class);
        } finally {
            reader.close();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Loads the catalogue, binds 127.0.0.1 on a free port and starts serving. */
    public static ApiServer start(File catalogue) throws IOException {
        ApiServer api = new ApiServer(catalogue);
        api.server.start();
        return api;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Reports recorded so far, each "id=<id> r=<r> ip=<ip>". */
    public synchronized List<String> reports() {
        return new ArrayList<String>(reports);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
            // The method is not checked: the app asks for GET, but a connection with output
            // enabled may turn it into a POST that still carries the query string.
            if (!path.startsWith(ROOT)) {
                answer = new Answer(404, null, null);
            } else {
                answer = route(path.substring(ROOT.length()), q);
            }
        } catch (RuntimeException e) {
            answer = new Answer(500, null, null);
        }
        if (answer.type != null) {
            exchange.getResponseHeaders().set("Content-Type", answer.type);
        }
        if (answer.body == null || answer.body.length == 0) {
            exchange.sendResponseHeaders(answer.status, -1);
        } else {
            exchange.sendResponseHeaders(answer.status, answer.body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer.body);
            out.close();
        }
        exchange.close();
    }

    private Answer route(String path, Map<String, String> q) throws IOException {
        if (path.equals("ringtones/cat_list.php")) return json(categories(false));
        if (path.equals("ringtones/cat_list_premium.php")) return json(categories(true));
        if (path.equals("ringtones/featured.php")) return json(ringtones(featured()));
        if (path.equals("ringtones/popular.php")) return json(ringtones(top(BY_DOWNLOADS)));
        if (path.equals("ringtones/new.php")) return json(ringtones(top(BY_DATE)));
        if (path.equals("ringtones/ringtone.php")) return json(single(q.get("id")));
        if (path.equals("ringtones/list.php")) return paged(q, "list", q.get("v"));
        if (path.equals("ringtones/more.php")) return paged(q, "more", null);
        if (path.equals("ringtones/search.php")) return paged(q, "search", q.get("v"));
        if (path.equals("ringtones/search_premium.php")) return paged(q, "search_premium", q.get("v"));
        if (path.equals("ringtones/campaign.php")) return paged(q, "campaign", q.get("v"));
        if (path.equals("ringtones/rate.php")) return json(response(rate(q.get("id"), q.get("rating"))));
        if (path.equals("ringtones/report.php")) return json(response(report(q.get("id"), q.get("r"), q.get("ip"))));
        if (path.equals("message.php")) return json(message());
        if (path.equals("dialog.php")) return dialog(q.get("get"));
        if (path.equals("ringtones/dl.php")) return download(q.get("id"));
        return new Answer(404, null, null);
    }

    // ---- JSON answers ----

    private synchronized JsonObject categories(boolean withPremium) {
        JsonArray list = new JsonArray();
        for (Category c : catalogue.categories) {
            if (c.premium && !withPremium) continue;
            JsonObject o = new JsonObject();
            o.addProperty("cat_id", c.cat_id);
            o.addProperty("icon", c.icon);
            o.addProperty("category_name", c.category_name);
            o.addProperty("active", c.active);
            list.add(o);
        }
        JsonObject result = new JsonObject();
        result.add("categories", list);
        return result;
    }

    private synchronized List<Ringtone> featured() {
        List<Ringtone> list = new ArrayList<Ringtone>();
        for (Ringtone r : catalogue.ringtones) {
            if (r.featured && !r.premium) list.add(r);
        }
        Collections.sort(list, BY_ID);
        return list;
    }

    /** The first 20 non-premium ringtones in the given order. */
    private synchronized List<Ringtone> top(Comparator<Ringtone> order) {
        List<Ringtone> list = new ArrayList<Ringtone>();
        for (Ringtone r : catalogue.ringtones) {
            if (!r.premium) list.add(r);
        }
        Collections.sort(list, order);
        return list.subList(0, Math.min(PAGE_TOP, list.size()));
    }

    private synchronized JsonArray single(String id) {
        JsonArray list = new JsonArray();
        Ringtone r = find(id);
        if (r != null) list.add(toJson(r));
        return list;
    }

    /** list, more, search, search_premium and campaign: filter, sort, then the page s..s+n. */
    private Answer paged(Map<String, String> q, String kind, String value) {
        Integer start = parseCount(q.get("s"));
        Integer count = parseCount(q.get("n"));
        String artist = q.get("artist");
        String user = q.get("user");
        boolean missing = kind.equals("more") ? artist == null && user == null : value == null;
        if (start == null || count == null || missing) return new Answer(400, null, null);

        Comparator<Ringtone> order = BY_ID;
        if (kind.equals("list")) {
            String sort = q.get("sort");
            if ("downloads".equals(sort)) order = BY_DOWNLOADS;
            else if ("rating".equals(sort)) order = BY_RATING;
            else if ("date".equals(sort)) order = BY_DATE;
        }
        String needle = value == null ? null : value.toLowerCase(Locale.ROOT);

        synchronized (this) {
            List<Ringtone> list = new ArrayList<Ringtone>();
            for (Ringtone r : catalogue.ringtones) {
                boolean match;
                if (kind.equals("list")) {
                    match = value.equalsIgnoreCase(r.category_name);
                } else if (kind.equals("more")) {
                    match = artist != null ? artist.equalsIgnoreCase(r.artist) : user.equalsIgnoreCase(r.user_name);
                } else if (kind.equals("campaign")) {
                    match = value.equals(r.campaign);
                } else {
                    match = (kind.equals("search_premium") || !r.premium)
                            && (contains(r.title, needle) || contains(r.artist, needle) || contains(r.category_name, needle));
                }
                if (match) list.add(r);
            }
            Collections.sort(list, order);
            int from = Math.min(start, list.size());
            int to = (int) Math.min((long) from + count, list.size());
            return json(ringtones(list.subList(from, to)));
        }
    }

    private synchronized boolean rate(String id, String rating) {
        Ringtone r = find(id);
        double value;
        try {
            value = Double.parseDouble(rating);
        } catch (RuntimeException e) {
            return false;
        }
        if (r == null || !(value >= 1 && value <= 5)) return false;
        r.avg_rating = (r.avg_rating * r.total_votes + value) / (r.total_votes + 1);
        r.total_votes++;
        return true;
    }

    private synchronized boolean report(String id, String reason, String ip) {
        Ringtone r = find(id);
        Integer value = parseCount(reason);
        if (r == null || value == null || value < 1 || value > REPORT_REASONS) return false;
        reports.add("id=" + r.id + " r=" + value + " ip=" + (ip == null ? "" : ip));
        return true;
    }

    private synchronized JsonObject message() {
        JsonObject result = new JsonObject();
        result.addProperty("message", catalogue.message == null ? "" : catalogue.message);
        return result;
    }

    /** The catalogue's dialog of that kind, or an empty 200 body when there is none. */
    private synchronized Answer dialog(String kind) {
        JsonObject entry = kind == null || catalogue.dialogs == null ? null : catalogue.dialogs.get(kind);
        if (entry == null) return new Answer(200, "application/json; charset=UTF-8", null);
        return json(entry);
    }

    private Answer download(String id) throws IOException {
        String name;
        synchronized (this) {
            Ringtone r = find(id);
            if (r == null) return new Answer(404, null, null);
            name = r.ringtone;
        }
        File file = new File(folder, "audio/" + name);
        if (name == null || name.contains("..") || !file.isFile()) return new Answer(404, null, null);
        byte[] bytes = Files.readAllBytes(file.toPath());
        synchronized (this) {
            find(id).download_count++;
        }
        return new Answer(200, "audio/wav", bytes);
    }

    // ---- helpers ----

    private Ringtone find(String id) {
        long value;
        try {
            value = Long.parseLong(id);
        } catch (RuntimeException e) {
            return null;
        }
        for (Ringtone r : catalogue.ringtones) {
            if (r.id == value) return r;
        }
        return null;
    }

    private static JsonObject toJson(Ringtone r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("title", r.title);
        o.addProperty("artist", r.artist);
        o.addProperty("ringtone", r.ringtone);
        o.addProperty("download_count", r.download_count);
        o.addProperty("avg_rating", r.avg_rating);
        o.addProperty("total_votes", r.total_votes);
        o.addProperty("user_name", r.user_name);
        o.addProperty("category_name", r.category_name);
        o.addProperty("thumbnail", r.thumbnail == null ? "" : r.thumbnail);
        return o;
    }

    private static JsonObject ringtones(List<Ringtone> list) {
        JsonArray array = new JsonArray();
        for (Ringtone r : list) array.add(toJson(r));
        JsonObject result = new JsonObject();
        result.add("ringtones", array);
        return result;
    }

    private static JsonObject response(boolean ok) {
        JsonObject result = new JsonObject();
        result.addProperty("response", ok);
        return result;
    }

    private static boolean contains(String text, String needle) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(needle);
    }

    /** A non-negative int, or null when missing or not one. */
    private static Integer parseCount(String text) {
        try {
            int value = Integer.parseInt(text);
            return value < 0 ? null : value;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Answer json(JsonElement body) {
        try {
            return new Answer(200, "application/json; charset=UTF-8", gson.toJson(body).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Form-decoded query parameters; the first value of a repeated name wins. */
    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> result = new HashMap<String, String>();
        if (raw == null) return result;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                name = URLDecoder.decode(name, "UTF-8");
                value = URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            } catch (IllegalArgumentException e) {
                continue;
            }
            if (!result.containsKey(name)) result.put(name, value);
        }
        return result;
    }
}
