// Stand-in for the FunManga site (http://www.funmanga.com): its pages in the markup the app's scraper reads, computed from the catalogue.
package stub.sites;

import stub.Site;

public class FunManga extends Site {
    @Override
    public String[] hosts() {
        return new String[]{"www.funmanga.com"};
    }

    @Override
    public String base() {
        return "http://www.funmanga.com";
    }

    @Override
    protected String page(Request r) {
        return null;
    }
}
