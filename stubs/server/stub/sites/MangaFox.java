// Stand-in for the MangaFox site (http://fanfox.net): its pages in the markup the app's scraper reads, computed from the catalogue.
package stub.sites;

import stub.Site;

public class MangaFox extends Site {
    @Override
    public String[] hosts() {
        return new String[]{"fanfox.net", "m.fanfox.net"};
    }

    @Override
    public String base() {
        return "http://fanfox.net";
    }

    @Override
    protected String page(Request r) {
        return null;
    }
}
