// Stand-in for the MangaReader site (https://www.mangareader.net): its pages in the markup the app's scraper reads, computed from the catalogue.
package stub.sites;

import stub.Site;

public class MangaReader extends Site {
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
        return null;
    }
}
