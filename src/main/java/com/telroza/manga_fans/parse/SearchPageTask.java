/*
 * Parses a listing page into MangaInfo results, each with three list info entries (author, type,
 * genre) and an absolute URL. On page index 0 it also sets the parser's total page count from the
 * last pager link. The first time the parser has no filters, it builds a genre FilterGroup from
 * the page's genre links, adds it, and publishes progress 1.
 */
package com.telroza.manga_fans.parse;

import android.util.SparseArray;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.FilterGroup;
import com.telroza.manga_fans.source.base.PopularListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.debug.CrashLogger;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SearchPageTask extends PopularListTask {
    public SearchPageTask(BaseScraper mangaScraper) {
        super(mangaScraper);
    }

    @Override
    protected ArrayList<MangaInfo> doLoad(String... params) {
        if (params[0] == null || params[0].length() == 0) {
            return null;
        }
        ArrayList<MangaInfo> searchResults = new ArrayList<>();

        String siteHTML = params[0];
        Document doc = Jsoup.parse(siteHTML);

        if (parser.getPageIndex() == 0) {

            Elements pager = doc.select("#sp>a");
            //如果是有数据的
            if (pager!=null&&pager.size()>0){
                // Removes lowercase letters, slashes and hyphens, then parses what is left as the
                // page count. For example, "/list/7" becomes "7", giving 7 pages. Digits from
                // different path segments join together, and any other leftover character makes
                // parsing fail.
                String page = pager.get(pager.size() - 1).attr("href") ;
                String regEx = "([a-z]+)|(/)|(-)"; //表示a到z字母，[]表示一个条件
                String pageNumber=page.replaceAll(regEx, "");
                try {
                    parser.setTotalPages(Integer.parseInt(pageNumber));
                }catch (Exception e){
                    CrashLogger.getInstance().logException(e);
                    parser.setTotalPages(1);
                }

            }else {
                parser.setTotalPages(1);
            }
        }



        Elements mangas = doc.select("#mangaresults > .mangaresultitem > .mangaresultinner");
        for (int i = 0;i<mangas.size();i++){
            // Unlike PagedSearchTask, the thumbnail URL is used as found, with no "-r"/"-l"
            // rewrite.
            String img = mangas.get(i).select(".imgsearchresults").attr("style").replace("background-image:url('", "").replace("')", "");
           String name = mangas.get(i).select(".result_info>.manga_name>div>h3>a").text();
            String url =  (mangas.get(i).select(".result_info>.manga_name>div>h3>a").attr("href"));

            String author =  mangas.get(i).select(".result_info>.manga_name >.author_name").text();
            String type =  mangas.get(i).select(".result_info>.manga_type").text();
            String genre =mangas.get(i).select(".result_info>.manga_genre").text();
            ArrayList<String> listInfo = new ArrayList<>();
            listInfo.add(author);
            listInfo.add(type);
            listInfo.add(genre);

            MangaInfo manga = new MangaInfo();
            manga.setName(name);
            manga.setThumpURL(img);
            manga.setListInfo(listInfo);
            manga.setMangaURL(parser.getMangaSource().getBaseURL()+url);
            searchResults.add(manga);
        }
        // The genre filter is built only while the parser has no filters, so it is added once per
        // parser.
        if (parser.getFilters().size() == 0) {
            //获取类型
            Elements genres = doc.select(".listeyan>ul>li>a");
            FilterGroup fg = new FilterGroup("Grenres", 2);
            for(int i = 0; i < genres.size(); i++) {
                SparseArray<String> mangaGenres = new SparseArray<String>();

                // Name, Value
                mangaGenres.put(0, genres.get(i).text());
                mangaGenres.put(1, genres.get(i).attr("href"));

                // Key 2 holds "1" for the first genre link and "0" for every other.
                mangaGenres.put(2, i==0? "1": "0");

                fg.getOptions().add(mangaGenres);
            }

            parser.addFilter(fg);
            // Progress is published only when the filter group has just been added.
            publishProgress(1);

        }


        return searchResults;
    }
}
