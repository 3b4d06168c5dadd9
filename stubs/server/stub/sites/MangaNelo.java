// Stand-in for the MangaNelo site (https://manganelo.com): its pages in the markup the app's scraper reads, computed from the catalogue.
package stub.sites;

import java.util.List;
import java.util.Locale;

import stub.Catalogue;
import stub.Site;

public class MangaNelo extends Site {
    private static final int PAGE_SIZE = 18;

    @Override
    public String[] hosts() {
        return new String[]{"manganelo.com"};
    }

    @Override
    public String base() {
        return "https://manganelo.com";
    }

    /** /manga_list?type=&category=&state=&page=, /search/<words joined by _>, /manga/<slug>, /chapter/<slug>/chapter_<n>. */
    @Override
    protected String page(Request r) {
        String[] parts = r.path.split("/");
        if (r.path.equals("/manga_list")) return list(r);
        if (parts.length == 3 && parts[1].equals("search")) return search(parts[2]);
        Catalogue.Title t = parts.length > 2 ? catalogue.bySlug(parts[2]) : null;
        if (t == null) return null;
        if (parts.length == 3 && parts[1].equals("manga")) return detail(t);
        if (parts.length == 4 && parts[1].equals("chapter") && parts[3].matches("chapter_\\d+")) {
            int n = Integer.parseInt(parts[3].substring(8));
            return n >= 1 && n <= t.chapterCount() ? chapter(t, n) : null;
        }
        return null;
    }

    private String listUrl(String type, String category, String state, int page) {
        return esc(base() + "/manga_list?type=" + type + "&category=" + category + "&state=" + state + "&page=" + page);
    }

    /** Sorted by views (topview) or newest first (newest, latest); category is a genre slug or "all". */
    private String list(Request r) {
        String type = r.param("type", "topview"), category = r.param("category", "all"), state = r.param("state", "all");
        List<Catalogue.Title> found = catalogue.find(null, "all".equals(category) ? null : category,
                "all".equals(state) ? null : state, "topview".equals(type) ? "views" : "latest");
        StringBuilder html = new StringBuilder("<html><body>");
        for (Catalogue.Title t : Catalogue.page(found, r.intParam("page", 1) - 1, PAGE_SIZE)) {
            html.append("<div class=\"list-truyen-item-wrap\"><a href=\"").append(base()).append("/manga/").append(t.slug)
                    .append("\" title=\"").append(esc(t.name)).append("\"><img src=\"").append(cover(t))
                    .append("\"></a><div><span class=\"aye_icon\">").append(t.views).append("</span></div><p>")
                    .append(esc(t.summary)).append("</p></div>");
        }
        html.append("<div class=\"group-page\">");
        for (int p = 1; p <= Catalogue.pages(found, PAGE_SIZE); p++) {
            html.append("<a href=\"").append(listUrl(type, category, state, p)).append("\">").append(p).append("</a>");
        }
        html.append("</div><ul class=\"tag-name\"><li><a href=\"").append(listUrl(type, "all", state, 1)).append("\">ALL</a></li>");
        for (String g : Catalogue.GENRES) {
            html.append("<li><a href=\"").append(listUrl(type, Catalogue.slugOf(g), state, 1)).append("\">").append(g).append("</a></li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    private String search(String words) {
        StringBuilder html = new StringBuilder("<html><body>");
        for (Catalogue.Title t : catalogue.find(words, null, null, null)) {
            html.append("<div class=\"daily-update-item\"><span class=\"item-name\"><a href=\"").append(base()).append("/manga/")
                    .append(t.slug).append("\">").append(esc(t.name)).append("</a></span></div>");
        }
        return html.append("</body></html>").toString();
    }

    private String detail(Catalogue.Title t) {
        StringBuilder html = new StringBuilder("<html><body><div class=\"manga-info-top\"><div class=\"manga-info-pic\"><img src=\"")
                .append(cover(t)).append("\"></div><ul class=\"manga-info-text\"><li><h1>").append(esc(t.name))
                .append("</h1><h2 class=\"story-alternative\">").append(esc(t.altName)).append("</h2></li><li>Author(s) : ")
                .append(esc(t.author)).append("</li><li>Status : ").append(t.status).append("</li><li>Updated : ").append(t.year)
                .append("</li><li>Artist : ").append(esc(t.artist)).append("</li><li>View : ").append(t.views)
                .append("</li><li>Genres : ").append(String.join(", ", t.genres)).append("</li></ul></div><div id=\"noidungm\">")
                .append(esc(t.summary)).append("</div><div id=\"rate_row_cmd\"><em><em></em><em><em><em>")
                .append(String.format(Locale.ROOT, "%.1f", t.rating)).append("</em></em></em></em></div>")
                .append("<div id=\"chapter\"><div class=\"manga-info-chapter\"><div class=\"chapter-list\">");
        for (int n = t.chapterCount(); n >= 1; n--) {
            // The per-chapter view count is the title's views divided by the chapter number using
            // integer division, so 1000 views shows 333 for chapter 3. The date uses the chapter
            // number as its day in one fixed month and year.
            html.append("<div class=\"row\"><span><a href=\"").append(base()).append("/chapter/").append(t.slug).append("/chapter_")
                    .append(n).append("\">Chapter ").append(n).append("</a></span><span>").append(t.views / n).append("</span><span>")
                    .append(String.format(Locale.ROOT, "Jan-%02d-2020", n)).append("</span></div>");
        }
        return html.append("</div></div></div></body></html>").toString();
    }

    private String chapter(Catalogue.Title t, int n) {
        StringBuilder html = new StringBuilder("<html><body><div id=\"vungdoc\">");
        for (int p = 1; p <= t.pageCount(n); p++) html.append("<img src=\"").append(image(t, n, p)).append("\">");
        return html.append("</div></body></html>").toString();
    }
}
