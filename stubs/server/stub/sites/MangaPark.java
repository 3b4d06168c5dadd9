// Stand-in for the MangaPark site (https://mangapark.me): its pages in the markup the app's scraper reads, computed from the catalogue.
package stub.sites;

import stub.Site;

public class MangaPark extends Site {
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
        return null;
    }
}
