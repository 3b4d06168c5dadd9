// Stand-in for the manga sites: one site's markup over the shared catalogue. Each subclass renders the pages its
// scraper in the app reads, computed from the request (query, page, genre, status, sort) and the catalogue.
package stub;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Site {

    /** One HTTP request: the query string and any form body are decoded into params. */
    public static class Request {
        public String method, host, path, query, body;
        public Map<String, String> headers = new LinkedHashMap<String, String>();
        public Map<String, String> params = new LinkedHashMap<String, String>();

        public String param(String name, String fallback) {
            String v = params.get(name);
            return v == null ? fallback : v;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    /** Host names this site answers for (the first is its own). */
    public abstract String[] hosts();

    /** The site's base URL as the app knows it, e.g. "https://manganelo.com". */
    public abstract String base();

    /** The text (HTML or JSON) for a request, or null for "not found". Images are answered before this. */
    protected abstract String page(Request r);

    protected final Catalogue catalogue = Catalogue.get();

    /** Cover image address of a title. */
    protected String cover(Catalogue.Title t) {
        return base() + "/img/cover/" + t.slug + ".png";
    }

    /** Image address of page p (1-based) of chapter c (1-based) of a title. */
    protected String image(Catalogue.Title t, int c, int p) {
        return base() + "/img/page/" + t.slug + "/" + c + "/" + p + ".png";
    }

    /** Answers images for every site, then the site's own pages. Returns {status, content type, body}. */
    public Object[] handle(Request r) throws UnsupportedEncodingException {
        String[] parts = r.path.split("/");
        if (r.path.startsWith("/img/cover/") && parts.length == 4) {
            Catalogue.Title t = catalogue.bySlug(parts[3].replace(".png", ""));
            if (t != null) return new Object[]{200, "image/png", Png.solid(60, 80, t.colour())};
        }
        if (r.path.startsWith("/img/page/") && parts.length == 6) {
            Catalogue.Title t = catalogue.bySlug(parts[3]);
            if (t != null) {
                int c = Integer.parseInt(parts[4]), p = Integer.parseInt(parts[5].replace(".png", ""));
                return new Object[]{200, "image/png", Png.solid(120, 160, Png.colour(t.index + c * 3 + p))};
            }
        }
        String text = page(r);
        if (text == null) return new Object[]{404, "text/html; charset=utf-8", "<html><body>Not found</body></html>".getBytes("UTF-8")};
        String type = text.startsWith("{") ? "application/json; charset=utf-8" : "text/html; charset=utf-8";
        return new Object[]{200, type, text.getBytes("UTF-8")};
    }

    public static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static void decode(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }
}
