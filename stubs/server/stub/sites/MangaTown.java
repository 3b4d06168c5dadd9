// Stand-in for the MangaTown site (http://www.mangatown.com): its pages in the markup the app's scraper reads, computed from the catalogue.
// The list is /directory/<demographic>-<genre>-<year>-<status>-<initial>-<type>/[<n>.htm][?rating.za|?last_chapter_time.za|?name.az]
// ("0" = any; genre i is Catalogue.GENRES[i-1], status 1 ongoing and 2 completed), 30 titles a page; search is /search.php?name=;
// a title is /manga/<slug>/, chapter n /manga/<slug>/c<nnn>/ and its page p /manga/<slug>/c<nnn>/<p>.html. Title and
// chapter links are protocol-relative and page options host/path, as the scraper puts "http:" or "http://" in front.
package stub.sites;

import java.util.ArrayList;
import java.util.List;

import stub.Catalogue;
import stub.Site;

public class MangaTown extends Site {
    static final int PAGE = 30;
    static final String HOST = "www.mangatown.com";

    @Override
    public String[] hosts() {
        return new String[]{HOST};
    }

    @Override
    public String base() {
        return "http://" + HOST;
    }

    @Override
    protected String page(Request r) {
        String[] parts = r.path.split("/");
        if (r.path.startsWith("/directory/") && parts.length > 2) {
            String[] f = parts[2].split("-");
            int genre = Integer.parseInt(f[1]), year = Integer.parseInt(f[2]), status = Integer.parseInt(f[3]);
            int page = parts.length > 3 ? Integer.parseInt(parts[3].replace(".htm", "")) : 1;
            String order = r.params.containsKey("rating.za") ? "rating" : r.params.containsKey("last_chapter_time.za") ? "latest"
                    : r.params.containsKey("name.az") ? "name" : "views";
            List<Catalogue.Title> found = catalogue.find(null, genre > 0 ? Catalogue.GENRES[genre - 1] : null,
                    status == 1 ? "Ongoing" : status == 2 ? "Completed" : null, order);
            for (Catalogue.Title t : new ArrayList<Catalogue.Title>(found)) {
                if (year > 0 && t.year != year) found.remove(t);
            }
            int pages = Catalogue.pages(found, PAGE);
            StringBuilder b = new StringBuilder("<section><article><ul class=\"manga_pic_list\">");
            for (Catalogue.Title t : Catalogue.page(found, page - 1, PAGE)) b.append(item(t, true));
            b.append("</ul><div class=\"next-page\">");
            for (int i = 1; pages > 1 && i <= pages; i++) {
                b.append("<a href=\"/directory/").append(parts[2]).append('/').append(i > 1 ? i + ".htm" : "").append("\">").append(i).append("</a>");
            }
            if (pages > 1) b.append("<a href=\"/directory/").append(parts[2]).append('/').append(Math.min(page + 1, pages)).append(".htm\">&gt;</a>");
            b.append("</div></article><aside>");
            String[] genres = new String[Catalogue.GENRES.length], statuses = {"Ongoing", "Completed"}, years = new String[20];
            for (int i = 0; i < genres.length; i++) genres[i] = Catalogue.GENRES[i];
            for (int i = 0; i < years.length; i++) years[i] = "" + (2000 + i);
            b.append(filter("Genres", genres, 1)).append(filter("Status", statuses, 3)).append(filter("Year of Released", years, 2));
            return MangaReader.html(b.append("</aside></section>"));
        }
        if (r.path.equals("/search.php")) {
            List<Catalogue.Title> found = catalogue.find(r.param("name", ""), null, null, "views");
            StringBuilder b = new StringBuilder("<section><article><div><div class=\"manga_text_content search_result\"><ul>");
            for (Catalogue.Title t : Catalogue.page(found, r.intParam("page", 1) - 1, PAGE)) b.append(item(t, false));
            return MangaReader.html(b.append("</ul></div></div></article></section>"));
        }
        Catalogue.Title t = parts.length > 2 && parts[1].equals("manga") ? catalogue.bySlug(parts[2]) : null;
        if (t == null) return null;
        if (parts.length == 3) return detail(t);
        int c = Integer.parseInt(parts[3].substring(1)), p = parts.length > 4 ? Integer.parseInt(parts[4].replace(".html", "")) : 1;
        if (c < 1 || c > t.chapterCount() || p < 1 || p > t.pageCount(c)) return null;
        String chapter = HOST + "/manga/" + t.slug + String.format("/c%03d/", c);
        StringBuilder b = new StringBuilder("<section><div><div class=\"go_page clearfix\"><div class=\"page_select\"><select>");
        for (int i = 1; i <= t.pageCount(c); i++) {
            b.append("<option value=\"").append(chapter).append(i > 1 ? i + ".html" : "").append('"').append(i == p ? " selected" : "").append('>')
                    .append(i).append("</option>");
        }
        return MangaReader.html(b.append("<option value=\"\">Featured</option></select></div></div></div><div id=\"viewer\"><a href=\"//")
                .append(chapter).append(p + 1).append(".html\"><img src=\"").append(image(t, c, p)).append("\"></a></div></section>"));
    }

    /** One aside block of filter links; each value sits at position `at` of the directory path. */
    static String filter(String title, String[] labels, int at) {
        StringBuilder b = new StringBuilder("<div class=\"aside_content\"><div class=\"two_title\">").append(title)
                .append("</div><ul><li><a href=\"/directory/0-0-0-0-0-0/\">All</a></li>");
        for (int i = 0; i < labels.length; i++) {
            String[] path = {"0", "0", "0", "0", "0", "0"};
            path[at] = at == 2 ? labels[i] : "" + (i + 1);
            b.append("<li><a href=\"/directory/").append(String.join("-", path)).append("/\">").append(labels[i]).append("</a></li>");
        }
        return b.append("</ul></div>").toString();
    }

    String item(Catalogue.Title t, boolean list) {
        String href = "//" + HOST + "/manga/" + t.slug + "/";
        StringBuilder b = new StringBuilder("<li><a class=\"manga_cover\" href=\"").append(href).append("\"><img src=\"").append(cover(t))
                .append("\"></a><p class=\"title\"><a href=\"").append(href).append("\">").append(esc(t.name)).append("</a></p><p class=\"score\">")
                .append(t.rating).append("</p><p class=\"keyWord\">").append(MangaReader.join(t.genres, ", ")).append("</p>");
        if (list) b.append("<p>").append(esc(t.author)).append("</p><p>").append(t.status).append("</p><p>").append(t.year).append("</p><p>Ch.")
                .append(t.chapterCount()).append("</p>");
        return b.append("</li>").toString();
    }

    String detail(Catalogue.Title t) {
        StringBuilder b = new StringBuilder("<section><article><div><div><h1 class=\"title-top\">").append(esc(t.name))
                .append("</h1><div class=\"detail_info clearfix\"><img src=\"").append(cover(t)).append("\"><ul><li>Rank: ").append(t.index + 1)
                .append("</li><li>Views: ").append(t.views).append("</li><li>Alternative Name: ").append(esc(t.altName)).append("</li><li>Released: ")
                .append(t.year).append("</li><li>Genre(s): ").append(MangaReader.join(t.genres, ", ")).append("</li><li>Author(s): ")
                .append(esc(t.author)).append("</li><li>Artist(s): ").append(esc(t.artist)).append("</li><li>Status(s): ").append(t.status)
                .append("</li></ul><div id=\"rate\"><span>").append(t.rating).append("</span></div><span id=\"show\">").append(esc(t.summary))
                .append("</span></div><div class=\"chapter_content\"><ul class=\"chapter_list\">");
        for (int c = t.chapterCount(); c >= 1; c--) {
            b.append("<li><a href=\"//").append(HOST).append("/manga/").append(t.slug).append(String.format("/c%03d/", c)).append("\">").append(esc(t.name))
                    .append(' ').append(c).append("</a><span>Chapter ").append(c).append("</span><span class=\"time\">").append(MangaReader.date(t, c))
                    .append("</span></li>");
        }
        return MangaReader.html(b.append("</ul></div></div></div></article></section>"));
    }
}
