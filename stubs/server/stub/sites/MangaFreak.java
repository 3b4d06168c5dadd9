// Stand-in for the MangaFreak site (http://mangafreak.net): its pages in the markup the app's scraper reads, computed from the catalogue.
package stub.sites;

import stub.Site;

public class MangaFreak extends Site {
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
        return null;
    }
}
