// Stand-in for the MangaHub site (https://mangahub.io): its pages in the markup the app's scraper reads, computed from the catalogue.
// api.mangahub.io/graphql answers the app's chapter query with that chapter's page images as JSON.
package stub.sites;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.Catalogue;
import stub.Site;

public class MangaHub extends Site {
    private static final int PAGE_SIZE = 18;
    private static final Pattern CHAPTER_QUERY = Pattern.compile("slug:\"([^\"]+)\",number:(\\d+)");

    @Override
    public String[] hosts() {
        return new String[]{"mangahub.io", "api.mangahub.io"};
    }

    @Override
    public String base() {
        return "https://mangahub.io";
    }

    /** /search[/page/<n>]?q=&order=&genre=, /manga/<slug>; api host: /graphql with the query in a header or parameter. */
    @Override
    protected String page(Request r) {
        if (r.host.startsWith("api.")) return r.path.equals("/graphql") ? chapter(r.headers.containsKey("query") ? r.headers.get("query") : r.param("query", "")) : null;
        String[] parts = r.path.split("/");
        if (r.path.equals("/search")) return list(r, 1);
        if (parts.length == 4 && r.path.startsWith("/search/page/")) return list(r, Integer.parseInt(parts[3]));
        Catalogue.Title t = parts.length == 3 && parts[1].equals("manga") ? catalogue.bySlug(parts[2]) : null;
        return t == null ? null : detail(t);
    }

    /** Search and catalogue: order POPULAR (or empty), LATEST, New, ALPHABET, COMPLETED (completed titles only); genre a slug or "all". */
    private String list(Request r, int page) {
        String order = r.param("order", ""), genre = r.param("genre", "all");
        List<Catalogue.Title> found = catalogue.find(r.param("q", ""), "all".equals(genre) ? null : genre,
                "COMPLETED".equals(order) ? "Completed" : null,
                "ALPHABET".equals(order) ? "name" : "LATEST".equals(order) || "New".equals(order) ? "latest" : "views");
        StringBuilder html = new StringBuilder("<html><body><div id=\"mangalist\"><div>");
        for (Catalogue.Title t : Catalogue.page(found, page - 1, PAGE_SIZE)) {
            String url = base() + "/manga/" + t.slug;
            html.append("<div class=\"media-manga\"><div class=\"media-left\"><a href=\"").append(url).append("\"><img src=\"")
                    .append(cover(t)).append("\" alt=\"").append(esc(t.name)).append("\"></a></div><div class=\"media-body\"><h4><a href=\"")
                    .append(url).append("\">").append(esc(t.name)).append("</a> <small>by ").append(esc(t.author)).append("</small></h4></div></div>");
        }
        html.append("</div></div>");
        if (page < Catalogue.pages(found, PAGE_SIZE)) {
            html.append("<ul class=\"pager\"><li class=\"next\"><a href=\"").append(esc(base() + "/search/page/" + (page + 1) + "?" + r.query))
                    .append("\">Next</a></li></ul>");
        }
        return html.append("</body></html>").toString();
    }

    private String detail(Catalogue.Title t) {
        StringBuilder html = new StringBuilder("<html><body><div id=\"mangadetail\"><div class=\"manga-thumb\"><img src=\"").append(cover(t))
                .append("\"></div><h1>").append(esc(t.name)).append("</h1><h3>").append(esc(t.altName)).append("</h3><span class=\"author\">")
                .append(esc(t.author)).append("</span><span class=\"artist\">").append(esc(t.artist)).append("</span><span class=\"status\">")
                .append(t.status).append("</span><span class=\"released\">").append(t.year).append("</span><span class=\"rating\">").append(t.rating)
                .append("</span><span class=\"genres\">").append(String.join(", ", t.genres)).append("</span><p class=\"summary\">")
                .append(esc(t.summary)).append("</p></div><ul class=\"chapters\">");
        for (int n = t.chapterCount(); n >= 1; n--) {
            // Dates here are computed from the chapter number as a zero-padded day in one fixed
            // month and year. Chapter 7 gets day 07. The site itself would give each chapter's
            // real release date.
            html.append("<li><a href=\"").append(base()).append("/chapter/").append(t.slug).append("/chapter-").append(n)
                    .append("\"><span class=\"name\">Chapter ").append(n).append("</span><span class=\"date\">")
                    .append(String.format(Locale.ROOT, "2020-01-%02d", n)).append("</span></a></li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    /** {"data":{"chapter":{...,"pages":"[image URLs]"}}}, or a null chapter when there is no such chapter. */
    private String chapter(String query) {
        Matcher m = CHAPTER_QUERY.matcher(query);
        Catalogue.Title t = m.find() ? catalogue.bySlug(m.group(1)) : null;
        int n = t == null ? 0 : Integer.parseInt(m.group(2));
        if (n < 1 || n > t.chapterCount()) return "{\"data\":{\"chapter\":null}}";
        StringBuilder pages = new StringBuilder("[");
        for (int p = 1; p <= t.pageCount(n); p++) pages.append(p > 1 ? "," : "").append("\\\"").append(image(t, n, p)).append("\\\"");
        // Every field is computed rather than looked up. The chapter id is index * 1000 + n, so
        // title index 2, chapter 5 gives 2005. The title is always empty and every is* flag is
        // always false.
        return "{\"data\":{\"chapter\":{\"id\":" + (t.index * 1000 + n) + ",\"title\":\"\",\"mangaID\":" + t.index + ",\"number\":" + n
                + ",\"slug\":\"" + t.slug + "\",\"date\":\"" + String.format(Locale.ROOT, "2020-01-%02d", n) + "\",\"pages\":\"" + pages
                + "]\",\"manga\":{\"id\":" + t.index + ",\"title\":\"" + t.name + "\",\"slug\":\"" + t.slug + "\",\"mainSlug\":\"" + t.slug
                + "\",\"author\":\"" + t.author + "\",\"isWebtoon\":false,\"isYaoi\":false,\"isPorn\":false,\"isSoftPorn\":false,"
                + "\"unauthFile\":false,\"isLicensed\":false}}}}";
    }
}
