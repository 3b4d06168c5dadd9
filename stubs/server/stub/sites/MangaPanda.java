// Stand-in for the MangaPanda site (https://www.mangapanda.com): its pages in the markup the app's scraper reads, computed from the catalogue.
// The sister site of MangaReader, with the same title, chapter and search pages. Its list is /popular[/<genre>][/<offset>],
// 30 titles a page, with the genre links the scraper builds its filter from.
package stub.sites;

import java.util.List;

import stub.Catalogue;

public class MangaPanda extends MangaReader {
    @Override
    public String[] hosts() {
        return new String[]{"www.mangapanda.com"};
    }

    @Override
    public String base() {
        return "https://www.mangapanda.com";
    }

    @Override
    protected String page(Request r) {
        if (!r.path.equals("/popular") && !r.path.startsWith("/popular/")) return super.page(r);
        String[] parts = r.path.split("/");
        String genre = parts.length > 2 && !parts[2].matches("\\d+") ? parts[2] : null;
        int offset = parts[parts.length - 1].matches("\\d+") ? Integer.parseInt(parts[parts.length - 1]) : 0;
        List<Catalogue.Title> found = catalogue.find(null, genre, null, "views");
        String list = "/popular" + (genre == null ? "" : "/" + genre);
        StringBuilder b = new StringBuilder(pager(list + "/", offset, found.size())).append(items(Catalogue.page(found, offset / PAGE, PAGE)));
        b.append("<div class=\"listeyan\"><ul><li><a href=\"/popular\">All</a></li>");
        for (String g : Catalogue.GENRES) {
            b.append("<li><a href=\"/popular/").append(Catalogue.slugOf(g)).append("\">").append(g).append("</a></li>");
        }
        return html(b.append("</ul></div>"));
    }
}
