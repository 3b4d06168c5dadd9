// Stand-in for the GoodManga site (http://www.goodmanga.net): its pages in the markup the app's scraper reads, computed from the catalogue.
package stub.sites;

import java.util.List;

import stub.Catalogue;
import stub.Site;

public class GoodManga extends Site {
    private static final int PAGE_SIZE = 18;

    @Override
    public String[] hosts() {
        return new String[]{"www.goodmanga.net"};
    }

    @Override
    public String base() {
        return "http://www.goodmanga.net";
    }

    /**
     * /popular-manga[/<n>], /manga-genre/<genre>[/<n>], /manga-genres, /manga-search?key=&page=, /<slug>,
     * /<slug>/chapter/<n>[/<page>].
     */
    @Override
    protected String page(Request r) {
        String[] parts = r.path.split("/");
        if (parts.length < 2) return null;
        if (parts[1].equals("popular-manga")) return list(null, parts.length > 2 ? Integer.parseInt(parts[2]) : 1);
        if (parts[1].equals("manga-genre") && parts.length > 2) return list(parts[2], parts.length > 3 ? Integer.parseInt(parts[3]) : 1);
        if (parts[1].equals("manga-genres")) return genres();
        if (parts[1].equals("manga-search")) return search(r);
        Catalogue.Title t = catalogue.bySlug(parts[1]);
        if (t == null) return null;
        if (parts.length == 2) return detail(t);
        int n = parts.length > 3 && parts[2].equals("chapter") ? Integer.parseInt(parts[3]) : 0;
        int p = parts.length == 5 ? Integer.parseInt(parts[4]) : 1;
        return n >= 1 && n <= t.chapterCount() && p >= 1 && p <= t.pageCount(n) && parts.length < 6 ? chapter(t, n, p) : null;
    }

    private String items(List<Catalogue.Title> titles) {
        StringBuilder html = new StringBuilder("<div class=\"series_list\"><ul>");
        for (Catalogue.Title t : titles) {
            String url = base() + "/" + t.slug;
            html.append("<li><div class=\"left_col\"><a href=\"").append(url).append("\"><img src=\"").append(cover(t))
                    .append("\"></a></div><div class=\"right_col\"><h3><a href=\"").append(url).append("\">").append(esc(t.name))
                    .append("</a></h3><div class=\"descr\">").append(esc(t.summary)).append(" [More]</div><div><span>").append(t.status)
                    .append("</span></div></div></li>");
        }
        return html.append("</ul></div>").toString();
    }

    /** Most viewed first; the pager's buttons are the page numbers, then Next. */
    private String list(String genre, int page) {
        List<Catalogue.Title> found = catalogue.find(null, genre, null, null);
        StringBuilder html = new StringBuilder("<html><body><div id=\"content\">").append(items(Catalogue.page(found, page - 1, PAGE_SIZE)))
                .append("<ul>");
        for (int p = 1; p <= Catalogue.pages(found, PAGE_SIZE); p++) html.append("<li><button><span>").append(p).append("</span></button></li>");
        return html.append("<li><button><span>Next</span></button></li></ul></div></body></html>").toString();
    }

    private String genres() {
        StringBuilder html = new StringBuilder("<html><body><table id=\"listing\"><tbody>");
        for (String g : Catalogue.GENRES) {
            html.append("<tr><td><a href=\"").append(base()).append("/manga-genre/").append(Catalogue.slugOf(g)).append("\">").append(g)
                    .append("</a></td><td>").append(catalogue.find(null, g, null, null).size()).append("</td></tr>");
        }
        return html.append("</tbody></table></body></html>").toString();
    }

    /** The pager links every page, then Next. */
    private String search(Request r) {
        List<Catalogue.Title> found = catalogue.find(r.param("key", ""), null, null, null);
        StringBuilder html = new StringBuilder("<html><body>").append(items(Catalogue.page(found, r.intParam("page", 1) - 1, PAGE_SIZE)))
                .append("<ul class=\"pagination\">");
        for (int p = 1; p <= Catalogue.pages(found, PAGE_SIZE); p++) html.append("<li><a href=\"?page=").append(p).append("\">").append(p).append("</a></li>");
        return html.append("<li><a href=\"?page=").append(r.intParam("page", 1) + 1).append("\">Next</a></li></ul></body></html>").toString();
    }

    /** Every chapter on one page: the pager's last item has no link. */
    private String detail(Catalogue.Title t) {
        // Rank is the title's catalogue index plus one, so index 0 shows Rank: 1; the stub
        // computes it rather than using a ranking kept by the site.
        StringBuilder html = new StringBuilder("<html><body><img id=\"series_image\" src=\"").append(cover(t))
                .append("\"><div id=\"series_info\"><div class=\"right_col\"><h1>").append(esc(t.name))
                .append("</h1></div></div><div id=\"series_details\"><div>Manga Titles: ").append(esc(t.altName)).append("</div><div>Authors: ")
                .append(esc(t.author)).append("</div><div>Status: ").append(t.status).append("</div><div>Released: ").append(t.year)
                .append("</div><div>Rank: ").append(t.index + 1).append("</div><div>Genres: ").append(String.join(", ", t.genres))
                .append("</div></div><div id=\"full_notes\">").append(esc(t.summary)).append("</div><div id=\"chapters\"><ul>");
        for (int n = t.chapterCount(); n >= 1; n--) {
            // Each chapter's date is built from its chapter number as the day of one fixed month
            // and year, not from any real release record, so every title shows the same dates for
            // the same chapter numbers.
            html.append("<li><a href=\"").append(base()).append("/").append(t.slug).append("/chapter/").append(n).append("\">Chapter ").append(n)
                    .append("</a><span class=\"right_text\">Jan ").append(n).append(", 2020</span></li>");
        }
        return html.append("</ul></div><ul class=\"pagination\"><li>1</li></ul></body></html>").toString();
    }

    /** Page p of chapter n: the page choice lists every page's address, the viewer shows page p. */
    private String chapter(Catalogue.Title t, int n, int p) {
        String url = base() + "/" + t.slug + "/chapter/" + n;
        StringBuilder html = new StringBuilder("<html><body><div id=\"asset_2\"><select class=\"page_select\">");
        for (int i = 1; i <= t.pageCount(n); i++) {
            html.append("<option value=\"").append(url).append(i > 1 ? "/" + i : "").append("\">").append(i).append("</option>");
        }
        return html.append("</select></div><div id=\"manga_viewer\"><a href=\"").append(url).append("/").append(p % t.pageCount(n) + 1)
                .append("\"><img src=\"").append(image(t, n, p)).append("\"></a></div></body></html>").toString();
    }
}
