/*
 * Builds listing and search URLs for a manga site and sends each fetched body to a Series parser
 * chosen by its type code. applyFilters stores the selected genre from the first filter group.
 * After that, newPageRequest lists that genre's URL instead of the popular list. Keyword searches
 * go through newSearchRequest with code 834, and chapter page bodies go through onPagesLoaded.
 */
package com.telroza.manga_fans.source;

import android.net.Uri;
import android.util.SparseArray;

import com.telroza.manga_fans.parsers.second.SeriesChapterPagesTask;
import com.telroza.manga_fans.parsers.second.SeriesGridTask;
import com.telroza.manga_fans.parsers.second.SeriesInfoTask;
import com.telroza.manga_fans.parsers.second.SeriesListTask;
import com.telroza.manga_fans.parsers.second.SeriesPagesTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.xutils.common.Callback;

public class MangaViewerSource extends BaseScraper  {

    protected int page = 0;
    protected int limit = 437;
    /**
     * Holds the selected option's value at index 1. A non-empty value is used as the whole listing
     * URL, with no base URL in front.
     */
    private String genre;

    public MangaViewerSource() {
        this.hasMore=false;
        this.pageSelector="#manga_viewer>a>img";
    }

    @Override
    public PageLoader newPageRequest(int type, int page) {
        this.page=page;
        PageLoader loader=new PageLoader();
        switch (type){
        case 0:
            break;
        case 3:
            // With no genre, page 0 gives base+/popular-manga and page 1 gives
            // base+/popular-manga/2; with a genre, page 2 gives genre+/3.
            int requestPage=page+1;
            String url= "/popular-manga";
            if (genre!=null&&!genre.equals("")){
                url=genre;
                if (requestPage>=2){
                    url=url+"/"+requestPage;
                }
            }else {
                if (requestPage==1) {
                    url=mangaSource.getBaseURL()+url;
                }else {
                    url=mangaSource.getBaseURL()+url+"/"+requestPage;
                }
            }

            // Listings use a cache age of 86400000 where searches use 7200000; 856 selects
            // SeriesListTask in onUrlsLoaded.
            loader=newRequest(url,86400000, 856);
            break;
    }
        return loader;
    }

    @Override
    public void onUrlsLoaded(String body, String url, int type) {
        // Only the search grid task is added to tasks.
        switch (type){
            case 720:
                new SeriesInfoTask(this).execute(body,url);
                break;
            case 834:
                tasks.add(new SeriesGridTask(this).execute(body));
                break;
            case 799:
                new SeriesPagesTask(this,true).execute(body,url);
                break;
            case 856:
                new SeriesListTask(this).execute(body);
                break;
            case 893:
                new SeriesPagesTask(this,false).execute(body,url);
                break;

        }
    }

    @Override
    public PageLoader newSearchRequest(String filter, int page) {
        // Encoded, so spaces, "&" and "#" in the search text stay part of it.
        filter = Uri.encode(filter);
        String url;
        // Page 0 becomes site page 1, which omits the page parameter.
        page=page+1;

        if (page == 1) {
            url=mangaSource.getBaseURL()+"/manga-search?key="+ filter;
        } else {
            url=mangaSource.getBaseURL()+"/manga-search?key="+ filter +"&page="+page;
        }
        return newRequest(url,7200000, 834);
    }

    @Override
    public void applyFilters() {
        // Only the first filter group is read, and the first option whose index 2 equals "1" wins;
        // with none selected, genre keeps its earlier value.
        FilterGroup group = getFilters().get(0);

        for (int i=0;i<group.getOptions().size();i++){
            if (group.getOptions().get(i).get(2).equals("1")){
                genre=group.getOptions().get(i).get(1);

                // Choosing the first option sets genre but leaves the filter params from an
                // earlier call as they were.
                if (i!=0){
                    setFilterParams(group.getOptions().get(i).get(0));
                }

                break;
            }
        }
        // Resets page to 0 and builds the first page for the new genre; the returned loader is not
        // kept.
        newPageRequest(3,0);
    }


    @Override
    public void onPagesLoaded(String body, final String url, int type, MangaInfo info, Chapter chapter) {
        // The type is ignored; every chapter page body goes to SeriesChapterPagesTask.
        tasks.add(new SeriesChapterPagesTask(this,info,chapter).execute(body));
    }

    @Override
    public void setSearchState(ArrayList<SparseArray<String>> list, String sort, String status) {

    }

    /**
     * Errors and cancellations are not acted on by this source.
     */
    @Override
    public void onLoadError(Throwable ex, boolean isOnCallback) {
        
    }

    @Override
    public void onLoadCancelled(Callback.CancelledException cex) {

    }


}
