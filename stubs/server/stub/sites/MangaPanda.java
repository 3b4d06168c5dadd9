// Stand-in for the MangaPanda site (https://www.mangapanda.com): its pages in the markup the app's scraper reads, computed from the catalogue.
package stub.sites;

import stub.Site;

public class MangaPanda extends Site {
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
        return null;
    }
}
