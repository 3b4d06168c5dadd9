// Stand-in for the MangaReader site (https://www.mangareader.net): its pages in the markup the app's scraper reads, computed from the catalogue.
// Lists and searches are /search/?w=&rd=&status=&order=&genre=&p=<offset>, 30 titles a page; a title is /<slug>,
// chapter n is /<slug>/<n>, its page p is /<slug>/<n>/<p>; /alphabetical lists every title.
package stub.sites;

import java.util.ArrayList;
import java.util.List;

import stub.Catalogue;
import stub.Site;

public class MangaReader extends Site {
    /** The site's genre order: digit i of the genre parameter stands for GENRES[i]. */
    static final String[] GENRES = {"Action", "Adventure", "Comedy", "Demons", "Drama", "Ecchi", "Fantasy", "Gender Bender",
            "Harem", "Historical", "Horror", "Josei", "Magic", "Martial Arts", "Mature", "Mecha", "Military", "Mystery",
            "One Shot", "Psychological", "Romance", "School Life", "Sci-Fi", "Seinen", "Shoujo", "Shoujoai", "Shounen",
            "Shounenai", "Slice of Life", "Smut", "Sports", "Super Power", "Supernatural", "Tragedy", "Vampire", "Yaoi", "Yuri"};
    static final int PAGE = 30;

    @Override
    public String[] hosts() {
        return new String[]{"www.mangareader.net"};
    }

    @Override
    public String base() {
        return "https://www.mangareader.net";
    }

    @Override
    protected String page(Request r) {
        String[] parts = r.path.split("/");
        if (r.path.startsWith("/search")) return search(r);
        if (r.path.equals("/alphabetical")) {
            StringBuilder b = new StringBuilder("<div class=\"series_col\"><div class=\"series_alpha\"><ul>");
            for (Catalogue.Title t : catalogue.find(null, null, null, "name")) {
                b.append("<li><a href=\"").append(base()).append('/').append(t.slug).append("\">").append(esc(t.name)).append("</a></li>");
            }
            return html(b.append("</ul></div></div>"));
        }
        Catalogue.Title t = parts.length > 1 ? catalogue.bySlug(parts[1]) : null;
        if (t == null) return null;
        if (parts.length == 2) return detail(t);
        int c = Integer.parseInt(parts[2]), p = parts.length > 3 ? Integer.parseInt(parts[3]) : 1;
        return c >= 1 && c <= t.chapterCount() && p >= 1 && p <= t.pageCount(c) ? chapter(t, c, p) : null;
    }

    /** The search form: words, status (1 ongoing, 2 completed), order (1 by name) and one digit per genre. */
    String search(Request r) {
        String status = r.param("status", "");
        List<Catalogue.Title> found = catalogue.find(r.param("w", ""), null,
                status.equals("1") ? "Ongoing" : status.equals("2") ? "Completed" : null, r.param("order", "").equals("1") ? "name" : "views");
        String genre = r.param("genre", "");
        for (int i = 0; i < genre.length() && i < GENRES.length; i++) {
            if (genre.charAt(i) != '1') continue;
            for (Catalogue.Title t : new ArrayList<Catalogue.Title>(found)) {
                if (!t.hasGenre(GENRES[i])) found.remove(t);
            }
        }
        int offset = r.intParam("p", 0);
        String href = "/search/?w=" + r.param("w", "") + "&rd=" + r.param("rd", "") + "&status=" + status + "&order="
                + r.param("order", "") + "&genre=" + genre + "&p=";
        return html(new StringBuilder(pager(href, offset, found.size())).append(items(Catalogue.page(found, offset / PAGE, PAGE))));
    }

    /** Links to the other pages, then next and last, as offsets: the scraper reads the page count from them. */
    static String pager(String href, int offset, int total) {
        int pages = Math.max(1, (total + PAGE - 1) / PAGE), current = offset / PAGE;
        StringBuilder b = new StringBuilder("<div id=\"sp\">");
        for (int i = 0; pages > 1 && i < pages; i++) {
            b.append(i == current ? "<strong>" + (i + 1) + "</strong>" : "<a href=\"" + esc(href + i * PAGE) + "\">" + (i + 1) + "</a>");
        }
        if (current < pages - 1) {
            b.append("<a href=\"").append(esc(href + (current + 1) * PAGE)).append("\">&gt;</a>");
            b.append("<a href=\"").append(esc(href + (pages - 1) * PAGE)).append("\">&raquo;</a>");
        }
        return b.append("</div>").toString();
    }

    String items(List<Catalogue.Title> titles) {
        StringBuilder b = new StringBuilder("<div id=\"mangaresults\">");
        for (Catalogue.Title t : titles) {
            b.append("<div class=\"mangaresultitem\"><div class=\"mangaresultinner\"><div class=\"imgsearchresults\" style=\"background-image:url('")
                    .append(cover(t)).append("')\"></div><div class=\"result_info\"><div class=\"manga_name\"><div><h3><a href=\"/")
                    .append(t.slug).append("\">").append(esc(t.name)).append("</a></h3></div><div class=\"author_name\">").append(esc(t.author))
                    .append("</div></div><div class=\"chapter_count\">").append(t.chapterCount()).append(" Chapters</div><div class=\"manga_type\">")
                    .append("Manga (Read from right to left.)</div><div class=\"manga_genre\">").append(join(t.genres, ", ")).append("</div></div></div></div>");
        }
        return b.append("</div>").toString();
    }

    String detail(Catalogue.Title t) {
        StringBuilder b = new StringBuilder("<div id=\"mangaimg\"><img src=\"").append(cover(t)).append("\" alt=\"").append(esc(t.name))
                .append("\"></div><div id=\"mangaproperties\"><h1>").append(esc(t.name)).append("</h1><table>");
        String[][] rows = {{"Name:", esc(t.name)}, {"Alternate Name:", esc(t.altName)}, {"Year of Release:", "" + t.year},
                {"Status:", t.status}, {"Author:", esc(t.author)}, {"Artist:", esc(t.artist)}, {"Reading Direction:", "Right to Left"},
                {"Genre:", "<a>" + join(t.genres, "</a><a>") + "</a>"}};
        for (String[] row : rows) b.append("<tr><td>").append(row[0]).append("</td><td>").append(row[1]).append("</td></tr>");
        b.append("</table></div><div id=\"readmangasum\"><p>").append(esc(t.summary)).append("</p></div>")
                .append("<div id=\"chapterlist\"><table id=\"listing\"><tr><th>Chapter Name</th><th>Date Added</th></tr>");
        for (int c = 1; c <= t.chapterCount(); c++) {
            b.append("<tr><td><a href=\"/").append(t.slug).append('/').append(c).append("\">").append(esc(t.name)).append(' ').append(c)
                    .append("</a> : Chapter ").append(c).append("</td><td>").append(date(t, c)).append("</td></tr>");
        }
        return html(b.append("</table></div>"));
    }

    String chapter(Catalogue.Title t, int c, int p) {
        StringBuilder b = new StringBuilder("<select id=\"pageMenu\">");
        for (int i = 1; i <= t.pageCount(c); i++) {
            b.append("<option value=\"/").append(t.slug).append('/').append(c).append(i > 1 ? "/" + i : "").append('"')
                    .append(i == p ? " selected" : "").append('>').append(i).append("</option>");
        }
        return html(b.append("</select><div id=\"imgholder\"><a href=\"/").append(t.slug).append('/').append(c).append('/').append(p + 1)
                .append("\"><img id=\"img\" src=\"").append(image(t, c, p)).append("\"></a></div>"));
    }

    /**
     * Dates are made up from the catalogue rather than taken from real release dates as on the
     * live site. The month is 1 + c mod 12, the day is 1 + (index + c) mod 28, and the year is the
     * title's year plus c / 12. For example, chapter 13 of a title with index 2 from 2005 shows
     * 02/16/2006.
     */
    static String date(Catalogue.Title t, int c) {
        return String.format("%02d/%02d/%d", 1 + c % 12, 1 + (t.index + c) % 28, t.year + c / 12);
    }

    static String join(String[] parts, String separator) {
        StringBuilder b = new StringBuilder();
        for (String s : parts) b.append(b.length() > 0 ? separator : "").append(esc(s));
        return b.toString();
    }

    static String html(CharSequence body) {
        return "<!DOCTYPE html><html><head><title>Manga</title></head><body>" + body + "</body></html>";
    }
}
