// Stand-in for the GoodManga site (http://www.goodmanga.net): its pages in the markup the app's scraper reads, computed from the catalogue.
package stub.sites;

import stub.Site;

public class GoodManga extends Site {
    @Override
    public String[] hosts() {
        return new String[]{"www.goodmanga.net"};
    }

    @Override
    public String base() {
        return "http://www.goodmanga.net";
    }

    @Override
    protected String page(Request r) {
        return null;
    }
}
