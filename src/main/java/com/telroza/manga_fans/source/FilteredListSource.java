/*
 * Builds request URLs for a site's filtered listing, its keyword search and its chapters, and
 * sends each fetched body to a parser chosen by an integer type code. applyFilters copies the
 * selected Sort By and Genre options into fields, which later newPageRequest calls put into the
 * listing URL. It also builds the string handed to setFilterParams. Chapter data and chapter pages
 * come from PageLoader's GraphQL queries, which report back through onUrlsLoaded and
 * onPagesLoaded.
 */
package com.telroza.manga_fans.source;

import android.net.Uri;
import android.util.SparseArray;

import com.telroza.manga_fans.source.list.ChapterPagesLoader;
import com.telroza.manga_fans.source.list.FilteredListLoader;
import com.telroza.manga_fans.source.list.FilteredPageLoader;
import com.telroza.manga_fans.source.list.MangaListLoader;
import com.telroza.manga_fans.source.list.MangaSearchLoader;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.xutils.common.Callback;

public class FilteredListSource extends BaseScraper  {

    protected int page = 0;
    protected int limit = 699;

    /**
     * Starts as POPULAR, so the order stays the default until a Sort By option is selected.
     */
    private String sortBy = "POPULAR";
    /**
     * Null until applyFilters finds a selected Genre option. The value is appended after "&"
     * unchanged, so it must be a whole key=value pair like the default genre=all.
     */
    private String genre;

    public FilteredListSource() {

        this.hasMore=true;
        this.pageSelector="#imgholder>a>img";
    }

    @Override
    public PageLoader newPageRequest(int type, int page) {
        this.page=page;
        PageLoader loader=new PageLoader();
        // Type 0, and any type other than 3, returns an empty loader with no URL and no listener.
        switch (type){
        case 0:
            break;
        case 3:
            // Site pages count from 1, and only requestPage 1 uses the plain /search URL; page 2,
            // for example, gives requestPage 3 and the path /search/page/3.
            int requestPage=page+1;
            String url= mangaSource.getBaseURL()+"/search?q=&order=POPULAR&genre=all";
            // Once applyFilters has chosen a genre, the chosen sort and genre are used.
            if (genre!=null&&sortBy!=null){
                if (requestPage ==1){
                    url=mangaSource.getBaseURL()+"/search?q=&order=" + sortBy + "&" + genre ;
                }else{
                    url=mangaSource.getBaseURL()+"/search/page/" + requestPage + "?q=&order=" + sortBy + "&" + genre ;
                }

            }else {
                if (requestPage ==1){
                    url=mangaSource.getBaseURL()+"/search?q=&order=POPULAR&genre=all";
                }else{
                    url=mangaSource.getBaseURL()+"/search/page/" + requestPage + "?q=&order=POPULAR&genre=all";
                }

            }
            // 856 is the onUrlsLoaded code that parses the listing with MangaListLoader.
            loader=newRequest(url,7200000,856);
            break;
    }
        return loader;
    }

    @Override
    public void onUrlsLoaded(String body, String url, int type) {
        // Only the keyword search task is added to tasks; the other parsers run without being
        // tracked there.
        switch (type){
            case 720:
                new FilteredListLoader(this).execute(body,url);
                break;
            case 834:
                tasks.add(new MangaSearchLoader(this).execute(body));
                break;
            case 856:
                new MangaListLoader(this).execute(body);
                break;
            case 893:
                new FilteredPageLoader(this,false).execute(body,url);
                break;

        }
    }

    @Override
    public PageLoader newChapterRequest(MangaInfo info, Chapter chapter) {

        PageLoader loader=new PageLoader();
        // With 893 the query result reaches onUrlsLoaded, which parses it with FilteredPageLoader.
        loader.setListener(this, 893);
        loader.queryChapter(chapter.getChapterURL(), 86000);

        return loader;
    }

    @Override
    public PageLoader newChapterPagesRequest(MangaInfo info, Chapter chapter) {
        String url=chapter.getChapterURL();
        PageLoader loader=new PageLoader();
        // 468 is passed through as the type, but onPagesLoaded here ignores it and always uses
        // ChapterPagesLoader.
        loader.setListener(this, 468);
            loader.queryChapterPages(url, 86000000, info, chapter);
        return loader;
    }


    @Override
    public PageLoader newSearchRequest(String filter, int page) {
        // Encoded, so spaces, "&" and "#" in the search text stay part of it.
        filter = Uri.encode(filter);
        String url;

        // Page 0 is the first results page; later pages take the /search/page/<n> path the list
        // uses.
        url= "https://mangahub.io/search" + (page > 0 ? "/page/" + (page + 1) : "") + "?q=" + filter + "&order=POPULAR&genre=all";



        // 834 selects MangaSearchLoader in onUrlsLoaded; the host of this URL is fixed rather than
        // taken from mangaSource.
        return newRequest(url,7200000,834);
    }

    @Override
    public void applyFilters() {
        // Collects the index-0 strings of the selected options, skipping any group whose selection
        // is its first option.
        String filterParams ="";
        for(int i=0;i<getFilters().size();i++){
            FilterGroup group = getFilters().get(i);
            for (int j=0;j<group.getOptions().size();j++){
                // In an option, index 0 feeds filterParams, index 1 is the value and index 2 is
                // "1" when selected; the break below makes only the first selected option of each
                // group count.
                if (group.getOptions().get(j).get(2).equals("1")){
                    switch (group.getTitle()){
                        case "Sort By":
                            sortBy=group.getOptions().get(j).get(1);
                            break;
                        case "Genre":
                            genre=group.getOptions().get(j).get(1);
                            break;
                    }
                    // The first option counts as no filter: it still sets sortBy or genre, but it
                    // adds nothing to filterParams.
                    if (j!=0){
                        filterParams=filterParams+group.getOptions().get(j).get(0);
                    }
                    break;
                }
            }
        }
        setFilterParams(filterParams);
        // Resets page to 0 and builds the first-page URL from the new fields; the loader it
        // returns is dropped here.
        newPageRequest(3,0);

    }


    @Override
    public void onPagesLoaded(String body, final String url, int type, MangaInfo info, Chapter chapter) {
        tasks.add(new ChapterPagesLoader(this,info,chapter).execute(body));
    }

    @Override
    public void setSearchState(ArrayList<SparseArray<String>> list, String sort, String status) {

    }

    /**
     * Load errors and cancellations are not acted on by this source.
     */
    @Override
    public void onLoadError(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onLoadCancelled(Callback.CancelledException cex) {

    }
}
