// Stand-in for the MangaHub site (https://mangahub.io): its pages in the markup the app's scraper reads, computed from the catalogue.
package stub.sites;

import stub.Site;

public class MangaHub extends Site {
    @Override
    public String[] hosts() {
        return new String[]{"mangahub.io", "api.mangahub.io"};
    }

    @Override
    public String base() {
        return "https://mangahub.io";
    }

    @Override
    protected String page(Request r) {
        return null;
    }
}
