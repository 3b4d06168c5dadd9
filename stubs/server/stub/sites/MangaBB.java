// Stand-in for the MangaBB site (http://www.mangabb.co): its pages in the markup the app's scraper reads, computed from the catalogue.
// The list is /popular-manga[/<n>] or a genre's /genre/<genre>[/<n>], 30 titles a page, with the genres on /manga-genres;
// search is /manga-search?key=<words>[&page=<n>]; a title is /<slug> (its chapters on the same page), chapter n is
// /<slug>/chapter/<n> and its page p /<slug>/chapter/<n>/<p>. Links are absolute, as the scraper uses them as they are.
package stub.sites;

import java.util.List;

import stub.Catalogue;
import stub.Site;

public class MangaBB extends Site {
    static final int PAGE = 30;

    @Override
    public String[] hosts() {
        return new String[]{"www.mangabb.co"};
    }

    @Override
    public String base() {
        return "http://www.mangabb.co";
    }

    @Override
    protected String page(Request r) {
        String[] parts = r.path.split("/");
        if (r.path.startsWith("/popular-manga") || r.path.startsWith("/genre/")) {
            String genre = parts[1].equals("genre") && parts.length > 2 ? parts[2] : null;
            int page = parts[parts.length - 1].matches("\\d+") ? Integer.parseInt(parts[parts.length - 1]) : 1;
            List<Catalogue.Title> found = catalogue.find(null, genre, null, "views");
            int pages = Catalogue.pages(found, PAGE);
            StringBuilder b = new StringBuilder("<div id=\"content\">").append(items(Catalogue.page(found, page - 1, PAGE))).append("<ul class=\"pagination\">");
            for (int i = 1; pages > 1 && i <= pages; i++) b.append("<li><button><span>").append(i).append("</span></button></li>");
            if (pages > 1) b.append("<li><button><span>Next</span></button></li>");
            return MangaReader.html(b.append("</ul></div>"));
        }
        if (r.path.equals("/manga-genres")) {
            StringBuilder b = new StringBuilder("<table id=\"listing\"><tr><th>Genre</th></tr>");
            for (String g : Catalogue.GENRES) {
                b.append("<tr><td><a href=\"").append(base()).append("/genre/").append(Catalogue.slugOf(g)).append("\">").append(g).append("</a></td></tr>");
            }
            return MangaReader.html(b.append("</table>"));
        }
        if (r.path.equals("/manga-search")) {
            String key = r.param("key", "");
            List<Catalogue.Title> found = catalogue.find(key, null, null, "views");
            int pages = Catalogue.pages(found, PAGE);
            StringBuilder b = new StringBuilder(items(Catalogue.page(found, r.intParam("page", 1) - 1, PAGE))).append("<ul class=\"pagination\">");
            for (int i = 1; i <= pages; i++) b.append("<li><a href=\"?key=").append(esc(key)).append("&amp;page=").append(i).append("\">").append(i).append("</a></li>");
            return MangaReader.html(b.append("<li><a href=\"?key=").append(esc(key)).append("&amp;page=").append(Math.min(r.intParam("page", 1) + 1, pages))
                    .append("\">Next</a></li></ul>"));
        }
        Catalogue.Title t = parts.length > 1 ? catalogue.bySlug(parts[1]) : null;
        if (t == null) return null;
        if (parts.length == 2) return detail(t);
        int c = Integer.parseInt(parts[3]), p = parts.length > 4 ? Integer.parseInt(parts[4]) : 1;
        if (c < 1 || c > t.chapterCount() || p < 1 || p > t.pageCount(c)) return null;
        String chapter = base() + "/" + t.slug + "/chapter/" + c;
        StringBuilder b = new StringBuilder("<div id=\"asset_2\"><select class=\"page_select\">");
        for (int i = 1; i <= t.pageCount(c); i++) {
            b.append("<option value=\"").append(chapter).append(i > 1 ? "/" + i : "").append('"').append(i == p ? " selected" : "").append('>')
                    .append(i).append("</option>");
        }
        return MangaReader.html(b.append("</select></div><div id=\"manga_viewer\"><a href=\"").append(chapter).append('/').append(p + 1)
                .append("\"><img src=\"").append(image(t, c, p)).append("\"></a></div>"));
    }

    String items(List<Catalogue.Title> titles) {
        StringBuilder b = new StringBuilder("<div class=\"series_list\"><ul>");
        for (Catalogue.Title t : titles) {
            String href = base() + "/" + t.slug;
            b.append("<li><div class=\"left_col\"><a href=\"").append(href).append("\"><img src=\"").append(cover(t))
                    .append("\"></a></div><div class=\"right_col\"><h3><a href=\"").append(href).append("\">").append(esc(t.name))
                    .append("</a></h3><p class=\"descr\">").append(esc(t.summary)).append(" [More]</p><div><span>").append(t.status)
                    .append("</span></div></div></li>");
        }
        return b.append("</ul></div>").toString();
    }

    String detail(Catalogue.Title t) {
        StringBuilder b = new StringBuilder("<div id=\"series_info\"><img id=\"series_image\" src=\"").append(cover(t))
                .append("\"><div class=\"right_col\"><h1>").append(esc(t.name)).append("</h1><div id=\"series_details\"><div>Manga Titles: ")
                .append(esc(t.altName)).append("</div><div>Authors: ").append(esc(t.author)).append("</div><div>Status: ").append(t.status)
                .append("</div><div>Released: ").append(t.year).append("</div><div>Artists: ").append(esc(t.artist)).append("</div><div>Genres: ")
                .append(MangaReader.join(t.genres, ", ")).append("</div></div></div></div><div id=\"full_notes\">").append(esc(t.summary))
                .append("</div><div id=\"chapters\"><ul>");
        for (int c = t.chapterCount(); c >= 1; c--) {
            b.append("<li><a href=\"").append(base()).append('/').append(t.slug).append("/chapter/").append(c).append("\">").append(esc(t.name))
                    .append(' ').append(c).append("</a><span class=\"right_text\">").append(MangaReader.date(t, c)).append("</span></li>");
        }
        return MangaReader.html(b.append("</ul></div>"));
    }
}
