package com.telroza.manga_fans.task;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * This class extends {@link com.telroza.manga_fans.source.base.ChapterPagesTask}
 *
 * @see com.telroza.manga_fans.source.base.ChapterPagesTask
 */
public class ChapterPageListTask extends com.telroza.manga_fans.source.base.ChapterPagesTask {

    /**
     * @param parser link to the scraper from which the task should load data
     */
    public ChapterPageListTask(BaseScraper parser, MangaInfo mangaInfo, Chapter chapter) {
        super(parser, mangaInfo, chapter);
    }

    @Override
    protected ArrayList<MangaPage> doInBackground(String... urls) {
        return doLoad(urls);
    }

    /**
     * This method parses the list of pages from the source on position 0.
     *
     * @param urls 0 - html source of the chapter page.
     * @return list of pages of the chapter.
     */
    @Override
    protected ArrayList<MangaPage> doLoad(String... urls) {
        // Null, empty or missing html yields null instead of a page list.
        if (urls == null || urls.length == 0 || urls[0] == null)//if data is not valid
            return null;

        ArrayList<MangaPage> chapterPages = new ArrayList<>();
        Document document = Jsoup.parse(urls[0]); //creating document from source and getting list of page
        String firstPageImg;
        // Each option of the page select box is one page, and its value is a relative page path.
        Elements pageList = document.select("#pageMenu>option");//selecting options of the page selectbox

        for (int i = 0; i < pageList.size(); i++) {
            //getting url
            String url = parser.getMangaSource().getBaseURL() + pageList.get(i).attr("value");
            MangaPage chapterPage = new MangaPage();
            //set page url
            chapterPage.setPageURL(url);
            // Only the first page's image is present in this html. The other pages keep a null
            // image source until PageLoadTask fetches them.
            if (i == 0) {//get first page img
                firstPageImg = document.select("#imgholder>a>img").attr("src");
                //if we have first page assign it
                chapterPage.setImgSrc(firstPageImg);
            }
            // Page numbers are 0-based and follow the option order.
            chapterPage.setPageNumber(i);
            // Ties every page to the chapter given to the constructor.
            chapterPage.setChapter_id(chapter.getId());
            chapterPage.setWillCache(-1);
            chapterPages.add(chapterPage);
        }

        return chapterPages;
    }

}
