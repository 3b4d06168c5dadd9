// Stand-in for the FreeMangaTo site (https://freemanga.to): its pages in the markup the app's scraper reads, computed from the catalogue.
package stub.sites;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import stub.Catalogue;
import stub.Site;

public class FreeMangaTo extends Site {
    private static final int PAGE_SIZE = 18;
    /** The site's search category ids of Catalogue.GENRES, in that order. */
    private static final List<String> CATEGORY_IDS = Arrays.asList("58", "35", "52", "37", "38", "40", "28", "29");

    @Override
    public String[] hosts() {
        return new String[]{"freemanga.to"};
    }

    @Override
    public String base() {
        return "https://freemanga.to";
    }

    /**
     * Lists /directory[/], /hot, /completed, /latest, /genre/<slug> with ?sort= and p=; /search?q=&category[]=&p=;
     * /manga/<slug>; /manga/<slug>/<n>.
     */
    @Override
    protected String page(Request r) {
        String[] parts = r.path.split("/");
        if (parts.length < 2) return null;
        if (parts[1].equals("search")) return search(r);
        if (parts[1].matches("directory|hot|completed|latest") || parts.length == 3 && parts[1].equals("genre")) return list(r, parts);
        Catalogue.Title t = parts.length > 2 && parts[1].equals("manga") ? catalogue.bySlug(parts[2]) : null;
        if (t == null) return null;
        if (parts.length == 3) return detail(t);
        int n = parts.length == 4 && parts[3].matches("\\d+") ? Integer.parseInt(parts[3]) : 0;
        return n >= 1 && n <= t.chapterCount() ? chapter(t, n) : null;
    }

    /** Sort views, latest or a-z; hot is the titles rated 4 or more, latest always lists the newest first. */
    private String list(Request r, String[] parts) {
        String sort = r.param("sort", "views");
        List<Catalogue.Title> found = catalogue.find(null, parts[1].equals("genre") ? parts[2] : null,
                parts[1].equals("completed") ? "Completed" : null,
                parts[1].equals("latest") || sort.equals("latest") ? "latest" : sort.equals("a-z") ? "name" : "views");
        if (parts[1].equals("hot")) {
            for (Iterator<Catalogue.Title> i = found.iterator(); i.hasNext(); ) {
                if (i.next().rating < 4) i.remove();
            }
        }
        StringBuilder html = new StringBuilder("<html><body><div class=\"main-content\"><div class=\"content-latest\"><div><div>")
                .append("<div class=\"col-sm-8 col-xs-4\"><div></div><div></div><div><div class=\"letter-movies-lits\"><table><tbody>");
        for (Catalogue.Title t : Catalogue.page(found, r.intParam("p", 1) - 1, PAGE_SIZE)) {
            String url = base() + "/manga/" + t.slug;
            html.append("<tr class=\"mlnew\"><td class=\"mlnh-thumb\"><a href=\"").append(url).append("\"><img data-src=\"").append(cover(t))
                    .append("\"></a></td><td class=\"mlnh-2\"><h2><a href=\"").append(url).append("\">").append(esc(t.name))
                    .append("</a></h2></td><td class=\"mlnh-5\">").append(String.join(", ", t.genres)).append("</td><td class=\"mlnh-6\">")
                    .append(t.views).append("</td></tr>");
        }
        html.append("</tbody></table></div></div><div><nav><ul>");
        for (int p = 1; p <= Catalogue.pages(found, PAGE_SIZE); p++) {
            html.append("<li><a data-ci-pagination-page=\"").append(p).append("\" href=\"#\">").append(p).append("</a></li>");
        }
        html.append("</ul></nav></div></div></div></div></div></div><div id=\"genre-manga\"><div><ul>");
        for (String g : Catalogue.GENRES) {
            html.append("<li><a href=\"").append(base()).append("/genre/").append(Catalogue.slugOf(g)).append("\">").append(g).append("</a></li>");
        }
        return html.append("</ul></div></div></body></html>").toString();
    }

    private String search(Request r) {
        int category = CATEGORY_IDS.indexOf(r.param("category[]", ""));
        List<Catalogue.Title> found = catalogue.find(r.param("q", ""),
                r.params.containsKey("category[]") ? category < 0 ? "none" : Catalogue.GENRES[category] : null, null, null);
        StringBuilder html = new StringBuilder("<html><body>");
        for (Catalogue.Title t : Catalogue.page(found, r.intParam("p", 1) - 1, PAGE_SIZE)) {
            html.append("<div class=\"media\"><div class=\"media-left\"><a href=\"").append(base()).append("/manga/").append(t.slug)
                    .append("\"><img data-src=\"").append(cover(t)).append("\"></a></div><div class=\"media-body\"><h4>").append(esc(t.name))
                    .append("</h4></div></div>");
        }
        int pages = Catalogue.pages(found, PAGE_SIZE);
        if (pages > 1) {
            html.append("<ul class=\"pagination pull-right\">");
            for (int p = 1; p <= pages; p++) {
                html.append("<li><a data-ci-pagination-page=\"").append(p).append("\" href=\"#\">").append(p).append("</a></li>");
            }
            html.append("</ul>");
        }
        return html.append("</body></html>").toString();
    }

    private String detail(Catalogue.Title t) {
        StringBuilder html = new StringBuilder("<html><body><div class=\"main-content\">");
        for (int i = 0; i < 8; i++) html.append("<div></div>");
        html.append("<div><div class=\"container\"><div><div class=\"col-md-12 col-sm-12\"><div class=\"media latest-manga info-page\">")
                .append("<div class=\"media-left cover-manga infopage\"><a href=\"#\"><img src=\"").append(cover(t)).append("\"></a></div>")
                .append("<div class=\"media-body main-page infopage\"><div class=\"media-body\"><div><h1><span>Manga</span><span>")
                .append(esc(t.name)).append("</span></h1><div></div>");
        for (String field : new String[]{"Manga", t.altName, String.join(", ", t.genres), t.author, t.artist, String.valueOf(t.year)}) {
            html.append("<div><span class=\"summary-content\">").append(esc(field)).append("</span></div>");
        }
        html.append("<div class=\"content-summary\">").append(esc(t.summary))
                .append("</div></div></div></div></div></div></div></div></div></div><div id=\"chapter\"><table><tbody>");
        for (int n = t.chapterCount(); n >= 1; n--) {
            html.append("<tr><td class=\"readIcon\"><a href=\"").append(base()).append("/manga/").append(t.slug).append("/").append(n)
                    .append("\">Chapter ").append(n).append("</a></td><td class=\"timeago\">")
                    .append(String.format(Locale.ROOT, "%d days ago", 2 * (t.chapterCount() - n) + 1)).append("</td></tr>");
        }
        return html.append("</tbody></table></div></body></html>").toString();
    }

    /** The page images in the script object the app reads from the head. */
    private String chapter(Catalogue.Title t, int n) {
        StringBuilder html = new StringBuilder("<html><head><script>var chapter = {id: ").append(t.index * 1000 + n).append(", image: [");
        for (int p = 1; p <= t.pageCount(n); p++) html.append(p > 1 ? "," : "").append("'").append(image(t, n, p)).append("'");
        return html.append("],};</script></head><body></body></html>").toString();
    }
}
