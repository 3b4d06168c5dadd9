// Stand-in for the ReadManga site (https://www.readmng.com): its pages in the markup the app's scraper reads, computed from the catalogue.
package stub.sites;

import stub.Site;

public class ReadManga extends Site {
    @Override
    public String[] hosts() {
        return new String[]{"www.readmng.com"};
    }

    @Override
    public String base() {
        return "https://www.readmng.com";
    }

    @Override
    protected String page(Request r) {
        return null;
    }
}
