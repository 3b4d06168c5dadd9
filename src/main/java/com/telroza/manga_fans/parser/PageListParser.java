/*
 * Builds a chapter's page list from the HTML of its first page and reports it to the scraper's
 * info listener. doLoad reads the page count from the selector options and derives each page URL
 * from the first page's URL in params[1]. It fills in the image source only for page 1.
 * deliverPages picks the listener callback from the result and the refresh flag.
 */
package com.telroza.manga_fans.parser;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.base.PageListTask;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PageListParser extends PageListTask {
    private String pageUrlPrefix;

    public PageListParser(BaseScraper sourceParser, boolean refresh) {
        super(sourceParser, refresh);
    }

    @Override
    protected ArrayList<MangaPage> doLoad(String... params) {
        if (params[0] == null || params[0].length() == 0) return null;

        ArrayList<MangaPage> mangaPages = new ArrayList<>();

        Document doc = Jsoup.parse(params[0]);
        // Removes "1.html" from the first page URL, so ".../c001/1.html" gives ".../c001/".
        pageUrlPrefix=   params[1].replace("1.html","");
        Elements eles = doc.select("select>option");
        int pageCount = 1;
        int eleIndex = eles.size();
        // the last option that holds a number is the page count
        while (eleIndex >= 0) {
            try {
                pageCount = Integer.parseInt(eles.get(eleIndex).text());
                break;
            } catch (Exception e) {
            }
            eleIndex--;
        }

        for (int i = 1; i <= pageCount; i++) {
            String s="";
            // Page 1 keeps the bare prefix, and later pages get prefix + i + ".html", giving
            // ".../c001/" and then ".../c001/2.html".
            if (i>1){
              s= pageUrlPrefix+i+".html";
            }else {
                s=pageUrlPrefix;
            }
            MangaPage item = new MangaPage();
            System.out.println(s);
            item.setPageURL(s);
            if (i==1){
                // Only the parsed page's #image src is at hand, so pages after 1 leave imgSrc
                // unset.
                String src = doc.select("#image").attr("src");
                item.setImgSrc(src);
            }
            item.setPageNumber(i);
            mangaPages.add(item);
        }


        return mangaPages;
    }

    @Override
    protected void onCancelled() {
        if (parser.getInfoListener() != null) ;
        super.onCancelled();
    }

    @Override
    protected void deliverPages(ArrayList<MangaPage> source) {
        if (parser.getInfoListener() == null) return;
        // A null result, such as from empty HTML, becomes onError with an IOException; otherwise
        // refresh picks onPagesRefreshed over onPagesLoaded.
        if (source == null)
            parser.getInfoListener().onError(new IOException("Load Error"));
        else if (!refresh)
            parser.getInfoListener().onPagesLoaded(source);
        else parser.getInfoListener().onPagesRefreshed(source);
    }

}
