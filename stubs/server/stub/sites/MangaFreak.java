// Stand-in for the MangaFreak site (http://mangafreak.net): its pages in the markup the app's scraper reads, computed from the catalogue.
// Its scraper reads the MangaPanda markup: the list is the home page (page 1) and /Genre/All/<n>, 30 titles a page;
// search, titles and chapters are MangaPanda's.
package stub.sites;

import java.util.List;

import stub.Catalogue;

public class MangaFreak extends MangaPanda {
    @Override
    public String[] hosts() {
        return new String[]{"mangafreak.net"};
    }

    @Override
    public String base() {
        return "http://mangafreak.net";
    }

    @Override
    protected String page(Request r) {
        String[] parts = r.path.split("/");
        boolean genreList = r.path.startsWith("/Genre/") && parts.length == 4 && parts[3].matches("\\d+");
        if (!r.path.equals("/") && !r.path.isEmpty() && !genreList) return super.page(r);
        String genre = genreList && !parts[2].equals("All") ? parts[2] : null;
        List<Catalogue.Title> found = catalogue.find(null, genre, null, "views");
        return html(items(Catalogue.page(found, genreList ? Integer.parseInt(parts[3]) - 1 : 0, PAGE)));
    }
}
