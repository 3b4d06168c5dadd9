/*
 * Parses one page of search result HTML into MangaInfo entries, each with a larger-size thumbnail
 * and a three-item info list. Only while the scraper's page index is 0 does it also work out the
 * total number of result pages from the pagination links and store it on the scraper. A null or
 * empty source gives null. The entries are put into the inherited results field and that list is
 * returned.
 */
package com.telroza.manga_fans.task;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MangaSearchPageTask extends com.telroza.manga_fans.source.base.MangaListTask {

    public MangaSearchPageTask(BaseScraper parser) {
        super(parser);
    }

    @Override
    protected ArrayList<MangaInfo> doInBackground(String... urls) {
        return doLoad(urls);
    }

    @Override
    protected ArrayList<MangaInfo> doLoad(String... urls) {
        if (urls[0] == null || urls[0].length() == 0) {
            return null;
        }

        Document document = Jsoup.parse(urls[0]);
        if (parser.getPageIndex() == 0) {
            Elements pages = document.select("#sp>a");
            // Zero or one pagination link means there is one page of results.
            if (pages.size() <= 1) {
                parser.setTotalPages(1);
            } else {
                pages.get(pages.size() - 1).text();
                // With three links or fewer, the offset is read from the second-to-last link;
                // otherwise it is read from the last one.
                if (pages.size() <= 3) {
                    // The text after "p=" is the last page's item offset: divided by the page size
                    // plus one, "...&p=90" with size 30 gives 4 pages. Text that is not a number
                    // throws NumberFormatException.
                    String allPagesRef = pages.get(pages.size() - 1 - 1).attr("href").replaceAll("/search.*p=", "");
                    parser.setTotalPages((new Integer(allPagesRef)) / parser.getPageSize() + 1);
                } else {
                    String allPagesRef = pages.get(pages.size() - 1).attr("href").replaceAll("/search.*p=", "");
                    parser.setTotalPages((new Integer(allPagesRef)) / parser.getPageSize() + 1);

                }
            }
        }

        Elements mangaElements = document.select(".mangaresultinner");
        results = new ArrayList<MangaInfo>();

        for (int i = 0; i < mangaElements.size(); i++) {
            // The thumbnail URL is taken from the inline style by stripping the background-image
            // wrapper around it.
            String thumb = mangaElements.get(i).select(".imgsearchresults").attr("style").replace("background-image:url('", "").replace("')", "");
            String mangaName = mangaElements.get(i).select(".result_info>.manga_name>div>h3>a").text();
            String mangaRef = mangaElements.get(i).select(".result_info>.manga_name>div>h3>a").attr("href");
            String chapCount = mangaElements.get(i).select(".result_info>.chapter_count").text();
            String type = mangaElements.get(i).select(".result_info>.manga_type").text();
            String genres = mangaElements.get(i).select(".result_info>.manga_genre").text();

            // The result link is relative, so the source's base URL is prefixed.
            MangaInfo info = new MangaInfo(parser.getMangaSource().getBaseURL() + mangaRef, mangaName);
            info.setMangaSource(parser.getMangaSource());

            // The unescaped dot matches any character, and the first match is rewritten with "-l"
            // in place of "-r". For example, "x-r0.jpg" becomes "x-l0.jpg". With no match, replace
            // stays empty, but replaceAll then finds nothing and leaves the thumbnail unchanged.
            Pattern pattern = Pattern.compile("-r\\d.jpg");
            Matcher matcher = pattern.matcher(thumb);

            String replace = "";
            if (matcher.find()) {
                replace = matcher.group().replaceAll("-r", "-l");
            }
            thumb = thumb.replaceAll("-r\\d.jpg", replace);
            info.setThumpURL(thumb);
            // The info list always holds chapter count, type and genres, in that order.
            info.setListInfo(new ArrayList<String>());
            info.getListInfo().add(chapCount);
            info.getListInfo().add(type);
            info.getListInfo().add(genres);
            results.add(info);
        }
        return results;
    }


}
