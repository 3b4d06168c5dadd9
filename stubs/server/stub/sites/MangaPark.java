// Stand-in for the MangaPark site (https://mangapark.me): its pages in the markup the app's scraper reads, computed from the catalogue.
// List and search are both /search?[q=][&orderby=views|latest|add|rating|a-z][&genres=][&status=][&years=][&page=<n>], 30 titles
// a page; a title is /manga/<slug>, chapter n is /manga/<slug>/c<n> with every page image in its viewer. Image addresses are
// protocol-relative, as the scraper puts "https:" in front of them.
package stub.sites;

import java.util.ArrayList;
import java.util.List;

import stub.Catalogue;
import stub.Site;

public class MangaPark extends Site {
    static final int PAGE = 30;

    @Override
    public String[] hosts() {
        return new String[]{"mangapark.me"};
    }

    @Override
    public String base() {
        return "https://mangapark.me";
    }

    @Override
    protected String page(Request r) {
        String[] parts = r.path.split("/");
        if (r.path.equals("/search")) return search(r);
        Catalogue.Title t = parts.length > 2 && parts[1].equals("manga") ? catalogue.bySlug(parts[2]) : null;
        if (t == null) return null;
        if (parts.length == 3) return detail(t);
        int c = Integer.parseInt(parts[3].substring(1));
        if (c < 1 || c > t.chapterCount()) return null;
        StringBuilder b = new StringBuilder("<div class=\"viewer\"><div class=\"canvas\">");
        for (int p = 1; p <= t.pageCount(c); p++) b.append("<a><img src=\"").append(image(t, c, p).replace("https:", "")).append("\"></a>");
        return MangaReader.html(b.append("</div></div>"));
    }

    String search(Request r) {
        String order = r.param("orderby", "views");
        order = order.equals("a-z") ? "name" : order.equals("add") ? "latest" : order;
        List<Catalogue.Title> found = catalogue.find(r.param("q", ""), r.param("genres", ""), r.param("status", ""), order);
        for (Catalogue.Title t : new ArrayList<Catalogue.Title>(found)) {
            if (!r.param("years", "").isEmpty() && !r.param("years", "").equals("" + t.year)) found.remove(t);
        }
        int page = r.intParam("page", 1), pages = Catalogue.pages(found, PAGE);
        StringBuilder b = new StringBuilder("<div class=\"manga-list\">");
        for (Catalogue.Title t : Catalogue.page(found, page - 1, PAGE)) {
            b.append("<div class=\"item\"><table><tr><td><a href=\"/manga/").append(t.slug).append("\" title=\"").append(esc(t.name))
                    .append("\"><img src=\"").append(cover(t).replace("https:", "")).append("\" alt=\"").append(esc(t.name))
                    .append("\"></a></td><td><div class=\"info radius\"><div>Ch.").append(t.chapterCount()).append("</div><div class=\"field last\">")
                    .append(t.status).append("</div></div></td></tr></table></div>");
        }
        b.append("</div><div id=\"paging-bar\"><ul>");
        String href = esc(r.path + "?" + (r.query == null ? "" : r.query.replaceAll("&?page=\\d+", "")) + "&page=");
        for (int i = 1; pages > 1 && i <= pages; i++) b.append("<li><a href=\"").append(href).append(i).append("\">").append(i).append("</a></li>");
        if (pages > 1) {
            b.append("<li><a href=\"").append(href).append(Math.min(page + 1, pages)).append("\">next</a></li><li><a href=\"")
                    .append(href).append(pages).append("\">last</a></li>");
        }
        b.append("</ul></div><ul class=\"genres\">");
        for (String g : Catalogue.GENRES) b.append("<li><span rel=\"").append(Catalogue.slugOf(g)).append("\">").append(g).append("</span></li>");
        b.append("</ul><ul class=\"years\">");
        for (int y = 2000; y < 2020; y++) b.append("<li><span rel=\"").append(y).append("\">").append(y).append("</span></li>");
        return MangaReader.html(b.append("</ul>"));
    }

    String detail(Catalogue.Title t) {
        StringBuilder b = new StringBuilder("<section class=\"manga\"><div class=\"content\"><div class=\"hd\"><h1><a>").append(esc(t.name))
                .append("</a></h1></div><table><tr><td><div><img src=\"").append(cover(t).replace("https:", "")).append("\"></div></td><td><table>");
        String[][] rows = {{"Rating", "" + t.rating}, {"Popularity", "" + t.views}, {"Rank", "" + (t.index + 1)},
                {"Alternative", esc(t.altName)}, {"Author(s)", esc(t.author)}, {"Artist(s)", "<a>" + esc(t.artist) + "</a>"},
                {"Genre(s)", MangaReader.join(t.genres, ", ")}, {"Type", "Manga"}, {"Release", "" + t.year}, {"Status", t.status}};
        for (String[] row : rows) b.append("<tr><th>").append(row[0]).append("</th><td>").append(row[1]).append("</td></tr>");
        b.append("</table></td></tr></table><p>").append(esc(t.summary)).append("</p></div></section><div id=\"list\"><div class=\"stream\"><div><ul>");
        for (int c = t.chapterCount(); c >= 1; c--) {
            b.append("<li><span><a href=\"/manga/").append(t.slug).append("/c").append(c).append("/1\">Ch.").append(c).append("</a> Chapter ")
                    .append(c).append("</span><i>").append(MangaReader.date(t, c)).append("</i></li>");
        }
        return MangaReader.html(b.append("</ul></div></div></div>"));
    }
}
