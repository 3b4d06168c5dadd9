// Stand-in for the FreeMangaTo site (https://freemanga.to): its pages in the markup the app's scraper reads, computed from the catalogue.
package stub.sites;

import stub.Site;

public class FreeMangaTo extends Site {
    @Override
    public String[] hosts() {
        return new String[]{"freemanga.to"};
    }

    @Override
    public String base() {
        return "https://freemanga.to";
    }

    @Override
    protected String page(Request r) {
        return null;
    }
}
