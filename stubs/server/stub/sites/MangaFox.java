// Stand-in for the MangaFox site (http://fanfox.net): its pages in the markup the app's scraper reads, computed from the catalogue.
// The list is /directory/[<genre>/][completed/|ongoing/][<n>.html][?rating|?latest|?az], 30 titles a page; search is
// /search?title=<words>[&page=<n>]; a title is /manga/<slug>/ with chapters /manga/<slug>/c<nnn>/<p>.html (page 1 also
// at /manga/<slug>/c<nnn>/), answered on fanfox.net and m.fanfox.net alike.
package stub.sites;

import java.util.List;

import stub.Catalogue;
import stub.Site;

public class MangaFox extends Site {
    static final int PAGE = 30;

    @Override
    public String[] hosts() {
        return new String[]{"fanfox.net", "m.fanfox.net"};
    }

    @Override
    public String base() {
        return "http://fanfox.net";
    }

    @Override
    protected String page(Request r) {
        String[] parts = r.path.split("/");
        if (r.path.startsWith("/directory/")) {
            String genre = null, status = null, order = "views";
            int page = 0;
            for (int i = 2; i < parts.length; i++) {
                if (parts[i].matches("\\d+\\.html")) page = Integer.parseInt(parts[i].replace(".html", "")) - 1;
                else if (parts[i].equals("completed") || parts[i].equals("ongoing")) status = parts[i];
                else genre = parts[i];
            }
            if (r.params.containsKey("rating")) order = "rating";
            if (r.params.containsKey("latest")) order = "latest";
            if (r.params.containsKey("az")) order = "name";
            List<Catalogue.Title> found = catalogue.find(null, genre, status, order);
            String list = "/directory/" + (genre == null ? "" : genre + "/") + (status == null ? "" : status + "/");
            StringBuilder b = new StringBuilder("<div class=\"browse-bar-filter-list\"><div><ul><li><a href=\"/directory/\">All</a></li>");
            for (String g : Catalogue.GENRES) {
                b.append("<li><a href=\"/directory/").append(Catalogue.slugOf(g)).append("/\">").append(g).append("</a></li>");
            }
            b.append("</ul></div></div><div class=\"container\"><div><div><ul>");
            for (Catalogue.Title t : Catalogue.page(found, page, PAGE)) {
                b.append("<li><a href=\"/manga/").append(t.slug).append("/\"><img class=\"manga-list-1-cover\" src=\"").append(cover(t))
                        .append("\"></a><p class=\"manga-list-1-item-title\"><a href=\"/manga/").append(t.slug).append("/\">").append(esc(t.name))
                        .append("</a></p><p class=\"manga-list-1-item-star\"><span>").append(t.rating).append("</span></p></li>");
            }
            b.append("</ul></div></div></div>");
            return MangaReader.html(b.append(pager(found.size(), list, ".html", list)));
        }
        if (r.path.equals("/search")) {
            String query = r.param("title", "");
            List<Catalogue.Title> found = catalogue.find(query, null, null, "views");
            StringBuilder b = new StringBuilder("<div class=\"container\"><div><div><ul>");
            for (Catalogue.Title t : Catalogue.page(found, r.intParam("page", 1) - 1, PAGE)) {
                b.append("<li><a href=\"/manga/").append(t.slug).append("/\"><img src=\"").append(cover(t)).append("\">").append(esc(t.name))
                        .append("</a><p class=\"manga-list-1-item-star\"><span>").append(t.rating).append("</span></p></li>");
            }
            b.append("</ul></div></div></div>");
            return MangaReader.html(b.append(pager(found.size(), "/search?title=" + query + "&page=", "", "/search?title=" + query)));
        }
        Catalogue.Title t = parts.length > 2 && parts[1].equals("manga") ? catalogue.bySlug(parts[2]) : null;
        if (t == null) return null;
        if (parts.length == 3) return detail(t);
        int c = Integer.parseInt(parts[3].substring(1)), p = parts.length > 4 ? Integer.parseInt(parts[4].replace(".html", "")) : 1;
        if (c < 1 || c > t.chapterCount() || p < 1 || p > t.pageCount(c)) return null;
        StringBuilder b = new StringBuilder("<select>");
        for (int i = 1; i <= t.pageCount(c); i++) {
            b.append("<option value=\"").append(i).append('"').append(i == p ? " selected" : "").append('>').append(i).append("</option>");
        }
        return MangaReader.html(b.append("</select><img id=\"image\" src=\"").append(image(t, c, p)).append("\">"));
    }

    /** Page links 1..n then next (a single page has its link alone); the scraper takes the page count from the link before next. */
    static String pager(int total, String prefix, String suffix, String first) {
        int pages = Math.max(1, (total + PAGE - 1) / PAGE);
        StringBuilder b = new StringBuilder("<div class=\"pager-list\"><div class=\"pager-list-left\">");
        for (int i = 1; i <= pages; i++) {
            b.append("<a href=\"").append(esc(i == 1 ? first : prefix + i + suffix)).append("\">").append(i).append("</a>");
        }
        if (pages > 1) b.append("<a href=\"").append(esc(prefix + 2 + suffix)).append("\">&gt;</a>");
        return b.append("</div></div>").toString();
    }

    String detail(Catalogue.Title t) {
        // The header, nav, ad and path divs are empty here, while the live page fills them with
        // content; only their presence and order ahead of detail-info is kept.
        StringBuilder b = new StringBuilder("<div class=\"header\"></div><div class=\"nav\"></div><div class=\"ad\"></div><div class=\"path\"></div>")
                .append("<div class=\"detail-info\"><div><div class=\"detail-info-cover\"><img src=\"").append(cover(t))
                .append("\"></div><div class=\"detail-info-right\"><p class=\"detail-info-right-title\"><span class=\"detail-info-right-title-font\">")
                .append(esc(t.name)).append("</span><span class=\"detail-info-right-title-star\"><span>").append(t.rating)
                .append("</span></span><span class=\"detail-info-right-title-tip\">").append(t.status)
                .append("</span></p><p class=\"detail-info-right-say\">Author: <a>").append(esc(t.author)).append("</a></p><p class=\"detail-info-right-tag-list\">");
        for (String g : t.genres) b.append("<a href=\"/directory/").append(Catalogue.slugOf(g)).append("/\">").append(g).append("</a>");
        b.append("</p><p class=\"detail-info-right-content\">").append(esc(t.summary)).append("</p></div></div></div><ul class=\"detail-main-list\">");
        for (int c = t.chapterCount(); c >= 1; c--) {
            b.append("<li><a href=\"/manga/").append(t.slug).append(String.format("/c%03d/1.html", c)).append("\"><div><p class=\"title3\">")
                    .append(String.format("Ch.%03d", c)).append("</p><p class=\"title2\">").append(MangaReader.date(t, c)).append("</p></div></a></li>");
        }
        return MangaReader.html(b.append("</ul>"));
    }
}
