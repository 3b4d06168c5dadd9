// Stand-in for the MangaTown site (http://www.mangatown.com): its pages in the markup the app's scraper reads, computed from the catalogue.
package stub.sites;

import stub.Site;

public class MangaTown extends Site {
    @Override
    public String[] hosts() {
        return new String[]{"www.mangatown.com"};
    }

    @Override
    public String base() {
        return "http://www.mangatown.com";
    }

    @Override
    protected String page(Request r) {
        return null;
    }
}
