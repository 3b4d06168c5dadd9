/*
 * Parses a search results page into MangaInfo entries and stores them in the inherited results
 * field. On the first page (page index 0) it also reads the pager links to set the total page
 * count. For each result it takes the thumbnail from the inline style, replaces a "-r<digit>.jpg"
 * ending with "-l<digit>.jpg", and builds an absolute manga URL. It fills four list info entries
 * per result.
 */
package com.telroza.manga_fans.parse;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.base.MangaListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PagedSearchTask extends MangaListTask {
    public PagedSearchTask(BaseScraper mangaScraper) {
        super(mangaScraper);
    }

    @Override
    protected ArrayList<MangaInfo> doLoad(String... params) {
        if (params[0] == null || params[0].length() == 0) {
            return null;
        }
        String html = params[0];

         Document doc = Jsoup.parse(html);
        //只有在第一次的时候获取，获取页数
        if (parser.getPageIndex() == 0){
            Elements pager = doc.select("#sp>a");
            //如果只有下一轮的按钮，那应该是只有一页
            if (pager.size() <= 1){
                parser.setTotalPages(1);
            }else {
                String lastPageIndex = pager.get(pager.size() - 1).text();
                //如果就一个下一页按钮加上一页按钮
                if (pager.size() <=3){
                    lastPageIndex = pager.get(pager.size() - 1 - 1).attr("href");
                    // The greedy pattern removes everything up to the last "p=". The remainder
                    // must be all digits for new Integer to parse. It is the last page's item
                    // offset, so the page count is offset / page size + 1, e.g. 90 / 30 + 1 = 4.
                    String total = lastPageIndex.replaceAll("/search.*p=","");
                    // A non-numeric remainder makes new Integer throw NumberFormatException, which
                    // is not caught here.
                    parser.setTotalPages(new Integer(total) / parser.getPageSize() + 1);
                    //否则就是解析最后一个地址
                }else {
                    lastPageIndex = pager.get(pager.size() - 1).attr("href");
                    String total = lastPageIndex.replaceAll("/search.*p=","");
                    parser.setTotalPages(new Integer(total) / parser.getPageSize() + 1);
                }

            }
        }
        Elements lists = doc.select(".mangaresultinner");//所有标签
        // results is reassigned on every call, so each page's list replaces the previous one
        // rather than adding to it.
        results = new ArrayList<>();
        for (int mangaIndex = 0;mangaIndex<lists.size();mangaIndex++){

            // Strips the CSS wrapper from the style attribute: "background-image:url('a.jpg')"
            // becomes "a.jpg".
            String img = lists.get(mangaIndex).select(".imgsearchresults").attr("style").replace("background-image:url('", "").replace("')", "");
            String name = lists.get(mangaIndex).select(".result_info>.manga_name>div>h3>a").text();
            String subUrl =  (lists.get(mangaIndex).select(".result_info>.manga_name>div>h3>a").attr("href"));
            String chapter_count =   (lists.get(mangaIndex).select(".result_info>.chapter_count").text());
            String type =    (lists.get(mangaIndex).select(".result_info>.manga_type").text());
            String genre =    (lists.get(mangaIndex).select(".result_info>.manga_genre").text());

            // Each entry gets an absolute URL and a reference to the same manga source as the
            // parser.
            MangaInfo manga = new MangaInfo(parser.getMangaSource().getBaseURL()+subUrl,name);
            manga.setMangaSource(parser.getMangaSource());

            String leftSuffix = "";
            // In the pattern "." matches any character. For "cover-r1.jpg", find() matches
            // "-r1.jpg", leftSuffix becomes "-l1.jpg", and the thumbnail is "cover-l1.jpg". With
            // no match, leftSuffix stays "" and replaceAll leaves the URL unchanged.
            Matcher matcher = Pattern.compile("-r\\d.jpg").matcher(img);

            //如果是左右页的，改成常规的图片
            if (matcher.find()) {
                leftSuffix = matcher.group().replaceAll("-r","-l");
            }
            //图片路径
            String thumbURL = img.replaceAll("-r\\d.jpg",leftSuffix);

            manga.setThumpURL(thumbURL);
            manga.setListInfo(new ArrayList<String>());
            // List info holds four entries here: chapter count, type, genre, and an empty string.
            manga.getListInfo().add(chapter_count);
            manga.getListInfo().add(type);
            manga.getListInfo().add(genre);
            manga.getListInfo().add("");
            results.add(manga);


        }

        return results;
    }
}
