// Stand-in for the MangaNelo site (https://manganelo.com): its pages in the markup the app's scraper reads, computed from the catalogue.
package stub.sites;

import stub.Site;

public class MangaNelo extends Site {
    @Override
    public String[] hosts() {
        return new String[]{"manganelo.com"};
    }

    @Override
    public String base() {
        return "https://manganelo.com";
    }

    @Override
    protected String page(Request r) {
        return null;
    }
}
