// Stand-in for the MangaBB site (http://www.mangabb.co): its pages in the markup the app's scraper reads, computed from the catalogue.
package stub.sites;

import stub.Site;

public class MangaBB extends Site {
    @Override
    public String[] hosts() {
        return new String[]{"www.mangabb.co"};
    }

    @Override
    public String base() {
        return "http://www.mangabb.co";
    }

    @Override
    protected String page(Request r) {
        return null;
    }
}
