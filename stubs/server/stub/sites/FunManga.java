// Stand-in for the FunManga site (http://www.funmanga.com): its pages in the markup the app's scraper reads, computed from the catalogue.
package stub.sites;

import java.util.List;

import stub.Catalogue;
import stub.Site;

public class FunManga extends Site {
    private static final int PAGE_SIZE = 18;

    @Override
    public String[] hosts() {
        return new String[]{"www.funmanga.com"};
    }

    @Override
    public String base() {
        return "http://www.funmanga.com";
    }

    /** /popular-manga[/<n>], /manga-list/<genre>[/<n>], POST /service/advanced_search, /<slug>, /<slug>/<n>/all-pages. */
    @Override
    protected String page(Request r) {
        String[] parts = r.path.split("/");
        if (parts.length < 2) return null;
        if (parts[1].equals("popular-manga")) return list(base() + "/popular-manga", null, parts.length > 2 ? Integer.parseInt(parts[2]) : 1);
        if (parts[1].equals("manga-list") && parts.length > 2) {
            return list(base() + "/manga-list/" + parts[2], parts[2], parts.length > 3 ? Integer.parseInt(parts[3]) : 1);
        }
        if (r.path.equals("/service/advanced_search")) return search(r);
        Catalogue.Title t = catalogue.bySlug(parts[1]);
        if (t == null) return null;
        if (parts.length == 2) return detail(t);
        int n = parts.length == 4 && parts[3].equals("all-pages") ? Integer.parseInt(parts[2]) : 0;
        return n >= 1 && n <= t.chapterCount() ? chapter(t, n) : null;
    }

    private String item(Catalogue.Title t, String dlClass) {
        return "<div class=\"row\"><div class=\"col-md-4\"><a href=\"" + base() + "/" + t.slug + "\" title=\"" + esc(t.name) + "\"><img src=\""
                + cover(t) + "\"></a></div><div class=\"col-md-8\"><dl" + dlClass + "><dt>Name</dt><dd>" + esc(t.name)
                + "</dd><dt>Type</dt><dd>Manga</dd><dt>Status</dt><dd>" + t.status + "</dd><dt>Genres</dt><dd>"
                + String.join(", ", t.genres) + "</dd></dl></div></div>";
    }

    /** Most viewed first; the pager links pages 2.. as <url>/<n>. */
    private String list(String url, String genre, int page) {
        List<Catalogue.Title> found = catalogue.find(null, genre, null, null);
        StringBuilder html = new StringBuilder("<html><body><div class=\"pagination\"><ul>");
        for (int p = 2; p <= Catalogue.pages(found, PAGE_SIZE); p++) {
            html.append("<li><a href=\"").append(url).append("/").append(p).append("\">").append(p).append("</a></li>");
        }
        html.append("</ul></div>");
        for (Catalogue.Title t : Catalogue.page(found, page - 1, PAGE_SIZE)) {
            html.append("<div class=\"manga-list-style\">").append(item(t, "")).append("</div>");
        }
        html.append("<ul class=\"widget-text-list\">");
        for (String g : Catalogue.GENRES) {
            html.append("<li><a href=\"").append(base()).append("/manga-list/").append(Catalogue.slugOf(g)).append("\">").append(g)
                    .append(" ").append(catalogue.find(null, g, null, null).size()).append("</a></li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    /** The advanced search form: manga-name, and status both, completed or ongoing. */
    private String search(Request r) {
        String status = r.param("status", "both");
        StringBuilder html = new StringBuilder("<html><body><div class=\"content\"><div class=\"content-inner\">");
        for (Catalogue.Title t : catalogue.find(r.param("manga-name", ""), null, "both".equals(status) ? null : status, null)) {
            html.append(item(t, " class=\"dl-horizontal\""));
        }
        return html.append("</div></div></body></html>").toString();
    }

    private String detail(Catalogue.Title t) {
        StringBuilder html = new StringBuilder("<html><body><div class=\"container manga-info\"><div><div class=\"col-md-8\"><div><div><h5>")
                .append(esc(t.name)).append("</h5><div class=\"row\"><div class=\"col-md-4\"><img src=\"").append(cover(t))
                .append("\"></div><div class=\"col-md-8\"><dl><dt>Alternative</dt><dd>").append(esc(t.altName))
                .append("</dd><dt>Status</dt><dd>").append(t.status).append("</dd><dt>Genres</dt><dd>").append(String.join(", ", t.genres))
                .append("</dd><dt>Year</dt><dd>").append(t.year).append("</dd><dt>Author</dt><dd>").append(esc(t.author))
                .append("</dd><dt>Artist</dt><dd>").append(esc(t.artist)).append("</dd></dl></div></div>")
                .append("<div class=\"note note-default margin-top-15\">").append(esc(t.summary))
                .append("</div></div></div></div></div></div><div id=\"chapter_list\"><ul>");
        for (int n = t.chapterCount(); n >= 1; n--) {
            html.append("<li><a href=\"").append(base()).append("/").append(t.slug).append("/").append(n).append("\"><span class=\"val\">Chapter ")
                    .append(n).append("</span><span class=\"date\">Jan ").append(n).append(", 2020</span></a></li>");
        }
        return html.append("</ul></div></body></html>").toString();
    }

    private String chapter(Catalogue.Title t, int n) {
        StringBuilder html = new StringBuilder("<html><body>");
        for (int p = 1; p <= t.pageCount(n); p++) html.append("<div class=\"inner-page\"><img src=\"").append(image(t, n, p)).append("\"></div>");
        return html.append("</body></html>").toString();
    }
}
