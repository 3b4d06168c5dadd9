// Stand-in for the ReadManga site (https://www.readmng.com): its pages in the markup the app's scraper reads, computed from the catalogue.
package stub.sites;

import java.util.List;

import stub.Catalogue;
import stub.Site;

public class ReadManga extends Site {
    private static final int PAGE_SIZE = 12;

    @Override
    public String[] hosts() {
        return new String[]{"www.readmng.com"};
    }

    @Override
    public String base() {
        return "https://www.readmng.com";
    }

    /** /category/<index or genre>/<n>, POST /service/advanced_search, /<slug>, /<slug>/<n>/all-pages. */
    @Override
    protected String page(Request r) {
        String[] parts = r.path.split("/");
        if (parts.length < 2) return null;
        if (parts.length == 4 && parts[1].equals("category")) return list(parts[2], Integer.parseInt(parts[3]));
        if (r.path.equals("/service/advanced_search")) return search(r);
        Catalogue.Title t = catalogue.bySlug(parts[1]);
        if (t == null) return null;
        if (parts.length == 2) return detail(t);
        int n = parts.length == 4 && parts[3].equals("all-pages") ? Integer.parseInt(parts[2]) : 0;
        return n >= 1 && n <= t.chapterCount() ? chapter(t, n) : null;
    }

    /** Most viewed first, of every title (index) or of one genre; the pager links every page. */
    private String list(String category, int page) {
        List<Catalogue.Title> found = catalogue.find(null, "index".equals(category) ? null : category, null, null);
        StringBuilder html = new StringBuilder("<html><body>");
        for (Catalogue.Title t : Catalogue.page(found, page - 1, PAGE_SIZE)) {
            String url = base() + "/" + t.slug;
            html.append("<div class=\"box\"><div class=\"title\"><h2><a href=\"").append(url).append("\">").append(esc(t.name))
                    .append("</a></h2></div><div class=\"body\"><div class=\"left\"><a href=\"").append(url).append("\"><img src=\"").append(cover(t))
                    .append("\"></a></div><div class=\"right\"><dl><dt>Status</dt><dd>").append(t.status).append("</dd><dt>Genres</dt><dd>");
            for (String g : t.genres) html.append("<a>").append(g).append("</a>");
            html.append("</dd><dt>Updated</dt><dd>").append(t.year).append("</dd><dt>Views</dt><dd>").append(t.views).append("</dd></dl></div></div></div>");
        }
        html.append("<ul class=\"pagination\">");
        for (int p = 1; p <= Catalogue.pages(found, PAGE_SIZE); p++) {
            html.append("<li><a href=\"").append(base()).append("/category/").append(category).append("/").append(p).append("\">").append(p).append("</a></li>");
        }
        html.append("</ul><div class=\"category-list\"><ul><li><ul>");
        for (String g : Catalogue.GENRES) {
            html.append("<li><a href=\"").append(base()).append("/category/").append(Catalogue.slugOf(g)).append("\">").append(g).append(" ")
                    .append(catalogue.find(null, g, null, null).size()).append("</a></li>");
        }
        return html.append("</ul></li></ul></div></body></html>").toString();
    }

    /** The advanced search form: manga-name, and status both, completed or ongoing. */
    private String search(Request r) {
        String status = r.param("status", "both");
        StringBuilder html = new StringBuilder("<html><body>");
        for (Catalogue.Title t : catalogue.find(r.param("manga-name", ""), null, "both".equals(status) ? null : status, null)) {
            html.append("<div class=\"box\"><div class=\"title\"><h2>").append(esc(t.name)).append("</h2></div><div class=\"body\"><div class=\"left\"><a href=\"")
                    .append(base()).append("/").append(t.slug).append("\"><img src=\"").append(cover(t)).append("\"></a></div><div class=\"right\">")
                    .append("<div class=\"summary\">").append(esc(t.summary)).append("</div></div></div></div>");
        }
        return html.append("</body></html>").toString();
    }

    private String detail(Catalogue.Title t) {
        StringBuilder html = new StringBuilder("<html><body><div class=\"content\"><div><div class=\"col-single col-md-8\"><div><div>")
                .append("<div class=\"row movie-meta\"><div><div><div class=\"panel-heading clearfix\"><h1>").append(esc(t.name))
                .append("</h1></div><div class=\"panel-body\"><div class=\"col-md-3\"><img src=\"").append(cover(t))
                .append("\"></div><div class=\"col-md-9\"><dl><dt>Alternative</dt><dd>").append(esc(t.altName)).append("</dd><dt>Status</dt><dd>")
                .append(t.status).append("</dd><dt>Genres</dt><dd>").append(String.join(", ", t.genres))
                .append("</dd></dl></div></div><ul><li class=\"list-group-item movie-detail\">").append(esc(t.summary))
                .append("</li></ul></div></div></div><div><div><div><div class=\"panel-body\"><ul><li class=\"director\"><ul><li><a>")
                .append(esc(t.author)).append("</a></li></ul></li><li><ul><li><a>").append(esc(t.artist))
                .append("</a></li></ul></li></ul></div></div></div></div></div></div></div></div></div><ul class=\"chp_lst\">");
        for (int n = t.chapterCount(); n >= 1; n--) {
            // The age counts chapters back from the newest rather than showing the real time since
            // each chapter was added, as the live site does. For example, with 5 chapters, chapter
            // 5 reads "1 days ago" and chapter 1 reads "5 days ago".
            html.append("<li><a href=\"").append(base()).append("/").append(t.slug).append("/").append(n).append("\"><span class=\"val\">Chapter ")
                    .append(n).append("</span><span class=\"dte\">").append(t.chapterCount() - n + 1).append(" days ago</span></a></li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    private String chapter(Catalogue.Title t, int n) {
        StringBuilder html = new StringBuilder("<html><body><div class=\"page_chapter\">");
        for (int p = 1; p <= t.pageCount(n); p++) html.append("<img src=\"").append(image(t, n, p)).append("\">");
        return html.append("</div></body></html>").toString();
    }
}
